/*
 * Builds and owns, as a lazily created singleton, the fixed catalogue of secret shop items:
 * campaigns, gem packs, defence units, elixirs and three tiers each of dragons, catapults and
 * gates. It links mutually exclusive items to each other. It runs bulk default-saving and loading
 * over a flat list of them, and answers queries about which ones are active, unlocked or still
 * available. Elixir prices are recomputed from the active state of paired elixirs, so
 * updateElixirPrices must follow any change to that state. setGameLogic must be called before
 * updateGemsQuantity, which reads the current virtual goods from it.
 */
package com.lannolor.fantasydefense.shop.secret;

import com.lannolor.fantasydefense.GameLogic;
import com.lannolor.fantasydefense.game.Defender;
import com.lannolor.wrapper.VirtualGood;

public class SecretItemsManager {

	private static SecretItemsManager itemsManager;
	private static GameLogic gameLogic;

	public static SecretItemsManager getInstance() {
		if (itemsManager == null) {
			itemsManager = new SecretItemsManager();
		}
		return itemsManager;
	}
	
	private SecretCampaign[] campaigns;
	private SecretGems[] gems;
	private SecretDefenceUnit[] defenceUnits;
	private SecretElixir[] elixirs;
	private SecretCastleDefender[] dragons;
	private SecretCastleDefender[] catapults;
	private SecretCastleDefender[] gates;
	
	private AbstractSecretItem[] allSecretItems;
	
	private SecretItemsManager() {
		
		createCampaigns();
		createDefaultGems();
		createDefenceUnits();
		createElixirs();
		createDragons();
		createCatapults();
		createGates();
		
		// Holds the gem pack created at construction; replacing the gems array in
		// updateGemsQuantity does not change this list. Gem saving and loading act on the shared
		// static balance, so one gem entry covers it.
		allSecretItems = new AbstractSecretItem[] {
				gems[0], campaigns[0], campaigns[1],
				dragons[0], dragons[1], dragons[2],
				catapults[0], catapults[1], catapults[2],
				gates[0], gates[1], gates[2],
				defenceUnits[0], defenceUnits[1], defenceUnits[2],
				elixirs[0], elixirs[1], elixirs[2], elixirs[3],
				elixirs[4], elixirs[5], elixirs[6], elixirs[7],
				elixirs[8], elixirs[9], elixirs[10], elixirs[11]};
	}
	
	private void createCampaigns() {
		campaigns = new SecretCampaign[2];
		campaigns[0] = new SecretCampaign(25, 0, 24);
		campaigns[1] = new SecretCampaign(50, 1, 25);
	}
	
	private void createDefaultGems() {
		gems = new SecretGems[1];
		gems[0] = new SecretGems(0, SecretGems.DEFAULT_GEMS_QUANTITY, 1);
	}
	
	/**
	 * Builds one free pack per current virtual good, taking its quantity and parsing its id as the
	 * stats payment id, which throws NumberFormatException for a non-numeric id. It then hands the
	 * new array to the shop's gem screen.
	 */
	public void updateGemsQuantity() {
		VirtualGood[] virtualGoods = gameLogic.getCurrVirtualGoods();
		gems = new SecretGems[virtualGoods.length];
		for (int i = 0; i < gems.length; i++) {
			gems[i] = new SecretGems(0, getVirtualGood(i).getQuantity(), Integer.parseInt(getVirtualGood(i).getId()));
		}
		gameLogic.getShopManager().getShopGems().updateGems(gems);
		
	}
	
	private VirtualGood getVirtualGood(int gemsType) {
		return gameLogic.getCurrVirtualGoods()[gemsType];
	}
	
	private void createDefenceUnits() {
		defenceUnits = new SecretDefenceUnit[3];
		
		// One Defender is reused as a stats calculator. Each unit sets _type, calls setUnitStats,
		// and only then reads the damage, range and delay fields. _level is set once to 1 and
		// stays for the later two types.
		Defender defenceUnitStats = new Defender(0, 0, 0, false);
		
		defenceUnitStats._type = 24;
		defenceUnitStats._level = 1;
		defenceUnitStats.setUnitStats(false);
		defenceUnits[0] = new SecretDefenceUnit(80, 0, defenceUnitStats._damageGround,
				defenceUnitStats._damageAir, defenceUnitStats._range,
				defenceUnitStats._startAttackDelay, 2, 21);
		
		defenceUnitStats._type = 23;
		defenceUnitStats.setUnitStats(false);
		defenceUnits[1] = new SecretDefenceUnit(80, 1, defenceUnitStats._damageGround,
				defenceUnitStats._damageAir, defenceUnitStats._range,
				defenceUnitStats._startAttackDelay, 3, 22);
		
		defenceUnitStats._type = 25;
		defenceUnitStats.setUnitStats(false);
		defenceUnits[2] = new SecretDefenceUnit(80, 2, defenceUnitStats._damageGround,
				defenceUnitStats._damageAir, defenceUnitStats._range,
				defenceUnitStats._startAttackDelay, 0, 23);
		
	}
	
	private void createElixirs() {
		elixirs = new SecretElixir[12];

		// Elixirs 0/1, 2/3, 4/5 and 6/7 form pairs below; 8 to 11 get no exclusive partner.
		elixirs[0] = new SecretElixir(14, 0, 2, 30, 0);
		elixirs[1] = new SecretElixir(8, 1, 2, 15, 1);
		elixirs[2] = new SecretElixir(16, 2, 3, 20, 2);
		elixirs[3] = new SecretElixir(6, 3, 3, 12, 3);
		elixirs[4] = new SecretElixir(14, 4, new int[] {0, 1}, 10, 4);
		elixirs[5] = new SecretElixir(8, 5, new int[] {0, 1}, 5, 5);
		elixirs[6] = new SecretElixir(14, 6, 3, 20, 6);
		elixirs[7] = new SecretElixir(6, 7, 3, 12, 7);
		elixirs[8] = new SecretElixir(12, 8, 4, 2, 8);
		elixirs[9] = new SecretElixir(16, 9, 5,
				-1, 9);
		elixirs[10] = new SecretElixir(14, 10,
				6, -1, 10);
		elixirs[11] = new SecretElixir(16, 11,
				7, -1, 11);

		elixirs[0].setExclusiveElixir(elixirs[1]);
		elixirs[2].setExclusiveElixir(elixirs[3]);
		elixirs[4].setExclusiveElixir(elixirs[5]);
		elixirs[6].setExclusiveElixir(elixirs[7]);

		// The reverse links are needed because checkSmallElixirInactiveness reads the partner of
		// the small elixirs 1, 3, 5 and 7.
		elixirs[1].setExclusiveElixir(elixirs[0]);
		elixirs[3].setExclusiveElixir(elixirs[2]);
		elixirs[5].setExclusiveElixir(elixirs[4]);
		elixirs[7].setExclusiveElixir(elixirs[6]);

	}
	
	private void createDragons() {
		dragons = new SecretCastleDefender[3];
		dragons[0] = new SecretCastleDefender(40, 0, 0, 10, -1, 12);
		dragons[1] = new SecretCastleDefender(80, 0, 1, 20, 0, 13);
		dragons[2] = new SecretCastleDefender(160, 0, 2, 30, 2, 14);
		// Each tier lists the other two of its kind as exclusive; catapults and gates follow the
		// same pattern.
		dragons[0].setExclusiveCastleDefenders(new SecretCastleDefender[] {dragons[1], dragons[2]});
		dragons[1].setExclusiveCastleDefenders(new SecretCastleDefender[] {dragons[0], dragons[2]});
		dragons[2].setExclusiveCastleDefenders(new SecretCastleDefender[] {dragons[0], dragons[1]});
	}
	
	private void createCatapults() {
		catapults = new SecretCastleDefender[3];
		catapults[0] = new SecretCastleDefender(35, 2, 0, 10, -1, 18);
		catapults[1] = new SecretCastleDefender(70, 2, 1, 20, 2, 19);
		catapults[2] = new SecretCastleDefender(140, 2, 2, 30, 0, 20);
		catapults[0].setExclusiveCastleDefenders(new SecretCastleDefender[] {catapults[1], catapults[2]});
		catapults[1].setExclusiveCastleDefenders(new SecretCastleDefender[] {catapults[0], catapults[2]});
		catapults[2].setExclusiveCastleDefenders(new SecretCastleDefender[] {catapults[0], catapults[1]});
	}
	
	private void createGates() {
		gates = new SecretCastleDefender[3];
		gates[0] = new SecretCastleDefender(20, 1, 0, 10, -1, 15);
		gates[1] = new SecretCastleDefender(40, 1, 1, 25, -1, 16);
		gates[2] = new SecretCastleDefender(80, 1, 2, 50, -1, 17);
		gates[0].setExclusiveCastleDefenders(new SecretCastleDefender[] {gates[1], gates[2]});
		gates[1].setExclusiveCastleDefenders(new SecretCastleDefender[] {gates[0], gates[2]});
		gates[2].setExclusiveCastleDefenders(new SecretCastleDefender[] {gates[0], gates[1]});
	}
	
	public void saveDefaultToRMS() {
		for (int i = 0; i < allSecretItems.length; i++) {
			allSecretItems[i].saveDefaultToRMS();
		}
	}
	
	public void loadFromRMS() {
		for (int i = 0; i < allSecretItems.length; i++) {
			allSecretItems[i].loadFromRMS();
		}
	}
	
	public SecretCampaign[] getCampaigns() {
		return campaigns;
	}
	
	public SecretCastleDefender[] getCatapults() {
		return catapults;
	}
	
	public SecretDefenceUnit[] getDefenceUnits() {
		return defenceUnits;
	}
	
	public SecretCastleDefender[] getDragons() {
		return dragons;
	}
	
	/**
	 * @return 1 to 3 for the active dragon tier, 0 when no dragon is active
	 */
	public int getActiveDragon() {
		// Tiers are checked in the order 2, 3, 1, so if several were active the middle tier would
		// be reported.
		return dragons[1].isActive() ? 2 :
			   dragons[2].isActive() ? 3 :
			   dragons[0].isActive() ? 1 :
				   0;
	}
	
	public SecretElixir[] getElixirs() {
		return elixirs;
	}
	
	/**
	 * A small elixir is listed only when neither it nor its big partner is active, in the order 1,
	 * 7, 3, 5. For example, with only elixir 0 active, 1 is skipped and the result is {7, 3, 5}.
	 */
	public int[] getInactiveSmallElixirsIds() {
		int[] secretElixirsIds = createSecretElixirsIdsArray(4);
		int inactiveElixirsCounter = 0;
		inactiveElixirsCounter = checkSmallElixirInactiveness(secretElixirsIds, 1, inactiveElixirsCounter);
		inactiveElixirsCounter = checkSmallElixirInactiveness(secretElixirsIds, 7, inactiveElixirsCounter);
		inactiveElixirsCounter = checkSmallElixirInactiveness(secretElixirsIds, 3, inactiveElixirsCounter);
		inactiveElixirsCounter = checkSmallElixirInactiveness(secretElixirsIds, 5, inactiveElixirsCounter);
		return createSecretElixirsIdsArrayResult(secretElixirsIds, inactiveElixirsCounter);
	}
	
	/**
	 * The -1 fill never reaches callers, because the result is trimmed to the number of ids
	 * actually written.
	 */
	private int[] createSecretElixirsIdsArray(int arraySize) {
		int[] secretElixirsIds = new int[arraySize];
		for (int i = 0; i < secretElixirsIds.length; i++) {
			secretElixirsIds[i] = -1;
		}
		return secretElixirsIds;
	}
	
	private int checkSmallElixirInactiveness(int[] secretElixirsIds, 
			int smallElixirId, int inactiveElixirsCounter) {
		if (!elixirs[smallElixirId].isActive() && !elixirs[smallElixirId].getExclusiveElixir().isActive()) {
			secretElixirsIds[inactiveElixirsCounter++] = smallElixirId;
		}
		return inactiveElixirsCounter; 
	}
	
	/**
	 * arraySize is the counter of written ids, so the copy drops the unused -1 tail; it is empty
	 * when nothing was found.
	 */
	private int[] createSecretElixirsIdsArrayResult(int[] secretElixirsIds, int arraySize) {
		int[] secretElixirsIdsResult = new int[arraySize];
		System.arraycopy(secretElixirsIds, 0, secretElixirsIdsResult, 0, arraySize);
		return secretElixirsIdsResult;
	}
	
	/**
	 * Unlike the small check, the partner is ignored here: with elixir 1 active, elixir 0 is still
	 * listed if inactive.
	 */
	public int[] getInactiveBigElixirsIds() {
		int[] secretElixirsIds = createSecretElixirsIdsArray(4);
		int inactiveElixirsCounter = 0;
		inactiveElixirsCounter = checkBigElixirInactiveness(secretElixirsIds, 0, inactiveElixirsCounter);
		inactiveElixirsCounter = checkBigElixirInactiveness(secretElixirsIds, 6, inactiveElixirsCounter);
		inactiveElixirsCounter = checkBigElixirInactiveness(secretElixirsIds, 2, inactiveElixirsCounter);
		inactiveElixirsCounter = checkBigElixirInactiveness(secretElixirsIds, 4, inactiveElixirsCounter);
		return createSecretElixirsIdsArrayResult(secretElixirsIds, inactiveElixirsCounter);
	}
	
	private int checkBigElixirInactiveness(int[] secretElixirsIds, 
			int bigElixirId, int inactiveElixirsCounter) {
		if (!elixirs[bigElixirId].isActive()) {
			secretElixirsIds[inactiveElixirsCounter++] = bigElixirId;
		}
		return inactiveElixirsCounter;
	}
	
	/**
	 * The order matters: defaults are written first, then reloaded to refresh the in-memory flags,
	 * and prices are recomputed last because they depend on those flags.
	 */
	public void resetElixirs() {
		for (int i = 0; i < elixirs.length; i++) {
			elixirs[i].saveDefaultToRMS();
		}
		loadElixirs();
		updateElixirPrices();
	}
	
	private void loadElixirs() {
		for (int i = 0; i < elixirs.length; i++) {
			elixirs[i].loadFromRMS();
		}
	}
	
	/**
	 * An active small elixir discounts its big partner, e.g. with elixir 1 active elixir 0 costs 6
	 * instead of 14. Each else branch restores the price given at construction.
	 */
	public void updateElixirPrices() {
		if (elixirs[1].isActive()) {
			elixirs[0].setPrice(6);
		} else {
			elixirs[0].setPrice(14);
		}
		if (elixirs[7].isActive()) {
			elixirs[6].setPrice(8);
		} else {
			elixirs[6].setPrice(14);
		}
		if (elixirs[3].isActive()) {
			elixirs[2].setPrice(10);
		} else {
			elixirs[2].setPrice(16);
		}
		if (elixirs[5].isActive()) {
			elixirs[4].setPrice(6);
		} else {
			elixirs[4].setPrice(14);
		}
	}
	
	public SecretCastleDefender[] getGates() {
		return gates;
	}
	
	/**
	 * Returns the first active gate in tier order, or null when none is active.
	 */
	public SecretCastleDefender getActiveGate() {
		return gates[0].isActive() ? gates[0] : 
			gates[1].isActive() ? gates[1] : 
			gates[2].isActive() ? gates[2] : null; 
	}
	
	public SecretGems[] getGems() {
		return gems;
	}
	
	public void resetSecretItemsParams() {
		// dragons.length also bounds catapults and gates; all three arrays have 3 entries.
		for (int i = 0; i < dragons.length; i++) {
			dragons[i].uninstallItem();
			catapults[i].uninstallItem();
			gates[i].uninstallItem();
		}
		// Flags are cleared in memory and defaults saved without reloading, so the following price
		// update sees no active elixirs and sets full prices.
		for (int i = 0; i < elixirs.length; i++) {
			elixirs[i].setUnlocked(false);
			elixirs[i].setActive(false);
			elixirs[i].saveDefaultToRMS();
		}
		updateElixirPrices();
	}
	
	public boolean isAllElixirsBought() {
		// Only the big elixirs 0, 2, 4 and 6 plus 8 to 11 are required; the small ones are not.
		// This check uses isActive, whereas the other checks use isUnlocked.
		return elixirs[0].isActive() && elixirs[6].isActive() &&
				elixirs[2].isActive() && elixirs[4].isActive() &&
				elixirs[9].isActive() && elixirs[8].isActive() &&
				elixirs[10].isActive() && elixirs[11].isActive();
	}
	
	public boolean isAllCastleUpgradesBought() {
		return isAllSecretItemsBought(dragons)
				&& isAllSecretItemsBought(gates)
				&& isAllSecretItemsBought(catapults);
	}
	
	public boolean isAllDefenceUnitsBought() {
		return isAllSecretItemsBought(defenceUnits);
	}
	
	/**
	 * Stops at the first locked item, and returns true for an empty array.
	 */
	private boolean isAllSecretItemsBought(AbstractSecretItem[] items) {
		boolean result = true;
		for (int i = 0; i < items.length; i++) {
			if (!items[i].isUnlocked()) {
				result = false;
				break;
			}
		}
		return result;
	}
	
	public static void setGameLogic(GameLogic gameLogic) {
		SecretItemsManager.gameLogic = gameLogic;
	}
	
}
