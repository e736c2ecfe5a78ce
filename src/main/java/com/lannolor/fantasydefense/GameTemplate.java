/*
 * Runs one round of an isometric tower-defence game and keeps its whole state in static fields
 * that the game classes share: the map groups, the castle, the cursor tile, the camera offset,
 * money and the many UI flags. think() advances the simulation one tick at a time and draw()
 * paints either the map with its menus or the end-of-round summary. Keys and taps go through
 * handleKey, a state machine over the menu flags and _textWindowState, whose value is also the
 * index of the message in MainLogic.strings that updateText shows. setTutorial and setDailyReward
 * must be called before init, and init before anything else: it builds the text containers, calls
 * clear(), loads the stage, and sets the cursor and the view. After a win or a loss, think counts
 * down and opens the summary, and endSummary later sets _finished, which isLevelFinished reports.
 */
package com.lannolor.fantasydefense;

import com.lannolor.agave.IData;
import com.lannolor.agave.MainLogic;
import com.lannolor.agave.MainScreen;
import com.lannolor.agave.menu.Container;
import com.lannolor.agave.system.log.Logger;
import com.lannolor.agave.ui.Sprite;
import com.lannolor.fantasydefense.game.Castle;
import com.lannolor.fantasydefense.game.Defender;
import com.lannolor.fantasydefense.game.DefenderGroup;
import com.lannolor.fantasydefense.game.EnemyWaves;
import com.lannolor.fantasydefense.game.ObjectsGroup;
import com.lannolor.fantasydefense.game.ParticleGroup;
import com.lannolor.fantasydefense.game.PortalGroup;
import com.lannolor.fantasydefense.game.Roads;
import com.lannolor.fantasydefense.game.StageReader;
import com.lannolor.fantasydefense.game.Survival;
import com.lannolor.fantasydefense.game.UnitPipeline;
import com.lannolor.fantasydefense.menu.Achievements;
import com.lannolor.fantasydefense.menu.Cheat;
import com.lannolor.fantasydefense.menu.DailyReward;
import com.lannolor.fantasydefense.shop.secret.SecretCastleDefender;
import com.lannolor.fantasydefense.shop.secret.SecretGems;
import com.lannolor.fantasydefense.shop.secret.SecretItemsManager;
import com.lannolor.wrapper.VirtualGood;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameTemplate implements IGame {

    private static final Logger log = Logger.getLogger("GameTemplate");

    /**
     * The map is a skewed grid. Tile (x, y) is drawn at screen x = x*TILE_WIDTH - y*TILE_OFFSET +
     * viewX and screen y = y*TILE_HEIGHT + viewY, so each row sits TILE_OFFSET pixels left of the
     * row above. For example, tile (2, 1) with a zero view is drawn at (82, 48).
     */
    public static final int TILE_WIDTH = 53;
    public static final int TILE_HEIGHT = 48;
    public static final int TILE_OFFSET = 24;

    public static final int BASE_TILE_WIDTH = 40;
    public static final int BASE_TILE_HEIGHT = 36;

    public static final int TILE_X_CENTER = 38;
    /**
     * Added to a tile's top edge to give the vertical centre of the range ellipses drawn in
     * drawFloorTiles.
     */
    public static final int TILE_Y_CENTER = 24;

    /**
     * Simulation ticks per second. think adds 1000/16 = 62 ms to _time each tick, so 16 ticks
     * count as 992 ms because of integer division. The same rate times the achievement checks, the
     * result countdown (endCountdownTime*16 = 80 ticks) and the banner bounce.
     */
    public static final int ITERS_PER_SEC = 16;

    public static final int MARGIN = 10;
    public static final int TOP_SPACE = 240;
    public static final int MAX_DAMAGE = 50;
    public static final int MAX_RANGE = 20;
    /**
     * Upper bound for the attack delay on the speed bar in drawUnitStats. A unit with a start
     * delay of 9 fills (36-9)*100/36 = 75 percent of the bar.
     */
    public static final int MAX_ATTACK_DELAY = 36;

    public static final int MODE_PRACTICE = 1;
    public static final int MODE_NORMAL = 2;
    public static final int MODE_PUZZLE = 3;

    /**
     * _mode holds CAMPAIGN or SURVIVAL. init logs mode*3+difficulty, which maps the six mode and
     * difficulty pairs to 0..5, for example 5 for survival on HARD.
     */
    public static final int CAMPAIGN = 0;
    public static final int SURVIVAL = 1;
    /**
     * _difficulty holds EASY, NORMAL or HARD. init turns it into a score multiplier of 100, 120 or
     * 150 percent. think passes 3, 2 or 1 to winLevel for it.
     */
    public static final int EASY = 0;
    public static final int NORMAL = 1;
    public static final int HARD = 2;

    /**
     * These values are stored in _textWindowState and are also used directly as indices into
     * MainLogic.strings: updateText shows strings[_textWindowState] for most states. Changing a
     * value therefore changes which message appears. TEXT_NONE means no window state.
     */
    public static final int TEXT_NONE = 0;
    public static final int TEXT_SEND_SMS = 276;
    public static final int TEXT_SMS_OK = 289;
    public static final int TEXT_SMS_ERROR = 290;
    public static final int TEXT_SENDING_SMS = 296;
    public static final int TEXT_SEND_HIGHSCORE_SMS = 297;
    public static final int TEXT_GOTO_SHOP = 298;
    public static final int TEXT_FACEBOOK_ACHIV = 301;
    public static final int TEXT_CONFIRM_SMS = 366;
    public static final int TEXT_CONFIRM_HIGHSCORE_SMS = 367;
    public static final int TEXT_BUY_UNIT = 275;
    public static final int TEXT_UNIT_UNLOCKED = 287;
    public static final int TEXT_FINISH_GAME_HARD = 360;
    public static final int TEXT_FINISH_GAME_EASY = 361;
    public static final int TEXT_FINISH_GAME_NORMAL = 362;
    public static final int TEXT_NOT_ENOUGH_COINS = 334;
    public static final int TEXT_MAXIMUM_UPGRADE = 335;
    public static final int TEXT_USE_ELIXIRS = 339;
    public static final int TEXT_FACEBOOK_SCORE = 300;
    public static final int TEXT_RECEIVE_GOLD = 356;

    private static final int GAME_ITER = 40;
    private static final int LEVEL_ITER = 40;

    /**
     * One instance of each group lives for the whole program and is reused from round to round.
     * clear() empties the groups, and loadThemeGfx fills the 11 slots of objects.
     */
    public static Roads roads = new Roads();
    public static PortalGroup portalGroup = new PortalGroup();
    public static DefenderGroup defenderGroup = new DefenderGroup();
    public static EnemyWaves enemyWaves = new EnemyWaves();
    public static ObjectsGroup objectsGroup = new ObjectsGroup();
    public static Sprite[] objects = new Sprite[11];
    public static ParticleGroup particleGroup = new ParticleGroup();
    public static UnitPipeline unitPipeline = new UnitPipeline();
    public static Survival survival = new Survival();
    public static Castle myCastle = new Castle();

    /**
     * Vertical anchor for the menu layout. drawUnitSelectionMenu, drawUnitUpgradeMenu and
     * updateText each reset it, and drawUnitSelectionMenu shifts it by -2 and +10 while drawing,
     * so drawUnitPrice, called after those shifts, reads the adjusted value.
     */
    public static int OFFSET_Y;

    /**
     * Zero-based level index. Campaign stages are loaded as "map"+(level+1), and level/7 picks the
     * column of the gem tables. In survival, init receives the theme id 15..17 in this field
     * instead.
     */
    public static int _level;
    public static int _difficulty;
    public static int _mode;
    /**
     * Read only by the money term of setPointsGems, where a value of 15, 16 or 17 gives a divisor
     * of 3, 2 or 1.
     */
    public static int _theme;
    /**
     * While set, think stops the simulation, but the camera still moves during placement and
     * tutorials. pauseGame may refuse to clear it.
     */
    public static boolean _pause = false;
    public static boolean _showUnitSelectionMenu = false;
    public static boolean _showUnitUpgradeMenu = false;
    public static boolean _showSummary = false;
    /**
     * Pixel offset of the map on screen. updateCamera moves it step by step toward destX and
     * destY.
     */
    public static int viewX;
    public static int viewY;
    /**
     * Cursor tile. Key and drag moves keep Y at or below the castle row and both coordinates
     * inside levelWidth and levelHeight.
     */
    public static int selectedTileX;
    public static int selectedTileY;
    public static int levelWidth;
    public static int levelHeight;
    /**
     * Set after a unit is chosen in the carousel. Until it is confirmed or cancelled, the preview
     * unit held in defender follows the cursor and blinks.
     */
    public static boolean _placeUnit = false;
    /**
     * Copied from the preview defender so that drawFloorTiles can draw range ellipses for a unit
     * that is not yet on the map.
     */
    public static int _placeUnitRange;
    public static int _placeUnitRangeSpecial;
    public static boolean _showTutorial = false;
    public static boolean _showUiBar = false;
    /**
     * think caps this at 1000 on every tick, so rewards that push it higher are trimmed on the
     * next tick.
     */
    public static int _money;
    /**
     * Computed by setPointsGems when the summary opens, and shown there.
     */
    public static int points;
    public static int gems;
    public static boolean _goToShop = false;
    public static boolean _showTextWindow = false;
    /**
     * Which message window is active. While it is TEXT_SENDING_SMS, handleKey ignores every key
     * until onSmsSent replaces the state.
     */
    public static int _textWindowState;
    /**
     * Remembers the restart choice made before the TEXT_GOTO_SHOP prompt was inserted, so the
     * later endSummary still restarts.
     */
    public static boolean _gameRestart = false;

    /**
     * think increments this on every loss. On a campaign loss, once it reaches 3, the summary
     * inserts the shop prompt and sets it back to 0.
     */
    private static int _showShopCounter = 0;
    /**
     * Passed to addDefender and read by the potion icons. Campaign init sets it; in survival the
     * TEXT_USE_ELIXIRS window sets or clears it.
     */
    public static boolean _elixirsActive = false;
    public static boolean doRestart;

    /**
     * Counts dismissals of the two publish screens. The third dismissal sets it to -3, which turns
     * those screens off. Each endSummary while it is negative adds 1, and the screens come back
     * once it reaches 0.
     */
    private static int _showFacebookCounter = 0;
    /**
     * endSummary is static and cannot call updateText, so it sets this flag and draw() refreshes
     * the text on the next frame.
     */
    private static boolean forceUpdateText = false;

    public static Sprite floorTile;
    public static Sprite roadTile;
    public static Sprite castle;
    public static Sprite shadow;
    public static Sprite bubblesAnim;
    public static Sprite cursorTile;
    public static Sprite fire;
    public static Sprite ice;
    public static Sprite waveHeads;
    public static Sprite waveBoss;

    public static Sprite dragon;
    public static Sprite cannon;
    public static Sprite ballista;
    public static Sprite wyvern;
    public static Sprite catapult;
    public static Sprite hydra;
    public static Sprite drake;

    public static Sprite aura;
    public static Sprite poison;
    public static Sprite dragonfx1;
    public static Sprite ballistafx;
    public static Sprite wyvernfx;
    public static Sprite catapultfx;
    public static Sprite hydrafx;
    public static Sprite cannonfx;

    public static Sprite orc;
    public static Sprite deathKnight;
    public static Sprite demon;
    public static Sprite ghost;
    public static Sprite witch;
    public static Sprite skeleton;
    public static Sprite fireElemental;
    public static Sprite iceElemental;
    public static Sprite portal;

    public static Sprite separator;
    public static Sprite castleFlag;
    public static Sprite priceWindow;
    public static Sprite iconsUI;
    public static Sprite pasekUI;
    public static Sprite unitChooser;
    public static Sprite knight;
    public static Sprite paladin;
    public static Sprite archer;
    public static Sprite elf;
    public static Sprite sorcerer;
    public static Sprite warlock;
    public static Sprite padlock;
    public static Sprite textWindow;
    public static Sprite potions;
    public static Sprite castleResist;
    public static Sprite rewardBackground;
    public static Sprite specialities;
    public static Sprite specialityWindow;
    /**
     * The top half of the image is drawn as the current-value bar and the bottom half as the
     * next-level preview in drawUnitStats.
     */
    public static Image statsLine;
    public static Sprite statsLineBg;
    public static Sprite statsIcons;
    public static Sprite wzorek;

    public static Sprite arrow;
    public static Sprite arrowElf;

    /**
     * The castle health bar takes its rows from the top half normally and from the bottom half for
     * the hit flash.
     */
    public static Image resistline;
    public static Sprite marker;
    /**
     * Counts drawn with an arrow at the top, bottom, left and right screen edges in drawMenuBar,
     * each only while it is greater than 0. resetMarkers sets all four back to 0.
     */
    public static int markerTop;
    public static int markerBottom;
    public static int markerLeft;
    public static int markerRight;
    public static Sprite gate;

    public static Sprite summaryIcons;
    public static Sprite fxDeathMoney;
    public static Sprite victory;
    public static Sprite defeat;
    public static Sprite wmShop;
    public static Sprite gradientSms;

    public static Sprite paperup;
    public static Sprite paperedge;
    public static Sprite upgradeLevelIcon;
    public static Sprite upgradeSelection;
    public static Sprite icoCastle;
    public static Sprite icoCrystal;
    public static Sprite facebookLogo;

    public static Sprite achivment;
    public static Sprite achivshadow;
    public static Sprite achivshadow2;
    public static Sprite achivtxt1;
    public static Sprite achivtxt2;
    public static Sprite lvlstars;

    /**
     * Visible range of rows and columns, recomputed on each drawFloorTiles so that only tiles on
     * screen are painted.
     */
    private int drawVerticalStart;
    private int drawVerticalEnd;
    private int drawHorizontalStart;
    private int drawHorizontalEnd;
    /**
     * Created once in init. text holds the body of every message window, and header holds the
     * title for the shop and finish-game windows.
     */
    private Container text;
    private Container header;

    private int animCounter;

    private int pointerX;
    private int pointerY;
    /**
     * Camera target computed by updateCamera. viewX and viewY ease toward it.
     */
    private int destX;
    private int destY;
    private int quickMenuX;
    private int quickMenuY;
    boolean sendingScore;
    /**
     * Offsets from a marker's corner to where its count is drawn, set in drawMenuBar.
     */
    int tmpX;
    int tmpY;
    /**
     * Layout scratch for drawSummary: the column x and the row height of the summary table.
     */
    int xDrawn = 0;
    int ySpace = 0;
    /**
     * Blink phase of the placement preview, 0..7. The preview is drawn while the value is below 4.
     */
    public int blink = 0;

    /**
     * Defender type, equal to unitSelectionX+20, so carousel positions 0..5 become types 20..25.
     * drawUnitStats refreshes it each frame the stats are drawn.
     */
    private int unitType = 20;
    /**
     * Carousel position 0..5. Positions 3, 4 and 5 are locked units, mapped to getDefenceUnits()
     * indices 1, 0 and 2 everywhere in this class.
     */
    private int unitSelectionX = 0;
    /**
     * Upgrade-menu choice: 0 is upgrade and 1 is sell.
     */
    private int upgradeSelectionX = 0;

    /**
     * Per-round score terms, reset by clear().
     */
    public static int unitsCreated;
    public static int enemiesKilled;

    /**
     * Scratch total shared by getGemsAdded and getGemsReward.
     */
    private static int gemsRecTmp;
    /**
     * Each table is indexed by level/7, so levels 0-6 use entry 0, 7-13 entry 1 and 14-20 entry 2.
     */
    public static int gemlevelsWinEasy[] = {4,5,7};
    public static int gemlevelsWinNormal[] = {5,7,10};
    public static int gemlevelsWinHard[] = {6,9,13};
    public static int gemlevelsWinSecondTime[] = {1,2,3};
    public static int gemlevelsLose[] = {0,0,0};
    /**
     * Set at most once per round by think, and cleared by init.
     */
    public static boolean playerWon;
    public static boolean playerLost;
    /**
     * Seconds between the result and the summary. think counts endCountdownTime*ITERS_PER_SEC = 80
     * ticks.
     */
    public static int endCountdownTime = 5;
    /**
     * Ticks since the result. It also drives the bounce of the victory and defeat banner.
     */
    private static int endCountdown;
    public static int _moneyReward;
    /**
     * Score percentage applied in setPointsGems: 100, 120 or 150 depending on difficulty.
     */
    public static int difficultyMultiplyer = 100;

    /**
     * Shared paper frame for the summary and the message windows, created on the first init.
     */
    private static FramedPaper framedPaper;

    /**
     * Index of the gem pack offered by SMS. updateText picks it, and sendVgSms and onSmsSent use
     * it. During the search it holds -1.
     */
    private int _currVgIndex;
    /**
     * Starts at 0, so the first survival game loads map 1, then 2, then 3, and then the cycle
     * repeats.
     */
    private int _survivalLevel;
    private DailyReward dailyReward;
    /**
     * In the carousel and during placement this is the preview unit from getNewDefender. In the
     * upgrade menu it is the defender on the cursor tile.
     */
    private Defender defender;
    private Tutorial tutorial;

    /**
     * Scratch defender created by clear(). Its type and level are overwritten to compute the stat
     * bars and prices of whatever unit a menu shows.
     */
    private static Defender defenderStats;

    GameLogic gameLogic;
    private IData _data;

    public GameTemplate(IData data, GameLogic g) {
        gameLogic = g;
        _data = data;
    }

    /**
     * Status 1 is treated as success and anything else shows TEXT_SMS_ERROR. Outside the summary
     * the SMS was a gem purchase, so a success buys the chosen pack (only indices 0..3 are
     * handled) and then tries to unlock the carousel unit with the new gems. Inside the summary it
     * was a highscore SMS, so only the confirmation text is shown.
     */
    public void onSmsSent(int status) {
        System.out.println("onSmsSent(status="+status+")");
        if (status == 1) {
            _showTextWindow = true;
            _textWindowState = GameTemplate.TEXT_SMS_OK;
            updateText();
            if (!_showSummary) {
                switch (_currVgIndex) {
                    case 0:
                        SecretItemsManager.getInstance().getGems()[0].buy(2); break;
                    case 1:
                        SecretItemsManager.getInstance().getGems()[1].buy(2); break;
                    case 2:
                        SecretItemsManager.getInstance().getGems()[2].buy(2); break;
                    case 3:
                        SecretItemsManager.getInstance().getGems()[3].buy(2); break;
                    default: break;
                }
                unlockUnit( unitSelectionX);
            }
        } else {
            _showTextWindow = true;
            _textWindowState = GameTemplate.TEXT_SMS_ERROR;
            updateText();
        }
    }

    /**
     * Sends nothing when there are no virtual goods. Otherwise it sends the SMS for the pack
     * chosen in updateText with the player's nick, and logs the payment as method 2 with the
     * pack's parsed id.
     */
    public void sendVgSms(int selectedVG) {
        VirtualGood[] vg = gameLogic.getCurrVirtualGoods();
        if (vg != null && vg.length > 0) {
            int skin = Integer.parseInt(gameLogic.getCurrVirtualGoods()[_currVgIndex].getId());
            System.out.println("sendVgSms nick=" + gameLogic.getWrapperController().getNick());
            gameLogic.getWrapperController().sendVirtualGoodSms(vg[skin].getId(), gameLogic.getWrapperController().getNick());
            switch (_currVgIndex) {
                case 0:
                    gameLogic.getWrapperController().logChosenPayment(2, skin);
                    break;
                case 1:
                    gameLogic.getWrapperController().logChosenPayment(2, skin);
                    break;
                case 2:
                    gameLogic.getWrapperController().logChosenPayment(2, skin);
                    break;
                case 3:
                    gameLogic.getWrapperController().logChosenPayment(2, skin);
                    break;
                default: break;
            }
        }
    }

    /**
     * Caps the score at the same limits setPointsGems uses (15000 in campaign, 25000 otherwise)
     * and tags it with board 1 for campaign or 2 for survival.
     */
    public void sendHighscoreSms(int points) {
        System.out.println("sendHighscoreSms nick=" + gameLogic.getWrapperController().getNick());
        if (_mode == CAMPAIGN) {
            int i=points>15000?15000:points;
            gameLogic.getWrapperController().sendScoreSms(i, 1, gameLogic.getWrapperController().getNick());
        } else {
            int i=points>25000?25000:points;
            gameLogic.getWrapperController().sendScoreSms(i, 2, gameLogic.getWrapperController().getNick());
        }
    }

    public void setTutorial(Tutorial tutorial) {
        this.tutorial = tutorial;
    }

    public void setDailyReward(DailyReward dailyReward) {
        this.dailyReward = dailyReward;
    }

    public String[] getHighNames(int mode) {
        return null;
    }

    public int getActiveLevel(int mode) {
        return 0;
    }

    public int[] getHighPoints(int mode) {
        return null;
    }

    public String[] getLevels(int mode) {
        return null;
    }

    public void keyPressed(int i) {}

    public void keyReleased(int i) {}

    private static final int KEY_SLOWDOWN_SCROLL = 2;
    private static final int KEY_SLOWDOWN = 5;
    private static int keySlowdown;
    public static int badCursorCountdown = 0;

    // event: 0 pressed, 1 released, 2 repeated
    public boolean keySlowdown(int event) {
        // Any cursor key clears the red cursor flash.
        badCursorCountdown = 0;
        boolean stopKeys = false;
        // A press moves at once and arms a delay of 5. The next five repeats are swallowed, and
        // after that every third repeat moves: the passing repeat sets the counter to 2, and the
        // two repeats after it are blocked. A release moves nothing and disarms the delay.
        if (event==2) {
            if (keySlowdown>0) {
                keySlowdown--;
                stopKeys=true;
            } else {
                keySlowdown=KEY_SLOWDOWN_SCROLL;
            }
        } else if (event==1) {
            keySlowdown=0;
            stopKeys=true;
        } else if (event==0) {
            keySlowdown=KEY_SLOWDOWN;
        }
        return stopKeys;
    }

    /**
     * Returns the result of buy only for a locked unit at carousel position 3, 4 or 5. An unlocked
     * unit or any other position returns false, which handleKey treats as a reason to offer gems
     * by SMS.
     */
    private boolean unlockUnit(int _unitSelectionX) {
        if (_unitSelectionX == 3 && !SecretItemsManager.getInstance().getDefenceUnits()[1].isUnlocked()) {
            return SecretItemsManager.getInstance().getDefenceUnits()[1].buy(2);
        } else if (_unitSelectionX == 4 && !SecretItemsManager.getInstance().getDefenceUnits()[0].isUnlocked()) {
            return SecretItemsManager.getInstance().getDefenceUnits()[0].buy(2);
        } else if (_unitSelectionX == 5 && !SecretItemsManager.getInstance().getDefenceUnits()[2].isUnlocked()) {
            return SecretItemsManager.getInstance().getDefenceUnits()[2].buy(2);
        }

        return false;
    }

    public static void endSummary(boolean _doRestart) {
        // Works in two steps. If the shop prompt is owed (_showShopFirst, set during the game
        // tutorial) and not yet shown, the first call only switches to TEXT_GOTO_SHOP and stores
        // the restart wish. The next call closes the summary.
        if (_showShopFirst && _textWindowState != GameTemplate.TEXT_GOTO_SHOP) {
            _showShopFirst = false;
            _showShopCounter = 0;
            _showTextWindow = true;
            _textWindowState = GameTemplate.TEXT_GOTO_SHOP;
            forceUpdateText = true;
            _gameRestart = _doRestart;
        } else {
            // Closing the summary: _finished lets isLevelFinished report true. A restart
            // remembered from before the shop detour overrides the argument.
            _showSummary = false;
            _finished = true;
            doRestart = _doRestart;
            if (_gameRestart) {
                doRestart = true;
            }
            _showTextWindow = false;
            // While the publish screens are turned off, each finished summary brings the counter
            // one step back toward 0.
            if (_showFacebookCounter < 0) {
                _showFacebookCounter++;
            }
        }
    }

    public void finishFacebookScreens() {
        // After the publish screens, a campaign loss with three or more losses counted shows the
        // shop prompt. Every other case closes the summary without a restart.
        if (_showSummary && playerLost && _mode == CAMPAIGN && _showShopCounter >= 3) {
            _showShopCounter = 0;
            _showTextWindow = true;
            _textWindowState = GameTemplate.TEXT_GOTO_SHOP;
            updateText();
        } else {
            endSummary(false);
        }
    }

    /**
     * Builds one sentence: strings[331], then the gained achievement names in quotes, separated by
     * commas with " and " before the last, then strings[332] for several or strings[333] for one.
     * For example, three names give "A", "B" and "C". The list is cleared before posting, so the
     * same achievements are not posted twice.
     */
    public void showFbAchievementsScreen() {
        _textWindowState = GameTemplate.TEXT_FACEBOOK_ACHIV;
        StringBuffer msg = new StringBuffer(GameLogic.strings[331]).append(" ");
        for (int i=0; i < GameLogic.achivementStats.getAchievementsGained().size(); i++) {
            if (i > 0 && i == GameLogic.achivementStats.getAchievementsGained().size() - 1) {
                msg.append(" and ");
            } else if (i != 0) {
                msg.append(", ");
            }
            msg.append("\"").append(Achievements.getAchievementName(((Integer)GameLogic.achivementStats.getAchievementsGained().elementAt(i)).intValue())).append("\"");
        }
        if (GameLogic.achivementStats.getAchievementsGained().size() > 1) {
            msg.append(" ").append(GameLogic.strings[332]);
        } else {
            msg.append(" ").append(GameLogic.strings[333]);
        }
        GameLogic.achivementStats.clearAchievementsGained();
        Main.publishStream("http://www.facebook.com/apps/application.php?id=YOUR_APP_ID", "New achievements in Fantasy Defense", "", msg.toString(), gameLogic.wc.getAchievementPostImageURL(0));
    }

    /**
     * Inserts the points into strings[330] at [SCORE] and posts it through Main.publishStream with
     * the score image URL.
     */
    public void showFbScoreScreen() {
        _textWindowState = GameTemplate.TEXT_FACEBOOK_SCORE;
        Main.publishStream("http://www.facebook.com/apps/application.php?id=YOUR_APP_ID", "New highscore in Fantasy Defense", "", GameLogic.replaceKeyString(GameLogic.strings[330], "[SCORE]", ""+points), gameLogic.wc.getScorePostImageURL());
    }

    /**
     * Holds one of the TEXT_FINISH_GAME_* states set from outside through setFinishGame. init sets
     * it back to 0.
     */
    private static int _showFinishGame = 0;

    public static void setFinishGame(int state) {
        _showFinishGame = state;
    }

    /**
     * Shows the finish-game window only when a finish state is pending. It loads the guide sprites
     * first, and handleKey frees them when the window is confirmed. The boolean result lets the
     * caller fall back to the highscore SMS offer.
     */
    private boolean showFinishGame() {
        boolean shown = false;
        if (_showFinishGame == GameTemplate.TEXT_FINISH_GAME_EASY || _showFinishGame == GameTemplate.TEXT_FINISH_GAME_NORMAL
                || _showFinishGame == GameTemplate.TEXT_FINISH_GAME_HARD) {
            tutorial.initGuideManSprites();
            _showTextWindow = true;
            _textWindowState = _showFinishGame;
            updateText();
            shown = true;
        }
        return shown;
    }

    /**
     * Set on every key during the game tutorial, so that the next endSummary inserts the shop
     * prompt first. Only endSummary clears it.
     */
    private static boolean _showShopFirst = false;

    // keys: KEY_SOFT1/KEY_FIRE confirm, KEY_SOFT2 back, KEY_UP..KEY_LEFT move the cursor up, right, down and left
    public void handleKey(int key, int event) {
        // During the game tutorial, presses go only to the tutorial. The test passes unless both a
        // text window and the summary are showing, so the summary windows still get their keys.
        if (tutorial.isGameTutorial() && (!_showTextWindow || !_showSummary)) {
            _showShopFirst = true;
            if (event == 0) {
                tutorial.keyPressed(key);
            }
            return;
        }

        if (_showTextWindow) {
            System.out.println("_textWindowState " + _textWindowState);
        }

        // An SMS is in flight: every key is dropped until onSmsSent sets a result state.
        if (_textWindowState == GameTemplate.TEXT_SENDING_SMS) {
            return;
        }

        // Only presses confirm or go back. Repeats and releases reach only cursor movement and the
        // text container below.
        if (event == 0) {
            if (key == MainScreen.KEY_FIRE || key == MainScreen.KEY_SOFT1) {
                // Confirm on the summary runs through this order: an achievement-post offer after
                // a loss with achievements gained; then, for a campaign loss, either the shop
                // prompt (three or more losses) or closing the summary; otherwise, with no window
                // open, the finish-game text or the highscore SMS offer.
                if (_showSummary) {
                    if (playerLost && GameLogic.achivementStats.getAchievementsGained().size() > 0
                            && _textWindowState != GameTemplate.TEXT_FACEBOOK_ACHIV) {
                        _showTextWindow = true;
                        _textWindowState = GameTemplate.TEXT_FACEBOOK_ACHIV;
                        updateText();
                        return;
                    } else if (playerLost && _mode == CAMPAIGN && _textWindowState != GameTemplate.TEXT_GOTO_SHOP
                            && _textWindowState != GameTemplate.TEXT_FACEBOOK_ACHIV) {
                        if (_showShopCounter >= 3) {
                            _showShopCounter = 0;
                            _showTextWindow = true;
                            _textWindowState = GameTemplate.TEXT_GOTO_SHOP;
                            updateText();
                            return;
                        } else if (_textWindowState != GameTemplate.TEXT_GOTO_SHOP) {
                            endSummary(false);
                            return;
                        }
                    } else if (!_showTextWindow) {
                        if (!showFinishGame()) {
                            _showTextWindow = true;
                            _textWindowState = GameTemplate.TEXT_SEND_HIGHSCORE_SMS;
                            updateText();
                        }
                        return;
                    }
                }
                if (_showTextWindow) {
                    // Each confirm moves the window one step along its flow: the gem offer leads
                    // to confirmation and then to sending, and the highscore offer does the same.
                    // States not listed here, such as TEXT_NONE, return without any change.
                    switch (_textWindowState) {
                        case TEXT_SEND_SMS: {
                            _textWindowState = TEXT_CONFIRM_SMS;
                            updateText();
                            return;
                        }
                        case TEXT_BUY_UNIT: {
                            // A successful unlock spends existing gems and closes the window.
                            // Otherwise the player is offered a gem pack by SMS.
                            if (unlockUnit( unitSelectionX)) {
                                _showTextWindow = false;
                            }
                            else {
                                _textWindowState = TEXT_SEND_SMS;
                                updateText();
                            }
                            return;
                        }
                        case TEXT_SEND_HIGHSCORE_SMS: {
                            _textWindowState = TEXT_CONFIRM_HIGHSCORE_SMS;
                            updateText();
                            return;
                        }
                        case TEXT_FACEBOOK_SCORE: {
                            showFbScoreScreen();
                            return;
                        }
                        case TEXT_FACEBOOK_ACHIV: {
                            showFbAchievementsScreen();
                            return;
                        }
                        case TEXT_CONFIRM_SMS: {
                            _textWindowState = TEXT_SENDING_SMS;
                            updateText();
                            sendVgSms(_currVgIndex);
                            return;
                        }
                        case TEXT_CONFIRM_HIGHSCORE_SMS: {
                            _textWindowState = TEXT_SENDING_SMS;
                            updateText();
                            sendHighscoreSms(points);
                            return;
                        }
                        case TEXT_SMS_OK:
                        // After an SMS result in the summary, the publish screens follow unless
                        // they are turned off (negative counter), in which case the summary
                        // closes. Outside the summary the window simply closes.
                        case TEXT_SMS_ERROR: {
                            if (_showSummary) {
                                if (_showFacebookCounter >= 0) {
                                    _showTextWindow = true;
                                    if (GameLogic.achivementStats.getAchievementsGained().size() > 0) {
                                        _textWindowState = GameTemplate.TEXT_FACEBOOK_ACHIV;
                                    } else {
                                        _textWindowState = GameTemplate.TEXT_FACEBOOK_SCORE;
                                    }
                                    updateText();
                                } else {
                                    endSummary(false);
                                }
                            } else {
                                _showTextWindow = false;
                            }
                            return;
                        }
                        case TEXT_FINISH_GAME_EASY:
                        case TEXT_FINISH_GAME_NORMAL:
                        case TEXT_FINISH_GAME_HARD: {
                            // The finish-game congratulation leads on to the highscore SMS offer,
                            // and the guide sprites loaded by showFinishGame are freed here.
                            _showTextWindow = true;
                            _textWindowState = GameTemplate.TEXT_SEND_HIGHSCORE_SMS;
                            updateText();
                            tutorial.disposeGuideManSprites();
                            return;
                        }
                        case TEXT_GOTO_SHOP: {
                            _goToShop = true;
                            endSummary(false);
                            return;
                        }
                        case TEXT_RECEIVE_GOLD: {
                            // Dismisses the gold notice that init shows. The guide sprites are
                            // freed only outside the game tutorial.
                            _showTextWindow = false;
                            _showSummary = false;
                            _textWindowState = GameTemplate.TEXT_NONE;
                            if (!tutorial.isGameTutorial()) {
                                tutorial.disposeGuideManSprites();
                            }
                            return;
                        }
                        case TEXT_USE_ELIXIRS: {
                            _showTextWindow = false;
                            _showSummary = false;
                            _elixirsActive = true;
                            _textWindowState = GameTemplate.TEXT_NONE;
                            return;
                        }
                        case TEXT_NOT_ENOUGH_COINS:
                        case TEXT_MAXIMUM_UPGRADE: {
                            _showTextWindow = false;
                            return;
                        }
                    }
                    return;
                }

                // Confirm in placement mode adds the unit at the cursor. If the add fails, the
                // cursor turns red for 5 frames, because drawFloorTiles counts badCursorCountdown
                // down once per frame.
                if (_placeUnit) {
                    unitType = unitSelectionX+20;
                    boolean added = defenderGroup.addDefender(selectedTileX, selectedTileY, unitType, _elixirsActive);
                    if (added) {
                        _placeUnit = false;
                        _pause = false;
                        unitsCreated++;
                    } else {
                        badCursorCountdown = 5;
                    }
                }
                else if (!defenderGroup.fieldIsEmpty(selectedTileX, selectedTileY) && !_showUnitSelectionMenu) {
                    // An occupied tile without a defender only flashes the cursor. On a defender,
                    // the first confirm opens the upgrade menu and pauses the game, and a later
                    // confirm applies the chosen button.
                    defender = defenderGroup.getDefender(selectedTileX, selectedTileY);
                    if (defender==null) {
                        badCursorCountdown = 5;
                    } else {
                        if (!playerWon && !playerLost) {
                            if (!_showUnitSelectionMenu && !_showUnitUpgradeMenu) {
                                _showUnitUpgradeMenu = true;
                                _pause = true;
                                upgradeSelectionX = 0;
                            } else if (_showUnitUpgradeMenu) {
                                if (upgradeSelectionX == 0) {
                                    // A failed upgrade explains itself: level 3 or more means the
                                    // maximum is reached, and anything lower means the coins fall
                                    // short.
                                    boolean upgraded = defender.upgradeUnit();
                                    if (upgraded) {
                                        _showUnitUpgradeMenu = false;
                                        _pause = false;
                                    } else {
                                        _showTextWindow = true;
                                        if (defender._level >= 3) {
                                            _textWindowState = TEXT_MAXIMUM_UPGRADE;
                                        } else {
                                            _textWindowState = TEXT_NOT_ENOUGH_COINS;
                                        }
                                        updateText();
                                    }
                                } else {
                                    defenderGroup.removeDefender(selectedTileX, selectedTileY);
                                    _showUnitUpgradeMenu = false;
                                    _pause = false;
                                }
                            }
                        }
                    }
                } else if (_showUnitSelectionMenu) {
                    // Confirm in the carousel builds a preview unit and checks its cost. A locked
                    // unit (types 23, 24, 25) opens the buy window. Any other affordable unit
                    // enters placement, carrying the preview's ranges for drawing.
                    unitType = unitSelectionX+20;
                    defender = defenderGroup.getNewDefender(selectedTileX, selectedTileY, unitType, true);
                    if (defenderGroup.canAffordDefender(selectedTileX, selectedTileY, unitType, true)) {
                        if (
                                (unitType==24 && !SecretItemsManager.getInstance().getDefenceUnits()[0].isUnlocked())
                                        || (unitType==23 && !SecretItemsManager.getInstance().getDefenceUnits()[1].isUnlocked())
                                        || (unitType==25 && !SecretItemsManager.getInstance().getDefenceUnits()[2].isUnlocked())
                           ) {
                            _showTextWindow = true;
                            _textWindowState = TEXT_BUY_UNIT;
                            updateText();
                        } else {
                            _showUnitSelectionMenu = false;
                            _placeUnit = true;
                            _placeUnitRange = defender._range;
                            _placeUnitRangeSpecial = defender._rangeSpecial;
                        }
                    } else {
                        _showTextWindow = true;
                        _textWindowState = TEXT_NOT_ENOUGH_COINS;
                        updateText();
                    }
                } else if (!playerWon && !playerLost) {
                    // Confirm on an empty tile before the round is decided opens the carousel at
                    // position 1 and pauses the game.
                    unitSelectionX = 1;
                    _pause = true;
                    _showUnitSelectionMenu = true;
                }
            }
            if (key == MainScreen.KEY_SOFT2) {
                // Back on the summary: gold notice ignored, highscore confirmation steps back to
                // the offer, elixir question answered no, highscore offer declined leads on to the
                // publish screens, and a publish screen dismissed counts toward turning those
                // screens off.
                if (_showSummary) {
                    if (_textWindowState == GameTemplate.TEXT_RECEIVE_GOLD) {
                        return;
                    }
                    if (_textWindowState == GameTemplate.TEXT_CONFIRM_HIGHSCORE_SMS) {
                        _textWindowState = GameTemplate.TEXT_SEND_HIGHSCORE_SMS;
                        updateText();
                        return;
                    }
                    if (_textWindowState == GameTemplate.TEXT_USE_ELIXIRS) {
                        _showTextWindow = false;
                        _showSummary = false;
                        _elixirsActive = false;
                        _textWindowState = GameTemplate.TEXT_NONE;
                        return;
                    }
                    if (_textWindowState == GameTemplate.TEXT_SEND_HIGHSCORE_SMS && _showFacebookCounter >= 0) {
                        _showTextWindow = true;
                        if (GameLogic.achivementStats.getAchievementsGained().size() > 0) {
                            _textWindowState = GameTemplate.TEXT_FACEBOOK_ACHIV;
                        } else {
                            _textWindowState = GameTemplate.TEXT_FACEBOOK_SCORE;
                        }
                        updateText();
                        return;
                    }
                    if ((_textWindowState == GameTemplate.TEXT_FACEBOOK_SCORE
                            || _textWindowState == GameTemplate.TEXT_FACEBOOK_ACHIV) && _showFacebookCounter >= 0) {
                        _showFacebookCounter += 1;
                        if (_showFacebookCounter > 2) {
                            _showFacebookCounter = -3;
                        }
                        GameLogic.achivementStats.clearAchievementsGained();
                        finishFacebookScreens();
                        return;
                    }
                    // Survival back: the first press shows the shop prompt and remembers a restart
                    // only if no window was open at that moment. A second press on the prompt ends
                    // the summary with that choice.
                    if (_mode == SURVIVAL) {
                        if (_textWindowState != GameTemplate.TEXT_GOTO_SHOP) {
                            if (!_showTextWindow) {
                                _gameRestart = true;
                            } else {
                                _gameRestart = false;
                            }
                            _showTextWindow = true;
                            _textWindowState = GameTemplate.TEXT_GOTO_SHOP;
                            updateText();
                            return;
                        }
                        endSummary(_gameRestart);
                        return;
                    }
                    // Campaign back ends the summary, restarting only when no window was open. It
                    // is ignored on SMS results and finish-game windows, which must be confirmed.
                    if (_textWindowState != GameTemplate.TEXT_SMS_ERROR && _textWindowState != GameTemplate.TEXT_SMS_OK
                            && _textWindowState != GameTemplate.TEXT_FINISH_GAME_EASY && _textWindowState != GameTemplate.TEXT_FINISH_GAME_NORMAL
                            && _textWindowState != GameTemplate.TEXT_FINISH_GAME_HARD) {
                        endSummary(!_showTextWindow);
                    }
                } else if (_showTextWindow) {
                    // Outside the summary, back closes any window except the SMS results, which
                    // need confirm.
                    if (_textWindowState != GameTemplate.TEXT_SMS_ERROR && _textWindowState != GameTemplate.TEXT_SMS_OK) {
                        _showTextWindow = false;
                    }
                } else if (_showUnitSelectionMenu || _showUnitUpgradeMenu) {
                    _pause = false;
                    _showUnitSelectionMenu = false;
                    _showUnitUpgradeMenu = false;
                } else {
                    // Back from placement returns to the carousel. The game stays paused.
                    if (_placeUnit) {
                        _placeUnit = false;
                        _showUnitSelectionMenu = true;
                    }
                }
            }
        }

        // Carousel moves wrap in both directions: right from 5 goes to 0, and left from 0 goes to
        // 5.
        if (_pause && _showUnitSelectionMenu && !_showTextWindow && event == 0) {
            switch (key) {
                case MainScreen.KEY_RIGHT:
                    unitSelectionX++;
                    if (unitSelectionX>5) unitSelectionX=0;
                    break;
                case MainScreen.KEY_LEFT:
                    unitSelectionX--;
                    if (unitSelectionX<0) unitSelectionX=5;
                    break;
            }
        }

        // The two upgrade buttons clamp at 0 and 1 instead of wrapping.
        if (_pause && _showUnitUpgradeMenu && event == 0) {
            switch (key) {
                case MainScreen.KEY_RIGHT:
                    upgradeSelectionX++;
                    if (upgradeSelectionX>1) upgradeSelectionX=1;
                    break;
                case MainScreen.KEY_LEFT:
                    upgradeSelectionX--;
                    if (upgradeSelectionX<0) upgradeSelectionX=0;
                    break;
            }
        }

        // The text container gets presses and releases so that long messages can scroll.
        if (_showTextWindow) {
            if (event == 0) {
                text.keyPressed(key);
            } else if (event == 1) {
                text.keyReleased(key);
            }
        }

        // The cursor moves only while the game runs or during placement, so left and right in a
        // paused menu do not also move it. Each step goes through keySlowdown, and the bounds keep
        // Y at or below the castle row and X inside the map.
        if (!_pause || _placeUnit) {
            switch (key) {
                case MainScreen.KEY_UP:
                    if (!keySlowdown(event)) {
                        selectedTileY--;
                        if (selectedTileY<myCastle._castleTileY) selectedTileY=myCastle._castleTileY;
                    }
                    break;
                case MainScreen.KEY_RIGHT:
                    if (!keySlowdown(event)) {
                        selectedTileX++;
                        if (selectedTileX>=levelWidth) selectedTileX=levelWidth-1;
                    }
                    break;
                case MainScreen.KEY_DOWN:
                    if (!keySlowdown(event)) {
                        selectedTileY++;
                        if (selectedTileY>=levelHeight) selectedTileY=levelHeight-1;
                    }
                    break;
                case MainScreen.KEY_LEFT:
                    if (!keySlowdown(event)) {
                        selectedTileX--;
                        if (selectedTileX<0) selectedTileX=0;
                    }
                    break;
            }
            // The preview unit follows the cursor tile.
            if (_placeUnit) {
                defender.setPosition(selectedTileX, selectedTileY);
            }
        }
    }

    public void drawTile(Graphics g, int y, int x) {
        // Floor frames alternate in a checker pattern by (x+y)%2.
        floorTile.setPosition(x*TILE_WIDTH-y*TILE_OFFSET+viewX, y*TILE_HEIGHT+viewY);
        floorTile.setFrame((x+y)%2);
        floorTile.paint(g);

        // A non-negative road value is the road frame to overlay. Negative values draw no road,
        // and -2 is the value at which drawFloorTiles shows a defender's range.
        if (roads.getRoadTile(x, y)>=0) {
            roadTile.setPosition(x*TILE_WIDTH-y*TILE_OFFSET+viewX, y*TILE_HEIGHT+viewY);
            roadTile.setFrame(roads.getRoadTile(x, y));
            roadTile.paint(g);
        }
    }

    public void drawFloorTiles(Graphics g) {
        // Rows run from -viewY/TILE_HEIGHT to one past the screen bottom, clamped to the map.
        drawVerticalStart=(-viewY)/TILE_HEIGHT;
        if (drawVerticalStart<0)drawVerticalStart=0;
        drawVerticalEnd=((-viewY)+GameLogic.height)/TILE_HEIGHT+1;
        if (drawVerticalEnd>levelHeight) drawVerticalEnd=levelHeight;
        for (int y=drawVerticalStart; y<drawVerticalEnd; y++) {
            // Row y is shifted left by y*TILE_OFFSET, so the column range adds that shift back.
            // For example, viewX = -100 and y = 2 start at (100+48)/53-1 = 1, with one extra
            // column of margin on each side.
            drawHorizontalStart = (-viewX+y*TILE_OFFSET)/TILE_WIDTH-1;
            if (drawHorizontalStart<0)drawHorizontalStart=0;
            drawHorizontalEnd = (-viewX+y*TILE_OFFSET + GameLogic.width)/TILE_WIDTH+1;
            if (drawHorizontalEnd>levelWidth) drawHorizontalEnd=levelWidth;
            for (int x=drawHorizontalStart; x<drawHorizontalEnd; x++) {
                drawTile(g, y, x);
            }
        }

        cursorTile.setPosition(selectedTileX*TILE_WIDTH-selectedTileY*TILE_OFFSET+viewX, selectedTileY*TILE_HEIGHT+viewY);
        // Frame 1 is the red cursor, shown for as many frames as badCursorCountdown holds.
        if (badCursorCountdown<=0) {
            cursorTile.setFrame(0);
        } else {
            cursorTile.setFrame(1);
            badCursorCountdown--;
        }
        cursorTile.paint(g);

        // A range is shown for the cursor tile when its road value is -2, using that tile's
        // defender, or in placement mode, using the preview's copied ranges. Each ellipse is
        // squashed to 48/53 of its width to match the grid, so a range of 100 draws 200 by 181
        // pixels.
        if (roads.getRoadTile(selectedTileX, selectedTileY)==-2 || _placeUnit) {
            int range;
            int rangeSpecial;
            if (!_placeUnit) {
                range = defenderGroup.getDefenderRange(selectedTileX, selectedTileY);
                rangeSpecial = defenderGroup.getDefenderSpecialRange(selectedTileX, selectedTileY);
            } else {
                range = _placeUnitRange;
                rangeSpecial = _placeUnitRangeSpecial;
            }
            if (range > 0) {
                g.setColor(GameLogic.GAME_RANGE_COLOR);
                g.setAntiAlias(true);
                g.drawArc(selectedTileX*TILE_WIDTH+TILE_WIDTH/2+TILE_OFFSET/2-selectedTileY*TILE_OFFSET+viewX-range, selectedTileY*TILE_HEIGHT+TILE_Y_CENTER+viewY-range*TILE_HEIGHT/TILE_WIDTH, range*2, range*2*TILE_HEIGHT/TILE_WIDTH, 0, 360);
                g.setAntiAlias(false);
            }
            if (rangeSpecial > 0) {
                // The special range is drawn as a second ellipse in its own colour, with the same
                // squash.
                g.setColor(0xFF0000FF);
                g.setAntiAlias(true);
                g.drawArc(selectedTileX*TILE_WIDTH+TILE_WIDTH/2+TILE_OFFSET/2-selectedTileY*TILE_OFFSET+viewX-rangeSpecial, selectedTileY*TILE_HEIGHT+TILE_Y_CENTER+viewY-rangeSpecial*TILE_HEIGHT/TILE_WIDTH, rangeSpecial*2, rangeSpecial*2*TILE_HEIGHT/TILE_WIDTH, 0, 360);
                g.setAntiAlias(false);
            }
        }

    }

    /**
     * Draws four bars: ground damage and air damage scaled against 50, range scaled against 159,
     * and speed from MAX_ATTACK_DELAY. Each is capped at 100 percent. For example, a ground damage
     * of 25 fills half its bar. Rows are (height-20)/5 apart.
     */
    public void drawUnitStats(Graphics g, int x, int y, int width, int height, boolean upgrade) {
        int statsDistanceY = (height-20)/5;
        int damage;
        for (int i=0; i<4; i++) {
            statsLineBg.setPosition(x+100/2-(statsLineBg.getWidth()-statsLine.getWidth())/2, y-1+5+i*statsDistanceY-(statsLineBg.getHeight()-statsLine.getHeight()/2)/2);
            statsLineBg.paint(g);
        }

        // preview of the next upgrade level
        if (upgrade) {
            // Raises the scratch level by one, draws the next-level bars from the bottom half of
            // statsLine, and then restores the level. These bars are painted before the current
            // ones, which cover their left part, so only the gain stays visible.
            if (defenderStats._level<3) {
                defenderStats._level++;
                defenderStats.setUnitStats(false);
                g.setColor(0xFFFFFF00);
                damage = defenderStats._damageGround*100/50;
                if (damage>100) damage=100;
                g.drawRegion(statsLine, statsLine.getWidth()*(100-damage)/100, statsLine.getHeight()/2, statsLine.getWidth()*damage/100, statsLine.getHeight()/2, 0, x+100/2, statsDistanceY*0+(y+5), 0);
                damage = defenderStats._damageAir*100/50;
                if (damage>100) damage=100;
                g.drawRegion(statsLine, statsLine.getWidth()*(100-damage)/100, statsLine.getHeight()/2, statsLine.getWidth()*damage/100, statsLine.getHeight()/2, 0, x+100/2, statsDistanceY*1+(y+5), 0);
                damage = defenderStats._range*100/159;
                if (damage>100) damage=100;
                g.drawRegion(statsLine, statsLine.getWidth()*(100-damage)/100, statsLine.getHeight()/2, statsLine.getWidth()*damage/100, statsLine.getHeight()/2, 0, x+100/2, statsDistanceY*2+(y+5), 0);
                damage = (MAX_ATTACK_DELAY-defenderStats._startAttackDelay)*100/MAX_ATTACK_DELAY;
                if (damage>100) damage=100;
                g.drawRegion(statsLine, statsLine.getWidth()*(100-damage)/100, statsLine.getHeight()/2, statsLine.getWidth()*damage/100, statsLine.getHeight()/2, 0, x+100/2, statsDistanceY*3+(y+5), 0);
                defenderStats._level--;
            }
        }

        // In the carousel the stats are those of the highlighted unit at level 1. This also
        // refreshes unitType for the rest of the frame.
        if (!upgrade) {
            unitType = unitSelectionX+20;
            defenderStats._type = unitType;
            defenderStats._level = 1;
        }
        // Recomputes the stats for the current level after the preview changed them.
        defenderStats.setUnitStats(false);

        g.setColor(0xFF00FF00);
        damage = defenderStats._damageGround*100/50;
        if (damage>100) damage=100;
        g.drawRegion(statsLine, 0, 0, statsLine.getWidth()*damage/100, statsLine.getHeight()/2, 0, x+100/2, statsDistanceY*0+(y+5), 0);
        damage = defenderStats._damageAir*100/50;
        if (damage>100) damage=100;
        g.drawRegion(statsLine, 0, 0, statsLine.getWidth()*damage/100, statsLine.getHeight()/2, 0, x+100/2, statsDistanceY*1+(y+5), 0);
        damage = defenderStats._range*100/159;
        if (damage>100) damage=100;
        g.drawRegion(statsLine, 0, 0, statsLine.getWidth()*damage/100, statsLine.getHeight()/2, 0, x+100/2, statsDistanceY*2+(y+5), 0);
        damage = (MAX_ATTACK_DELAY-defenderStats._startAttackDelay)*100/MAX_ATTACK_DELAY;
        if (damage>100) damage=100;
        g.drawRegion(statsLine, 0, 0, statsLine.getWidth()*damage/100, statsLine.getHeight()/2, 0, x+100/2, statsDistanceY*3+(y+5), 0);

        for (int i=0; i<4; i++) {
            statsIcons.setFrame(i);
            statsIcons.setPosition(x+20, i*statsDistanceY+y);
            statsIcons.paint(g);
        }

        specialityWindow.setPosition(x+width-specialityWindow.getWidth(), y);
        specialityWindow.paint(g);

        specialities.setPosition(specialityWindow.getX()+(specialityWindow.getWidth()-specialities.getWidth())/2+1, specialityWindow.getY()+(specialityWindow.getHeight()-specialities.getHeight())/2+1);

        // Only types 22 to 25 have a speciality icon. Frames 2 and 0 are nudged by one pixel.
        switch (defenderStats._type) {
            case 24:
                { specialities.setPosition(specialities.getX(), specialities.getY()-1); specialities.setFrame(2); specialities.paint(g); break;
                }
            case 25: { specialities.setPosition(specialities.getX()+1, specialities.getY());  specialities.setFrame(0); specialities.paint(g); break; }
            case 22: { specialities.setFrame(1); specialities.paint(g); break; }
            case 23: { specialities.setFrame(3); specialities.paint(g); break; }
        }

        wzorek.setPosition(x+width-(specialityWindow.getWidth()+wzorek.getWidth())/2, specialityWindow.getHeight()*33/32+y);
        wzorek.paint(g);

    }

    /**
     * Uses the type and level that drawUnitStats put into defenderStats. When a text window is
     * open, drawUnitStats is skipped, so the values from the last frame drawn without the window
     * are used.
     */
    public void drawUnitPrice(Graphics g, boolean upgrade) {
        g.setColor(GameLogic.GAME_BROWN_TEXT_COLOR);
        g.setFont(gameLogic.getSystemFont());
        if (upgrade) {
            iconsUI.setPosition(GameLogic.halfWidth+textWindow.getWidth()/4-iconsUI.getWidth(), OFFSET_Y+knight.getHeight()+MARGIN+(textWindow.getHeight()-iconsUI.getHeight())/2);
            iconsUI.setFrame(2);
            // Sell shows the sell price. Upgrade shows the price of the next level, or
            // strings[340] once the unit is at level 3.
            if (upgradeSelectionX==1) {
                g.drawString(MainLogic.strings[179], GameLogic.halfWidth-textWindow.getWidth()*7/18, OFFSET_Y+knight.getHeight()+MARGIN+(textWindow.getHeight()-GameLogic._sFontHeight)/2, Graphics.LEFT | Graphics.TOP);
                GameLogic._gNumbers.drawNumber(g, defenderStats.sellPrice(), GameLogic.halfWidth+textWindow.getWidth()/3, OFFSET_Y+knight.getHeight()+MARGIN+textWindow.getHeight()/2, 3);
                iconsUI.paint(g);
            } else {
                if (defenderStats._level<3) {
                    g.drawString(MainLogic.strings[178], GameLogic.halfWidth-textWindow.getWidth()*7/18, OFFSET_Y+knight.getHeight()+MARGIN+(textWindow.getHeight()-GameLogic._sFontHeight)/2, Graphics.LEFT | Graphics.TOP);
                    GameLogic._gNumbers.drawNumber(g, defenderStats.price(defenderStats._level+1), GameLogic.halfWidth+textWindow.getWidth()/3, OFFSET_Y+knight.getHeight()+MARGIN+textWindow.getHeight()/2, 3);
                    iconsUI.paint(g);
                } else {
                    g.drawString(MainLogic.strings[340], GameLogic.halfWidth-textWindow.getWidth()*7/18, OFFSET_Y+knight.getHeight()+MARGIN+(textWindow.getHeight()-GameLogic._sFontHeight)/2, Graphics.LEFT | Graphics.TOP);
                }
            }
        } else {
            // The unit name index is type+146, so type 20 reads strings[166] and type 25 reads
            // strings[171].
            g.drawString(MainLogic.strings[defenderStats._type+166-20], GameLogic.halfWidth-textWindow.getWidth()*7/18, OFFSET_Y+MARGIN+(textWindow.getHeight()-GameLogic._sFontHeight)/2, Graphics.LEFT | Graphics.TOP);
            // Locked units show their gem price next to the crystal icon. Unlocked units show the
            // coin price of their level.
            if ((unitSelectionX==3 && !SecretItemsManager.getInstance().getDefenceUnits()[1].isUnlocked())
                    || (unitSelectionX==4 && !SecretItemsManager.getInstance().getDefenceUnits()[0].isUnlocked())
                    || (unitSelectionX==5 && !SecretItemsManager.getInstance().getDefenceUnits()[2].isUnlocked())
                ) {

                icoCrystal.setPosition(GameLogic.halfWidth+textWindow.getWidth()/4-icoCrystal.getWidth(), OFFSET_Y+MARGIN+(textWindow.getHeight() - icoCrystal.getHeight())/2);
                icoCrystal.paint(g);
                switch (unitSelectionX) {
                    case 3 :
                        GameLogic._gNumbers.drawNumber(g, SecretItemsManager.getInstance().getDefenceUnits()[1].getPrice(), GameLogic.halfWidth+textWindow.getWidth()/3, OFFSET_Y+MARGIN+(textWindow.getHeight() / 2), 3 );
                        break;
                    case 4:
                        GameLogic._gNumbers.drawNumber(g, SecretItemsManager.getInstance().getDefenceUnits()[0].getPrice(), GameLogic.halfWidth+textWindow.getWidth()/3, OFFSET_Y+MARGIN+(textWindow.getHeight() / 2), 3 );
                        break;
                    case 5:
                        GameLogic._gNumbers.drawNumber(g, SecretItemsManager.getInstance().getDefenceUnits()[2].getPrice(), GameLogic.halfWidth+textWindow.getWidth()/3, OFFSET_Y+MARGIN+(textWindow.getHeight() / 2), 3 );
                        break;
                }
            } else {
                iconsUI.setPosition(GameLogic.halfWidth+textWindow.getWidth()/4-iconsUI.getWidth(), OFFSET_Y+MARGIN+(textWindow.getHeight()-iconsUI.getHeight())/2);
                iconsUI.setFrame(2);
                iconsUI.paint(g);
                GameLogic._gNumbers.drawNumber(g, defenderStats.price(defenderStats._level), GameLogic.halfWidth+textWindow.getWidth()/3, OFFSET_Y+MARGIN+(textWindow.getHeight() / 2), 3 );
            }
        }
    }

    public void drawPaper(Graphics g) {
        g.setColor(GameLogic.GAME_MENU_BG_COLOR);
        // Fills the paper background and then paints the two side edges and the top and bottom
        // pieces over it. The second copy of each piece uses transform 3 and its own position.
        g.fillRect(GameLogic.halfWidth - paperup.getWidth()*4/10+paperedge.getWidth()*2/3, getPaperUpY() + paperup.getHeight()/2, paperup.getWidth()*8/10-paperedge.getWidth()*4/3, paperedge.getHeight());

        paperedge.setTransform(0);
        paperedge.setPosition(getPaperLeftEdgeX(), getPaperUpY() + paperup.getHeight());
        paperedge.paint(g);
        paperedge.setTransform(3);
        paperedge.setPosition(getPaperRightEdgeX(), getPaperUpY() + paperup.getHeight());
        paperedge.paint(g);

        paperup.setTransform(0);
        paperup.setPosition(GameLogic.halfWidth - paperup.getWidth()/2+1, getPaperUpY());
        paperup.paint(g);
        paperup.setTransform(3);
        paperup.setPosition(GameLogic.halfWidth - paperup.getWidth()/2-2, getPaperDownY());
        paperup.paint(g);
    }

    public int getPaperLeftEdgeX() {
        // Left edge: 40 percent of the top piece's width left of centre, less a third of the edge
        // width.
        return GameLogic.halfWidth - paperup.getWidth() * 4 / 10 - paperedge.getWidth() / 3;
    }

    public int getPaperRightEdgeX() {
        return GameLogic.halfWidth + paperup.getWidth() * 4 / 10 - paperedge.getWidth() * 2 / 3;
    }

    public int getPaperUpY() {
        // Centres the stack of edge, top piece and bottom bar vertically. For example, a 640 px
        // screen with heights 400, 60 and 40 gives (640-500)/2 = 70.
        return (GameLogic.height-(paperedge.getHeight()+paperup.getHeight()+pasekUI.getHeight()))/2;
    }

    public int getPaperDownY() {
        // The bottom piece sits below the edge, raised by height/50.
        return paperedge.getHeight()+paperup.getHeight()/2+getPaperUpY()-GameLogic.height/50;
    }

    public void drawUnitSelectionMenu(Graphics g) {
        OFFSET_Y = getPaperUpY()+ 1 + paperup.getHeight()*9/10 + knight.getHeight();

        drawPaper(g);

        unitChooser.setFrame(0);
        // Frame 1 marks a unit the player cannot afford, but locked units always use frame 0.
        // unitType still holds the value from the previous frame here, because drawUnitStats
        // refreshes it later in this frame.
        if (!defenderGroup.canAffordDefender(selectedTileX, selectedTileY, unitType, true)) {
            unitChooser.setFrame(1);
        }

        if ((unitType == 24 && !SecretItemsManager.getInstance().getDefenceUnits()[0].isUnlocked())
            || (unitType == 23 && !SecretItemsManager.getInstance().getDefenceUnits()[1].isUnlocked())
            || (unitType == 25 && !SecretItemsManager.getInstance().getDefenceUnits()[2].isUnlocked())) {
            unitChooser.setFrame(0);
        }

        unitChooser.setPosition(GameLogic.width/2-unitChooser.getWidth()/2, OFFSET_Y-unitChooser.getHeight()*10/11);
        unitChooser.paint(g);

        OFFSET_Y-=2;

        // previous, current and next unit of the carousel
        for (int iter=unitSelectionX-1; iter<=unitSelectionX+1; iter++) {
            // (iter+6)%6 wraps the neighbours, so position 0 shows 5, 0 and 1. Each neighbour is
            // offset by the archer's width plus 10, and a padlock is drawn on locked positions 3,
            // 4 and 5.
            switch ((iter+6)%6) {
                case 0:
                    knight.setFrame(0);
                    knight.setTransform(0);
                    knight.setPosition(GameLogic.width/2-knight.getWidth()/2+(iter-unitSelectionX)*(archer.getWidth()+10)-8, OFFSET_Y-knight.getHeight());
                    knight.paint(g);
                    break;
                case 1:
                    archer.setFrame(0);
                    archer.setTransform(0);
                    archer.setPosition(GameLogic.width/2-archer.getWidth()/2+(iter-unitSelectionX)*(archer.getWidth()+10), OFFSET_Y-archer.getHeight()+1);
                    archer.paint(g);
                    break;
                case 2:
                    sorcerer.setFrame(0);
                    sorcerer.setTransform(0);
                    sorcerer.setPosition(GameLogic.width/2-sorcerer.getWidth()/2+(iter-unitSelectionX)*(archer.getWidth()+10)-5, OFFSET_Y-sorcerer.getHeight());
                    sorcerer.paint(g);
                    break;
                case 3: paladin.setFrame(0);
                    paladin.setTransform(0);
                    paladin.setPosition(GameLogic.width/2-paladin.getWidth()/2+(iter-unitSelectionX)*(archer.getWidth()+10)-3, OFFSET_Y-paladin.getHeight()+7);
                    paladin.paint(g);
                    if (!SecretItemsManager.getInstance().getDefenceUnits()[1].isUnlocked()) {
                        padlock.setPosition(GameLogic.width/2-elf.getWidth()/2+(iter-unitSelectionX)*(archer.getWidth()+10)+(padlock.getWidth()/2), OFFSET_Y-padlock.getHeight());
                        padlock.paint(g);
                    }
                    break;
                case 4:
                    elf.setFrame(0);
                    elf.setTransform(0);
                    elf.setPosition(GameLogic.width/2-elf.getWidth()/2+(iter-unitSelectionX)*(archer.getWidth()+10), OFFSET_Y-elf.getHeight());
                    elf.paint(g);
                    if (!SecretItemsManager.getInstance().getDefenceUnits()[0].isUnlocked()) {
                        padlock.setPosition(GameLogic.width/2-elf.getWidth()/2+(iter-unitSelectionX)*(archer.getWidth()+10)+padlock.getWidth()/2, OFFSET_Y-padlock.getHeight());
                        padlock.paint(g);
                    }
                    break;
                case 5:
                    warlock.setFrame(0);
                    warlock.setTransform(0);
                    warlock.setPosition(GameLogic.width/2-warlock.getWidth()/2+(iter-unitSelectionX)*(archer.getWidth()+10), OFFSET_Y - warlock.getHeight());
                    warlock.paint(g);
                    if (!SecretItemsManager.getInstance().getDefenceUnits()[2].isUnlocked()) {
                        padlock.setPosition(GameLogic.width/2-elf.getWidth()/2+(iter-unitSelectionX)*(archer.getWidth()+10)+padlock.getWidth()/2, OFFSET_Y - padlock.getHeight());
                        padlock.paint(g);
                    }
                    break;
            }
        }

        OFFSET_Y+=10;

        textWindow.setPosition(GameLogic.halfWidth-textWindow.getWidth()/2, OFFSET_Y+MARGIN);
        textWindow.paint(g);

        // With a message open, the price stays visible but the stat bars give way to the window.
        if (!_showTextWindow) {
            drawUnitStats(g, GameLogic.width/2-knight.getWidth()*18/10, OFFSET_Y+textWindow.getHeight()+MARGIN*2, knight.getWidth()*27/10+MARGIN*4, paperedge.getHeight()/2, false);
            drawUnitPrice(g, false);
        } else {
            drawUnitPrice(g, false);
            drawTextWindow(g);
        }
    }

    public void drawUnitUpgradeMenu(Graphics g) {
        // The upgrade panel sits higher than the carousel because it has no row of unit figures.
        OFFSET_Y = getPaperUpY() + 1 + paperup.getHeight()*7/10;

        drawPaper(g);

        defender = defenderGroup.getDefender(selectedTileX, selectedTileY);

        // The upgrade button uses frame 0 only when it is selected, the unit is below level 3 and
        // the coins cover the next level. When selected but unavailable it uses frame 2, and when
        // not selected frame 1. The sell button uses frame 0 when selected.
        if (upgradeSelectionX==0) {
            upgradeSelection.setFrame(2);
            if (defender._level<3 && (defender.price(defender._level+1) <= _money)) upgradeSelection.setFrame(0);
        } else {
            upgradeSelection.setFrame(1);
        }
        upgradeSelection.setPosition(GameLogic.width/2-upgradeSelection.getWidth()-5, OFFSET_Y);
        upgradeSelection.paint(g);
        if (upgradeSelectionX==0) {
            upgradeSelection.setFrame(1);
        } else {
            upgradeSelection.setFrame(0);
        }
        upgradeSelection.setPosition(GameLogic.width/2+5, OFFSET_Y);
        upgradeSelection.paint(g);

        int _level;
        if (defender!=null) {
            _level = defender._level;
        } else {
            _level=1;
        }

        upgradeLevelIcon.setFrame(0);
        upgradeLevelIcon.setPosition(GameLogic.width/2-5-upgradeSelection.getWidth()/2-upgradeLevelIcon.getWidth()/2, OFFSET_Y+upgradeSelection.getHeight()/2-upgradeLevelIcon.getHeight()/2);
        upgradeLevelIcon.paint(g);

        // One level icon is always drawn, a second from level 2, and a third at level 3, stacked
        // around the button's middle.
        if (_level>=2) {
            upgradeLevelIcon.setPosition(GameLogic.width/2-5-upgradeSelection.getWidth()/2-upgradeLevelIcon.getWidth()/2, OFFSET_Y+upgradeSelection.getHeight()/2);
            upgradeLevelIcon.paint(g);
        }
        if (_level==3) {
            upgradeLevelIcon.setPosition(GameLogic.width/2-5-upgradeSelection.getWidth()/2-upgradeLevelIcon.getWidth()/2, OFFSET_Y+upgradeSelection.getHeight()/2-upgradeLevelIcon.getHeight());
            upgradeLevelIcon.paint(g);
        }

        iconsUI.setFrame(2);
        iconsUI.setPosition(GameLogic.width/2+5+upgradeSelection.getWidth()/2-iconsUI.getWidth()/2, OFFSET_Y+upgradeSelection.getHeight()/2-iconsUI.getHeight()/2);
        iconsUI.paint(g);

        textWindow.setPosition(GameLogic.halfWidth-textWindow.getWidth()/2, OFFSET_Y+knight.getHeight()+MARGIN);
        textWindow.paint(g);

        // Copies the tapped unit into the scratch defender so drawUnitStats and drawUnitPrice show
        // its real type and level.
        defenderStats._type = defender._type;
        defenderStats._level = defender._level;

        if (!_showTextWindow) {
            drawUnitStats(g, GameLogic.width/2-knight.getWidth()*18/10, OFFSET_Y+knight.getHeight()+textWindow.getHeight()+MARGIN*2, knight.getWidth()*27/10+MARGIN*4, paperedge.getHeight()/2, true);
            drawUnitPrice(g, true);
        } else {
            drawUnitPrice(g, true);
            drawTextWindow(g);
        }
    }

    /**
     * Gem price of a locked carousel unit, using the 3→1, 4→0, 5→2 index mapping. Every other
     * position costs 0 gems.
     */
    private int unitPrice(int _unitSelectionX) {
        if (_unitSelectionX == 3) {
            return SecretItemsManager.getInstance().getDefenceUnits()[1].getPrice();
        } else if (_unitSelectionX == 4) {
            return SecretItemsManager.getInstance().getDefenceUnits()[0].getPrice();
        } else if (_unitSelectionX == 5) {
            return SecretItemsManager.getInstance().getDefenceUnits()[2].getPrice();
        } else {
            return 0;
        }
    }

    private void updateText() {
        // Sets the default layout below the carousel panel. The summary switches to the framed
        // paper, and the SMS windows below switch to a band 80 percent of the screen wide.
        OFFSET_Y = getPaperUpY()+ 1 + paperup.getHeight()*9/10 + knight.getHeight();

        text.setPosition(GameLogic.width/2-knight.getWidth()*3/2, OFFSET_Y+textWindow.getHeight()+MARGIN*2);
        text.setSize(knight.getWidth()*3, paperedge.getHeight()/4);

        if (_showSummary) {
            text.setPosition(framedPaper.getPaperX() + framedPaper.getHorizontalPaperMargin(), framedPaper.getPaperY() + framedPaper.getVerticalPaperMargin());
            text.setSize(framedPaper.getWidePaperWidth() - framedPaper.getHorizontalPaperMargin() * 2, framedPaper.getHighPaperHeight() - framedPaper.getVerticalPaperMargin() * 2);
        }

        if (_textWindowState == GameTemplate.TEXT_SEND_SMS || _textWindowState == GameTemplate.TEXT_CONFIRM_SMS || (_textWindowState == GameTemplate.TEXT_SMS_OK && !_showSummary)) {
            int unitPrice = unitPrice(unitSelectionX);

            // smallest gem pack that covers the unit price, or the largest one
            int gemsRec = 0;
            // Picks the first pack whose gems plus the gems already owned reach the price. For
            // example, with a price of 30, 10 gems owned and packs of 5, 15 and 40, the sums 15
            // and 25 fall short and the pack at index 2 is chosen.
            _currVgIndex = -1;
            SecretGems[] secretGems = SecretItemsManager.getInstance().getGems();
            for (int i = 0; i < secretGems.length; i++) {
                if (secretGems[i].getGems() + SecretGems.getTotalGems() >= unitPrice) {
                    gemsRec = secretGems[i].getGems();
                    _currVgIndex = i;
                    break;
                }
            }
            if (_currVgIndex==-1) {
                gemsRec = secretGems[secretGems.length-1].getGems();
                _currVgIndex = secretGems.length-1;
            }

            // The tariff is read for the virtual good at the same index as the chosen pack, so the
            // two arrays must stay in the same order.
            String smsPrice = gameLogic.getWrapperController().getTariffForVirtualGood(gameLogic.getCurrVirtualGoods()[_currVgIndex].getId()) + " " + gameLogic.getWrapperController().getCurrency();

            System.out.println("Gems " + gemsRec);
            if (_textWindowState == GameTemplate.TEXT_SEND_SMS) {
                text.setText(MainLogic.strings[TEXT_SEND_SMS]+" "+MainLogic.replaceKeyString(MainLogic.strings[183], "[X]", ""+gemsRec)+" "+MainLogic.replaceKeyString(MainLogic.strings[288], "[COST]", smsPrice), null, 1, gameLogic.getSystemFont(), null, 1);
            } else if (_textWindowState == GameTemplate.TEXT_SMS_OK && !_showSummary) {
                text.setPosition(GameLogic.width/10, 0);
                text.setSize(GameLogic.width*8/10, GameLogic.height);
                text.setText(MainLogic.replaceKeyString(MainLogic.strings[_textWindowState], "[COST]", smsPrice)+" "+MainLogic.strings[287], null, 1, gameLogic.getSystemFont(), null, 1);
            } else {
                text.setPosition(GameLogic.width/10, 0);
                text.setSize(GameLogic.width*8/10, GameLogic.height);
                text.setText(MainLogic.replaceKeyString(MainLogic.strings[_textWindowState], "[COST]", smsPrice), null, 1, gameLogic.getSystemFont(), null, 1);
            }
        } else if (_textWindowState == GameTemplate.TEXT_SEND_HIGHSCORE_SMS || _textWindowState == GameTemplate.TEXT_CONFIRM_HIGHSCORE_SMS || _textWindowState == GameTemplate.TEXT_SMS_OK) {
            String smsPrice = gameLogic.getWrapperController().getTariffForScore() + " " + gameLogic.getWrapperController().getCurrency();
            if (_textWindowState == GameTemplate.TEXT_SEND_HIGHSCORE_SMS) {
                text.setText(MainLogic.replaceKeyString(MainLogic.strings[_textWindowState], "[X]", ""+points)+" "+MainLogic.replaceKeyString(MainLogic.strings[288], "[COST]", smsPrice), null, 1, gameLogic.getSystemFont(), null, 1);
            } else if (_textWindowState == GameTemplate.TEXT_SMS_OK) {
                text.setPosition(GameLogic.width/10, 0);
                text.setSize(GameLogic.width*8/10, GameLogic.height);
                text.setText(MainLogic.replaceKeyString(MainLogic.strings[_textWindowState], "[COST]", smsPrice), null, 1, gameLogic.getSystemFont(), null, 1);
            } else {
                text.setText(MainLogic.replaceKeyString(MainLogic.strings[TEXT_CONFIRM_SMS], "[COST]", smsPrice), null, 1, gameLogic.getSystemFont(), null, 1);
            }
        } else if (_textWindowState == GameTemplate.TEXT_GOTO_SHOP) {
            // The shop image is loaded on first use. The header goes 40 percent down the paper and
            // the body at two thirds.
            if (wmShop==null) {
                wmShop = GameLogic.loadSprite(22);
            }
            header.setPosition(framedPaper.getPaperX() + framedPaper.getHorizontalPaperMargin(), framedPaper.getPaperY() + framedPaper.getVerticalPaperMargin() + framedPaper.getHighPaperHeight() * 4 / 10);
            header.setSize(framedPaper.getWidePaperWidth() - framedPaper.getHorizontalPaperMargin() * 2, framedPaper.getHighPaperHeight() / 4 - framedPaper.getVerticalPaperMargin());

            text.setPosition(framedPaper.getPaperX() + framedPaper.getHorizontalPaperMargin(), framedPaper.getPaperY() + framedPaper.getVerticalPaperMargin() + framedPaper.getHighPaperHeight() * 2 / 3);
            text.setSize(framedPaper.getWidePaperWidth() - framedPaper.getHorizontalPaperMargin() * 2, framedPaper.getHighPaperHeight() / 3 - framedPaper.getVerticalPaperMargin());

            header.setText(MainLogic.strings[GameTemplate.TEXT_GOTO_SHOP], null, 1, gameLogic.getSystemFont(), null, 1);
            text.setText(MainLogic.strings[299], null, 1, gameLogic.getSystemFont(), null, 1);
        } else if (_textWindowState == GameTemplate.TEXT_RECEIVE_GOLD) {
            // The gold notice replaces the lower-case [x] with the reward amount.
            text.setText(MainLogic.replaceKeyString(MainLogic.strings[_textWindowState], "[x]", ""+_moneyReward), null, 1, gameLogic.getSystemFont(), null, 1);
        } else if (_textWindowState == TEXT_FINISH_GAME_NORMAL || _textWindowState == TEXT_FINISH_GAME_HARD || _textWindowState == TEXT_FINISH_GAME_EASY) {
            // Finish-game windows put strings[363] in the top third of the paper as a title and
            // the state's own text below it.
            header.setPosition(framedPaper.getPaperX() + framedPaper.getHorizontalPaperMargin(), framedPaper.getPaperY() + framedPaper.getVerticalPaperMargin());
            header.setSize(framedPaper.getWidePaperWidth() - framedPaper.getHorizontalPaperMargin() * 2, framedPaper.getHighPaperHeight() / 3 - framedPaper.getVerticalPaperMargin());

            header.setText(MainLogic.strings[363], null, 1, gameLogic.getSystemFont(), null, 1);

            text.setPosition(header.getX(), header.getY() + header.getHeight());
            text.setSize(header.getWidth(), framedPaper.getHighPaperHeight() - header.getHeight() - framedPaper.getVerticalPaperMargin() * 2);

            text.setText(MainLogic.strings[_textWindowState], null, 1, gameLogic.getSystemFont(), null, 1);
        } else if (_textWindowState == TEXT_SMS_ERROR || _textWindowState == GameTemplate.TEXT_SENDING_SMS) {
            text.setPosition(GameLogic.width/10, 0);
            text.setSize(GameLogic.width*8/10, GameLogic.height);

            text.setText(MainLogic.strings[_textWindowState], null, 1, gameLogic.getSystemFont(), null, 1);
        } else {
            text.setText(MainLogic.strings[_textWindowState], null, 1, gameLogic.getSystemFont(), null, 1);
        }
        // Colours are reset on every call because drawTextWindow switches the text to white for
        // SMS states.
        header.setTextColors(GameLogic.GAME_LIGHT_BROWN_TEXT_COLOR, GameLogic.GAME_LIGHT_BROWN_TEXT_COLOR);
        text.setTextColors(GameLogic.GAME_BROWN_TEXT_COLOR, GameLogic.GAME_BROWN_TEXT_COLOR);
    }

    public void drawTextWindow(Graphics g) {
        // Draws in layers: publish logo, shop image and rule line, header, SMS band, and finally
        // the text on top.
        if (_textWindowState == TEXT_FACEBOOK_SCORE || _textWindowState == TEXT_FACEBOOK_ACHIV) {
            facebookLogo.setPosition(framedPaper.getPaperX() + framedPaper.getHorizontalPaperMargin() + framedPaper.getWidePaperWidth()/2 - facebookLogo.getWidth()/2, framedPaper.getPaperY()+paperup.getHeight()*2/3);
            facebookLogo.paint(g);
        }

        if (_textWindowState == GameTemplate.TEXT_GOTO_SHOP) {
            wmShop.setFrame(0);
            wmShop.setPosition(framedPaper.getPaperX() + framedPaper.getHorizontalPaperMargin() + framedPaper.getWidePaperWidth() / 2 - wmShop.getWidth() / 2, framedPaper.getPaperY() + framedPaper.getVerticalPaperMargin());
            wmShop.paint(g);

            g.setColor(GameLogic.GAME_SUMMARY_LINE_COLOR);
            g.drawLine(framedPaper.getPaperX() + framedPaper.getHorizontalPaperMargin(), header.getY() + header.getHeight(), framedPaper.getPaperX() + framedPaper.getWidePaperWidth() - framedPaper.getHorizontalPaperMargin() * 2, header.getY() + header.getHeight());
        }

        if (_textWindowState == GameTemplate.TEXT_GOTO_SHOP || _textWindowState == TEXT_FINISH_GAME_NORMAL || _textWindowState == TEXT_FINISH_GAME_HARD || _textWindowState == TEXT_FINISH_GAME_EASY) {
            header.setPosition(header.getX(), header.getY());
            header.draw(g);
        }

        if (_textWindowState == GameTemplate.TEXT_CONFIRM_SMS
                || _textWindowState == GameTemplate.TEXT_CONFIRM_HIGHSCORE_SMS
                || _textWindowState == GameTemplate.TEXT_SMS_OK
                || _textWindowState == GameTemplate.TEXT_SMS_ERROR
                || _textWindowState == GameTemplate.TEXT_SENDING_SMS) {
            // The SMS gradient is tiled left to right across the full width, centred vertically,
            // and the text turns white on it.
            for (int i=0; i<GameLogic.width; i+=gradientSms.getWidth()) {
                gradientSms.setPosition(i, (GameLogic.height - gradientSms.getHeight()) / 2);
                gradientSms.paint(g);
            }
            text.setTextColors(0xFFFFFFFF, 0xFFFFFFFF);
        }

        GameLogic.setMenuScrollbarColor();
        text.setPosition(text.getX(), text.getY());
        text.draw(g);
    }

    public static int getGemsAdded(int level, int difficulty) {
        // Returns one table's amount: the first-time amount for the played difficulty when the
        // level's entry in getCastlesDifficultyLevels is one that difficulty accepts (easy: 0;
        // normal: 0 or 3; hard: 0, 3 or 2), and otherwise the second-time amount. For example,
        // level 8 on normal with entry 3 gives gemlevelsWinNormal[1] = 7.
        gemsRecTmp = 0;
        if (difficulty == 0 && GameLogic.worldMap.getCastlesDifficultyLevels()[level] == 0) {
            gemsRecTmp = gemlevelsWinEasy[level/7];
        }
        if (difficulty == 1 && (GameLogic.worldMap.getCastlesDifficultyLevels()[level] == 0 || GameLogic.worldMap.getCastlesDifficultyLevels()[level] == 3)) {
            gemsRecTmp = gemlevelsWinNormal[level/7];
        }
        if (difficulty == 2 && (GameLogic.worldMap.getCastlesDifficultyLevels()[level] == 0 || GameLogic.worldMap.getCastlesDifficultyLevels()[level] == 3 || GameLogic.worldMap.getCastlesDifficultyLevels()[level] == 2)) {
            gemsRecTmp = gemlevelsWinHard[level/7];
        }
        if (gemsRecTmp == 0) {
            gemsRecTmp += gemlevelsWinSecondTime[level/7];
        }
        return gemsRecTmp;
    }

    public static int getGemsReward(int level, int difficulty, boolean victory) {
        // Unlike getGemsAdded, a win adds every table up to the played difficulty. Hard on level 0
        // with entry 0 gives 4+5+6 = 15, while entry 3 gives 5+6 = 11. A loss pays gemlevelsLose,
        // all zeros. This local name hides the static field, hence the class prefix.
        int gemsRecTmp;
        if (victory) {
            GameTemplate.gemsRecTmp = 0;
            if (difficulty >= EASY && GameLogic.worldMap.getCastlesDifficultyLevels()[level] == 0) {
                GameTemplate.gemsRecTmp += gemlevelsWinEasy[level/7];
            }
            if (difficulty >= NORMAL && (GameLogic.worldMap.getCastlesDifficultyLevels()[level]==0 || GameLogic.worldMap.getCastlesDifficultyLevels()[level]==3) ) {
                GameTemplate.gemsRecTmp += gemlevelsWinNormal[level/7];
            }
            if (difficulty >= HARD && (GameLogic.worldMap.getCastlesDifficultyLevels()[level]==0 || GameLogic.worldMap.getCastlesDifficultyLevels()[level]==3 || GameLogic.worldMap.getCastlesDifficultyLevels()[level]==2)) {
                GameTemplate.gemsRecTmp += gemlevelsWinHard[level/7];
            }
            if (GameTemplate.gemsRecTmp == 0) {
                GameTemplate.gemsRecTmp += gemlevelsWinSecondTime[level/7];
            }
            gemsRecTmp = GameTemplate.gemsRecTmp;
        } else {
            gemsRecTmp = gemlevelsLose[level/7];
        }
        return gemsRecTmp;
    }

    public void setPointsGems() {
        if (_mode==CAMPAIGN) {
            // Campaign example: full castle 1000, 20 kills 200, one achievement 100, 5 units 250,
            // 300 coins on theme 15 gives 300*5/3 = 500, 120 seconds gives (300-120)*5/3 = 300,
            // and a win on level 0 adds 100, for 2450. On normal that becomes 2940. The time bonus
            // is 0 after 300 seconds.
            points = myCastle._castleHp*1000/myCastle._castleHpFull+enemiesKilled*10+GameLogic.achivementStats.achivementsOnLevel*100+unitsCreated*50;
            points += _money*5/(4-(_theme+1-15));
            points += Math.max(300-GameTemplate._time/1000, 0)*5/3;
            if (playerWon) points+=(_level+1)*100;
            points = points*difficultyMultiplyer/100;
            if (points>15000) points=15000;
        } else {
            // Survival scores the current wave times 100, two points per second, 50 per unit and
            // five per coin, before the same multiplier.
            points = EnemyWaves._currentWave*100+GameTemplate._time*2/1000+unitsCreated*50+_money*5;
            points = points*difficultyMultiplyer/100;
            if (points>25000) points=25000;
        }

        if (_mode==CAMPAIGN) {
            gems = getGemsReward(_level, _difficulty, playerWon);
        } else {
            // Survival gems are one per ten waves, capped at 5, so wave 37 gives 3.
            gems = EnemyWaves._currentWave/10;
            if (gems>5) gems=5;
        }
    }

    public void drawSummary(Graphics g) {
        rewardBackground.setPosition(0, 0);
        rewardBackground.paint(g);

        framedPaper.drawMenuFramedPaper(g);

        // On screens taller than 480 the table moves down to the paper's top; on smaller screens
        // it starts at the top of the screen.
        int yadd = framedPaper.getPaperY()-GameLogic._gNumbers.getHeight();
        if (GameLogic.height<=480) yadd=0;

        g.setFont(gameLogic.getSystemFont());

        // Finish-game and gold windows show the guide figure beside the text.
        if (_textWindowState == GameTemplate.TEXT_FINISH_GAME_HARD
                || _textWindowState == GameTemplate.TEXT_FINISH_GAME_EASY
                || _textWindowState == GameTemplate.TEXT_FINISH_GAME_NORMAL
                || _textWindowState == GameTemplate.TEXT_RECEIVE_GOLD) {
            tutorial.drawGuideManSprites(g);
        }

        if (_showTextWindow) {
            drawTextWindow(g);
            // The bottom-right icon is drawn for every window except the SMS results, finish-game
            // texts, the gold notice and the sending state.
            if (_textWindowState != GameTemplate.TEXT_SMS_ERROR
                    && _textWindowState != GameTemplate.TEXT_SMS_OK
                    && _textWindowState != GameTemplate.TEXT_FINISH_GAME_HARD
                    && _textWindowState != GameTemplate.TEXT_FINISH_GAME_EASY
                    && _textWindowState != GameTemplate.TEXT_FINISH_GAME_NORMAL
                    && _textWindowState != GameTemplate.TEXT_RECEIVE_GOLD
                    && _textWindowState != GameTemplate.TEXT_SENDING_SMS) {
                GameLogic.icons.setFrame(1);
                GameLogic.icons.setPosition(GameLogic.width - GameLogic.icons.getWidth(), GameLogic.height - GameLogic.icons.getHeight());
                GameLogic.icons.paint(g);
            }
        } else {
            g.setColor(GameLogic.GAME_BROWN_TEXT_COLOR);
            if (_mode==SURVIVAL) {
                gameLogic.getFontWrapper().drawString(g, MainLogic.strings[273], GameLogic.halfWidth,
                        GameLogic._gNumbers.getHeight()+yadd, Graphics.HCENTER | Graphics.TOP);
                g.drawString(MainLogic.strings[274]+" "+(EnemyWaves._currentWave+1), GameLogic.halfWidth, GameLogic._gNumbers.getHeight()*2+MARGIN+yadd, Graphics.HCENTER | Graphics.TOP);
            } else {
                if (_showSummary) {
                    if (playerWon) {
                        gameLogic.getFontWrapper().drawString(g, MainLogic.strings[164], GameLogic.halfWidth,
                                GameLogic._gNumbers.getHeight()+yadd, Graphics.HCENTER | Graphics.TOP);
                    }
                    if (playerLost) {
                        gameLogic.getFontWrapper().drawString(g, MainLogic.strings[165], GameLogic.halfWidth,
                                GameLogic._gNumbers.getHeight()+yadd, Graphics.HCENTER | Graphics.TOP);
                    }
                }
                g.drawString(MainLogic.strings[271]+" "+(_level+1), GameLogic.halfWidth, GameLogic._gNumbers.getHeight()*2+MARGIN+yadd,
                        Graphics.HCENTER | Graphics.TOP);
            }

            // Table rows are ySpace apart (number height plus 13). Rows 3 to 10 hold time, coins,
            // castle health, kills, units, achievements, gems and points, with darker stripes on
            // rows 3, 5 and 7.
            xDrawn = framedPaper.getPaperX() + framedPaper.getWidePaperWidth()/8;
            ySpace = GameLogic._gNumbers.getHeight()+8;
            ySpace +=5;

            g.setColor(GameLogic.GAME_SUMMARY_LINE_COLOR);
            g.drawLine(xDrawn, ySpace*3-3+yadd, xDrawn+framedPaper.getWidePaperWidth()*6/8, ySpace*3-3+yadd);

            g.setColor(GameLogic.GAME_SUMMARY_DARK_BG_COLOR);
            g.fillRect(xDrawn, ySpace*3+yadd, framedPaper.getWidePaperWidth()*6/8, ySpace);
            g.fillRect(xDrawn, ySpace*5+yadd, framedPaper.getWidePaperWidth()*6/8, ySpace);
            g.fillRect(xDrawn, ySpace*7+yadd, framedPaper.getWidePaperWidth()*6/8, ySpace);

            g.setColor(GameLogic.GAME_SUMMARY_GEMS_BG_COLOR);
            g.fillRect(xDrawn, ySpace*9+yadd, framedPaper.getWidePaperWidth()*6/8, ySpace-1);
            g.setColor(GameLogic.GAME_SUMMARY_BLUE_COLOR);
            g.fillRect(xDrawn, ySpace*10+yadd, framedPaper.getWidePaperWidth()*6/8, ySpace-1);

            xDrawn = framedPaper.getPaperX() + framedPaper.getWidePaperWidth()/8+5+iconsUI.getWidth()/2-2;

            summaryIcons.setFrame(0);
            summaryIcons.setPosition(xDrawn-summaryIcons.getWidth()/2, ySpace*3+yadd);
            summaryIcons.paint(g);

            iconsUI.setFrame(2);
            iconsUI.setPosition(xDrawn-iconsUI.getWidth()/2, ySpace*4+yadd);
            iconsUI.paint(g);

            icoCastle.setFrame(0);
            icoCastle.setPosition(xDrawn-icoCastle.getWidth()/2, ySpace*5+1+yadd);
            icoCastle.paint(g);

            summaryIcons.setFrame(1);
            summaryIcons.setPosition(xDrawn-summaryIcons.getWidth()/2, ySpace*6+yadd);
            summaryIcons.paint(g);

            summaryIcons.setFrame(2);
            summaryIcons.setPosition(xDrawn-summaryIcons.getWidth()/2, ySpace*7+yadd);
            summaryIcons.paint(g);

            summaryIcons.setFrame(3);
            summaryIcons.setPosition(xDrawn-summaryIcons.getWidth()/2, ySpace*8+yadd);
            summaryIcons.paint(g);

            icoCrystal.setFrame(0);
            icoCrystal.setPosition(xDrawn-icoCrystal.getWidth()/2+1, ySpace*9+icoCrystal.getHeight()/4+yadd);
            icoCrystal.paint(g);

            summaryIcons.setFrame(4);
            summaryIcons.setPosition(xDrawn-summaryIcons.getWidth()/2, ySpace*10+yadd);
            summaryIcons.paint(g);

            xDrawn = framedPaper.getPaperX() + framedPaper.getWidePaperWidth()*7/8-5;

            // _time is in milliseconds and is shown as m:ss, so 125000 becomes "2:05".
            GameLogic._gNumbers.drawNumber(g, _time/60000+":"+_time/1000%60/10+_time/1000%10, xDrawn, (ySpace-GameLogic._gNumbers.getHeight())/2+ySpace*3+yadd, 24);
            GameLogic._gNumbers.drawNumber(g, _money, xDrawn, (ySpace-GameLogic._gNumbers.getHeight())/2+ySpace*4+yadd, 24);
            GameLogic._gNumbers.drawNumber(g, myCastle._castleHp*100/myCastle._castleHpFull+"%", xDrawn, (ySpace-GameLogic._gNumbers.getHeight())/2+ySpace*5+yadd, 24);
            GameLogic._gNumbers.drawNumber(g, enemiesKilled, xDrawn, (ySpace-GameLogic._gNumbers.getHeight())/2+ySpace*6+yadd, 24);
            GameLogic._gNumbers.drawNumber(g, unitsCreated, xDrawn, (ySpace-GameLogic._gNumbers.getHeight())/2+ySpace*7+yadd, 24);
            GameLogic._gNumbers.drawNumber(g, GameLogic.achivementStats.achivementsOnLevel, xDrawn, (ySpace-GameLogic._gNumbers.getHeight())/2+ySpace*8+yadd, 24);
            GameLogic._gNumbersWhite.drawNumber(g, "+"+ gems, xDrawn, (ySpace-GameLogic._gNumbers.getHeight())/2+ySpace*9+yadd, 24);
            GameLogic._gNumbersWhite.drawNumber(g, points, xDrawn, (ySpace-GameLogic._gNumbers.getHeight())/2+ySpace*10+yadd, 24);

            GameLogic.icons.setFrame(0);
            GameLogic.icons.setPosition(1, GameLogic.height - GameLogic.icons.getHeight() - 1);
            GameLogic.icons.paint(g);

            GameLogic.icons.setFrame(3);
            GameLogic.icons.setPosition(GameLogic.width - GameLogic.icons.getWidth(), GameLogic.height - GameLogic.icons.getHeight());
            GameLogic.icons.paint(g);

        }
    }

    public void drawMenuBar(Graphics g) {
        int iter;
        int enemyType;
        // The top bar shows during play and placement. The health bar's width scales with the
        // castle's health, so 50 of 200 fills a quarter.
        if (_showUiBar || _placeUnit) {
            castleResist.setPosition(2, potions.getHeight() / 2+3);
            castleResist.paint(g);
            // the castle health bar flashes while the castle is being hit
            if (myCastle._castleHit && (!myCastle._castleHit && (!tutorial.isGameTutorial() || tutorial.getCurrTutorialIndex() != 2) || GameLogic.counter%ITERS_PER_SEC>=ITERS_PER_SEC*3/4)) {
                g.drawRegion(resistline, 0, resistline.getHeight()/2, resistline.getWidth()*myCastle._castleHp/myCastle._castleHpFull, resistline.getHeight()/2, 0, castleResist.getWidth()/4-2,
                        potions.getHeight() / 2 + castleResist.getHeight() / 2+1, 0);
            } else {
                g.drawRegion(resistline, 0, 0, resistline.getWidth()*myCastle._castleHp/myCastle._castleHpFull, resistline.getHeight()/2, 0, castleResist.getWidth()/4-2,
                        potions.getHeight() / 2 +  castleResist.getHeight() / 2+1, 0);
            }

            // Elixirs are fetched once and cached in Defender.
            if (Defender.secretElixir == null) {
                Defender.secretElixir = SecretItemsManager.getInstance().getElixirs();
            }

            // Slot i shows frame i only while _elixirsActive and its elixir is active. Slots 0 to
            // 3 each stand for a pair of elixirs (0 and 1, 4 and 5, 2 and 3, 6 and 7), and slots 4
            // to 7 for single ones (8, 11, 9, 10). Frame 8 is the empty slot.
            for (int i=0; i<8; i++) {
                switch (i) {
                    case 0: if ((!Defender.secretElixir[0].isActive() && !Defender.secretElixir[1].isActive()) || !_elixirsActive) {
                        potions.setFrame(8);
                    } else {
                        potions.setFrame(i);
                    }
                    break;
                    case 1: if ((!Defender.secretElixir[4].isActive() && !Defender.secretElixir[5].isActive()) || !_elixirsActive) {
                        potions.setFrame(8);
                    } else {
                        potions.setFrame(i);
                    }
                    break;
                    case 2: if ((!Defender.secretElixir[2].isActive() && !Defender.secretElixir[3].isActive()) || !_elixirsActive) {
                        potions.setFrame(8);
                    } else {
                        potions.setFrame(i);
                    }
                    break;
                    case 3: if ((!Defender.secretElixir[6].isActive() && !Defender.secretElixir[7].isActive()) || !_elixirsActive) {
                        potions.setFrame(8);
                    } else {
                        potions.setFrame(i);
                    }
                    break;
                    case 4: if (Defender.secretElixir[8].isActive() && _elixirsActive) {
                        potions.setFrame(i);
                    } else {
                        potions.setFrame(8);
                    }
                    break;
                    case 5: if (Defender.secretElixir[11].isActive() && _elixirsActive) {
                        potions.setFrame(i);
                    } else {
                        potions.setFrame(8);
                    }
                    break;
                    case 6: if (Defender.secretElixir[9].isActive() && _elixirsActive) {
                        potions.setFrame(i);
                    } else {
                        potions.setFrame(8);
                    }
                    break;
                    case 7: if (Defender.secretElixir[10].isActive() && _elixirsActive) {
                        potions.setFrame(i);
                    } else {
                        potions.setFrame(8);
                    }
                    break;
                }
                potions.setPosition(resistline.getWidth()/3+(potions.getWidth()-1)*i, 1);
                potions.paint(g);
            }
        }

        // The price box shows during placement or when the bar is hidden. For a locked carousel
        // unit it shows the gems owned; otherwise it shows the coins.
        if (!_showUiBar || _placeUnit) {
            priceWindow.setPosition(GameLogic.halfWidth-priceWindow.getWidth()/2, GameLogic.height - priceWindow.getHeight()*8/7);
            priceWindow.paint(g);
            if ( (unitSelectionX==3 && !SecretItemsManager.getInstance().getDefenceUnits()[1].isUnlocked())
                || (unitSelectionX==4 && !SecretItemsManager.getInstance().getDefenceUnits()[0].isUnlocked())
                || (unitSelectionX==5 && !SecretItemsManager.getInstance().getDefenceUnits()[2].isUnlocked()) ) {
                icoCrystal.setPosition(GameLogic.halfWidth-priceWindow.getWidth()*3/10, GameLogic.height - priceWindow.getHeight()*9/14 - icoCrystal.getHeight()/2);
                icoCrystal.paint(g);
                g.setColor(GameLogic.GAME_UI_TEXT_COLOR);
                GameLogic._gNumbers.drawNumber(g, SecretGems.getTotalGems(), GameLogic.halfWidth+priceWindow.getWidth()*15/100, GameLogic.height - priceWindow.getHeight()*9/14, 3);
            } else {
                iconsUI.setFrame(2);
                iconsUI.setPosition(GameLogic.halfWidth-priceWindow.getWidth()*3/10, GameLogic.height - priceWindow.getHeight()*9/14 - iconsUI.getHeight()/2);
                iconsUI.paint(g);
                g.setColor(GameLogic.GAME_UI_TEXT_COLOR);
                GameLogic._gNumbers.drawNumber(g, _money, GameLogic.halfWidth+priceWindow.getWidth()*15/100, GameLogic.height - priceWindow.getHeight()*9/14, 3);
            }
        }

        if (_showUiBar) {
            pasekUI.setPosition(0, GameLogic.height-pasekUI.getHeight());
            pasekUI.paint(g);

            iconsUI.setFrame(1);
            iconsUI.setPosition(iconsUI.getWidth()/6, GameLogic.height-iconsUI.getHeight()*4/3);
            iconsUI.paint(g);

            separator.setPosition(GameLogic.width/8, GameLogic.height-separator.getHeight()/2-iconsUI.getHeight()*5/6);
            separator.paint(g);

            // The wave counter appears only while waves remain. It shows waves left in campaign
            // and the current wave number in survival, and the icon's transform changes with the
            // mode.
            if (EnemyWaves._waveCount-EnemyWaves._currentWave-1>0) {
                g.setColor(GameLogic.GAME_UI_TEXT_COLOR);
                if (_mode == SURVIVAL) {
                    GameLogic._gNumbers.drawNumber(g, EnemyWaves._currentWave+1, GameLogic.width*18/100, GameLogic.height-iconsUI.getHeight()*5/6, 3);
                    iconsUI.setTransform(2);
                } else {
                    GameLogic._gNumbers.drawNumber(g, EnemyWaves._waveCount-EnemyWaves._currentWave-1, GameLogic.width*18/100, GameLogic.height-iconsUI.getHeight()*5/6, 3);
                    iconsUI.setTransform(0);
                }
                iconsUI.setFrame(0);
                iconsUI.setPosition(GameLogic.width*23/100, GameLogic.height-iconsUI.getHeight()*4/3);
                iconsUI.paint(g);
            }

            // upcoming waves: the next one and the one after it
            iter = EnemyWaves._currentWave;
            // Once the current wave has fully spawned and it is not the last, the preview starts
            // at the next wave. Types 0 to 6 map to head frames, and types 7 and 8 map to boss
            // frames 1 and 0.
            if (enemyWaves.hasAllEnemiesSpawnedInCurrWave() && EnemyWaves._currentWave!=EnemyWaves._waveCount-1) iter++;

            enemyType = -1;
            for (int i=0; i<2; i++) {
                if (iter+i<EnemyWaves._waveCount) {
                    switch (enemyWaves.getWaveType(iter+i)) {
                        case 0:
                            enemyType = 3;
                            break;
                        case 1:
                            enemyType = 4;
                            break;
                        case 2:
                            enemyType = 1;
                            break;
                        case 3:
                            enemyType = 2;
                            break;
                        case 4:
                            enemyType = 5;
                            break;
                        case 5:
                            enemyType = 0;
                            break;
                        case 6:
                            enemyType = 6;
                            break;
                        case 7:
                            enemyType = 21;
                            break;
                        case 8:
                            enemyType = 20;
                            break;

                        default:
                            enemyType = -1;
                            break;
                    }
                    if (enemyType>=0 && enemyType < 20) {
                        waveHeads.setFrame(enemyType);
                        waveHeads.setPosition(GameLogic.width*33/100+waveHeads.getWidth()*i*8/8, GameLogic.height-waveHeads.getHeight()/2-iconsUI.getHeight()*5/6);
                        waveHeads.paint(g);
                    }
                    // boss waves
                    if (enemyType>=20) {
                        // A boss is drawn only in the first preview slot, and a boss in either
                        // slot ends the preview. It is centred when no waves remain after the
                        // current one.
                        if (i==1) break;
                        enemyType-=20;
                        waveBoss.setFrame(enemyType);
                        if (EnemyWaves._waveCount-EnemyWaves._currentWave-1>0) {
                            waveBoss.setPosition(GameLogic.width*37/100, GameLogic.height-waveHeads.getHeight()/2-iconsUI.getHeight()*5/6);
                        } else {
                            waveBoss.setPosition(GameLogic.width/2-waveBoss.getWidth()*4/6, GameLogic.height-waveHeads.getHeight()/2-iconsUI.getHeight()*5/6);
                        }
                        waveBoss.paint(g);
                        break;
                    }
                }
            }

            separator.setPosition(GameLogic.width*68/100, GameLogic.height-separator.getHeight()/2-iconsUI.getHeight()*5/6);
            separator.paint(g);

            iconsUI.setFrame(2);
            iconsUI.setPosition(GameLogic.width*72/100, GameLogic.height-iconsUI.getHeight()*4/3);
            iconsUI.paint(g);

            g.setColor(GameLogic.GAME_UI_TEXT_COLOR);
            GameLogic._gNumbers.drawNumber(g, _money, GameLogic.width*90/100, GameLogic.height-iconsUI.getHeight()*5/6, 3);


            // Marker counts are offset by half the marker's size from its corner.
            tmpX = marker.getWidth()/2;
            tmpY = marker.getHeight()/2-2;

            if (markerTop>0) {
                marker.setTransform(3);
                marker.setPosition(castleResist.getWidth()-marker.getWidth()/4, castleResist.getHeight()/2-marker.getHeight()/2 + potions.getHeight()+2);
                marker.paint(g);
                GameLogic._gNumbers.drawNumber(g, markerTop, castleResist.getWidth()-marker.getWidth()/4+tmpX, castleResist.getHeight()/2+potions.getHeight() + marker.getHeight()/10, 3);
            }

            if (markerBottom>0) {
                marker.setTransform(0);
                marker.setPosition(GameLogic.halfWidth-marker.getWidth()/2, GameLogic.height-marker.getHeight()-pasekUI.getHeight());
                marker.paint(g);
                GameLogic._gNumbers.drawNumber(g, markerBottom, GameLogic.halfWidth-marker.getWidth()/2+tmpX, GameLogic.height-marker.getHeight()-pasekUI.getHeight()+tmpY, 3);
            }

            if (markerLeft>0) {
                marker.setTransform(0);
                marker.setPosition(0, (GameLogic.height*2/3)-marker.getHeight()/2);
                marker.paint(g);
                GameLogic._gNumbers.drawNumber(g, markerLeft, 0+tmpX, (GameLogic.height*2/3)-marker.getHeight()/2+tmpY, 3);
            }
            if (markerRight>0) {
                marker.setTransform(2);
                marker.setPosition(GameLogic.width-marker.getWidth(), (GameLogic.height*2/3)-marker.getHeight()/2);
                marker.paint(g);
                GameLogic._gNumbers.drawNumber(g, markerRight, GameLogic.width-marker.getWidth()+tmpX, (GameLogic.height*2/3)-marker.getHeight()/2+tmpY, 3);
            }
        }

        // vertical bounce offset of the victory/defeat banner
        iter=endCountdown%(ITERS_PER_SEC*5/4)-ITERS_PER_SEC*5/8;
        iter=Math.abs(iter);

        g.setFont(gameLogic.getSystemFont());
        // The banner waits for the achievement timer and then shows for the 80 ticks before the
        // summary opens.
        if (GameLogic.achivementStats.getTimeLeft() <= 0 && endCountdown<=endCountdownTime*ITERS_PER_SEC) {
            if (playerWon) {
                victory.setPosition(GameLogic.halfWidth-victory.getWidth()/2, GameLogic.halfHeight-pasekUI.getHeight()/2-victory.getHeight()/2+iter);
                victory.paint(g);
                g.drawString(MainLogic.strings[164], GameLogic.halfWidth,
                        GameLogic.halfHeight-pasekUI.getHeight()/2+victory.getHeight()/5+iter-GameLogic._sFontHeight/2, Graphics.HCENTER | Graphics.TOP);
            }
            if (playerLost) {
                defeat.setPosition(GameLogic.halfWidth-defeat.getWidth()/2, GameLogic.halfHeight-pasekUI.getHeight()/2-defeat.getHeight()/2+iter);
                defeat.paint(g);
                g.drawString(MainLogic.strings[165], GameLogic.halfWidth,
                        GameLogic.halfHeight-pasekUI.getHeight()/2+defeat.getHeight()*2/15+iter-GameLogic._sFontHeight/2, Graphics.HCENTER | Graphics.TOP);

            }
        }
    }

    @Override
    public void draw(Graphics g) {
        // The bottom bar hides whenever a menu, placement or window is up, and during the first
        // two tutorial steps.
        if (!_showUnitSelectionMenu && !_showUnitUpgradeMenu && !_placeUnit && (!_pause || tutorial.isGameTutorial()) && (!tutorial.isGameTutorial() || tutorial.getCurrTutorialIndex() >= 2) && !_showTextWindow) {
            _showUiBar = true;
        } else {
            _showUiBar = false;
        }

        if (forceUpdateText) {
            updateText();
            forceUpdateText = false;
        }

        if (_showSummary) {
            drawSummary(g);
        } else {
            // Layers are painted back to front: floor, ground objects, shadows, castle, defenders,
            // land enemies, objects, portals, and the unit pipeline, then the blinking preview,
            // air units, the pipeline again, particles, the bars and menus.
            drawFloorTiles(g);
            objectsGroup.drawFloorObjects(g);
            defenderGroup.drawShadows(g);
            enemyWaves.drawShadows(g);
            myCastle.draw(g);
            defenderGroup.draw();
            enemyWaves.drawLandUnits();
            objectsGroup.draw();
            portalGroup.draw();
            unitPipeline.draw(g);

            if (_placeUnit) {
                // The preview is drawn 4 frames out of every 8.
                if (blink<4) defender.draw(g);
                blink++;
                blink%=8;
            }

            enemyWaves.drawAirUnits();
            unitPipeline.draw(g);
            particleGroup.draw(g);
            drawMenuBar(g);
            if (_showUnitSelectionMenu) {
                drawUnitSelectionMenu(g);
            } else if (_showUnitUpgradeMenu) {
                drawUnitUpgradeMenu(g);
            }

            if (_showUiBar && !_showTutorial) {
                GameLogic.achivementStats.draw(g);
            }

            if (tutorial.isGameTutorial()) {
                // Each tutorial step is set up once, guarded by isTutorialHandling. Step 2 puts
                // the cursor next to the castle and marks it hit so the health bar flashes. Step 3
                // clears that mark and moves the cursor back to the start tile.
                if (!tutorial.isTutorialHandling()) {
                    if (tutorial.getCurrTutorialIndex() == 2) {
                        selectedTileX = myCastle._castleTileX + 1;
                        selectedTileY = myCastle._castleTileY;
                        myCastle._castleHit = true;
                    } else if (tutorial.getCurrTutorialIndex() == 3) {
                        myCastle._castleHit = false;
                        selectedTileX = levelWidth / 2 - 1;
                        selectedTileY = levelHeight - 4;
                    }
                    tutorial.setTutorialHandling(true);
                }
                tutorial.draw(g);
            } else if (!tutorial.isTutorialHandling()) {
                // Outside the tutorial, the first frame clears the pause and menu flags once.
                tutorial.setTutorialHandling(true);
                _pause = false;
                _showTutorial = false;
                _showUnitSelectionMenu = false;
            }
        }

    }

    public void pauseGame(boolean value) {
        // In system state 2, unpausing is refused while a menu, placement or window is open, in
        // game substate GAME_PAUSE, or while the tutorial shows.
        if (!value && _pause && GameLogic.getSystemState() == 2) {
            if (_showUnitSelectionMenu || _showUnitUpgradeMenu || _placeUnit || _showTextWindow) {
                return;
            } else if (GameLogic.getGameSubState() == GameLogic.GAME_PAUSE || _showTutorial) {
                return;
            }
        }
        // Pausing is always accepted; only unpausing can be refused.
        _pause = value;
    }

    public void save(int id, boolean async) {
        // The id is passed for both arguments, and async is not used.
        _data.save(id, id);
    }

    public void load(int id, boolean async) {
    }

    public void updateCamera() {
        // The target puts the cursor tile at the horizontal centre, and at two thirds of the
        // height (four fifths on screens up to 320 high) less 72 pixels.
        destX = -(selectedTileX*TILE_WIDTH-selectedTileY*TILE_OFFSET)+GameLogic.halfWidth-TILE_WIDTH/2;
        if (GameLogic.height>320) {
            destY = -(selectedTileY*TILE_HEIGHT)+GameLogic.height*2/3-72;
        } else {
            destY = -(selectedTileY*TILE_HEIGHT)+GameLogic.height*4/5-72+4;
        }

        // Clamps stop the view past the top at 239 and past the bottom edge, where the map must
        // still clear four fifths of the bottom bar. The horizontal limits depend on the row
        // because of the skew.
        if (destY>239) destY=239;
        if (destY < -levelHeight*TILE_HEIGHT - pasekUI.getHeight()*4/5 + GameLogic.height - 1) destY = -levelHeight*TILE_HEIGHT - pasekUI.getHeight()*4/5 + GameLogic.height - 1;

        if (destX>selectedTileY*TILE_OFFSET) destX = selectedTileY*TILE_OFFSET;
        if (destX<selectedTileY*TILE_OFFSET-TILE_OFFSET-levelWidth*TILE_WIDTH+GameLogic.width) destX = selectedTileY*TILE_OFFSET-TILE_OFFSET-levelWidth*TILE_WIDTH+GameLogic.width;

        // Each tick closes half the gap, capped at half a tile (24 pixels). A gap of 100 moves 24,
        // and a gap of 10 moves 5. Because integer halving turns a 1-pixel gap into 0, the view
        // can stay one pixel short, which the ±1 test below allows for.
        if (viewY<destY) {
            if ((destY-viewY)/2>TILE_HEIGHT/2)
                viewY+=TILE_HEIGHT/2;
            else
                viewY+=(destY-viewY)/2;
        }
        if (viewY>destY) {
            if ((destY-viewY)/2<-TILE_HEIGHT/2)
                viewY-=TILE_HEIGHT/2;
            else
                viewY+=(destY-viewY)/2;
        }

        // horizontal scrolling is slower while the view still moves vertically
        verticalSlowdown=1;
        // While the view still moves vertically, the horizontal step cap drops from 26 to 13
        // pixels.
        if ((viewY>destY+1)||(viewY<destY-1)) {
            verticalSlowdown=2;
        }

        if (viewX<destX) {
            if ((destX-viewX)/2>TILE_WIDTH/2/verticalSlowdown)
                viewX+=TILE_WIDTH/2/verticalSlowdown;
            else
                viewX+=(destX-viewX)/2;
        }
        if (viewX>destX) {
            if ((destX-viewX)/2<-TILE_WIDTH/2/verticalSlowdown)
                viewX-=TILE_WIDTH/2/verticalSlowdown;
            else
                viewX+=(destX-viewX)/2;
        }
    }

    public static int getIter() {
        return _iter;
    }

    private int verticalSlowdown=1;

    public void think() {
        // The camera also follows during placement and the tutorial, even though those pause the
        // game.
        if ((!_pause || _placeUnit || _showTutorial) && !_showSummary) {
            updateCamera();
        }
        if (_money > 1000) {
            _money = 1000;
        }
        // Only a running, unpaused round simulates. The win check comes first and each result is
        // set once; the victory and defeat sprites are loaded on demand, each freeing the other.
        if (!_pause && !_showSummary) {
            if (_mode == SURVIVAL) {
                survival.think();
            }
            defenderGroup.think();
            myCastle.think();
            enemyWaves.think();
            particleGroup.think();

            if (!playerWon && enemyWaves.playerWon()) {
                playerWon = true;
                GameLogic.playFx(GameLogic.soundWin);
                if (victory==null) {
                    GameLogic.disposeImage(179);
                    defeat = null;
                    victory = GameLogic.loadSprite(177);
                }
            } else if (!playerLost && myCastle._castleHp <= 0) {
                playerLost = true;
                _showShopCounter++;

                GameLogic.playFx(GameLogic.soundLose);
                if (defeat==null) {
                    GameLogic.disposeImage(177);
                    victory = null;
                    defeat = GameLogic.loadSprite(179);
                }
            }

            if (GameLogic.achivementStats.getTimeLeft() <= 0 && (playerWon || playerLost)) {
                endCountdown++;

                // At 80 ticks after the result the summary opens once: achievements are saved,
                // points and gems are computed and granted, and the highscore is stored for the
                // mode.
                if (endCountdown==endCountdownTime*ITERS_PER_SEC && !_showSummary) {
                    _showSummary = true;
                    GameLogic.achivementStats.saveRms();
                    setPointsGems();
                    SecretGems.grantGemsAsReward(gems);
                    if (_mode == CAMPAIGN) {
                        gameLogic.getHighscores().saveCampaignPointsToRMS(_level, points);
                    } else {
                        gameLogic.getHighscores().saveSurvivalPointsToRMS(points);
                    }
                    if (playerWon) {
                        // Winning level 6 or 13, the last of each seven-level group, grants
                        // campaign 0 or 1. winLevel records 3, 2 or 1 for easy, normal or hard.
                        if (_level == 6) {
                            SecretItemsManager.getInstance().getCampaigns()[0].grantCampaignAsReward();
                        } else if (_level == 13) {
                            SecretItemsManager.getInstance().getCampaigns()[1].grantCampaignAsReward();
                        }
                        if (GameTemplate._difficulty == EASY) {
                            GameLogic.worldMap.winLevel(GameTemplate._level, 3);
                        } else if (GameTemplate._difficulty == NORMAL) {
                            GameLogic.worldMap.winLevel(GameTemplate._level, 2);
                        } else {
                            GameLogic.worldMap.winLevel(GameTemplate._level, 1);
                        }
                    }
                }
            }

            // Achievements are checked once per second, and on every tick once the round is
            // decided.
            if (_iter%ITERS_PER_SEC==0 || playerWon || playerLost) {
                GameLogic.achivementStats.testAchivments();
            }
            _iter++;
            _time+=1000/ITERS_PER_SEC;
        }
    }

    public int[] getSelectedTile(int x, int y) {
        int tmpX, tmpY;
        // Inverts the tile projection: first the row from y, then the column with the row's skew
        // added back. With a zero view, a tap at (90, 60) gives row 1 and column (90+24)/53 = 2.
        // Because division rounds toward zero, a tap just above the map still maps to row 0. Taps
        // outside the map give (-1, -1).
        tmpY = (y - viewY) / TILE_HEIGHT;
        tmpX = (x - viewX + tmpY * TILE_OFFSET) / TILE_WIDTH;
        if (tmpX < 0 || tmpY < 0 || tmpX >= levelWidth || tmpY >= levelHeight) {
            tmpX = -1;
            tmpY = -1;
        }

        int[] ret = new int[2];
        ret[0] = tmpX;
        ret[1] = tmpY;
        return ret;
    }

    public void selectUnit(int x, int y, boolean c) {
        // A tap on the chooser confirms only when c is set, and a tap one chooser-width left or
        // right rotates the carousel. In the upgrade menu, upgradeSelection was last painted at
        // the sell button, so its box is sell and the box 10 pixels further left is upgrade. A
        // first tap selects a button and a second tap confirms it; confirms reach handleKey as a
        // press of 'Y'.
        if (_showUnitSelectionMenu && !_showTextWindow) {
            if (y > unitChooser.getY() && y < unitChooser.getY() + unitChooser.getHeight()) {
                if (x > unitChooser.getX() && x < unitChooser.getX() + unitChooser.getWidth()) {
                    if (c) {
                        handleKey('Y', 0);
                    }
                }
                else if (x > unitChooser.getX() - unitChooser.getWidth() && x < unitChooser.getX()) {
                    unitSelectionX--;
                    if (unitSelectionX < 0) {
                        unitSelectionX = 5;
                    }
                }
                else if (x > unitChooser.getX() + unitChooser.getWidth() && x < unitChooser.getX() + 2*unitChooser.getWidth()) {
                    unitSelectionX++;
                    if (unitSelectionX > 5) {
                        unitSelectionX = 0;
                    }
                }
            }
        } else if (_showUnitUpgradeMenu) {
            if (y > upgradeSelection.getY() && y < upgradeSelection.getY() + upgradeSelection.getHeight()) {
                if (x > upgradeSelection.getX() && x < upgradeSelection.getX() + upgradeSelection.getWidth()) {
                    if (upgradeSelectionX == 1) {
                        handleKey('Y', 0);
                    } else {
                        upgradeSelectionX = 1;
                    }
                }
                else if (x > upgradeSelection.getX() - upgradeSelection.getWidth()-10 && x < upgradeSelection.getX()-10) {
                    if (upgradeSelectionX == 0) {
                        handleKey('Y', 0);
                    } else {
                        upgradeSelectionX = 0;
                    }
                }
            }
        }
    }

    public void pointerReleased(int x, int y) {
        // In menus or placement, a tap in the soft-key area acts as a press of 'Z'. Outside
        // placement, taps go to the menu hit test.
        if (_showUnitSelectionMenu || _showUnitUpgradeMenu || _placeUnit) {
            if (GameLogic.isSoft2Area(x, y)) {
                handleKey('Z', 0);
                return;
            }
            else if (!_placeUnit) {
                selectUnit(x, y, true);
                return;
            }
        }
        if (_showTextWindow) {
            text.pointerReleased(x, y);
        }
        // At the end of a drag that moved the cursor more than one tile on an axis, the tap does
        // not select anything.
        if (pointerDragged) {
            pointerX = x;
            pointerY = y;
            pointerDragged = false;
            if (Math.abs(pointerMovementX)>1 || Math.abs(pointerMovementY)>1) return;
        }
        if (!_showUnitSelectionMenu && !_showUnitUpgradeMenu && (!_pause || _placeUnit) && !_showSummary) {
            int[] ret = getSelectedTile(x, y);
            // Only tiles at or below the castle row can be picked.
            if (ret[0]!=-1 && ret[1]>=myCastle._castleTileY) {
                // tapping the selected tile again acts as confirm
                if (selectedTileX==ret[0] && selectedTileY==ret[1]) {
                    handleKey(MainScreen.KEY_FIRE, 0);
                } else {
                    selectedTileX = ret[0];
                    selectedTileY = ret[1];
                    if (_placeUnit) {
                        defender.setPosition(selectedTileX, selectedTileY);
                    }
                }
            }
        }

        if (tutorial.isGameTutorial()) {
            tutorial.pointerReleased(x, y);
        }
    }

    public void pointerPressed(int x, int y) {
        // The drag anchor resets only while the map is interactive.
        if (!_showUnitSelectionMenu && !_showUnitUpgradeMenu && (!_pause || _placeUnit)) {
            pointerX = x;
            pointerY = y;
            pointerMovementX = 0;
            pointerMovementY = 0;
            pointerDragged = false;
        }
        if (_showTextWindow) {
            text.pointerPressed(x, y);
        }
        if (tutorial.isGameTutorial()) {
            tutorial.pointerPressed(x, y);
        }
    }

    private int pointerMovementX=0;
    private int pointerMovementY=0;
    private boolean pointerDragged=false;

    public void pointerDragged(int x, int y) {
        if (!_showUnitSelectionMenu && !_showUnitUpgradeMenu && !_pause) {
            // dragging scrolls the map, so the cursor moves against the drag
            if (y>pointerY+TILE_HEIGHT) {
                while (y>pointerY+TILE_HEIGHT) {
                    pointerY+=TILE_HEIGHT;
                    pointerX-=TILE_OFFSET;
                    if (selectedTileY>myCastle._castleTileY) {
                        selectedTileY--;
                        pointerMovementY--;
                        pointerDragged = true;
                    }
                }
            }
            if (y<pointerY-TILE_HEIGHT) {
                while (y<pointerY-TILE_HEIGHT) {
                    pointerY-=TILE_HEIGHT;
                    pointerX+=TILE_OFFSET;
                    if (selectedTileY<levelHeight-1) {
                        selectedTileY++;
                        pointerMovementY++;
                        pointerDragged = true;
                    }
                }
            }
            if (x>pointerX+TILE_WIDTH) {
                while (x>pointerX+TILE_WIDTH) {
                    pointerX+=TILE_WIDTH;
                    if (selectedTileX>0) {
                        selectedTileX--;
                        pointerMovementX--;
                        pointerDragged = true;
                    }
                }
            }
            if (x<pointerX-TILE_WIDTH) {
                while (x<pointerX-TILE_WIDTH) {
                    pointerX-=TILE_WIDTH;
                    if (selectedTileX<levelWidth-1) {
                        selectedTileX++;
                        pointerMovementX++;
                        pointerDragged = true;
                    }
                }
            }
        } else if (_placeUnit) {
            // During placement the cursor follows the finger instead, and the preview unit moves
            // with it.
            if (y>pointerY+TILE_HEIGHT) {
                while (y>pointerY+TILE_HEIGHT) {
                    pointerY+=TILE_HEIGHT;
                    pointerX-=TILE_OFFSET;
                    if (selectedTileY<levelHeight-1) {
                        selectedTileY++;
                        pointerMovementY++;
                        pointerDragged = true;
                    }
                }
            }
            if (y<pointerY-TILE_HEIGHT) {
                while (y<pointerY-TILE_HEIGHT) {
                    pointerY-=TILE_HEIGHT;
                    pointerX+=TILE_OFFSET;
                    if (selectedTileY>myCastle._castleTileY) {
                        selectedTileY--;
                        pointerMovementY--;
                        pointerDragged = true;
                    }
                }
            }
            if (x>pointerX+TILE_WIDTH) {
                while (x>pointerX+TILE_WIDTH) {
                    pointerX+=TILE_WIDTH;
                    if (selectedTileX<levelWidth-1) {
                        selectedTileX++;
                        pointerMovementX++;
                        pointerDragged = true;
                    }
                }
            }
            if (x<pointerX-TILE_WIDTH) {
                while (x<pointerX-TILE_WIDTH) {
                    pointerX-=TILE_WIDTH;
                    if (selectedTileX>0) {
                        selectedTileX--;
                        pointerMovementX--;
                        pointerDragged = true;
                    }
                }
            }
            defender.setPosition(selectedTileX, selectedTileY);
        }

        if (_showTextWindow) {
            text.pointerDragged(x, y);
        }

        if (tutorial.isGameTutorial()) {
            tutorial.pointerDragged(x, y);
        }
    }

    public static void resetMarkers() {
        markerTop=0;
        markerBottom=0;
        markerLeft=0;
        markerRight=0;
    }

    public static void clear() {
        // Resets the per-round counters and the cursor, which goes to column 1 on the castle row,
        // so the castle must already be set up. It makes a fresh scratch defender and empties
        // every group. It also frees the framed paper sprites, so init reloads them after calling
        // this.
        _showUiBar = true;
        _iter = 0;
        _time = 0;
        _finished = false;
        enemiesKilled = 0;
        unitsCreated = 0;
        endCountdown = 0;
        _placeUnit = false;
        _showUnitSelectionMenu = false;
        _showUnitUpgradeMenu = false;

        selectedTileX = 1;
        selectedTileY = myCastle._castleTileY;

        defenderStats = new Defender(0,0,0, false);

        keySlowdown=0;
        badCursorCountdown=0;

        resetMarkers();

        defenderGroup.clear();
        enemyWaves.clear();
        objectsGroup.clear();
        portalGroup.clear();
        unitPipeline.clear();
        particleGroup.clear();
        GameLogic.achivementStats.achivementsOnLevel=0;

        framedPaper.disposeSprites();

        _showTextWindow = false;
        _textWindowState = TEXT_NONE;

    }

    // themes: 15, 16 and 17
    public static void disposeThemeGfx(int tilesId) {
        // Frees the images of every theme other than tilesId. The sprite references are dropped
        // when tilesId is 0 or differs from the last loaded theme, which is still the old one here
        // because loadThemeGfx updates _loadedTheme after this call.
        if (tilesId != 15) {
            GameLogic.disposeImage(215);
            GameLogic.disposeImage(182);
            GameLogic.disposeImage(166);
            GameLogic.disposeImage(229);
            GameLogic.disposeImage(193);
            GameLogic.disposeImage(221);
            GameLogic.disposeImage(234);
            GameLogic.disposeImage(223);
            GameLogic.disposeImage(206);
            GameLogic.disposeImage(249);
            GameLogic.disposeImage(258);
            GameLogic.disposeImage(257);
            GameLogic.disposeImage(260);
            GameLogic.disposeImage(262);
            GameLogic.disposeImage(264);
            GameLogic.disposeImage(271);
        }

        if (tilesId != 16) {
            GameLogic.disposeImage(217);
            GameLogic.disposeImage(184);
            GameLogic.disposeImage(165);
            GameLogic.disposeImage(228);
            GameLogic.disposeImage(194);
            GameLogic.disposeImage(211);
            GameLogic.disposeImage(224);
            GameLogic.disposeImage(214);
            GameLogic.disposeImage(219);
            GameLogic.disposeImage(254);
            GameLogic.disposeImage(225);
            GameLogic.disposeImage(257);
            GameLogic.disposeImage(260);
            GameLogic.disposeImage(262);
            GameLogic.disposeImage(264);
            GameLogic.disposeImage(273);
        }

        if (tilesId != 17) {
            GameLogic.disposeImage(216);
            GameLogic.disposeImage(183);
            GameLogic.disposeImage(167);
            GameLogic.disposeImage(227);
            GameLogic.disposeImage(192);
            GameLogic.disposeImage(230);
            GameLogic.disposeImage(238);
            GameLogic.disposeImage(247);
            GameLogic.disposeImage(210);
            GameLogic.disposeImage(255);
            GameLogic.disposeImage(236);
            GameLogic.disposeImage(256);
            GameLogic.disposeImage(259);
            GameLogic.disposeImage(261);
            GameLogic.disposeImage(263);
            GameLogic.disposeImage(272);
        }

        if (tilesId==0 || _loadedTheme!=tilesId) {
            floorTile=null;
            roadTile=null;
            castle=null;
            castleFlag=null;
            shadow=null;
            for (int i=0; i<11; i++) {
                objects[i]=null;
            }
        }
    }

    private static int _loadedTheme = 0;

    public static void loadThemeGfx(int tilesId) {
        // An id other than 15, 16 or 17 loads nothing, so the theme sprites stay as
        // disposeThemeGfx left them.
        disposeThemeGfx(tilesId);
        _loadedTheme = tilesId;
        if (tilesId==15) {
            floorTile = GameLogic.loadSprite(215);
            roadTile = GameLogic.loadSprite(182);
            castle = GameLogic.loadSprite(166);
            castleFlag = GameLogic.loadSprite(229);
            objects[0] = GameLogic.loadSprite(193);
            objects[1] = GameLogic.loadSprite(221);
            objects[2] = GameLogic.loadSprite(234);
            objects[3] = GameLogic.loadSprite(223);
            objects[4] = GameLogic.loadSprite(206);
            objects[5] = GameLogic.loadSprite(249);
            objects[6] = GameLogic.loadSprite(258);
            objects[7] = GameLogic.loadSprite(257);
            objects[8] = GameLogic.loadSprite(260);
            objects[9] = GameLogic.loadSprite(262);
            objects[10] = GameLogic.loadSprite(264);
            shadow = GameLogic.loadSprite(271);
        } else if (tilesId==16) {
            floorTile = GameLogic.loadSprite(217);
            roadTile = GameLogic.loadSprite(184);
            castle = GameLogic.loadSprite(165);
            castleFlag = GameLogic.loadSprite(228);
            objects[0] = GameLogic.loadSprite(194);
            objects[1] = GameLogic.loadSprite(211);
            objects[2] = GameLogic.loadSprite(224);
            objects[3] = GameLogic.loadSprite(214);
            objects[4] = GameLogic.loadSprite(219);
            objects[5] = GameLogic.loadSprite(254);
            objects[6] = GameLogic.loadSprite(225);
            objects[7] = GameLogic.loadSprite(257);
            objects[8] = GameLogic.loadSprite(260);
            objects[9] = GameLogic.loadSprite(262);
            objects[10] = GameLogic.loadSprite(264);
            shadow = GameLogic.loadSprite(273);
        } else if (tilesId==17) {
            floorTile = GameLogic.loadSprite(216);
            roadTile = GameLogic.loadSprite(183);
            castle = GameLogic.loadSprite(167);
            castleFlag = GameLogic.loadSprite(227);
            objects[0] = GameLogic.loadSprite(192);
            objects[1] = GameLogic.loadSprite(230);
            objects[2] = GameLogic.loadSprite(238);
            objects[3] = GameLogic.loadSprite(247);
            objects[4] = GameLogic.loadSprite(210);
            objects[5] = GameLogic.loadSprite(255);
            objects[6] = GameLogic.loadSprite(236);
            objects[7] = GameLogic.loadSprite(256);
            objects[8] = GameLogic.loadSprite(259);
            objects[9] = GameLogic.loadSprite(261);
            objects[10] = GameLogic.loadSprite(263);
            shadow = GameLogic.loadSprite(272);
            bubblesAnim = GameLogic.loadSprite(268);
        }
    }

    private static int _time;
    private static int _iter;
    private static boolean _finished;

    public static int getLevel() {
        return _level;
    }

    public static int getGameMode() {
        return _mode;
    }

    public static int getDifficulty() {
        return _difficulty;
    }

    public void init(int mode, int level, int difficulty) {
        _mode = mode;
        _level = level;
        _difficulty = difficulty;

        if (_mode == CAMPAIGN) {
            // Logs mode*3+difficulty with level+1 in campaign or level+20 in survival, so survival
            // theme 16 logs 36.
            gameLogic.getWrapperController().logStartedGame(_mode*3+_difficulty, _level+1);
        } else {
            gameLogic.getWrapperController().logStartedGame(_mode*3+_difficulty, _level+20);
        }

        // The containers and the paper are built on the first init and reused afterwards.
        if (text == null) {
            text = new Container(MainLogic.width, MainLogic.height, 154);
            FramedPaper.setContainerParams(text);
        }
        if (header == null) {
            header = new Container(MainLogic.width, MainLogic.height, 154);
        }
        if (framedPaper == null) {
            framedPaper = new FramedPaper();
            FramedPaper.setContainerParams(text);
        }
        if (tutorial.isGameTutorial()) {
            _pause = true;
            _showTutorial = true;
            tutorial.initGameTutorial();
        } else {
            _pause = false;
        }

        SecretItemsManager itemsManager = SecretItemsManager.getInstance();
        SecretCastleDefender activeGate = itemsManager.getActiveGate();
        // The castle gets the active dragon and, if a gate is active, its power and its defender
        // id plus one; otherwise both are 0.
        if (activeGate != null) {
            myCastle.init(itemsManager.getActiveDragon(), activeGate.getPower(), activeGate.getDefender() + 1);
        } else {
            myCastle.init(itemsManager.getActiveDragon(), 0, 0);
        }

        playerWon = false;
        playerLost = false;
        _goToShop = false;
        _gameRestart = false;
        _showFinishGame = 0;

        // clear() runs after the castle is set up because it places the cursor on the castle row,
        // and framedPaper.loadSprites runs after it because clear() frees those sprites.
        clear();

        framedPaper.loadSprites();
        if (GameLogic.height>480) {
            framedPaper.setFramePosition((GameLogic.width-framedPaper.getWideFrameWidth())/2, (GameLogic.height-framedPaper.getMenuFrameHeight())/2);
        }

        if(_difficulty == EASY) difficultyMultiplyer=100;
        else if(_difficulty == NORMAL) difficultyMultiplyer=120;
        else difficultyMultiplyer=150;

        if (_mode == CAMPAIGN) {
            System.out.println("Load level: " + (level + 1));
            _elixirsActive = true;
            // Campaign levels 1-7, 8-14 and 15-21 load with themes 15, 16 and 17. Any other level
            // loads the "theme2" stage with 500 coins.
            if (level + 1 >= 1 && level + 1 <= 7) {
                StageReader.loadStage("map"+(level+1), 15);
            } else if (level + 1 >= 8 && level + 1 <= 14) {
                StageReader.loadStage("map" + (level + 1), 16);
            } else if (level + 1 >= 15 && level + 1 <= 21) {
                StageReader.loadStage("map" + (level + 1), 17);
            } else {
                StageReader.loadStage("theme2", -1);
                _money=500;
            }
        } else if (_mode == SURVIVAL) {
            System.out.println("Load survival theme: " + level);

            // survival maps are played in turn
            if (_survivalLevel==1) {
                _survivalLevel=2;
            } else if (_survivalLevel==2) {
                _survivalLevel=3;
            } else {
                _survivalLevel=1;
            }

            // In survival the level argument is the theme id, and the map number rotates as shown
            // above.
            if (level==15) {
                StageReader.loadStage("survival"+_survivalLevel, 15);
            } else if (level == 16) {
                StageReader.loadStage("survival"+_survivalLevel, 16);
            } else if (level == 17) {
                StageReader.loadStage("survival"+_survivalLevel, 17);
            }

            survival.addInitialWaves();
            _money=400;
        }

        // The cursor starts mid-map four rows from the bottom, at row 0 on maps shorter than that,
        // and the view is centred on its column.
        selectedTileX = levelWidth/2;
        selectedTileY = levelHeight-4;
        if (selectedTileY < 0) {
            selectedTileY = 0;
        }
        viewX = -(selectedTileX*TILE_WIDTH)+GameLogic.halfWidth-TILE_WIDTH/2;
        viewY = 96;

        // Cleared before the rewards so the gold notice below reacts only to grantMoneyAsReward
        // calls made from here on.
        _moneyReward = 0;
        if (_mode == CAMPAIGN)
            dailyReward.grantReward();
        Cheat.getInstance().grantMoney();
        gameLogic.incGamesPlayed();

        if (_mode == SURVIVAL) {
            if (Defender.secretElixir == null) {
                Defender.secretElixir = SecretItemsManager.getInstance().getElixirs();
            }

            boolean elixirActive = false;
            // In survival, if any of the 12 elixirs is active, the round first asks whether to use
            // them.
            for (int i=0; i<12; i++) {
                if (Defender.secretElixir[i].isActive()) {
                    elixirActive = true;
                }
            }

            if (elixirActive) {
                _showSummary = true;
                _showTextWindow = true;
                _textWindowState = TEXT_USE_ELIXIRS;
                updateText();
            }
        } else if (_moneyReward>0) {
            _showSummary = true;
            _showTextWindow = true;
            _textWindowState = TEXT_RECEIVE_GOLD;
            if (!tutorial.isGameTutorial()) {
                tutorial.initGuideManSprites();
            }
            updateText();
        }
    }

    public static void grantMoneyAsReward(int moneyReward) {
        // Adds the coins and records the amount for the gold notice. think still caps _money at
        // 1000.
        _money += moneyReward;
        _moneyReward = moneyReward;
    }

    public static void setMoneyAmount(int moneyAmount) {
        _money = moneyAmount;
    }

    @Override
    public boolean isGameFinished() {
        return false;
    }

    @Override
    public int getMode() {
        return _mode;
    }

    @Override
    public int getScore() {
        return points;
    }

    @Override
    public boolean isLevelFinished() {
        // Becomes true when endSummary closes the summary; clear() resets it.
        return _finished;
    }

    @Override
    public boolean isTutorialActive() {
        return false;
    }

    private void setQuickMenuPosition(Container menu) {
        menu.setPosition(getPaperLeftEdgeX(), getPaperUpY() + paperup.getHeight());
    }

    public boolean canDisplayQuickMenu() {
        // The quick menu is offered only while nothing is being placed and the round is undecided.
        if (!_placeUnit && !playerWon && !playerLost) {
            return true;
        }
        return false;
    }

    public void drawQuickMenu(Graphics g, Container menu) {
        drawPaper(g);
        setQuickMenuPosition(menu);
        menu.draw(g);
    }

    private boolean _showQuickMenu = false;

    public void setQuickMenuSize(Container menu) {
        // Sizes the menu to the paper area between the side edges and between the top and bottom
        // pieces.
        menu.setSize(getPaperRightEdgeX() - getPaperLeftEdgeX() + paperedge.getWidth(), getPaperDownY() - getPaperUpY() - paperup.getHeight());
    }
}
