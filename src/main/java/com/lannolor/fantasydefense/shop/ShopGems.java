/*
 * Runs the gem shop screen: it draws one rack icon per SecretGems pack with animated sparkles,
 * describes the selected pack with its SMS tariff, and sells packs by virtual-good SMS in two
 * enter presses (confirm, then send), with onSmsSent crediting the pack and showing the outcome.
 * It also turns Tapjoy points into gems: a static hook sets tapJoyClicked, think() asks Tapjoy for
 * the balance, getUpdatePoints spends all of it, and getSpendPointsResponse grants the same number
 * of gems and switches the rack to a reward animation. loadSprites must run before
 * setSpritesPositions, because sparkle positions are derived from the placed gem sprites and the
 * sparkle size. The SMS and Tapjoy flags are static, so static hooks can set them and they outlive
 * any one instance.
 */
package com.lannolor.fantasydefense.shop;

import com.tapjoy.TapjoyAwardPointsNotifier;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyNotifier;
import com.tapjoy.TapjoySpendPointsNotifier;
import com.lannolor.agave.MainLogic;
import com.lannolor.agave.menu.Container;
import com.lannolor.agave.ui.Sprite;
import com.lannolor.fantasydefense.GameLogic;
import com.lannolor.fantasydefense.shop.secret.SecretGems;
import com.lannolor.wrapper.WrapperController;

import javax.microedition.lcdui.Graphics;

public class ShopGems extends AbstractShop implements TapjoyNotifier, TapjoySpendPointsNotifier, TapjoyAwardPointsNotifier  {
	/**
	 * smsSending blocks enter, back and taps while an SMS is in flight; confirmation is true from
	 * the first enter press until back cancels the prompt or the result is dismissed.
	 */
	public static  boolean smsSending    = false;
	public static  boolean confirmation  = false;
	public static  boolean tapJoyClicked = false;
	/**
	 * When true, a Tapjoy spend response refreshes the description at once; backFromTapJoy sets it
	 * and backFromShop clears it.
	 */
	private static boolean updateDescription = false;

	/**
	 * Set once Tapjoy points have been turned into gems; it switches drawShopItems to the crystal
	 * animation and makes the next tap leave the screen.
	 */
	public static boolean tapGemsAdded = false;
	
	private boolean _isShowingSMSResult;
	/**
	 * Status last passed to onSmsSent, where 1 means the SMS was sent.
	 */
	private int _smsResult;
	public static boolean smsSendingFinished;
	private static final int SMS_SENT_DISPLAY_TIME_SECS   = 3;
	private static final int SPARKLES_GEMS1_AMOUNT        = 4;
	private static final int SPARKLES_GEMS2_AMOUNT        = 6;
	private static final int SPARKLES_GEMS3_AMOUNT        = 8;
	private static final int SPARKLES_ANIM_FRAME_DELAY    = 4;
	
	public Container   text;
	private int        frameCounter;
	/**
	 * Parallel to gems: gemsSprites[i] draws gems[i].
	 */
	private Sprite[]   gemsSprites;
	private SecretGems[] gems;
	/**
	 * Indexed by gem, then by sparkle, then 0 for x or 1 for y; empty for a type 0 gem.
	 */
	private int[][][]  sparklesGemsPositions;		// x, y
	private int[][]    sparklesGemsStartFrames;		// frames
	private Sprite     sparklesSprite;
	public Sprite      tapJoy;
	public Sprite      icoCrystals,gradientSms;
	/**
	 * The Tapjoy icon shows frame 1 for BLINK_TIME frames out of every BLINK_INTERVAL +
	 * BLINK_TIME, that is 8 of 40.
	 */
	private final int BLINK_TIME = 8;		// in frames
	private final int BLINK_INTERVAL = 32;	// in frames
	int tapJoyFrame = 0;
	/**
	 * Starts at -1, and -1 / 4 is 0 in Java, so the first crystal is highlighted from the very
	 * first drawn frame.
	 */
	int icoCrystalsFrame = -1;


	public ShopGems(SecretGems[] gems){
		super();
		construct(gems);
	}
	
	private void construct(SecretGems[] gems){
		this.gems = gems;
		this.frameCounter = 0;
	}
	
	protected void loadSprites(){
		// One sprite per pack, picked by pack type.
		this.gemsSprites = new Sprite[gems.length];
		for (int i = 0; i < gemsSprites.length; i++)
			gemsSprites[i] = loadGemsSprites(i);
		sparklesSprite = GameLogic.loadSprite(156);

		tapJoy         = GameLogic.loadSprite(68);
		icoCrystals    = GameLogic.loadSprite(73); 
		gradientSms    = GameLogic.loadSprite(17); 
	}
	
	private Sprite loadGemsSprites(int index){
		int gemsType = getGemsType(index);
		Sprite spr;
		switch (gemsType){
		case 0:
			spr = GameLogic.loadSprite(108);
			break;
		case 1:
			spr = GameLogic.loadSprite(91);
			break;
		case 2:
			spr = GameLogic.loadSprite(57);
			break;
		default:
			spr = GameLogic.loadSprite(41);
		}
		return spr;
	}
	
	private int getGemsType(int index){
		// Right-aligns the packs onto types 0 to 3, so the last pack is always type 3: with 3
		// packs, indices 0, 1, 2 give types 1, 2, 3; with 4 packs, type equals index.
		return 4 - gems.length + index;
	}
	
	protected void setSpritesPositions(){
		// The gap between icons is a fifth of the first icon's width, e.g. 12 px for a 60 px icon.
		int iconSpace = this.gemsSprites[0].getWidth() / 5;
		int firstIconX = getFirstRackItemX(iconSpace, gemsSprites);
		int spriteX = firstIconX;
		int i;
		for (i = 0; i < gemsSprites.length; i++){
			gemsSprites[i].setPosition(spriteX, getRackItemY(gemsSprites[i]));
			// Each next x is derived from the sprite just placed.
			spriteX = getRackItemX(gemsSprites[i], iconSpace);
		}
		// gems sparkles
		this.sparklesGemsPositions  = new int[gems.length][][];
		// Computed only after the loop above, since each sparkle is offset from its gem's final
		// position.
		for (i = 0; i < sparklesGemsPositions.length; i++)
			sparklesGemsPositions[i] = getSparklesGemsPositions(i);
		this.sparklesGemsStartFrames = new int[gems.length][];
		for (i = 0; i < sparklesGemsStartFrames.length; i++)
			sparklesGemsStartFrames[i] = getSparklesGemsStartFrames(i);
	}
	
	private int[][] getSparklesGemsPositions(int index){
		int[][] positions;
		switch (getGemsType(index)){
		// Type 0 gets an empty array, so drawSparkles draws nothing for it.
		case 0:
			// no sparkles
			positions = new int[0][0];
			break;
		case 1:
			positions = new int[SPARKLES_GEMS1_AMOUNT][2];
			// Each sparkle sits at a fraction of the gem's size and is centred by subtracting half
			// the sparkle's size: for a 36 px gem at x 100 and an 8 px sparkle, 100 + 36 * 14 / 36
			// - 4 = 110.
			positions[0][0] = gemsSprites[index].getX() + gemsSprites[index].getWidth() * 14 / 36 - sparklesSprite.getWidth() / 2;
			positions[0][1] = gemsSprites[index].getY() - gemsSprites[index].getHeight() * 2  / 33 - sparklesSprite.getHeight() / 2;
			positions[1][0] = gemsSprites[index].getX() + gemsSprites[index].getWidth() * 21 / 36 - sparklesSprite.getWidth() / 2;
			positions[1][1] = gemsSprites[index].getY() + gemsSprites[index].getHeight() * 3  / 33 - sparklesSprite.getHeight() / 2;
			positions[2][0] = gemsSprites[index].getX() + gemsSprites[index].getWidth() * 16 / 36 - sparklesSprite.getWidth() / 2;
			positions[2][1] = gemsSprites[index].getY() + gemsSprites[index].getHeight() * 9  / 33 - sparklesSprite.getHeight() / 2;
			positions[3][0] = gemsSprites[index].getX() + gemsSprites[index].getWidth() * 19 / 36 - sparklesSprite.getWidth() / 2;
			positions[3][1] = gemsSprites[index].getY() + gemsSprites[index].getHeight() * 10 / 33 - sparklesSprite.getHeight() / 2;
			break;
		case 2:
			positions = new int[SPARKLES_GEMS2_AMOUNT][2];
			positions[0][0] = gemsSprites[index].getX() + gemsSprites[index].getWidth() * 28 / 52 - sparklesSprite.getWidth() / 2;
			positions[0][1] = gemsSprites[index].getY() - gemsSprites[index].getHeight() * 3  / 44 - sparklesSprite.getHeight() / 2;
			positions[1][0] = gemsSprites[index].getX() + gemsSprites[index].getWidth() * 12 / 52 - sparklesSprite.getWidth() / 2;
			positions[1][1] = gemsSprites[index].getY() - sparklesSprite.getHeight() / 2;
			positions[2][0] = gemsSprites[index].getX() + gemsSprites[index].getWidth() * 27 / 52 - sparklesSprite.getWidth() / 2;
			positions[2][1] = gemsSprites[index].getY() + gemsSprites[index].getHeight() * 9  / 44 - sparklesSprite.getHeight() / 2;
			positions[3][0] = gemsSprites[index].getX() + gemsSprites[index].getWidth() * 22 / 52 - sparklesSprite.getWidth() / 2;
			positions[3][1] = gemsSprites[index].getY() + gemsSprites[index].getHeight() * 11 / 44 - sparklesSprite.getHeight() / 2;
			positions[4][0] = gemsSprites[index].getX() + gemsSprites[index].getWidth() * 20 / 52 - sparklesSprite.getWidth() / 2;
			positions[4][1] = gemsSprites[index].getY() + gemsSprites[index].getHeight() * 14 / 44 - sparklesSprite.getHeight() / 2;
			positions[5][0] = gemsSprites[index].getX() + gemsSprites[index].getWidth() * 26 / 52 - sparklesSprite.getWidth() / 2;
			positions[5][1] = gemsSprites[index].getY() + gemsSprites[index].getHeight() * 19 / 44 - sparklesSprite.getHeight() / 2;
			break;
		default:
			positions = new int[SPARKLES_GEMS3_AMOUNT][2];
			positions[0][0] = gemsSprites[index].getX() + gemsSprites[index].getWidth() * 20 / 60 - sparklesSprite.getWidth() / 2;
			positions[0][1] = gemsSprites[index].getY() - gemsSprites[index].getHeight() * 5  / 53 - sparklesSprite.getHeight() / 2;
			positions[1][0] = gemsSprites[index].getX() + gemsSprites[index].getWidth() * 37 / 60  - sparklesSprite.getWidth() / 2;
			positions[1][1] = gemsSprites[index].getY() - sparklesSprite.getHeight() / 2;
			positions[2][0] = gemsSprites[index].getX() + gemsSprites[index].getWidth() * 32 / 60 - sparklesSprite.getWidth() / 2;
			positions[2][1] = gemsSprites[index].getY() + gemsSprites[index].getHeight() * 8  / 53 - sparklesSprite.getHeight() / 2;
			positions[3][0] = gemsSprites[index].getX() + gemsSprites[index].getWidth() * 23 / 60 - sparklesSprite.getWidth() / 2;
			positions[3][1] = gemsSprites[index].getY() + gemsSprites[index].getHeight() * 10 / 53 - sparklesSprite.getHeight() / 2;
			positions[4][0] = gemsSprites[index].getX() + gemsSprites[index].getWidth() * 13 / 60 - sparklesSprite.getWidth() / 2;
			positions[4][1] = gemsSprites[index].getY() + gemsSprites[index].getHeight() * 11 / 53 - sparklesSprite.getHeight() / 2;
			positions[5][0] = gemsSprites[index].getX() + gemsSprites[index].getWidth() * 26 / 60 - sparklesSprite.getWidth() / 2;
			positions[5][1] = gemsSprites[index].getY() + gemsSprites[index].getHeight() * 15 / 53 - sparklesSprite.getHeight() / 2;
			positions[6][0] = gemsSprites[index].getX() + gemsSprites[index].getWidth() * 41 / 60 - sparklesSprite.getWidth() / 2;
			positions[6][1] = gemsSprites[index].getY() + gemsSprites[index].getHeight() * 16 / 53 - sparklesSprite.getHeight() / 2;
			positions[7][0] = gemsSprites[index].getX() + gemsSprites[index].getWidth() * 40 / 60 - sparklesSprite.getWidth() / 2;
			positions[7][1] = gemsSprites[index].getY() + gemsSprites[index].getHeight() * 24 / 53 - sparklesSprite.getHeight() / 2;
		}
		return positions;
	}
	
	private int[] getSparklesGemsStartFrames(int index){
		int[] frames;
		switch (getGemsType(index)){
		// Start frames are per-sparkle phase offsets; type 0 shares type 1's array but draws none,
		// because drawSparkles loops over its empty position array.
		case 0:
		case 1:
			frames = new int[] { 1, 2, 2, 1 };
			break;
		case 2:
			frames = new int[] { 1, 2, 2, 1, 2, 2 };
			break;
		default:
			frames = new int[] { 2, 1, 2, 1, 2, 2, 1, 2 };
			break;
		}
		return frames;
	}
	
	protected void initOthersShopData(){
		setFramedPaperDefaultPosition();
		setSelectionDesc();
		// Lets a later Tapjoy spend response refresh the description.
		updateDescription = true;
	}
	
	public void disposeSprites(){
		for (int i = 0; i < gemsSprites.length; i++)
			disposeGemsSprites(i);
		MainLogic.disposeImage(156);
		MainLogic.disposeImage(17);
		gradientSms = null;
		MainLogic.disposeImage(68);
		tapJoy = null;
		MainLogic.disposeImage(73);
		icoCrystals = null;
		// Sprite fields are nulled, so loadSprites must run again before the next draw.
		gemsSprites = null;
		sparklesSprite = null;
	}
	
	private void disposeGemsSprites(int index){
		int gemsType = getGemsType(index);
		switch (gemsType){
		case 0:
			MainLogic.disposeImage(108);
		case 1:
			MainLogic.disposeImage(91);
		case 2:
			MainLogic.disposeImage(57);
		default:
			MainLogic.disposeImage(41);
		}
	}
	 public static void backFromTapJoy(){
		 System.out.println("backFromTapJoy");
		 // Picked up by the next think(), which asks Tapjoy for the current point balance.
		 tapJoyClicked = true;
		 updateDescription = true;
	 }
	 public static void backFromShop(){
		 System.out.println("backFromTapJoy");
		 tapJoyClicked = true;
		 updateDescription = false;
	 }
	protected void drawShopItems(Graphics g){
		if(tapGemsAdded){
			// Three crystal icons; icoCrystalsFrame runs 0 to 11 and each icon in turn is
			// highlighted for 4 of those frames.
			for(int i = 0 ; i < 3 ; i++){
				if(icoCrystalsFrame/4 == i)
					icoCrystals.setFrame(1);
				else
					icoCrystals.setFrame(0);
				// x = W / 2 - 2w + i * 3w / 2: with W 240 and w 20 the icons sit at 80, 110 and
				// 140, the middle one centred.
				icoCrystals.setPosition(GameLogic.width / 2 - icoCrystals.getWidth() * 2 + icoCrystals.getWidth() * i * 3 / 2, getRackItemY(icoCrystals));
				icoCrystals.paint(g);
			}
			icoCrystalsFrame++;
			
			if(icoCrystalsFrame >= 4 * 3) 
				icoCrystalsFrame = 0;
			
		}else{
			// Drives the sparkle animation and advances only while the packs are drawn.
			frameCounter++;
			for (int i = 0; i < gemsSprites.length; i++){
				setSelectionMark(i, gemsSprites[i]);
				gemsSprites[i].paint(g);
				drawSparkles(g, sparklesGemsPositions[i], sparklesGemsStartFrames[i]);
			}
			tapJoyFrame++;
			// tapJoyFrame cycles 0 to 39; frames 0 to 7 show the highlighted frame 1.
			tapJoyFrame %= BLINK_INTERVAL + BLINK_TIME;
			if(tapJoyFrame < BLINK_TIME)
				tapJoy.setFrame(1);
			else
				tapJoy.setFrame(0);
			tapJoy.paint(g);
		}
	}
	
	private void drawSparkles(Graphics g, int[][] sparklesGemsPositions, int[] sparklesGemsStartFrames){
		for (int i = 0; i < sparklesGemsPositions.length; i++){
			// Each sparkle's frame is its start offset plus the shared delayed step, wrapped to
			// the sequence length, so the sparkles of one gem blink out of phase.
			sparklesSprite.setFrame((sparklesGemsStartFrames[i] + getFrameIncWithDelay()) % sparklesSprite.getFrameSequenceLength());
			sparklesSprite.setPosition(sparklesGemsPositions[i][0], sparklesGemsPositions[i][1]);
			sparklesSprite.paint(g);
		}
	}
	
	private int getFrameIncWithDelay(){
		// Advances one step every SPARKLES_ANIM_FRAME_DELAY frames and wraps at the sequence
		// length: with a 3-frame sequence and frameCounter 10, 10 % 12 = 10 and 10 / 4 = 2.
		return (frameCounter % (sparklesSprite.getFrameSequenceLength() * SPARKLES_ANIM_FRAME_DELAY)) / SPARKLES_ANIM_FRAME_DELAY;
	}
	
	protected void drawShopItemDesc(Graphics g){
		drawItemDesc(g);
	}
	
	protected void onEnterKeyPressed(){
		// Enter is ignored while an SMS is in flight; otherwise it dismisses a shown result, or
		// shows the price prompt on the first press and sends on the second.
		if (!smsSending){
			if (_isShowingSMSResult){
				stopShowingSMSResult();
				// After dismissing, a shop opened from a gems question returns to the screen that
				// asked.
				if (isGemsShopAfterQuestion()){
					goToScreenBeforeGemsShop();
				}
			} else if (!smsSending){
				if (!confirmation){
					confirmation = true;
					smsSendingFinished = false;
					WrapperController wc = gameLogic.getWrapperController();
					String vgId = getVirtualGoodIdForCurrSecretItem();
					String descGemsPriceString = wc.getTariffForVirtualGood(vgId) + " " + wc.getCurrency();
					// The text container is created on the first prompt and reused by onSmsSent,
					// which expects it to exist already.
					if(text == null){
						text = new Container(MainLogic.width, MainLogic.height, 154);
					}
					text.setTextColors(-1, -1);
					text.setText(MainLogic.replaceKeyString(MainLogic.strings[366],"[COST]", descGemsPriceString),
							     null, 1, gameLogic.getSystemFont(), null, 1);
				} else {
						// Set before sending, so further input is ignored until onSmsSent clears
						// it.
						smsSending = true;
						text.setTextColors(-1, -1);
						text.setText(MainLogic.strings[296], null, 1, gameLogic.getSystemFont(), null, 1);
						String vgId = getVirtualGoodIdForCurrSecretItem();
						gameLogic.getWrapperController().sendVirtualGoodSms(vgId, gameLogic.getNickName());
						
						// log the source
						int statsItemId = gems[getCurrRackItem()].getStatsId();
						int statsSourceId;
						// Source 1 only for a shop opened after a question from the world map;
						// every other case logs 0.
						if (isGemsShopAfterQuestion())
							statsSourceId = isGemsShopFromWorldMap() ? 1 : 0;
						else
							statsSourceId = 0;
						System.out.println("logChosenPayment(statsSourceId=" + statsSourceId + ", getStatsId()=" + statsItemId + ")");
						gameLogic.getWrapperController().logChosenPayment(statsSourceId, statsItemId);
				}

			}
		}
	}
	
	private String getVirtualGoodIdForCurrSecretItem(){
		return gameLogic.getCurrVirtualGoods()[getCurrRackItem()].getId();
	}
	
	public void onSmsSent(int status){
		System.out.println("onSmsSent(status=" + status + ")");
		// Status 1 credits the pack, passing 1 to buy only when the shop was opened after a
		// question from the world map, and shows the success text with the price; any other status
		// shows the failure text.
		if (status == 1){
			if (isGemsShopAfterQuestion()){
				if (isGemsShopFromWorldMap()) gems[getCurrRackItem()].buy(1);
					else gems[getCurrRackItem()].buy(0);
			} 
			else{
				gems[getCurrRackItem()].buy(0);
			}
			WrapperController wc = gameLogic.getWrapperController();
			String vgId = getVirtualGoodIdForCurrSecretItem();
			String descGemsPriceString = wc.getTariffForVirtualGood(vgId) + " " + wc.getCurrency();
			text.setTextColors(-1, -1);
			text.setText(MainLogic.replaceKeyString(MainLogic.strings[289], "[COST]", descGemsPriceString), null, 1, gameLogic.getSystemFont(), null, 1);
			_smsSentTimeLeft = SMS_SENT_DISPLAY_TIME_SECS * 16;
		} else {
			text.setTextColors(-1, -1);
			text.setText(MainLogic.strings[290], null, 1, gameLogic.getSystemFont(), null, 1);
		}
		
		// confirmation stays true, so back is ignored while the result shows and only enter
		// dismisses it through stopShowingSMSResult.
		smsSending = false;
		smsSendingFinished = true;
		_isShowingSMSResult = true;
		_smsResult = status;
	}

	private int _smsSentTimeLeft;

	protected void onBackKeyPressed(){
		if (!smsSending){
			if(confirmation){
				// While the price prompt is up and no SMS has finished, back cancels it and
				// restores the pack description.
				if(!smsSendingFinished){
					setSelectionDesc();
					confirmation = false;
				}
			}else if (_isShowingSMSResult){
				stopShowingSMSResult();
			} else {
				// A shop opened from a gems question first resets that flow and clears the world
				// map's unlocking question, then leaves for shop type selection.
				if (isGemsShopAfterQuestion()){
					resetShopGemsAfterGemsQuestionSettings();
					GameLogic.worldMap.setUnlockingMapQuestion(false);
				}
				gameLogic.changeState(GameLogic.STATE_MENU, GameLogic.MENU_SHOP_TYPE_SELECTION, 2, false);
			}
		}
	}
	
	protected void onOthersKeyPressed(int key){
		// Selection is frozen while a price is confirmed, an SMS is in flight or its result is on
		// screen.
		if (!smsSending && !_isShowingSMSResult && !confirmation){
			onLeftAndRightKeyPressed(key, gems.length);
		}
	}

	protected void setSelectionDesc(){
		// The description is the amount text followed by the price text, with a title chosen by
		// pack type.
		String descGemsAmountString = MainLogic.replaceKeyString(MainLogic.strings[183], "[X]", Integer.toString(gems[getCurrRackItem()].getGems()));
		WrapperController wc = gameLogic.getWrapperController();
		String vgId = getVirtualGoodIdForCurrSecretItem();
		String descGemsPriceString = MainLogic.replaceKeyString(MainLogic.strings[288], "[COST]", wc.getTariffForVirtualGood(vgId) + " " + wc.getCurrency());
		switch (getGemsType(getCurrRackItem())){
		case 0:
			setDescTextWithTitle(descGemsAmountString + " " + descGemsPriceString, MainLogic.strings[338]);
			break;
		case 1:
			setDescTextWithTitle(descGemsAmountString + " " + descGemsPriceString, MainLogic.strings[180]);
			break;
		case 2:
			// With two packs, type 2 is the first item, so it takes the same title as type 1.
			if (gems.length == 2)
				setDescTextWithTitle(descGemsAmountString + " " + descGemsPriceString, MainLogic.strings[180]);
			else
				setDescTextWithTitle(descGemsAmountString + " " + descGemsPriceString, MainLogic.strings[181]);
			break;
		case 3:
			setDescTextWithTitle(descGemsAmountString + " " + descGemsPriceString, MainLogic.strings[182]);
			break;
		}
		// After a Tapjoy reward the body is replaced with the reward text showing tapGems.
		if(tapGemsAdded){
			setDescText(MainLogic.replaceKeyString(MainLogic.strings[371],"[x]", "" + tapGems));
		}
	}
	
	public void think(){
		if (tapJoyClicked){
			// Asks for the balance once per click; the answer arrives in getUpdatePoints.
			TapjoyConnect.getTapjoyConnectInstance().getTapPoints(this);
			tapJoyClicked = false;
			System.out.println("tapJoyClicked=false");
		}
		if (_isShowingSMSResult && _smsResult == 1 && GameLogic.getSystemState() != 2){
		}
	}
	
	private void stopShowingSMSResult(){
		// Restores the pack description and clears all three result flags, returning to plain
		// selection.
		setSelectionDesc();
		_isShowingSMSResult = false;
		confirmation = false;
		smsSendingFinished = false;
	}
	
	public void updateGems(SecretGems[] gems){
		// Only swaps the data; sprites and sparkle positions keep the old pack count until
		// loadSprites and setSpritesPositions run again.
		this.gems = gems;
	}
	 private int tapGems = 0;
	public void pointerPressed(int x , int y){
		if(tapGemsAdded){
			// Any tap after a reward clears it and leaves for shop type selection.
			tapGems = 0;
			tapGemsAdded = false;
			setSelectionDesc();
			gameLogic.changeState(GameLogic.STATE_MENU, GameLogic.MENU_SHOP_TYPE_SELECTION, 2, false);
		}else{
			if(!smsSending){
				// Common controls take the tap first; gems are checked only if it was not
				// consumed and no price is being confirmed.
				if(!onCommonPointerPressed(x, y) && !confirmation){
					onRackItemPointerPressed(x, y);
				}
				//tapJoy
					if(isInsideSprite(x, y, tapJoy)){
						TapjoyConnect.getTapjoyConnectInstance().showOffers();
					}
			}
		}
	}
	
	
	private boolean onRackItemPointerPressed(int x, int y){
		//set selection mark on a gem if its pressed 
		for (int i = 0; i < gemsSprites.length; i++){
			// Stops at the first gem whose sprite takes the point.
			if (onRackItemPointerPressed(x, y, gemsSprites[i], i)){
				return true;
			}
		}
		return false;
	}
	
	public void pointerReleased(int x , int y){
		
	}
	public void pointerDragged(int x , int y){
		
	}

	@Override
	public void getUpdatePoints(String currencyName, int pointTotal) {
		System.out.println("getUpdatePoints " + currencyName + " " + pointTotal);
		// The whole balance is spent and kept in tapGems for getSpendPointsResponse to grant; a
		// zero balance ends the exchange here.
		if(pointTotal > 0){
			TapjoyConnect.getTapjoyConnectInstance().spendTapPoints(pointTotal, this);
			tapGems = pointTotal;
		}
	}

	@Override
	public void getUpdatePointsFailed(String error) {
		System.out.println("getUpdatePointsFailed error:" + error);		
	}

	@Override
	public void getAwardPointsResponse(String currencyName, int pointTotal) {
		System.out.println("getAwardPointsResponse " + currencyName + " " + pointTotal);				
	}

	@Override
	public void getAwardPointsResponseFailed(String error) {
		System.out.println("getAwardPointsResponseFailed error:" + error);	
		
	}

	@Override
	public void getSpendPointsResponse(String currencyName, int pointTotal) {
		System.out.println("getSpendPointsResponse " + currencyName + " " + pointTotal + " tapGems:" + tapGems);
		// Grants tapGems, not the pointTotal reported here, and logs the payment with source id
		// 100.
		SecretGems.grantGemsAsReward(tapGems);
		tapGemsAdded = true;
		gameLogic.getWrapperController().logChosenPayment(100, tapGems);
		if(updateDescription) setSelectionDesc();
	}

	@Override
	public void getSpendPointsResponseFailed(String error) {
		System.out.println("getSpendPointsResponseFailed error:" + error);
		
	}
	
	

}
