/*
 * Shop screen that sells two campaigns, shown as two icons placed side by side on the rack. The
 * icon sprite holds its frames in pairs: frame 2*i draws icon i plainly, and frame 2*i+1 draws it
 * selected. The description area shows a picture of the selected campaign, its price, and a castle
 * icon with a "7 x " label. A successful purchase unlocks the first castle of world 1 or world 2
 * on the WorldMap.
 */
package com.lannolor.fantasydefense.shop;

import com.lannolor.agave.MainLogic;
import com.lannolor.agave.ui.Sprite;
import com.lannolor.fantasydefense.GameLogic;
import com.lannolor.fantasydefense.menu.WorldMap;
import com.lannolor.fantasydefense.shop.secret.SecretCampaign;

import javax.microedition.lcdui.Graphics;

public class ShopCampaigns extends AbstractShop {
    /**
     * Drawn right-aligned so that it ends at the left edge of the castle icon.
     */
    private static final String EXPANDED_TITLE_STRING = "7 x ";

    /**
     * The code also indexes campaigns[0] and campaigns[1] directly, so the array passed in needs
     * at least two entries.
     */
    private static final int SHOP_CAMPAIGNES_AMOUNT = 2;

    private SecretCampaign[] campaigns;

    private Sprite iconsSprite;
    private Sprite castleIconSprite;
    private int iconSpace;
    private int[] iconsX;
    private int iconsY;
    
    private WorldMap worldMap;

    private Sprite shopCampaign1;
    private Sprite shopCampaign2;

    public ShopCampaigns(SecretCampaign[] campaigns, WorldMap worldMap) {
        this.campaigns = campaigns;
        this.worldMap = worldMap;
    }

    protected void loadSprites() {
        castleIconSprite = GameLogic.loadSprite(135);

        iconsSprite = GameLogic.loadSprite(11);
        
        shopCampaign1 = GameLogic.loadSprite(26);
        shopCampaign2 = GameLogic.loadSprite(25);
    }
    
    protected void setSpritesPositions() {
        // The gap between icons is a fifth of the icon width, and half the frame count is the icon
        // count. For example, a width of 50 with 4 frames gives a gap of 10 and a total of 110; on
        // a screen 240 wide, iconsX becomes {65, 125}.
        iconSpace = iconsSprite.getWidth() / 5;
        int iconsWidth = iconsSprite.getWidth() * iconsSprite.getFrameSequenceLength() / 2 
                + (iconsSprite.getFrameSequenceLength() / 2 - 1) * iconSpace;
        int firstIconX = (MainLogic.width - iconsWidth) / 2; 
        // The bottom of each icon sits at the rack's vertical middle.
        iconsY = getRackSprite().getY() + getRackSprite().getHeight() / 2 - iconsSprite.getHeight();

        iconsX = new int[SHOP_CAMPAIGNES_AMOUNT];
        for (int i = 0; i < iconsX.length; i++) {
            iconsX[i] = (iconsSprite.getWidth() + iconSpace) * i + firstIconX;
        }

        // Right-aligns the castle icon with the description container and rests it on the title
        // stress line.
        int expandedTitleSpriteX = getItemDesc().getX() + getItemDesc().getWidth() - castleIconSprite.getWidth();
        castleIconSprite.setPosition(expandedTitleSpriteX, getTitleStressY() - castleIconSprite.getHeight());
        
        // The framed paper must be positioned first, because the picture positions below read its
        // paper y.
        setFramedPaperDefaultPosition();

        // Centres each picture horizontally, and vertically between the title stress line and the
        // bottom of the paper.
        shopCampaign1.setPosition( (MainLogic.width - shopCampaign1.getWidth()) / 2, 
                getTitleStressY() + (getFramedPaper().getPaperY() + getFramedPaper().getLowPaperHeight() - getTitleStressY() - shopCampaign1.getHeight()) / 2);
        shopCampaign2.setPosition( (MainLogic.width - shopCampaign2.getWidth()) / 2, 
                getTitleStressY() + (getFramedPaper().getPaperY() + getFramedPaper().getLowPaperHeight() - getTitleStressY() - shopCampaign2.getHeight()) / 2);
    }

	protected void initOthersShopData() {
	    setFramedPaperDefaultPosition();
		
		// Fills in the title and the price position for the item selected at the start.
		setSelectionDesc();
	}

	public void disposeSprites() {
		// Frees the same image ids that loadSprites loaded; the sprite fields are then null until
		// the sprites are loaded again.
		MainLogic.disposeImage(11);
        MainLogic.disposeImage(135);

        MainLogic.disposeImage(26);
        MainLogic.disposeImage(25);
        shopCampaign1 = null;
        shopCampaign2 = null;

        iconsSprite = null;
        castleIconSprite = null;
	}

    protected void drawShopItems(Graphics g) {
        drawIcons(g);
        drawSelectionMark(g);
        drawUnlockState(g);
        drawActiveState(g);
    }

    private void drawIcons(Graphics g) {
        for (int i=0; i<SHOP_CAMPAIGNES_AMOUNT; i++) {
            // The selected icon is skipped here because drawSelectionMark draws it with its marked
            // frame.
            if (getCurrRackItem()!=i) {
                drawIcon(g, i * 2);
            }
        }
    }
    
    private void drawIcon(Graphics g, int iconNumber) {
        final int FRAME_OFFSET = 2;
        
        iconsSprite.setFrame(iconNumber);
        // Integer division maps either frame of a pair back to its slot; for example, frame 3 maps
        // to slot 1.
        iconsSprite.setPosition(iconsX[iconNumber/FRAME_OFFSET], iconsY);
        iconsSprite.paint(g);
    }

    protected void drawSelectionMark(Graphics g) {
        drawIcon(g, getCurrRackItem() * 2 + 1);
    }

    private void drawUnlockState(Graphics g) {
        // One sprite instance is drawn at each slot's x position.
        drawUnlockState(g, iconsSprite, campaigns[0], iconsX[0]);
        drawUnlockState(g, iconsSprite, campaigns[1], iconsX[1]);
    }

    private void drawActiveState(Graphics g) {
        drawActiveState(g, iconsSprite, campaigns[0], iconsX[0]);
        drawActiveState(g, iconsSprite, campaigns[1], iconsX[1]);
    }

	protected void drawShopItemDesc(Graphics g) {
	    drawItemDesc(g);

        switch (getCurrRackItem()) {
        case 0:
            shopCampaign1.paint(g);
            break;

        case 1:
            shopCampaign2.paint(g);
            break;
        }
	    
	    // The price and its locked or unlocked state come from the selected campaign.
	    drawShopPriceSprite(g, campaigns[getCurrRackItem()].getPrice(), campaigns[getCurrRackItem()].isUnlocked());
        castleIconSprite.paint(g);

        g.setFont(gameLogic.getSystemFont());
        g.drawString(EXPANDED_TITLE_STRING, castleIconSprite.getX(), getTitleStressY(), Graphics.RIGHT | Graphics.BOTTOM);
	}

	protected void onEnterKeyPressed() {
	    // Runs only after a successful purchase: item 0 unlocks world 1, and item 1 unlocks world
	    // 2.
	    if (onEnterForBuyKeyPressed(campaigns[getCurrRackItem()])) {
            int worldNumber = -1;
            switch (getCurrRackItem()) {
                case 0:
                    worldNumber = 1;
                    break;
                case 1:
                    worldNumber = 2;
                    break;
            }
            worldMap.unlockFirstCastleInTheMap(worldNumber);
	    }
	}

    protected void onBackKeyPressed() {
        // Returns to the shop type selection menu unless the question is showing.
        onBackForBuyKeyPressed(GameLogic.STATE_MENU, GameLogic.MENU_SHOP_TYPE_SELECTION);
    }

    protected void onOthersKeyPressed(int keyCode) {
        onLeftAndRightKeyPressed(keyCode, SHOP_CAMPAIGNES_AMOUNT);
    }

	protected void setSelectionDesc() {
        // Each campaign sets only a title, with an empty body, and then the price crystal is moved
        // to fit the new price.
        switch (getCurrRackItem()) {
        case 0:
            setDescTextWithTitle("", MainLogic.strings[201]);
            break;
        case 1:
            setDescTextWithTitle("", MainLogic.strings[202]);
            break;
        }
        setPriceCrystalPosition(campaigns[getCurrRackItem()].getPrice());
	}

    public void think() {
    }


    public void pointerPressed(int x, int y) {
        // Rack icons are tested only when the common handler did not consume the press.
        if (!onCommonPointerPressed(x, y)) {
            onRackItemPointerPressed(x, y);
        }
    }

    private boolean onRackItemPointerPressed(int x, int y) {
        // The || operator stops at the first hit, so a press on the first icon never tests the
        // second.
        return onRackItemPointerPressed(x, y, iconsSprite, iconsX[0], iconsY, 0) 
        || onRackItemPointerPressed(x, y, iconsSprite, iconsX[1], iconsY, 1);
    }

    /**
     * Release and drag events have no effect in this shop.
     */
    public void pointerReleased(int x, int y) {
    }

    public void pointerDragged(int x, int y) {
    }


}
