/*
 * Tests two things in the framework's billing and license code. The first is the billing base
 * class's mapping between game and store item ids, and its consumable check, both read from a
 * property map. The second is that the managers' static fire methods pass their arguments on to a
 * registered listener. StoreBackend does nothing on the store side and only exposes the base
 * class's two id lookups. Before each test the setup starts the framework and empties the billing
 * listener list. Each test then registers a listener, fires, unregisters and compares the recorded
 * strings with the expected ones.
 */
package com.hg.framework.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hg.framework.FrameworkWrapperPlatform;
import com.hg.framework.listener.IBillingBackendListener;
import com.hg.framework.listener.ILicenseVerificationBackendListener;
import com.hg.framework.manager.billing.AbstractBillingBackend;
import com.hg.framework.manager.billing.BillingError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BillingAndLicenseTest {

	/** A store backend built on the framework's base class; the store side does nothing. */
	public static class StoreBackend extends AbstractBillingBackend {
		/**
		 * Hands the module name and the property map to the base class, whose lookups and
		 * consumable check the test then reads.
		 */
		public StoreBackend(String moduleIdentifier, HashMap<String, String> properties) {
			super(moduleIdentifier, properties);
		}
		public void init() {}
		public void dispose() {}
		public void isBillingSupported() {}
		public void requestItemInformation() {}
		public void requestPurchase(String itemId) {}
		public void consumePurchase(String itemId) {}
		public void requestRestoreTransactions() {}
		/**
		 * Package-level wrappers, so the test can call the base class's id lookups on an instance.
		 */
		String store(String game) { return getStoreItemIdentifier(game); }
		String game(String store) { return getGameItemIdentifier(store); }
	}

	private final List<String> events = new ArrayList<String>();

	@Before
	public void configureCallbacks() {
		// Runs before every test; the clear that follows empties whatever the billing listener
		// list holds by then.
		FrameworkWrapperPlatform.startup();
		// the listeners of games that earlier tests in this JVM started would answer too
		BillingManager.getBackendListeners().clear();
	}

	@Test
	public void itemMappingAndConsumableOrManagedItems() {
		HashMap<String, String> props = new HashMap<String, String>();
		// Maps the game id coins to the store id com.store.coins. The consumable and managed keys
		// list game ids by index, starting at 0.
		props.put("billingmanager.map.items.coins", "com.store.coins");
		props.put("billingmanager.consumable.item.0", "coins");
		props.put("billingmanager.managed.item.0", "unlock_all");
		StoreBackend backend = new StoreBackend("Store", props);

		assertEquals("com.store.coins", backend.store("coins"));
		assertEquals("coins", backend.game("com.store.coins"));
		// Ids without a mapping come back unchanged in both directions.
		assertEquals("unlock_all", backend.store("unlock_all"));
		assertEquals("other", backend.game("other"));
		assertTrue(backend.isConsumeableItem("coins"));
		// A managed item and an id in neither list both count as not consumable.
		assertFalse(backend.isConsumeableItem("unlock_all"));
		assertFalse(backend.isConsumeableItem("unknown"));
	}

	@Test
	public void billingCallbacksReachTheRegisteredListenerWithItemAndError() {
		IBillingBackendListener listener = new IBillingBackendListener() {
			public void onInAppPurchaseSupported(String module, boolean value) { events.add("supported " + module + " " + value); }
			public void onCreateNativeItemInformation(String module, String item, String title, String description) { events.add("info " + item + " " + title); }
			public void onRequestPurchaseSuccess(String module, String item, int state) { events.add("bought " + module + " " + item + " " + state); }
			public void onRequestPurchaseFailure(String module, String item, BillingError error) { events.add("failed " + item + " " + error); }
			public void onTransactionRestored(String module, String item, int state) { events.add("restored " + item); }
			public void onReceivedItemInformation(String module) { events.add("received " + module); }
		};
		BillingManager.registerBackendListener(listener);
		// The finally block takes the listener out of the static list even when a fire throws, so
		// it cannot answer in a later test.
		try {
			BillingManager.fireOnInAppPurchaseSupported("Store", true);
			BillingManager.fireOnRequestPurchaseSuccess("Store", "unlock_all", 2);
			BillingManager.fireOnRequestPurchaseFailure("Store", "coins", BillingError.ERROR_USER_CANCELED);
			BillingManager.fireOnTransactionRestored("Store", "coins", 0);
			BillingManager.fireCreateNativeItemInformation("Store", "coins", "Coins", "A bag");
			BillingManager.fireOnReceivedItemInformation("Store");
		} finally {
			BillingManager.unregisterBackendListener(listener);
		}

		// Entries come in firing order, and the error prints as its enum constant's name.
		assertEquals(List.of("supported Store true", "bought Store unlock_all 2", "failed coins ERROR_USER_CANCELED",
				"restored coins", "info coins Coins", "received Store"), events);
		// After the success fired above for unlock_all, the manager reports that item as
		// purchased.
		assertTrue(BillingManager.isItemPurchased("Store", "unlock_all"));
	}

	@Test
	public void licenseVerifiedReachesTheRegisteredListener() {
		ILicenseVerificationBackendListener listener = new ILicenseVerificationBackendListener() {
			public void onLicenseVerified(String module) { events.add("verified " + module); }
		};
		LicenseVerificationManager.registerBackendListener(listener);
		LicenseVerificationManager.fireOnLicenseVerified("GoogleLicensing");
		LicenseVerificationManager.unregisterBackendListener(listener);
		// After unregistering, this second fire reaches nobody, so only one entry is recorded.
		LicenseVerificationManager.fireOnLicenseVerified("GoogleLicensing");

		assertEquals(List.of("verified GoogleLicensing"), events);
	}
}
