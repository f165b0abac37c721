/*
 * Keeps a static map of cloud storage backends keyed by identifier, creates them by reflection
 * from a class name, and hands each login, snapshot or cover-image request to the matching backend
 * on the activity's UI thread. Backends report back through the fire methods, which turn their
 * arguments into a string array, plus a separate byte array for snapshot or image data, and pass
 * them to NativeMessageHandler together with a callback ordinal and the object set by configure.
 * Requests naming an identifier with no backend are dropped silently, and isCloudStorageAvailable
 * then answers false. Snapshot and conflict identifiers are passed through as given; nothing here
 * keeps snapshot state.
 */
package com.hg.framework.manager;

import com.hg.framework.FrameworkWrapper;
import com.hg.framework.NativeMessageHandler;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

/**
 * The central class to use the CloudStorage system. To get CloudStorage working,
 * you need to <br/>
 * <br/>
 * (1) create a {@link CloudStorageBackend} using the
 * {@link #create(String, String, HashMap)} method. The unique identifier given
 * there is needed for all methods that work on this backend. <br/>
 * (2) call the {@link #init(String)} method to get the backend ready.
 */
public class CloudStorageManager {
	
	/**
	 * The native side receives only ordinals, so the order is fixed: CALLBACK_ON_LOGIN_SUCCESS is
	 * 0 and CALLBACK_CREATE_NATIVE_CONFLICT_DATA_REMOTE is 18; moving or inserting a constant
	 * changes the number of every constant after it.
	 */
	private enum CloudStorageCallbacks {
		CALLBACK_ON_LOGIN_SUCCESS,
		CALLBACK_ON_LOGIN_FAILURE,
		CALLBACK_ON_LOGOUT_SUCCESS,
		CALLBACK_ON_SNAPSHOT_UI_CLOSED,
		CALLBACK_ON_LOAD_SNAPSHOTS_SUCCESS,
		CALLBACK_ON_LOAD_SNAPSHOTS_FAILURE,
		CALLBACK_ON_OPEN_SNAPSHOT_SUCCESS,
		CALLBACK_ON_OPEN_SNAPSHOT_FAILURE,
		CALLBACK_ON_OPEN_SNAPSHOT_CONFLICT,
		CALLBACK_ON_SAVE_SNAPSHOT_SUCCESS,
		CALLBACK_ON_SAVE_SNAPSHOT_FAILURE,
		CALLBACK_ON_DELETE_SNAPSHOT_SUCCESS,
		CALLBACK_ON_DELETE_SNAPSHOT_FAILURE,
		CALLBACK_ON_SNAPSHOT_SELECTED,
		CALLBACK_ON_PENDING_SNAPSHOT_RECEIVED,
		CALLBACK_CREATE_NATIVE_SNAPSHOT,
		CALLBACK_CREATE_NATIVE_COVER_IMAGE,
		CALLBACK_CREATE_NATIVE_CONFLICT_DATA_LOCAL,
		CALLBACK_CREATE_NATIVE_CONFLICT_DATA_REMOTE;
	}
	
	/*
	 * Class Variables
	 */
	private static HashMap<String, CloudStorageBackend> sBackends = new HashMap<String, CloudStorageBackend>();
	/**
	 * First argument of every native callback; 0 until configure sets it.
	 */
	private static int sCallbackObject = 0;
	
	/**
	 * Events fired before this call carry the default handle 0.
	 */
	public static void configure (int callbackObject) {
		sCallbackObject = callbackObject;
	}

	/**
	 * Stores the backend only when reflection succeeded; a repeated identifier overwrites the
	 * earlier map entry without disposing that backend.
	 */
	public static boolean create (String uniqueIdentifier, String backendType, HashMap<String, String> params) {
		CloudStorageBackend e = createBackend(uniqueIdentifier, backendType, params);
		if (e != null) {
			sBackends.put(uniqueIdentifier, e);
			return true;
		}
		return false;
	}
	
	/**
	 * From the UI thread runOnUiThread runs init at once; from any other thread it is queued, and
	 * this method returns before init has run.
	 */
	public static void init (String uniqueIdentifier) {
		final CloudStorageBackend backend = sBackends.get(uniqueIdentifier);
		if (backend != null) {
			FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
				public void run() {
					backend.init();
				}
			});
		}
	}
	
	public static void dispose (String uniqueIdentifier) {
		// Removing first means later calls with this identifier are ignored even while dispose is
		// still queued.
		final CloudStorageBackend backend = sBackends.remove(uniqueIdentifier);
		if (backend != null) {
			FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
				public void run() {
					backend.dispose();
				}
			});
		}
	}
	
	/**
	 * Like every request method here, this only schedules the backend call and reports nothing
	 * back to its caller.
	 */
	public static void login (String uniqueIdentifier) {
		final CloudStorageBackend backend = sBackends.get(uniqueIdentifier);
		if (backend != null) {
			FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
				public void run() {
					backend.login();
			 	}
			});
		}
	}
	
	public static void logout (String uniqueIdentifier) {
		final CloudStorageBackend backend = sBackends.get(uniqueIdentifier);
		if (backend != null) {
			FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
				public void run() {
					backend.logout();
			 	}
			});
		}
	}
	
	/**
	 * Unlike the request methods, this queries the backend directly on the caller's thread so that
	 * it can return the answer; an unknown identifier gives false.
	 */
	public static boolean isCloudStorageAvailable (String uniqueIdentifier) {
		CloudStorageBackend backend = sBackends.get(uniqueIdentifier);
		if (backend != null) {
			return backend.isCloudStorageAvailable();
		}
		
		return false;
	}

	/**
	 * The title and both flags are captured as final locals so the UI-thread Runnable can still
	 * use them after this method returns.
	 */
	public static void showSnapshots (String uniqueIdentifier, final String title, final boolean allowAddingSnapshots, final boolean allowDeletingSnapshots) {
		final CloudStorageBackend backend = sBackends.get(uniqueIdentifier);
		if (backend != null) {
			FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
				public void run() {
					backend.showSnapshots(title, allowAddingSnapshots, allowDeletingSnapshots);
			 	}
			});
		}
	}
	
	public static void loadSnapshots (String uniqueIdentifier, final boolean forceReload) {
		final CloudStorageBackend backend = sBackends.get(uniqueIdentifier);
		if (backend != null) {
			FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
				public void run() {
					backend.loadSnapshots(forceReload);
			 	}
			});
		}
	}
	
	/**
	 * snapshotIdentifier and createNew go to the backend unchanged; no check is made here that the
	 * snapshot exists.
	 */
	public static void openSnapshot (String uniqueIdentifier, final String snapshotIdentifier, final boolean createNew) {
		final CloudStorageBackend backend = sBackends.get(uniqueIdentifier);
		if (backend != null) {
			FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
				public void run() {
					backend.openSnapshot(snapshotIdentifier, createNew);
			 	}
			});
		}
	}
	
	/**
	 * The Runnable holds the same byte array the caller passed, not a copy, so any change the
	 * caller makes to data before the UI thread runs the save is what gets saved.
	 */
	public static void saveSnapshot (String uniqueIdentifier, final String snapshotIdentifier, final String description, final long playedTime, final byte[] data) {
		final CloudStorageBackend backend = sBackends.get(uniqueIdentifier);
		if (backend != null) {
			FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
				public void run() {
					backend.saveSnapshot(snapshotIdentifier, description, playedTime, data);
			 	}
			});
		}
	}
	
	public static void deleteSnapshot (String uniqueIdentifier, final String snapshotIdentifier) {
		final CloudStorageBackend backend = sBackends.get(uniqueIdentifier);
		if (backend != null) {
			FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
				public void run() {
					backend.deleteSnapshot(snapshotIdentifier);
			 	}
			});
		}
	}
	
	/**
	 * Takes the same description, played time and data as saveSnapshot plus a conflictId; all are
	 * forwarded unchanged, and data is again the caller's array rather than a copy.
	 */
	public static void resolveSnapshotConflict (String uniqueIdentifier, final String snapshotIdentifier, final String conflictId, final String description, final long playedTime, final byte[] data) {
		final CloudStorageBackend backend = sBackends.get(uniqueIdentifier);
		if (backend != null) {
			FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
				public void run() {
					backend.resolveSnapshotConflict(snapshotIdentifier, conflictId, description, playedTime, data);
			 	}
			});
		}
	}
	
	/**
	 * Only schedules the request; this method returns no image.
	 */
	public static void requestCoverImage (String uniqueIdentifier, final String snapshotIdentifier) {
		final CloudStorageBackend backend = sBackends.get(uniqueIdentifier);
		if (backend != null) {
			FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
				public void run() {
					backend.requestCoverImage(snapshotIdentifier);
			 	}
			});
		}
	}

	/**
	 * Resolves backendType as a fully qualified class name and calls its public (String, HashMap)
	 * constructor; each listed reflection failure is printed and turns into null, which create
	 * reports as false.
	 */
	private static CloudStorageBackend createBackend (String uniqueIdentifier, String backendType, HashMap<String, String> params) {
		CloudStorageBackend backend = null;
		
		try {
			Class<?> classDefinition = Class.forName(backendType);
			Constructor<?> c = classDefinition.getConstructor(String.class, HashMap.class);
			// An object of the wrong type raises a ClassCastException here, which is not among the
			// caught exceptions and reaches the caller of create.
			backend = (CloudStorageBackend) c.newInstance(uniqueIdentifier, params);
			
		} catch (InstantiationException e) {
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
		
		return backend;
	}
	
	public static void fireOnLoginSuccess (String uniqueIdentifier) {
		// Events without a payload use the three-argument overload, sending only the backend
		// identifier.
		NativeMessageHandler.fireNativeCallback(sCallbackObject, CloudStorageCallbacks.CALLBACK_ON_LOGIN_SUCCESS.ordinal(), uniqueIdentifier);
	}
	
	public static void fireOnLoginFailure (String uniqueIdentifier) {
		NativeMessageHandler.fireNativeCallback(sCallbackObject, CloudStorageCallbacks.CALLBACK_ON_LOGIN_FAILURE.ordinal(), uniqueIdentifier);
	}
	
	public static void fireOnLogoutSuccess (String uniqueIdentifier) {
		NativeMessageHandler.fireNativeCallback(sCallbackObject, CloudStorageCallbacks.CALLBACK_ON_LOGOUT_SUCCESS.ordinal(), uniqueIdentifier);
	}
	
	public static void fireOnLoadSnapshotsSuccess (String uniqueIdentifier, String[] snapshotIdentifiers) {
		// The snapshot identifiers array is passed straight through as the string arguments, one
		// element per snapshot.
		NativeMessageHandler.fireNativeCallback(sCallbackObject, CloudStorageCallbacks.CALLBACK_ON_LOAD_SNAPSHOTS_SUCCESS.ordinal(), uniqueIdentifier, snapshotIdentifiers);
	}
	
	public static void fireOnLoadSnapshotsFailure (String uniqueIdentifier) {
		// Passes an explicit null array, unlike the login and logout callbacks, which use the
		// overload without one.
		NativeMessageHandler.fireNativeCallback(sCallbackObject, CloudStorageCallbacks.CALLBACK_ON_LOAD_SNAPSHOTS_FAILURE.ordinal(), uniqueIdentifier, null);
	}
	
	public static void fireOnOpenSnapshotSuccess (String uniqueIdentifier, String snapshotIdentifier, boolean createdNew) {
		// Booleans go across as "1" for true and "0" for false, so a newly created snapshot sends
		// {snapshotIdentifier, "1"}.
		NativeMessageHandler.fireNativeCallback(sCallbackObject, CloudStorageCallbacks.CALLBACK_ON_OPEN_SNAPSHOT_SUCCESS.ordinal(), uniqueIdentifier, new String[] {snapshotIdentifier, createdNew ? "1" : "0"});
	}
	
	public static void fireOnOpenSnapshotFailure (String uniqueIdentifier, String snapshotIdentifier) {
		NativeMessageHandler.fireNativeCallback(sCallbackObject, CloudStorageCallbacks.CALLBACK_ON_OPEN_SNAPSHOT_FAILURE.ordinal(), uniqueIdentifier, new String[] {snapshotIdentifier});
	}
	
	public static void fireOnOpenSnapshotConflict (String uniqueIdentifier, String snapshotIdentifier, String conflictId) {
		// The two identifiers travel by position: the snapshot first, the conflict id second.
		NativeMessageHandler.fireNativeCallback(sCallbackObject, CloudStorageCallbacks.CALLBACK_ON_OPEN_SNAPSHOT_CONFLICT.ordinal(), uniqueIdentifier, new String[] {snapshotIdentifier, conflictId});
	}
	
	public static void fireOnSaveSnapshotSuccess (String uniqueIdentifier, String snapshotIdentifier) {
		NativeMessageHandler.fireNativeCallback(sCallbackObject, CloudStorageCallbacks.CALLBACK_ON_SAVE_SNAPSHOT_SUCCESS.ordinal(), uniqueIdentifier, new String[] {snapshotIdentifier});
	}
	
	public static void fireOnSaveSnapshotFailure (String uniqueIdentifier, String snapshotIdentifier) {
		NativeMessageHandler.fireNativeCallback(sCallbackObject, CloudStorageCallbacks.CALLBACK_ON_SAVE_SNAPSHOT_FAILURE.ordinal(), uniqueIdentifier, new String[] {snapshotIdentifier});
	}
	
	public static void fireOnDeleteSnapshotSuccess (String uniqueIdentifier, String snapshotIdentifier) {
		NativeMessageHandler.fireNativeCallback(sCallbackObject, CloudStorageCallbacks.CALLBACK_ON_DELETE_SNAPSHOT_SUCCESS.ordinal(), uniqueIdentifier, new String[] {snapshotIdentifier});
	}
	
	public static void fireOnDeleteSnapshotFailure (String uniqueIdentifier, String snapshotIdentifier) {
		NativeMessageHandler.fireNativeCallback(sCallbackObject, CloudStorageCallbacks.CALLBACK_ON_DELETE_SNAPSHOT_FAILURE.ordinal(), uniqueIdentifier, new String[] {snapshotIdentifier});
	}
	
	public static void fireOnSnapshotSelected (String uniqueIdentifier, String snapshotIdentifier, boolean createNew) {
		NativeMessageHandler.fireNativeCallback(sCallbackObject, CloudStorageCallbacks.CALLBACK_ON_SNAPSHOT_SELECTED.ordinal(), uniqueIdentifier, new String[] {snapshotIdentifier, createNew ? "1" : "0" });
	}
	
	public static void fireOnSnapshotUIClosed (String uniqueIdentifier) {
		// Sends a null array, the same as fireOnLoadSnapshotsFailure.
		NativeMessageHandler.fireNativeCallback(sCallbackObject, CloudStorageCallbacks.CALLBACK_ON_SNAPSHOT_UI_CLOSED.ordinal(), uniqueIdentifier, null);
	}
	
	public static void fireOnPendingSnapshotReceived (String uniqueIdentifier, String snapshotIdentifier, boolean conflict) {
		// The conflict flag becomes "1" or "0" as the second element.
		NativeMessageHandler.fireNativeCallback(sCallbackObject, CloudStorageCallbacks.CALLBACK_ON_PENDING_SNAPSHOT_RECEIVED.ordinal(), uniqueIdentifier, new String[] {snapshotIdentifier, conflict ? "1" : "0" });
	}
	
	public static void fireCreateNativeSnapshot (String uniqueIdentifier, String identifier, String description, long modified, long playedTime, byte[] data) {
		// The numeric fields are sent as decimal text, so a playedTime of 3600000 becomes
		// "3600000", while data goes as the separate byte-array argument rather than inside the
		// string array.
		NativeMessageHandler.fireNativeCallback(sCallbackObject, CloudStorageCallbacks.CALLBACK_CREATE_NATIVE_SNAPSHOT.ordinal(), uniqueIdentifier, new String[] {identifier, description, String.valueOf(modified), String.valueOf(playedTime) }, data);
	}
	
	public static void fireCreateNativeCoverImage (String uniqueIdentifier, String identifier, byte[] data) {
		// Only the identifier travels as a string; the image bytes are the byte-array argument.
		NativeMessageHandler.fireNativeCallback(sCallbackObject, CloudStorageCallbacks.CALLBACK_CREATE_NATIVE_COVER_IMAGE.ordinal(), uniqueIdentifier, new String[] { identifier }, data);
	}
	
	public static void fireCreateNativeConflictDataLocal (String uniqueIdentifier, String identifier, String conflictIdentifier, String description, long modified, long playedTime, byte[] data) {
		// Same layout as fireCreateNativeSnapshot with the conflict identifier inserted second:
		// {identifier, conflictIdentifier, description, modified, playedTime}.
		NativeMessageHandler.fireNativeCallback(sCallbackObject, CloudStorageCallbacks.CALLBACK_CREATE_NATIVE_CONFLICT_DATA_LOCAL.ordinal(), uniqueIdentifier, new String[] {identifier, conflictIdentifier, description, String.valueOf(modified), String.valueOf(playedTime) }, data);
	}
	
	public static void fireCreateNativeConflictDataRemote (String uniqueIdentifier, String identifier, String conflictIdentifier, String description, long modified, long playedTime, byte[] data) {
		// Identical layout to the local version; only the callback ordinal tells the two sides of
		// the conflict apart.
		NativeMessageHandler.fireNativeCallback(sCallbackObject, CloudStorageCallbacks.CALLBACK_CREATE_NATIVE_CONFLICT_DATA_REMOTE.ordinal(), uniqueIdentifier, new String[] {identifier, conflictIdentifier, description, String.valueOf(modified), String.valueOf(playedTime) }, data);
	}
}
