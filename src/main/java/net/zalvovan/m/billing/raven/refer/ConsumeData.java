/*
 * Parses a consume or purchase JSON response and splits the caller's purchase list accordingly.
 * Each matching purchase is moved out of the list passed in and into this object's own list. The
 * result field holds the response's resCode, or -999 when the JSON cannot be read. The action flag
 * decides which per-item codes count and whether a non-zero overall code moves every entry.
 */
package net.zalvovan.m.billing.raven.refer;

import java.util.ArrayList;
import java.util.List;

import net.zalvovan.m.billing.raven.Purchase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConsumeData {

	private boolean isPurchase = true;
	private int result = 0;
	private List<Purchase> mPurchases = new ArrayList<Purchase>();

	/**
	 * Parsing runs here, so the list passed in is already changed when the constructor returns.
	 */
	public ConsumeData(List<Purchase> purchases, boolean action, String responseData) {

		this.isPurchase = action;
		parseResponse(purchases, responseData);
	}

	public int getResult() {
		return result;
	}

	public List<Purchase> getConsumeData() {
		return mPurchases;
	}

	private void parseResponse(List<Purchase> purchases, String responseData) {

		try {
			result = getResultCode(responseData);
			if (result == 0) {

				List<Result> r = getResultData(responseData);
				if (r.size() > 0) {
					for (Result dataResult : r) {

						// for purchases only result codes 0 and 2 move the matching item
						if (dataResult.result != 0
								&& dataResult.result != 2 && isPurchase) {
							continue;
						}
						// Only the first match is removed before breaking, so each result moves at
						// most one purchase. For example, results for ids 5 and 7 against
						// purchases [5, 6, 7] leave [6] in the list and give [5, 7].
						for (int i = 0; i < purchases.size(); i++) {
							if (purchases.get(i).getTransactionId() == dataResult.transactionId) {
								mPurchases.add(purchases.get(i));
								purchases.remove(i);
								break;
							}
						}
					}
				}
			} else {
				// For a non-purchase call, any non-zero overall code moves every entry. The i--
				// keeps the index on the element that shifted into the removed slot.
				if (result != 0 && !isPurchase) {
					for (int i = 0; i < purchases.size(); i++) {
						mPurchases.add(purchases.get(i));
						purchases.remove(i);
						i--;
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// -999 marks a response that could not be parsed as JSON.
			result = -999;
		}
	}

	private List<Result> getResultData(String responseData) {
		JSONArray consumeResultObj;
		List<Result> consumeResult = new ArrayList<Result>();
		JSONObject parser;
		try {
			parser = new JSONObject(responseData);

			consumeResultObj = parser.getJSONArray("results");
			for (int i = 0; i < consumeResultObj.length(); i++) {
				JSONObject res = consumeResultObj.getJSONObject(i);
				// The id arrives as a string and is parsed to a long. A NumberFormatException is
				// not a JSONException, so it escapes the constructor.
				Result r = new Result(Long.parseLong(res
						.getString("transactionId")), res.getInt("result"));
				consumeResult.add(r);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Entries parsed before the failure are still returned and matched, while result
			// becomes -999.
			result = -999;
		}

		return consumeResult;
	}

	private int getResultCode(String responseData) throws JSONException {

		if (responseData != null && responseData.length() == 0) {
		}

		JSONObject parser;
		parser = new JSONObject(responseData);

		return parser.getInt("resCode");
	}

	/**
	 * Pairs a transaction id with its per-item result code.
	 */
	public class Result {
		public long transactionId;
		public int result;

		public Result(long id, int res) {
			this.transactionId = id;
			this.result = res;
		}

	}

}
