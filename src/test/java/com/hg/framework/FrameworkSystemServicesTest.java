/*
 * Tests that call FrameworkWrapper and FrameworkWrapperPlatform entry points on a launched game
 * and check consent dialogs, the system dialog, toasts, URL opening, permission requests,
 * scheduled notifications, vibration and HTTP GET through Robolectric shadows. Entry points that
 * take a callback object and method are given TO_DIALOG_LISTENERS and BUTTON_PRESSED, so each
 * answer reaches dialogListener and lands in `events` as "answer '<module>' <value>". Before
 * launch, the consent fields are reset through reflection, because they are static and would
 * otherwise keep the previous test's state.
 */
package com.hg.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Vibrator;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.hg.framework.listener.IDialogBackendListener;
import com.hg.framework.manager.DialogManager;
import com.hg.gunsandglory.GameActivity;
import com.hg.gunsandglory.MainMenuScreenActivity;
import com.hg.gunsandglory.R;
import com.hg.host.GameHost;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The framework's system services on the running game: consent dialogs, system dialog, toast,
 * URLs, permissions, local notifications, vibration and HTTP. Answers meant for native code are
 * given the dialog manager's callback ids here, so that they reach a Java listener.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class FrameworkSystemServicesTest {

	/**
	 * Synchronized because the HTTP test polls it with waitUntil while the answer can be added
	 * from a thread other than the test's.
	 */
	private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

	private final IDialogBackendListener dialogListener = new IDialogBackendListener() {
		public void onDialogButtonPressed(String module, int button) {
			events.add("answer '" + module + "' " + button);
		}
	};

	/**
	 * Ordinals of the dialog manager's callback object and its button-pressed method; together
	 * they make a native-bound answer call onDialogButtonPressed.
	 */
	private static final int TO_DIALOG_LISTENERS = FrameworkWrapperPlatform.CallbackObjects.DIALOG_MANAGER.ordinal();
	private static final int BUTTON_PRESSED = DialogManager.CallbackMethods.CALLBACK_ON_DIALOG_BUTTON_PRESSED.ordinal();

	private GameActivity game;

	@Before
	public void startGame() {
		// A new process: no consent read yet, no consent dialog open.
		ReflectionHelpers.setStaticField(FrameworkWrapper.class, "userConsent", FrameworkWrapper.GDPR_CONSENT_UNDEFINED);
		ReflectionHelpers.setStaticField(FrameworkWrapper.class, "gdprDialogueOpen", false);
		game = GameHost.launch().get();
		GameHost.waitFor(game, MainMenuScreenActivity.class);
		// Registered after launch, so only answers that this test's calls cause are recorded.
		DialogManager.registerBackendListener(dialogListener);
	}

	@After
	public void unregister() {
		DialogManager.unregisterBackendListener(dialogListener);
	}

	private static AlertDialog latestDialog() {
		// Lets posted work run so that the dialog just asked for is the latest and is showing.
		GameHost.idle(100);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		assertTrue(dialog.isShowing());
		return (AlertDialog) dialog;
	}

	@Test
	public void gdprCheckboxDialogAnswersItsListenerOnceTheBoxIsTicked() {
		List<Boolean> answers = new ArrayList<Boolean>();
		FrameworkWrapperPlatform.displayGDPRDialog(answers::add, false, false);
		AlertDialog dialog = latestDialog();
		Button cont = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(game.getString(R.string.T_INFO_PRIVACYPOLICYUPDATE_CONTINUE), cont.getText().toString());
		// Continue stays disabled until the consent checkbox is ticked.
		assertFalse(cont.isEnabled());

		dialog.findViewById(R.id.gdpr_consent_checkbox).performClick();
		assertTrue(cont.isEnabled());
		cont.performClick();
		GameHost.idle(100);

		// The callback gets true exactly once, for the ticked box.
		assertEquals(List.of(true), answers);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void gdprTripletDialogStoresTheTickedConsent() {
		// With no consent stored yet, the consent reads as NONE.
		assertEquals(FrameworkWrapper.GDPR_CONSENT_NONE, FrameworkWrapper.getGDPRConsent());
		FrameworkWrapper.displayTripletGDPRDialog();
		AlertDialog dialog = latestDialog();
		CheckBox ads = dialog.findViewById(R.id.gdpr_ads_checkbox);
		CheckBox personalized = dialog.findViewById(R.id.gdpr_personalized_ads_checkbox);
		Button confirm = dialog.findViewById(R.id.gdpr_confirm_button);
		assertFalse(ads.isChecked());
		// The personalized-ads box is enabled only after the ads box is ticked.
		assertFalse(personalized.isEnabled());

		ads.performClick();
		assertTrue(personalized.isEnabled());
		confirm.performClick();
		GameHost.idle(100);

		assertFalse(dialog.isShowing());
		assertEquals(FrameworkWrapper.GDPR_CONSENT_ADS_NO_TRACKING, FrameworkWrapper.getGDPRConsent());
		// Clearing the static value forces a re-read, and the same consent comes back, so the
		// choice was stored beyond the static field.
		ReflectionHelpers.setStaticField(FrameworkWrapper.class, "userConsent", FrameworkWrapper.GDPR_CONSENT_UNDEFINED);
		assertEquals(FrameworkWrapper.GDPR_CONSENT_ADS_NO_TRACKING, FrameworkWrapper.getGDPRConsent());

		// it can be shown again, now with the stored choice
		FrameworkWrapper.displayTripletGDPRDialog();
		dialog = latestDialog();
		assertTrue(((CheckBox) dialog.findViewById(R.id.gdpr_ads_checkbox)).isChecked());
		assertFalse(((CheckBox) dialog.findViewById(R.id.gdpr_personalized_ads_checkbox)).isChecked());
	}

	@Test
	public void systemDialogReportsTheButtonPressedOrCancel() {
		// Yes is positive and No negative; the callback ids send each answer to dialogListener
		// with an empty module name.
		FrameworkWrapper.displaySystemDialog(TO_DIALOG_LISTENERS, BUTTON_PRESSED, "Save", "Save the game?", "Yes", "No");
		AlertDialog dialog = latestDialog();
		assertEquals("Save the game?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		FrameworkWrapper.displaySystemDialog(TO_DIALOG_LISTENERS, BUTTON_PRESSED, "Save", "Save the game?", "Yes", "No");
		latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		FrameworkWrapper.displaySystemDialog(TO_DIALOG_LISTENERS, BUTTON_PRESSED, "Note", "Saved.", "Ok", null);
		latestDialog().cancel();
		// With ids 0, 0, pressing Ok adds no fourth entry to events.
		FrameworkWrapper.displaySystemDialog(0, 0, "Note", "Saved.", "Ok", null);
		latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		GameHost.idle(100);

		// The three entries show positive → 1, negative → 0 and cancel → 1.
		assertEquals(List.of("answer '' 1", "answer '' 0", "answer '' 1"), events);
	}

	@Test
	public void toastShowsItsTextForTheAskedLength() {
		FrameworkWrapper.displayToast("Saved", Toast.LENGTH_SHORT);
		GameHost.idle(100);
		assertEquals("Saved", ShadowToast.getTextOfLatestToast());
		assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());

		// 3000 gives LENGTH_LONG and 500 gives LENGTH_SHORT, so a number other than the two
		// constants is mapped to the nearer kind.
		FrameworkWrapper.displayToast("Long", 3000);
		FrameworkWrapper.displayToast("Short", 500);
		GameHost.idle(100);
		List<Toast> toasts = shadowOf(game.getApplication()).getShownToasts();
		assertEquals(Toast.LENGTH_LONG, toasts.get(toasts.size() - 2).getDuration());
		assertEquals(Toast.LENGTH_SHORT, toasts.get(toasts.size() - 1).getDuration());
	}

	@Test
	public void openUrlStartsTheBrowserElseShowsTheUrlInAWebViewDialog() {
		FrameworkWrapper.openURL("https://www.example.org/help");
		GameHost.idle(100);
		Intent browser = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(Uri.parse("https://www.example.org/help"), browser.getData());

		// After this, a start that no activity can resolve fails, so openURL falls back to a
		// dialog holding a WebView.
		shadowOf(game.getApplication()).checkActivities(true);
		FrameworkWrapper.openURL("https://www.example.org/help");
		AlertDialog dialog = latestDialog();
		assertNull(shadowOf(game).getNextStartedActivity());
		WebView web = findWebView(dialog.getWindow().getDecorView());
		assertEquals("https://www.example.org/help", shadowOf(web).getLastLoadedUrl());
	}

	/**
	 * Depth-first search of the view tree; it returns the first WebView or null.
	 */
	private static WebView findWebView(android.view.View view) {
		if (view instanceof WebView) {
			return (WebView) view;
		}
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				WebView found = findWebView(group.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void permissionResultComesBackThroughTheActivity() {
		IPermissionCallback callback = new IPermissionCallback() {
			public void OnPermissionGranted(String permission) { events.add("granted " + permission); }
			public void OnPermissionDenied(String permission) { events.add("denied " + permission); }
			public String getExplanation() { return "Needed for reminders"; }
		};
		String permission = Manifest.permission.POST_NOTIFICATIONS;
		FrameworkWrapper.requestPermission(permission, callback);
		// The request code is needed to feed the result back through the activity.
		int first = shadowOf(game).getLastRequestedPermission().requestCode;
		// the user denies once: the explanation is shown, with a retry
		shadowOf(game.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
		game.onRequestPermissionsResult(first, new String[] {permission}, new int[] {PackageManager.PERMISSION_DENIED});
		AlertDialog explanation = latestDialog();
		assertEquals("Needed for reminders", ((TextView) explanation.findViewById(android.R.id.message)).getText().toString());
		explanation.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		GameHost.idle(100);
		// Pressing the explanation's positive button makes a new request, with a different code.
		int second = shadowOf(game).getLastRequestedPermission().requestCode;
		// then grants it
		shadowOf(game.getApplication()).grantPermissions(permission);
		game.onRequestPermissionsResult(second, new String[] {permission}, new int[] {PackageManager.PERMISSION_GRANTED});
		// The same grant is delivered twice and the permission is then requested again while
		// granted; the callback receives exactly two grant reports and nothing for the denial.
		game.onRequestPermissionsResult(second, new String[] {permission}, new int[] {PackageManager.PERMISSION_GRANTED});
		FrameworkWrapper.requestPermission(permission, callback);

		assertTrue(second != first);
		assertEquals(List.of("granted " + permission, "granted " + permission), events);
	}

	@Test
	public void scheduledNotificationIsPostedWhenItsAlarmGoesOffAndRemovedWithAll() throws Exception {
		// The 3600-second delay sets an alarm; "troops" is the payload that comes back in the
		// tapped notification's intent.
		FrameworkWrapper.scheduleNotification("Guns'n'Glory", "Your troops are ready", null, null, false, 3600, "troops");
		GameHost.idle(100);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertNotNull(alarm);
		NotificationManager notifications = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(0, shadowOf(notifications).size());

		// Sending the alarm's PendingIntent is what posts the notification.
		alarm.operation.send();
		GameHost.idle(100);
		assertEquals(1, shadowOf(notifications).size());
		Notification posted = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals("Your troops are ready", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent back = shadowOf(posted.contentIntent).getSavedIntent();
		assertEquals("troops", back.getStringExtra(FrameworkWrapper.INTENT_DATA_NOTIFICATION_PAYLOAD));

		FrameworkWrapper.scheduleNotification("Guns'n'Glory", "Come back", null, null, false, 7200, null);
		// Removes both the posted notification and the alarm scheduled just before.
		FrameworkWrapper.removeAllNotifications();
		GameHost.idle(100);
		assertEquals(0, shadowOf(notifications).size());
		assertNull(alarms.getNextScheduledAlarm());
	}

	@Test
	public void vibrateRunsTheVibratorForTheGivenSeconds() {
		// granted at install, as the manifest asks for it
		shadowOf(game.getApplication()).grantPermissions(Manifest.permission.VIBRATE);
		// Seconds become milliseconds: 0.25 s gives 250.
		FrameworkWrapper.vibrate(0.25f);
		Vibrator vibrator = (Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE);
		assertTrue(shadowOf(vibrator).isVibrating());
		assertEquals(250, shadowOf(vibrator).getMilliseconds());
	}

	@Test
	public void httpGetRequestReportsTheStatusOfThisMachinesServer() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/news", exchange -> {
			byte[] body = "{\"news\":\"3\"}".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		try {
			String host = server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
			// The host is passed without a scheme and the answer is still status 200.
			FrameworkWrapper.httpGetRequest(TO_DIALOG_LISTENERS, BUTTON_PRESSED, host + "/news");
			assertTrue(GameHost.waitUntil(() -> events.size() == 1, 10000));
			// nothing listens there: the request fails
			server.stop(0);
			FrameworkWrapper.httpGetRequest(TO_DIALOG_LISTENERS, BUTTON_PRESSED, "http://" + host + "/news");
			// The failed request answers 0; the longer wait leaves room for the connection error.
			assertTrue(GameHost.waitUntil(() -> events.size() == 2, 20000));
		} finally {
			server.stop(0);
		}
		assertEquals(List.of("answer '' 200", "answer '' 0"), events);
	}
}
