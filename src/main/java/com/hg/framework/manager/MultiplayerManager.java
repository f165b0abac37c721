/*
 * Routes calls from a native layer to multiplayer backends, and carries their results back as
 * numbered callbacks. create builds a backend by reflection from a class name and keeps it in a
 * static map under its id. Every other call looks the backend up by that id and, when none is
 * found, does nothing or returns a default. Most actions are posted to the activity's UI thread,
 * so they return before the backend has run them. The fire and create methods go the other way:
 * they pack their arguments as strings and pass them, with the value stored by configure, to
 * NativeMessageHandler.fireNativeCallback.
 */
package com.hg.framework.manager;

import com.hg.framework.FrameworkWrapper;
import com.hg.framework.NativeMessageHandler;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;

public class MultiplayerManager {
    /**
     * Backends keyed by the id given to create. Only create and dispose change this plain static
     * HashMap; every other method only reads it, on whatever thread calls in.
     */
    private static HashMap<String, MultiplayerBackend> sBackends = new HashMap<String, MultiplayerBackend>();
    /**
     * Passed as the first argument of every native callback. It stays 0 until configure is called,
     * and each fire method reads whatever value is stored when it runs.
     */
    private static int sCallbackObject = 0;

    /**
     * Each entry's ordinal is the method number sent to fireNativeCallback, counted from 0 in
     * declaration order: CALLBACK_LOGIN_SUCCESS is 0 and CALLBACK_CREATE_AVATAR is 26. Inserting
     * or reordering entries therefore changes the number that every later callback carries.
     */
    private static enum CallbackMethods {
        CALLBACK_LOGIN_SUCCESS,
        CALLBACK_LOGIN_FAILURE,
        CALLBACK_LOGOUT_SUCCESS,
        CALLBACK_CLOSE_UI,
        CALLBACK_START_TURNBASED_GAME_SUCCESS,
        CALLBACK_START_TURNBASED_GAME_FAILURE,
        CALLBACK_REQUEST_RESUMABLE_MATCHES_SUCCESS,
        CALLBACK_REQUEST_RESUMABLE_MATCHES_FAILURE,
        CALLBACK_SEND_TURNDATA_SUCCESS,
        CALLBACK_SEND_TURNDATA_FAILURE,
        CALLBACK_RESUME_MATCH_SUCCESS,
        CALLBACK_RESUME_MATCH_FAILURE,
        CALLBACK_REQUEST_REMATCH_SUCCESS,
        CALLBACK_REQUEST_REMATCH_FAILURE,
        CALLBACK_FINISH_MATCH_SUCCESS,
        CALLBACK_FINISH_MATCH_FAILURE,
        CALLBACK_LEAVE_MATCH_SUCCESS,
        CALLBACK_LEAVE_MATCH_FAILURE,
        CALLBACK_CANCEL_MATCH_SUCCESS,
        CALLBACK_CANCEL_MATCH_FAILURE,
        CALLBACK_MATCH_RECEIVED,
        CALLBACK_MATCH_REMOVED,
        CALLBACK_INVITATION_RECEIVED,
        CALLBACK_INVITATION_REMOVED,
        CALLBACK_CREATE_TURNBASED_GAME,
        CALLBACK_CREATE_MULTIPLAYER_PARTICIPANT,
        CALLBACK_CREATE_AVATAR
    }

    /** Configures the callback object thats receiving all the native messages. */
    public static void configure(int callbackObject) {
        // There is no check on the value, and calling this again sends all later callbacks to the
        // new object.
        sCallbackObject = callbackObject;
    }

    /**
     * Returns true only when createBackend produced an instance. A second create with the same id
     * replaces the stored backend in the map, and the old one is not disposed here.
     */
    public static boolean create(String id, String className, HashMap<String, String> options) {
        MultiplayerBackend backend = createBackend(id, className, options);
        // Store the backend into the hashmap only if the creation was successful
        if (backend != null) {
            sBackends.put(id, backend);
            return true;
        } else
            return false;
    }

    /**
     * Most actions below share this shape. The backend is looked up now, on the caller's thread,
     * and captured as a final local. Its method then runs later, through runOnUiThread. An unknown
     * id is ignored silently, and no callback is fired for it.
     */
    public static void init(String backendIdentifier) {
        final MultiplayerBackend backend = sBackends.get(backendIdentifier);
        if (backend != null) {
            FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    backend.init();
                }
            });
        }
    }

    public static void dispose(String backendIdentifier) {
        // The entry is removed right away. Calls made after this returns no longer find the id,
        // even though backend.dispose() may not yet have run on the UI thread.
        final MultiplayerBackend backend = sBackends.remove(backendIdentifier);
        if (backend != null) {
            FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    backend.dispose();
                }
            });
        }
    }

    /**
     * Only the request is posted here. Whether the login succeeded reaches the native side through
     * fireOnLoginSuccess or fireOnLoginFailure.
     */
    public static void login(String backendIdentifier) {
        final MultiplayerBackend backend = sBackends.get(backendIdentifier);
        if (backend != null) {
            FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    backend.login();
                }
            });
        }
    }

    public static void logout(String backendIdentifier) {
        final MultiplayerBackend backend = sBackends.get(backendIdentifier);
        if (backend != null) {
            FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    backend.logout();
                }
            });
        }
    }

    /**
     * The arguments become captured finals of the runnable and are forwarded unchanged. Nothing
     * here checks minOpponents against maxOpponents or validates the masks.
     */
    public static void startTurnBasedGame(String backendIdentifier, final boolean allowAutomatch, final int minOpponents, final int maxOpponents,
                                          final long exclusiveMask, final int variantMask) {
        final MultiplayerBackend backend = sBackends.get(backendIdentifier);
        if (backend != null) {
            FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    backend.startTurnBasedGame(allowAutomatch, minOpponents, maxOpponents, exclusiveMask, variantMask);
                }
            });
        }
    }

    /**
     * Posted like the other actions, and it takes no arguments beyond the backend id.
     */
    public static void checkGames(String backendIdentifier) {
        final MultiplayerBackend backend = sBackends.get(backendIdentifier);
        if (backend != null) {
            FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    backend.checkGames();
                }
            });
        }
    }

    /**
     * The outcome comes back through fireOnRequestResumableMatchesSuccess, which carries a match
     * count, or through the failure callback.
     */
    public static void requestResumableMatches(String backendIdentifier) {
        final MultiplayerBackend backend = sBackends.get(backendIdentifier);
        if (backend != null) {
            FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    backend.requestResumableMatches();
                }
            });
        }
    }

    /**
     * The runnable holds the caller's array reference, not a copy. Bytes changed by the caller
     * before the UI thread runs are the bytes the backend receives.
     */
    public static void sendTurnData(String backendIdentifier, final String matchId, final String participantId, final byte[] data) {
        final MultiplayerBackend backend = sBackends.get(backendIdentifier);
        if (backend != null) {
            FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    backend.sendTurnData(matchId, participantId, data);
                }
            });
        }
    }

    /**
     * playerId, imageUrl and the fallback flag are forwarded as given. Avatar bytes come back
     * through createAvatar.
     */
    public static void requestAvatar(String backendIdentifier, final String playerId, final String imageUrl, final boolean loadFallbackAvatar) {
        final MultiplayerBackend backend = sBackends.get(backendIdentifier);
        if (backend != null) {
            FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    backend.requestAvatar(playerId, imageUrl, loadFallbackAvatar);
                }
            });
        }
    }

    /**
     * Runs synchronously on the caller's thread rather than being posted. An unknown id yields
     * false.
     */
    public static boolean canRematch(String backendIdentifier, String matchId) {
        MultiplayerBackend backend = sBackends.get(backendIdentifier);
        if (backend != null) {
            return backend.canRematch(matchId);
        }

        return false;
    }

    /**
     * Posted to the UI thread whatever canRematch would report; this method does not check that
     * first.
     */
    public static void requestRematch(String backendIdentifier, final String matchId) {
        final MultiplayerBackend backend = sBackends.get(backendIdentifier);
        if (backend != null) {
            FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    backend.requestRematch(matchId);
                }
            });
        }
    }

    /**
     * resultParticipantIds and participantResults are parallel arrays, and array position sets the
     * rank. The result list is built before the backend is checked, so it is built even for an
     * unknown id.
     */
    public static void finishTurnBasedGame(String backendIdentifier, final String matchId, final byte[] data,
                                           final String[] resultParticipantIds,
                                           final int[] participantResults) {
        final MultiplayerBackend backend = sBackends.get(backendIdentifier);

        // The count comes only from resultParticipantIds. participantResults needs at least that
        // many entries, or indexing throws ArrayIndexOutOfBoundsException; a null ids array throws
        // NullPointerException here.
        int participantCount = resultParticipantIds.length;
        final ArrayList<MultiplayerParticipantResult> resultList = new ArrayList<MultiplayerParticipantResult>(participantCount);
        for (int i = 0; i < participantCount; ++i) {
            // Rank is the 1-based array position. For example, ids {"a","b"} with results {3,1}
            // give "a" rank 1 with MATCH_RESULT_WIN and "b" rank 2 with MATCH_RESULT_LOSS.
            MultiplayerParticipantResult result = new MultiplayerParticipantResult(resultParticipantIds[i], participantResults[i], i + 1);
            resultList.add(result);
        }

        if (backend != null) {
            FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    backend.finishTurnBasedGame(matchId, data, resultList);
                }
            });
        }
    }

    /**
     * Posted like the other actions; the outcome arrives through fireOnLeaveMatchSuccess or
     * fireOnLeaveMatchFailure.
     */
    public static void leaveTurnBasedGame(String backendIdentifier, final String matchId) {
        final MultiplayerBackend backend = sBackends.get(backendIdentifier);
        if (backend != null) {
            FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    backend.leaveTurnBasedGame(matchId);
                }
            });
        }
    }

    public static void cancelTurnBasedGame(String backendIdentifier, final String matchId) {
        final MultiplayerBackend backend = sBackends.get(backendIdentifier);
        if (backend != null) {
            FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    backend.cancelTurnBasedGame(matchId);
                }
            });
        }
    }

    /**
     * Synchronous. The state is returned as its ordinal in MultiplayerParticipantState; for
     * example, PARTICIPANT_STATUS_JOINED is 2.
     */
    public static int getParticipantStatus(String backendIdentifier, String participantId, String matchId) {
        MultiplayerBackend backend = sBackends.get(backendIdentifier);
        if (backend != null) {
            MultiplayerTypes.MultiplayerParticipantState status = backend.getParticipantStatus(participantId, matchId);
            return status.ordinal();
        }

        // For an unknown id the result is 7, the ordinal of PARTICIPANT_STATUS_UNKNOWN.
        return MultiplayerTypes.MultiplayerParticipantState.PARTICIPANT_STATUS_UNKNOWN.ordinal();
    }

    /**
     * Synchronous. A null result means either that the id is unknown or that the backend itself
     * returned null.
     */
    public static String getPendingMatch(String backendIdentifier) {
        MultiplayerBackend backend = sBackends.get(backendIdentifier);
        if (backend != null) {
            return backend.getPendingMatch();
        }

        return null;
    }

    /**
     * Loads className and calls its public constructor that takes (String, HashMap), passing id
     * and options. getConstructor finds only public constructors, so a class without exactly that
     * signature fails with NoSuchMethodException.
     */
    private static MultiplayerBackend createBackend(String id, String className, HashMap<String, String> options) {

        MultiplayerBackend result;
        try {
            Constructor<?> cons = Class.forName(className).getConstructor(String.class, HashMap.class);
            Object[] params = {id, options};
            // Any exception thrown inside the backend's constructor arrives wrapped in
            // InvocationTargetException.
            result = (MultiplayerBackend) cons.newInstance(params);

            return result;

        } catch (InstantiationException e) {
            // Each listed reflection failure is only printed. They all fall through to return
            // null, which create turns into false.
            e.printStackTrace();

        } catch (IllegalAccessException e) {
            e.printStackTrace();

        } catch (IllegalArgumentException e) {
            e.printStackTrace();

        } catch (InvocationTargetException e) {
            e.printStackTrace();

        } catch (NoSuchMethodException e) {
            e.printStackTrace();

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static void fireOnLoginSuccess(String backendIdentifier, String playerId) {
        // The player id is sent as the only entry of the string array, after the backend id.
        NativeMessageHandler.fireNativeCallback(sCallbackObject, CallbackMethods.CALLBACK_LOGIN_SUCCESS.ordinal(), backendIdentifier, new String[]{playerId});
    }

    public static void fireOnLoginFailure(String backendIdentifier) {
        // Login failure, logout and close-UI callbacks carry no string array, only the backend id.
        NativeMessageHandler.fireNativeCallback(sCallbackObject, CallbackMethods.CALLBACK_LOGIN_FAILURE.ordinal(), backendIdentifier);
    }

    public static void fireOnLogoutSuccess(String backendIdentifier) {
        NativeMessageHandler.fireNativeCallback(sCallbackObject, CallbackMethods.CALLBACK_LOGOUT_SUCCESS.ordinal(), backendIdentifier);
    }

    public static void fireOnCloseUI(String backendIdentifier) {
        NativeMessageHandler.fireNativeCallback(sCallbackObject, CallbackMethods.CALLBACK_CLOSE_UI.ordinal(), backendIdentifier);
    }

    public static void fireOnStartTurnbasedGameSuccess(String backendIdentifier, String matchId) {
        NativeMessageHandler.fireNativeCallback(sCallbackObject, CallbackMethods.CALLBACK_START_TURNBASED_GAME_SUCCESS.ordinal(), backendIdentifier, new String[]{matchId});
    }

    public static void fireOnStartTurnbasedGameFailure(String backendIdentifier, boolean userAbort) {
        // The boolean travels as the string "1" or "0". fireOnResumeMatchFailure and
        // createTurnbasedMatch use the same encoding.
        NativeMessageHandler.fireNativeCallback(sCallbackObject, CallbackMethods.CALLBACK_START_TURNBASED_GAME_FAILURE.ordinal(), backendIdentifier, new String[]{userAbort ? "1" : "0"});
    }

    public static void fireOnRequestResumableMatchesSuccess(String backendIdentifier, int numMatches) {
        // The match count is sent as decimal text, for example "3".
        NativeMessageHandler.fireNativeCallback(sCallbackObject, CallbackMethods.CALLBACK_REQUEST_RESUMABLE_MATCHES_SUCCESS.ordinal(), backendIdentifier, new String[]{String.valueOf(numMatches)});
    }

    public static void fireOnRequestResumableMatchesFailure(String backendIdentifier) {
        NativeMessageHandler.fireNativeCallback(sCallbackObject, CallbackMethods.CALLBACK_REQUEST_RESUMABLE_MATCHES_FAILURE.ordinal(), backendIdentifier);
    }

    public static void fireOnSendTurndataSuccess(String backendIdentifier, String matchId) {
        // The success and failure callbacks from here down to fireOnCancelMatchFailure each send
        // the match id as their only string.
        NativeMessageHandler.fireNativeCallback(sCallbackObject, CallbackMethods.CALLBACK_SEND_TURNDATA_SUCCESS.ordinal(), backendIdentifier, new String[]{matchId});
    }

    public static void fireOnSendTurndataFailure(String backendIdentifier, String matchId) {
        NativeMessageHandler.fireNativeCallback(sCallbackObject, CallbackMethods.CALLBACK_SEND_TURNDATA_FAILURE.ordinal(), backendIdentifier, new String[]{matchId});
    }

    public static void fireOnResumeMatchSuccess(String backendIdentifier, String matchId) {
        NativeMessageHandler.fireNativeCallback(sCallbackObject, CallbackMethods.CALLBACK_RESUME_MATCH_SUCCESS.ordinal(), backendIdentifier, new String[]{matchId});
    }

    public static void fireOnResumeMatchFailure(String backendIdentifier, boolean userAbort) {
        NativeMessageHandler.fireNativeCallback(sCallbackObject, CallbackMethods.CALLBACK_RESUME_MATCH_FAILURE.ordinal(), backendIdentifier, new String[]{userAbort ? "1" : "0"});
    }

    public static void fireOnRequestRematchSuccess(String backendIdentifier, String matchId) {
        NativeMessageHandler.fireNativeCallback(sCallbackObject, CallbackMethods.CALLBACK_REQUEST_REMATCH_SUCCESS.ordinal(), backendIdentifier, new String[]{matchId});
    }

    public static void fireOnRequestRematchFailure(String backendIdentifier, String matchId) {
        NativeMessageHandler.fireNativeCallback(sCallbackObject, CallbackMethods.CALLBACK_REQUEST_REMATCH_FAILURE.ordinal(), backendIdentifier, new String[]{matchId});
    }

    public static void fireOnFinishMatchSuccess(String backendIdentifier, String matchId) {
        NativeMessageHandler.fireNativeCallback(sCallbackObject, CallbackMethods.CALLBACK_FINISH_MATCH_SUCCESS.ordinal(), backendIdentifier, new String[]{matchId});
    }

    public static void fireOnFinishMatchFailure(String backendIdentifier, String matchId) {
        NativeMessageHandler.fireNativeCallback(sCallbackObject, CallbackMethods.CALLBACK_FINISH_MATCH_FAILURE.ordinal(), backendIdentifier, new String[]{matchId});
    }

    public static void fireOnLeaveMatchSuccess(String backendIdentifier, String matchId) {
        NativeMessageHandler.fireNativeCallback(sCallbackObject, CallbackMethods.CALLBACK_LEAVE_MATCH_SUCCESS.ordinal(), backendIdentifier, new String[]{matchId});
    }

    public static void fireOnLeaveMatchFailure(String backendIdentifier, String matchId) {
        NativeMessageHandler.fireNativeCallback(sCallbackObject, CallbackMethods.CALLBACK_LEAVE_MATCH_FAILURE.ordinal(), backendIdentifier, new String[]{matchId});
    }

    public static void fireOnCancelMatchSuccess(String backendIdentifier, String matchId) {
        NativeMessageHandler.fireNativeCallback(sCallbackObject, CallbackMethods.CALLBACK_CANCEL_MATCH_SUCCESS.ordinal(), backendIdentifier, new String[]{matchId});
    }

    public static void fireOnCancelMatchFailure(String backendIdentifier, String matchId) {
        NativeMessageHandler.fireNativeCallback(sCallbackObject, CallbackMethods.CALLBACK_CANCEL_MATCH_FAILURE.ordinal(), backendIdentifier, new String[]{matchId});
    }

    public static void fireOnMatchReceived(String backendIdentifier, String matchId) {
        NativeMessageHandler.fireNativeCallback(sCallbackObject, CallbackMethods.CALLBACK_MATCH_RECEIVED.ordinal(), backendIdentifier, new String[]{matchId});
    }

    public static void fireOnMatchRemoved(String backendIdentifier, String matchId) {
        NativeMessageHandler.fireNativeCallback(sCallbackObject, CallbackMethods.CALLBACK_MATCH_REMOVED.ordinal(), backendIdentifier, new String[]{matchId});
    }

    public static void fireOnInvitationReceived(String backendIdentifier, String invitationId) {
        // Invitation callbacks send the invitation id in the slot where match callbacks put the
        // match id.
        NativeMessageHandler.fireNativeCallback(sCallbackObject, CallbackMethods.CALLBACK_INVITATION_RECEIVED.ordinal(), backendIdentifier, new String[]{invitationId});
    }

    public static void fireOnInvitationRemoved(String backendIdentifier, String invitationId) {
        NativeMessageHandler.fireNativeCallback(sCallbackObject, CallbackMethods.CALLBACK_INVITATION_REMOVED.ordinal(), backendIdentifier, new String[]{invitationId});
    }

    /**
     * Fires CALLBACK_CREATE_TURNBASED_GAME with a fixed header of four strings followed by the
     * participant ids. The match data goes as a separate byte argument rather than in the string
     * array.
     */
    public static void createTurnbasedMatch(String backendIdentifier, String matchId,
                                            String[] participantIds, int variant, MultiplayerTypes.MultiplayerMatchStatus status,
                                            byte[] data, boolean canRematch) {
        // Four header slots plus one per participant. Two participants give 6 entries, with the
        // ids in slots 4 and 5.
        int dataSize = 4 + participantIds.length;
        String[] callbackParams = new String[dataSize];
        callbackParams[0] = matchId;
        callbackParams[1] = String.valueOf(variant);
        // The status is sent as its ordinal in MultiplayerMatchStatus; for example,
        // MATCH_STATUS_MY_TURN is 4.
        callbackParams[2] = String.valueOf(status.ordinal());
        callbackParams[3] = canRematch ? "1" : "0";

        // Add all the particpantIds behind the other params
        for (int i = 0; i < participantIds.length; i++) {
            callbackParams[i + 4] = participantIds[i];
        }

        NativeMessageHandler.fireNativeCallback(sCallbackObject, CallbackMethods.CALLBACK_CREATE_TURNBASED_GAME.ordinal(), backendIdentifier, callbackParams, data);
    }

    public static void createMultiplayerParticipant(String backendIdentifier, String participantId, String displayName,
                                                    String playerId, String imageURL, String localizedAvatarPlaceholderURL) {
        // Sends five strings in a fixed order: participantId, displayName, playerId, imageURL and
        // localizedAvatarPlaceholderURL. The receiver can only tell them apart by position.
        NativeMessageHandler.fireNativeCallback(sCallbackObject, CallbackMethods.CALLBACK_CREATE_MULTIPLAYER_PARTICIPANT.ordinal(),
                backendIdentifier, new String[]{participantId, displayName, playerId, imageURL, localizedAvatarPlaceholderURL});
    }

    public static void createAvatar(String backendIdentifier, String playerId, byte[] data) {
        // The avatar bytes go in the separate data argument, and the string array holds only the
        // player id.
        NativeMessageHandler.fireNativeCallback(sCallbackObject, CallbackMethods.CALLBACK_CREATE_AVATAR.ordinal(), backendIdentifier,
                new String[]{playerId}, data);
    }


}
