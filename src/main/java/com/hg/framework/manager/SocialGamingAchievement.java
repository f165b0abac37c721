/*
 * Tracks one achievement: local and remote identifiers, its type and its progress counters. The
 * identifiers and type are fixed at construction, while progress, the unlock flag and the remote
 * fields stay public and mutable.
 */
package com.hg.framework.manager;

public class SocialGamingAchievement {
    public static enum AchievementType {
        DEFAULT,
        INCREMENTAL
    }

    public final String localIdentifier;
    public final String remoteIdentifier;
    public final AchievementType achievementType;
    public int totalProgress;
    public int currentProgress;
    public boolean isUnlocked;
    public int remoteProgress;
    public int remoteTotalProgress;
    public AchievementType remoteAchievementType;

    public SocialGamingAchievement(String _localIdentifier, String _remoteIdentifier, AchievementType _achievementType, int _totalProgress) {
        localIdentifier = _localIdentifier;
        remoteIdentifier = _remoteIdentifier;
        achievementType = _achievementType;
        totalProgress = _totalProgress;
        // Puts each new instance into the cleared state, with currentProgress -1 and isUnlocked
        // false.
        clear();
    }

    /**
     * Resets only currentProgress and isUnlocked. totalProgress and all the remote fields keep
     * their values.
     */
    public void clear() {
        currentProgress = -1;
        isUnlocked = false;
    }
}
