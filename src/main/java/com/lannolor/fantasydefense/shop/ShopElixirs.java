/*
 * Runs the elixir shop, where twelve elixirs sit on two racks of six and rack positions 0 to 5
 * show on the first screen and 6 to 11 on the second. Key and pointer handlers move the current
 * rack item, and every move then calls setSelectionDesc, which refreshes the title, description,
 * price and the signed power suffix that the draw methods read. Pointer input either taps an icon
 * or arrow, or swipes across to the other screen. A question mode stops buying and navigation
 * until enter or back clears it.
 */
package com.lannolor.fantasydefense.shop;

import com.lannolor.agave.MainLogic;
import com.lannolor.agave.ui.Sprite;
import com.lannolor.fantasydefense.GameLogic;
import com.lannolor.fantasydefense.shop.secret.SecretElixir;

import javax.microedition.lcdui.Graphics;

public class ShopElixirs extends AbstractShop {

	private static final int TOTAL_ELIXIR_AMOUNT = 12;

	private static final int SCREEN_ELIXIR_AMOUNT = 6;

	/**
	 * Indexed by rack position, so it is read at indices 0 to 11 and needs at least
	 * TOTAL_ELIXIR_AMOUNT entries.
	 */
	private SecretElixir[] elixirs;

	private Sprite arrowSprite;

	/**
	 * Stays true only while a drag that began on empty space keeps moving toward the other screen;
	 * once it is false, the release is handled as a tap.
	 */
	private boolean swype;

	/**
	 * Holds the x of the previous drag event, so each drag step is checked for direction against
	 * the step before it and not against the press.
	 */
	private int pointerDraggedX;

	private int pointerPressedX;

	private int pointerPressedY;

	private Sprite elixir1;

	private Sprite elixir1b;

	private Sprite elixir2;

	private Sprite elixir2b;

	private Sprite elixir3;

	private Sprite elixir3b;

	private Sprite elixir4;

	private Sprite elixir4b;

	private Sprite elixir5;

	private Sprite elixir6;

	private Sprite elixir7;

	private Sprite elixir8;

	private Sprite statisticsIconsSprite;

	private Sprite spellsStatisticsIconsSprite;

	private Sprite goldIcon;

	/**
	 * Signed power suffix such as " + 20 %", built by setExpandedTitleParams and drawn
	 * right-aligned in the description header.
	 */
	private String expandedTitle;

	private int expandedTitleSpriteX;

	private int expandedTitleX;

	private int expandedTitleY;

	private int arrowScreen1X;

	private int arrowScreen1Y;

	private int arrowScreen2X;

	private int arrowScreen2Y;

	/**
	 * While true, the description area shows the question text, enter and back only leave this
	 * mode, and arrow keys and swipes are ignored.
	 */
	private boolean questionMode;

	/**
	 * Clip saved by drawShopItemDesc and put back after its own narrower clip.
	 */
	private int clipX;

	private int clipY;

	private int clipWidth;

	private int clipHeight;

	public ShopElixirs(SecretElixir[] elixirs) {
		this.elixirs = elixirs;
		questionMode = false;
	}

	/**
	 * Must run before setSpritesPositions, which reads these sprites' sizes.
	 */
	protected void loadSprites() {
		arrowSprite = GameLogic.loadSprite(141);
		elixir1 = GameLogic.loadSprite(75);
		elixir1b = GameLogic.loadSprite(92);
		elixir2 = GameLogic.loadSprite(71);
		elixir2b = GameLogic.loadSprite(89);
		elixir3 = GameLogic.loadSprite(67);
		elixir3b = GameLogic.loadSprite(86);
		elixir4 = GameLogic.loadSprite(79);
		elixir4b = GameLogic.loadSprite(95);
		elixir5 = GameLogic.loadSprite(93);
		elixir6 = GameLogic.loadSprite(78);
		elixir7 = GameLogic.loadSprite(76);
		elixir8 = GameLogic.loadSprite(83);

		statisticsIconsSprite = GameLogic.loadSprite(248);
		spellsStatisticsIconsSprite = GameLogic.loadSprite(118);
		goldIcon = GameLogic.loadSprite(244);
	}

	protected void setSpritesPositions() {
		setScreen1Positions();
		setScreen2Positions();
		// Right edge of the description box; the suffix is anchored here with Graphics.RIGHT.
		expandedTitleX = getItemDesc().getX() + getItemDesc().getWidth();
		expandedTitleY = getTitleStressY();
		statisticsIconsSprite.setPosition(0, getTitleStressY() - statisticsIconsSprite.getHeight() - 2);
		spellsStatisticsIconsSprite.setPosition(0, getTitleStressY() - spellsStatisticsIconsSprite.getHeight() - 2);
		goldIcon.setPosition(0, getTitleStressY() - goldIcon.getHeight());
	}

	private void setScreen1Positions() {
		// The gap between icons comes from the icon width: a 48-pixel-wide icon gives a gap of 48
		// / 12 = 4 pixels.
		int iconSpace = elixir1.getWidth() / TOTAL_ELIXIR_AMOUNT;
		int firstIconX = getFirstRackItemX(iconSpace, new Sprite[] { elixir1, elixir1b, elixir2, elixir2b, elixir3,
				elixir3b });
		elixir1.setPosition(firstIconX, getRackItemY(elixir1));
		elixir1b.setPosition(getRackItemX(elixir1, iconSpace), getRackItemY(elixir1b));
		elixir2.setPosition(getRackItemX(elixir1b, iconSpace), getRackItemY(elixir2));
		elixir2b.setPosition(getRackItemX(elixir2, iconSpace), getRackItemY(elixir2b));
		elixir3.setPosition(getRackItemX(elixir2b, iconSpace), getRackItemY(elixir3));
		elixir3b.setPosition(getRackItemX(elixir3, iconSpace), getRackItemY(elixir3b));
		// Leaves a margin of a fifth of the arrow width on the right: with a 240 screen and a 20
		// arrow, x = 240 - 24 = 216.
		arrowScreen1X = MainLogic.width - arrowSprite.getWidth() * 6 / 5;
		// Centres the arrow vertically on the first icon of the rack.
		arrowScreen1Y = elixir1.getY() + (elixir1.getHeight() - arrowSprite.getHeight()) / 2;
	}

	private void setScreen2Positions() {
		int iconSpace = elixir4.getWidth() / TOTAL_ELIXIR_AMOUNT;
		// The first two gaps on this rack are one and a half gaps wide: a gap of 4 gives 4 + 2 = 6
		// pixels.
		int specificIconSpace = iconSpace / 2;
		int firstIconX = getFirstRackItemX(iconSpace, new Sprite[] { elixir4, elixir4b, elixir5, elixir6, elixir7,
				elixir8 });
		elixir4.setPosition(firstIconX, getRackItemY(elixir4));
		elixir4b.setPosition(getRackItemX(elixir4, iconSpace + specificIconSpace), getRackItemY(elixir4b));
		elixir5.setPosition(getRackItemX(elixir4b, iconSpace + specificIconSpace), getRackItemY(elixir5));
		elixir6.setPosition(getRackItemX(elixir5, iconSpace), getRackItemY(elixir6));
		elixir7.setPosition(getRackItemX(elixir6, iconSpace), getRackItemY(elixir7));
		elixir8.setPosition(getRackItemX(elixir7, iconSpace), getRackItemY(elixir8));
		// Mirror of the first screen's margin, so the arrow sits a fifth of its width from the
		// left edge.
		arrowScreen2X = arrowSprite.getWidth() / 5;
		arrowScreen2Y = elixir4.getY() + (elixir4.getHeight() - arrowSprite.getHeight()) / 2;
	}

	protected void initOthersShopData() {
		setFramedPaperDefaultPosition();
		setSelectionDesc();
	}

	public void disposeSprites() {
		MainLogic.disposeImage(141);
		MainLogic.disposeImage(75);
		MainLogic.disposeImage(92);
		MainLogic.disposeImage(71);
		MainLogic.disposeImage(89);
		MainLogic.disposeImage(67);
		MainLogic.disposeImage(86);
		MainLogic.disposeImage(79);
		MainLogic.disposeImage(95);
		MainLogic.disposeImage(93);
		MainLogic.disposeImage(76);
		MainLogic.disposeImage(78);
		MainLogic.disposeImage(83);
		MainLogic.disposeImage(248);
		MainLogic.disposeImage(118);
		MainLogic.disposeImage(244);
		arrowSprite = null;
		elixir1 = null;
		elixir1b = null;
		elixir2 = null;
		elixir2b = null;
		elixir3 = null;
		elixir3b = null;
		elixir4 = null;
		elixir4b = null;
		elixir5 = null;
		elixir6 = null;
		elixir7 = null;
		elixir8 = null;

		statisticsIconsSprite = null;
		spellsStatisticsIconsSprite = null;
		goldIcon = null;
	}

	protected void drawShopItems(Graphics g) {
		if (isScreen1()) {
			setSelectionMark(0, elixir1);
			elixir1.paint(g);
			setSelectionMark(1, elixir1b);
			elixir1b.paint(g);
			setSelectionMark(2, elixir2);
			elixir2.paint(g);
			setSelectionMark(3, elixir2b);
			elixir2b.paint(g);
			setSelectionMark(4, elixir3);
			elixir3.paint(g);
			setSelectionMark(5, elixir3b);
			elixir3b.paint(g);
			// The arrow is shared by both screens, so its transform and position are set again
			// before each paint.
			arrowSprite.setTransform(0);
			arrowSprite.setPosition(arrowScreen1X, arrowScreen1Y);
			arrowSprite.paint(g);
		} else {
			setSelectionMark(6, elixir4);
			elixir4.paint(g);
			setSelectionMark(7, elixir4b);
			elixir4b.paint(g);
			setSelectionMark(8, elixir5);
			elixir5.paint(g);
			setSelectionMark(9, elixir6);
			elixir6.paint(g);
			setSelectionMark(10, elixir7);
			elixir7.paint(g);
			setSelectionMark(11, elixir8);
			elixir8.paint(g);
			// mirrored arrow pointing back to the first screen
			arrowSprite.setTransform(2);
			arrowSprite.setPosition(arrowScreen2X, arrowScreen2Y);
			arrowSprite.paint(g);
		}
		// Active-state marks are drawn after the icons so they appear above them.
		drawActiveState(g);
		arrowSprite.paint(g);
	}

	protected void drawShopItemDesc(Graphics g) {
		if (questionMode) {
			drawItemDesc(g);
		} else {
			clipX = g.getClipX();
			clipY = g.getClipY();
			clipWidth = g.getClipWidth();
			clipHeight = g.getClipHeight();

			// The current clip is saved before this call because the code below may narrow it.
			drawShopItemDescWithPrice(g, elixirs[getCurrRackItem()]);
			// A negative translation means the description has scrolled up. Clipping then keeps
			// the header suffix and icons inside the box, from its top down to the title line.
			if (getItemDesc().getTransY() < 0) {
				g.setClip(getItemDesc().getX(), getItemDesc().getY(), getItemDesc().getWidth(), getTitleStressY()
						- getFramedPaper().getPaperY());
			}
			g.setColor(0xFF000000);
			g.drawString(expandedTitle, expandedTitleX, expandedTitleY + getItemDesc().getTransY(), Graphics.BOTTOM
					| Graphics.RIGHT);
			int[] elixirEffects = elixirs[getCurrRackItem()].getElixirEffects();
			for (int i = 0; i < elixirEffects.length; i++) {
				// Effect codes up to 3 pick a frame of the statistics strip. Code 4 picks the gold
				// icon, and codes above 4 pick a frame of the spells strip, offset by 5. Icons are
				// laid leftward from expandedTitleSpriteX, with entry i shifted i + 1 icon widths.
				if (elixirEffects[i] <= 3) {
					statisticsIconsSprite.setFrame(elixirEffects[i]);
					// Code 2 sits one pixel lower than the other statistics frames.
					if (elixirEffects[i] == 2) {
						statisticsIconsSprite.setPosition(expandedTitleSpriteX - (i + 1)
								* statisticsIconsSprite.getWidth(), getTitleStressY() - statisticsIconsSprite.getHeight()
								- 1 + getItemDesc().getTransY());
					} else {
						statisticsIconsSprite.setPosition(expandedTitleSpriteX - (i + 1)
								* statisticsIconsSprite.getWidth(), getTitleStressY() - statisticsIconsSprite.getHeight()
								- 2 + getItemDesc().getTransY());
					}
					statisticsIconsSprite.paint(g);
				} else {
					if (elixirEffects[i] == 4) {
						goldIcon.setFrame(2);
						// Unlike the other icons, gold is placed one width left of the suffix
						// whatever its index in the array.
						goldIcon.setPosition(expandedTitleSpriteX - goldIcon.getWidth(), getTitleStressY()
								- goldIcon.getHeight() + getItemDesc().getTransY());
						goldIcon.paint(g);
					} else if (elixirEffects[i] > 4) {
						spellsStatisticsIconsSprite.setFrame(elixirEffects[i] - 5);
						spellsStatisticsIconsSprite
								.setPosition(expandedTitleSpriteX - (i + 1) * spellsStatisticsIconsSprite.getWidth(),
										getTitleStressY() - spellsStatisticsIconsSprite.getHeight() - 2
												+ getItemDesc().getTransY());
						spellsStatisticsIconsSprite.paint(g);
					}
				}
			}
			// Restores the clip saved above so later drawing is not cut off.
			g.setClip(clipX, clipY, clipWidth, clipHeight);
		}
	}

	private void drawActiveState(Graphics g) {
		if (isScreen1()) {
			drawActiveState(g, elixir1, elixirs[0]);
			drawActiveState(g, elixir1b, elixirs[1]);
			drawActiveState(g, elixir2, elixirs[2]);
			drawActiveState(g, elixir2b, elixirs[3]);
			drawActiveState(g, elixir3, elixirs[4]);
			drawActiveState(g, elixir3b, elixirs[5]);
		} else {
			drawActiveState(g, elixir4, elixirs[6]);
			drawActiveState(g, elixir4b, elixirs[7]);
			drawActiveState(g, elixir5, elixirs[8]);
			drawActiveState(g, elixir6, elixirs[9]);
			drawActiveState(g, elixir7, elixirs[10]);
			drawActiveState(g, elixir8, elixirs[11]);
		}
	}

	protected void onEnterKeyPressed() {
		if (questionMode) {
			questionMode = false;
			setSelectionDesc();
		} else {
			// For odd positions 1, 3, 5 and 7, if the item just before it on the rack is already
			// unlocked, a question message is shown in place of a purchase.
			if (!isBiggerElixirBought()) {
				onEnterForBuyKeyPressed(elixirs[getCurrRackItem()]);
			} else {
				questionMode = true;
				setDescTextWithTitle(MainLogic.strings[337], MainLogic.strings[198]);
			}
		}
	}

	private boolean isBiggerElixirBought() {
		// Checks only the pairs (1,0), (3,2), (5,4) and (6,7); for example, item 3 is refused
		// while elixirs[2].isUnlocked() is true.
		return (getCurrRackItem() == 1 && elixirs[0].isUnlocked())
				|| (getCurrRackItem() == 3 && elixirs[2].isUnlocked())
				|| (getCurrRackItem() == 5 && elixirs[4].isUnlocked())
				|| (getCurrRackItem() == 7 && elixirs[6].isUnlocked());
	}

	protected void onBackKeyPressed() {
		if (questionMode) {
			questionMode = false;
			setSelectionDesc();
		} else
			onBackForBuyKeyPressed(GameLogic.STATE_MENU, GameLogic.MENU_SHOP_TYPE_SELECTION);
	}

	protected void onOthersKeyPressed(int key) {
		if (!questionMode) {
			// Left and right keys move through all twelve positions, which can carry the selection
			// across screens.
			onLeftAndRightKeyPressed(key, TOTAL_ELIXIR_AMOUNT);
		}
	}

	/**
	 * Must run after every change of the current rack item, since the price, the suffix and its x
	 * position all depend on it.
	 */
	protected void setSelectionDesc() {
		switch (getCurrRackItem()) {
		case 0:
			setDescTextWithTitle(MainLogic.strings[156], MainLogic.strings[144]);
			break;
		case 1:
			setDescTextWithTitle(MainLogic.strings[152], MainLogic.strings[140]);
			break;
		case 2:
			setDescTextWithTitle(MainLogic.strings[157], MainLogic.strings[145]);
			break;
		case 3:
			setDescTextWithTitle(MainLogic.strings[153], MainLogic.strings[141]);
			break;
		case 4:
			setDescTextWithTitle(MainLogic.strings[158], MainLogic.strings[146]);
			break;
		case 5:
			setDescTextWithTitle(MainLogic.strings[154], MainLogic.strings[142]);
			break;
		case 6:
			setDescTextWithTitle(MainLogic.strings[159], MainLogic.strings[147]);
			break;
		case 7:
			setDescTextWithTitle(MainLogic.strings[155], MainLogic.strings[143]);
			break;
		case 8:
			setDescTextWithTitle(MainLogic.strings[160], MainLogic.strings[148]);
			break;
		case 9:
			setDescTextWithTitle(MainLogic.strings[161], MainLogic.strings[149]);
			break;
		case 10:
			setDescTextWithTitle(MainLogic.strings[162], MainLogic.strings[150]);
			break;
		case 11:
			setDescTextWithTitle(MainLogic.strings[163], MainLogic.strings[151]);
			break;
		default:
			break;
		}
		setPriceCrystalPosition(elixirs[getCurrRackItem()].getPrice());
		setExpandedTitleParams();
	}

	private void setExpandedTitleParams() {
		int power = elixirs[getCurrRackItem()].getPower();
		// A power of -1 means no suffix, so the empty string is drawn. Items 6 and 7 get a minus
		// sign, and item 8 has no percent sign: power 15 on item 6 gives " - 15 %", and power 3 on
		// item 8 gives " + 3".
		if (power != -1) {
			if (getCurrRackItem() != 6 && getCurrRackItem() != 7) {
				expandedTitle = " + ";
			} else {
				expandedTitle = " - ";
			}
			expandedTitle = expandedTitle + power;
			if (getCurrRackItem() != 8) {
				expandedTitle = expandedTitle + " %";
			}
		} else {
			expandedTitle = "";
		}
		// The desc right edge minus the suffix's pixel width is the suffix's left edge, and effect
		// icons are placed leftward from there.
		expandedTitleSpriteX = getItemDesc().getX() + getItemDesc().getWidth()
				- gameLogic.getSystemFont().stringWidth(expandedTitle);

	}

	public void pointerPressed(int x, int y) {
		// Pointer presses handled by the common shop controls, or made in question mode, start no
		// swipe.
		if (!onCommonPointerPressed(x, y) && !questionMode) {
			initSwypeParams(x, y);
		} else {
			swype = false;
		}
	}

	private void initSwypeParams(int x, int y) {
		pointerPressedX = x;
		pointerPressedY = y;
		swype = true;
		pointerDraggedX = x;
	}

	public void pointerReleased(int x, int y) {
		if (swype) {
			// A long enough swipe switches screens in either direction. A swipe that is neither
			// long nor short enough does nothing.
			if (GameLogic.isSwypeLongEnough(pointerPressedX, x)) {
				if (isScreen1()) {
					gotoScreen2();
				} else {
					gotoScreen1();
				}
			} else if (GameLogic.isSwypeShortEnough(pointerPressedX, x)) {
				onRackItemPointerReleased(x, y);
			}
		} else {
			// Also reached when a drag was cancelled, so it then acts like a tap at the release
			// point.
			onRackItemPointerReleased(x, y);
		}
	}

	private boolean onRackItemPointerReleased(int x, int y) {
		boolean handled = false;

		if (isScreen1()) {
			// The arrow is checked first, so a tap on it switches screens and never reaches the
			// rack icons.
			if (isInsideSprite(x, y, arrowSprite)) {
				gotoScreen2();
				handled = true;
			} else {
				// Short-circuit evaluation stops at the first icon that accepts the point.
				handled = onRackItemPointerPressed(x, y, elixir1, 0) || onRackItemPointerPressed(x, y, elixir1b, 1)
						|| onRackItemPointerPressed(x, y, elixir2, 2) || onRackItemPointerPressed(x, y, elixir2b, 3)
						|| onRackItemPointerPressed(x, y, elixir3, 4) || onRackItemPointerPressed(x, y, elixir3b, 5);
			}
		} else {
			if (isInsideSprite(x, y, arrowSprite)) {
				gotoScreen1();
				handled = true;
			} else {
				handled = onRackItemPointerPressed(x, y, elixir4, 6) || onRackItemPointerPressed(x, y, elixir4b, 7)
						|| onRackItemPointerPressed(x, y, elixir5, 8) || onRackItemPointerPressed(x, y, elixir6, 9)
						|| onRackItemPointerPressed(x, y, elixir7, 10) || onRackItemPointerPressed(x, y, elixir8, 11);
			}
		}
		return handled;
	}

	private void gotoScreen1() {
		// Selects the item next to the screen boundary: position 5, the last one on the first
		// screen.
		gotoScreen(SCREEN_ELIXIR_AMOUNT - 1);
	}

	private void gotoScreen2() {
		// Selects position 6, the first one on the second screen.
		gotoScreen(SCREEN_ELIXIR_AMOUNT);
	}

	private void gotoScreen(int elixirNumber) {
		setCurrRackItem(elixirNumber);
		setSelectionDesc();
	}

	public void pointerDragged(int x, int y) {
		doSwype(x, y);
	}

	private void doSwype(int x, int y) {
		if (swype) {
			if (isScreen1()) {
				// Only leftward movement on the first screen, or rightward on the second, keeps
				// the swipe alive.
				doDirectedSwype(x < pointerDraggedX, x, y);
			} else {
				doDirectedSwype(x > pointerDraggedX, x, y);
			}
		}
	}

	private void doDirectedSwype(boolean properDirection, int x, int y) {
		// Any step in the wrong direction, or a failed vertical check, cancels the swipe for the
		// rest of the drag.
		if (properDirection && GameLogic.isGainVerticalDeviation(pointerPressedY, y)) {
			pointerDraggedX = x;
		} else {
			swype = false;
		}
	}

	private boolean isScreen1() {
		// Positions 0 to 5 are on the first screen; 6 and above are on the second.
		return getCurrRackItem() < SCREEN_ELIXIR_AMOUNT;
	}

	/**
	 * Does nothing: all state changes in this shop happen in the key and pointer handlers.
	 */
	public void think() {

	}

}
