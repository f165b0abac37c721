package com.hg.framework.manager;

/**
 * Data object for scores retrieved from leaderboards
 */
public class SocialGamingScore {
	
	/**
	 * Context where to query score 
	 */
	public enum Context {
		Global,
		Friends,
		UserOnly,
	}
	
	/**
	 * Timescope for queries.
	 */
	public enum Timescope {
		Day,
		Week,
		Month,
		Year,
		Complete,
	}

	/**
	 * All three fields are final and set once in the constructor, so a score object never changes
	 * after it is read from a leaderboard.
	 */
	public final String playerIdentifier;
	public final String playerName;
	public final long score;
	
	public SocialGamingScore(String playerIdentifier, String playerName, long score) {
		this.playerIdentifier = playerIdentifier;
		this.playerName = playerName;
		this.score = score;
	}
}
