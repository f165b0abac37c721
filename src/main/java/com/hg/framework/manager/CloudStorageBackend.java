package com.hg.framework.manager;

/**
 * Interface of a cloud storage backend. Implementations are created by CloudStorageManager
 * through reflection and need a public (String, HashMap&lt;String, String&gt;) constructor.
 */
public interface CloudStorageBackend {

	public void init();

	public void dispose();

	public void login();

	public void logout();

	public boolean isCloudStorageAvailable();

	public void showSnapshots(String title, boolean allowAddingSnapshots, boolean allowDeletingSnapshots);

	public void loadSnapshots(boolean forceReload);

	public void openSnapshot(String snapshotIdentifier, boolean createNew);

	public void saveSnapshot(String snapshotIdentifier, String description, long playedTime, byte[] data);

	public void deleteSnapshot(String snapshotIdentifier);

	/**
	 * Takes the same fields as saveSnapshot, plus the conflictId of the conflict it answers, and
	 * writes the given data as the resolved version.
	 */
	public void resolveSnapshotConflict(String snapshotIdentifier, String conflictId, String description, long playedTime, byte[] data);

	public void requestCoverImage(String snapshotIdentifier);
}
