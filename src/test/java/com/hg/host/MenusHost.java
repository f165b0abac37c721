package com.hg.host;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Dialog;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Host setup for the menu jobs: what Robolectric's stand-ins lack compared with a device.
 */
public final class MenusHost {
	private MenusHost() {
	}

	/**
	 * Robolectric's ActivityGroup shadow answers getCurrentActivity() from a field that only a test
	 * sets, so the group never sees the screen its LocalActivityManager runs (keys, billing and
	 * locale callbacks get null). This shadow answers as Android does, from the manager. It goes with
	 * @Config(shadows = MenusHost.LiveActivityGroup.class).
	 */
	@Implements(ActivityGroup.class)
	public static class LiveActivityGroup extends ShadowActivityGroup {
		@RealObject
		private ActivityGroup group;

		@Override
		@Implementation
		protected Activity getCurrentActivity() {
			return group.getLocalActivityManager().getCurrentActivity();
		}
	}

	/**
	 * Robolectric's Activity forgets a managed dialog in removeDialog() but leaves it on screen;
	 * Android dismisses it too. This shadow does as Android does. It goes with
	 * @Config(shadows = MenusHost.ManagedDialogs.class).
	 */
	@Implements(Activity.class)
	public static class ManagedDialogs extends ShadowActivity {
		@Override
		@Implementation
		protected void removeDialog(int dialogId) {
			// The dialog is fetched before super forgets the id; afterwards it could not be found.
			Dialog dialog = getDialogById(dialogId);
			if (dialog != null) {
				dialog.dismiss();
			}
			super.removeDialog(dialogId);
		}
	}

	/**
	 * Robolectric's MediaPlayer knows no media unless told, so MediaPlayer.create() gives null and
	 * no music plays. Every data source becomes a clip that outlasts a test: Robolectric doubles
	 * the pending events of a looping clip each time it ends, so short looping music floods the
	 * main looper. Robolectric resets this after each test, so call it before each launch.
	 */
	public static void playableMedia() {
		// Every clip lasts 600000 ms (10 minutes), with 0 preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(600000, 0));
	}
}
