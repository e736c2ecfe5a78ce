/*
 * Elixir items: eight small or big stat elixirs plus gold, fire, ice and poison, each with a
 * price, a power and one or more effect codes. An elixir may be paired with one exclusive
 * counterpart, and buying or granting it locks that counterpart and saves the change. After a paid
 * purchase SecretItemsManager is asked to update elixir prices.
 */
package com.lannolor.fantasydefense.shop.secret;

public class SecretElixir extends AbstractSecretItem {

	// Elixir effects
	public static final int EFFECT_GROUND_INJURY = 0;

	public static final int EFFECT_AIR_INJURY = 1;

	public static final int EFFECT_RANGE = 2;

	public static final int EFFECT_GROUND_ATTACK_SPEED = 3;

	public static final int EFFECT_GOLD = 4;

	public static final int EFFECT_FIRE = 5;

	public static final int EFFECT_ICE = 6;

	public static final int EFFECT_POISON = 7;

	// Elixir prices
	public static final int PRICE_ELIXIR_GOLD = 12;

	public static final int PRICE_ELIXIR_SMALL_SPEED = 6;

	public static final int PRICE_ELIXIR_BIG_SPEED = 16;

	public static final int PRICE_ELIXIR_SMALL_RANGE = 8;

	public static final int PRICE_ELIXIR_BIG_RANGE = 14;

	public static final int PRICE_ELIXIR_SMALL_STRENGTH = 8;

	public static final int PRICE_ELIXIR_BIG_STRENGTH = 14;

	public static final int PRICE_ELIXIR_BIG_SLOWDOWN = 14;

	public static final int PRICE_ELIXIR_SMALL_SLOWDOWN = 6;

	/**
	 * Fire, ice and poison reuse big-elixir prices: 16, 14 and 16 gems.
	 */
	public static final int PRICE_ELIXIR_FIRE = PRICE_ELIXIR_BIG_SPEED;

	public static final int PRICE_ELIXIR_ICE = PRICE_ELIXIR_BIG_STRENGTH;

	public static final int PRICE_ELIXIR_POISON = PRICE_ELIXIR_BIG_SPEED;

	// Elixir types
	public static final int ELIXIR_GOLD = 8;

	public static final int ELIXIR_FIRE = 9;

	public static final int ELIXIR_ICE = 10;

	public static final int ELIXIR_POISON = 11;

	public static final int ELIXIR_SMALL_SPEED = 3;

	public static final int ELIXIR_BIG_SPEED = 2;

	public static final int ELIXIR_SMALL_RANGE = 1;

	public static final int ELIXIR_BIG_RANGE = 0;

	public static final int ELIXIR_SMALL_STRENGTH = 5;

	public static final int ELIXIR_BIG_STRENGTH = 4;

	public static final int ELIXIR_UNDEFINED = -1;

	public static final int ELIXIR_BIG_SLOWDOWN = 6;

	public static final int ELIXIR_SMALL_SLOWDOWN = 7;

	/**
	 * 9 + 3 = 12, one for each type code from 0 through 11.
	 */
	protected static final int ELIXIRS_AMOUNT = ELIXIR_FIRE + 3;

	/**
	 * Four small and four big types (range, speed, strength, slowdown); with gold, fire, ice and
	 * poison they make up the twelve types.
	 */
	public static final int ELIXIRS_SMALL_AMOUNT = 4;

	public static final int ELIXIRS_BIG_AMOUNT = 4;

	private int elixirType;

	private SecretElixir exclusiveElixir;

	private int power;

	private int[] elixirEffects;

	/**
	 * A single effect is wrapped in a one-element array, so getElixirEffects returns an array
	 * whichever constructor was used.
	 */
	public SecretElixir(int price, int elixirType, int elixirEffect, int power, int statsItemId) {
		super(price, statsItemId);
		construct(elixirType, power);
		this.elixirEffects = new int[] { elixirEffect };
	}

	public SecretElixir(int price, int elixirType, int[] elixirEffects, int power, int statsItemId) {
		super(price, statsItemId);
		construct(elixirType, power);
		// The caller's array is stored as given.
		this.elixirEffects = elixirEffects;
	}

	private void construct(int elixirType, int power) {
		this.elixirType = elixirType;
		this.power = power;
	}

	public void setExclusiveElixir(SecretElixir exclusiveElixir) {
		this.exclusiveElixir = exclusiveElixir;
	}

	/**
	 * Every defined type maps to 31 + elixirType; for example, ELIXIR_GOLD 8 gives 39. Anything
	 * else gives -1.
	 */
	protected int getRMSId() {
		int rmsIndex;
		switch (elixirType) {
			case ELIXIR_BIG_RANGE:
				rmsIndex = 31;
				break;
			case ELIXIR_SMALL_RANGE:
				rmsIndex = 32;
				break;
			case ELIXIR_BIG_SPEED:
				rmsIndex = 33;
				break;
			case ELIXIR_SMALL_SPEED:
				rmsIndex = 34;
				break;
			case ELIXIR_BIG_STRENGTH:
				rmsIndex = 35;
				break;
			case ELIXIR_SMALL_STRENGTH:
				rmsIndex = 36;
				break;
			case ELIXIR_BIG_SLOWDOWN:
				rmsIndex = 37;
				break;
			case ELIXIR_SMALL_SLOWDOWN:
				rmsIndex = 38;
				break;
			case ELIXIR_GOLD:
				rmsIndex = 39;
				break;
			case ELIXIR_FIRE:
				rmsIndex = 40;
				break;
			case ELIXIR_ICE:
				rmsIndex = 41;
				break;
			case ELIXIR_POISON:
				rmsIndex = 42;
				break;
			default:
				rmsIndex = -1;
		}
		return rmsIndex;
	}

	public int getPower() {
		return power;
	}

	public int[] getElixirEffects() {
		return elixirEffects;
	}

	public SecretElixir getExclusiveElixir() {
		return exclusiveElixir;
	}

	/**
	 * Changes only the in-memory flags; nothing is saved.
	 */
	public void lockAndDeactivate() {
		setActive(false);
		setUnlocked(false);
	}

	/**
	 * A reward costs no gems, logs no purchase and, unlike buy, does not call updateElixirPrices;
	 * the counterpart's slot is saved as 0.
	 */
	public void grantElixirAsReward() {
		unlockAndActivate();
		saveUnlockWithActivateToRMS();
		if (exclusiveElixir != null) {
			exclusiveElixir.setActive(false);
			exclusiveElixir.setUnlocked(false);
			exclusiveElixir.saveUnlockWithActivateToRMS();
		}
	}

	/**
	 * The argument is forwarded as the purchase log's source id. An elixir that is already owned
	 * returns true at once, without locking its counterpart again.
	 */
	public boolean buy(int statsItemId) {
		if (isUnlocked()) {
			return true;
		} else {
			if (isEnoughGems()) {
				reduceGems();
				buyWithUnlockAndActivate(statsItemId);

				if (exclusiveElixir != null) {
					exclusiveElixir.setActive(false);
					exclusiveElixir.setUnlocked(false);
					exclusiveElixir.saveUnlockWithActivateToRMS();
				}
				SecretItemsManager.getInstance().updateElixirPrices();

				return true;
			} else {
				System.out.println("logNotEnoughTokens()");
				getWrapperController().logNotEnoughTokens();
				return false;
			}
		}
	}
}
