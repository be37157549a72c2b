/*
 * Plain JUnit tests of how server answers are read. PurchaseData takes a payment answer and, only
 * when resCode is 0, writes it back as JSON with a platform code, access token, amount and
 * country. ConsumeData reads per-transaction results and moves purchases out of the caller's list
 * into its own. A body that is not JSON yields -999 in both.
 */
package net.zalvovan.m.billing.raven.refer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.zalvovan.m.billing.raven.Purchase;

import org.json.JSONObject;
import org.junit.Test;

public class PurchaseDataTest {
	/**
	 * transactionId is a JSON string read as a long. Etc01 carries strMac, token and an amount
	 * given as a string.
	 */
	static final String PAID = "{\"resCode\":0,\"transactionId\":\"77\",\"productId\":\"gem_60\",\"amount\":5,"
			+ "\"applicationKey\":\"key\",\"Etc01\":{\"strMac\":\"mac\",\"token\":\"tok\",\"amount\":\"1200\"}}";

	@Test
	public void platformCodesAndTheEtc01Fields() throws Exception {
		PurchaseData data = new PurchaseData("u1", "Kakao", PAID);
		assertEquals(0, data.getResult());
		assertEquals(77L, data.getTransactionId());
		JSONObject json = new JSONObject(data.toJSONString());
		assertEquals("KK", json.getString("PlatformCD"));
		assertEquals("mac", json.getString("accessToken"));
		// The written amount is Etc01's 1200, not the top-level 5.
		assertEquals(1200, json.getInt("amount"));
		assertEquals("KR", json.getString("CountryCD"));
		for (String[] platform : new String[][] { { "zalvovan", "NM" }, { "facebook", "FB" }, { "band", "BA" },
				{ "afreeca", "AF" }, { "google", "google" } }) {
			assertEquals(platform[1], new JSONObject(new PurchaseData("u1", platform[0], PAID).toJSONString())
					.getString("PlatformCD"));
		}
		// Without strMac, accessToken falls back to Etc01's token.
		String tokenOnly = PAID.replace("\"strMac\":\"mac\",", "");
		assertEquals("tok", new JSONObject(new PurchaseData("u1", "NM", tokenOnly).toJSONString()).getString("accessToken"));
	}

	@Test
	public void onlySuccessIsWritten() {
		PurchaseData failed = new PurchaseData("u1", "NM", "{\"resCode\":3,\"transactionId\":\"77\"}");
		assertEquals(3, failed.getResult());
		// A failed answer leaves the transaction id at 0 even though one is present.
		assertEquals(0L, failed.getTransactionId());
		assertNull(failed.toJSONString());
		PurchaseData broken = new PurchaseData("u1", "NM", "not json");
		assertEquals(-999, broken.getResult());
		assertNull(broken.toJSONString());
	}

	static List<Purchase> purchases(long... ids) {
		List<Purchase> list = new ArrayList<Purchase>();
		for (long id : ids) {
			list.add(new Purchase(id, "gem_60", "t" + id));
		}
		return list;
	}

	static List<Long> ids(List<Purchase> list) {
		List<Long> ids = new ArrayList<Long>();
		for (Purchase p : list) {
			ids.add(p.getTransactionId());
		}
		return ids;
	}

	static final String RESULTS = "{\"resCode\":0,\"results\":[{\"transactionId\":\"1\",\"result\":0},"
			+ "{\"transactionId\":\"2\",\"result\":1},{\"transactionId\":\"3\",\"result\":2}]}";

	@Test
	public void verifyingMovesResultsZeroAndTwoConsumingMovesAll() {
		List<Purchase> verifying = purchases(1, 2, 3);
		// When verifying, results 0 and 2 move into ConsumeData, and result 1 stays in the
		// caller's list.
		ConsumeData verified = new ConsumeData(verifying, true, RESULTS);
		assertEquals(Arrays.asList(1L, 3L), ids(verified.getConsumeData()));
		assertEquals(Arrays.asList(2L), ids(verifying));

		List<Purchase> consuming = purchases(1, 2, 3);
		// When consuming, every purchase moves whatever its result, leaving the caller's list
		// empty.
		assertEquals(Arrays.asList(1L, 2L, 3L), ids(new ConsumeData(consuming, false, RESULTS).getConsumeData()));
		assertEquals(0, consuming.size());
	}

	@Test
	public void failedResCodeMovesAllWhenConsumingOnly() {
		String failed = "{\"resCode\":5}";
		List<Purchase> consuming = purchases(1, 2);
		// A non-zero resCode still moves all purchases when consuming, but moves none when
		// verifying.
		ConsumeData consumed = new ConsumeData(consuming, false, failed);
		assertEquals(5, consumed.getResult());
		assertEquals(Arrays.asList(1L, 2L), ids(consumed.getConsumeData()));
		assertEquals(0, consuming.size());

		List<Purchase> verifying = purchases(1, 2);
		assertEquals(0, new ConsumeData(verifying, true, failed).getConsumeData().size());
		assertEquals(2, verifying.size());
		assertEquals(-999, new ConsumeData(purchases(1), false, "<html>").getResult());
	}
}
