/*
 * Runs a three-item dragon shop rack over the array passed in, with the same flow as the catapult
 * shop: sprites are loaded, positioned, then used to size the description. A power bar and an
 * optional speciality icon are drawn per item. The icons are ordered wyvern, dragon, hydra, and
 * that order maps to array indices 0 to 2. Unlike the catapult shop, the description switches
 * between the reduced size and the default size as the question mode and the buy and back results
 * change. The power shown is fixed per rack index rather than read from the defender.
 */
package com.lannolor.fantasydefense.shop;

import com.lannolor.agave.MainLogic;
import com.lannolor.agave.ui.Sprite;
import com.lannolor.fantasydefense.GameLogic;
import com.lannolor.fantasydefense.Resources;
import com.lannolor.fantasydefense.shop.secret.SecretCastleDefender;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Defines dragons shop
 */
public class ShopCastleDragons extends AbstractShop {

    // sprites
    private Sprite dragonSprite;
    private Sprite hydraSprite;
    private Sprite wyvernSprite;

    // statistics
    private Sprite statisticsLineSprite;
    private Sprite statisticsIconSprite;
    private Image statisticsImage;

    private Sprite specialitiesSprite;

    // items
    private SecretCastleDefender[] dragons;
    /**
     * Set while the locked-predecessor prompt is shown; it blocks navigation and rack touches.
     */
    private boolean questionMode;
    /**
     * Reduced description size, kept so the question-mode handlers can restore it.
     */
    private int itemDescWidth;
    private int itemDescHeight;
    /**
     * Caller clip, saved around painting of the speciality icon.
     */
    private int clipX;
    private int clipY;
    private int clipWidth;
    private int clipHeight;

    public ShopCastleDragons(SecretCastleDefender[] dragons) {
        this.dragons = dragons;
        questionMode = false;
    }

    protected void loadSprites() {
        dragonSprite = GameLogic.loadSprite(21);
        hydraSprite = GameLogic.loadSprite(20);
        wyvernSprite = GameLogic.loadSprite(36);
        statisticsLineSprite = GameLogic.loadSprite(116);
        statisticsIconSprite = GameLogic.loadSprite(150);
        specialitiesSprite = GameLogic.loadSprite(118);

        try {
            // An IOException is only printed, and loading of the other sprites is unaffected.
            statisticsImage = Image.createImage("/" + Resources.imgNames[119] + ".png");
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    protected void setSpritesPositions() {

        // Spacing is the negative of a third of the wyvern width, for example -16 for a 48-pixel
        // icon; this is the opposite sign to the catapult shop.
        int iconSpace = -wyvernSprite.getWidth() / 3;
        int firstIconX = getFirstRackItemX(iconSpace, new Sprite[]{dragonSprite, hydraSprite, wyvernSprite});

        // The wyvern is placed first because the dragon and the hydra are positioned from their
        // predecessors.
        wyvernSprite.setPosition(firstIconX, getRackItemY(wyvernSprite));
        dragonSprite.setPosition(getRackItemX(wyvernSprite, iconSpace), getRackItemY(dragonSprite));
        hydraSprite.setPosition(getRackItemX(dragonSprite, iconSpace), getRackItemY(hydraSprite));

        // set statistics position
        int statisticsLineY = getFramedPaper().getY() + getFramedPaper().getLowFrameHeight() - statisticsLineSprite.getHeight() * 5 / 2;
        // Centres the icon vertically on the statistics line.
        int statisticsIconY = statisticsLineSprite.getHeight() / 2 + statisticsLineY - statisticsIconSprite.getHeight() / 2;
        statisticsIconSprite.setPosition(getFramedPaper().getPaperX() + getFramedPaper().getHorizontalPaperMargin(), statisticsIconY);
        statisticsLineSprite.setPosition(
                getFramedPaper().getPaperX() + getFramedPaper().getHorizontalPaperMargin() * 2 + statisticsIconSprite.getWidth(),
                statisticsLineY);

        // Right-aligned one icon width inside the description, and 2 pixels above the title stress
        // line.
        int specialitiesSpriteX = getItemDesc().getX() + getItemDesc().getWidth() - specialitiesSprite.getWidth() * 2;
        specialitiesSprite.setPosition(specialitiesSpriteX, getTitleStressY() - specialitiesSprite.getHeight() - 2);
    }

    protected void initOthersShopData() {
        setFramedPaperDefaultPosition();

        // The description is shortened by the height from the statistics icon to its bottom plus
        // one margin, so the text stops above the statistics row.
        int filledPaperHeight = getItemDesc().getY() + getItemDesc().getHeight() - statisticsIconSprite.getY();

        itemDescWidth = getItemDesc().getWidth();
        itemDescHeight = getItemDesc().getHeight() - filledPaperHeight - getFramedPaper().getVerticalPaperMargin();

        setItemDescSize();

        setSelectionDesc();
    }

    public void disposeSprites() {
        // Frees the same image indices that loadSprites loaded.
        MainLogic.disposeImage(21);
        MainLogic.disposeImage(20);
        MainLogic.disposeImage(36);

        MainLogic.disposeImage(116);
        MainLogic.disposeImage(150);
        MainLogic.disposeImage(119);

        MainLogic.disposeImage(118);

        dragonSprite = null;
        hydraSprite = null;
        wyvernSprite = null;

        statisticsLineSprite = null;
        statisticsIconSprite = null;
        statisticsImage = null;

        specialitiesSprite = null;
    }

    protected void drawShopItems(Graphics g) {
        // The drawing order and indices follow the rack order, wyvern first.
        setSelectionMark(0, wyvernSprite);
        wyvernSprite.paint(g);
        setSelectionMark(1, dragonSprite);
        dragonSprite.paint(g);
        setSelectionMark(2, hydraSprite);
        hydraSprite.paint(g);

        drawUnlockState(g);
        drawActiveState(g);
    }

    protected void drawShopItemDesc(Graphics g) {
        if (questionMode) {
            drawItemDesc(g);
        } else {
            drawShopItemDescWithPrice(g, dragons[getCurrRackItem()]);

            // draw statistics
            drawStatistics(g);

            // draw specialities sprite
            int skill = dragons[getCurrRackItem()].getSpecialSkill();
            // A skill of -1 means there is no speciality icon.
            if (skill != -1) {
                clipX = g.getClipX();
                clipY = g.getClipY();
                clipWidth = g.getClipWidth();
                clipHeight = g.getClipHeight();

                // When scrolled up, the icon is clipped to a strip from the description top down
                // to the title stress line offset.
                if (getItemDesc().getTransY() < 0) {
                    g.setClip(specialitiesSprite.getX(), getItemDesc().getY(),
                            specialitiesSprite.getWidth(), getTitleStressY() - getFramedPaper().getPaperY());
                }

                // The Y follows the description scroll offset; the X is kept from
                // setSpritesPositions.
                specialitiesSprite.setPosition(specialitiesSprite.getX(),
                                getTitleStressY() - specialitiesSprite.getHeight() - 2 + getItemDesc().getTransY());
                specialitiesSprite.setFrame(skill);
                specialitiesSprite.paint(g);

                // Restores the caller's clip.
                g.setClip(clipX, clipY, clipWidth, clipHeight);
            }
        }
    }

    /**
     * Draws given castle dragon statistics
     * @param g
     */
    private void drawStatistics(Graphics g) {
        statisticsIconSprite.paint(g);
        statisticsLineSprite.paint(g);

        int power = 0;

        // Fixed power per index out of 5. For example, index 1 draws 3/5 of an 80-pixel image,
        // which is 48 pixels. An unknown index draws an empty bar.
        switch (getCurrRackItem()) {
            case 0:
                power = 2;
                break;
            case 1:
                power = 3;
                break;
            case 2:
                power = 4;
                break;
        }

        // Draws the lower half of the image, centred on the statistics line.
        g.drawRegion(statisticsImage, 0, statisticsImage.getHeight() / 2, statisticsImage.getWidth() * power / 5,
                statisticsImage.getHeight() / 2, 0,
                statisticsLineSprite.getX() + (statisticsLineSprite.getWidth() - statisticsImage.getWidth()) / 2,
                statisticsLineSprite.getY() + (statisticsLineSprite.getHeight() - statisticsImage.getHeight() / 2) / 2,
                Graphics.LEFT | Graphics.TOP);
    }

    /**
     * Draws locked items status
     * @param g
     */
    private void drawUnlockState(Graphics g) {
        // Each sprite is paired with the array entry at the same index.
        drawUnlockState(g, wyvernSprite, dragons[0]);
        drawUnlockState(g, dragonSprite, dragons[1]);
        drawUnlockState(g, hydraSprite, dragons[2]);
    }

    /**
     * Draws when item is currently active
     * @param g
     */
    private void drawActiveState(Graphics g) {
        drawActiveState(g, wyvernSprite, dragons[0]);
        drawActiveState(g, dragonSprite, dragons[1]);
        drawActiveState(g, hydraSprite, dragons[2]);
    }

    protected void onEnterKeyPressed() {
        if (questionMode) {
            questionMode = false;
            // Leaving the prompt restores the reduced size before the item text is reset.
            setItemDescSize();
            setSelectionDesc();
        } else if (getCurrRackItem() != 0 && !dragons[getCurrRackItem() - 1].isUnlocked()) {
            questionMode = true;
            // The prompt uses the default description size.
            setItemDescDefaultSize();
            setDescTextWithTitle(MainLogic.strings[302], MainLogic.strings[198]);
        } else if (!onEnterForBuyKeyPressed(dragons[getCurrRackItem()])) {
            setItemDescDefaultSize();
        }
    }

    protected void onBackKeyPressed() {
        if (questionMode) {
            questionMode = false;
            setItemDescSize();
            setSelectionDesc();
        } else if (!onBackForBuyKeyPressed(GameLogic.STATE_MENU, GameLogic.MENU_SHOP_CASTLE_TYPE_SELECTION)) {
            setItemDescSize();
        }
    }

    protected void onOthersKeyPressed(int key) {
        if (!questionMode) {
            // Navigates among three items only when no prompt is shown.
            onLeftAndRightKeyPressed(key, 3);
        }
    }

    protected void setSelectionDesc() {
        // The index selects the title and text; the price crystal follows the selected dragon's
        // price.
        switch (getCurrRackItem()) {
            case 0:
                setDescTextWithTitle(MainLogic.strings[137], MainLogic.strings[134]);
                break;
            case 1:
                setDescTextWithTitle(MainLogic.strings[138], MainLogic.strings[135]);
                break;
            case 2:
                setDescTextWithTitle(MainLogic.strings[139], MainLogic.strings[136]);
                break;
        }

        setPriceCrystalPosition(dragons[getCurrRackItem()].getPrice());
    }

    protected void setItemDescSize() {
        getItemDesc().setSize(itemDescWidth, itemDescHeight);
    }

    public void think() {
    }

    public void pointerPressed(int x, int y) {
        // Rack touches are ignored while the prompt is shown or when a common control took the
        // touch.
        if (!onCommonPointerPressed(x, y) && !questionMode) {
            onRackItemPointerPressed(x, y);
        }
    }

    /**
     * Short-circuit evaluation stops at the first icon hit.
     */
    private boolean onRackItemPointerPressed(int x, int y) {
        return
                onRackItemPointerPressed(x, y, wyvernSprite, 0) ||
                onRackItemPointerPressed(x, y, dragonSprite, 1) ||
                onRackItemPointerPressed(x, y, hydraSprite, 2);
    }

    public void pointerReleased(int x, int y) {
    }

    public void pointerDragged(int x, int y) {
    }
}
