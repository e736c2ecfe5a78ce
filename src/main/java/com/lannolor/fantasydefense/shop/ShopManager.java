/*
 * Runs the shop menu by sending every lifecycle call (sprite loading and disposal, drawing, key
 * and pointer input, per-frame think) to one of nine sub-screen objects, picked by the game's
 * current sub-state. It also owns the scenery the sub-screens share: wall, curtains, boards, rack,
 * price tag and money window. It owns a scrollable description container too, which sub-screens
 * fill and lay out through protected helpers. Shared sprites load once and stay loaded while the
 * next sub-state is still a shop menu. Two persisted counters decide when a rotating purchase tip
 * appears over the type-selection screen. The class also records which state opened the gems shop,
 * so it can return there.
 */
package com.lannolor.fantasydefense.shop;

import com.lannolor.agave.MainLogic;
import com.lannolor.agave.MainScreen;
import com.lannolor.agave.menu.Cell;
import com.lannolor.agave.menu.Container;
import com.lannolor.agave.menu.Row;
import com.lannolor.agave.menu.TextLabel;
import com.lannolor.agave.ui.Sprite;
import com.lannolor.fantasydefense.FramedPaper;
import com.lannolor.fantasydefense.GameLogic;
import com.lannolor.fantasydefense.Tutorial;
import com.lannolor.fantasydefense.menu.WorldMap;
import com.lannolor.fantasydefense.shop.secret.SecretGems;
import com.lannolor.fantasydefense.shop.secret.SecretItemsManager;

import javax.microedition.lcdui.Graphics;

/**
 * The sub-shop objects are created once in the constructor and live as long as the manager, while
 * their sprites are loaded and released per sub-state through initSprites(int) and
 * disposeSprites(int).
 */
public class ShopManager implements ShopInteface {

    /**
     * Tip indices run 0 to 2 and index both the category check in initShopTip and the tip text at
     * strings[280 + index].
     */
    private static final int SHOP_TIP_CASTLE_UPGRADES = 0;
    private static final int SHOP_TIP_DEFENCE_UNITS = 1;
    private static final int SHOP_TIP_ELIXIRS = 2;
    /**
     * Count of tips; it is the modulus in updateCurrShopTipNumber and the bound of the search loop
     * in initShopTip.
     */
    private static final int SHOP_TIP_AMOUNT = 3;

    /**
     * A tip is eligible when the visit counter is a multiple of this value, e.g. counters 0, 3, 6
     * and 9.
     */
    private static final int SHOP_TIP_DISPLAY_FREQUENCY = 3;

    public static final int STATS_SOURCE_SHOP = 0;
    public static final int STATS_SOURCE_WORLDMAP = 1;
    public static final int STATS_SOURCE_GAME = 2;

    //~ Elixirs
    public static final int STATS_ITEM_ELIXIR_BIG_RANGE = 0;
    public static final int STATS_ITEM_ELIXIR_SMALL_RANGE = 1;
    public static final int STATS_ITEM_ELIXIR_BIG_ATTACK_SPEED = 2;
    public static final int STATS_ITEM_ELIXIR_SMALL_ATTACK_SPEED = 3;
    public static final int STATS_ITEM_ELIXIR_BIG_ATTACK_STRENGTH = 4;
    public static final int STATS_ITEM_ELIXIR_SMALL_ATTACK_STRENGTH = 5;
    public static final int STATS_ITEM_ELIXIR_BIG_ENEMY_SPEED_REDUCTION = 6;
    public static final int STATS_ITEM_ELIXIR_SMALL_ENEMY_SPEED_REDUCTION = 7;
    public static final int STATS_ITEM_ELIXIR_EXTRA_GOLD = 8;
    public static final int STATS_ITEM_ELIXIR_BURN = 9;
    public static final int STATS_ITEM_ELIXIR_FREEZE = 10;
    public static final int STATS_ITEM_ELIXIR_POISON = 11;

    //~ Dragons
    public static final int STATS_ITEM_DRAGON_WYWERN = 12;
    public static final int STATS_ITEM_DRAGON_DRAGON = 13;
    public static final int STATS_ITEM_DRAGON_HYDRA = 14;

    //~ Gates
    public static final int STATS_ITEM_GATE_WOODEN = 15;
    public static final int STATS_ITEM_GATE_IRON = 16;
    public static final int STATS_ITEM_GATE_STEEL = 17;

    //~ Enginery
    public static final int STATS_ITEM_ENGINERY_CATAPULT = 18;
    public static final int STATS_ITEM_ENGINERY_BALLISTA = 19;
    public static final int STATS_ITEM_ENGINERY_CANNON = 20;

    //~ Defence Units
    public static final int STATS_ITEM_DEFENCE_UNIT_ELF_HUNTER = 21;
    public static final int STATS_ITEM_DEFENCE_UNIT_PALADIN = 22;
    public static final int STATS_ITEM_DEFENCE_UNIT_WARLOCK = 23;

    //~ Lands
    public static final int STATS_ITEM_LAND_LONELIA = 24;
    public static final int STATS_ITEM_LAND_LAVIA = 25;

    /**
     * Owner used for state changes, the system font, menu title drawing and persistence through
     * getGData.
     */
    private GameLogic gameLogic;

    private FramedPaper framedPaper;
    private Tutorial tutorial;

    private ShopCampaigns shopCampaignes;
    private ShopCastleDragons shopDragons;
    private ShopDefenceUnits shopDefenceUnits;
    private ShopElixirs shopElixirs;

    private ShopTypeSelection shopTypeSelection;

    private ShopGems shopGems;

    private ShopCastleCatapults shopCatapults;
    private ShopCastleTypeSelection shopCastleDefenceUnitsTypeSelection;
    private ShopCastleGates shopGates;

    /**
     * Shared description box shown under the rack; every sub-state sends pointer events to it, and
     * it takes scroll keys unless a tip is showing.
     */
    private Container itemDesc;

    /**
     * Persisted visit count, incremented by visitShop and reset by resetShopParams; only its
     * remainder modulo 3 matters for tips.
     */
    private int rmsShopVisitCounter;
    /**
     * Persisted index (0 to 2) of the next tip category to try; it advances with wrap-around in
     * updateCurrShopTipNumber.
     */
    private int rmsCurrShopTipNumber;
    /**
     * Set true when initShopTip finds nothing to advertise; while true, isShopTipDisplayed is
     * false whatever the visit counter is.
     */
    private boolean tipShown;

    /**
     * Origin state and sub-state of the gems shop, used by goToScreenBeforeGemsShop; both are -1
     * after resetShopGemsAfterGemsQuestionSettings.
     */
    private int shopGemsFromState;
    private int shopGemsFromSubState;
    private boolean gemsShopAfterQuestion;

    /**
     * Doubles as the loaded flag for all common sprites: loadCommonSprites checks it for null and
     * disposeCommonSprites sets it back to null.
     */
    private Sprite moneyWindowSprite;
    private Sprite crystalIconSprite;
    /**
     * Crystal icon position inside the price tag, computed by setPriceCrystalPosition and read by
     * drawShopPriceSprite(Graphics).
     */
    private int priceIconSpriteX;
    private int priceIconSpriteY;

    private Sprite sashSprite;
    private Sprite curtainSideSprite;
    private Sprite curtainUpperSprite;
    private Sprite wallSprite;
    private Sprite fronBoardSprite;
    private Sprite boardSprite;
    private Sprite rackSprite;
    private Sprite priceSprite;

    private Sprite padlockSprite;
    private Sprite activeSprite;

    /**
     * True when itemDesc holds a title row, which makes drawItemDesc draw a separator line under
     * it.
     */
    private boolean descWithTitle;

    /**
     * Each sub-shop receives its own item array from the SecretItemsManager singleton, and the
     * type selection receives this manager. No sprites are loaded here, so initSprites(int) must
     * run before draw or any layout helper that reads a sprite.
     */
    public ShopManager(GameLogic gameLogic, WorldMap worldMap, Tutorial inTutorial) {
        this.gameLogic = gameLogic;

        tutorial = inTutorial;
        framedPaper = new FramedPaper();

        SecretItemsManager secretItemsManager = SecretItemsManager.getInstance();
        shopCampaignes = new ShopCampaigns(secretItemsManager.getCampaigns(), worldMap);
        shopDragons = new ShopCastleDragons(secretItemsManager.getDragons());
        shopDefenceUnits = new ShopDefenceUnits(secretItemsManager.getDefenceUnits());
        shopElixirs = new ShopElixirs(secretItemsManager.getElixirs());
        shopTypeSelection = new ShopTypeSelection(this);
        shopGems = new ShopGems(secretItemsManager.getGems());
        shopCatapults = new ShopCastleCatapults(secretItemsManager.getCatapults());
        shopCastleDefenceUnitsTypeSelection = new ShopCastleTypeSelection();
        shopGates = new ShopCastleGates(secretItemsManager.getGates());

        itemDesc = new Container(MainLogic.width, MainLogic.height, 154);
        FramedPaper.setContainerParams(itemDesc);

        gemsShopAfterQuestion = false;
    }

    /**
     * The interface's no-argument form does nothing; the work needs the sub-state and is done in
     * initSprites(int).
     */
    @Override
    public void initSprites() {
    }

    /**
     * Common sprites must load first, because the tutorial and the tip read the already-positioned
     * rack and board sprites for their bounds.
     */
    public void initSprites(int subState) {
        loadCommonSprites();

        switch (subState) {
            case GameLogic.MENU_SHOP_TYPE_SELECTION:
                shopTypeSelection.initSprites();

                // The shop tutorial takes precedence: while it is active, the tip is never
                // initialised.
                if (tutorial.isShopTutorial()) {
                    tutorial.initShopTutorial(rackSprite.getX(),
                                              rackSprite.getX() + rackSprite.getWidth(),
                                              boardSprite.getY(),
                                              boardSprite.getHeight());
                } else if (isShopTipDisplayed()) {
                    initShopTip();
                }
                break;
            case GameLogic.MENU_SHOP_CAMPAIGNS:
                shopCampaignes.initSprites();
                break;
            case GameLogic.MENU_SHOP_DEFENCE_UNITS:
                shopDefenceUnits.initSprites();
                break;
            case GameLogic.MENU_SHOP_ELIXIRS:
                shopElixirs.initSprites();
                break;
            case GameLogic.MENU_SHOP_GEMS:
                shopGems.initSprites();
                break;
            case GameLogic.MENU_SHOP_CASTLE_TYPE_SELECTION:
                shopCastleDefenceUnitsTypeSelection.initSprites();
                break;
            case GameLogic.MENU_SHOP_CASTLE_DRAGONS:
                shopDragons.initSprites();
                break;
            case GameLogic.MENU_SHOP_CASTLE_CATAPULTS:
                shopCatapults.initSprites();
                break;
            case GameLogic.MENU_SHOP_CASTLE_GATES:
                shopGates.initSprites();
                break;
        }
    }

    /**
     * Starting at the stored index, tries at most three categories and skips each one whose items
     * are all bought. Example: stored index 0, all castle upgrades bought, defence units not: the
     * index moves to 1, the loop stops, and tip 1 is shown. If every category is bought, three
     * advances bring the index back to its start value and only tipShown is set.
     */
    private void initShopTip() {
        SecretItemsManager secretItemsManager = SecretItemsManager.getInstance();
        boolean tutorialDisplayed = false;
        for (int i = 0; i < SHOP_TIP_AMOUNT; i++) {
            switch (rmsCurrShopTipNumber) {
                case SHOP_TIP_CASTLE_UPGRADES:
                    if (secretItemsManager.isAllCastleUpgradesBought()) {
                        updateCurrShopTipNumber();
                    } else {
                        tutorialDisplayed = true;
                    }
                    break;
                case SHOP_TIP_DEFENCE_UNITS:
                    if (secretItemsManager.isAllDefenceUnitsBought()) {
                        updateCurrShopTipNumber();
                    } else {
                        tutorialDisplayed = true;
                    }
                    break;
                case SHOP_TIP_ELIXIRS:
                    if (secretItemsManager.isAllElixirsBought()) {
                        updateCurrShopTipNumber();
                    } else {
                        tutorialDisplayed = true;
                    }
                    break;
            }

            // Stop at the first category that still has something to buy, so the index keeps
            // pointing at it.
            if (tutorialDisplayed) {
                break;
            }
        }

        // Tips 0, 1 and 2 select rack items 2, 3 and 1, so the highlighted item and its
        // description match the tip text.
        if (tutorialDisplayed) {
            // Set current type selection item and its description
            switch (rmsCurrShopTipNumber) {
                case SHOP_TIP_CASTLE_UPGRADES:
                    shopTypeSelection.setCurrRackItem(2);
                    break;
                case SHOP_TIP_DEFENCE_UNITS:
                    shopTypeSelection.setCurrRackItem(3);
                    break;
                case SHOP_TIP_ELIXIRS:
                    shopTypeSelection.setCurrRackItem(1);
                    break;
            }
            shopTypeSelection.setSelectionDesc();

            tutorial.initShopTipTutorial(
                    MainLogic.strings[280 + rmsCurrShopTipNumber],
                    rackSprite.getX(),
                    rackSprite.getX() + rackSprite.getWidth(),
                    boardSprite.getY(),
                    boardSprite.getHeight());
            // Advancing and saving after showing means the next eligible visit starts with the
            // following category, e.g. tip 2 shown leaves index 0 stored.
            updateCurrShopTipNumber();
            saveCurrShopTipNumberToRMS();
        } else {
            // Nothing to advertise, so the screen behaves as normal type selection with input
            // going to shopTypeSelection.
            setTipShown(true);
        }
    }

    /**
     * The null check makes repeated calls cheap when moving between shop sub-states, since
     * disposeCommonSprites keeps these sprites while the next sub-state is still a shop menu.
     */
    private void loadCommonSprites() {
        if (moneyWindowSprite == null) {
            framedPaper.loadSprites();
            moneyWindowSprite = GameLogic.loadSprite(220);
            crystalIconSprite = GameLogic.loadSprite(151);
            sashSprite = GameLogic.loadSprite(12);
            curtainSideSprite = GameLogic.loadSprite(6);
            curtainUpperSprite = GameLogic.loadSprite(80);
            wallSprite = GameLogic.loadSprite(45);
            fronBoardSprite = GameLogic.loadSprite(61);
            boardSprite = GameLogic.loadSprite(13);
            rackSprite = GameLogic.loadSprite(40);
            priceSprite = GameLogic.loadSprite(69);
            padlockSprite = GameLogic.loadSprite(130);
            activeSprite = GameLogic.loadSprite(138);
            // Positions depend only on screen and sprite sizes, so they are computed once per load
            // and not each frame.
            setCommonSpritesPositions();
        }
    }

    /**
     * The board sits directly above the front board at the bottom of the screen. On screens
     * shorter than 480 it is pushed down by a third of its height. Example: height 320, front
     * board 40 and board 90 give y = 190, then 190 + 30 = 220. The rack is centred horizontally at
     * 3/8 of the height (120 here).
     */
    private void setCommonSpritesPositions() {
        gameLogic.setSashSpritePosition(sashSprite);

        boardSprite.setPosition(0, MainLogic.height - fronBoardSprite.getHeight() - boardSprite.getHeight());
        if (MainLogic.height < 480) {
            boardSprite.setPosition(boardSprite.getX(), boardSprite.getY() + boardSprite.getHeight() / 3);
        }

        rackSprite.setPosition((MainLogic.width - rackSprite.getWidth()) / 2,
                               MainLogic.height * 3 / 8);

        // Right-aligned with a margin of width/24, with its lower 3/5 overlapping the top edge of
        // the board.
        priceSprite.setPosition(MainLogic.width - MainLogic.width / 24 - priceSprite.getWidth(),
                                boardSprite.getY() - (priceSprite.getHeight() * 3 / 5));
    }

    /**
     * Centres the group of crystal, gap and price digits within the left 15/19 of the price tag,
     * and centres the crystal vertically. Example: tag x 200 and width 95, crystal width 18 (gap
     * 6), digits 24: group 48, area 75, x = 200 + (75 - 48) / 2 = 213. Call it before
     * drawShopPriceSprite.
     */
    protected void setPriceCrystalPosition(int price) {
        int priceIconTotalWidth = getCrystalIconSprite().getWidth() + getCrystalAndPriceSpace() + GameLogic._gNumbers.getWidth(price);
        priceIconSpriteX = getPriceSprite().getX() + (((getPriceSprite().getWidth() * 15 / 19) - priceIconTotalWidth) / 2);
        priceIconSpriteY = getPriceSprite().getY() + (getPriceSprite().getHeight() - getCrystalIconSprite().getHeight()) / 2;
    }

    /**
     * One third of the crystal width; the same gap is used for centring and for drawing the
     * number, so the two stay aligned.
     */
    protected int getCrystalAndPriceSpace() {
        return crystalIconSprite.getWidth() / 3;
    }

    @Override
    public void disposeSprites() {
    }

    /**
     * Releases the active sub-screen's sprites first and then the common ones, which are only
     * freed when the next sub-state is not a shop menu.
     */
    public void disposeSprites(int subState) {
        switch (subState) {
            case GameLogic.MENU_SHOP_TYPE_SELECTION:
                shopTypeSelection.disposeSprites();
                break;
            case GameLogic.MENU_SHOP_CAMPAIGNS:
                shopCampaignes.disposeSprites();
                break;
            case GameLogic.MENU_SHOP_DEFENCE_UNITS:
                shopDefenceUnits.disposeSprites();
                break;
            case GameLogic.MENU_SHOP_ELIXIRS:
                shopElixirs.disposeSprites();
                break;
            case GameLogic.MENU_SHOP_GEMS:
                shopGems.disposeSprites();
                break;
            case GameLogic.MENU_SHOP_CASTLE_TYPE_SELECTION:
                shopCastleDefenceUnitsTypeSelection.disposeSprites();
                break;
            case GameLogic.MENU_SHOP_CASTLE_DRAGONS:
                shopDragons.disposeSprites();
                break;
            case GameLogic.MENU_SHOP_CASTLE_CATAPULTS:
                shopCatapults.disposeSprites();
                break;
            case GameLogic.MENU_SHOP_CASTLE_GATES:
                shopGates.disposeSprites();
                break;
        }

        disposeCommonSprites();
    }

    /**
     * The image ids here must match those loaded in loadCommonSprites. Nulling the fields re-arms
     * the null check there, so a later shop entry reloads and repositions everything.
     */
    private void disposeCommonSprites() {
        if (!gameLogic.isShopMenu(MainLogic.getGameNextSubState())) {
            framedPaper.disposeSprites();
            MainLogic.disposeImage(220);
            MainLogic.disposeImage(151);
            MainLogic.disposeImage(12);
            MainLogic.disposeImage(6);
            MainLogic.disposeImage(80);
            MainLogic.disposeImage(45);
            MainLogic.disposeImage(61);
            MainLogic.disposeImage(13);
            MainLogic.disposeImage(40);
            MainLogic.disposeImage(69);
            MainLogic.disposeImage(130);
            MainLogic.disposeImage(138);

            moneyWindowSprite = null;
            crystalIconSprite = null;
            sashSprite = null;
            curtainSideSprite = null;
            curtainUpperSprite = null;
            wallSprite = null;
            fronBoardSprite = null;
            boardSprite = null;
            rackSprite = null;
            priceSprite = null;
            padlockSprite = null;
            activeSprite = null;
        }
    }

    /**
     * Scenery is painted first so that each sub-screen draws on top of it.
     */
    @Override
    public void draw(Graphics g) {
        drawCommonSprites(g);

        // Draw specific sprites
        switch (MainLogic.getGameSubState()) {
            case GameLogic.MENU_SHOP_TYPE_SELECTION:
                shopTypeSelection.draw(g);

                // During the shop tutorial the selection is reset every frame, so no rack item
                // stays highlighted under the tutorial overlay.
                if (tutorial.isShopTutorial()) {
                    tutorial.draw(g);
                    shopTypeSelection.resetSelection();
                } else if (isShopTipDisplayed()) {
                    tutorial.draw(g);
                    // Blinks the highlighted item: counter values 8 to 15 of each 16 show the
                    // mark, 0 to 7 hide it.
                    boolean showTipSelection = MainLogic.counter % 16 > 7;
                    if (showTipSelection) {
                        shopTypeSelection.drawSelectionMark(g);
                    } else {
                        shopTypeSelection.resetSelection();
                    }
                } else {
                    // Only normal type selection shows the enter and back icons and the
                    // description box.
                    shopTypeSelection.drawSelectionMark(g);
                    shopTypeSelection.drawEnterAndBackIcons(g);
                    drawItemDesc(g);
                }
                break;
            case GameLogic.MENU_SHOP_CAMPAIGNS:
                shopCampaignes.draw(g);
                break;
            case GameLogic.MENU_SHOP_DEFENCE_UNITS:
                shopDefenceUnits.draw(g);
                break;
            case GameLogic.MENU_SHOP_ELIXIRS:
                shopElixirs.draw(g);
                break;
            case GameLogic.MENU_SHOP_GEMS:
                // Confirmation overlay: the gradient is tiled across the full width at the
                // vertical centre, then the text is drawn. No icons are drawn while sending; after
                // sending finishes only the enter icon is drawn.
                if (ShopGems.confirmation) {
                    for (int i = 0; i < GameLogic.width; i += shopGems.gradientSms.getWidth()) {
                        shopGems.gradientSms.setPosition(i, (GameLogic.height - shopGems.gradientSms.getHeight()) / 2);
                        shopGems.gradientSms.paint(g);
                    }

                    shopGems.text.draw(g);

                    if (!ShopGems.smsSending) {
                        if (ShopGems.smsSendingFinished) {
                            GameLogic.drawEnterIcon(g);
                        } else {
                            shopGems.drawBottomIcons(g);
                        }
                    }
                } else {
                    // Repositioned every frame, centred horizontally at 9/14 of the sash height
                    // below the sash top.
                    shopGems.tapJoy.setPosition((GameLogic.width - shopGems.tapJoy.getWidth()) / 2,
                            sashSprite.getY() + (sashSprite.getHeight() * 9 / 14));
                    shopGems.draw(g);
                }
                break;
            case GameLogic.MENU_SHOP_CASTLE_TYPE_SELECTION:
                shopCastleDefenceUnitsTypeSelection.draw(g);
                break;
            case GameLogic.MENU_SHOP_CASTLE_DRAGONS:
                shopDragons.draw(g);
                break;
            case GameLogic.MENU_SHOP_CASTLE_CATAPULTS:
                shopCatapults.draw(g);
                break;
            case GameLogic.MENU_SHOP_CASTLE_GATES:
                shopGates.draw(g);
                break;
        }
    }

    /**
     * Paints back to front: wall, curtains, front board, board, rack, sash with title, then money
     * window. The wall starts half a tile above the bottom of the upper curtain and repeats until
     * one tile past the board top, so no gap shows behind the board.
     */
    private void drawCommonSprites(Graphics g) {
        // Draw common sprites
        int wallY = curtainUpperSprite.getHeight() - wallSprite.getHeight() / 2;
        for (; wallY < (boardSprite.getY() + wallSprite.getHeight()); wallY += wallSprite.getHeight()) {
            wallSprite.setPosition(0, wallY);
            wallSprite.paint(g);
        }

        // Starts one tile to the left of the left side curtain's inner edge and ends one tile past
        // the right one, so the tiled upper curtain reaches both side curtains.
        int x = curtainSideSprite.getWidth() - curtainUpperSprite.getWidth();
        for (; x < MainLogic.width - curtainSideSprite.getWidth() + curtainUpperSprite.getWidth(); x += curtainUpperSprite.getWidth()) {
            curtainUpperSprite.setPosition(x, 0);
            curtainUpperSprite.paint(g);
        }

        // The same sprite draws both side curtains; the transform is set back to 0 before the
        // right one and stays 0 for the next frame.
        curtainSideSprite.setTransform(2);
        curtainSideSprite.setPosition(0, 0);
        curtainSideSprite.paint(g);
        curtainSideSprite.setTransform(0);
        curtainSideSprite.setPosition(MainLogic.width - curtainSideSprite.getWidth(), 0);
        curtainSideSprite.paint(g);

        // Draw front board
        for (int i = 0; i < MainLogic.width; i += fronBoardSprite.getWidth()) {
            fronBoardSprite.setPosition(i, MainLogic.height - fronBoardSprite.getHeight());
            fronBoardSprite.paint(g);
        }

        boardSprite.paint(g);

        rackSprite.paint(g);

        sashSprite.paint(g);
        gameLogic.drawMenuTitle(g, sashSprite.getY(), sashSprite.getHeight());

        drawMoneyWindow(g, moneyWindowSprite, crystalIconSprite);
    }

    /**
     * Static so other screens can draw the gem balance with their own sprites. The window is
     * centred horizontally and vertically inside the bottom icon strip. The crystal and the number
     * form one group whose width is the digits plus 5/3 of the crystal width. Example: window x
     * 100, width 120, crystal 18 (space 30), digits 40: crystal x = 100 + (120 - 40 - 30) / 2 =
     * 125, number x = 155.
     */
    public static void drawMoneyWindow(Graphics g, Sprite moneyWindowSprite, Sprite crystalIconSprite) {
        // recalculate the positions for draw
        int moneyWindowY = MainLogic.height - MainLogic.icons.getHeight() + (MainLogic.icons.getHeight() - moneyWindowSprite.getHeight()) / 2;
        moneyWindowSprite.setPosition((MainLogic.width - moneyWindowSprite.getWidth()) / 2, moneyWindowY);
        moneyWindowSprite.paint(g);

        int goldSpace = crystalIconSprite.getWidth() * 5 / 3;
        int crystalIconX = getCrystalIconX(GameLogic._gNumbers.getWidth(SecretGems.getTotalGems()), moneyWindowSprite, crystalIconSprite);
        int crystalIconY = getCrystalIconY(crystalIconSprite);
        crystalIconSprite.setPosition(crystalIconX, crystalIconY);
        crystalIconSprite.paint(g);

        GameLogic._gNumbers.drawNumber(g,
                SecretGems.getTotalGems(),
                crystalIconSprite.getX() + goldSpace,
                MainLogic.height - (MainLogic.icons.getHeight() / 2) - GameLogic._gNumbers.getHeight() / 2,
                Graphics.LEFT | Graphics.TOP);
    }

    /**
     * Purchased items show no price tag at all. The number sits right of the crystal, separated by
     * getCrystalAndPriceSpace, with its top aligned with the crystal's top.
     */
    protected void drawShopPriceSprite(Graphics g, int price, boolean isPurchased) {
        if (!isPurchased) {
            drawShopPriceSprite(g);
            GameLogic._gNumbers.drawNumber(g,
                    price,
                    crystalIconSprite.getX() + crystalIconSprite.getWidth() + getCrystalAndPriceSpace(),
                    crystalIconSprite.getY(),
                    Graphics.LEFT | Graphics.TOP);
        }
    }

    /**
     * Draws only the tag and crystal, with no number.
     */
    protected void drawShopPriceSprite(Graphics g, String price) {
        drawShopPriceSprite(g);
    }

    /**
     * The crystal sprite is shared with the money window, which moves it each frame, so its stored
     * tag position must be restored before painting.
     */
    private void drawShopPriceSprite(Graphics g) {
        priceSprite.paint(g);
        crystalIconSprite.setPosition(priceIconSpriteX, priceIconSpriteY);
        crystalIconSprite.paint(g);
    }

    /**
     * The separator is drawn under a clip set to the container, and the previous clip is restored
     * so later drawing is not cut off. Its y adds the container's getTransY, so the line moves
     * with the scrolled text.
     */
    protected void drawItemDesc(Graphics g) {
        GameLogic.setMenuScrollbarColor();
        framedPaper.drawWideLowFramedPaper(g);

        if (isDescWithTitle()) {
            // draw horizontal line
            int oldClipX = g.getClipX();
            int oldClipY = g.getClipY();
            int oldClipW = g.getClipWidth();
            int oldClipH = g.getClipHeight();
            g.setClip(itemDesc.getX(), itemDesc.getY(), itemDesc.getWidth(), itemDesc.getHeight());
            g.setColor(0xffc8bc7a);
            g.drawLine(itemDesc.getX(),
                    getTitleStressY() + itemDesc.getTransY(),
                    itemDesc.getX() + itemDesc.getWidth() - framedPaper.getHorizontalPaperMargin(),
                    getTitleStressY() + itemDesc.getTransY());
            g.setClip(oldClipX, oldClipY, oldClipW, oldClipH);
        }

        // Draw text
        itemDesc.setPosition(itemDesc.getX(), itemDesc.getY());
        itemDesc.draw(g);
    }

    /**
     * Puts the separator at 11/12 of the first row's height below the container top, e.g. a
     * 24-pixel title row gives an offset of 22. It needs at least one row in itemDesc.
     */
    protected int getTitleStressY() {
        int firstRowHeight = itemDesc.getRowAt(0).getHeight();
        return itemDesc.getY() + (firstRowHeight * 11 / 12);
    }

    /**
     * Centres the crystal plus the number within the window, with the number starting 5/3 of a
     * crystal width after the crystal.
     */
    private static int getCrystalIconX(int width, Sprite moneyWindowSprite, Sprite crystalIconSprite) {
        return moneyWindowSprite.getX() + ((moneyWindowSprite.getWidth() - width - (crystalIconSprite.getWidth() * 5 / 3)) / 2);
    }

    /**
     * Vertically centres the crystal inside the bottom icon strip.
     */
    private static int getCrystalIconY(Sprite crystalIconSprite) {
        return MainLogic.height - (MainLogic.icons.getHeight() / 2) - crystalIconSprite.getHeight() / 2;
    }

    /**
     * On type selection, keys go to the tutorial while the shop tutorial or a tip is active. After
     * the sub-screen handles the key, scroll keys also reach the description box, except while a
     * tip is displayed.
     */
    @Override
    public void keyPressed(int keyCode) {
        switch (MainLogic.getGameSubState()) {
            case GameLogic.MENU_SHOP_TYPE_SELECTION:
                if (tutorial.isShopTutorial() || isShopTipDisplayed()) {
                    tutorial.keyPressed(keyCode);
                } else {
                    shopTypeSelection.keyPressed(keyCode);
                }
                break;
            case GameLogic.MENU_SHOP_CAMPAIGNS:
                shopCampaignes.keyPressed(keyCode);
                break;
            case GameLogic.MENU_SHOP_DEFENCE_UNITS:
                shopDefenceUnits.keyPressed(keyCode);
                break;
            case GameLogic.MENU_SHOP_ELIXIRS:
                shopElixirs.keyPressed(keyCode);
                break;
            case GameLogic.MENU_SHOP_GEMS:
                shopGems.keyPressed(keyCode);
                break;
            case GameLogic.MENU_SHOP_CASTLE_TYPE_SELECTION:
                shopCastleDefenceUnitsTypeSelection.keyPressed(keyCode);
                break;
            case GameLogic.MENU_SHOP_CASTLE_DRAGONS:
                shopDragons.keyPressed(keyCode);
                break;
            case GameLogic.MENU_SHOP_CASTLE_CATAPULTS:
                shopCatapults.keyPressed(keyCode);
                break;
            case GameLogic.MENU_SHOP_CASTLE_GATES:
                shopGates.keyPressed(keyCode);
                break;
        }

        if (!isShopTipDisplayed()) {
            keyPressedCommon(keyCode);
        }
    }

    /**
     * True only when the visit counter is a multiple of three and initShopTip or another caller
     * has not yet marked the tip as shown.
     */
    private boolean isShopTipDisplayed() {
        return isShopTipShouldBeDisplayed() && !tipShown;
    }

    /**
     * Only key codes 9 and 15 and the up and down keys scroll the description; all other keys are
     * left to the sub-screens.
     */
    private void keyPressedCommon(int keyCode) {
        switch (keyCode) {
            case 9:
            case 15:
            case MainScreen.KEY_UP:
            case MainScreen.KEY_DOWN:
                itemDesc.keyPressed(keyCode);
                break;
        }
    }

    /**
     * Unlike keys, every pointer press also goes to the description box, whatever the sub-state
     * and even while the tutorial or a tip is active.
     */
    @Override
    public void pointerPressed(int gameX, int gameY) {
        switch (MainLogic.getGameSubState()) {
            case GameLogic.MENU_SHOP_TYPE_SELECTION:
                if (tutorial.isShopTutorial() || isShopTipDisplayed()) {
                    tutorial.pointerPressed(gameX, gameY);
                } else {
                    shopTypeSelection.pointerPressed(gameX, gameY);
                }
                break;
            case GameLogic.MENU_SHOP_CAMPAIGNS:
                shopCampaignes.pointerPressed(gameX, gameY);
                break;
            case GameLogic.MENU_SHOP_DEFENCE_UNITS:
                shopDefenceUnits.pointerPressed(gameX, gameY);
                break;
            case GameLogic.MENU_SHOP_ELIXIRS:
                shopElixirs.pointerPressed(gameX, gameY);
                break;
            case GameLogic.MENU_SHOP_GEMS:
                shopGems.pointerPressed(gameX, gameY);
                break;
            case GameLogic.MENU_SHOP_CASTLE_TYPE_SELECTION:
                shopCastleDefenceUnitsTypeSelection.pointerPressed(gameX, gameY);
                break;
            case GameLogic.MENU_SHOP_CASTLE_DRAGONS:
                shopDragons.pointerPressed(gameX, gameY);
                break;
            case GameLogic.MENU_SHOP_CASTLE_CATAPULTS:
                shopCatapults.pointerPressed(gameX, gameY);
                break;
            case GameLogic.MENU_SHOP_CASTLE_GATES:
                shopGates.pointerPressed(gameX, gameY);
                break;
        }
        itemDesc.pointerPressed(gameX, gameY);
    }

    /**
     * Follows the same routing as pointerPressed, and the description box always receives the
     * release.
     */
    @Override
    public void pointerReleased(int gameX, int gameY) {
        switch (MainLogic.getGameSubState()) {
            case GameLogic.MENU_SHOP_TYPE_SELECTION:
                if (tutorial.isShopTutorial() || isShopTipDisplayed()) {
                    tutorial.pointerReleased(gameX, gameY);
                } else {
                    shopTypeSelection.pointerReleased(gameX, gameY);
                }
                break;
            case GameLogic.MENU_SHOP_CAMPAIGNS:
                shopCampaignes.pointerReleased(gameX, gameY);
                break;
            case GameLogic.MENU_SHOP_DEFENCE_UNITS:
                shopDefenceUnits.pointerReleased(gameX, gameY);
                break;
            case GameLogic.MENU_SHOP_ELIXIRS:
                shopElixirs.pointerReleased(gameX, gameY);
                break;
            case GameLogic.MENU_SHOP_GEMS:
                shopGems.pointerReleased(gameX, gameY);
                break;
            case GameLogic.MENU_SHOP_CASTLE_TYPE_SELECTION:
                shopCastleDefenceUnitsTypeSelection.pointerReleased(gameX, gameY);
                break;
            case GameLogic.MENU_SHOP_CASTLE_DRAGONS:
                shopDragons.pointerReleased(gameX, gameY);
                break;
            case GameLogic.MENU_SHOP_CASTLE_CATAPULTS:
                shopCatapults.pointerReleased(gameX, gameY);
                break;
            case GameLogic.MENU_SHOP_CASTLE_GATES:
                shopGates.pointerReleased(gameX, gameY);
                break;
        }
        itemDesc.pointerReleased(gameX, gameY);
    }

    /**
     * Follows the same routing as pointerPressed, and the description box always receives the
     * drag, which lets it scroll on any shop screen.
     */
    @Override
    public void pointerDragged(int gameX, int gameY) {
        switch (MainLogic.getGameSubState()) {
            case GameLogic.MENU_SHOP_TYPE_SELECTION:
                if (tutorial.isShopTutorial() || isShopTipDisplayed()) {
                    tutorial.pointerDragged(gameX, gameY);
                } else {
                    shopTypeSelection.pointerDragged(gameX, gameY);
                }
                break;
            case GameLogic.MENU_SHOP_CAMPAIGNS:
                shopCampaignes.pointerDragged(gameX, gameY);
                break;
            case GameLogic.MENU_SHOP_DEFENCE_UNITS:
                shopDefenceUnits.pointerDragged(gameX, gameY);
                break;
            case GameLogic.MENU_SHOP_ELIXIRS:
                shopElixirs.pointerDragged(gameX, gameY);
                break;
            case GameLogic.MENU_SHOP_GEMS:
                shopGems.pointerDragged(gameX, gameY);
                break;
            case GameLogic.MENU_SHOP_CASTLE_TYPE_SELECTION:
                shopCastleDefenceUnitsTypeSelection.pointerDragged(gameX, gameY);
                break;
            case GameLogic.MENU_SHOP_CASTLE_DRAGONS:
                shopDragons.pointerDragged(gameX, gameY);
                break;
            case GameLogic.MENU_SHOP_CASTLE_CATAPULTS:
                shopCatapults.pointerDragged(gameX, gameY);
                break;
            case GameLogic.MENU_SHOP_CASTLE_GATES:
                shopGates.pointerDragged(gameX, gameY);
                break;
        }
        itemDesc.pointerDragged(gameX, gameY);
    }

    /**
     * Chains items left to right: the next item starts after this sprite's right edge plus the
     * spacing.
     */
    protected int getRackItemX(Sprite sprite, int itemsSpace) {
        return sprite.getX() + sprite.getWidth() + itemsSpace;
    }

    /**
     * Places an item so its bottom edge rests on the vertical middle of the rack.
     */
    protected int getRackItemY(Sprite sprite) {
        return rackSprite.getY() + (rackSprite.getHeight() / 2) - sprite.getHeight();
    }

    protected int getRackBottomY() {
        return rackSprite.getY() + rackSprite.getHeight();
    }

    /**
     * Centres a row of items with equal spacing between them. Example: widths 40, 50 and 40 with
     * spacing 10 give 150, so on a 240-wide screen the first item starts at 45.
     */
    protected int getFirstRackItemX(int itemsSpace, Sprite[] items) {
        int fullWidth = 0;
        for (int i = 0; i < items.length; i++) {
            fullWidth += items[i].getWidth();
        }
        fullWidth += (items.length - 1) * itemsSpace;
        return (MainLogic.width - fullWidth) / 2;
    }

    /**
     * The frame must be placed first, because the container's size and position are both read from
     * the paper's metrics.
     */
    protected void setFramedPaperPosition(int paperY, int paperHeight) {
        framedPaper.setFramePosition(paperY, paperHeight);

        setItemDescDefaultSize();
        itemDesc.setPosition(framedPaper.getPaperX() + framedPaper.getHorizontalPaperMargin(),
                framedPaper.getPaperY() - framedPaper.getVMargin() + framedPaper.getVerticalPaperMargin());
    }

    protected void setItemDescDefaultSize() {
        setShopContainerDefaultSize(itemDesc, framedPaper);
    }

    /**
     * Width is the wide paper minus both horizontal margins. Height is the low paper minus both
     * vertical paper margins plus twice getVMargin, matching the upward shift by getVMargin in
     * setFramedPaperPosition.
     */
    public static void setShopContainerDefaultSize(Container container, FramedPaper framedPaper) {
        container.setSize(framedPaper.getWidePaperWidth() - (framedPaper.getHorizontalPaperMargin() * 2),
                framedPaper.getLowPaperHeight() - (framedPaper.getVerticalPaperMargin() * 2) + (framedPaper.getVMargin() * 2));
    }

    /**
     * Clears the title flag so drawItemDesc draws no separator for plain text.
     */
    protected void setDescText(String text) {
        setDescWithTitle(false);
        itemDesc.setText(text, null, 1, gameLogic.getSystemFont(), null, 6);
    }

    /**
     * Builds a title row forced to the container width and a text row, separated by 5 pixels in
     * the height calculation. Example: container height 100, title row 20 and text row 30 give 55,
     * which is less than 100, so a filler row of 100 - (55 + 5) = 40 is added.
     */
    protected void setDescTextWithTitle(String text, String title) {
        setDescWithTitle(true);
        TextLabel textLabelTitle = createTextLabel(title);
        textLabelTitle.setAnchor(4);

        TextLabel textLabelText = createTextLabel(text);
        textLabelText.setAnchor(4);

        Row[] rows = new Row[2];
        rows[0] = new Row(itemDesc.getWidth(), new Cell[]{textLabelTitle});
        rows[0].setSize(itemDesc.getWidth(), rows[0].getHeight());
        rows[1] = new Row(itemDesc.getWidth(), new Cell[]{textLabelText});

        int verticalSpace = 5;

        itemDesc.setRows(rows, 3);
        // The position is set again right after replacing the rows, and once more after the filler
        // row is added.
        itemDesc.setPosition(itemDesc.getX(), itemDesc.getY());

        int restRowsHeight = rows[0].getHeight() + verticalSpace + rows[1].getHeight();
        if (restRowsHeight < itemDesc.getHeight()) {
            // Fill the remaining height with an empty row
            TextLabel emptyLabel = createTextLabel("");
            emptyLabel.setAnchor(4);

            rows = new Row[]{rows[0], rows[1], new Row(itemDesc.getWidth(), new Cell[]{emptyLabel})};
            rows[2].setSize(itemDesc.getWidth(), itemDesc.getHeight() - (restRowsHeight + verticalSpace));
            itemDesc.setRows(rows, 3);
            itemDesc.setPosition(itemDesc.getX(), itemDesc.getY());
        }
    }

    /**
     * Creates labels with the shared system font; used for titles, body text and the empty filler
     * alike.
     */
    private TextLabel createTextLabel(String title) {
        return new TextLabel(title, 1, gameLogic.getSystemFont(), null, 100);
    }

    private void setDescWithTitle(boolean withTitle) {
        descWithTitle = withTitle;
    }

    private boolean isDescWithTitle() {
        return descWithTitle;
    }

    protected FramedPaper getFramedPaper() {
        return framedPaper;
    }

    protected Sprite getRackSprite() {
        return rackSprite;
    }

    protected Sprite getBoardSprite() {
        return boardSprite;
    }

    protected Sprite getCrystalIconSprite() {
        return crystalIconSprite;
    }

    protected Sprite getPriceSprite() {
        return priceSprite;
    }

    protected Sprite getPadlockSprite() {
        return padlockSprite;
    }

    protected Sprite getActiveSprite() {
        return activeSprite;
    }

    protected Container getItemDesc() {
        return itemDesc;
    }

    /**
     * Default used by resetShopParams when the visit counter is reset.
     */
    public static int getDefaultShopVisitCounterToRMS() {
        return 0;
    }

    /**
     * Must run before the first tip check, since isShopTipShouldBeDisplayed reads this field.
     */
    public void loadShopVisitCounterFromRMS() {
        rmsShopVisitCounter = gameLogic.getGData().loadAsInt(GameLogic.RMS_SHOP_VISIT_COUNTER);
    }

    private void saveShopVisitCounterToRMS() {
        gameLogic.getGData().save(rmsShopVisitCounter, GameLogic.RMS_SHOP_VISIT_COUNTER);
    }

    /**
     * Default used by resetShopParams, making castle upgrades the first tip tried.
     */
    public static int getDefaultCurrShopTipNumberToRMS() {
        return 0;
    }

    /**
     * Loads the persisted tip index that initShopTip starts its search from.
     */
    public void loadCurrShopTipNumberFromRMS() {
        rmsCurrShopTipNumber = gameLogic.getGData().loadAsInt(GameLogic.RMS_CURR_SHOP_TIP_NUMBER);
    }

    private void saveCurrShopTipNumberToRMS() {
        gameLogic.getGData().save(rmsCurrShopTipNumber, GameLogic.RMS_CURR_SHOP_TIP_NUMBER);
    }

    /**
     * Wraps around, e.g. 2 becomes 0.
     */
    private void updateCurrShopTipNumber() {
        rmsCurrShopTipNumber = (rmsCurrShopTipNumber + 1) % SHOP_TIP_AMOUNT;
    }

    /**
     * Persists at once, so the count survives even if the shop is left without another save.
     */
    public void visitShop() {
        rmsShopVisitCounter++;
        saveShopVisitCounterToRMS();
    }

    public int getShopVisitCounter() {
        return rmsShopVisitCounter;
    }

    public ShopGems getShopGems() {
        return shopGems;
    }

    /**
     * Both counters return to 0, and 0 passes the multiple-of-three check, so a tip can show on
     * the next type-selection entry unless tipShown is true.
     */
    public void resetShopParams() {
        rmsShopVisitCounter = getDefaultShopVisitCounterToRMS();
        saveShopVisitCounterToRMS();
        rmsCurrShopTipNumber = getDefaultCurrShopTipNumberToRMS();
        saveCurrShopTipNumberToRMS();
    }

    protected void setGemsShopAfterQuestion(boolean fromNoGemsQuestion) {
        gemsShopAfterQuestion = fromNoGemsQuestion;
    }

    protected boolean isGemsShopAfterQuestion() {
        return gemsShopAfterQuestion;
    }

    protected boolean isGemsShopFromWorldMap() {
        // True only when the gems shop was opened from the gems question and the remembered
        // substate is MENU_CAMPAIGN.
        return isGemsShopAfterQuestion() && shopGemsFromSubState == GameLogic.MENU_CAMPAIGN;
    }

    /**
     * Values are taken as given; goToScreenBeforeGemsShop passes them straight to changeState.
     */
    protected void setGemsShopFromStates(int fromState, int fromSubState) {
        shopGemsFromState = fromState;
        shopGemsFromSubState = fromSubState;
    }

    protected void goToShopGems() {
        gameLogic.changeState(GameLogic.STATE_MENU, GameLogic.MENU_SHOP_GEMS, 1, false);
    }

    /**
     * The origin is recorded before goToShopGems changes the state. Rack item 1 is preselected
     * only if gems were bought before and there are at least two gem offers; otherwise item 0 is.
     */
    public void goToShopGemsAfterGemsQuestion() {
        setGemsShopAfterQuestion(true);

        setGemsShopFromStates(GameLogic.getGameState(), GameLogic.getGameSubState());
        if (SecretGems.isGemsBoughtAtLeastOnce() && SecretItemsManager.getInstance().getGems().length > 1) {
            shopGems.setCurrRackItem(1);
        } else {
            shopGems.setCurrRackItem(0);
        }

        goToShopGems();
    }

    /**
     * The origin is cleared to -1 right after switching, so this should be called only once per
     * gems-shop visit.
     */
    protected void goToScreenBeforeGemsShop() {
        // MENU_CAMPAIGN counts as coming from the world map and is passed on as the last argument
        // of changeState.
        boolean fromWorldMap = shopGemsFromSubState == GameLogic.MENU_CAMPAIGN;
        gameLogic.changeState(shopGemsFromState, shopGemsFromSubState, 1, fromWorldMap);
        resetShopGemsAfterGemsQuestionSettings();
    }

    /**
     * -1 marks that no origin is recorded.
     */
    protected void resetShopGemsAfterGemsQuestionSettings() {
        setGemsShopAfterQuestion(false);
        setGemsShopFromStates(-1, -1);
    }

    /**
     * Only the active sub-screen is updated each frame; the shared scenery has no per-frame logic.
     */
    @Override
    public void think() {
        switch (MainLogic.getGameSubState()) {
            case GameLogic.MENU_SHOP_TYPE_SELECTION:
                shopTypeSelection.think();
                break;
            case GameLogic.MENU_SHOP_CAMPAIGNS:
                shopCampaignes.think();
                break;
            case GameLogic.MENU_SHOP_DEFENCE_UNITS:
                shopDefenceUnits.think();
                break;
            case GameLogic.MENU_SHOP_ELIXIRS:
                shopElixirs.think();
                break;
            case GameLogic.MENU_SHOP_GEMS:
                shopGems.think();
                break;
            case GameLogic.MENU_SHOP_CASTLE_TYPE_SELECTION:
                shopCastleDefenceUnitsTypeSelection.think();
                break;
            case GameLogic.MENU_SHOP_CASTLE_DRAGONS:
                shopDragons.think();
                break;
            case GameLogic.MENU_SHOP_CASTLE_CATAPULTS:
                shopCatapults.think();
                break;
            case GameLogic.MENU_SHOP_CASTLE_GATES:
                shopGates.think();
                break;
        }
    }

    /**
     * Checks only the visit counter; isShopTipDisplayed combines it with tipShown.
     */
    private boolean isShopTipShouldBeDisplayed() {
        return rmsShopVisitCounter % SHOP_TIP_DISPLAY_FREQUENCY == 0;
    }

    /**
     * initShopTip sets this true when every tip category is fully bought.
     */
    public void setTipShown(boolean shown) {
        tipShown = shown;
    }
}
