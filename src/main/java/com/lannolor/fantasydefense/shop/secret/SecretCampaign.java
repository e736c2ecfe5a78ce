/*
 * Campaign unlock item whose number picks its save slot, 17 or 18, with -1 for any other number;
 * grantCampaignAsReward unlocks, activates and saves it without charging gems or logging a
 * purchase.
 */
package com.lannolor.fantasydefense.shop.secret;

public class SecretCampaign extends AbstractSecretItem {

	//Campaign types
	public static final int CAMPAIGN_1 = 0;

	public static final int CAMPAIGN_2 = 1;

	public static final int CAMPAIGN_AMOUNT = 2;

	private int number;

	public SecretCampaign(int price, int number, int statsItemId) {
		super(price, statsItemId);
		this.number = number;
	}

	protected int getRMSId() {
		int rmsIndex;
		switch (number) {
			case CAMPAIGN_1:
				rmsIndex = 17;
				break;
			case CAMPAIGN_2:
				rmsIndex = 18;
				break;
			default:
				rmsIndex = -1;
		}
		return rmsIndex;
	}

	public int getNumber() {
		return number;
	}

	public void grantCampaignAsReward() {
		unlockAndActivate();
		saveUnlockWithActivateToRMS();
	}

}
