/*
 * Stand-in for the Play billing helper's IabResult (see IabHelper): a response code (0 is
 * success) and a message.
 */
package com.android.vending.billing.util;

public class IabResult {

	private final int response;
	private final String message;

	public IabResult(int response, String message) {
		this.response = response;
		this.message = message;
	}

	public int a() {
		return response;
	}

	public boolean d() {
		return response != 0;
	}

	@Override
	public String toString() {
		return "IabResult: " + message + " (response: " + response + ")";
	}
}
