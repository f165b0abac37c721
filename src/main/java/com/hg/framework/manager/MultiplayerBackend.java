/*
 * Operations of a turn-based multiplayer backend: login and logout, starting, checking and
 * resuming matches, sending turns, rematches, ending, leaving or cancelling a match, and loading
 * avatars. Matches and participants are named by string ids, and turn and final data are raw
 * bytes.
 */
package com.hg.framework.manager;

import java.util.ArrayList;

/**
 * Interface of a turn-based multiplayer backend, created by MultiplayerManager through reflection.
 */
public interface MultiplayerBackend {

	public void init();

	public void dispose();

	public void login();

	public void logout();

	public void startTurnBasedGame(boolean allowAutomatch, int minOpponents, int maxOpponents, long exclusiveMask, int variantMask);

	public void checkGames();

	public void requestResumableMatches();

	public void sendTurnData(String matchId, String participantId, byte[] data);

	public void requestAvatar(String playerId, String imageUrl, boolean loadFallbackAvatar);

	public boolean canRematch(String matchId);

	public void requestRematch(String matchId);

	/**
	 * Ends the match with its final data and a result per participant.
	 */
	public void finishTurnBasedGame(String matchId, byte[] data, ArrayList<MultiplayerParticipantResult> results);

	public void leaveTurnBasedGame(String matchId);

	public void cancelTurnBasedGame(String matchId);

	public MultiplayerTypes.MultiplayerParticipantState getParticipantStatus(String participantId, String matchId);

	public String getPendingMatch();
}
