/*
 * Runs a shop rack of three castle defenders passed in as an array. It draws each item's icon with
 * lock and active overlays, and a description with price, a power bar and an optional speciality
 * icon. initOthersShopData reads the statistics icon's Y, so setSpritesPositions must place the
 * sprites first. The questionMode flag is shared by the key, draw and touch handlers. While it is
 * set, the description shows a prompt and rack navigation and rack touches are ignored. The array
 * is indexed by the current rack item and by the literals 0 to 2, so it needs at least three
 * entries.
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
 * Defines catapults shop
 */
public class ShopCastleCatapults extends AbstractShop {

    // sprites
    private Sprite catapultSprite;
    private Sprite ballistaSprite;
    private Sprite cannonSprite;

    //statistics
    private Sprite statisticsLineSprite;
    private Sprite statisticsIconSprite;
    private Image statisticsImage;

    private Sprite specialitiesSprite;

    // items
    private SecretCastleDefender[] catapults;
    /**
     * Set when Enter is pressed on an item whose predecessor is still locked. Enter or Back clears
     * it.
     */
    private boolean questionMode;
    /**
     * Reduced description size, computed once in initOthersShopData and reapplied by
     * setItemDescSize.
     */
    private int itemDescWidth;
    private int itemDescHeight;
    /**
     * Clip saved before the speciality icon is painted, so the caller's clip can be restored
     * afterwards.
     */
    private int clipX;
    private int clipY;
    private int clipWidth;
    private int clipHeight;

    /**
     * Creates catapults shop
     * @param catapults
     */
    public ShopCastleCatapults(SecretCastleDefender[] catapults) {
        this.catapults = catapults;
        questionMode = false;
    }

    protected void loadSprites() {
        catapultSprite = GameLogic.loadSprite(65);
        ballistaSprite = GameLogic.loadSprite(52);
        cannonSprite = GameLogic.loadSprite(42);
        specialitiesSprite = GameLogic.loadSprite(118);
        statisticsIconSprite = GameLogic.loadSprite(150);
        statisticsLineSprite = GameLogic.loadSprite(116);

        try {
            // Loaded as a plain image because drawStatistics cuts a region from it. An IOException
            // is only printed.
            statisticsImage = Image.createImage("/" + Resources.imgNames[119] + ".png");
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    protected void setSpritesPositions() {

        // Rack spacing is a third of the catapult icon width, for example 16 for a 48-pixel icon.
        int iconSpace = catapultSprite.getWidth() / 3;
        int firstIconX = getFirstRackItemX(iconSpace, new Sprite[] {catapultSprite, ballistaSprite, cannonSprite});

        // Each later icon is placed from the previous sprite's position, so the catapult must be
        // set before the ballista, and the ballista before the cannon.
        catapultSprite.setPosition(firstIconX, getRackItemY(catapultSprite));
        ballistaSprite.setPosition(getRackItemX(catapultSprite, iconSpace), getRackItemY(ballistaSprite));
        cannonSprite.setPosition(getRackItemX(ballistaSprite, iconSpace), getRackItemY(cannonSprite));

        // set statistics position
        int statisticsLineY = getFramedPaper().getY() + getFramedPaper().getLowFrameHeight() - statisticsLineSprite.getHeight() * 5 / 2;
        // The line sits two and a half line heights above the bottom of the lower frame. The icon
        // is centred on it vertically: with a line height of 12 and an icon height of 20, the icon
        // top is 6 - 10 = 4 pixels above the line top.
        int statisticsIconY = statisticsLineSprite.getHeight() / 2 + statisticsLineY - statisticsIconSprite.getHeight() / 2;
        // The icon sits one paper margin in from the paper's left edge. The line starts one more
        // margin past the icon's right edge.
        statisticsIconSprite.setPosition(getFramedPaper().getPaperX() + getFramedPaper().getHorizontalPaperMargin(), statisticsIconY);
        statisticsLineSprite.setPosition(
                getFramedPaper().getPaperX() + getFramedPaper().getHorizontalPaperMargin() * 2 + statisticsIconSprite.getWidth(),
                statisticsLineY);

        // The speciality icon's right edge sits one icon width inside the description's right
        // edge, and its bottom sits 2 pixels above the title stress line.
        int specialitiesSpriteX = getItemDesc().getX() + getItemDesc().getWidth() - specialitiesSprite.getWidth() * 2;
        specialitiesSprite.setPosition(specialitiesSpriteX, getTitleStressY() - specialitiesSprite.getHeight() - 2);
    }

    protected void initOthersShopData() {
        setFramedPaperDefaultPosition();

        // Distance from the statistics icon's top to the description's bottom. For example, a
        // description at Y 100 with height 200 and an icon at Y 260 gives 40; with a margin of 6
        // the text height becomes 154, ending above the statistics row.
        int filledPaperHeight = getItemDesc().getY() + getItemDesc().getHeight() - statisticsIconSprite.getY();

        itemDescWidth = getItemDesc().getWidth();
        itemDescHeight = getItemDesc().getHeight() - filledPaperHeight - getFramedPaper().getVerticalPaperMargin();

        setItemDescSize();

        setSelectionDesc();
    }

    public void disposeSprites() {
        // Releases the same image indices that loadSprites loaded, including 119 for the
        // statistics image.
        MainLogic.disposeImage(65);
        MainLogic.disposeImage(52);
        MainLogic.disposeImage(42);

        MainLogic.disposeImage(118);
        MainLogic.disposeImage(150);
        MainLogic.disposeImage(116);

        MainLogic.disposeImage(119);

        catapultSprite = null;
        ballistaSprite = null;
        cannonSprite = null;

        specialitiesSprite = null;

        statisticsIconSprite = null;
        statisticsLineSprite = null;
        statisticsImage = null;

    }

    protected void drawShopItems(Graphics g) {
        // Indices 0 to 2 match the catapults array order used by the overlays and the touch
        // handler.
        setSelectionMark(0, catapultSprite);
        catapultSprite.paint(g);
        setSelectionMark(1, ballistaSprite);
        ballistaSprite.paint(g);
        setSelectionMark(2, cannonSprite);
        cannonSprite.paint(g);

        // Overlays are drawn after all the icons so that they appear on top.
        drawUnlockState(g);
        drawActiveState(g);
    }

    protected void drawShopItemDesc(Graphics g) {
        // In question mode only the prompt text is drawn; the price, statistics and speciality are
        // skipped.
        if (questionMode) {
            drawItemDesc(g);
        } else {
            drawShopItemDescWithPrice(g, catapults[getCurrRackItem()]);

            // draw statistics
            drawStatistics(g);

            // draw specialities sprite
            int skill = catapults[getCurrRackItem()].getSpecialSkill();
            // A skill of -1 means there is no speciality; any other value is used as the sprite
            // frame.
            if (skill != -1) {
                clipX = g.getClipX();
                clipY = g.getClipY();
                clipWidth = g.getClipWidth();
                clipHeight = g.getClipHeight();

                // When the description is scrolled up (negative translation), the icon is clipped
                // to a strip starting at the description top, with height equal to the title
                // stress Y minus the paper Y.
                if (getItemDesc().getTransY() < 0) {
                    g.setClip(specialitiesSprite.getX(), getItemDesc().getY(),
                            specialitiesSprite.getWidth(), getTitleStressY() - getFramedPaper().getPaperY());
                }

                // The Y is rebuilt each frame from the base position plus the scroll offset, so
                // the icon moves with the text. The X is kept from setSpritesPositions.
                specialitiesSprite.setPosition(specialitiesSprite.getX(),
                                getTitleStressY() - specialitiesSprite.getHeight() - 2 + getItemDesc().getTransY());
                specialitiesSprite.setFrame(skill);
                specialitiesSprite.paint(g);

                // Restores the saved clip so that later drawing is not cut.
                g.setClip(clipX, clipY, clipWidth, clipHeight);
            }
        }
    }

    /**
     * Draws given castle defender statistics
     * @param g
     */
    private void drawStatistics(Graphics g) {
        statisticsIconSprite.paint(g);
        statisticsLineSprite.paint(g);

        int power = 0;

        // Every valid index reads the current item's power. Any other index leaves power at 0,
        // which draws an empty bar.
        switch (getCurrRackItem()) {
            case 0:
                power = catapults[getCurrRackItem()].getPower();
                break;
            case 1:
                power = catapults[getCurrRackItem()].getPower();
                break;
            case 2:
                power = catapults[getCurrRackItem()].getPower();
                break;
        }

        // Draws the lower half of the image, cut to power/40 of its width. For example, power 20
        // on an 80-pixel image gives 40 pixels. The bar is centred on the line using the full
        // width and the half height.
        g.drawRegion(statisticsImage, 0, statisticsImage.getHeight() / 2,
                statisticsImage.getWidth() * power / 40,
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
        // Each sprite is paired with the array entry at the same rack index.
        drawUnlockState(g, catapultSprite, catapults[0]);
        drawUnlockState(g, ballistaSprite, catapults[1]);
        drawUnlockState(g, cannonSprite, catapults[2]);
    }
    
    /**
     * Draws when item is currently active
     * @param g
     */
    private void drawActiveState(Graphics g) {
        drawActiveState(g, catapultSprite, catapults[0]);
        drawActiveState(g, ballistaSprite, catapults[1]);
        drawActiveState(g, cannonSprite, catapults[2]);
    }

    protected void onEnterKeyPressed() {
        if (questionMode) {
            questionMode = false;
            setSelectionDesc();
        } else if (getCurrRackItem() != 0 && !catapults[getCurrRackItem() - 1].isUnlocked()) {
            questionMode = true;
            setDescTextWithTitle(MainLogic.strings[302], MainLogic.strings[198]);
        } else {
            // The purchase itself is handled by the base shop for the selected defender.
            onEnterForBuyKeyPressed(catapults[getCurrRackItem()]);
        }
    }

    protected void onBackKeyPressed() {
        if (questionMode) {
            questionMode = false;
            setSelectionDesc();
        } else {
            // Leaves the shop for the castle type selection menu.
            onBackForBuyKeyPressed(GameLogic.STATE_MENU, GameLogic.MENU_SHOP_CASTLE_TYPE_SELECTION);
        }
    }

    protected void onOthersKeyPressed(int key) {
        if (!questionMode) {
            // Left and right move among the three rack items.
            onLeftAndRightKeyPressed(key, 3);
        }
    }

    protected void setSelectionDesc() {
        // The rack index selects a title and text pair. The price crystal is then placed for that
        // item's price.
        switch (getCurrRackItem()) {
            case 0:
                setDescTextWithTitle(MainLogic.strings[195], MainLogic.strings[192]);
                break;
            case 1:
                setDescTextWithTitle(MainLogic.strings[196], MainLogic.strings[193]);
                break;
            case 2:
                setDescTextWithTitle(MainLogic.strings[197], MainLogic.strings[194]);
                break;
        }

        setPriceCrystalPosition(catapults[getCurrRackItem()].getPrice());
    }

    protected void setItemDescSize() {
        getItemDesc().setSize(itemDescWidth, itemDescHeight);
    }

    public void think() {
    }

    public void pointerPressed(int x, int y) {
        // Common controls are tested first; a rack hit is only checked if they did not consume the
        // touch and no prompt is shown.
        if (!onCommonPointerPressed(x, y) && !questionMode) {
            onRackItemPointerPressed(x, y);
        }
    }

    /**
     * Checks if any of rack items is pressed
     * @param x touch screen X
     * @param y touch screen Y
     * @return true if a rack item was pressed
     */
    private boolean onRackItemPointerPressed(int x, int y) {
        // Short-circuit evaluation stops at the first icon that reports a hit.
        return
            onRackItemPointerPressed(x, y, catapultSprite, 0) ||
            onRackItemPointerPressed(x, y, ballistaSprite, 1) ||
            onRackItemPointerPressed(x, y, cannonSprite, 2);
    }

    public void pointerReleased(int x, int y) {

    }

    public void pointerDragged(int x, int y) {
        
    }
}
