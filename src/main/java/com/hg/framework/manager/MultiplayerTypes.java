/*
 * Shared constants for the multiplayer layer. The enums cross the native boundary as ordinals, so
 * their declaration order fixes the numbers that are exchanged.
 */
package com.hg.framework.manager;

public class MultiplayerTypes {

	public static final String BACKEND_KEY_ENABLE_DEBUG_LOGS   = "multiplayermanager.debug.logs";

    /**
     * MultiplayerManager.getParticipantStatus returns ordinals of this enum, and falls back to
     * PARTICIPANT_STATUS_UNKNOWN, which is 7.
     */
    public enum MultiplayerParticipantState
    {
        PARTICIPANT_STATUS_NOT_INVITED_YET,
        PARTICIPANT_STATUS_INVITED,
        PARTICIPANT_STATUS_JOINED,
        PARTICIPANT_STATUS_DECLINED,
        PARTICIPANT_STATUS_LEFT,
        PARTICIPANT_STATUS_FINISHED,
        PARTICIPANT_STATUS_UNRESPONSIVE,
        PARTICIPANT_STATUS_UNKNOWN
    }

    /**
     * Its ordinal is sent as the third string of the turn-based match callback.
     */
    public enum MultiplayerMatchStatus
    {
        MATCH_STATUS_UNKNOWN,
        MATCH_STATUS_CANCELED,
        MATCH_STATUS_COMPLETE,
        MATCH_STATUS_EXPIRED,
        MATCH_STATUS_MY_TURN,
        MATCH_STATUS_THEIR_TURN
    }

    public enum MultiplayerMatchResult
    {
        MATCH_RESULT_NONE,
        MATCH_RESULT_LOSS,
        MATCH_RESULT_TIE,
        MATCH_RESULT_WIN
    }
}
