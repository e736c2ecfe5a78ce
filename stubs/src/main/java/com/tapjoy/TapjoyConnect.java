/*
 * Stand-in for the Tapjoy offer-wall ad service: connecting does nothing, the balance is always
 * 0 points, spending always fails and no offers are shown, so no gems are ever granted.
 */
package com.tapjoy;

import android.content.Context;

public class TapjoyConnect {
	private static TapjoyConnect _instance = new TapjoyConnect();

	public static void requestTapjoyConnect(Context context, String appId, String secretKey) {
	}

	public static TapjoyConnect getTapjoyConnectInstance() {
		return _instance;
	}

	public void getTapPoints(TapjoyNotifier notifier) {
		notifier.getUpdatePoints("points", 0);
	}

	public void spendTapPoints(int amount, TapjoySpendPointsNotifier notifier) {
		notifier.getSpendPointsResponseFailed("not available offline");
	}

	public void showOffers() {
	}
}
