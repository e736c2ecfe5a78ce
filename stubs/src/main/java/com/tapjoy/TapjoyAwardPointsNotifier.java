/*
 * Stand-in for the Tapjoy offer-wall ad service: answer to an award request (the stand-in never
 * sends one).
 */
package com.tapjoy;

public interface TapjoyAwardPointsNotifier {
	public void getAwardPointsResponse(String currencyName, int pointTotal);

	public void getAwardPointsResponseFailed(String error);
}
