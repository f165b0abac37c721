/*
 * Tests that drive the framework's dialog modules, more-games backends, news page and share the
 * way the running game calls them: through the static managers and FrameworkWrapper, on a game
 * started by GameHost. Robolectric's shadows then show what happened, such as the AlertDialog on
 * screen, the started intents, the URL a WebView loaded and the files written. In @Before the test
 * registers listeners that append one string per callback to `events`, and most assertions compare
 * that whole list. @After removes those listeners and any the game added, so the static manager
 * lists do not carry them into the next test. The helpers build property maps, run the main
 * looper, check and press dialog buttons, serve bytes from a loopback HttpServer, and build zips
 * and MD5 hex strings.
 */
package com.hg.framework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.content.FileProvider;

import com.hg.framework.core.R;
import com.hg.framework.dummy.BillingBackendDummy;
import com.hg.framework.listener.IBillingBackendListener;
import com.hg.framework.listener.IDialogBackendListener;
import com.hg.framework.listener.IMoreGamesBackendListener;
import com.hg.framework.listener.IVirtualCurrencyBackendListener;
import com.hg.framework.manager.BillingManager;
import com.hg.framework.manager.DialogManager;
import com.hg.framework.manager.DialogRequestType;
import com.hg.framework.manager.MoreGamesManager;
import com.hg.framework.manager.VirtualCurrencyManager;
import com.hg.framework.moregames.MoreGamesActivity;
import com.hg.framework.moregames.MoreGamesActivityJava;
import com.hg.framework.moregames.MoreGamesCacheUpdater;
import com.hg.gunsandglory.GameActivity;
import com.hg.gunsandglory.MainMenuScreenActivity;
import com.hg.host.GameHost;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The framework's dialogs and activities, called as a caller does on the running game: dialog
 * backends through DialogManager, more games, the news page and share.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class FrameworkDialogsAndActivitiesTest {

	/** A billing module on the project's dummy that notes which item was asked of which module; it answers nothing. */
	public static class NotingStore extends BillingBackendDummy {
		/**
		 * BillingManager.create is given only this class's name, so the test reads the notes
		 * through this static list; it outlives a test and is cleared before use.
		 */
		static final List<String> requests = new ArrayList<String>();
		private final String module;

		public NotingStore(String moduleIdentifier, HashMap<String, String> properties) {
			super(moduleIdentifier, properties);
			// Kept so that each note names its module, e.g. "ShopFw1 fw1_all_maps".
			module = moduleIdentifier;
		}

		@Override
		public void requestPurchase(String itemId) {
			requests.add(module + " " + itemId);
		}
	}

	private GameActivity game;
	private HttpServer server;
	private List<IMoreGamesBackendListener> moreGamesListenersBefore;
	private List<IBillingBackendListener> billingListenersBefore;
	/**
	 * Filled in call order by every listener below, so a test checks both which callbacks came and
	 * their order.
	 */
	private final List<String> events = new ArrayList<String>();
	/**
	 * Notes module and button number, e.g. "RateMeFw1 1" when the rate-me dialog's Later button is
	 * pressed.
	 */
	private final IDialogBackendListener dialogListener = (module, button) -> events.add(module + " " + button);
	private final IMoreGamesBackendListener moreGamesListener = module -> events.add("play " + module);
	/**
	 * Only the offerwall-closed path matters here: the news page test routes its close callback to
	 * this manager and expects the entry "closed ''".
	 */
	private final IVirtualCurrencyBackendListener pageClosedListener = new IVirtualCurrencyBackendListener() {
		public void onCurrencyUpdate(String module, int amount) {
			events.add("currency " + amount);
		}

		public void onOfferwallClosed(String module) {
			events.add("closed '" + module + "'");
		}
	};

	@Before
	public void startGame() {
		// FileProvider keeps its roots per authority in a static cache; each test has other app directories
		((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
		// Copied before the game launches, so that @After can keep exactly these entries and drop
		// every listener this game's start added.
		moreGamesListenersBefore = new ArrayList<IMoreGamesBackendListener>(MoreGamesManager.getBackendListeners());
		billingListenersBefore = new ArrayList<IBillingBackendListener>(BillingManager.getBackendListeners());
		// Waits for the main menu screen before any manager is called, so dialogs and intents have
		// a running activity.
		game = GameHost.launch().get();
		GameHost.waitFor(game, MainMenuScreenActivity.class);
		DialogManager.registerBackendListener(dialogListener);
		MoreGamesManager.registerBackendListener(moreGamesListener);
		VirtualCurrencyManager.registerBackendListener(pageClosedListener);
	}

	@After
	public void stop() {
		DialogManager.unregisterBackendListener(dialogListener);
		// the listeners this test's game registered stay in the framework's static lists otherwise
		MoreGamesManager.getBackendListeners().retainAll(moreGamesListenersBefore);
		BillingManager.getBackendListeners().retainAll(billingListenersBefore);
		VirtualCurrencyManager.unregisterBackendListener(pageClosedListener);
		// Set only by startServer; JUnit makes a new instance per test, so tests without a server
		// leave it null.
		if (server != null) {
			server.stop(0);
		}
	}

	// ----- dialogs -----

	@Test
	public void rateMeShowsRateOpensTheStorePageAndLaterRearmsItsTimer() {
		// The timeouts "10;1" are minutes; the rest of this test reads them as sorted to 1;10,
		// with the index starting at 0.
		DialogManager.create("RateMeFw1", "com.hg.framework.dialog.DialogBackendRateMe", props("rateme.title", "Enjoying the game?",
				"rateme.message", "Please rate it.", "rateme.rate.button", "Rate now", "rateme.later.button", "Later",
				"rateme.timeout", "10;1", "rateme.timeout.index", "0", "rateme.next.notification.time", "1"));
		DialogManager.init("RateMeFw1");

		assertTrue(DialogManager.requestDialog("RateMeFw1", DialogRequestType.DIALOG_REQUEST_TYPE_DEFAULT.ordinal()));
		AlertDialog dialog = shownDialog("Enjoying the game?", "Please rate it.", "Rate now", "Later");
		// Later is the negative button and reports button 1 to the listener.
		press(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(List.of("RateMeFw1 1"), events);
		// timeouts sorted to 1;10 minutes: "later" moves from the first to the second delay
		long pressed = System.currentTimeMillis();
		// Right after Later, a default request is refused because the timer was re-armed.
		assertFalse(DialogManager.requestDialog("RateMeFw1", DialogRequestType.DIALOG_REQUEST_TYPE_DEFAULT.ordinal()));
		SharedPreferences prefs = game.getSharedPreferences("frameworkData", Context.MODE_PRIVATE);
		// The index moved from 0 to 1, so the next delay is the second sorted value, 10 minutes.
		assertEquals(1, prefs.getInt("dialog.rateme.timeout.index", -1));
		long nextTime = prefs.getLong("dialog.rateme.next.notification.time", 0);
		// The window allows for test time: the lower bound is the press time plus 9 minutes and
		// the upper bound is now plus 10 minutes, so a next time of press + 600000 ms passes.
		assertTrue(nextTime >= pressed + 9 * 60000 && nextTime <= System.currentTimeMillis() + 10 * 60000);
		// A custom request ignores the timer and shows the dialog again.
		assertTrue(DialogManager.requestDialog("RateMeFw1", DialogRequestType.DIALOG_REQUEST_TYPE_CUSTOM.ordinal()));

		press(shownDialog("Enjoying the game?", "Please rate it.", "Rate now", "Later"), DialogInterface.BUTTON_POSITIVE);
		// Rate is the positive button and reports 0.
		assertEquals(List.of("RateMeFw1 1", "RateMeFw1 0"), events);
		Intent store = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(Uri.parse("market://details?id=" + game.getPackageName()), store.getData());
		// After rating, even a custom request is refused.
		assertFalse(DialogManager.requestDialog("RateMeFw1", DialogRequestType.DIALOG_REQUEST_TYPE_CUSTOM.ordinal()));
	}

	@Test
	public void infoShowsItsTextsAndThePolicyButtonOpensItsUrl() {
		DialogManager.create("InfoFw1", "com.hg.framework.dialog.DialogBackendInfo", props("info.title", "About", "info.message",
				"Made with care.", "info.back.button", "Back", "info.policy.button", "Privacy", "info.policy.url", "https://policy.example/privacy"));
		DialogManager.init("InfoFw1");

		assertTrue(DialogManager.requestDialog("InfoFw1", DialogRequestType.DIALOG_REQUEST_TYPE_DEFAULT.ordinal()));
		press(shownDialog("About", "Made with care.", "Privacy", "Back"), DialogInterface.BUTTON_POSITIVE);

		assertEquals(List.of("InfoFw1 0"), events);
		Intent browser = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		// Only the prefix is checked, because the value after "lng=" depends on the device
		// language.
		assertTrue(browser.getDataString(), browser.getDataString().startsWith("https://policy.example/privacy/?app=" + game.getPackageName() + "&lng="));
	}

	@Test
	public void facebookLikeOpensThePageAndIsThenOnlyShownWhenForced() {
		DialogManager.create("LikeFw1", "com.hg.framework.dialog.DialogBackendFacebookLike", props("facebook.like.url", "https://social.example/guns",
				"facebook.title", "Like us", "facebook.message", "Like our page.", "facebook.back.button", "No", "facebook.like.button", "Like"));
		DialogManager.init("LikeFw1");

		assertTrue(DialogManager.requestDialog("LikeFw1", DialogRequestType.DIALOG_REQUEST_TYPE_DEFAULT.ordinal()));
		press(shownDialog("Like us", "Like our page.", "Like", "No"), DialogInterface.BUTTON_POSITIVE);
		assertEquals(Uri.parse("https://social.example/guns"), shadowOf(game).getNextStartedActivity().getData());

		// After Like, a custom request is refused; only a forced request shows the dialog again.
		assertFalse(DialogManager.requestDialog("LikeFw1", DialogRequestType.DIALOG_REQUEST_TYPE_CUSTOM.ordinal()));
		assertTrue(DialogManager.requestDialog("LikeFw1", DialogRequestType.DIALOG_REQUEST_TYPE_FORCED.ordinal()));
		press(shownDialog("Like us", "Like our page.", "Like", "No"), DialogInterface.BUTTON_NEGATIVE);
		assertEquals(List.of("LikeFw1 0", "LikeFw1 1"), events);
	}

	@Test
	public void purchaseItemBuyButtonRequestsTheItemFromItsBillingModule() {
		NotingStore.requests.clear();
		// The module is created by class name, so the manager makes the NotingStore instance
		// itself.
		assertTrue(BillingManager.create("ShopFw1", NotingStore.class.getName(), props()));
		BillingManager.init("ShopFw1");
		DialogManager.create("BuyFw1", "com.hg.framework.dialog.DialogBackendPurchaseItem", props("purchase.title", "Reinforcements",
				"purchase.message", "Unlock all maps?", "purchase.back.button", "Not now", "purchase.store.button", "Buy",
				"purchase.store.item", "fw1_all_maps", "purchase.store.module", "ShopFw1"));
		DialogManager.init("BuyFw1");

		assertTrue(DialogManager.requestDialog("BuyFw1", DialogRequestType.DIALOG_REQUEST_TYPE_DEFAULT.ordinal()));
		press(shownDialog("Reinforcements", "Unlock all maps?", "Buy", "Not now"), DialogInterface.BUTTON_POSITIVE);

		// Buy reaches requestPurchase of the module named by purchase.store.module, with the item
		// from purchase.store.item.
		assertEquals(List.of("ShopFw1 fw1_all_maps"), NotingStore.requests);
		assertEquals(List.of("BuyFw1 0"), events);
	}

	@Test
	public void metaConfigShowsTheDialogOfAModuleThatCanShowOneAndRoutesItsButtons() {
		// LikedFw1 is marked as already liked; the assertions below show that a meta module then
		// passes over it.
		DialogManager.create("LikedFw1", "com.hg.framework.dialog.DialogBackendFacebookLike", props("facebook.like.url", "https://social.example/guns",
				"facebook.has.liked", "true"));
		DialogManager.create("NoticeFw1", "com.hg.framework.dialog.DialogBackendInfo", props("info.title", "Notice", "info.back.button", "Close",
				"info.disable.policy", "true"));
		DialogManager.create("MetaFw1", "com.hg.framework.DialogBackendMetaConfig", props("backend.0", "LikedFw1", "LikedFw1.weight", "5",
				"backend.1", "NoticeFw1", "NoticeFw1.weight", "1"));
		// Gives no weight to NoticeFw1, and the request below is refused, while MetaFw1 gives it
		// weight 1 and shows it despite LikedFw1 weighing 5.
		DialogManager.create("MetaLikedFw1", "com.hg.framework.DialogBackendMetaConfig", props("backend.0", "LikedFw1", "LikedFw1.weight", "1",
				"backend.1", "NoticeFw1"));
		DialogManager.init("MetaFw1");

		assertFalse(DialogManager.requestDialog("MetaLikedFw1", DialogRequestType.DIALOG_REQUEST_TYPE_DEFAULT.ordinal()));
		assertTrue(DialogManager.requestDialog("MetaFw1", DialogRequestType.DIALOG_REQUEST_TYPE_DEFAULT.ordinal()));
		// There is no message property and the policy is disabled, so the message is empty and the
		// positive button is hidden (null).
		shownDialog("Notice", "", null, "Close");
		// a button number sent to the meta module reaches the module whose dialog shows (0 = back without policy)
		DialogManager.sendDialogButtonPressed("MetaFw1", 0);
		idle();
		assertEquals(List.of("NoticeFw1 1"), events);
	}

	@Test
	public void dialogModulesMissingARequiredPropertyAreNotCreated() {
		// Each call lacks a property its module requires; the same name is reused because none of
		// them is created.
		assertFalse(DialogManager.create("NoUrlFw1", "com.hg.framework.dialog.DialogBackendInfo", props("info.title", "About")));
		assertFalse(DialogManager.create("NoUrlFw1", "com.hg.framework.dialog.DialogBackendFacebookLike", props("facebook.title", "Like")));
		assertFalse(DialogManager.create("NoUrlFw1", "com.hg.framework.dialog.DialogBackendPurchaseItem", props("purchase.store.item", "x")));
	}

	// ----- more games -----

	@Test
	public void richMoreGamesShowsTheCatalogPageAndPlayReachesTheListener() throws Exception {
		// A server with no paths still gives a live base URL; the WebView shadow only records the
		// URL it was asked to load.
		String url = startServer() + "/moregames/index.html";
		assertTrue(MoreGamesManager.create("RichFw1", "com.hg.framework.moregames.MoreGamesBackendRichMoreGames", props("moregames.platform", url)));
		MoreGamesManager.init("RichFw1");
		MoreGamesManager.displayMoreGames("RichFw1");

		// Started for a result, so the test builds the activity from this intent and later feeds
		// its result back by hand.
		ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
		assertEquals(MoreGamesActivity.class.getName(), started.intent.getComponent().getClassName());
		MoreGamesActivity moreGames = Robolectric.buildActivity(MoreGamesActivity.class, started.intent).setup().get();
		assertEquals(url, shadowOf((WebView) moreGames.findViewById(R.id.webView)).getLastLoadedUrl());
		// Showing the catalog alone reports nothing; only Play does.
		assertTrue(events.isEmpty());

		moreGames.findViewById(R.id.playButton).performClick();
		assertTrue(moreGames.isFinishing());
		// Hands the finished activity's result code and intent to the game, which is how the play
		// event reaches the manager.
		shadowOf(game).receiveResult(started.intent, shadowOf(moreGames).getResultCode(), shadowOf(moreGames).getResultIntent());
		idle();
		assertEquals(List.of("play RichFw1"), events);
	}

	@Test
	public void cacheUpdaterUnpacksTheCatalogThatTheBackendThenShowsFromTheCache() throws Exception {
		// Name/text pairs become two zip entries; the .md5 file holds the zip's hex MD5 plus a
		// newline, which the check below trims away.
		byte[] zip = zip("index.html", "<html>Our games</html>", "back.gif", "GIF89a");
		String base = startServer("/moregames/android.zip", zip, "/moregames/android.md5", (md5(zip) + "\n").getBytes(StandardCharsets.US_ASCII));
		// The canonical path makes the cache directory match the path the updater writes to.
		File cache = new File(game.getCacheDir().getCanonicalPath(), "moregames");

		// The updater is a thread; join waits up to 10 seconds for it to unpack.
		MoreGamesCacheUpdater updater = new MoreGamesCacheUpdater("CachedFw1", false, base + "/moregames/android.zip", cache);
		updater.start();
		updater.join(10000);
		assertEquals("<html>Our games</html>", read(new File(cache, "index.html")));
		assertEquals("GIF89a", read(new File(cache, "back.gif")));
		assertEquals(md5(zip), read(new File(cache, "md5")).trim());

		// a platform name: the catalog is in the cache, so it is shown from there without a download
		assertTrue(MoreGamesManager.create("CachedFw1", "com.hg.framework.moregames.MoreGamesBackendRichMoreGames", props("moregames.platform", "android")));
		MoreGamesManager.init("CachedFw1");
		MoreGamesManager.displayMoreGames("CachedFw1");
		Intent intent = shadowOf(game).getNextStartedActivityForResult().intent;
		MoreGamesActivity moreGames = Robolectric.buildActivity(MoreGamesActivity.class, intent).setup().get();
		WebView webView = moreGames.findViewById(R.id.webView);
		// Shown from the cache via loadDataWithBaseURL, with the app's content provider authority
		// and "/moregames/" as the base URL.
		assertEquals("content://" + game.getString(R.string.contentprovider_authority) + "/moregames/",
				shadowOf(webView).getLastLoadDataWithBaseURL().baseUrl);
		assertTrue(events.isEmpty());
	}

	@Test
	public void cacheUpdaterKeepsTheCacheWhenTheCatalogDoesNotMatchItsHash() throws Exception {
		byte[] zip = zip("index.html", "<html>Broken</html>");
		// The served hash is the MD5 of a different byte array, so it cannot match the zip.
		String base = startServer("/moregames/android.zip", zip, "/moregames/android.md5", md5(new byte[] {1}).getBytes(StandardCharsets.US_ASCII));
		File cache = new File(game.getCacheDir().getCanonicalPath(), "moregames");

		MoreGamesCacheUpdater updater = new MoreGamesCacheUpdater("CachedFw1", false, base + "/moregames/android.zip", cache);
		updater.start();
		updater.join(10000);
		// Nothing from the zip is unpacked when the hashes differ.
		assertFalse(new File(cache, "index.html").exists());
	}

	@Test
	public void javaMoreGamesShowsInsideTheGamesActivityGroupAndPlayReachesTheListener() throws Exception {
		String url = startServer() + "/moregames/index.html";
		assertTrue(MoreGamesManager.create("RichJavaFw1", "com.hg.framework.moregames.MoreGamesBackendRichMoreGamesJava", props("moregames.platform", url)));
		MoreGamesManager.init("RichJavaFw1");
		MoreGamesManager.displayMoreGames("RichJavaFw1");

		// This variant shows as a screen inside the game's activity instead of a separate
		// activity, so Play reports directly with no result round trip.
		Activity screen = GameHost.screen(game);
		assertTrue(String.valueOf(screen), screen instanceof MoreGamesActivityJava);
		assertEquals(url, shadowOf((WebView) screen.findViewById(R.id.webView)).getLastLoadedUrl());
		screen.findViewById(R.id.playButton).performClick();
		idle();
		assertEquals(List.of("play RichJavaFw1"), events);
	}

	// ----- news page and share -----

	@Test
	public void newsPageOpensOnItsUrlAndClosingItFiresTheGivenCallback() throws Exception {
		String url = startServer() + "/news/";
		// The two ordinals route the page's close to VirtualCurrencyManager's offerwall-closed
		// callback, which reaches pageClosedListener.
		FrameworkWrapper.showNewsPage(FrameworkWrapperPlatform.CallbackObjects.VIRTUAL_CURRENCY_MANAGER.ordinal(),
				VirtualCurrencyManager.CallbackMethods.CALLBACK_OFFERWALL_CLOSED.ordinal(), "android", url);

		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(NewsPageActivity.class.getName(), intent.getComponent().getClassName());
		Activity news = Robolectric.buildActivity(NewsPageActivity.class, intent).setup().get();
		WebView webView = findWebView(news);
		// The page URL gets "?webview&platform=android&lang=" appended; the language value is not
		// checked.
		assertTrue(shadowOf(webView).getLastLoadedUrl(), shadowOf(webView).getLastLoadedUrl().startsWith(url + "?webview&platform=android&lang="));
		assertTrue(events.isEmpty());

		// the page's close link, as the WebView hands it to its client
		WebViewClient client = shadowOf(webView).getWebViewClient();
		assertTrue(client.shouldOverrideUrlLoading(webView, "action://other"));
		assertTrue(events.isEmpty());
		assertTrue(client.shouldOverrideUrlLoading(webView, "action://close"));
		assertEquals(List.of("closed ''"), events);
		assertTrue(news.isFinishing());
	}

	@Test
	public void shareCopiesTheImageIntoTheCacheAndSendsItThroughTheFileProvider() throws Exception {
		File image = new File(game.getFilesDir(), "screens/victory.png");
		image.getParentFile().mkdirs();
		Files.write(image.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G'});

		// Callback ids 0, 0; no answer is checked here.
		FrameworkWrapper.share(0, 0, "Guns and Glory", "I won!", image.getPath());

		Intent chooser = shadowOf(game).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/*", send.getType());
		assertEquals("Guns and Glory", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("I won!", send.getStringExtra(Intent.EXTRA_TEXT));
		assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// The provider's "shared" path serves the copy in the cache directory's hgutil_shared
		// folder, not the original file.
		assertEquals("content://" + game.getPackageName() + ".fileprovider/shared/victory.png", uri.toString());
		File copy = new File(game.getCacheDir(), "hgutil_shared/victory.png");
		assertArrayEquals(Files.readAllBytes(image.toPath()), Files.readAllBytes(copy.toPath()));

		// The chooser's result deletes the cache copy and leaves the original image in place.
		shadowOf(game).receiveResult(chooser, Activity.RESULT_OK, null);
		assertFalse(copy.exists());
		assertTrue(image.exists());
	}

	// ----- helpers -----

	private static HashMap<String, String> props(String... keysAndValues) {
		// Reads pairs, so an odd count throws ArrayIndexOutOfBoundsException on the last key.
		HashMap<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return map;
	}

	private static void idle() {
		// Runs the tasks posted to the main looper, where dialogs are shown and button callbacks
		// delivered.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The dialog on screen, checked for its texts (a null button text: no such button). */
	private static AlertDialog shownDialog(String title, String message, String positive, String negative) {
		idle();
		// Idling first lets a dialog that was posted but not yet shown become the latest one.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		assertTrue(dialog.isShowing());
		assertEquals(title, String.valueOf(shadowOf(dialog).getTitle()));
		// String.valueOf turns the CharSequence title and message into Strings for comparison.
		assertEquals(message, String.valueOf(shadowOf(dialog).getMessage()));
		assertEquals(negative, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		if (positive == null) {
			// With no text for it, the positive button exists but is hidden.
			assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isShown());
		} else {
			assertEquals(positive, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		}
		return dialog;
	}

	private static void press(AlertDialog dialog, int which) {
		// performClick returns true only if a click listener ran.
		assertTrue(dialog.getButton(which).performClick());
		idle();
		// Idling runs the posted callbacks; every button used here must also close its dialog.
		assertFalse(dialog.isShowing());
	}

	private static WebView findWebView(Activity activity) {
		// The page layout is the content view's first child; only its direct children are
		// searched.
		android.view.ViewGroup content = activity.findViewById(android.R.id.content);
		android.view.ViewGroup page = (android.view.ViewGroup) content.getChildAt(0);
		for (int i = 0; i < page.getChildCount(); i++) {
			if (page.getChildAt(i) instanceof WebView) {
				return (WebView) page.getChildAt(i);
			}
		}
		throw new AssertionError("no WebView");
	}

	/** Starts a server on this machine's loopback address that serves the given paths; returns its base URL. */
	private String startServer(Object... pathsAndBodies) throws Exception {
		// Port 0 lets the system pick a free port; the server is kept in the field so @After stops
		// it.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		for (int i = 0; i < pathsAndBodies.length; i += 2) {
			// Arguments come as path/body pairs; each body is served whole, with status 200 and
			// its exact length.
			final byte[] body = (byte[]) pathsAndBodies[i + 1];
			server.createContext((String) pathsAndBodies[i], exchange -> {
				exchange.sendResponseHeaders(200, body.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			});
		}
		server.start();
		// Builds the base URL from the numeric loopback address and the chosen port.
		return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
	}

	private static byte[] zip(String... namesAndTexts) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			for (int i = 0; i < namesAndTexts.length; i += 2) {
				zip.putNextEntry(new ZipEntry(namesAndTexts[i]));
				zip.write(namesAndTexts[i + 1].getBytes(StandardCharsets.UTF_8));
				zip.closeEntry();
			}
		}
		return bytes.toByteArray();
	}

	private static String md5(byte[] data) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
			// Two lowercase hex digits per byte give the 32-character string that the cache
			// updater's md5 file holds.
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}
}
