/*
 * Persists highscores and the running level's state to private app files named from the app name
 * string plus a fixed number, and for save games also the level pack's suffix. Highscores are 60
 * records, each an int score followed by a UTF name. A save game is a fixed sequence of fields
 * that writeSavegameData writes and loadSavegameData reads back in the same order. The layout
 * version is not stored in the file but in the user profile, and the loader uses it to choose how
 * many spawn and kill-list entries to read.
 */
package com.hg.gunsandglory.datastorage;

import android.content.Context;

import com.hg.gunsandglory.GunsAndGloryApp;
import com.hg.gunsandglory.R;
import com.hg.gunsandglory.game.GunsAndGloryThread;
import com.hg.gunsandglory.game.Playfield;
import com.hg.gunsandglory.gamelogic.GameObjectCollectable;
import com.hg.gunsandglory.levelpacks.LevelPack;
import com.hg.gunsandglory.units.GameObjectUnit;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * Saves and loads highscores and the current game state for a running level.
 */
public class SaveGame {
	public static final int SAVE_GAME_STATUS_NONE = 0;
	public static final int SAVE_GAME_STATUS_CONTINUE_AT_SAVE_GAME = 1;
	public static final int RS_HIGHSCORE = 1;

	// Save game format versions; older formats are still read when loading
	private static final int VERSION_1_6_1 = 11;
	private static final int VERSION_1_7_0 = 12;
	public static final int RS_SAVEGAME_DATA = 4;

	/**
	 * Writes all highscores together with their names.
	 */
	public static boolean writeHighscore() {
		DataOutputStream dos = null;
		GunsAndGloryApp game = GunsAndGloryApp.getApplication();

		try {
			FileOutputStream fos = game.openFileOutput(game.getString(R.string.T_APPNAME) + RS_HIGHSCORE, Context.MODE_PRIVATE);
			dos = new DataOutputStream(fos);
			// Levels are numbered 1 to 60, so index i maps to level i + 1; loadHighscore expects
			// this same int-then-string record layout.
			for (int i = 0; i < 60; i++) {

				dos.writeInt(game.getHighscore(i + 1));

				dos.writeUTF(game.getHighscoreNames(i + 1));
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				// A failed close, including a stream that never opened, is ignored; the result
				// depends only on the writes.
				dos.close();
			} catch (Exception e) {}
		}
		return true;
	}

	public static boolean loadHighscore() {

		DataInputStream dis = null;
		GunsAndGloryApp game = GunsAndGloryApp.getApplication();

		/* First check if file exists */
		File f = new File(game.getFilesDir() + "/" + game.getString(R.string.T_APPNAME) + RS_HIGHSCORE);

		if (!f.exists()) {
			return false;
		}

		boolean hasSaveSupport = false;

		try {
			FileInputStream fos = game.openFileInput(game.getString(R.string.T_APPNAME) + RS_HIGHSCORE);
			dis = new DataInputStream(fos);
			for (int i = 0; i < 60; i++) {
				// The flag turns on just before record 11 is read, so the method returns true only
				// when the first ten records loaded. Records read before an exception keep their
				// values.
				if (i > 0 && i % 10 == 0) {
					hasSaveSupport = true;
				}
				game.setHighscore(i + 1, dis.readInt());

				game.setHighscoreNames(i + 1, dis.readUTF());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				dis.close();
			} catch (Exception e) {}
		}
		return hasSaveSupport;
	}

	/**
	 * Clears all highscores
	 */
	public static void resetHighscore() {
		// Only the scores are cleared; the stored names stay as they were.
		GunsAndGloryApp game = GunsAndGloryApp.getApplication();

		// Reset highscores
		for (int i = 0; i < 60; i++) {
			// the levels 1 to 60, as reads and writes use them
			game.setHighscore(i + 1, 0);
		}
	}

	/**
	 * Writes the state of the running level to the save game file of the given level.
	 *
	 * @param context
	 * @param levelID
	 * @return true if the data was written
	 */
	public static boolean writeSavegameData(Context context, int levelID) {
		DataOutputStream dos = null;
		String saveGameString = context.getString(R.string.T_APPNAME) + RS_SAVEGAME_DATA + LevelPack.getFileSuffix(levelID);
		try {
			FileOutputStream fos = context.openFileOutput(saveGameString, Context.MODE_PRIVATE);
			dos = new DataOutputStream(fos);
			// Field order here must match loadSavegameData exactly, since the file carries no
			// tags.
			dos.writeByte(LevelPack.getLevel(false));
			dos.writeInt(GunsAndGloryThread.difficulty);
			dos.writeByte(GunsAndGloryThread.wave);
			dos.writeInt(GunsAndGloryThread.cash);
			dos.writeInt(GunsAndGloryThread.cashMade);

			// save all units
			dos.writeByte(GunsAndGloryThread.gom.gameObjectsUnit.size());
			for (int i = 0; i < GunsAndGloryThread.gom.gameObjectsUnit.size(); i++) {
				GameObjectUnit.writeSaveGameData(dos, GunsAndGloryThread.gom.gameObjectsUnit.elementAt(i));
			}
			// save all chests
			dos.writeByte(GunsAndGloryThread.gom.gameObjectsChests.size());
			for (int i = 0; i < GunsAndGloryThread.gom.gameObjectsChests.size(); i++) {
				GameObjectCollectable chest = GunsAndGloryThread.gom.gameObjectsChests.elementAt(i);
				dos.writeByte((byte) chest.unit);
				dos.writeInt(chest.fineX);
				dos.writeInt(chest.fineY);
			}

			// spawn progress
			for (int i = 0; i < 37; i++) {
				// Writes 37 spawn entries of three bytes each; the loader reads all 37 only for
				// version 12 or later.
				dos.writeByte(GunsAndGloryThread.spm.units[i]);
				dos.writeByte(GunsAndGloryThread.spm.unitsSpawned[i]);
				dos.writeByte(GunsAndGloryThread.spm.maxUnits[i]);
			}

			// Save misc
			dos.writeInt(GunsAndGloryThread.cash);
			dos.writeByte(GunsAndGloryThread.lives);

			// kill list
			for (int i = 0; i < 7; i++) {
				dos.writeInt(GunsAndGloryThread.ed.enemyKillList[i]);
			}

			// Chest data
			dos.writeInt(GunsAndGloryThread.spm.remainingChestsToSpawn);
			dos.writeInt(GunsAndGloryThread.spm.spawnPoolTimer);
			dos.writeInt(GunsAndGloryThread.spm.chestSpawnTimer);

			// difficulty
			final int difficulty = Playfield.mThread.getLevelPack().getDifficultyLevel();
			dos.writeInt(difficulty);

			// Save Random Data
			GunsAndGloryThread.random.writeSaveGameData(dos);

			// The version is recorded in the profile after the file data and saved before the
			// stream closes; loadSavegameData reads it back to pick the layout.
			UserProfile p = UserProfile.getCurrentProfile();
			p.setSaveGameVersion(levelID, VERSION_1_7_0);

			p.save(context);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				dos.close();
			} catch (Exception e) {}
		}
		return true;
	}

	/**
	 * Loads the save game file of the given level.
	 *
	 * @param context
	 * @param levelID
	 * @param skipGameObjects true: skip the load of game objects
	 * @return true if the data was loaded
	 */
	public static boolean loadSavegameData(Context context, int levelID, boolean skipGameObjects, GunsAndGloryThread mThread) {
		boolean success = true;
		DataInputStream dis = null;
		String saveGameString = context.getString(R.string.T_APPNAME) + RS_SAVEGAME_DATA + LevelPack.getFileSuffix(levelID);
		/* First check if file exists */
		File f = new File(context.getFilesDir() + "/" + saveGameString);

		if (!f.exists()) {
			return false;
		}

		try {
			FileInputStream fos = context.openFileInput(saveGameString);
			dis = new DataInputStream(fos);
			LevelPack.setLevel(dis.readByte());
			GunsAndGloryThread.difficulty = dis.readInt();
			GunsAndGloryThread.wave = dis.readByte();
			GunsAndGloryThread.cash = dis.readInt();
			GunsAndGloryThread.cashMade = dis.readInt();

			// With skipGameObjects set, only the header is read; the finally block still closes
			// the stream.
			if (skipGameObjects) {
				return success;
			}

			GameObjectUnit.loadSaveGameData(dis);

			byte chestNum = dis.readByte();
			for (int i = 0; i < chestNum; i++) {
				byte type = dis.readByte();
				int x = dis.readInt();
				// The stored fineY has the collectable's Y offset removed before it is passed to
				// the constructor.
				int y = dis.readInt() - GameObjectCollectable.getOffsetY();
				GameObjectCollectable c = new GameObjectCollectable(x, y, 7680, type, GunsAndGloryThread.cmUnits);
				GunsAndGloryThread.gom.addNewGameObject(c);
			}

			// spawn progress
			int max = 4;

			int version = UserProfile.getCurrentProfile().getSaveGameVersion(levelID);

			if (version >= VERSION_1_6_1) {
				max = (version > VERSION_1_6_1) ? 37 : 34;
			}

			for (int i = 0; i < max; i++) {
				GunsAndGloryThread.spm.units[i] = dis.readByte();
				GunsAndGloryThread.spm.unitsSpawned[i] = dis.readByte();
				GunsAndGloryThread.spm.maxUnits[i] = dis.readByte();
			}

			// Load misc
			GunsAndGloryThread.cash = dis.readInt();

			GunsAndGloryThread.lives = dis.readByte();

			// kill list
			int numEnemies = 7;
			if (version < VERSION_1_6_1) {
				numEnemies = 5;
			} else if (version <= VERSION_1_6_1) {
				numEnemies = 6;
			} 

			for (int i = 0; i < numEnemies; i++) {
				GunsAndGloryThread.ed.enemyKillList[i] = dis.readInt();
			}


			// Chest spawn data
			GunsAndGloryThread.spm.remainingChestsToSpawn = dis.readInt();
			GunsAndGloryThread.spm.spawnPoolTimer = dis.readInt();
			GunsAndGloryThread.spm.chestSpawnTimer = dis.readInt();

			int currentVersion = UserProfile.getCurrentProfile().getSaveGameVersion(levelID);
			// Version 11 and later carry the level pack difficulty. If the file ends early here,
			// the load is accepted and the current setting is kept.
			if (currentVersion > 10) {
				try {
					mThread.getLevelPack().setDifficultyLevel(dis.readInt());
				} catch (EOFException e) {
				}
			}
			
			// Random state is present only from version 12; a truncated file here also ends the
			// load without error.
			if (version >= VERSION_1_7_0) {
				try {
					// load Random data
					GunsAndGloryThread.random.loadSaveGameData(dis);
				} catch (EOFException e) {}
			}
		} catch (Exception e) {
			// Any other read failure returns false, but values already assigned to the game fields
			// stay set.
			e.printStackTrace();
			success = false;
		} finally {
			try {
				dis.close();
			} catch (Exception e) {}
		}
		return success;
	}
}
