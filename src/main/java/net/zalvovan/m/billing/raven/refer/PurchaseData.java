/*
 * Builds a purchase-verification request body from a user id, a platform name and a store's JSON
 * response. The constructor maps the platform name to a code and parses resCode and the purchase
 * fields. setAccountSeq and setCountryCode can replace the defaults before toJSONString.
 * toJSONString emits the fields only when resCode was 0.
 */
package net.zalvovan.m.billing.raven.refer;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseData {

	private String applicationId = "";
	private String productId = "";
	private String accessToken = "";
	private String platformId = "";
	private String platformCode = "";
	private String accountSeq = "";
	private String countryCode = "KR";
	private long transactionId = 0;
	private int amount = 0;
	private int result = -1;

	public PurchaseData(String userId, String platform, String responseData) {

		String plt = platform;

		// Five platform names map case-insensitively to two-letter codes. Any other value is
		// passed through unchanged.
		if (platform.equalsIgnoreCase("kakao"))
			plt = "KK";
		else if (platform.equalsIgnoreCase("zalvovan"))
			plt = "NM";
		else if (platform.equalsIgnoreCase("facebook"))
			plt = "FB";
		else if (platform.equalsIgnoreCase("band"))
			plt = "BA";
		else if (platform.equalsIgnoreCase("afreeca"))
			plt = "AF";

		// The user id serves as the platform id and as the default account sequence.
		platformId = userId;
		accountSeq = userId;
		platformCode = plt;

		parseResponse(responseData);
	}

	public int getResult() {
		return result;
	}

	public String getApplicationId() {
		return applicationId;
	}

	public long getTransactionId() {
		return transactionId;
	}

	public void setAccountSeq(String accountSeq) {
		this.accountSeq = accountSeq;
	}

	public void setCountryCode(String code) {
		this.countryCode = code;
	}

	public String toJSONString() {

		String jsonStr = null;
		// Returns null unless resCode was 0, and also returns null when a put fails.
		if (result == 0) {
			JSONObject jsonObj = new JSONObject();
			try {
				jsonObj.put("productId", productId);
				jsonObj.put("accountSeq", accountSeq);
				jsonObj.put("userId", platformId);
				jsonObj.put("amount", amount);
				jsonObj.put("accessToken", accessToken);
				jsonObj.put("PlatformCD", platformCode);
				jsonObj.put("PlatformID", platformId);
				jsonObj.put("CountryCD", countryCode);
			} catch (JSONException e) {
				e.printStackTrace();
				return jsonStr;
			}

			jsonStr = jsonObj.toString();
		}

		return jsonStr;
	}

	private void parseResponse(String responseData) {
		if (responseData == null || responseData.length() == 0) {
			result = -1;

		}

		JSONObject parser;
		try {

			parser = new JSONObject(responseData);
			result = parser.getInt("resCode");

			// A non-zero code stops parsing, so every field keeps its default.
			if (result != 0)
				return;

			if (parser.has("transactionId")) {
				// A non-numeric id throws NumberFormatException, which this catch does not handle.
				transactionId = Long.parseLong(parser.getString("transactionId"));
			}

			if (parser.has("applicationId")) {
				applicationId = parser.getString("applicationId");
			}

			if (parser.has("productId")) {
				productId = parser.getString("productId");
			}

			if (parser.has("amount")) {
				// optInt gives 0 when the value is not a number.
				amount = parser.optInt("amount");
			}

			if (parser.has("applicationKey")) {
				accessToken = parser.getString("applicationKey");
			}

			// Etc01 overrides the token taken from applicationKey, preferring strMac over token.
			// Its amount comes as a string, so "1200" becomes 1200.
			if (parser.has("Etc01")) {

				JSONObject jsonObj = parser.getJSONObject("Etc01");

				if (jsonObj.has("strMac")) {
					accessToken = jsonObj.getString("strMac");
				} else if (jsonObj.has("token")) {
					accessToken = jsonObj.getString("token");
				}

				if (jsonObj.has("amount")) {
					amount = Integer.parseInt(jsonObj.optString("amount"));
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Fields parsed before the error are kept alongside -999.
			result = -999;
		}
	}
}
