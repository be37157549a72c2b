package net.zalvovan.m.billing.raven.refer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.vending.billing.InAppBillingService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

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

import standin.ProductServer;

@RunWith(RobolectricTestRunner.class)
public class IAPTest
		implements OnInitializeListener, OnPurchaseListener, OnGetRemainTransactionsListener, OnConsumeItemsListener, OnSkuListener {
	Activity activity;
	IAPResult result;
	Purchase purchase;
	List<Purchase> remain;
	List<IAPSku> skus;

	@Before
	public void newGame() {
		IAP.theInstance = null;
		IAP.perThreadInstance.remove();
		InAppBillingService.setPaying(false);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		assertTrue(IAP.createIAP("google", true));
	}

	@After
	public void emptyTheStore() {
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
		IAP.purchase(activity, 12L, "gem_330", this);
		IAP.getRemainTransactions(activity, this);
		assertEquals(2, remain.size());
		assertEquals(12L, remain.get(1).getTransactionId());
		assertEquals("gem_330", remain.get(1).getProductId());
		IAP.consumeItems(activity, remain, this);
		assertTrue(result.isSuccess());
		IAP.getRemainTransactions(activity, this);
		assertTrue(remain.isEmpty());
		IAP.consumeItems(activity, new ArrayList<Purchase>(List.of(purchase)), this);
		assertFalse("consumed already", result.isSuccess());
	}

	@Test
	public void skuListOfACategoryOnceTheServiceLoadedIt() throws Exception {
		IAP.skuList(activity, "gem", this);
		assertFalse(result.isSuccess());
		ProductServer server = new ProductServer(new File("stubs/standin/products.json"));
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.start()));
		try {
			IAP.startupSkuService(activity, StoreType.GOOGLE, "GAME01");
			for (int i = 0; i < 200 && !result.isSuccess(); i++) {
				Thread.sleep(25);
				IAP.skuList(activity, "gem", this);
			}
		} finally {
			server.stop();
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
		assertTrue(result.isSuccess());
		assertEquals(2, skus.size());
		assertEquals("gem_330", skus.get(1).getId());
		assertEquals("330 宝石", skus.get(1).getName());
		assertEquals("5900", skus.get(1).getPrice());
	}

	@Test
	public void logIsCollectedOnlyWhenDebuggable() {
		IAP.logIAP("T", "kept line");
		assertTrue(IAP.getLog().contains("[T] kept line\n"));
		IAP.createIAP("google", false);
		IAP.logIAP("T", "dropped line");
		assertFalse(IAP.getLog().contains("dropped line"));
	}
}
