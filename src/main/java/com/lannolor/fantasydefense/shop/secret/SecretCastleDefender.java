/*
 * Castle defender items: dragons, catapults and gates, each with three variants, and each variant
 * keeps its own save slot. Within a set given by setExclusiveCastleDefenders only one defender is
 * kept active: buying or re-activating one switches off and saves every listed entry, while buying
 * an owned active one switches it off instead. lockDefender and uninstallItem reset the stored
 * state without touching gems.
 */
package com.lannolor.fantasydefense.shop.secret;

public class SecretCastleDefender extends AbstractSecretItem {

	// Gates types
	public static final int GATE_1 = 0;

	public static final int GATE_2 = 1;

	public static final int GATE_3 = 2;

	public static final int GATES_AMOUNT = 3;

	// Catapults types
	public static final int CATAPULT_CATAPULT = 0;

	public static final int CATAPULT_BALLISTA = 1;

	public static final int CATAPULT_CANNON = 2;

	public static final int CATAPULTS_AMOUNT = 3;

	// Dragons types
	public static final int DRAGON_WYVERN = 0;

	public static final int DRAGON_DRAGON = 1;

	public static final int DRAGON_HYDRA = 2;

	public static final int DRAGONS_AMOUNT = 3;

	// Defender types
	public static final int GATE = 1;

	public static final int CATAPULT = 2;

	public static final int DRAGON = 0;

	/**
	 * Every entry is set inactive and saved whenever this defender is activated; the array must be
	 * set before buy or unlockDefender, which loop over it without a null check.
	 */
	private SecretCastleDefender[] exclusiveCastleDefenders;

	private int defenderType;

	private int defender;

	private int power;

	private int specialSkill;

	public SecretCastleDefender(int price, int defenderType, int defender, int power, int specialSkill, int statsItemId) {
		super(price, statsItemId);
		this.defenderType = defenderType;
		this.defender = defender;
		this.power = power;
		this.specialSkill = specialSkill;
	}

	public void setExclusiveCastleDefenders(SecretCastleDefender[] exclusiveCastleDefenders) {
		this.exclusiveCastleDefenders = exclusiveCastleDefenders;
	}

	/**
	 * Slots run 19–21 for dragons, 22–24 for catapults and 25–27 for gates, following the variant
	 * order within each type; an unknown type or variant gives -1.
	 */
	protected int getRMSId() {
		int rmsIndex;
		switch (defenderType) {
			case DRAGON:
				switch (defender) {
					case DRAGON_WYVERN:
						rmsIndex = 19;
						break;
					case DRAGON_DRAGON:
						rmsIndex = 20;
						break;
					case DRAGON_HYDRA:
						rmsIndex = 21;
						break;
					default:
						rmsIndex = -1;
				}
				break;
			case CATAPULT:
				switch (defender) {
					case CATAPULT_CATAPULT:
						rmsIndex = 22;
						break;
					case CATAPULT_BALLISTA:
						rmsIndex = 23;
						break;
					case CATAPULT_CANNON:
						rmsIndex = 24;
						break;
					default:
						rmsIndex = -1;
				}
				break;
			case GATE:
				switch (defender) {
					case GATE_1:
						rmsIndex = 25;
						break;
					case GATE_2:
						rmsIndex = 26;
						break;
					case GATE_3:
						rmsIndex = 27;
						break;
					default:
						rmsIndex = -1;
				}
				break;
			default:
				rmsIndex = -1;
		}

		return rmsIndex;
	}

	public int getPower() {
		return power;
	}

	public int getDefender() {
		return defender;
	}

	public int getSpecialSkill() {
		return specialSkill;
	}

	/**
	 * Unlike the base buy, an owned defender toggles: active becomes inactive, and inactive
	 * becomes active with the others switched off, with no charge either way.
	 */
	public boolean buy(int statsSourceId) {
		if (isUnlocked()) {
			if (isActive()) {
				deactivateDefender();
			} else {
				unlockAndActivateToRMS();
				deactivateOtherDefenders();
			}
			return true;
		} else {
			if (isEnoughGems()) {
				reduceGems();
				buyWithUnlockAndActivate(statsSourceId);
				deactivateOtherDefenders();
				return true;
			} else {
				System.out.println("logNotEnoughTokens()");
				getWrapperController().logNotEnoughTokens();
				return false;
			}
		}
	}

	public void unlockDefender() {
		unlockAndActivateToRMS();
		deactivateOtherDefenders();
	}

	public void lockDefender() {
		setActive(false);
		setUnlocked(false);
		saveDefaultToRMS();
	}

	private void deactivateOtherDefenders() {
		for (int i = 0; i < exclusiveCastleDefenders.length; i++) {
			exclusiveCastleDefenders[i].setActive(false);
			exclusiveCastleDefenders[i].saveUnlockWithActivateToRMS();
		}
	}

	private void deactivateDefender() {
		setActive(false);
		saveUnlockWithActivateToRMS();
	}

	public void uninstallItem() {
		// Only an installed defender changes; its unlocked bit stays set, so its slot then holds
		// 1.
		if (isUnlocked() && isActive()) {
			setActive(false);
			saveUnlockWithActivateToRMS();
		}
	}
}
