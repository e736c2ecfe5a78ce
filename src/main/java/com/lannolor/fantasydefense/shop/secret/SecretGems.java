/*
 * Keeps one gem balance shared by all instances in static state, stored through the inherited
 * saveToRMS/loadFromRMS under key 16, while each instance is a purchasable pack of its own gem
 * count. Every change to the balance (buy, reward, reduce, set) writes it back at once. A separate
 * flag under key 58 records whether any pack was ever bought.
 */
package com.lannolor.fantasydefense.shop.secret;

public class SecretGems extends AbstractSecretItem {

	public static final int DEFAULT_GEMS_QUANTITY = 0;
	public static final int GEMS_TYPE_AMOUNT_DEFAULT = 1;
	public static final int GEMS_TYPE_AMOUNT_MAX = 4;
	
	public static final int GEMS_TYPE_1 = 0;
	public static final int GEMS_TYPE_2 = 1;
	public static final int GEMS_TYPE_3 = 2;
	public static final int GEMS_TYPE_4 = 3;
	
	private static final int DEFAULT_GEMS_AMOUNT = 10;
	
	private static boolean gemsBoughtAtLeastOnce;
	private static int totalGems;
	
	private int gems;

	public static int getTotalGems() {
		return totalGems;
	}

	public SecretGems(int price, int gems, int statsPaymentId) {
		super(price, statsPaymentId);
		this.gems = gems;
	}
	
	@Override
	protected int getRMSId() {
		return 16;
	}
	
	public int getGems() {
		return gems;
	}
	
	public void setGems(int gems) {
		this.gems = gems;
	}
	
	/**
	 * Nothing here stops the balance going below zero: a balance of 5 reduced by 8 is saved as -3.
	 */
	public static void reduceGems(int gems) {
		totalGems -= gems;
		saveGems();
	}
	
	public static boolean isEnoughGems(int price) {
		return totalGems >= price;
	}
	
	private static void saveGems() {
		saveToRMS(16, totalGems);
	}
	
	@Override
	public void saveDefaultToRMS() {
		// Writes 10 to the slot without touching totalGems, so the in-memory balance changes only
		// when loadFromRMS runs afterwards.
		saveToRMS(getRMSId() , DEFAULT_GEMS_AMOUNT);
	}
	
	@Override
	public boolean buy(int statsSourceId) {
		totalGems += gems;
		saveGems();
		// The flag is saved only on the first purchase, so later buys skip that extra write.
		if (!isGemsBoughtAtLeastOnce()) {
			gemsBoughtAtLeastOnce = true;
			saveGemsBoughtAtLeastOnceToRMS();
		}
		return true;
	}
	
	public static void grantGemsAsReward(int gemsAmount) {
		totalGems += gemsAmount;
		saveGems();
	}
	
	public static void setGemsAmount(int gemsAmount) {
		totalGems = gemsAmount;
		saveGems();
	}
	
	@Override
	public void loadFromRMS() {
		totalGems = loadFromRMS(16);
	}
	
	public static int getDefaultGemsBoughtAtLeastOnceToRMS() {
		return 0;
	}

	private static void saveGemsBoughtAtLeastOnceToRMS() {
		saveToRMS(58,
				gemsBoughtAtLeastOnce ? 1 : 0);
	}
	
	public static void loadGemsBoughtAtLeastOnceFromRMS() {
		gemsBoughtAtLeastOnce = loadFromRMS(58) == 1 ? true : false;
	}
	
	public static boolean isGemsBoughtAtLeastOnce() {
		return gemsBoughtAtLeastOnce;
	}
	
}
