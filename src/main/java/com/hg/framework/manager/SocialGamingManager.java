/*
 * Bridges native game code to pluggable social gaming backends. create builds each backend by
 * reflection and stores it in a static map keyed by identifier. Each command method looks the
 * backend up on the caller's thread and, if it is found, posts the real call to the activity's UI
 * thread; an unknown identifier does nothing. Results come back through the static fire methods,
 * which flatten their arguments into string arrays (plus an optional byte array) and hand them to
 * NativeMessageHandler with the stored callback handle and a CallbackMethods ordinal. configure
 * should run before any fire method, because each of those passes whatever handle sCallbackObject
 * holds at that moment.
 */
package com.hg.framework.manager;

import android.app.Activity;
import android.util.Log;

import com.hg.framework.FrameworkWrapper;
import com.hg.framework.NativeMessageHandler;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;

public class SocialGamingManager
{
   private static String TAG = "SocialGamingManager";

   /**
    * requestImage receives an ordinal of this enum and fireOnImageLoaded sends one back, so
    * reordering or inserting constants changes the integers exchanged with the native side.
    */
   public enum ImageRequestType
   {
      PLAYER_AVATAR,
      QUEST_ICON,
      QUEST_BANNER,
   };

   /**
    * Filled by create and emptied entry by entry by dispose; it is a plain HashMap with no
    * locking, read on whichever thread calls the command methods.
    */
   private static HashMap<String, SocialGamingBackend> sBackends = new HashMap<String, SocialGamingBackend>();
   /**
    * Opaque handle passed unchanged as the first argument of every native callback; it stays 0
    * until configure is called.
    */
   private static int sCallbackObject = 0;

   /**
    * Only callbacks fired after this call use the new handle; calling it again redirects later
    * callbacks without affecting earlier ones.
    */
   public static void configure(int callback)
   {
      sCallbackObject = callback;
   }

   /**
    * Returns false when reflection fails and leaves the map untouched; on success, a second create
    * with the same identifier replaces the earlier map entry.
    */
   public static boolean create(String identifier, String implementation, HashMap<String, String> backendConfig)
   {
      boolean result = false;
      SocialGamingBackend backend = createBackend(identifier, implementation, backendConfig);
      if (backend != null)
      {
         sBackends.put(identifier, backend);
         result = true;
      }
      return result;
   }

   /**
    * The lookup happens at once, but backend.init runs through runOnUiThread, immediately if
    * already on the UI thread and otherwise later, so this may return before initialization has
    * run; every command method below uses the same pattern.
    */
   public static void init(String identifier)
   {
      final SocialGamingBackend backend = sBackends.get(identifier);
      if (backend != null)
      {
         Activity activity = FrameworkWrapper.getActivity();
         activity.runOnUiThread(new Runnable()
         {
            public void run()
            {
               backend.init();
            }
         });
      }
   }

   public static void dispose(String identifier)
   {
      // The entry is removed before the call is posted, so later commands with this identifier
      // find nothing and do nothing, even while the posted dispose is still pending.
      final SocialGamingBackend backend = sBackends.remove(identifier);
      if (backend != null)
      {
         Activity activity = FrameworkWrapper.getActivity();
         activity.runOnUiThread(new Runnable()
         {
            public void run()
            {
               backend.dispose();
            }
         });
      }
   }

   public static void login(String identifier)
   {
      final SocialGamingBackend backend = sBackends.get(identifier);
      if (backend != null)
      {
         Activity activity = FrameworkWrapper.getActivity();
         activity.runOnUiThread(new Runnable()
         {
            public void run()
            {
               backend.login();
            }
         });
      }
   }

   public static void logout(String identifier)
   {
      final SocialGamingBackend backend = sBackends.get(identifier);
      if (backend != null)
      {
         Activity activity = FrameworkWrapper.getActivity();
         activity.runOnUiThread(new Runnable()
         {
            public void run()
            {
               backend.logout();
            }
         });
      }
   }

   public static void requestImage(final String identifier, final String externalArgs, final int type, final String url)
   {
      final SocialGamingBackend backend = sBackends.get(identifier);
      if (backend != null)
      {
         Activity activity = FrameworkWrapper.getActivity();
         activity.runOnUiThread(new Runnable()
         {
            public void run()
            {
               // type indexes ImageRequestType.values(), so only 0 to 2 are valid; any other value
               // throws ArrayIndexOutOfBoundsException inside the Runnable on the UI thread, not
               // in the caller.
               backend.requestImage(externalArgs, ImageRequestType.values()[type], url);
            }
         });
      }
   }

   /**
    * score is a long and is forwarded untouched; fireOnScoreSubmitted and
    * fireOnFailedToSubmitScore report it back as a decimal string.
    */
   public static void sendScore(String identifier, final String leaderboardId, final long score)
   {
      final SocialGamingBackend backend = sBackends.get(identifier);
      if (backend != null)
      {
         Activity activity = FrameworkWrapper.getActivity();
         activity.runOnUiThread(new Runnable()
         {
            public void run()
            {
               backend.sendScore(leaderboardId, score);
            }
         });
      }
   }

   public static void requestScores(String identifier, final String leaderboardId, final int context, final int timeScope, final boolean social)
   {
      final SocialGamingBackend backend = sBackends.get(identifier);
      if (backend != null)
      {
         Activity activity = FrameworkWrapper.getActivity();
         activity.runOnUiThread(new Runnable()
         {
            public void run()
            {
               // context and timeScope are ordinals of SocialGamingScore.Context and
               // SocialGamingScore.Timescope; as with requestImage, an out-of-range value fails
               // only when the Runnable runs.
               backend.requestScores(leaderboardId, SocialGamingScore.Context.values()[context], SocialGamingScore.Timescope.values()[timeScope], social);
            }
         });
      }
   }

   public static void showLeaderboard(String identifier, final String leaderboardId, final int context, final int timeScope)
   {
      final SocialGamingBackend backend = sBackends.get(identifier);
      if (backend != null)
      {
         Activity activity = FrameworkWrapper.getActivity();
         activity.runOnUiThread(new Runnable()
         {
            public void run()
            {
               // Decodes context and timeScope the same way requestScores does; this call has no
               // social flag.
               backend.showLeaderboard(leaderboardId, SocialGamingScore.Context.values()[context], SocialGamingScore.Timescope.values()[timeScope]);
            }
         });
      }
   }

   public static void requestAchievements(String identifier)
   {
      final SocialGamingBackend backend = sBackends.get(identifier);
      if (backend != null)
      {
         Activity activity = FrameworkWrapper.getActivity();
         activity.runOnUiThread(new Runnable()
         {
            public void run()
            {
               backend.requestAchievements();
            }
         });
      }
   }

   public static void unlockAchievement(String identifier, final String achievementId, final boolean immediately)
   {
      final SocialGamingBackend backend = sBackends.get(identifier);
      if (backend != null)
      {
         Activity activity = FrameworkWrapper.getActivity();
         activity.runOnUiThread(new Runnable()
         {
            public void run()
            {
               backend.unlockAchievement(achievementId, immediately);
            }
         });
      }
   }

   public static void setAchievementProgress(String identifier, final String achievementId, final int progress, final boolean immediately)
   {
      final SocialGamingBackend backend = sBackends.get(identifier);
      if (backend != null)
      {
         Activity activity = FrameworkWrapper.getActivity();
         activity.runOnUiThread(new Runnable()
         {
            public void run()
            {
               backend.setAchievementProgress(achievementId, progress, immediately);
            }
         });
      }
   }

   public static void showAchievements(String identifier)
   {
      final SocialGamingBackend backend = sBackends.get(identifier);
      if (backend != null)
      {
         Activity activity = FrameworkWrapper.getActivity();
         activity.runOnUiThread(new Runnable()
         {
            public void run()
            {
               backend.showAchievements();
            }
         });
      }
   }

   public static void showRequests(String identifier)
   {
      Log.d(TAG, "showRequests: Not Implemented");
   }

   public static void sendRequest(String identifier, int type, byte[] recipients, byte[] requestData, String requestImagePath)
   {
      Log.d(TAG, "sendRequest: Not Implemented");
   }

   public static void getRequests(String identifier, boolean extended)
   {
      Log.d(TAG, "getRequests: Not Implemented");
   }

   public static void acceptRequest(String identifier, String requestIdentifier)
   {
      Log.d(TAG, "acceptRequest: Not Implemented");
   }

   public static void dismissRequest(String identifier, String requestIdentifier)
   {
      Log.d(TAG, "dismissRequest: Not Implemented");
   }

   public static void showQuests(String identifier, String externalArgs)
   {
      Log.d(TAG, "showQuests: Not Implemented");
   }

   public static void loadQuests(String identifier)
   {
      Log.d(TAG, "loadQuests: Not Implemented");
   }

   public static void acceptQuest(String identifier, String questIdentifier)
   {
      Log.d(TAG, "acceptQuest: Not Implemented");
   }

   public static void claimQuest(String identifier, String questIdentifier, String milestoneIdentifier)
   {
      Log.d(TAG, "claimQuest: Not Implemented");
   }

   public static void sendQuestEvent(String identifier, String questIdentifier, int value)
   {
      Log.d(TAG, "sendQuestEvent: Not Implemented");
   }

   public static void sendQuestEvent(String identifier, String questIdentifier, float value)
   {
      Log.d(TAG, "sendQuestEvent: Not Implemented");
   }

   /**
    * Loads implementation by its fully qualified class name and calls its public constructor
    * taking (String, HashMap), passing the identifier and the config map. Any Exception, such as a
    * missing class or constructor, a constructor that throws, or a class that is not a
    * SocialGamingBackend failing the cast, is printed and turned into null; Errors raised while
    * loading the class are not caught here.
    */
   private static SocialGamingBackend createBackend(String identifier, String implementation, HashMap<String, String> backendConfig)
   {
      SocialGamingBackend result;
      try
      {
         Class<?> classDefinition = Class.forName(implementation);
         Constructor<?> constructor = classDefinition.getConstructor(new Class[] { String.class, HashMap.class });
         result = (SocialGamingBackend) constructor.newInstance(new Object[] { identifier, backendConfig });
      }
      catch (Exception e)
      {
         e.printStackTrace();
         result = null;
      }
      return result;
   }

   /* Callbacks */

   private enum CallbackMethods
   {
      /**
       * Each constant's ordinal is the method number sent to NativeMessageHandler, so the order of
       * this list fixes those numbers: appending keeps existing values, while inserting or
       * reordering shifts every later one.
       */
      CALLBACK_FIRE_ON_LOGIN,
      CALLBACK_FIRE_ON_LOGIN_FAILED,
      CALLBACK_FIRE_ON_LOGOUT,
      CALLBACK_FIRE_ON_CREATE_PLAYER,
      CALLBACK_FIRE_ON_IMAGE_LOADED,
      CALLBACK_FIRE_ON_SOCIAL_GAMING_UI_CLOSED,
      CALLBACK_FIRE_ON_SCORE_SUBMITTED,
      CALLBACK_FIRE_ON_FAILED_TO_SUBMIT_SCORE,
      CALLBACK_FIRE_ON_SCORES_RECEIVED,
      CALLBACK_FIRE_ON_FAILED_TO_RECEIVE_SCORES,
      CALLBACK_FIRE_ON_ACHIEVEMENTS_RECEIVED,
      CALLBACK_FIRE_ON_FAILED_TO_RECEIVE_ACHIEVEMENTS,
      CALLBACK_FIRE_ON_ACHIEVEMENT_UNLOCKED,
      CALLBACK_FIRE_ON_ACHIEVEMENT_SUBMITTED,
      CALLBACK_FIRE_ON_FAILED_TO_SUBMIT_ACHIEVEMENT,
      CALLBACK_FIRE_ON_CREATE_NATIVE_REQUEST,
      CALLBACK_FIRE_ON_ADD_NATIVE_REQUEST_RECIPIENT,
      CALLBACK_FIRE_ON_REQUEST_SENT,
      CALLBACK_FIRE_ON_FAILED_TO_SEND_REQUEST,
      CALLBACK_FIRE_ON_REQUEST_ACCEPTED,
      CALLBACK_FIRE_ON_FAILED_TO_ACCEPT_REQUEST,
      CALLBACK_FIRE_ON_REQUEST_DISMISSED,
      CALLBACK_FIRE_ON_FAILED_TO_DISMISS_REQUEST,
      CALLBACK_FIRE_ON_RECEIVED_REQUESTS,
      CALLBACK_FIRE_ON_FAILED_TO_RECEIVE_REQUESTS,
      CALLBACK_FIRE_ON_REQUEST_RECEIVED,
      CALLBACK_FIRE_ON_REQUEST_REMOVED,
      CALLBACK_FIRE_ON_REQUESTS_SELECTED,
      CALLBACK_FIRE_ON_QUEST_ACCEPTED,
      CALLBACK_FIRE_ON_FAILED_TO_ACCEPT_QUEST,
      CALLBACK_FIRE_ON_QUEST_CLAIMED,
      CALLBACK_FIRE_ON_FAILED_TO_CLAIM_QUEST,
      CALLBACK_FIRE_ON_QUEST_RECEIVED,
      CALLBACK_FIRE_ON_QUESTS_LOADED,
      CALLBACK_FIRE_ON_FAILED_TO_LOAD_QUESTS,
      CALLBACK_FIRE_ON_QUEST_COMPLETED,
   }

   /**
    * Every fire method passes the callback handle, the CallbackMethods ordinal and the backend
    * identifier, then its payload as strings, with numbers and enum ordinals written as decimal
    * strings.
    */
   public static void fireOnLogin(String identifier, String playerIdentifier)
   {
      NativeMessageHandler.fireNativeCallback(sCallbackObject, CallbackMethods.CALLBACK_FIRE_ON_LOGIN.ordinal(), identifier, new String[] { playerIdentifier });
   }

   public static void fireOnLoginFailed(String identifier)
   {
      NativeMessageHandler.fireNativeCallback(sCallbackObject, CallbackMethods.CALLBACK_FIRE_ON_LOGIN_FAILED.ordinal(), identifier);
   }

   public static void fireOnLogout(String identifier)
   {
      NativeMessageHandler.fireNativeCallback(sCallbackObject, CallbackMethods.CALLBACK_FIRE_ON_LOGOUT.ordinal(), identifier);
   }

   public static void fireOnCreatePlayer(String identifier, String playerIdentifier, String playerName, String playerAvatarUrl)
   {
      NativeMessageHandler.fireNativeCallback(sCallbackObject, CallbackMethods.CALLBACK_FIRE_ON_CREATE_PLAYER.ordinal(), identifier, new String[] { playerIdentifier, playerName, playerAvatarUrl });
   }

   public static void fireOnImageLoaded(String identifier, String externalArgs, ImageRequestType type, int width, int height, byte[] data)
   {

      // The strings carry externalArgs, the ImageRequestType ordinal, width and height, and the
      // pixel bytes go in the separate byte array argument; a 64x32 player avatar sends
      // externalArgs, "0", "64", "32".
      NativeMessageHandler.fireNativeCallback(sCallbackObject, CallbackMethods.CALLBACK_FIRE_ON_IMAGE_LOADED.ordinal(), identifier, new String[] { externalArgs, String.valueOf(type.ordinal()),
            String.valueOf(width), String.valueOf(height) }, data);
   }

   public static void fireOnSocialGamingUIClosed(String identifier)
   {
      // The cast gives null the static type String[], so the call binds to the overload taking a
      // string array rather than the three-argument form.
      NativeMessageHandler.fireNativeCallback(sCallbackObject, CallbackMethods.CALLBACK_FIRE_ON_SOCIAL_GAMING_UI_CLOSED.ordinal(), identifier, (String[]) null);
   }

   public static void fireOnScoreSubmitted(String identifier, String leaderboardId, long score)
   {
      NativeMessageHandler.fireNativeCallback(sCallbackObject, CallbackMethods.CALLBACK_FIRE_ON_SCORE_SUBMITTED.ordinal(), identifier, new String[] { leaderboardId, String.valueOf(score) });
   }

   public static void fireOnFailedToSubmitScore(String identifier, String leaderboardId, long score)
   {
      NativeMessageHandler.fireNativeCallback(sCallbackObject, CallbackMethods.CALLBACK_FIRE_ON_FAILED_TO_SUBMIT_SCORE.ordinal(), identifier, new String[] { leaderboardId, String.valueOf(score) });
   }

   public static void fireOnScoresReceived(String identifier, String leaderboardId, ArrayList<SocialGamingScore> scores)
   {
      // The layout is leaderboardId followed by one (playerIdentifier, score) pair per entry: two
      // scores give a 5-slot array [id, p0, s0, p1, s1], and an empty list gives just [id].
      String[] userData = new String[1 + (scores.size() * 2)];
      userData[0] = leaderboardId;
      for (int i = 0, n = scores.size(); i < n; i++)
      {
         SocialGamingScore score = scores.get(i);
         // Pair i starts at index 1 + 2i, so i = 1 writes slots 3 and 4.
         userData[0 + (1 + (i * 2))] = score.playerIdentifier;
         userData[1 + (1 + (i * 2))] = String.valueOf(score.score);
      }
      NativeMessageHandler.fireNativeCallback(sCallbackObject, CallbackMethods.CALLBACK_FIRE_ON_SCORES_RECEIVED.ordinal(), identifier, userData);
   }

   public static void fireOnFailedToReceiveScores(String identifier, String leaderboardId)
   {
      NativeMessageHandler.fireNativeCallback(sCallbackObject, CallbackMethods.CALLBACK_FIRE_ON_FAILED_TO_RECEIVE_SCORES.ordinal(), identifier, new String[] { leaderboardId });
   }

   public static void fireOnAchievementsReceived(String identifier, ArrayList<SocialGamingAchievement> achievements)
   {
      // Four slots per achievement, in the order localIdentifier, currentProgress, totalProgress,
      // then the unlocked flag as "1" or "0"; three achievements fill 12 slots, and an empty list
      // sends an empty array rather than null.
      String[] userData = new String[4 * achievements.size()];
      for (int i = 0, n = achievements.size(); i < n; i++)
      {
         SocialGamingAchievement achievement = achievements.get(i);
         userData[(i * 4) + 0] = achievement.localIdentifier;
         userData[(i * 4) + 1] = String.valueOf(achievement.currentProgress);
         userData[(i * 4) + 2] = String.valueOf(achievement.totalProgress);
         userData[(i * 4) + 3] = achievement.isUnlocked ? "1": "0";
      }
      NativeMessageHandler.fireNativeCallback(sCallbackObject, CallbackMethods.CALLBACK_FIRE_ON_ACHIEVEMENTS_RECEIVED.ordinal(), identifier, userData);
   }

   public static void fireOnFailedToReceiveAchievements(String identifier)
   {
      NativeMessageHandler.fireNativeCallback(sCallbackObject, CallbackMethods.CALLBACK_FIRE_ON_FAILED_TO_RECEIVE_ACHIEVEMENTS.ordinal(), identifier, (String[]) null);
   }

   public static void fireOnAchievementUnlocked(String identifier, String achievementId)
   {
      NativeMessageHandler.fireNativeCallback(sCallbackObject, CallbackMethods.CALLBACK_FIRE_ON_ACHIEVEMENT_UNLOCKED.ordinal(), identifier, new String[] { achievementId });
   }

   public static void fireOnAchievementSubmitted(String identifier, String achievementId)
   {
      NativeMessageHandler.fireNativeCallback(sCallbackObject, CallbackMethods.CALLBACK_FIRE_ON_ACHIEVEMENT_SUBMITTED.ordinal(), identifier, new String[] { achievementId });
   }

   public static void fireOnFailedToSubmitAchievement(String identifier, String achievementId)
   {
      NativeMessageHandler.fireNativeCallback(sCallbackObject, CallbackMethods.CALLBACK_FIRE_ON_FAILED_TO_SUBMIT_ACHIEVEMENT.ordinal(), identifier, new String[] { achievementId });
   }

   public static void fireOnCreateNativeRequest(String identifier, String requestIdentifier, String sender, SocialGamingRequest.RequestType type, byte[] data)
   {
      // type is sent as its RequestType ordinal in the third string, and the request payload goes
      // as the byte array argument.
      NativeMessageHandler.fireNativeCallback(sCallbackObject, CallbackMethods.CALLBACK_FIRE_ON_CREATE_NATIVE_REQUEST.ordinal(), identifier, new String[] { requestIdentifier, sender,
            String.valueOf(type.ordinal()) }, data);
   }

   public static void fireOnAddNativeRequestRecipient(String identifier, String requestIdentifier, String recipientId, SocialGamingRequest.RecipientStatus status, boolean consumed)
   {
      // status is sent as its RecipientStatus ordinal and consumed as "1" or "0".
      NativeMessageHandler.fireNativeCallback(sCallbackObject, CallbackMethods.CALLBACK_FIRE_ON_ADD_NATIVE_REQUEST_RECIPIENT.ordinal(), identifier, new String[] { requestIdentifier, recipientId, String
            .valueOf(status.ordinal()), consumed == true ? "1": "0" });
   }

   public static void fireOnRequestSent(String identifier)
   {
      NativeMessageHandler.fireNativeCallback(sCallbackObject, CallbackMethods.CALLBACK_FIRE_ON_REQUEST_SENT.ordinal(), identifier, (String[]) null);
   }

   public static void fireOnFailedToSendRequest(String identifier, boolean finishLaunch)
   {
      // finishLaunch is encoded as "1" or "0", the same boolean convention the other callbacks
      // use.
      NativeMessageHandler.fireNativeCallback(sCallbackObject, CallbackMethods.CALLBACK_FIRE_ON_FAILED_TO_SEND_REQUEST.ordinal(), identifier, new String[] { (finishLaunch == true ? "1": "0") });
   }

   public static void fireOnRequestAccepted(String identifier, String requestIdentifier)
   {
      NativeMessageHandler.fireNativeCallback(sCallbackObject, CallbackMethods.CALLBACK_FIRE_ON_REQUEST_ACCEPTED.ordinal(), identifier, new String[] { requestIdentifier });
   }

   public static void fireOnFailedToAcceptRequest(String identifier, String requestIdentifier)
   {
      NativeMessageHandler.fireNativeCallback(sCallbackObject, CallbackMethods.CALLBACK_FIRE_ON_FAILED_TO_ACCEPT_REQUEST.ordinal(), identifier, new String[] { requestIdentifier });
   }

   public static void fireOnRequestDismissed(String identifier, String requestIdentifier)
   {
      NativeMessageHandler.fireNativeCallback(sCallbackObject, CallbackMethods.CALLBACK_FIRE_ON_REQUEST_DISMISSED.ordinal(), identifier, new String[] { requestIdentifier });
   }

   public static void fireOnFailedToDismissRequest(String identifier, String requestIdentifier)
   {
      NativeMessageHandler.fireNativeCallback(sCallbackObject, CallbackMethods.CALLBACK_FIRE_ON_FAILED_TO_DISMISS_REQUEST.ordinal(), identifier, new String[] { requestIdentifier });
   }

   public static void fireOnReceivedRequests(String identifier, boolean endOfData, ArrayList<SocialGamingRequest> requests)
   {
      // Slot 0 holds the endOfData flag and slots 1..n hold the request identifiers, so two
      // requests give [flag, id0, id1].
      String[] userData = new String[1 + requests.size()];
      userData[0] = endOfData ? "1": "0";
      for (int i = 0, n = requests.size(); i < n; i++)
      {
         SocialGamingRequest request = requests.get(i);
         // Each request's create and recipient callbacks fire here, before the list callback
         // below, so the native side receives a request's data before the identifier list that
         // refers to it.
         request.createNativeRequest();
         userData[1 + i] = request.getRequestIdentifier();
      }
      NativeMessageHandler.fireNativeCallback(sCallbackObject, CallbackMethods.CALLBACK_FIRE_ON_RECEIVED_REQUESTS.ordinal(), identifier, userData);
   }

   public static void fireOnFailedToReceiveRequests(String identifier, boolean internetError)
   {
      NativeMessageHandler.fireNativeCallback(sCallbackObject, CallbackMethods.CALLBACK_FIRE_ON_FAILED_TO_RECEIVE_REQUESTS.ordinal(), identifier, new String[] { internetError ? "1": "0" });
   }

   public static void fireOnRequestReceived(String identifier, SocialGamingRequest request)
   {
      // Uses the same ordering as fireOnReceivedRequests: the request and its recipients are sent
      // before the callback that carries its identifier.
      request.createNativeRequest();
      NativeMessageHandler.fireNativeCallback(sCallbackObject, CallbackMethods.CALLBACK_FIRE_ON_REQUEST_RECEIVED.ordinal(), identifier, new String[] { request.getRequestIdentifier() });
   }

   public static void fireOnRequestRemoved(String identifier, String requestIdentifier)
   {
      NativeMessageHandler.fireNativeCallback(sCallbackObject, CallbackMethods.CALLBACK_FIRE_ON_REQUEST_REMOVED.ordinal(), identifier, new String[] { requestIdentifier });
   }

   public static void fireOnRequestsSelected(String identifier, ArrayList<SocialGamingRequest> requests, boolean notYetDisplayed)
   {
      String[] userData = new String[1 + requests.size()];
      // Slot 0 carries notYetDisplayed instead of an end-of-data flag; the remaining slots follow
      // the fireOnReceivedRequests layout.
      userData[0] = notYetDisplayed ? "1": "0";
      for (int i = 0, n = requests.size(); i < n; i++)
      {
         SocialGamingRequest request = requests.get(i);
         request.createNativeRequest();
         userData[1 + i] = request.getRequestIdentifier();
      }
      NativeMessageHandler.fireNativeCallback(sCallbackObject, CallbackMethods.CALLBACK_FIRE_ON_REQUESTS_SELECTED.ordinal(), identifier, userData);
   }

   public static void fireOnQuestAccepted(String identifier, String questIdentifier)
   {
      NativeMessageHandler.fireNativeCallback(sCallbackObject, CallbackMethods.CALLBACK_FIRE_ON_QUEST_ACCEPTED.ordinal(), identifier, new String[] { questIdentifier });
   }

   public static void fireOnFailedToAcceptQuest(String identifier, String questIdentifier)
   {
      NativeMessageHandler.fireNativeCallback(sCallbackObject, CallbackMethods.CALLBACK_FIRE_ON_FAILED_TO_ACCEPT_QUEST.ordinal(), identifier, new String[] { questIdentifier });
   }

   public static void fireOnQuestClaimed(String identifier, String questIdentifier)
   {
      NativeMessageHandler.fireNativeCallback(sCallbackObject, CallbackMethods.CALLBACK_FIRE_ON_QUEST_CLAIMED.ordinal(), identifier, new String[] { questIdentifier });
   }

   public static void fireOnFailedToClaimQuest(String identifier, String questIdentifier, String rewardIdentifier)
   {
      NativeMessageHandler.fireNativeCallback(sCallbackObject, CallbackMethods.CALLBACK_FIRE_ON_FAILED_TO_CLAIM_QUEST.ordinal(), identifier, new String[] { questIdentifier, rewardIdentifier });
   }

   public static void fireOnQuestReceived(String identifier, String questIdentifier, String name, String description, String fbImageId, long startTime, long endTime,
         String milestoneIdentifier, String rewardData, long target, long progress, int state, byte[] imageData)
   {
      // Eleven strings in fixed order: questIdentifier, name, description, fbImageId, startTime,
      // endTime, milestoneIdentifier, rewardData, target, progress, state; the longs and state
      // become decimal strings, and imageData goes as the byte array argument.
      NativeMessageHandler.fireNativeCallback(sCallbackObject, CallbackMethods.CALLBACK_FIRE_ON_QUEST_RECEIVED.ordinal(), identifier, new String[] { questIdentifier, name, description, fbImageId,
            String.valueOf(startTime), String.valueOf(endTime), milestoneIdentifier, rewardData, String.valueOf(target), String.valueOf(progress), String.valueOf(state) }, imageData);
   }

   public static void fireOnQuestsLoaded(String identifier)
   {
      NativeMessageHandler.fireNativeCallback(sCallbackObject, CallbackMethods.CALLBACK_FIRE_ON_QUESTS_LOADED.ordinal(), identifier, (String[]) null);
   }

   public static void fireOnFailedToLoadQuests(String identifier)
   {
      NativeMessageHandler.fireNativeCallback(sCallbackObject, CallbackMethods.CALLBACK_FIRE_ON_FAILED_TO_LOAD_QUESTS.ordinal(), identifier, (String[]) null);
   }

   public static void fireOnQuestCompleted(String identifier, String questIdentifier, String milestoneIdentifier)
   {
      NativeMessageHandler.fireNativeCallback(sCallbackObject, CallbackMethods.CALLBACK_FIRE_ON_QUEST_COMPLETED.ordinal(), identifier, new String[] { questIdentifier, milestoneIdentifier });
   }
}
