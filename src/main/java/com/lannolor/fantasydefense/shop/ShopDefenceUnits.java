/*
 * Shop screen for three defence units, each with its own rack sprite and selection highlight and
 * backed by the SecretDefenceUnit array in slot order. setSpritesPositions lays out the rack, the
 * highlights, a column of statistic icons with bars and a speciality window with a wzorekSprite
 * copy on each side. Each draw paints the selected unit's highlight behind the units, then the
 * unlock and active overlays. The description shows the price, four scaled statistic bars and the
 * unit's special skill frame. Enter buys the selected unit and Back returns to the shop type
 * selection.
 */
package com.lannolor.fantasydefense.shop;

import com.lannolor.agave.MainLogic;
import com.lannolor.agave.ui.Sprite;
import com.lannolor.fantasydefense.GameLogic;
import com.lannolor.fantasydefense.Resources;
import com.lannolor.fantasydefense.shop.secret.SecretDefenceUnit;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ShopDefenceUnits extends AbstractShop {
    /**
     * Row indexes used by drawStatistic; row i also uses statistic icon frame i.
     */
    private static final int STAT_GROUND_INJURY         = 0;
    private static final int STAT_AIR_INJURY            = 1;
    private static final int STAT_RANGE                 = 2;
    private static final int STAT_GROUND_ATTACK_SPEED   = 3;

    private Sprite elfSprite;
    private Sprite paladinSprite;
    private Sprite warlockSprite;
    private Sprite elfSelectionSprite;
    private Sprite paladinSelectionSprite;
    private Sprite warlockSelectionSprite;
    //statistics
    private Sprite statisticsIconsSprite;
    private Sprite statisticsLineSprite;
    /**
     * Bar graphic loaded as a plain image; only its lower half is drawn, cut to the stat's length.
     */
    private Image statisticsImage;
    private int statisticsIconsX;
    private int statisticsIconsY;
    private int statisticsLineX;
    private int statisticsLineY;
    private Sprite specialitiesSprite;
    private Sprite specialityWindowSprite;
    private Sprite wzorekSprite;
    /**
     * Y shared by both wzorekSprite copies, centred on the speciality window.
     */
    private int wzorekY;
    /**
     * Indexed by rack slot: 0 elf, 1 paladin, 2 warlock.
     */
    private SecretDefenceUnit[] defenceUnits;

    public ShopDefenceUnits(SecretDefenceUnit[] defenceUnits){
        this.defenceUnits = defenceUnits;
    }

    protected void loadSprites(){
        this.elfSprite = GameLogic.loadSprite(175);
        this.paladinSprite = GameLogic.loadSprite(171);
        this.warlockSprite = GameLogic.loadSprite(168);
        this.elfSelectionSprite = GameLogic.loadSprite(60);
        this.paladinSelectionSprite = GameLogic.loadSprite(58);
        this.warlockSelectionSprite = GameLogic.loadSprite(77);

        this.statisticsIconsSprite = GameLogic.loadSprite(248);
        this.statisticsLineSprite = GameLogic.loadSprite(116);

        this.specialitiesSprite = GameLogic.loadSprite(54);
        this.specialityWindowSprite = GameLogic.loadSprite(87);
        this.wzorekSprite = GameLogic.loadSprite(136);
        
        try {
            // Loaded straight from the resource name table; on IOException the stack trace is
            // printed and loading goes on.
            statisticsImage = Image.createImage("/" + Resources.imgNames[119] + ".png");
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    protected void setSpritesPositions(){
        int iconSpace = 0;
        // No gap between units; each unit is placed from the previous one's position, so these
        // calls must run left to right.
        int firstIconX = getFirstRackItemX(iconSpace, new Sprite[]{elfSprite, paladinSprite, warlockSprite});

        elfSprite.setPosition(firstIconX, getRackItemY(elfSprite));
        paladinSprite.setFrame(1);
        paladinSprite.setPosition(getRackItemX(elfSprite, iconSpace), getRackItemY(paladinSprite));
        warlockSprite.setPosition(getRackItemX(paladinSprite, iconSpace), getRackItemY(warlockSprite));

        // Each highlight is centred on its unit and then nudged by a fraction of that unit's size,
        // with a different offset for each unit.
        elfSelectionSprite.setPosition(getSelectionX(elfSprite, elfSelectionSprite) - elfSprite.getWidth() / 60 , getSelectionY(elfSprite, elfSelectionSprite));
        paladinSelectionSprite.setPosition(getSelectionX(paladinSprite, paladinSelectionSprite) + paladinSprite.getWidth() * 7 / 90, getSelectionY(paladinSprite, paladinSelectionSprite) + paladinSprite.getHeight() / 36);
        warlockSelectionSprite.setPosition(getSelectionX(warlockSprite, warlockSelectionSprite) + warlockSprite.getWidth() * 10 / 90, getSelectionY(warlockSprite, warlockSelectionSprite) + warlockSprite.getHeight() / 9);

        // The framed paper must be positioned before the statistics layout reads its coordinates.
        setFramedPaperDefaultPosition();
        statisticsIconsX = getFramedPaper().getPaperX() + getFramedPaper().getHorizontalPaperMargin();
        int height = getFramedPaper().getLowPaperHeight() - (getTitleStressY() - getFramedPaper().getPaperY());
        // Centres the icon column in the paper space below the title line. Example: 100 pixels of
        // space and 4 icons 20 high leave 20, so the column starts 10 below the line.
        statisticsIconsY =  getTitleStressY() + (height - statisticsIconsSprite.getFrameSequenceLength() * statisticsIconsSprite.getHeight() ) / 2;
        statisticsLineX = statisticsIconsX + statisticsIconsSprite.getWidth() + getFramedPaper().getHorizontalPaperMargin();
        // Each bar is vertically centred on its icon.
        statisticsLineY = statisticsIconsY + (statisticsIconsSprite.getHeight() - statisticsLineSprite.getHeight())/2;

        // centered between the end of the statistics lines and the right edge of the paper
        int specialityWindowX = statisticsLineX + statisticsLineSprite.getWidth() + ((getFramedPaper().getPaperX() + getFramedPaper().getWidePaperWidth() -
                (statisticsLineX + statisticsLineSprite.getWidth()) - specialityWindowSprite.getWidth()) / 2 );

        int paperWithFrameHeightFromTitleStress = getFramedPaper().getY() + getFramedPaper().getLowFrameHeight() - getTitleStressY();
        // Frame thickness on one side: half the difference between the frame height and the paper
        // height.
        int frameHeight = (getFramedPaper().getLowFrameHeight() - getFramedPaper().getLowPaperHeight()) / 2;
        int paperHeightFromTitleStress = paperWithFrameHeightFromTitleStress-frameHeight;

        int specialityWindowY = getTitleStressY() + ((paperHeightFromTitleStress - specialityWindowSprite.getHeight()) / 2);
        // Positive when the price sprite starts above the bottom of the paper. That overlap is
        // then subtracted, so the window is centred in the space above the price.
        int fromTitleStressToPrice = getTitleStressY() + paperHeightFromTitleStress - getPriceSprite().getY();
        if(fromTitleStressToPrice > 0){
            specialityWindowY = getTitleStressY() + ((paperHeightFromTitleStress - fromTitleStressToPrice - specialityWindowSprite.getHeight()) / 2);
        }
        specialityWindowSprite.setPosition(specialityWindowX, specialityWindowY);
        
        // The skill icon sits past the centre, at 10/16 and 9/16 of the free space; 32 free
        // pixels, for example, put it 20 across and 18 down.
        int specialitiesX = specialityWindowSprite.getX() + (specialityWindowSprite.getWidth() - specialitiesSprite.getWidth()) * 10 / 16;
        int specialitiesY = specialityWindowSprite.getY() + (specialityWindowSprite.getHeight() - specialitiesSprite.getHeight()) * 9 / 16;
        specialitiesSprite.setPosition(specialitiesX, specialitiesY);

        wzorekSprite.setTransform(0);
        wzorekY = specialityWindowSprite.getY() + (specialityWindowSprite.getHeight() - wzorekSprite.getHeight()) / 2;
        

    }

    private int getSelectionX(Sprite sprite, Sprite selectionSprite){
        return getSelectionPosition(sprite.getX(), sprite.getWidth(), selectionSprite.getWidth());
    }

    private int getSelectionY(Sprite sprite, Sprite selectionSprite){
        return getSelectionPosition(sprite.getY(), sprite.getHeight(), selectionSprite.getHeight());
    }

    private int getSelectionPosition(int startPosition, int spriteSize, int selectionSpriteSize){
        // Centres a selection over a sprite on one axis. Example: a sprite at 100 that is 40 wide,
        // with a selection 60 wide, gives 100 - 10 = 90.
        return startPosition - ((selectionSpriteSize - spriteSize)/2);
    }


    protected void initOthersShopData(){
        setSelectionDesc();
    }

    public void disposeSprites(){
        MainLogic.disposeImage(175);
        MainLogic.disposeImage(171);
        MainLogic.disposeImage(168);
        MainLogic.disposeImage(60);
        MainLogic.disposeImage(58);
        MainLogic.disposeImage(77);

        MainLogic.disposeImage(248);
        MainLogic.disposeImage(116);
        //statisticsImage is not present in sprites and can't be disposed
        
        MainLogic.disposeImage(54);
        MainLogic.disposeImage(87);
        MainLogic.disposeImage(136);

        this.elfSprite = null;
        this.paladinSprite = null;
        this.warlockSprite = null;
        this.elfSelectionSprite = null;
        this.paladinSelectionSprite = null;
        this.warlockSelectionSprite = null;

        this.statisticsIconsSprite = null;
        this.statisticsLineSprite = null;
        this.statisticsImage = null;

        this.specialitiesSprite = null;
        this.specialityWindowSprite = null;
        this.wzorekSprite = null;
    }

    protected void drawShopItems(Graphics g){
        // The highlight is drawn first so the unit sprites cover it.
        drawSelection(g);

        elfSprite.paint(g);
        paladinSprite.paint(g);
        warlockSprite.paint(g);

        drawUnlockState(g);
        drawActiveState(g);
    }

    protected void drawShopItemDesc(Graphics g){
        drawShopItemDescWithPrice(g, defenceUnits[getCurrRackItem()]);

        //statistics
        for (int i = 0; i < statisticsIconsSprite.getFrameSequenceLength(); i++) {
            statisticsIconsSprite.setFrame(i);
            statisticsIconsSprite.setPosition(statisticsIconsX, statisticsIconsY + statisticsIconsSprite.getHeight() * i);
            statisticsIconsSprite.paint(g);

            statisticsLineSprite.setPosition(statisticsLineX, statisticsLineY + statisticsIconsSprite.getHeight() * i);
            statisticsLineSprite.paint(g);
            drawStatistic(g, i);
        }

        specialityWindowSprite.paint(g);

        // The unit's special skill value selects the frame of the speciality icon.
        specialitiesSprite.setFrame(defenceUnits[getCurrRackItem()].getSpecialSkill());
        specialitiesSprite.paint(g);


        // The same sprite is drawn twice, with transform 0 to the left of the window and transform
        // 2 to the right; resetting here undoes the transform 2 set on the previous draw.
        wzorekSprite.setTransform(0);
        wzorekSprite.setPosition(specialityWindowSprite.getX()-wzorekSprite.getWidth(), wzorekY);
        wzorekSprite.paint(g);

        wzorekSprite.setTransform(2);
        wzorekSprite.setPosition(specialityWindowSprite.getX()+specialityWindowSprite.getWidth(), wzorekY);
        wzorekSprite.paint(g);
    }

    private void drawSelection(Graphics g){
        switch (getCurrRackItem()) {
            case 0:
                elfSelectionSprite.paint(g);
                break;
            case 1:
                paladinSelectionSprite.paint(g);
                break;
            case 2:
                warlockSelectionSprite.paint(g);
                break;
        }
    }

    private void drawStatistic(Graphics g, int statNumber){
        switch (statNumber) {
            case STAT_GROUND_INJURY:
                    // Each stat is scaled against a fixed maximum: 50 for both injury values and
                    // 159 for range.
                    drawStatistic(g, defenceUnits[getCurrRackItem()].getGroundInjury(), 50);
                break;
            case STAT_AIR_INJURY:
                    drawStatistic(g, defenceUnits[getCurrRackItem()].getAirInjury(), 50);
                break;
            case STAT_RANGE:
                drawStatistic(g, defenceUnits[getCurrRackItem()].getRange(), 159);
                break;
            // Example: an attack speed of 12 gives a bar of 24 out of 36, two thirds full.
            case STAT_GROUND_ATTACK_SPEED:
                    // lower attack speed value means a faster attack
                    drawStatistic(g, 36 - defenceUnits[getCurrRackItem()].getAttackSpeed(), 36);
                break;
        }
    }

    private void drawStatistic(Graphics g, int defenceUnitStat, int defenceUnitMaxStat){
        // Spare height between the line sprite and the half-height bar image.
        int yPart = statisticsLineSprite.getHeight() - statisticsImage.getHeight() / 2;
        // Takes the lower half of the image, with its width cut to stat/max; a 100-wide image with
        // a stat of 25 out of 50 draws 50 pixels. The left edge is where a full bar would be
        // centred on the line, and y adds half the spare height rounded up, so a spare of 5 gives
        // 2 + 1 = 3.
        g.drawRegion(statisticsImage,
                //src x, src y, src width, src height, transform, destination x, destination y, anchor
                0, statisticsImage.getHeight() / 2, statisticsImage.getWidth() * defenceUnitStat / defenceUnitMaxStat, statisticsImage.getHeight() / 2, 0,
                statisticsLineSprite.getX() + (statisticsLineSprite.getWidth() - statisticsImage.getWidth()) / 2,
                statisticsLineSprite.getY() + yPart/2 + yPart % 2,
                Graphics.LEFT | Graphics.TOP);
    }

    private void drawUnlockState(Graphics g) {
        // Units are paired with their rack sprites by slot, and each overlay uses that sprite's
        // current position.
        drawUnlockState(g, elfSprite, defenceUnits[0]);
        drawUnlockState(g, paladinSprite, defenceUnits[1]);
        drawUnlockState(g, warlockSprite, defenceUnits[2]);
    }

    private void drawActiveState(Graphics g) {
        drawActiveState(g, elfSprite, defenceUnits[0]);
        drawActiveState(g, paladinSprite, defenceUnits[1]);
        drawActiveState(g, warlockSprite, defenceUnits[2]);
    }

    protected void onEnterKeyPressed() {
        // No unlock order is checked here before buying.
        onEnterForBuyKeyPressed(defenceUnits[getCurrRackItem()]);
    }

    protected void onBackKeyPressed() {
        onBackForBuyKeyPressed(GameLogic.STATE_MENU, GameLogic.MENU_SHOP_TYPE_SELECTION);
    }

    protected void onOthersKeyPressed(int key){
        // Three rack slots bound left/right movement.
        onLeftAndRightKeyPressed(key, 3);
    }

    protected void setSelectionDesc(){
        switch(getCurrRackItem()){
            case 0:
                // The first text is empty for every unit; the price crystal then follows the
                // selected unit's price.
                setDescTextWithTitle("", MainLogic.strings[170]);
                break;
            case 1:
                setDescTextWithTitle("", MainLogic.strings[169]);
                break;
            case 2:
                setDescTextWithTitle("", MainLogic.strings[171]);
                break;
        }
        setPriceCrystalPosition(defenceUnits[getCurrRackItem()].getPrice());
    }

    public void think(){
    }

    public void pointerPressed(int x, int y){
        if(!onCommonPointerPressed(x, y)){
            onRackItemPointerPressed(x, y);
        }
    }

    private boolean onRackItemPointerPressed(int x, int y){
        // The hit test uses each unit sprite's own bounds, and the first match wins.
        return onRackItemPointerPressed(x, y, elfSprite, 0) || onRackItemPointerPressed(x, y, paladinSprite, 1)
                || onRackItemPointerPressed(x, y, warlockSprite, 2);
    }

    public void pointerReleased(int x, int y){
    }

    public void pointerDragged(int x, int y){
    }
}
