package com.hg.gunsandglory.gamelogic;

/** Spawnpool Action */
public class SpawnPoolAction {
	/** Aktion: 0 bis 3 (siehe SpawnPoolManager.ACTION_*) */
	byte action;
	/** Auf welcher Welle */
	byte wave;
	/** Zahl/Anzahl der Einheiten */
	byte[] units;

	/**
	 * The units array is kept as given. performActionsForWave matches wave against its argument
	 * plus one.
	 */
	public SpawnPoolAction(byte action, byte wave, byte[] units) {
		this.action = action;
		this.wave = wave;
		this.units = units;
	}
}
