package com.hg.gunsandglory.datastorage;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.hg.gunsandglory.GameActivity;
import com.hg.gunsandglory.GameScreenActivity;
import com.hg.gunsandglory.levelpacks.LevelPack;

import java.util.ArrayList;
import java.util.Set;

/**
 * Per-profile player state (level progress per level pack, savegame slots, options, analytics
 * consent, pending unit unlock dialogs), persisted to a SharedPreferences file named after the
 * profile.
 */
public class UserProfile {
	// only for compatibility with old savegames
	private static final String LEVEL_PREF_COMPATIBILITY = "levels";
	private static final String OPTION_PREF_COMPATIBILITY = "options";

	/**
	 * 1000*60*60*24*5 = 432,000,000, which still fits in an int, so the multiplication does not
	 * overflow.
	 */
	private static final int ANALYTICS_QUESTION_DELAY = (int) (1000 * 60 * 60 * 24 * 5); // 5 days in milliseconds

	private String mProfileName;

	private int[] levelsAvailable;
	private int[] savegameStatus;
	private int[] saveGameVersion;
	private boolean[] levelWarningDisplayed;

	private boolean optionVibra;
	private boolean optionWakeLock;
	private boolean optionSound;
	private long analyticsQuestion;
	private String lastHighscoreName;

	private boolean hasHardMode;

	/**
	 * FIFO queue of unlock data indices; pop and peek both read the head.
	 */
	private ArrayList<Integer> pendingUnlockDialog;

	/**
	 * Tri-state cache flags: UNDEFINED means the purchase check has not run yet and triggers it on
	 * first query.
	 */
	private static final int SPECIAL_UNDEFINED = -1;
	private static final int SPECIAL_LOCKED = 0;
	private static final int SPECIAL_UNLOCKED = 1;

	private static UserProfile currentProfile;

	public static void setCurrentProfile(UserProfile profile) {
		currentProfile = profile;
	}

	public static UserProfile getCurrentProfile() {
		return currentProfile;
	}

	private int allowAllLevels = SPECIAL_UNDEFINED;
	private int hasAllUnitsUnlocked = SPECIAL_UNDEFINED;

	/**
	 * A profile never saved before (no "isAvailable" flag) is filled from the legacy "levels" and
	 * "options" files and then written out at once, so the migration runs only once per profile.
	 */
	public UserProfile(Context context, String profileName) {
		mProfileName = profileName;
		pendingUnlockDialog = new ArrayList<Integer>();
		hasHardMode = false;

		final SharedPreferences prefs = context.getSharedPreferences(profileName, Context.MODE_PRIVATE);
		if (!prefs.getBoolean("isAvailable", false)) {
			// only for compatibility with old savegames
			final SharedPreferences levels = context.getSharedPreferences(LEVEL_PREF_COMPATIBILITY,
					Context.MODE_PRIVATE);
			loadLevelData(levels, true);

			// only for compatibility with old savegames
			final SharedPreferences options = context.getSharedPreferences(OPTION_PREF_COMPATIBILITY,
					Context.MODE_PRIVATE);
			loadOptions(options);

			save(context);
		} else {
			loadLevelData(prefs, false);
			loadOptions(prefs);
			// Entries with a stored index below 0 (or missing, read as -1) are skipped, so the
			// restored queue may be shorter than the stored count.
			int max = prefs.getInt("pendingDialogCount", 0);
			for (int i = 0; i < max; ++i) {
				int unitID = prefs.getInt("pendingDialogCount" + i, -1);
				if (unitID >= 0) {
					pendingUnlockDialog.add(unitID);
				}
			}
			hasHardMode = prefs.getBoolean("hasHardMode", false);

			// The interstitial timer is static game state kept inside the profile; negative stored
			// values are clamped to 0.
			GameScreenActivity.mInterstitialTimer = prefs.getInt("interstitialTimer", 0);
			if (GameScreenActivity.mInterstitialTimer < 0) {
				GameScreenActivity.mInterstitialTimer = 0;
			}
			analyticsQuestion = prefs.getLong("analyticsQuestion", 0);
		}

		// the underground build has everything unlocked
		if (context.getPackageName().contains(".underground")) {
			unlockEverything();
		}
	}

	public void save(Context context) {
		// Everything goes through one editor and a single commit(), so a save lands as a whole and
		// blocks until it is written.
		final Editor prefs = context.getSharedPreferences(mProfileName, Context.MODE_PRIVATE).edit();
		prefs.putBoolean("isAvailable", true);

		saveLevelData(prefs);
		saveOptions(prefs);

		prefs.putInt("pendingDialogCount", pendingUnlockDialog.size());
		for (int i = 0; i < pendingUnlockDialog.size(); ++i) {
			prefs.putInt("pendingDialogCount" + i, pendingUnlockDialog.get(i));
		}
		prefs.putBoolean("hasHardMode", hasHardMode);

		prefs.putInt("interstitialTimer", GameScreenActivity.mInterstitialTimer);
		prefs.putLong("analyticsQuestion", analyticsQuestion);
		prefs.commit();
	}

	/**
	 * Arrays are sized by the key count but indexed by the key itself, so level pack keys must be
	 * 0..size-1 without gaps or this throws ArrayIndexOutOfBounds.
	 */
	private void loadLevelData(final SharedPreferences levels, boolean compatibility) {
		Set<Integer> keyset = LevelPack.getKeySet();
		levelsAvailable = new int[keyset.size()];
		savegameStatus = new int[keyset.size()];
		levelWarningDisplayed = new boolean[keyset.size()];
		saveGameVersion = new int[keyset.size()];

		// go through all level packs that currently exist in the code
		for (int i : keyset) {
			String fileSuffix = LevelPack.getFileSuffix(i);

			levelsAvailable[i] = levels.getInt("levelsAvailable" + fileSuffix, 0);
			// only for compatibility with old savegames
			if (compatibility && levelsAvailable[i] >= 11) {
				levelsAvailable[i] -= 10;
			}
			savegameStatus[i] = levels.getInt("savegameStatus" + fileSuffix, 0);
			levelWarningDisplayed[i] = levels.getBoolean("levelWarningDisplayed" + fileSuffix, false);
			// A missing version defaults to 10, not 0.
			saveGameVersion[i] = levels.getInt("saveGameVersion" + fileSuffix, 10);
		}
	}

	private void saveLevelData(final Editor levels) {
		for (int i : LevelPack.getKeySet()) {
			String fileSuffix = LevelPack.getFileSuffix(i);
			levels.putInt("levelsAvailable" + fileSuffix, levelsAvailable[i]);
			levels.putInt("savegameStatus" + fileSuffix, savegameStatus[i]);
			levels.putBoolean("levelWarningDisplayed" + fileSuffix, levelWarningDisplayed[i]);
			levels.putInt("saveGameVersion" + fileSuffix, saveGameVersion[i]);
		}
	}

	private void loadOptions(final SharedPreferences options) {
		optionVibra = options.getBoolean("vibra", GameActivity.isVibraSupported());
		optionWakeLock = options.getBoolean("wakeLock", true);
		optionSound = options.getBoolean("sound", true);
		lastHighscoreName = options.getString("lastName", "");
	}

	private void saveOptions(final Editor options) {
		options.putBoolean("vibra", optionVibra);
		options.putBoolean("wakeLock", optionWakeLock);
		options.putBoolean("sound", optionSound);
		options.putString("lastName", lastHighscoreName);
	}

	public int getSaveGameStatus(int levelPack) {
		return savegameStatus[levelPack];
	}

	public void setSaveGameStatus(int levelPack, int status) {
		savegameStatus[levelPack] = status;
	}

	/**
	 * With the all-levels unlock every pack reports 60, whatever its stored progress.
	 */
	public int getAvailableLevels(int levelPack) {
		if (hasAllLevelsUnlock()) {
			return 60;
		}

		// The level campaign must not be left ("levelsAvailable" must be at least 1)
		return Math.max(1, levelsAvailable[levelPack]);
	}

	/**
	 * Updates the latest level which has been cleared, returns true if and only if this is an progression)
	 */
	public boolean setAvailableLevels(int levelPack, int availableLevels) {
		// Only an increase is stored, so replaying an earlier level can never lower progress.
		if (this.levelsAvailable[levelPack] < availableLevels) {
			this.levelsAvailable[levelPack] = availableLevels;
			return true;
		}
		return false;
	}

	/**
	 * Checks if a level with given number is available by level number Global level numbers must be given, not local level numbers.
	 */
	public boolean isLevelAvailable(int levelPack, int level) {
		if (hasAllLevelsUnlock()) {
			return true;
		}

		// With the pack-local index "level - levelPack*10": pack 1, level 13 needs levelsAvailable
		// >= 3. Levels ending in 1 are always open.
		if (level % 10 == 1) {
			// the level number 1 of any level campaign is always available (the ones that didn't open their first
			// levels yet will still have levelsAvailable==0 here, therefore we return true explicitly)
			return true;
		} else {
			return levelsAvailable[levelPack] >= level - levelPack * 10;
		}
	}

	/**
	 * Checks if a level with given number is finished. Global level numbers must be given, not local level numbers.
	 */
	public boolean isLevelFinished(int levelPack, int level) {
		// Unlike the overload below, this compares the raw level number with no pack offset and
		// uses a strict ">".
		return levelsAvailable[levelPack] > level;
	}

	/**
	 * Checks if a level with given number is finished. Global level numbers must be given, not local level numbers.
	 */
	public boolean isLevelFinished(int globalLevelNumber) {
		// Pack from the global number: 25 gives pack 1 and local 15; numbers below 20 map to pack
		// 0.
		int levelPack = Math.max(0, globalLevelNumber / 10 - 1);
		return levelsAvailable[levelPack] >= globalLevelNumber - levelPack * 10;
	}

	/**
	 * Checks if vibration is enabled in options.
	 */
	public boolean isVibraEnabled() {
		return optionVibra;
	}

	public void switchVibra() {
		optionVibra = !optionVibra;
	}

	/**
	 * Checks if wake lock is enabled in options.
	 */
	public boolean isWakeLockEnabled() {
		return optionWakeLock;
	}

	public void switchWakeLock() {
		optionWakeLock = !optionWakeLock;
	}

	/**
	 * Checks if sound is enabled in options.
	 */
	public boolean isSoundEnabled() {
		return optionSound;
	}

	public void switchSound() {
		optionSound = !optionSound;
	}

	/**
	 * Allow the system to collect usage stats?
	 */
	public static boolean isAnalyticsAllowed() {
		// analyticsQuestion holds -1 for consent, otherwise 0 or the time of the last decline in
		// ms; with no current profile this returns false.
		return currentProfile != null && currentProfile.analyticsQuestion == -1;
	}

	/**
	 * Display the analytics question if the user has not set any option or if the question has not been asked yet
	 */
	public boolean shouldShowAnalyticsQuestion() {

		// if google analytics is disabled, return
		if (GameActivity.useGoogleAnalytics == 0) {
			return false;
		}

		// allowed
		if (analyticsQuestion == -1) {
			return false;
		}

		// ask 5 days after the last decline
		return analyticsQuestion + ANALYTICS_QUESTION_DELAY <= System.currentTimeMillis();
	}

	/**
	 * User agreed to the analytics
	 */
	public void allowAnalytics() {
		analyticsQuestion = -1;
	}

	/**
	 * User declined the analytics, asks again in some days
	 */
	public void resetAnalyticsQuestionCount() {
		analyticsQuestion = System.currentTimeMillis();
	}

	/**
	 * Save last high score name in options.
	 */
	public void setDefaultHighscoreName(String aName) {
		// Null or empty names are ignored, so the last non-empty name is kept.
		if (aName != null && aName.length() > 0) {
			lastHighscoreName = aName;
		}
	}

	/**
	 * Return last high score name.
	 */
	public String getDefaultHighscoreName() {
		return lastHighscoreName;
	}

	public void addUnlockDialog(int unlockUnitDataIndex) {
		// Only entries whose third field is non-negative queue a dialog; the index must exist in
		// unlockUnitData or the array access throws.
		if (GameDesignData.unlockUnitData.get(unlockUnitDataIndex)[2] >= 0) {
			pendingUnlockDialog.add(unlockUnitDataIndex);
		}
	}

	public int pendingUnlockDialogPop() {
		if (pendingUnlockDialog.size() > 0) {
			// remove(0) returns an Integer that is unboxed here, so the int overload for removal
			// by index is the one called.
			return pendingUnlockDialog.remove(0);
		}
		return -1;
	}

	public int pendingUnlockDialogPeek() {
		if (pendingUnlockDialog.size() > 0) {
			return pendingUnlockDialog.get(0);
		}
		return -1;
	}

	public boolean warningDisplayed(int levelPack) {
		return levelWarningDisplayed[levelPack];
	}

	public void setWarningDisplayed(int levelPack) {
		levelWarningDisplayed[levelPack] = true;
	}

	public void unlockHardMode() {
		hasHardMode = true;
	}

	public boolean isHardModeUnlocked() {
		return hasHardMode;
	}

	public int getSaveGameVersion(int levelPack) {
		return saveGameVersion[levelPack];
	}

	public void setSaveGameVersion(int levelPack, int version) {
		saveGameVersion[levelPack] = version;
	}

	/**
	 * Unlocks hard mode, allows all levels and all units
	 */
	public void unlockEverything() {
		unlockHardMode();
		allowAllLevels = SPECIAL_UNLOCKED;
		hasAllUnitsUnlocked = SPECIAL_UNLOCKED;
	}

	public boolean isEverythingUnlocked() {
		boolean allLP4 = true;
		if (!hasAllLevelsUnlock()) {
			for (int i = 0; i < levelsAvailable.length; ++i) {
				// Every pack must reach at least 10 available levels unless the all-levels unlock
				// holds.
				if (levelsAvailable[i] < 10) {
					allLP4 = false;
					break;
				}
			}
		}
		boolean allUnits = true;
		if (!hasAllUnitsUnlock()) {
			for (Integer idx : GameDesignData.unlockUnitData.keySet()) {
				// Field 1 of each unlock entry is the global level number that has to be finished.
				if (!isLevelFinished(GameDesignData.unlockUnitData.get(idx)[1])) {
					allUnits = false;
					break;
				}
			}
		}
		return hasHardMode && allLP4 && allUnits;
	}

	/**
	 * Checks if the user has bought the unlock for all levels and units.
	 */
	public void checkIabPurchase() {
		// Both flags move from UNDEFINED to LOCKED first, so the purchase list is read at most
		// once until the next explicit call.
		allowAllLevels = SPECIAL_LOCKED;
		hasAllUnitsUnlocked = SPECIAL_LOCKED;
		if (GameActivity.getGameActivityInstance().mOwnedItems.contains("unlock_all")) {
			unlockEverything();
		}
	}

	public boolean hasAllLevelsUnlock() {
		if (allowAllLevels == SPECIAL_UNDEFINED) {
			checkIabPurchase();
		}
		return allowAllLevels == SPECIAL_UNLOCKED;
	}

	public boolean hasAllUnitsUnlock() {
		if (hasAllUnitsUnlocked == SPECIAL_UNDEFINED) {
			checkIabPurchase();
		}
		return hasAllUnitsUnlocked == SPECIAL_UNLOCKED;
	}
}
