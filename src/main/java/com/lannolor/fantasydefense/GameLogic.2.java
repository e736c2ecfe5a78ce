package com.lannolor.fantasydefense;

import com.lannolor.agave.AndroidSystemFactory;
import com.lannolor.agave.IData;
import com.lannolor.agave.IReader;
import com.lannolor.agave.ISystemFactory;
import com.lannolor.agave.MainLogic;
import com.lannolor.agave.menu.Cell;
import com.lannolor.agave.menu.Container;
import com.lannolor.agave.menu.Row;
import com.lannolor.agave.menu.TextLabel;
import com.lannolor.agave.net.IHttpListener;
import com.lannolor.agave.net.ISMSListener;
import com.lannolor.agave.system.log.ILoggerListener;
import com.lannolor.agave.system.log.Logger;
import com.lannolor.agave.system.sound.ISoundListener;
import com.lannolor.agave.ui.ExtendedSprite;
import com.lannolor.agave.ui.GraphicFont;
import com.lannolor.agave.ui.Sprite;
import com.lannolor.fantasydefense.menu.Achievements;
import com.lannolor.fantasydefense.menu.DailyReward;
import com.lannolor.fantasydefense.menu.Nick;
import com.lannolor.fantasydefense.menu.WorldMap;
import com.lannolor.fantasydefense.shop.secret.AbstractSecretItem;
import com.lannolor.fantasydefense.shop.secret.SecretItemsManager;
import com.lannolor.wrapper.VirtualGood;
import com.lannolor.wrapper.WrapperController;
import com.lannolor.wrapper.WrapperEventListener;
import com.lannolor.wrapper.WrapperMenuProvider;
import javax.microedition.lcdui.Font;

public class GameLogic extends MainLogic implements ISoundListener, ISMSListener, IHttpListener, ILoggerListener, WrapperEventListener, WrapperMenuProvider {

    private static final Logger log = Logger.getLogger("GameLogic");

    public static int MAX_SWYPE_VERTICAL_SHIFT;
    public static int MIN_HORIZONTAL_SHIFT;
    public static int MIN_SWYPE_HORIZONTAL_SHIFT;
    public static GraphicNumbers _gNumbers;
    public static GraphicNumbers _gNumbersWhite;
    public static Font _sFont;
    public static int _sFontHeight;
    private static int menuDownY;
    private static int menuUpY;
    private static int menuX;

    WrapperController wc;

    final int ICON_MARGIN = 12;
    final int W_MENU_TYPE_MAIN = 0;
    final int W_MENU_TYPE_LIST_SINGLE_CHOICE = 1;
    final int W_MENU_TYPE_LIST_MULTIPLE_CHOICE = 2;
    final int W_MENU_TYPE_FORM = 3;
    final int W_MENU_TYPE_TEXT = 4;
    final int W_MENU_TYPE_LEADERBOARD = 5;
    final int W_MENU_TYPE_RECOMMEND = 6;
    final int W_MENU_PROGRESS = 7;
    final int W_MENU_TYPE_CAPTCHA = 8;

    private String _message;

    private interface IComparable {
        int compare(VirtualGood p0, VirtualGood p1);
    }

    public GameLogic() {
        super(11);

        setResourceData(Resources.imgNames, Resources.imgData, Resources.imgStateLength, Resources.objectIdMap);
        setResourcePath("com/lannolor/fantasydefense");

        _message = new String();
        quickMenu = false;
        currAudio = -1;

        _factory = AndroidSystemFactory.createFactory();
        // The reader has to exist before it is handed to GraphicFont, ExtendedSprite and loadText
        // below.
        _reader = _factory.createIOManager();
        GraphicFont.setReader(_reader);
        ExtendedSprite.setReader(_reader);
        _gdata = _factory.createDataManager("RMS_FTD");
        // An empty store means no saved language, so the default language is loaded. Otherwise the
        // saved language is read before languages, text and fonts are built from it.
        if (_gdata.isEmpty()) {
            _defaultRms = true;
            loadDefaultLanguage();
        } else {
            _defaultRms = false;
            loadLanguageFromFile();
        }
        log.debug("init languages");
        createLanguages();
        log.debug("load text");
        loadText("com/lannolor/fantasydefense", _reader);
        log.debug("load icons");
        icons = MainLogic.loadTqmSprite(38);
        log.debug("load graphic font");
        _gFont = GraphicFont.getFont(getRootFont(0), getDiacriticalFonts(0), -1);
        // Re-initialised after the language is chosen, so diacritics match currLang.
        _gFont.reinitialize(currLang);
        _gNumbers = new GraphicNumbers();
        _gNumbersWhite = new GraphicNumbers();
        // Only the white variant gets an explicit sprite, 242; _gNumbers uses whatever
        // GraphicNumbers sets up by default.
        _gNumbersWhite.numbersSprite = loadSprite(242);
        log.debug("load system font");
        int[] fontData = getDefaultFontParams();
        _sFont = Font.getFont(fontData[0], fontData[1], fontData[2]);
        _sFontHeight = _sFont.getHeight();
        setSystemFontOffset(getDefaultFontOffset());
        // Registered last, once the reader, data store, text and fonts above are set up.
        AbstractSecretItem.setGameLogic(this);
        SecretItemsManager.setGameLogic(this);
    }

    /**
     * Sort virtual goods in ascending order by their quantities.
     *
     * @param virtualGoods Array that should be sorted.
     */
    public static void sortVirtualGoodsByQuantity(VirtualGood[] virtualGoods) {
        // A null or empty array is left untouched. A single element needs no work, because the
        // loop starts at index 1.
        if (virtualGoods != null && virtualGoods.length > 0) {
            insertionSort(virtualGoods, new IComparable() {
                public int compare(VirtualGood v1, VirtualGood v2) {
                    // Never returns 0, so goods with equal quantities are never shifted past each
                    // other and keep their input order. A negative result means the first good has
                    // the larger quantity.
                    return (v1.getQuantity() > v2.getQuantity()) ? -1 : 1;
                }
            });
        }
    }

    /**
     * Sort array by using insertion sort algorithm
     *
     * @param virtualGoods Array tht should be sorted.
     * @param vg           Object for two elements comparision.
     */
    private static void insertionSort(VirtualGood[] virtualGoods, IComparable vg) {
        for (int i = 1; i < virtualGoods.length; i++) {
            int j = i;
            VirtualGood currVg = virtualGoods[i];
            // Shifts while the earlier element holds a larger quantity, giving ascending order.
            // For example, [5, 2, 8] becomes [2, 5, 8]. Every element must be non-null because the
            // comparator calls getQuantity on both arguments.
            while (j > 0 && (vg.compare(virtualGoods[j - 1], currVg) < 0)) {
                virtualGoods[j] = virtualGoods[j - 1];
                j--;
            }
            virtualGoods[j] = currVg;
        }
    }

    /**
     * Set color to row (Only TextLabels are processed).
     *
     * @param row   Row.
     * @param color Color that should be set.
     */
    public static void setRowColor(Row row, int color) {
        Cell[] cells = row.getCells();
        // A row with no cells is left as it is.
        if (cells != null) {
            for (int j = 0; j < cells.length; j++) {
                // Cells that are not TextLabels keep their colours. Color slots 1 and 2 both get
                // the same value.
                if (cells[j] instanceof TextLabel) {
                    TextLabel tl = (TextLabel) cells[j];
                    tl.setColor(color, 1);
                    tl.setColor(color, 2);
                }
            }
        }
    }

    /**
     * Scroll container's content to show currently selected result
     */
    public static void scrollContentToCurrResult(int currIndex, Container container) {
        container.setPosition(container.getX(), container.getY());

        Row currResultRow = container.getRows()[currIndex];
        // Converts the row's bottom edge to screen space by adding the container's current scroll
        // offset. For example, row Y 200, height 30 and transY -50 give a bottom edge of 180.
        int currResultRowBottomY = currResultRow.getY() + currResultRow.getHeight() + container.getTransY();
        int contentBottomY = container.getY() + container.getHeight();
        // Scrolls only downward, by the overflow. With a container Y of 20 and height 150, the
        // bottom is 170, so next(10) is called. A row above the visible area causes no scroll.
        // currIndex must be a valid index into getRows().
        if (currResultRowBottomY > contentBottomY) {
            container.next(currResultRowBottomY - contentBottomY);
        }
    }

    public static boolean isSwypeLongEnough(int xPressed, int xReleased) {
        // Inclusive: a shift exactly equal to MIN_SWYPE_HORIZONTAL_SHIFT counts as a swipe.
        return Math.abs(xPressed - xReleased) >= MIN_SWYPE_HORIZONTAL_SHIFT;
    }

    public static boolean isSwypeShortEnough(int xPressed, int xReleased) {
        // Inclusive: a shift exactly equal to MIN_HORIZONTAL_SHIFT still counts as short.
        return Math.abs(xPressed - xReleased) <= MIN_HORIZONTAL_SHIFT;
    }

    public static boolean isGainVerticalDeviation(int pressedY, int draggedY) {
        // Both bounds are exclusive. With pressedY 100 and a max shift of 20, only drag Y values
        // 81 to 119 return true.
        return draggedY > (pressedY - MAX_SWYPE_VERTICAL_SHIFT) && draggedY < (MAX_SWYPE_VERTICAL_SHIFT + pressedY);
    }

    public void setMenuTitle(String menuTitle) {
        this.menuTitle = menuTitle;
    }

    public String getMenuTitle() {
        return menuTitle;
    }

    private void initMenuOptions(String[] menuOptions) {
        initGraphicFontMenuOptions(menuOptions);
    }

    public Container getMenu() {
        return menu;
    }

    private void initGraphicFontMenuOptions(String[] menuOptions) {
        Row rows[] = new Row[menuOptions.length];
        FontWrapperTextLabel[] labels = new FontWrapperTextLabel[menuOptions.length];

        for (int i = 0; i < rows.length; i++) {
            if (isGraphicFont()) {
                // Listed languages show menu options in upper case. There is always one row per
                // option, each holding a single label.
                labels[i] = new FontWrapperTextLabel(menuOptions[i].toUpperCase(), fontWrapper, 100);
            } else {
                labels[i] = new FontWrapperTextLabel(menuOptions[i], fontWrapper, 100);
            }
            labels[i].setAnchor(65);
            rows[i] = new Row(menu.getWidth(), new Cell[]{labels[i]});
        }

        menu.setRows(rows, 2);
        initRowSpace();
    }

    private void initRowSpace() {
        menu.setRowSpace(6);
    }

    public void initSystemFontMenuOptions(String[] menuOptions) {
        menu.setMenu(menuOptions,
                null,
                1,
                _sFont,
                _gFont,
                65);

        menu.setTextColors(-7388160, -7388160);

        initRowSpace();
    }

    // Languages whose menu options are shown in upper case
    private boolean isGraphicFont() {
        switch (getCurrLang()) {
            case 1:
                return true;
            case 4:
                return true;
            case 5:
                return true;
            case 7:
                return true;
            case 9:
                return true;
            case 14:
                return true;
        }

        return false;
    }

    private void changeLanguageForSelected() {
        // Order matters: the language is changed, applied and saved, and only then is the font
        // reloaded with the new language's signature.
        changeLanguage(menu.getSelectedItemName(), "com/lannolor/fantasydefense", _reader);
        updateLanguage();
        saveLanguage();
        fontWrapper.reloadFont(getSignature(getCurrLang()));
        setWrapperLanguage(getLanguageId(menu.getSelectedItemName()));

    }

    // Maps a game language id to the wrapper's language id
    private void setWrapperLanguage(int langId) {
        try {
            // Game language ids not listed here leave the wrapper's language unchanged.
            switch (langId) {
                case 0:
                    wc.setLanguage(14);
                    break;
                case 1:
                    wc.setLanguage(2);
                    break;
                case 4:
                    wc.setLanguage(3);
                    break;
                case 5:
                    wc.setLanguage(4);
                    break;
                case 7:
                    wc.setLanguage(1);
                    break;
                case 8:
                    wc.setLanguage(5);
                    break;
                case 9:
                    wc.setLanguage(6);
                    break;
                case 11:
                    wc.setLanguage(13);
                    break;
                case 14:
                    wc.setLanguage(8);
                    break;
            }
        } catch (Exception e) {
            // Any failure is only logged, so a language switch never aborts because of the
            // wrapper.
            log.error(e.toString());
        }
    }

    private String getMenuAudioOptionName(boolean audioSwitch) {
        // Produces strings[3] followed by strings[16] when audio is on, or strings[17] when it is
        // off.
        return new StringBuilder()
                .append(strings[3])
                .append(" ")
                .append(audioSwitch ? strings[16] : strings[17])
                .toString();
    }

    private int cursorShift = 0;
    private int incCursorShift = 1;

    private int getCursorShift() {
        return cursorShift;
    }

    private void changeCursorShift(int maxCursorShift) {
        // Bounces between 0 and maxCursorShift. With a max of 4 the sequence is
        // 0,1,2,3,4,3,2,1,0,1,… because the direction flips once a bound is reached. With a max of
        // 0 or less, the value alternates between 1 and 0.
        cursorShift += incCursorShift;
        if (cursorShift >= maxCursorShift) {
            incCursorShift = -1;
        } else if (cursorShift <= 0) {
            incCursorShift = 1;
        }
    }

    public static int getStdMenuX() {
        return menuX;
    }

    public static int getStdMenuY() {
        return menuUpY;
    }

    public static int getStdMenuWidth() {
        // Margins are symmetric. For example, a width of 240 with menuX 12 gives 216.
        return width - menuX * 2;
    }

    public static int getStdMenuHeight() {
        return menuDownY - menuUpY;
    }

    public static void setStdMenuParams(Container menu) {
        menu.setFixedScroolBarSprite(145);
        menu.setScrollBarTrackWidth(3);
    }

    public static void setDefaultScrollbarColor() {
        Container.scrollbarColor = -1;
    }

    public static void setMenuScrollbarColor() {
        Container.scrollbarColor = -7388160;
    }

    private boolean isAchievementsMenu() {
        return getGameSubState() == 256;
    }

    private boolean isLevelDifficultyMenu() {
        return getGameSubState() == 251;
    }

    private boolean isSurvivalMenu() {
        return getGameSubState() == 205;
    }

    private boolean isHelpMenu() {
        return getGameSubState() == 208 || getGameSubState() == 209 || getGameSubState() == 35
                || getGameSubState() == 135;
    }

    private boolean isCampaignMenu() {
        return getGameSubState() == 204 || getGameSubState() == 261;
    }

    private boolean isShopMenu() {
        return isShopMenu(getGameSubState());
    }

    private boolean isRewardMenu() {
        return getGameSubState() == 255;
    }

    private boolean isNewMenu() {
        return getGameSubState() == 206;
    }

    public boolean isShopMenu(int state) {
        // Every substate in this list counts as a shop screen.
        return state == 217 || state == 239 || state == 240 || state == 241 || state == 242 || state == 243
                || state == 244 || state == 245 || state == 246;
    }

    private boolean isHighscoresContent() {
        return getGameSubState() == 33;
    }

    private Container menu;
    private String menuTitle;
    private int _menuPos;
    private boolean quickMenu;
    private int currAudio;

    private ISystemFactory _factory;
    private IReader _reader;

    private IData _gdata;

    private boolean _defaultRms;

    private FontWrapper fontWrapper;

    private FramedPaper framedPaper;

    private Sprite world1Sprite;
    private Sprite world2Sprite;
    private Sprite world3Sprite;
    private int worldSpriteX;
    private int worldSpriteY;
    private int worldSpriteWidth;
    private int worldSpriteHeight;
    private int worldSpriteSpace;

    private int survivalLine1Y;
    private int survivalLine2Y;

    private Sprite menuCursorSprite;

    private Nick nick;
    private Achievements achievements;

    private GraphicFont _gFont;

    private DailyReward dailyReward;
    public static WorldMap worldMap;

    public IData getGData() {
        return _gdata;
    }

    private int gameLevel;

    private int[] buildCampaignMenu() {
        return new int[]{217, 262, 263, 264};
    }

    private int[] buildCampaignWorld1Menu() {
        return new int[]{218, 219, 220, 221, 222, 223, 224};
    }

    private int[] buildCampaignWorld2Menu() {
        return new int[]{225, 226, 227, 228, 229, 230, 231};
    }

    private int[] buildCampaignWorld3Menu() {
        return new int[]{232, 233, 234, 235, 236, 237, 238};
    }

    private void doSubStateCampaign(int state, int action) {
        switch (action) {
            case 0:
                subStateCampaignActionEntry(state);
                return;

            case 1:
                subStateCampaignActionExit(state);
                return;

        }
    }

    private void doSubStateMenuLanguage(int state, int action, int trans) {
        switch (action) {
            case 0:
                loadMenu(state);
                menu.setSelected(getLanguageMenuPos());
                GameLogic.scrollContentToCurrResult(getLanguageMenuPos(), menu);
                return;

            case 1:
                // Transition 2 keeps the current entry's index for the next visit. Any other
                // transition resets the selection to the top.
                if (trans == 2) {
                    _menuPos = getIndexMenu(state);
                } else {
                    _menuPos = 0;
                }
                return;
        }
    }

    private void doSubStateContinue(int state, int action, int trans) {
        switch (action) {
            case 0:
                loadMenu(state);
                menu.setSelected(_menuPos);
                if (nick.isRmsSaving())
                    nick.doRmsSaving();
                return;

            case 1:
                if (trans == 2) {
                    _menuPos = getIndexMenu(state);
                } else {
                    _menuPos = 0;
                }
                return;
        }
    }

    private int getLanguageMenuPos() {
        String[] languages = buildLanguageMenu();
        for (int i = 0; i < languages.length; i++) {
            switch (getCurrLang()) {
                case 0:
                    if (languages[i].equals("Polski"))
                        return i;
                    break;
                case 1:
                    if (languages[i].equals("Deutsch"))
                        return i;
                    break;
                case 4:
                    if (languages[i].equals("Italiano"))
                        return i;
                    break;
                case 5:
                    if (languages[i].equals("Español"))
                        return i;
                    break;
                case 7:
                    if (languages[i].equals("English"))
                        return i;
                    break;
                case 8:
                    if (languages[i].equals("عربي"))
                        return i;
                    break;
                case 9:
                    if (languages[i].equals("Français"))
                        return i;
                    break;
                case 11:
                    if (languages[i].equals("Русский"))
                        return i;
                    break;
                case 14:
                    if (languages[i].equals("Português"))
                        return i;
                    break;
            }
        }

        // Falls back to the first entry when the current language's name is not in the list.
        return 0;
    }

    private void subStateCampaignActionEntry(int state) {
        // Returning from the difficulty menu (251), from shop states 217 or 242, or from game
        // state 18 keeps the current map parameters. Any other predecessor resets them.
        if ((getGamePrevSubState() == 251) ||
                (getGamePrevSubState() == 217) ||
                (getGamePrevState() == 18) ||
                getGamePrevSubState() == 242) {

            if ((getGamePrevState() == 18)) {
                // Map parameters advance only when the finished game was won; a loss keeps them
                // unchanged.
                if (GameTemplate.playerWon) {
                    worldMap.initMapParamsAfterGameVictory();

                }
            }

        } else {

            worldMap.initMapParams();

        }

        // Sprites are reloaded on every entry because the exit always releases them.
        worldMap.initSprites();
    }

    private void subStateCampaignActionExit(int state) {
        worldMap.deinitSprites();
        // The selected castle is recorded on leaving the map, after its sprites are released.
        gameLevel = worldMap.getCurrCastleIndex();
    }

    private void doSubStateCampaignAnim(int state, int action) {
        switch (action) {
            case 0:
                subStateCampaignActionEntry(state);
                worldMap.startGoToShopAnim();
                return;

            case 1:
                subStateCampaignActionExit(state);
                return;

        }
    }

    private void doSubStateAchievements(int state, int action) {
        switch (action) {
            case 0:
                loadMenu(state);
                achievements.init();
                return;

            case 1:
                achievements.deinit();
                // Unlike other menus, the index is stored on every exit, whatever the transition.
                _menuPos = getIndexMenu(state);
                return;
        }
    }

    private void doSubStateSurvival(int state, int action) {
        switch (action) {
            case 0:
                loadMenu(state);
                menu.setSelected(_menuPos);
                framedPaper.loadSprites();
                world1Sprite = loadSprite(24);
                world2Sprite = loadSprite(26);
                world3Sprite = loadSprite(25);
                // The gap between the paper top and the title is reused below the title. Three
                // times that gap is kept above the paper's bottom edge.
                int topSpace = getMenuFramedPaperTitleY(framedPaper) - framedPaper.getPaperY();
                survivalLine1Y = getMenuFramedPaperTitleY(framedPaper) +
                        fontWrapper.getHeight() + topSpace;
                survivalLine2Y = framedPaper.getPaperY() + framedPaper.getMenuPaperHeight() -
                        topSpace * 3;
                // The multiplication comes before the division so integer math keeps precision. A
                // 212x68 sprite yields a 172x48 box with a 6-pixel gap (68 / 11).
                worldSpriteHeight = world1Sprite.getHeight() * 48 / 68;
                worldSpriteWidth = world1Sprite.getWidth() * 172 / 212;
                worldSpriteSpace = world1Sprite.getHeight() / 11;
                worldSpriteX = (width - worldSpriteWidth) / 2;
                // Centres three boxes and two gaps vertically between the two survival lines.
                worldSpriteY = survivalLine1Y + (survivalLine2Y - survivalLine1Y -
                        worldSpriteHeight * 3 - worldSpriteSpace * 2) / 2;
                // Offsets the full sprite so the smaller box sits centred inside it. All three
                // worlds share the X and are stacked one box plus one gap apart.
                int spriteX = worldSpriteX - (world1Sprite.getWidth() - worldSpriteWidth) / 2;
                int spriteY = worldSpriteY - (world1Sprite.getHeight() - worldSpriteHeight) / 2;
                world1Sprite.setPosition(spriteX, spriteY);
                spriteY += worldSpriteHeight + worldSpriteSpace;
                world2Sprite.setPosition(spriteX, spriteY);
                spriteY += worldSpriteHeight + worldSpriteSpace;
                world3Sprite.setPosition(spriteX, spriteY);
                // Called once on every entry, so the cursor's shift advances one step each time
                // this state is entered.
                changeCursorShift(menuCursorSprite.getWidth() / 4);
                return;

            case 1:
                // Disposes the same three image ids loaded on entry and drops the sprite
                // references. The entry branch must run again before these sprites are used.
                framedPaper.disposeSprites();
                disposeImage(26);
                disposeImage(25);
                disposeImage(24);
                world1Sprite = null;
                world2Sprite = null;
                world3Sprite = null;
                return;
        }
    }

    private void doSubStateReward(int state, int action) {
        switch (action) {
            case 0:
                dailyReward.init();
                break;

            case 1:
                dailyReward.deinit();
                break;
        }
    }

}
