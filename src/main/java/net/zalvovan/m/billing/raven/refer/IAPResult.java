/*
 * Immutable outcome of a billing call. isSuccess holds only for response 0, so every code other
 * than RESULT_SUCCESS, not only RESULT_FAIL, counts as failure.
 */
package net.zalvovan.m.billing.raven.refer;

public class IAPResult {

	public static final int RESULT_SUCCESS = 0;
	public static final int RESULT_FAIL = -1;

	private final int response;
	private final String message;

	public IAPResult(int response, String message) {
		this.response = response;
		this.message = message;
	}

	public int getResponse() {
		return response;
	}

	public String getMessage() {
		return message;
	}

	public boolean isSuccess() {
		return response == RESULT_SUCCESS;
	}
}
