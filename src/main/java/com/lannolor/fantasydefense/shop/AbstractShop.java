/*
 * Base class for the shop screens. It keeps a GameLogic and a ShopManager as static fields shared
 * by every shop, and setShopManager must be called before any instance draws, since the static
 * helpers call through it. Each instance tracks its selected rack index and a gems question mode.
 * initSprites calls the subclass hooks in a fixed order, and draw renders items, then a
 * description, then the bottom icons. Key and pointer input is sent to the subclass enter, back
 * and other-key hooks. For a purchase, a failed buy switches to question mode, and the next enter
 * leaves that mode and opens the gems shop.
 */
package com.lannolor.fantasydefense.shop;

import com.lannolor.agave.MainLogic;
import com.lannolor.agave.MainScreen;
import com.lannolor.agave.menu.Container;
import com.lannolor.agave.ui.Sprite;
import com.lannolor.fantasydefense.FramedPaper;
import com.lannolor.fantasydefense.GameLogic;
import com.lannolor.fantasydefense.shop.secret.AbstractSecretItem;

import javax.microedition.lcdui.Graphics;

public abstract class AbstractShop implements ShopInteface {
    /**
     * Shared by every shop; each static helper below dereferences it without a null check.
     */
    private static ShopManager shopManager;
    
    protected static GameLogic gameLogic;
	/**
	 * Selected item index. onLeftAndRightKeyPressed keeps it in the range 0 to amount-1, but
	 * setCurrRackItem, incCurrRackItem and decCurrRackItem do not check any bounds.
	 */
	private int currRackItem = 0;
	/**
	 * True after a failed purchase until the next enter. While it is set, the back icon is hidden,
	 * back does nothing, other keys are ignored, and pointer presses count as handled.
	 */
	private boolean gemsQuestionMode = false;

    public static void setGameLogic(GameLogic gameLogic) {
        AbstractShop.gameLogic = gameLogic;
    }

    public static void setShopManager(ShopManager shopManager) {
        AbstractShop.shopManager = shopManager;
    }
    
    public void initSprites() {
        // Positions depend on the loaded sprites, and the extra data set up last may rely on those
        // positions.
        loadSprites();
        setSpritesPositions();
        initOthersShopData();
    }

    public void draw(Graphics g) {
        drawShopItems(g);
        // In question mode only the description container is drawn, holding the question text set
        // by onEnterForBuyKeyPressed, so no item-specific extras appear.
        if (gemsQuestionMode) {
            drawGemsQuestionModeItemDesc(g);
        } else {
            drawShopItemDesc(g);
        }
        drawBottomIcons(g);
    }

    protected void drawBottomIcons(Graphics g) {
        drawEnterAndBackIcons(g);
    }

    protected void drawEnterAndBackIcons(Graphics g) {
        GameLogic.drawEnterIcon(g);

    	// The back icon is hidden while the question is shown or when ShopGems.tapGemsAdded is
    	// set; the enter icon is always drawn.
    	if (!ShopGems.tapGemsAdded && !gemsQuestionMode) {
            GameLogic.drawBackIcon(g);
        }
    }

    private void drawGemsQuestionModeItemDesc(Graphics g) {
        drawItemDesc(g);
    }

    protected void drawShopItemDescWithPrice(Graphics g, AbstractSecretItem secretItem) {
        drawItemDesc(g);
        drawShopPriceSprite(g, secretItem.getPrice(), secretItem.isUnlocked());
    }

    protected abstract void drawShopItems(Graphics g);

    protected abstract void drawShopItemDesc(Graphics g);
    
    public void keyPressed(int keyCode) {
		switch (keyCode) {
		case 12:
		case MainScreen.KEY_SOFT1:
		case MainScreen.KEY_FIRE:
			onEnterKeyPressed();
			break;

		case MainScreen.KEY_SOFT2:
		case MainScreen.KEY_BACK:
			onBackKeyPressed();
			break;
        default:
            // Navigation keys are ignored while the question is shown, so the selected item cannot
            // change underneath it.
            if (!gemsQuestionMode) {
                onOthersKeyPressed(keyCode);
            }
            break;
		}
    }

    /**
     * Returns true only when the purchase went through. If buy returns false, the first enter sets
     * question mode, shows string 276 under title 198 and returns false. A second enter clears the
     * mode, opens the gems shop and again returns false.
     */
    protected boolean onEnterForBuyKeyPressed(AbstractSecretItem secretItem) {
        boolean res;
        if (gemsQuestionMode) {
            gemsQuestionMode = false;
            goToShopGemsAfterGemsQuestion();
            res = false;
        } else if (!secretItem.buy(0)) {
            gemsQuestionMode = true;
            setDescTextWithTitle(MainLogic.strings[276], MainLogic.strings[198]);
            res = false;
        } else {
            res = true;
        }
        return res;
    }

    protected boolean onBackForBuyKeyPressed(int nextScreen, int nextSubScreen) {
        boolean res;
        // In question mode back is ignored and false is returned; otherwise the state changes to
        // the target screen.
        if (gemsQuestionMode) {
            res = false;
        } else {
            gameLogic.changeState(nextScreen, nextSubScreen, 2, false);
            res = true;
        }
        return res;
    }

    /**
     * Uses frame 1 for the selected item and frame 0 for all others.
     */
    protected void setSelectionMark(int currentRackItem, Sprite sprite) {
        if (currRackItem==currentRackItem) {
            sprite.setFrame(1);
        } else {
            sprite.setFrame(0);
        }
    }
    
    protected int getCurrRackItem() {
        return currRackItem;
    }
    
    protected void setCurrRackItem(int currRackItem) {
        this.currRackItem = currRackItem;
    }
    
    protected void incCurrRackItem() {
        currRackItem++;
    }
    
    protected void decCurrRackItem() {
        currRackItem--;
    }

    /**
     * Key 11 and KEY_LEFT move left, and key 13 and KEY_RIGHT move right, clamped at both ends.
     * The description is refreshed only when the index actually changes; for example, with an
     * amount of 2, pressing right at index 1 does nothing.
     */
    protected void onLeftAndRightKeyPressed(int keyCode, int rackItemAmount) {
        switch (keyCode) {
            case 11:
            case MainScreen.KEY_LEFT:
                if (currRackItem > 0) {
                    currRackItem--;
                    setSelectionDesc();
                }
                break;
                
            case 13:
            case MainScreen.KEY_RIGHT:
                if (currRackItem < rackItemAmount-1) {
                    currRackItem++;
                    setSelectionDesc();
                }
                break;
                
        }
    }

    protected static void drawUnlockState(Graphics g, Sprite sprite, AbstractSecretItem secretItem) {
        drawUnlockState(g, sprite, secretItem, sprite.getX());
    }

    /**
     * Draws the padlock only for locked items. It is centred on the item, so an item 40 wide at x
     * 100 with a padlock 20 wide gives x = 110. The padlock's bottom sits one tenth of the rack
     * height above the rack bottom.
     */
    protected static void drawUnlockState(Graphics g, Sprite sprite, AbstractSecretItem secretItem, int spriteX) {
        if (!secretItem.isUnlocked()) {
            Sprite padlockSprite = shopManager.getPadlockSprite();
            padlockSprite.setPosition( 
                    sprite.getWidth() / 2 + spriteX - padlockSprite.getWidth() / 2, 
                    getRackBottomY() - padlockSprite.getHeight() - getRackSprite().getHeight() / 10 );
            padlockSprite.paint(g);
        }
	}
	
    protected static void drawActiveState(Graphics g, Sprite sprite, AbstractSecretItem secretItem) {
        drawActiveState(g, sprite, secretItem, sprite.getX());
    }

    /**
     * Uses the same layout as the padlock, but draws the active marker only for active items.
     */
    protected static void drawActiveState(Graphics g, Sprite sprite, AbstractSecretItem secretItem, int spriteX) {
        if (secretItem.isActive()) {
            Sprite activeSprite = shopManager.getActiveSprite();
            activeSprite.setPosition( 
                    sprite.getWidth() / 2 + spriteX - activeSprite.getWidth() / 2, 
                    getRackBottomY() - activeSprite.getHeight() - getRackSprite().getHeight() / 10 );
            activeSprite.paint(g);
        }
    }

    protected static int getRackItemX(Sprite spriteBefore, int iconSpace) {
        return shopManager.getRackItemX(spriteBefore, iconSpace);
    }

    protected static int getRackItemY(Sprite sprite) {
        return shopManager.getRackItemY(sprite);
    }

    protected static int getRackBottomY() {
        return shopManager.getRackBottomY();
    }
    
    protected static int getFirstRackItemX(int iconSpace, Sprite[] rackItems) {
        return shopManager.getFirstRackItemX(iconSpace, rackItems);
    }

    protected static void setDescText(String desc) {
        shopManager.setDescText(desc);
    }

    protected static void setDescTextWithTitle(String desc, String title) {
        shopManager.setDescTextWithTitle(desc, title);
    }

    protected static void setFramedPaperPosition(int x, int y) {
        shopManager.setFramedPaperPosition(x, y);
    }
    
	protected static void setFramedPaperDefaultPosition() {
	    // Centres the framed paper horizontally and places its top at the rack's bottom edge.
	    shopManager.setFramedPaperPosition(
	            (MainLogic.width - getFramedPaper().getWideFrameWidth()) / 2,
	            getRackSprite().getY() + getRackSprite().getHeight());
	}

	protected static void setItemDescDefaultSize() {
	    shopManager.setItemDescDefaultSize();
	}
	
    protected static void drawShopPriceSprite(Graphics g, int currencyAmount, boolean unlocked) {
        shopManager.drawShopPriceSprite(g, currencyAmount, unlocked);
    }

	protected static void drawItemDesc(Graphics g) {
        shopManager.drawItemDesc(g);
	}

	
    protected static FramedPaper getFramedPaper() {
        return shopManager.getFramedPaper();
    }

    protected static Sprite getRackSprite() {
        return shopManager.getRackSprite();
    }
	
    protected static Sprite getBoardSprite() {
        return shopManager.getBoardSprite();
    }
	
    protected static Sprite getCrystalIconSprite() {
        return shopManager.getCrystalIconSprite();
    }

	protected static Sprite getPriceSprite() {
        return shopManager.getPriceSprite();
    }

	protected static void setPriceCrystalPosition(int currencyAmount) {
        shopManager.setPriceCrystalPosition(currencyAmount);
	}

	protected static int getCrystalAndPriceSpace() {
	    return shopManager.getCrystalAndPriceSpace();
	}
	
	protected static int getTitleStressY() {
        return shopManager.getTitleStressY();
	}
	
	protected static Container getItemDesc() {
        return shopManager.getItemDesc();
	}

	protected static boolean isGemsShopAfterQuestion() {
        return shopManager.isGemsShopAfterQuestion();
	}
	
	protected static boolean isGemsShopFromWorldMap() {
        return shopManager.isGemsShopFromWorldMap();
	}
	
    protected boolean onRackItemPointerPressed(int x, int y, Sprite rackItem, int rackItemNumber) {
        return onRackItemPointerPressed(x, y, rackItem, rackItem.getX(), rackItem.getY(), rackItemNumber);
    }
    
    /**
     * Takes explicit coordinates so that one sprite drawn at several rack positions can be
     * hit-tested at each of them. Returns whether the press hit the item, and refreshes the
     * description only when the selection changes.
     */
    protected boolean onRackItemPointerPressed(int x, int y, Sprite rackItem, int rackItemX, int rackItemY, int rackItemNumber) {
        boolean inside = isInsideSprite(x, y, rackItemX, rackItemY, rackItem.getWidth(), rackItem.getHeight());
        if (inside) {
            if (getCurrRackItem()!=rackItemNumber) {
                setCurrRackItem(rackItemNumber);
                setSelectionDesc();
            }
        }
        return inside;
    }

    protected boolean isInsideSprite(int x, int y, Sprite rackItem) {
        return isInsideSprite(x, y, rackItem.getX(), rackItem.getY(), rackItem.getWidth(), rackItem.getHeight());
    }
    
    /**
     * Both edges are inclusive, so an item at x 100 with width 40 accepts x values from 100 to
     * 140.
     */
    private boolean isInsideSprite(int x, int y, int rackItemX, int rackItemY, int rackItemWidth, int rackItemHeight) {
        return (x >= rackItemX) && (x <= rackItemX + rackItemWidth) 
                && (y >= rackItemY) && (y <= rackItemY + rackItemHeight);
    }

    protected boolean onCommonPointerPressed(int x, int y) {
        boolean res;
        
        // The enter icon is tested before the back icon, and both use the size of MainLogic.icons.
        if (isInsideSprite(x, y, GameLogic.getEnterIconX(), GameLogic.getEnterIconY(), MainLogic.icons.getWidth(), MainLogic.icons.getHeight())) {
            onEnterKeyPressed();
            res = true;
        } else if (isInsideSprite(x, y, GameLogic.getBackIconX(), GameLogic.getBackIconY(), MainLogic.icons.getWidth(), MainLogic.icons.getHeight())) {
            onBackKeyPressed();
            res = true;
        } else {
            // A press outside both icons counts as handled only in question mode, so callers such
            // as ShopCampaigns skip rack hit-testing then.
            res = gemsQuestionMode;
        }
        
        return res;
    }


    protected void goToShopGems() {
        shopManager.goToShopGems();
    }

    protected void goToShopGemsAfterGemsQuestion() {
        shopManager.goToShopGemsAfterGemsQuestion();
    }

    protected void goToScreenBeforeGemsShop() {
        shopManager.goToScreenBeforeGemsShop();
    }

    protected void resetShopGemsAfterGemsQuestionSettings() {
        shopManager.resetShopGemsAfterGemsQuestionSettings();
    }
    /*
     * abstract methods
     */

    protected abstract void loadSprites();
    
    protected abstract void setSpritesPositions();
    
    protected abstract void initOthersShopData();

    /**
     * Called whenever the selected index changes, so the subclass can update the description text
     * and the price.
     */
    protected abstract void setSelectionDesc();

    protected abstract void onOthersKeyPressed(int keyCode);

	protected abstract void onEnterKeyPressed();

	protected abstract void onBackKeyPressed();

    public abstract void think();
}
