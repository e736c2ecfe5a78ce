/*
 * Menu for choosing which castle upgrade shop to open, with three slots drawn from one icon sprite
 * whose frames come in pairs: normal, then selected. Each draw paints the unselected icons in
 * their normal frame and the current slot in its selected frame, beside a plain description. Enter
 * switches the menu state to the shop for that slot, Back returns to the shop type selection, and
 * tapping an icon picks a slot.
 */
package com.lannolor.fantasydefense.shop;

import com.lannolor.agave.MainLogic;
import com.lannolor.agave.ui.Sprite;
import com.lannolor.fantasydefense.GameLogic;

import javax.microedition.lcdui.Graphics;

public class ShopCastleTypeSelection extends ShopSelection {
    private static final int SHOP_CASTLE_TYPE_SELECTION_AMOUNT = 3;

    private Sprite iconsSprite;
    private int[] iconsX;
    private int iconsY;

    /**
     * Gap between icons; it stays zero, so the icons touch.
     */
    private int iconSpace = 0;

    public ShopCastleTypeSelection() {
        super(SHOP_CASTLE_TYPE_SELECTION_AMOUNT);
    }

    @Override
    protected void loadSprites() {
        this.iconsSprite = GameLogic.loadSprite(10);
    }

    @Override
    protected void setSpritesPositions() {
        // each item has two frames: normal and selected
        int iconsWidth = iconsSprite.getWidth() * iconsSprite.getFrameSequenceLength() / 2 + ((iconsSprite.getFrameSequenceLength() / 2 - 1) * iconSpace);
        // Example: frames 40 wide and 6 frames give 3 icons 120 wide in total, centred on the
        // screen.
        int firstIconX = (MainLogic.width - iconsWidth) / 2;
        // The bottom edge of each icon sits at the vertical middle of the rack.
        iconsY = getRackSprite().getY() + getRackSprite().getHeight() / 2 - iconsSprite.getHeight();

        iconsX = new int[SHOP_CASTLE_TYPE_SELECTION_AMOUNT];
        for (int i = 0; i < iconsX.length; i++) {
            iconsX[i] = i * (iconsSprite.getWidth() + iconSpace) + firstIconX;
        }
    }

    @Override
    public void disposeSprites() {
        MainLogic.disposeImage(10);
        this.iconsSprite = null;
    }

    @Override
    protected void drawShopItems(Graphics g) {
        drawIcons(g);
        drawSelectionMark(g);
    }

    @Override
    protected void drawShopItemDesc(Graphics g) {
        drawItemDesc(g);
    }

    private void drawIcons(Graphics g) {
        for (int i = 0; i < SHOP_CASTLE_TYPE_SELECTION_AMOUNT; i++) {
            if (getCurrRackItem() != i) {
                // Even frame i*2 is the normal image of slot i; the selected slot is skipped here
                // and drawn by drawSelectionMark.
                drawIcon(g, i * 2);
            }
        }
    }

    private void drawIcon(Graphics g, int frame) {
        iconsSprite.setFrame(frame);
        // Halving the frame maps both frames of a pair to the same slot; for example, frame 5 maps
        // to slot 2.
        iconsSprite.setPosition(iconsX[frame / 2], iconsY);
        iconsSprite.paint(g);
    }
    protected void drawSelectionMark(Graphics g) {
        // The odd frame is the selected image of the current slot.
        drawIcon(g, getCurrRackItem()*2 + 1);
    }


    protected void onEnterKeyPressed() {
        // Menu ids are not in slot order: slot 1 goes to MENU_SHOP_CASTLE_GATES and slot 2 to
        // MENU_SHOP_CASTLE_CATAPULTS, matching the names in setSelectionDesc.
        switch (getCurrRackItem()) {
            case 0:
                gameLogic.changeState(GameLogic.STATE_MENU, GameLogic.MENU_SHOP_CASTLE_DRAGONS,
                        1, false);
                break;
            case 1:
                gameLogic.changeState(GameLogic.STATE_MENU, GameLogic.MENU_SHOP_CASTLE_GATES,
                        1, false);
                break;
            case 2:
                gameLogic.changeState(GameLogic.STATE_MENU, GameLogic.MENU_SHOP_CASTLE_CATAPULTS,
                        1, false);
                break;
        }

    }

    protected void onBackKeyPressed() {
        gameLogic.changeState(GameLogic.STATE_MENU, GameLogic.MENU_SHOP_TYPE_SELECTION,
                2, false);
    }

    /**
     * Titles come from the menu names of the same menu ids that onEnterKeyPressed opens, so the
     * label shown matches the shop entered.
     */
    protected void setSelectionDesc() {
        switch (getCurrRackItem()) {
            case 0:
                setDescTextWithTitle(MainLogic.strings[131], gameLogic.getNameMenu(GameLogic.MENU_SHOP_CASTLE_DRAGONS));
                break;
            case 1:
                setDescTextWithTitle(MainLogic.strings[133], gameLogic.getNameMenu(GameLogic.MENU_SHOP_CASTLE_GATES));
                break;
            case 2:
                setDescTextWithTitle(MainLogic.strings[132], gameLogic.getNameMenu(GameLogic.MENU_SHOP_CASTLE_CATAPULTS));
                break;
        }
    }

    public void think() {
    }

    public void pointerPressed(int x, int y) {
        if (!onCommonPointerPressed(x, y)) {
            onRackItemPointerPressed(x, y);
        }
    }

    private boolean onRackItemPointerPressed(int x, int y) {
        // Slots are checked in the order 2, 0, 1, and the first hit ends the check.
        return onRackItemPointerPressed(x, y, iconsSprite, iconsX[2], iconsY, 2) || onRackItemPointerPressed(x, y, iconsSprite, iconsX[0], iconsY,0) ||
                onRackItemPointerPressed(x, y, iconsSprite, iconsX[1], iconsY, 1);
    }

    public void pointerReleased(int x, int y) {
    }

    public void pointerDragged(int x, int y) {
    }
}
