/*
 * Stand-in for the Tapjoy offer-wall ad service: answer to a balance request.
 */
package com.tapjoy;

public interface TapjoyNotifier {
	public void getUpdatePoints(String currencyName, int pointTotal);

	public void getUpdatePointsFailed(String error);
}
