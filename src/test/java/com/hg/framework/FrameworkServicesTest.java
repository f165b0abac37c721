/*
 * Runs the framework's managers inside a game started through GameHost and checks, in order, what
 * the backends were asked and what the listeners heard. Each test creates backends by class name
 * with a property map, inits them, registers the shared Recorder, sends requests and idles the
 * host so posted callbacks run, then compares the static events list with the expected sequence.
 * The provider classes and the Recorder append to that one list, so it interleaves requests and
 * callbacks. startGame clears the list before launching; the @After method unregisters the
 * recorder from every manager and from PluginRegistry. The static sInstances map lets a test reach
 * a created interstitial provider to make it answer late or be tapped.
 */
package com.hg.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.hg.android.cocos2dx.Application;
import com.hg.framework.listener.IAdBackendListener;
import com.hg.framework.listener.IBillingBackendListener;
import com.hg.framework.listener.IInterstitialBackendListener;
import com.hg.framework.listener.ILicenseVerificationBackendListener;
import com.hg.framework.listener.IVirtualCurrencyBackendListener;
import com.hg.framework.manager.AbstractInterstitialBackend;
import com.hg.framework.manager.AdBorder;
import com.hg.framework.manager.AdError;
import com.hg.framework.manager.AdManager;
import com.hg.framework.manager.AnalyticsManager;
import com.hg.framework.manager.BillingManager;
import com.hg.framework.manager.ExpansionFileManager;
import com.hg.framework.manager.InputManager;
import com.hg.framework.manager.InterstitialManager;
import com.hg.framework.manager.InterstitialManager.InterstitialErrors;
import com.hg.framework.manager.InterstitialManager.InterstitialRequestStatus;
import com.hg.framework.manager.LicenseVerificationManager;
import com.hg.framework.manager.MoreGamesManager;
import com.hg.framework.manager.VirtualCurrencyBackend;
import com.hg.framework.manager.VirtualCurrencyManager;
import com.hg.framework.manager.billing.AbstractBillingBackend;
import com.hg.framework.manager.billing.BillingError;
import com.hg.gunsandglory.GameActivity;
import com.hg.gunsandglory.MainMenuScreenActivity;
import com.hg.host.GameHost;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The framework's manager jobs on the running game: a caller creates backends by class name,
 * starts them and sends requests; the results reach the listeners it registered. The provider
 * classes below stand for the outside ad, offer-wall and store services, which are not part of
 * this program; the framework's own dummies and meta configs are used as they are.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class FrameworkServicesTest {

	/** What the stand-in services were asked to do, and what the listeners received, in order. */
	static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

	/**
	 * One Recorder per test object. It is registered with whichever managers a test needs and
	 * unregistered from all of them after each test.
	 */
	private final Recorder recorder = new Recorder();

	/** An interstitial provider that answers as its "answer" property says. */
	public static class InterstitialProvider extends AbstractInterstitialBackend {
		/**
		 * Keyed by module identifier and static, so a provider created later under the same
		 * identifier replaces the earlier entry, and entries outlive the test that made them.
		 */
		static final HashMap<String, InterstitialProvider> sInstances = new HashMap<String, InterstitialProvider>();
		/**
		 * "available" makes each request report INTERSTITIAL_AVAILABLE at once. Any other value,
		 * or no "answer" property at all, reports INTERSTITIAL_REQUESTED, which leaves the
		 * provider waiting for answer().
		 */
		private final String mAnswer;

		public InterstitialProvider(String moduleIdentifier, HashMap<String, String> properties) {
			super(moduleIdentifier, properties);
			mAnswer = properties.get("answer");
			// Registering in the constructor makes every provider the manager instantiates
			// reachable by its identifier, for example sInstances.get("Ready").
			sInstances.put(moduleIdentifier, this);
		}

		@Override
		public void init() {
			// The base class initializes first; only then is the init recorded.
			super.init();
			events.add("init " + mModuleIdentifier);
		}

		@Override
		protected InterstitialRequestStatus doRequestInterstitial() {
			events.add("request " + mModuleIdentifier);
			return "available".equals(mAnswer) ? InterstitialRequestStatus.INTERSTITIAL_AVAILABLE
					: InterstitialRequestStatus.INTERSTITIAL_REQUESTED;
		}

		@Override
		protected boolean hasInterstitialReady() {
			// Reports ready unconditionally. Whether the manager treats the module as ready is
			// checked through InterstitialManager.isInterstitialReady.
			return true;
		}

		@Override
		protected boolean doShowInterstitial() {
			// Presenting goes through the manager's static fire method, so registered listeners
			// record "present <id>".
			InterstitialManager.fireOnPresentInterstitial(mModuleIdentifier);
			return true;
		}

		/** The user taps the interstitial shown, which opens the advertiser's page. */
		void tap() {
			// The listeners receive it as onLeaveApplication for this module.
			InterstitialManager.fireOnLeaveApplication(mModuleIdentifier);
		}

		/** The service's answer arriving late. */
		void answer() {
			// Delivers the received callback through the base class long after the request. The
			// timeout test uses this to show that a late answer, once the request has failed,
			// changes nothing.
			onInterstitialReceived();
		}
	}

	/** An offer wall: showing it ends with the user closing it; it knows the user's currency. */
	public static class OfferWall implements VirtualCurrencyBackend {
		private final String mId;

		public OfferWall(String moduleIdentifier, HashMap<String, String> properties) {
			mId = moduleIdentifier;
		}

		public void init() { events.add("init " + mId); }
		public void dispose() {}
		/**
		 * Showing offers closes the wall at once, so each request that reaches this backend
		 * records one "closed <id>".
		 */
		public void requestOffers() { VirtualCurrencyManager.fireOnOfferwallClosed(mId); }
		/**
		 * The reported amount is the identifier's length: "Wall" gives 4 and "Panel" gives 5, as
		 * the meta-config test expects.
		 */
		public void requestCurrencyUpdate() { VirtualCurrencyManager.fireOnCurrencyUpdate(mId, mId.length()); }
	}

	/** A store: buying and restoring succeed, except for items it does not sell. */
	public static class Store extends AbstractBillingBackend {
		public Store(String moduleIdentifier, HashMap<String, String> properties) {
			super(moduleIdentifier, properties);
		}

		public void init() {}
		public void dispose() {}
		public void isBillingSupported() { BillingManager.fireOnInAppPurchaseSupported(mModuleIdentifier, true); }
		public void requestItemInformation() {}
		public void requestPurchase(String itemId) {
			// mItemData is keyed by store identifiers, so the game's item id is mapped first.
			// "gold" and "chapter2" from the test's properties succeed with state 0; an
			// unconfigured id such as "chapter9" fails with ERROR_ITEM_UNAVAILABLE.
			if (mItemData.containsKey(getStoreItemIdentifier(itemId))) {
				BillingManager.fireOnRequestPurchaseSuccess(mModuleIdentifier, itemId, 0);
			} else {
				BillingManager.fireOnRequestPurchaseFailure(mModuleIdentifier, itemId, BillingError.ERROR_ITEM_UNAVAILABLE);
			}
		}
		/**
		 * Recording the call lets the billing test check that the manager consumes a bought
		 * consumable.
		 */
		public void consumePurchase(String itemId) { events.add("consume " + itemId); }
		public void requestRestoreTransactions() {
			// Walks the configured store identifiers, skips consumables and reports each remaining
			// item under its game identifier. With one consumable "gold" and one managed
			// "chapter2", only "chapter2" is restored.
			for (String item : mItemData.keySet()) {
				if (!isConsumeableItem(item)) {
					BillingManager.fireOnTransactionRestored(mModuleIdentifier, getGameItemIdentifier(item), 0);
				}
			}
		}
	}

	/**
	 * Every listener callback becomes one short string in events, in the order received. The two
	 * item-information callbacks record nothing, so item data never appears in the expected lists.
	 */
	private static class Recorder implements IInterstitialBackendListener, IAdBackendListener, IBillingBackendListener,
			ILicenseVerificationBackendListener, IVirtualCurrencyBackendListener, IActivityLifecycleListener, IInputListener {
		public void onInterstitialReceived(String id) { events.add("received " + id); }
		public void onRewardedInterstitialReceived(String id, int reward) { events.add("rewarded " + id + " " + reward); }
		public void onRewardedInterstitialFinished(String id, int reward) { events.add("finished " + id + " " + reward); }
		public void onFailedToReceiveInterstitial(String id, InterstitialErrors error) { events.add("failed " + id + " " + error); }
		public void onPresentInterstitial(String id) { events.add("present " + id); }
		public void onInterstitialDismissed(String id) { events.add("dismissed " + id); }
		public void onLeaveApplication(String id) { events.add("leave " + id); }

		public void onRequestAdSuccess(String id) { events.add("ad " + id); }
		public void onRequestAdFailure(String id, AdError error) { events.add("ad failed " + id); }
		public void onPresentAd(String id) { events.add("ad present " + id); }
		public void onDismissAd(String id) { events.add("ad dismissed " + id); }
		public void onPressRemoveAdButton(String id) { events.add("remove ads " + id); }

		public void onInAppPurchaseSupported(String id, boolean supported) { events.add("supported " + id + " " + supported); }
		public void onCreateNativeItemInformation(String id, String item, String title, String description) {}
		public void onRequestPurchaseSuccess(String id, String item, int state) { events.add("bought " + id + " " + item); }
		public void onRequestPurchaseFailure(String id, String item, BillingError error) { events.add("not bought " + id + " " + item + " " + error); }
		public void onTransactionRestored(String id, String item, int state) { events.add("restored " + id + " " + item); }
		public void onReceivedItemInformation(String id) {}

		public void onLicenseVerified(String id) { events.add("verified " + id); }

		public void onCurrencyUpdate(String id, int amount) { events.add("currency " + id + " " + amount); }
		public void onOfferwallClosed(String id) { events.add("closed " + id); }

		public void onCreate() { events.add("create"); }
		public void onStart() { events.add("start"); }
		public void onRestart() { events.add("restart"); }
		public void onResume() { events.add("resume"); }
		public void onPause() { events.add("pause"); }
		public void onStop() { events.add("stop"); }
		public void onDestroy() { events.add("destroy"); }
		public void onKeyDown(int keyCode, KeyEvent event) { events.add("down " + keyCode); }
		public void onKeyUp(int keyCode, KeyEvent event) { events.add("up " + keyCode); }
		public void onGenerericMotionEvent(android.view.MotionEvent event) { events.add("motion"); }
	}

	/**
	 * Kept so the lifecycle test can drive pause, stop, restart and resume on the same activity.
	 */
	private ActivityController<GameActivity> controller;

	/** Starts the game and waits for its main menu; the framework is then running. */
	private GameActivity startGame() {
		// Cleared before the launch, so the list holds only what happens from this test's start
		// onward. The recorder is not registered yet, so the launch itself adds nothing.
		events.clear();
		controller = GameHost.launch();
		GameActivity game = controller.get();
		// The framework is running once the main menu activity is shown.
		GameHost.waitFor(game, MainMenuScreenActivity.class);
		return game;
	}

	@After
	public void unregister() {
		// The managers and PluginRegistry are static, so without this a finished test's recorder
		// would keep adding to events in later tests.
		InterstitialManager.unregisterBackendListener(recorder);
		AdManager.unregisterBackendListener(recorder);
		BillingManager.unregisterBackendListener(recorder);
		LicenseVerificationManager.unregisterBackendListener(recorder);
		VirtualCurrencyManager.unregisterBackendListener(recorder);
		PluginRegistry.unregisterActivityLifecycleListener(recorder);
		PluginRegistry.unregisterInputListener(recorder);
	}

	private static HashMap<String, String> props(String... keysAndValues) {
		HashMap<String, String> props = new HashMap<String, String>();
		// Reads pairs: props("a", "1", "b", "2") maps a to 1 and b to 2. An odd count throws when
		// reading keysAndValues[i + 1]; no arguments give an empty map.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			props.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return props;
	}

	@Test
	public void interstitialMetaConfigRequestsItsWeightedBackendAndShowsIt() {
		startGame();
		// Every ad and interstitial test sets full ads consent before creating backends.
		FrameworkWrapper.setGDPRConsent(FrameworkWrapper.GDPR_CONSENT_FULL_ADS);

		assertTrue(InterstitialManager.create("Dummy", "com.hg.framework.dummy.InterstitialBackendDummy", null));
		assertTrue(InterstitialManager.create("Ready", InterstitialProvider.class.getName(), props("answer", "available")));
		assertTrue(InterstitialManager.create("Unweighted", InterstitialProvider.class.getName(), props("answer", "available")));
		assertTrue(InterstitialManager.create("PastGap", InterstitialProvider.class.getName(), props("answer", "available")));
		// backend.2 is absent and Unweighted has weight 0. The expected events show that only
		// Ready is initialized and asked, so neither backend.1 nor backend.3 is used.
		assertTrue(InterstitialManager.create("Meta", "com.hg.framework.InterstitialBackendMetaConfig",
				props("backend.0", "Ready", "Ready.weight", "3", "backend.1", "Unweighted", "Unweighted.weight", "0",
						"backend.3", "PastGap", "PastGap.weight", "5")));
		// The dummy logs nothing itself; it appears only through isInterstitialReady below.
		InterstitialManager.init("Dummy");
		InterstitialManager.init("Meta");
		InterstitialManager.registerBackendListener(recorder);
		InterstitialManager.requestInterstitial("Dummy");
		InterstitialManager.requestInterstitial("Meta");
		// Idling lets callbacks posted to the main looper reach the recorder before the
		// assertions.
		GameHost.idle(100);

		assertFalse(InterstitialManager.isInterstitialReady("Dummy"));
		assertTrue(InterstitialManager.isInterstitialReady("Meta"));
		InterstitialManager.showInterstitial("Meta");
		// Two show calls yield a single "present Ready" and a single "dismissed Ready" in the
		// expected list.
		InterstitialManager.showInterstitial("Meta");
		InterstitialProvider.sInstances.get("Ready").tap();
		GameHost.idle(100);

		assertEquals(List.of("init Ready", "request Ready", "received Ready", "present Ready", "dismissed Ready",
				"leave Ready"), events);

		// back in the game after the advertiser's page, the next request is served as before
		InterstitialManager.requestInterstitial("Meta");
		GameHost.idle(100);
		// The first six entries are the round above; only the new request and its reception may
		// follow.
		assertEquals(List.of("request Ready", "received Ready"), events.subList(6, events.size()));
	}

	@Test
	public void interstitialMetaConfigHeedsOnlyTheFailureOfTheBackendItAsked() {
		startGame();
		FrameworkWrapper.setGDPRConsent(FrameworkWrapper.GDPR_CONSENT_FULL_ADS);
		// Both answer "requested", so a request records only "request <id>" and never "received".
		assertTrue(InterstitialManager.create("First", InterstitialProvider.class.getName(), props("answer", "requested")));
		assertTrue(InterstitialManager.create("Second", InterstitialProvider.class.getName(), props("answer", "requested")));
		assertTrue(InterstitialManager.create("Meta", "com.hg.framework.InterstitialBackendMetaConfig",
				props("backend.0", "First", "First.weight", "1", "backend.1", "Second", "Second.weight", "1")));
		InterstitialManager.init("Meta");
		InterstitialManager.registerBackendListener(recorder);
		GameHost.idle(100);

		// another module of the game fails while the meta config has asked nothing
		InterstitialManager.fireOnFailedToReceiveInterstitial("Other", InterstitialErrors.INTERSTITIAL_ERROR_NO_FILL);
		GameHost.idle(100);
		// The failure reaches the listener, and the meta config asks neither of its backends in
		// response.
		assertEquals(List.of("init First", "init Second", "failed Other INTERSTITIAL_ERROR_NO_FILL"), events);

		InterstitialManager.requestInterstitial("Meta");
		GameHost.idle(100);
		assertEquals(4, events.size());
		// With equal weights either backend may be chosen, so only the count and the prefix are
		// fixed: exactly one backend is asked.
		assertTrue(events.get(3).startsWith("request "));
	}

	@Test
	public void backendsThatFailedToLoadOrHaveNoWeightAreLeftOutWithoutACrash() {
		startGame();
		FrameworkWrapper.setGDPRConsent(FrameworkWrapper.GDPR_CONSENT_FULL_ADS);
		String missing = "com.hg.framework.NoSuchBackend";
		// Each manager reports failure for a class that cannot be loaded instead of throwing.
		assertFalse(AdManager.create("Missing", missing, props()));
		assertFalse(AnalyticsManager.create("Missing", missing, props()));
		assertFalse(ExpansionFileManager.create("Missing", missing, props()));
		assertFalse(InputManager.create("Missing", missing, props()));
		assertFalse(InterstitialManager.create("Missing", missing, props()));
		assertFalse(MoreGamesManager.create("Missing", missing, props()));
		assertFalse(VirtualCurrencyManager.create("Missing", missing, props()));
		// Init on identifiers that were never created must return without an exception.
		AdManager.init("Missing");
		AnalyticsManager.init("Missing");
		ExpansionFileManager.init("Missing");
		InputManager.init("Missing");
		InterstitialManager.init("Missing");
		MoreGamesManager.init("Missing");
		VirtualCurrencyManager.init("Missing");
		// A meta config whose only backend failed to load and has weight 0 is still created.
		assertTrue(VirtualCurrencyManager.create("Offers", "com.hg.framework.VirtualCurrencyBackendMetaConfig",
				props("backend.0", "Missing", "Missing.weight", "0")));
		VirtualCurrencyManager.registerBackendListener(recorder);
		VirtualCurrencyManager.requestOffers("Offers");
		GameHost.idle(100);

		// Nothing is initialized, nothing answers the offers request, and the listener is not
		// called.
		assertEquals(List.of(), events);
	}

	@Test
	public void interstitialRequestWithoutAnswerFailsAsNetworkErrorAfterItsTimeout() {
		startGame();
		FrameworkWrapper.setGDPRConsent(FrameworkWrapper.GDPR_CONSENT_FULL_ADS);
		InterstitialManager.registerBackendListener(recorder);
		InterstitialManager.create("Slow", InterstitialProvider.class.getName(), props("answer", "requested"));
		InterstitialManager.init("Slow");
		InterstitialManager.requestInterstitial("Slow");
		// The second request while the first is pending does not reach the provider: only one
		// "request Slow" is expected.
		InterstitialManager.requestInterstitial("Slow");
		GameHost.idle(19000);
		// After 19 s the request is still pending with no failure reported.
		assertEquals(List.of("init Slow", "request Slow"), events);

		GameHost.idle(2000);
		InterstitialProvider.sInstances.get("Slow").answer();
		GameHost.idle(100);

		// The failure appears by 21 s in total. The late answer adds no "received Slow", and the
		// module is not ready afterwards.
		assertEquals(List.of("init Slow", "request Slow", "failed Slow INTERSTITIAL_ERROR_NETWORK"), events);
		assertFalse(InterstitialManager.isInterstitialReady("Slow"));
	}

	@Test
	public void adBorderRemoveAdsButtonReachesTheAdListener() {
		GameActivity game = startGame();
		FrameworkWrapper.setGDPRConsent(FrameworkWrapper.GDPR_CONSENT_FULL_ADS);
		AdManager.registerBackendListener(recorder);
		assertTrue(AdManager.create("Banner", "com.hg.framework.dummy.AdBackendDummy", null));
		AdManager.init("Banner");
		AdManager.requestAd("Banner");
		GameHost.idle(100);
		// The dummy banner reports a height of 0 even after a request.
		assertEquals(0, AdManager.getAdHeight("Banner"));

		// what a banner backend does with its ad view
		RelativeLayout overlay = Application.getApplicationInstance().getLayout();
		int before = overlay.getChildCount();
		// A 320 by 50 border placed with "bottom|right" under the module name "Banner", whose
		// remove-ads button is what is checked here.
		AdBorder border = new AdBorder(game, new Point(320, 50), "bottom|right", AdBorder.DEFAULT_BORDER_COLOR, 0, null, "Banner", true, false);
		border.setVisible(true);
		// Making it visible adds exactly one child to the application's layout, found at the
		// previous child count.
		assertEquals(before + 1, overlay.getChildCount());
		ViewGroup root = (ViewGroup) overlay.getChildAt(before);
		assertEquals(View.VISIBLE, root.getVisibility());
		// The remove-ads button is the root's last child.
		ImageView removeAds = (ImageView) root.getChildAt(root.getChildCount() - 1);

		removeAds.performClick();
		GameHost.idle(100);

		// The click reaches AdManager's listeners as onPressRemoveAdButton for the module named in
		// the border.
		assertEquals(List.of("remove ads Banner"), events);
	}

	@Test
	public void boughtConsumableIsConsumedByItsStoreAndRestoredItemCountsAsPurchased() {
		startGame();
		BillingManager.registerBackendListener(recorder);
		assertTrue(BillingManager.create("Store", Store.class.getName(),
				props("billingmanager.consumable.item.0", "gold", "billingmanager.managed.item.0", "chapter2")));
		BillingManager.init("Store");
		// "gold" is sold as a consumable; "chapter9" is not configured and fails.
		BillingManager.requestPurchase("Store", "gold");
		BillingManager.requestPurchase("Store", "chapter9");
		GameHost.idle(100);
		// Neither a bought consumable nor a managed item that has not been restored counts as
		// purchased.
		assertFalse(BillingManager.isItemPurchased("Store", "gold"));
		assertFalse(BillingManager.isItemPurchased("Store", "chapter2"));
		BillingManager.requestRestorePurchases("Store");
		GameHost.idle(100);

		// Restoring reports only the managed item, and from then on it counts as purchased.
		assertTrue(BillingManager.isItemPurchased("Store", "chapter2"));
		assertTrue(events.contains("bought Store gold"));
		assertTrue(events.contains("consume gold"));
		assertTrue(events.contains("not bought Store chapter9 ERROR_ITEM_UNAVAILABLE"));
		assertTrue(events.contains("restored Store chapter2"));
		assertFalse(events.contains("consume chapter9"));

		// the game's own billing module is the stand-in: nothing is ever bought through it
		events.clear();
		BillingManager.requestInAppPurchaseSupported("MyBilling");
		BillingManager.requestPurchase("MyBilling", "chapter3");
		BillingManager.requestRestorePurchases("MyBilling");
		GameHost.idle(100);
		// The game's own module answers the support query with false and records nothing for the
		// purchase or the restore.
		assertEquals(List.of("supported MyBilling false"), events);
		assertFalse(BillingManager.isItemPurchased("MyBilling", "chapter3"));
	}

	@Test
	public void dummyLicenseVerificationNeverVerifies() {
		startGame();
		LicenseVerificationManager.registerBackendListener(recorder);
		assertTrue(LicenseVerificationManager.create("Licensing", "com.hg.framework.dummy.LicenseVerificationBackendDummy", null));
		LicenseVerificationManager.init("Licensing");
		// Init on a second identifier that this test never created.
		LicenseVerificationManager.init("GoogleLicensing");
		GameHost.idle(1000);

		// Neither module reports verification within a second.
		assertEquals(List.of(), events);
	}

	@Test
	public void virtualCurrencyMetaConfigRotatesOffersByWeightAndUpdatesAllBackends() {
		startGame();
		VirtualCurrencyManager.registerBackendListener(recorder);
		VirtualCurrencyManager.create("Dummy", "com.hg.framework.dummy.VirtualCurrencyBackendDummy", null);
		VirtualCurrencyManager.create("Wall", OfferWall.class.getName(), null);
		VirtualCurrencyManager.create("Panel", OfferWall.class.getName(), null);
		VirtualCurrencyManager.create("Off", OfferWall.class.getName(), null);
		assertTrue(VirtualCurrencyManager.create("Meta", "com.hg.framework.VirtualCurrencyBackendMetaConfig",
				props("backend.0", "Wall", "Wall.weight", "2", "backend.1", "Panel", "Panel.weight", "1",
						"backend.2", "Dummy", "Dummy.weight", "1", "backend.3", "Off", "Off.weight", "0")));
		VirtualCurrencyManager.init("Meta");
		// Only Wall and Panel record an init: the dummy logs nothing and Off, with weight 0, is
		// never initialized.
		GameHost.idle(100);
		// Four requests match the total weight 2 + 1 + 1 = 4. The expected result is Wall twice
		// and Panel once, with the dummy's turn closing nothing.
		for (int i = 0; i < 4; i++) {
			VirtualCurrencyManager.requestOffers("Meta");
			GameHost.idle(100);
		}
		VirtualCurrencyManager.requestCurrencyUpdate("Meta");
		GameHost.idle(100);

		// The three "closed" entries are sorted first, because the order in which backends take
		// their turns is not fixed.
		List<String> offers = new ArrayList<String>(events.subList(2, 5));
		Collections.sort(offers);
		assertEquals(List.of("init Wall", "init Panel"), events.subList(0, 2));
		assertEquals(List.of("closed Panel", "closed Wall", "closed Wall"), offers);
		// A currency update asks the backends in use: Wall reports 4 and Panel 5 (their identifier
		// lengths), and the dummy reports nothing.
		assertEquals(List.of("currency Wall 4", "currency Panel 5"), events.subList(5, events.size()));
	}

	@Test
	public void keysAndLifecycleOfTheGameReachPluginRegistryListeners() {
		GameActivity game = startGame();
		PluginRegistry.registerInputListener(recorder);
		// Registered after the launch, so create and start from startup are not recorded.
		PluginRegistry.registerActivityLifecycleListener(recorder);

		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A));
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A));
		// Robolectric's restart calls onRestart followed by onStart, which gives "restart",
		// "start", "resume" in the expected list.
		controller.pause().stop();
		controller.restart().resume();

		assertEquals(List.of("down " + KeyEvent.KEYCODE_BUTTON_A, "up " + KeyEvent.KEYCODE_BUTTON_A,
				"pause", "stop", "restart", "start", "resume"), events);
	}
}
