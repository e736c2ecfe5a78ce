/*
 * Keeps one shop item's bought and equipped state as two flags, unlocked and active, and stores
 * both as a single int in the save slot the subclass returns from getRMSId. A purchase checks and
 * deducts gems through SecretGems, logs it through the wrapper controller, then sets both flags
 * and saves them; loadFromRMS restores them from the slot. The static GameLogic is shared by every
 * item, so setGameLogic must run before any save, load or buy.
 */
package com.lannolor.fantasydefense.shop.secret;

import com.lannolor.fantasydefense.GameLogic;
import com.lannolor.wrapper.WrapperController;

public abstract class AbstractSecretItem {

	// Special skill types
	public static final int SPECIAL_SKILL_FIRE = 0;

	public static final int SPECIAL_SKILL_ICE = 1;

	public static final int SPECIAL_SKILL_POISON = 2;

	public static final int SPECIAL_SKILL_AURA = 3;

	public static final int SPECIAL_SKILL_UNDEFINED = -1;

	private static GameLogic gameLogic;

	private boolean unlocked;

	private boolean active;

	private int price;

	/**
	 * Item id passed to the purchase log together with the source id.
	 */
	private int statsId;

	public static void setGameLogic(GameLogic gameLogic) {
		AbstractSecretItem.gameLogic = gameLogic;
	}

	public AbstractSecretItem(int price, int statsId) {
		this.price = price;
		this.statsId = statsId;
	}

	protected abstract int getRMSId();

	/**
	 * The store takes its arguments in the order value first, then slot.
	 */
	protected static void saveToRMS(int slot, int value) {
		gameLogic.getGData().save(value, slot);
	}

	protected static int loadFromRMS(int slot) {
		return gameLogic.getGData().loadAsInt(slot);
	}

	/**
	 * Writes 0, which clears both bits in storage; the in-memory flags are left as they are.
	 */
	public void saveDefaultToRMS() {
		saveToRMS(getRMSId(), getDefaultValueToRMS());
	}

	private void saveUnlockToRMS() {
		saveToRMS(getRMSId(), getUnlockedToRMS());
	}

	protected void saveUnlockWithActivateToRMS() {
		saveToRMS(getRMSId(), getUnlockedWithActiveToRMS());
	}

	private static int getDefaultValueToRMS() {
		return 0;
	}

	public void loadFromRMS() {
		loadWithUnlockAndActivateFromRMS();
	}

	/**
	 * Reads only the unlocked bit; the active field keeps whatever value it held.
	 */
	protected void loadWithUnlockFromRMS() {
		setUnlocked(isUnlockedByRMSValue(loadFromRMS(getRMSId())));
	}

	private void loadWithUnlockAndActivateFromRMS() {
		int rmsValue = loadFromRMS(getRMSId());
		setActive(isActiveByRMSValue(rmsValue));
		setUnlocked(isUnlockedByRMSValue(rmsValue));
	}

	private int getUnlockedToRMS() {
		return isUnlocked() ? 1 : getDefaultValueToRMS();
	}

	private int getActiveToRMS() {
		return isActive() ? 1 : getDefaultValueToRMS();
	}

	// Bit 0 holds the unlocked flag, bit 1 the active flag
	private int getUnlockedWithActiveToRMS() {
		// Builds the number as a binary string: active but not unlocked gives "010" = 2, both set
		// gives "011" = 3, and neither gives 0.
		return Integer.parseInt("0" + getActiveToRMS() + getUnlockedToRMS(), 2);
	}

	private boolean isUnlockedByRMSValue(int rmsValue) {
		return isTrueAtIndexByRMSValue(rmsValue, 0);
	}

	private boolean isActiveByRMSValue(int rmsValue) {
		return isTrueAtIndexByRMSValue(rmsValue, 1);
	}

	/**
	 * Reads the bit that sits index places from the right of the binary string; for example, 2 is
	 * "10", so index 0 gives '0' and index 1 gives '1'. A string too short for the index, such as
	 * "1" for index 1, counts as false.
	 */
	private boolean isTrueAtIndexByRMSValue(int rmsValue, int index) {
		final String binaryRepresentation = Integer.toBinaryString(rmsValue);
		if (binaryRepresentation.length() <= index) {
			return false;
		}
		final char c = binaryRepresentation.charAt(binaryRepresentation.length() - 1 - index);

		return c == '1';
	}

	/**
	 * An item that is already unlocked succeeds without being charged again; false is returned
	 * only when gems fall short, after that is logged.
	 */
	public boolean buy(final int statsSourceId) {
		if (isUnlocked()) {
			return true;
		} else {
			if (isEnoughGems()) {
				// reduceGems has to run before the unlock, because it charges only while the item
				// is still locked.
				reduceGems();
				buyWithUnlockAndActivate(statsSourceId);
				return true;
			} else {
				System.out.println("logNotEnoughTokens()");
				getWrapperController().logNotEnoughTokens();
				return false;
			}
		}
	}

	protected void reduceGems() {
		if (!isUnlocked()) {
			SecretGems.reduceGems(getPrice());
		}
	}

	protected boolean isEnoughGems() {
		return SecretGems.isEnoughGems(getPrice());
	}

	/**
	 * Stores 1 or 0 from the unlocked flag alone, so any saved active bit is cleared.
	 */
	protected void unlockToRMS() {
		setUnlocked(true);
		saveUnlockToRMS();
	}

	protected void buyWithUnlockAndActivate(int statsSourceId) {
		buyItem(statsSourceId);
		unlockAndActivateToRMS();
	}

	protected void unlockAndActivateToRMS() {
		setActive(true);
		setUnlocked(true);
		saveUnlockWithActivateToRMS();
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public boolean isUnlocked() {
		return unlocked;
	}

	protected void setUnlocked(boolean unlocked) {
		this.unlocked = unlocked;
	}

	public boolean isActive() {
		return active;
	}

	protected void setActive(boolean active) {
		this.active = active;
	}

	protected void unlockAndActivate() {
		setActive(true);
		setUnlocked(true);
	}

	private void buyItem(final int statsSourceId) {
		System.out.println("logBoughtItem(statsSourceId=" + statsSourceId + ", statsId=" + statsId + ")");
		gameLogic.getWrapperController().logBoughtItem(statsSourceId, statsId);
	}

	public int getStatsId() {
		return statsId;
	}

	protected WrapperController getWrapperController() {
		return gameLogic.getWrapperController();
	}
}
