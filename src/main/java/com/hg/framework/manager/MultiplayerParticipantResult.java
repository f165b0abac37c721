/*
 * Holds one participant's outcome. finishTurnBasedGame builds these from parallel arrays and hands
 * the list to the backend.
 */
package com.hg.framework.manager;

public class MultiplayerParticipantResult {
    private final String mParticipantId;
    private final MultiplayerTypes.MultiplayerMatchResult mResult;
    private final int mRank;

    public MultiplayerParticipantResult(String _participantId, int _result, int _rank) {
        mParticipantId = _participantId;
        // The int indexes MultiplayerMatchResult, from 0 for MATCH_RESULT_NONE to 3 for
        // MATCH_RESULT_WIN. Any other value throws ArrayIndexOutOfBoundsException.
        mResult = MultiplayerTypes.MultiplayerMatchResult.values()[_result];
        mRank = _rank;
    }

    public String getParticipantId()
    {
        return mParticipantId;
    }

    public MultiplayerTypes.MultiplayerMatchResult getResult()
    {
        return mResult;
    }

    public int getRank()
    {
        return mRank;
    }
}
