/*
 * Operations of a social gaming backend: login and logout, image requests, leaderboard scores and
 * achievements. Leaderboards and achievements are named by string ids, and scores are filtered by
 * the context and time scope types of SocialGamingScore.
 */
package com.hg.framework.manager;

/**
 * Interface of a social gaming backend (leaderboards, achievements). Implementations are created
 * by SocialGamingManager through reflection.
 */
public interface SocialGamingBackend {

	public void init();

	public void dispose();

	public void login();

	public void logout();

	public void requestImage(String externalArgs, SocialGamingManager.ImageRequestType type, String url);

	public void sendScore(String leaderboardId, long score);

	public void requestScores(String leaderboardId, SocialGamingScore.Context context, SocialGamingScore.Timescope timeScope, boolean social);

	public void showLeaderboard(String leaderboardId, SocialGamingScore.Context context, SocialGamingScore.Timescope timeScope);

	public void requestAchievements();

	/**
	 * The immediately flag is passed along with each unlock, as with each progress update below.
	 */
	public void unlockAchievement(String achievementId, boolean immediately);

	public void setAchievementProgress(String achievementId, int progress, boolean immediately);

	public void showAchievements();
}
