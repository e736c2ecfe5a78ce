/*
 * Shows the shop's top-level screen: a row of five icons, one per shop section, that the player
 * moves through and opens. loadSprites creates the sprites, setSpritesPositions places them, and
 * each frame paints them while drawSelectionMark lights the current icon; disposeSprites drops
 * them again, so every drawing and input method relies on loadSprites having run first. The enter
 * key or a tap on an icon opens that section, either through goToShopGems or by switching the game
 * to another shop menu state, and the back key returns to the campaign menu. Pending ShopGems
 * flags also redirect taps to the gems shop and drive think.
 */
package com.lannolor.fantasydefense.shop;

import com.lannolor.agave.MainLogic;
import com.lannolor.agave.ui.Sprite;
import com.lannolor.fantasydefense.GameLogic;

import javax.microedition.lcdui.Graphics;

public class ShopTypeSelection extends ShopSelection {

	/**
	 * Rack indices, matching the left-to-right order in which setSpritesPositions lays out the
	 * icons, so the value of getCurrRackItem picks both the highlighted icon and the action taken.
	 */
	protected static final int SHOP_GEMS = 0;
	protected static final int SHOP_ELIXIRS = 1;
	protected static final int SHOP_CASTLE_TYPE_SELECTION = 2;
	protected static final int SHOP_DEFENCE_UNITS = 3;
	protected static final int SHOP_CAMPAIGNS = 4;

	/**
	 * Created in loadSprites and set to null in disposeSprites; they are usable only between those
	 * two calls.
	 */
	private Sprite castleIconSprite;
	private Sprite unitIconSprite;
	private Sprite campaignIconSprite;
	private Sprite crystalIconSprite;
	private Sprite elixirIconSprite;
	private ShopManager shopManager;

	/**
	 * Item count handed to the base class; it has to equal the five rack constants above.
	 */
	private static final int SHOP_TYPE_SELECTION_AMOUNT = 5;

	public ShopTypeSelection(ShopManager _shopManager) {
		super(SHOP_TYPE_SELECTION_AMOUNT);
		shopManager = _shopManager;

	}

	@Override
	protected void loadSprites() {
		castleIconSprite = GameLogic.loadSprite(44);
		unitIconSprite = GameLogic.loadSprite(55);
		campaignIconSprite = GameLogic.loadSprite(59);
		crystalIconSprite = GameLogic.loadSprite(73);
		elixirIconSprite = GameLogic.loadSprite(74);
		ShopGems.backFromShop();
	}

	@Override
	protected void setSpritesPositions() {
		int space = 0;
		// The unit icon overlaps the campaign icon by a fifth of its width
		final int W = crystalIconSprite.getWidth() + castleIconSprite.getWidth() + elixirIconSprite.getWidth() + unitIconSprite.getWidth() * 4 / 5 + campaignIconSprite.getWidth() + space * 4;
		final int firstX = (MainLogic.width - W) / 2;

		crystalIconSprite.setPosition(firstX, getRackItemY(crystalIconSprite));
		elixirIconSprite.setPosition(getRackItemX(crystalIconSprite, space), getRackItemY(elixirIconSprite));
		castleIconSprite.setPosition(getRackItemX(elixirIconSprite, space), getRackItemY(castleIconSprite));
		unitIconSprite.setPosition(getRackItemX(castleIconSprite, space), getRackItemY(unitIconSprite));
		campaignIconSprite.setPosition(getRackItemX(unitIconSprite, space) - campaignIconSprite.getWidth() / 5, getRackItemY(campaignIconSprite));

	}

	@Override
	public void disposeSprites() {
		MainLogic.disposeImage(74);
		castleIconSprite = null;
		unitIconSprite = null;
		campaignIconSprite = null;
		crystalIconSprite = null;
		elixirIconSprite = null;

		MainLogic.disposeImage(73);
		MainLogic.disposeImage(59);
		MainLogic.disposeImage(55);
		MainLogic.disposeImage(44);

	}

	@Override
	protected void drawShopItems(Graphics g) {
		crystalIconSprite.paint(g);
		elixirIconSprite.paint(g);
		castleIconSprite.paint(g);
		unitIconSprite.paint(g);
		campaignIconSprite.paint(g);

	}

	@Override
	protected void drawShopItemDesc(Graphics g) {

	}

	/**
	 * Every icon is first reset to frame 0, so after each draw at most one icon, the current rack
	 * item, shows frame 1.
	 */
	protected void drawSelectionMark(Graphics g) {
		resetSelection();
		switch (getCurrRackItem()) {
			case SHOP_GEMS:
				crystalIconSprite.setFrame(1);
				break;
			case SHOP_ELIXIRS:
				elixirIconSprite.setFrame(1);
				break;
			case SHOP_CASTLE_TYPE_SELECTION:
				castleIconSprite.setFrame(1);
				break;
			case SHOP_CAMPAIGNS:
				campaignIconSprite.setFrame(1);
				break;
			case SHOP_DEFENCE_UNITS:
				unitIconSprite.setFrame(1);
				break;
		}

	}

	@Override
	protected void drawBottomIcons(Graphics g) {

	}

	protected void resetSelection() {
		crystalIconSprite.setFrame(0);
		elixirIconSprite.setFrame(0);
		castleIconSprite.setFrame(0);
		unitIconSprite.setFrame(0);
		campaignIconSprite.setFrame(0);

	}

	@Override
	protected void onEnterKeyPressed() {
		// Gems opens through goToShopGems; each of the other four switches GameLogic to its own
		// shop menu state.
		switch (getCurrRackItem()) {
			case SHOP_GEMS:
				goToShopGems();
				break;

			case SHOP_ELIXIRS:
				gameLogic.changeState(GameLogic.STATE_MENU, GameLogic.MENU_SHOP_ELIXIRS, 1, false);
				break;

			case SHOP_CASTLE_TYPE_SELECTION:
				gameLogic.changeState(GameLogic.STATE_MENU, GameLogic.MENU_SHOP_CASTLE_TYPE_SELECTION, 1, false);
				break;
			case SHOP_CAMPAIGNS:
				gameLogic.changeState(GameLogic.STATE_MENU, GameLogic.MENU_SHOP_CAMPAIGNS, 1, false);
				break;

			case SHOP_DEFENCE_UNITS:
				gameLogic.changeState(GameLogic.STATE_MENU, GameLogic.MENU_SHOP_DEFENCE_UNITS, 1, false);
				break;
		}
	}

	@Override
	protected void onBackKeyPressed() {

		// Back leaves the shop for the campaign menu.
		gameLogic.changeState(GameLogic.STATE_MENU, GameLogic.MENU_CAMPAIGN, 2, false);
	}

	@Override
	protected void setSelectionDesc() {
		// The title is the section's menu name and the body is a fixed entry of MainLogic.strings
		// for each item.
		switch (getCurrRackItem()) {

			case SHOP_ELIXIRS:
				setDescTextWithTitle(MainLogic.strings[128], gameLogic.getNameMenu(GameLogic.MENU_SHOP_ELIXIRS));
				break;
			case SHOP_GEMS:
				setDescTextWithTitle(MainLogic.strings[129], gameLogic.getNameMenu(GameLogic.MENU_SHOP_GEMS));
				break;
			case SHOP_CASTLE_TYPE_SELECTION:
				setDescTextWithTitle(MainLogic.strings[130], gameLogic.getNameMenu(GameLogic.MENU_SHOP_CASTLE_TYPE_SELECTION));
				break;
			case SHOP_DEFENCE_UNITS:
				setDescTextWithTitle(MainLogic.strings[127], gameLogic.getNameMenu(GameLogic.MENU_SHOP_DEFENCE_UNITS));
				break;
			case SHOP_CAMPAIGNS:
				setDescTextWithTitle(MainLogic.strings[126], gameLogic.getNameMenu(GameLogic.MENU_SHOP_CAMPAIGNS));
				break;
		}

	}

	@Override
	public void think() {
		// Per-frame work runs only while ShopGems.tapJoyClicked is set, and is handed to the gems
		// shop held by shopManager.
		if (ShopGems.tapJoyClicked) {
			shopManager.getShopGems().think();
		}

	}

	@Override
	public void pointerPressed(int x, int y) {
		// While ShopGems.tapGemsAdded is set, any tap, wherever it lands, goes to the gems shop.
		if (ShopGems.tapGemsAdded) {
			goToShopGems();
			return;
		}

		// Icons are tested only when the shared handler did not consume the tap.
		if (!onCommonPointerPressed(x, y)) {
			onRackItemPointerPressed(x, y);
		}
	}

	private boolean onRackItemPointerPressed(int x, int y) {
		// The || chain stops at the first icon that accepts the tap, so where icons overlap, the
		// one listed earlier wins.
		return onRackItemPointerPressed(x, y, crystalIconSprite, SHOP_GEMS)
		      || onRackItemPointerPressed(x, y, elixirIconSprite, SHOP_ELIXIRS)
		      || onRackItemPointerPressed(x, y, castleIconSprite, SHOP_CASTLE_TYPE_SELECTION) || onRackItemPointerPressed(x, y, unitIconSprite, SHOP_DEFENCE_UNITS) || onRackItemPointerPressed(x, y, campaignIconSprite, SHOP_CAMPAIGNS);
	}

	@Override
	public void pointerReleased(int x, int y) {

	}

	@Override
	public void pointerDragged(int x, int y) {

	}
}
