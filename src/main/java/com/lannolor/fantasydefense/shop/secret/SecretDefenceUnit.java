/*
 * Defence unit item, an elf, paladin or warlock, that carries its combat stats and is saved in
 * slot 28, 29 or 30 by type, or -1 otherwise. Buying follows the base rules; unlocking one unit
 * does not affect the others, and lockDefenceUnit clears both flags and writes 0 to its slot.
 */
package com.lannolor.fantasydefense.shop.secret;

public class SecretDefenceUnit extends AbstractSecretItem {

	// Defence units types
	public static final int ELF_UNIT = 0;

	public static final int PALADIN_UNIT = 1;

	public static final int WARLOCK_UNIT = 2;

	public static final int DEFENCE_UNITS_AMOUNT = 3;

	private int defenceUnitType;

	private int groundInjury;

	private int airInjury;

	private int range;

	private int attackSpeed;

	private int specialSkill;

	/**
	 * Stats are fixed at construction and exposed only through getters.
	 */
	public SecretDefenceUnit(int price, int defenceUnitType, int groundInjury, int airInjury, int range, int attactSpeed, int specialSkill, int statsItemId) {
		super(price, statsItemId);
		this.defenceUnitType = defenceUnitType;
		this.groundInjury = groundInjury;
		this.airInjury = airInjury;
		this.range = range;
		this.attackSpeed = attactSpeed;
		this.specialSkill = specialSkill;
	}

	protected int getRMSId() {
		int rmsIndex;
		switch (defenceUnitType) {
			case ELF_UNIT:
				rmsIndex = 28;
				break;
			case PALADIN_UNIT:
				rmsIndex = 29;
				break;
			case WARLOCK_UNIT:
				rmsIndex = 30;
				break;
			default:
				rmsIndex = -1;
		}
		return rmsIndex;
	}

	public int getAirInjury() {
		return airInjury;
	}

	public int getAttackSpeed() {
		return attackSpeed;
	}

	public int getGroundInjury() {
		return groundInjury;
	}

	public int getRange() {
		return range;
	}

	public int getSpecialSkill() {
		return specialSkill;
	}

	/**
	 * Sets and saves both flags without charging gems or logging a purchase.
	 */
	public void unlockDefenceUnit() {
		unlockAndActivateToRMS();
	}

	public void lockDefenceUnit() {
		setActive(false);
		setUnlocked(false);
		saveDefaultToRMS();
	}

}
