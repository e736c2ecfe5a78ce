/*
 * Shop screen for three castle gates, each a SecretCastleDefender from the constructor's array,
 * drawn as frames of one shared icon sprite on the rack. Sprites are loaded and positioned first.
 * Each draw then paints the selection mark, the icons and the unlock and active overlays for each
 * gate, followed by the description with the price and the gate's power percentage. Keys and taps
 * move the selection or buy the selected gate. questionMode is set when the previous gate is still
 * locked; it shows a message and blocks slot changes until Enter or Back clears it.
 */
package com.lannolor.fantasydefense.shop;

import com.lannolor.agave.MainLogic;
import com.lannolor.agave.ui.Sprite;
import com.lannolor.fantasydefense.GameLogic;
import com.lannolor.fantasydefense.shop.secret.SecretCastleDefender;

import javax.microedition.lcdui.Graphics;

public class ShopCastleGates extends AbstractShop {
    /**
     * Fixed slot count that sizes iconsX, bounds the icon loop and limits left/right movement; the
     * gates array must hold at least three entries, as slots 0 to 2 are indexed directly.
     */
    private static final int SHOP_CASTLE_GATES_AMOUNT = 3;

    private Sprite castleIconSprite;
    private Sprite iconsSprite;
    private Sprite iconsSelectionSprite;

    private int[] iconsX;
    private int iconsY;

    private SecretCastleDefender[] gates;

    /**
     * True while the locked-predecessor message replaces the gate description; every key handler
     * checks it first.
     */
    private boolean questionMode;

    /**
     * Clip rectangle saved from the Graphics before drawShopItemDesc narrows it, and put back
     * afterwards.
     */
    private int clipX;
    private int clipY;
    private int clipWidth;
    private int clipHeight;

    public ShopCastleGates(SecretCastleDefender[] gates) {
        this.gates = gates;
        this.questionMode = false;
    }

    @Override
    protected void loadSprites() {
        this.castleIconSprite = GameLogic.loadSprite(135);
        this.iconsSprite = GameLogic.loadSprite(208);
        this.iconsSelectionSprite = GameLogic.loadSprite(82);
    }

    @Override
    protected void setSpritesPositions() {
        // The gap is one eighth of a frame width. Example: frames 32 wide and 3 frames give a gap
        // of 4 and a total of 3*32+2*4 = 104, so on a 240-wide screen the icons start at 68, 104
        // and 140.
        int iconSpace = iconsSprite.getWidth() / 8;
        int iconsWidth = iconsSprite.getWidth() * iconsSprite.getFrameSequenceLength() + ((iconsSprite.getFrameSequenceLength() - 1) * iconSpace);
        int firstIconX = (MainLogic.width - iconsWidth) / 2;
        // The bottom edge of each icon sits one third of the way down the rack.
        iconsY = getRackSprite().getY() + getRackSprite().getHeight() / 3 - iconsSprite.getHeight();

        iconsX = new int[SHOP_CASTLE_GATES_AMOUNT];
        for (int i = 0; i < iconsX.length; i++) {
            iconsX[i] = i * (iconsSprite.getWidth() + iconSpace) + firstIconX;
        }

        // Leaves room at the right end of the description for the power text, measured with a
        // two-digit sample, so the castle icon sits just left of it.
        int expandedTitleSpriteX = getItemDesc().getX() + getItemDesc().getWidth() - castleIconSprite.getWidth() - gameLogic.getSystemFont().stringWidth(" +00%");
        castleIconSprite.setPosition(expandedTitleSpriteX, getTitleStressY() - castleIconSprite.getHeight() - 2);
    }

    @Override
    protected void initOthersShopData() {
        setFramedPaperDefaultPosition();
        setSelectionDesc();
    }

    @Override
    public void disposeSprites() {
        MainLogic.disposeImage(208);
        MainLogic.disposeImage(82);
        MainLogic.disposeImage(135);

        this.iconsSprite = null;
        this.iconsSelectionSprite = null;
        this.castleIconSprite = null;
    }

    @Override
    protected void drawShopItems(Graphics g) {
        // The selection mark is painted first so the icons cover it; the unlock and active
        // overlays go last, on top.
        drawSelectionMark(g);
        drawIcons(g);

        drawUnlockState(g);
        drawActiveState(g);
    }

    private void drawSelectionMark(Graphics g) {
        //the same way as in ShopDefenceUnits
        iconsSelectionSprite.setPosition(iconsX[getCurrRackItem()] - ((iconsSelectionSprite.getWidth() - iconsSprite.getWidth()) / 2),
                iconsY - ((iconsSelectionSprite.getHeight() - iconsSprite.getHeight()) / 2));
        iconsSelectionSprite.paint(g);
    }

    private void drawIcons(Graphics g) {
        for (int i = 0; i < SHOP_CASTLE_GATES_AMOUNT; i++) {
            drawIcon(g, i);
        }
    }

    /**
     * The frame index doubles as the slot index, so frame i is always drawn at iconsX[i].
     */
    private void drawIcon(Graphics g, int frame) {
        iconsSprite.setFrame(frame);
        iconsSprite.setPosition(iconsX[frame], iconsY);
        iconsSprite.paint(g);
    }

    @Override
    protected void drawShopItemDesc(Graphics g) {
        if(questionMode) {            
            drawItemDesc(g);
        } else {
            drawShopItemDescWithPrice(g, gates[getCurrRackItem()]);
            // Saves the current clip so it can be restored after the scrolled title parts are
            // drawn.
            clipX = g.getClipX();
            clipY = g.getClipY();
            clipWidth = g.getClipWidth();
            clipHeight = g.getClipHeight();

            // When the description is scrolled up, drawing is clipped to the strip from the castle
            // icon to the right edge, as tall as the paper-to-title distance, so the icon and
            // percentage do not spill out.
            if(getItemDesc().getTransY() < 0) {
                g.setClip(castleIconSprite.getX(), getItemDesc().getY(), getItemDesc().getX() + getItemDesc().getWidth() - castleIconSprite.getX(), getTitleStressY() - getFramedPaper().getPaperY());
            }
                
                
            // Y follows the description's scroll offset; x keeps the value set in
            // setSpritesPositions.
            castleIconSprite.setPosition(castleIconSprite.getX(), getTitleStressY() - castleIconSprite.getHeight() - 2 + getItemDesc().getTransY());
            castleIconSprite.paint(g);
        
            g.setFont(gameLogic.getSystemFont());
            g.setColor(0xFF000000);
            // Right-aligned at the description's right edge and bottom-aligned on the title line,
            // for example " +15%".
            g.drawString(" +" + gates[getCurrRackItem()].getPower() + "%", getItemDesc().getX() + getItemDesc().getWidth(), getTitleStressY() + getItemDesc().getTransY(), Graphics.RIGHT | Graphics.BOTTOM);

            g.setClip(clipX, clipY, clipWidth, clipHeight);
        }

    }

    /**
     * The shared icon sprite is moved to each slot before the call, so the overlay for that gate
     * lands on its icon.
     */
    private void drawUnlockState(Graphics g) {
        iconsSprite.setPosition(iconsX[0], iconsY);
        drawUnlockState(g, iconsSprite, gates[0]);

        iconsSprite.setPosition(iconsX[1], iconsY);
        drawUnlockState(g, iconsSprite, gates[1]);

        iconsSprite.setPosition(iconsX[2], iconsY);
        drawUnlockState(g, iconsSprite, gates[2]);
    }

    private void drawActiveState(Graphics g) {
        iconsSprite.setPosition(iconsX[0], iconsY);
        drawActiveState(g, iconsSprite, gates[0]);

        iconsSprite.setPosition(iconsX[1], iconsY);
        drawActiveState(g, iconsSprite, gates[1]);

        iconsSprite.setPosition(iconsX[2], iconsY);
        drawActiveState(g, iconsSprite, gates[2]);
    }

    /**
     * Enter first closes the message if one is shown; otherwise it either opens the message or
     * starts buying the selected gate.
     */
    protected void onEnterKeyPressed() {
        if (questionMode) {
            questionMode = false;
            setSelectionDesc();
        } else {
            // a gate can only be bought once the previous one is unlocked
            if (getCurrRackItem() != 0 && !gates[getCurrRackItem() - 1].isUnlocked() ) {
                questionMode = true;
                setDescTextWithTitle(MainLogic.strings[302], MainLogic.strings[198]);
            } else {
                onEnterForBuyKeyPressed(gates[getCurrRackItem()]);
            }
        }
    }

    /**
     * Back also only closes the message when it is shown; otherwise it leaves through the buy-back
     * handler to the castle type selection menu.
     */
    protected void onBackKeyPressed() {
        if (questionMode) {
            questionMode = false;
            setSelectionDesc();
        } else {
            onBackForBuyKeyPressed(GameLogic.STATE_MENU, GameLogic.MENU_SHOP_CASTLE_TYPE_SELECTION);
        }
    }

    /**
     * Left and right are ignored while the message is shown, so the selected slot cannot change
     * under it.
     */
    protected void onOthersKeyPressed(int key) {
        if (!questionMode) {
            onLeftAndRightKeyPressed(key, SHOP_CASTLE_GATES_AMOUNT);
        }
    }

    protected void setSelectionDesc() {
        switch (getCurrRackItem()) {
            case 0:
                setDescTextWithTitle(MainLogic.strings[189], MainLogic.strings[186]);
                break;
            case 1:
                setDescTextWithTitle(MainLogic.strings[190], MainLogic.strings[187]);
                break;
            case 2:
                setDescTextWithTitle(MainLogic.strings[191], MainLogic.strings[188]);
                break;
        }
        // The price crystal's position depends on the selected gate's price, so it is refreshed
        // together with the text.
        setPriceCrystalPosition(gates[getCurrRackItem()].getPrice());
    }

    public void think() {
    }

    public void pointerPressed(int x, int y) {
        // The common controls get the tap first; rack taps are ignored while the message is shown.
        if (!onCommonPointerPressed(x, y) && !questionMode) {
            onRackItemPointerPressed(x, y);
        }
    }

    private boolean onRackItemPointerPressed(int x, int y) {
        // Tests the icon area of each slot in turn and stops at the first hit.
        return onRackItemPointerPressed(x, y, iconsSprite, iconsX[0], iconsY, 0) || onRackItemPointerPressed(x, y, iconsSprite, iconsX[1], iconsY, 1)
                || onRackItemPointerPressed(x, y, iconsSprite, iconsX[2], iconsY, 2);
    }

    public void pointerReleased(int x, int y) {
    }

    public void pointerDragged(int x, int y) {
    }
}
