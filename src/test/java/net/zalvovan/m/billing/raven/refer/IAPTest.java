/*
 * Robolectric tests of the IAP facade on the google store. The test class is itself every
 * listener, and each callback stores its result and data in fields that are asserted right after
 * the call. Only the SKU service answers later, so waitFor polls for it. Setup clears IAP's static
 * and per-thread instances and sets the billing service to unpaid. Teardown stops any product
 * server and consumes every owned receipt, so no purchase carries into the next test.
 */
package net.zalvovan.m.billing.raven.refer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.vending.billing.InAppBillingService;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.zalvovan.m.billing.raven.Purchase;
import net.zalvovan.m.billing.raven.listener.OnConsumeItemsListener;
import net.zalvovan.m.billing.raven.listener.OnGetRemainTransactionsListener;
import net.zalvovan.m.billing.raven.listener.OnInitializeListener;
import net.zalvovan.m.billing.raven.listener.OnPurchaseListener;
import net.zalvovan.m.billing.raven.listener.OnSkuListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.HttpStandin;
import standin.ProductServer;

@RunWith(RobolectricTestRunner.class)
public class IAPTest
		implements OnInitializeListener, OnPurchaseListener, OnGetRemainTransactionsListener, OnConsumeItemsListener, OnSkuListener {
	Activity activity;
	IAPResult result;
	Purchase purchase;
	List<Purchase> remain;
	List<IAPSku> skus;
	ProductServer server;

	@Before
	public void newGame() {
		IAP.theInstance = null;
		IAP.perThreadInstance.remove();
		InAppBillingService.setPaying(false);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The second argument turns on log collection, which logIsCollectedOnlyWhenDebuggable and
		// the log waits depend on.
		assertTrue(IAP.createIAP("google", true));
	}

	@After
	public void stopServerAndEmptyTheStore() {
		if (server != null) {
			server.stop();
		}
		HttpStandin.clearProxy();
		// getOwned returns a copy, so consuming inside the loop does not change the list being
		// walked.
		for (InAppBillingService.Receipt receipt : InAppBillingService.getOwned()) {
			InAppBillingService.consume(receipt.token);
		}
	}

	public void onInitialize(IAPResult result) {
		this.result = result;
	}

	public void onPurchase(IAPResult result, Purchase purchase) {
		this.result = result;
		this.purchase = purchase;
	}

	public void onGetRemainTransactions(IAPResult result, List<Purchase> purchases) {
		this.result = result;
		this.remain = purchases;
	}

	public void onConsumeItems(IAPResult result) {
		this.result = result;
	}

	public void onSkuList(IAPResult result, List<IAPSku> skuList) {
		this.result = result;
		this.skus = skuList;
	}

	@Test
	public void createIAPForKnownStoresOnly() {
		assertEquals("google", IAP.getStoreType());
		// A name StoreType.getType does not know is refused.
		assertFalse(IAP.createIAP("nostore", true));
	}

	@Test
	public void initializeAnswersSuccess() {
		IAP.initialize(activity, "GAME01", this);
		assertTrue(result.isSuccess());
	}

	@Test
	public void purchaseIsPaidOnlyWhenTheStoreIsSetToPay() {
		IAP.purchase(activity, "gem_60", 1001L, this);
		// Unpaid, the store's buy returns null, and the listener gets a failure with a null
		// purchase.
		assertFalse(result.isSuccess());
		assertNull(purchase);
		InAppBillingService.setPaying(true);
		IAP.purchase(activity, "gem_60", 1002L, this);
		assertTrue(result.isSuccess());
		assertEquals(1002L, purchase.getTransactionId());
		assertEquals("gem_60", purchase.getProductId());
	}

	@Test
	@SuppressWarnings("deprecation")
	public void paidPurchasesRemainUntilConsumed() {
		InAppBillingService.setPaying(true);
		IAP.purchase(activity, "gem_60", 11L, this);
		// The overload taking the transaction id first records the same way.
		IAP.purchase(activity, 12L, "gem_330", this);
		IAP.getRemainTransactions(activity, this);
		assertEquals(2, remain.size());
		// Remaining purchases keep their purchase order, so index 1 is the second one.
		assertEquals(12L, remain.get(1).getTransactionId());
		assertEquals("gem_330", remain.get(1).getProductId());
		IAP.consumeItems(activity, remain, this);
		assertTrue(result.isSuccess());
		IAP.getRemainTransactions(activity, this);
		assertTrue(remain.isEmpty());
		// purchase still holds transaction 12, already consumed, so the store's consume finds no
		// token. It is wrapped in an ArrayList because ConsumeData removes entries from the list
		// it is given.
		IAP.consumeItems(activity, new ArrayList<Purchase>(List.of(purchase)), this);
		assertFalse("consumed already", result.isSuccess());
	}

	/** Points SkuEnvironment's fixed hosts at a product-server stand-in on this machine. */
	void serveProducts(File data) throws Exception {
		server = new ProductServer(data);
		HttpStandin.proxyTo(server.start());
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// At most 200 polls 25 ms apart, about five seconds. It returns silently on timeout, so
		// the assertion that follows reports the failure.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(25);
		}
	}

	/** Runs the service and answers the gem products once it has kept a list with that id. */
	List<String> serviceThenGems(String gameCode, String expectId) throws InterruptedException {
		IAP.startupSkuService(activity, StoreType.GOOGLE, gameCode);
		List<String> ids = new ArrayList<String>();
		waitFor(() -> {
			// The list is asked for again on each poll because the service loads it in the
			// background. ids is cleared so only the latest answer counts.
			IAP.skuList(activity, "gem", this);
			ids.clear();
			skus.forEach(sku -> ids.add(sku.getId()));
			return ids.contains(expectId);
		});
		return ids;
	}

	@Test
	public void skuListOfACategoryOnceTheServiceLoadedIt() throws Exception {
		// Before startupSkuService nothing is kept, so the list fails.
		IAP.skuList(activity, "gem", this);
		assertFalse(result.isSuccess());
		serveProducts(new File("stubs/standin/products.json"));
		assertEquals(List.of("gem_60", "gem_330"), serviceThenGems("GAME01", "gem_330"));
		assertTrue(result.isSuccess());
		assertEquals("330 宝石", skus.get(1).getName());
		assertEquals("5900", skus.get(1).getPrice());
	}

	static void writeProducts(File data, String version, String gemId) throws Exception {
		// The shape is game code, then store type, then version and products.
		Files.write(data.toPath(), ("{\"G2\":{\"google\":{\"version\":\"" + version + "\",\"products\":[{\"productId\":\""
				+ gemId + "\",\"category\":\"gem\",\"productName\":\"gems\",\"price\":\"100\"}]}}}").getBytes());
	}

	@Test
	public void theKeptListChangesOnlyWithItsVersion() throws Exception {
		File data = File.createTempFile("products", ".json");
		writeProducts(data, "1", "gem_a");
		serveProducts(data);
		IAP.startupSkuService(activity, StoreType.GOOGLE, "NOGAME");
		// NOGAME is not in the file. The server's refusal, resCode 1, is awaited through the log.
		waitFor(() -> IAP.getLog().contains("resCode 1"));
		IAP.skuList(activity, "gem", this);
		assertFalse("the server refused: nothing kept", result.isSuccess());

		assertEquals(List.of("gem_a"), serviceThenGems("G2", "gem_a"));
		// Same version, new product. The service logs up to date and keeps gem_a until the version
		// changes to 2.
		writeProducts(data, "1", "gem_b");
		IAP.startupSkuService(activity, StoreType.GOOGLE, "G2");
		waitFor(() -> IAP.getLog().contains("up to date : 1"));
		IAP.skuList(activity, "gem", this);
		assertEquals("gem_a", skus.get(0).getId());
		writeProducts(data, "2", "gem_b");
		assertEquals(List.of("gem_b"), serviceThenGems("G2", "gem_b"));
	}

	@Test
	public void logIsCollectedOnlyWhenDebuggable() {
		IAP.logIAP("T", "kept line");
		assertTrue(IAP.getLog().contains("[T] kept line\n"));
		// Lines logged after logging is turned off are dropped.
		IAP.createIAP("google", false);
		IAP.logIAP("T", "dropped line");
		assertFalse(IAP.getLog().contains("dropped line"));
	}
}
