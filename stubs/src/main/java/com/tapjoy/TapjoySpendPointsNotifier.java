/*
 * Stand-in for the Tapjoy offer-wall ad service: answer to a spend request.
 */
package com.tapjoy;

public interface TapjoySpendPointsNotifier {
	public void getSpendPointsResponse(String currencyName, int pointTotal);

	public void getSpendPointsResponseFailed(String error);
}
