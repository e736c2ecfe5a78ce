/*
 * Drives the whole game as a state machine on top of MainLogic. The constructor opens the
 * persistent store and loads language text and fonts, and the two STATE_START steps build the
 * audio player, connections, menu containers and the world map, shop, reward, achievement,
 * highscore and nick subsystems. doAction runs with action 0 when a state or sub-state is entered
 * and 1 when it is left; thinkGame, drawGame, onKeyEvent and onPointerEvent each branch on the
 * current state and sub-state to reach the right subsystem. The shared menu Container, _menuPos,
 * gameMode, gameLevel and gameDifficulty carry choices from one menu to the next, and sprites
 * loaded on entry are disposed on exit. The class also serves the wrapper's menu callbacks,
 * forwarding them to Main and keeping their command lists for findCommand.
 */
package com.lannolor.fantasydefense;

import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.SoundPool;
import com.lannolor.agave.AndroidSystemFactory;
import com.lannolor.agave.IData;
import com.lannolor.agave.IHttpConnection;
import com.lannolor.agave.IReader;
import com.lannolor.agave.ISMSConnection;
import com.lannolor.agave.ISound;
import com.lannolor.agave.ISystemFactory;
import com.lannolor.agave.MainLogic;
import com.lannolor.agave.MainScreen;
import com.lannolor.agave.menu.Cell;
import com.lannolor.agave.menu.Container;
import com.lannolor.agave.menu.ProgressBarItem;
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
import com.lannolor.fantasydefense.game.AchivementStats;
import com.lannolor.fantasydefense.menu.Achievements;
import com.lannolor.fantasydefense.menu.Cheat;
import com.lannolor.fantasydefense.menu.DailyReward;
import com.lannolor.fantasydefense.menu.Highscores;
import com.lannolor.fantasydefense.menu.Nick;
import com.lannolor.fantasydefense.menu.WorldMap;
import com.lannolor.fantasydefense.shop.AbstractShop;
import com.lannolor.fantasydefense.shop.ShopGems;
import com.lannolor.fantasydefense.shop.ShopManager;
import com.lannolor.fantasydefense.shop.secret.AbstractSecretItem;
import com.lannolor.fantasydefense.shop.secret.SecretGems;
import com.lannolor.fantasydefense.shop.secret.SecretItemsManager;
import com.lannolor.wrapper.ButtonControl;
import com.lannolor.wrapper.TabControl;
import com.lannolor.wrapper.VirtualGood;
import com.lannolor.wrapper.WCommand;
import com.lannolor.wrapper.WrapperController;
import com.lannolor.wrapper.WrapperEventListener;
import com.lannolor.wrapper.WrapperMenuProvider;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Random;
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameLogic extends MainLogic implements ISoundListener, ISMSListener, 
		IHttpListener, ILoggerListener,
		WrapperEventListener, WrapperMenuProvider
{
	/**
	 * Wrapper controller obtained in the first STATE_START step; it receives the language,
	 * exchanges the nick, gets menu actions by command id, supplies virtual goods and is asked to
	 * quit when the application exits.
	 */
	WrapperController wc;
	/**
	 * Wrapper menu kinds, assigned 0 to 6 in the constructor. wMenuType is compared against these
	 * same raw numbers in the pointer and key handlers, so the values must stay in step with those
	 * literals.
	 */
	final int W_MENU_TYPE_MAIN;
	final int W_MENU_TYPE_LIST_SINGLE_CHOICE;
	final int W_MENU_TYPE_LIST_MULTIPLE_CHOICE;
	final int W_MENU_TYPE_FORM;
	final int W_MENU_TYPE_TEXT;
	final int W_MENU_TYPE_LEADERBOARD;
	final int W_MENU_TYPE_RECOMMEND;

	/**
	 * Command list from the most recent wrapper create or show callback; each callback replaces
	 * it, and findCommand only searches this latest set.
	 */
	WCommand[] wCommands;
	/**
	 * Index of the highlighted icon in the wrapper icon grid. A press sets it, and a later release
	 * on the same cell counts as a confirmation.
	 */
	int currSelected;
 
	Container wMenu;
	/**
	 * Current wrapper menu kind; chooses how wrapper presses, releases, drags and keys are
	 * interpreted.
	 */
	int wMenuType;
	int wMenuWidth;
	Sprite wIcons;
	final int ICON_MARGIN;
 
	String[] formParams;
	String[] title;

	/**
	 * Header and footer heights that bound the band where a release in the wrapper state is
	 * treated as a content tap; taps outside that band are checked against the footer buttons
	 * instead.
	 */
	int headerHeight;
	int footerHeight;
	int contentHeight;
	int iconWidth;
	int iconHeight;
	private int iconMargin;
	/**
	 * Column and row counts of the wrapper icon grid, used with iconWidth and iconHeight to center
	 * the grid and map a touch to a cell.
	 */
	int menuCols;
	int menuRows;
	String[] menuLabels;
	/**
	 * Its length limits which grid cells are selectable, so a tap on an empty cell of a partly
	 * filled last row changes nothing.
	 */
	Image[] menuIconsImg;
	Image[] menuIconsImgDark;
	/**
	 * Per-row selection flags of a wrapper list; single choice marks the chosen row, multiple
	 * choice toggles rows, and the whole array is sent with commands 101 or 107.
	 */
	boolean[] menuSelectionTab;
	Sprite menuLogo;
	Image newsImage;


	public static final String FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";
	public static final String FACEBOOK_APP_URL =
		"http://www.facebook.com/apps/application.php?id=" + FACEBOOK_APP_ID;

	public static int GAME_MENU_BG_COLOR = 0xFFFFFFD6;
	public static int GAME_ACHIV_BG_COLOR = 0xFFFAF4BF;
	public static int GAME_SUMMARY_DARK_BG_COLOR = 0xFFDED49E;
	public static int GAME_SUMMARY_GEMS_BG_COLOR = 0xFFED8621;
	public static int GAME_SUMMARY_BLUE_COLOR = 0xFF31A8E6;
	public static int GAME_SUMMARY_LINE_COLOR = 0xFFC8BC7A;
	
	public static int GAME_UI_TEXT_COLOR = 0xFF513601;
	public static int GAME_LIGHT_BROWN_TEXT_COLOR = 0xFFDE681E;
	public static int GAME_BROWN_TEXT_COLOR = 0xFF8F4400;
	public static int GAME_GRASS_TILE_COLOR = 0xFFB7C800;
	public static int GAME_ICE_TILE_COLOR = 0xFF71CDC1;
	public static int GAME_LAVA_TILE_COLOR = 0xFF50364E;
	public static int GAME_RANGE_COLOR = 0xFFFF7E00;
	public static int GAME_LIFE_COLOR1 = 0xFFFF93A0;
	public static int GAME_LIFE_COLOR2 = 0xFFFF2A43;
	/**
	 * Swipe thresholds in pixels, set in the second STATE_START step from the screen size:
	 * height/8, width/3 and width/24. On a 480x800 screen they become 100, 160 and 20.
	 */
	public static int MAX_SWYPE_VERTICAL_SHIFT;
    public static int MIN_SWYPE_HORIZONTAL_SHIFT;   
    public static int MIN_HORIZONTAL_SHIFT;

	//achievement
	public static AchivementStats achivementStats;
	//world map
	public static WorldMap worldMap;
	/**
	 * Either GameTemplate.CAMPAIGN or GameTemplate.SURVIVAL; set when the player picks a mode or
	 * returns to the world map, and read to choose the difficulty layout, pause menu, back targets
	 * and where a finished level goes.
	 */
	private int gameMode;

	/**
	 * Menu and screen ids; each is used both as a sub-state number handled by doAction and as an
	 * entry in the menu trees built by initMenu, so values must not collide with other state or
	 * sub-state ids.
	 */
	public static final int MENU_MAIN		    = 31;
	public static final int MENU_PLAY		    = 32;
	public static final int MENU_HIGHSCORES		= 33;
	public static final int MENU_HELP			= 34;
	public static final int MENU_ABOUT          = 35;
	public static final int MENU_AUDIO		    = 48;
	public static final int MENU_LANGUAGE       = 47;
	public static final int MENU_EXIT		    = 45;
	public static final int MENU_RESET		    = 46;
	public static final int MENU_SETTINGS	    = 44;
	public static final int MENU_WRAPPER	    = 50;
	public static final int MENU_CREDITS		= 135;

	public static final int MENU_HIGHSCORES_SURVIVAL = 40;
	public static final int MENU_HIGHSCORES_CAMPAIGN_WORLD1 = 248;
	public static final int MENU_HIGHSCORES_CAMPAIGN_WORLD2 = 249;
	public static final int MENU_HIGHSCORES_CAMPAIGN_WORLD3 = 250;
	public static final int MENU_HIGHSCORES_CAMPAIGN_TOTAL = 247;
	
	public static final int MENU_PLAY_CLASSIC	= 41;
	public static final int MENU_PLAY_PUZZLE	= 42;

	public static final int MENU_HELP_CLASSIC	= 36;
	public static final int MENU_HELP_PUZZLE	= 37;
	public static final int MENU_HELP_CONTROLS	= 38;

	public static final int QUICK_MENU = 61;
	public static final int QMENU_CONTINUE = 62;
	public static final int QMENU_RESTART = 63;
	public static final int QMENU_AUDIO = 64;
	public static final int QMENU_MENU = 65;

	public static final int QMENU_PAUSE = 201;
	public static final int QMENU_PAUSE_SURVIVAL = 203;
	public static final int QMENU_PAUSE_RESUME = 212;
	public static final int QMENU_PAUSE_RESTART = 213;
	public static final int QMENU_PAUSE_BACKTOWORLDMAP = 214;
	public static final int QMENU_PAUSE_MAIN = 215;
	public static final int QMENU_PAUSE_AUDIO = 216;

	public static final int MENU_HOWTOPLAY = 202;
	public static final int MENU_CAMPAIGN = 204;
	public static final int MENU_SURVIVAL = 205;
	public static final int MENU_NEW = 206;
	public static final int MENU_CONTINUE = 207;
	public static final int MENU_CONTROLS = 208;
	public static final int MENU_INSTRUCTIONS = 209;
	public static final int MENU_WORLDMAP = 211;
	public static final int MENU_SHOP_TYPE_SELECTION = 217;

	/**
	 * Level entries are consecutive from 218 to 238, and getNameMenu relies on that to print the
	 * level number as id minus 218 plus one.
	 */
	public static final int MENU_WM_LEVEL1 = 218;
	public static final int MENU_WM_LEVEL2 = 219;
	public static final int MENU_WM_LEVEL3 = 220;
	public static final int MENU_WM_LEVEL4 = 221;
	public static final int MENU_WM_LEVEL5 = 222;
	public static final int MENU_WM_LEVEL6 = 223;
	public static final int MENU_WM_LEVEL7 = 224;
	public static final int MENU_WM_LEVEL8 = 225;
	public static final int MENU_WM_LEVEL9 = 226;
	public static final int MENU_WM_LEVEL10 = 227;
	public static final int MENU_WM_LEVEL11 = 228;
	public static final int MENU_WM_LEVEL12 = 229;
	public static final int MENU_WM_LEVEL13 = 230;
	public static final int MENU_WM_LEVEL14 = 231;
	public static final int MENU_WM_LEVEL15 = 232;
	public static final int MENU_WM_LEVEL16 = 233;
	public static final int MENU_WM_LEVEL17 = 234;
	public static final int MENU_WM_LEVEL18 = 235;
	public static final int MENU_WM_LEVEL19 = 236;
	public static final int MENU_WM_LEVEL20 = 237;
	public static final int MENU_WM_LEVEL21 = 238;

	public static final int MENU_SHOP_CAMPAIGNS = 239;
	public static final int MENU_SHOP_DEFENCE_UNITS = 240;
	public static final int MENU_SHOP_ELIXIRS = 241;
	public static final int MENU_SHOP_GEMS = 242;
	public static final int MENU_SHOP_CASTLE_TYPE_SELECTION = 243;
	public static final int MENU_SHOP_CASTLE_DRAGONS = 244;
	public static final int MENU_SHOP_CASTLE_CATAPULTS = 245;
	public static final int MENU_SHOP_CASTLE_GATES = 246;

	public static final int MENU_REWARD = 255;
	public static final int MENU_ACHIEVEMENTS = 256;
	public static final int MENU_SURVIVAL_WORLD_1 = 257;
	public static final int MENU_SURVIVAL_WORLD_2 = 258;
	public static final int MENU_SURVIVAL_WORLD_3 = 259;
	public static final int MENU_CHOOSE_THEME = 260;
	public static final int MENU_CAMPAIGN_ANIM = 261;
	public static final int MENU_CAMPAIGN_WORLD_1 = 262;
	public static final int MENU_CAMPAIGN_WORLD_2 = 263;
	public static final int MENU_CAMPAIGN_WORLD_3 = 264;

	public static final int GAME_WRAPPER = 73;
	public static final int RMS_GAMES_PLAYED = 60;

	public static boolean defaultVibraSupport;
	public static int defaultVolume;

	public static GraphicNumbers _gNumbers;
	public static GraphicNumbers _gNumbersWhite;


///////////////////////////////////////////////////////////////////////////
//	PACKAGE CONFIGURATION
///////////////////////////////////////////////////////////////////////////

	public static final String				RES_LANGUAGE_PATH = "com/lannolor/fantasydefense";
	public static final String				RES_GRAPHICS_PATH =	"com/lannolor/fantasydefense";
	public static final String				RES_AUDIO_PATH = "com/lannolor/fantasydefense";

///////////////////////////////////////////////////////////////////////////
//	STATES, OS
///////////////////////////////////////////////////////////////////////////
	private static final String cldc = "CLDC-1.1";		
	private static final String midp = "MIDP-2.0";
	private static final String os = "2.1";			
	private static final String platform = "Android OS 2.1";


	/**
	 * Game states returned by getGameState; they are separate from the system states 2 and 3 that
	 * getSystemState reports while the application is interrupted or turned to landscape.
	 */
	public static final int	STATE_INIT				= 11;
	public static final int	STATE_START				= 12;
	public static final int	STATE_LANGUAGE			= 13;
	public static final int	STATE_QUESTION			= 14;
	public static final int	STATE_LOGO				= 15;
	public static final int	STATE_SPLASH			= 16;
	public static final int	STATE_MENU				= 17;
	public static final int	STATE_GAME				= 18;
	public static final int	STATE_EXIT				= 19;
	public static final int	STATE_CONNECTION		= 20;	
	public static final int	STATE_INFO				= 21;
	public static final int	STATE_POPUP				= 22;
	public static final int	STATE_SMS				= 23;
	public static final int	STATE_INTERNET			= 24;
	public static final int	STATE_WRAPPER			= 26;


	public static final int TEXT_COLOR         	    = 0xFF8F4400;
	public static final int COLOR_BG_GRAD_1     	= 0xFF364854;
	public static final int COLOR_BG_GRAD_2     	= 0xFF121A1D;
	public static final int BGCOLOR					= 0xFF0EB8E2;
	public static final int BGCOLOR_HEADER			= 0xFF0092C1;
	public static final int DESC_BG_COLOR			= 0xFFDED49E;
	public static final int DISTINCTION_TEXT_COLOR	= 0xFFFF5400;
	public static final int MENU_SCROLLBAR_COLOR	= 0xFF8F4400;
 

	public static final int BACKGROUND_BLUE_COLOR = 0xFF29D9CF;
	public static final int BACKGROUND_LIGHTGREEN_COLOR = 0xFFE6EECC;
	public static final int BACKGROUND_LIGHTYELLOW_COLOR = 0xFFFFE57C;

	public static final int GAME_TEXT_COLOR	= 0xFFA2531B;

	public static final int FONT_BASIC = 0;


	public static final int GAME_PLAY	          = 71;
	public static final int GAME_PAUSE	          = 72;

	public static final int MENU_PLAY_PRACTICE	  = 43;


	public static final int MENU_LEVEL_DIFFICULTY = 251;
	public static final int MENU_LEVEL_HARD       = 254;
	public static final int MENU_LEVEL_NORMAL     = 253;
	public static final int MENU_LEVEL_EASY       = 252;
	public static final int LOGO_TQM              = 91;
	public static final int LOGO_OTHER            = 92;

	/**
	 * Transition codes for the third argument of changeState. The code itself passes raw numbers:
	 * 1 going forward, 2 going back, 3 to restart gameplay.
	 */
	public static final int TRANS_FORWARD         = 0;
	public static final int TRANS_BACKWARD        = 2;
	public static final int TRANS_BROWSER         = 3;
	public static final int TRANS_YES             = 1;
	public static final int TRANS_NO              = 2;
	public static final int TRANS_CONTINUE_LEVEL  = 1;
	public static final int TRANS_NEXT_LEVEL      = 2;
	public static final int TRANS_RESTART_LEVEL   = 3;
	


///////////////////////////////////////////////////////////////////////////
//	QUESTIONS
///////////////////////////////////////////////////////////////////////////
	public static final int QUESTION_SOUND		= 81;
	public static final int QUESTION_RESET		= 82;
	public static final int QUESTION_EXIT		= 83;

	public static final int POPUP_SMS_RECEIVED	= 125;
	
	public static final int INFO_SMS_SENT		= 104;
	public static final int INFO_CONNECTION		= 105;
	public static final int QUESTION_SMS		= 86;


	/**
	 * Slot ids in the persistent data manager; saveDefault writes most of them when the store is
	 * first created, and loadRMSData reads them back through each subsystem.
	 */
	public static final int RMS_UNDEFINED = -1;
	public static final int RMS_LANGUAGE = 0; 
	public static final int RMS_GAME_CLASSIC = 1;
	public static final int RMS_GAME_PUZZLE = 2;
	public static final int RMS_HIGHSCORE_CLASSIC = 3;
	public static final int RMS_HIGHSCORE_PUZZLE = 4;
	public static final int RMS_SCORE_CLASSIC = 5;
	public static final int RMS_SCORE_PUZZLE = 6;


/////////////////////////////////
// USER PROPERTIES KEYS 
/////////////////////////////////
    public static final int RMS_CASTLES_LOCKS              = 7;
    public static final int RMS_CASTLES_DIFFICULTY_LEVELS  = 8;
    public static final int RMS_HIGHSCORES_SURVIVAL        = 9;
    public static final int RMS_HIGHSCORES_CAMPAIGN_TOTAL  = 10;
    public static final int RMS_HIGHSCORES_CAMPAIGN_WORLD1 = 11;
    public static final int RMS_HIGHSCORES_CAMPAIGN_WORLD2 = 12;
    public static final int RMS_HIGHSCORES_CAMPAIGN_WORLD3 = 13;
    public static final int RMS_HIGHSCORES_CAMPAIGN_POSITIONS = 14;
    public static final int RMS_HIGHSCORES_CAMPAIGN_POINTS    = 15;
    public static final int RMS_GEMS                          = 16;
    
    public static final int RMS_SECRETITEM_CAMPAIGN_1    = 17;
    public static final int RMS_SECRETITEM_CAMPAIGN_2    = 18;
    public static final int RMS_SECRETITEM_DRAGON_1      = 19;
    public static final int RMS_SECRETITEM_DRAGON_2      = 20;
    public static final int RMS_SECRETITEM_DRAGON_3      = 21;
    public static final int RMS_SECRETITEM_CATAPULT_1    = 22;
    public static final int RMS_SECRETITEM_CATAPULT_2    = 23;
    public static final int RMS_SECRETITEM_CATAPULT_3    = 24;
    public static final int RMS_SECRETITEM_GATE_1        = 25;
    public static final int RMS_SECRETITEM_GATE_2        = 26;
    public static final int RMS_SECRETITEM_GATE_3        = 27;
    
    public static final int RMS_SECRETITEM_DEFENCE_UNIT_1= 28;
    public static final int RMS_SECRETITEM_DEFENCE_UNIT_2= 29;
    public static final int RMS_SECRETITEM_DEFENCE_UNIT_3= 30;
    
    public static final int RMS_SECRETITEM_ELIXIR_BIG_RANGE       = 31;
    public static final int RMS_SECRETITEM_ELIXIR_SMALL_RANGE     = 32;
    public static final int RMS_SECRETITEM_ELIXIR_BIG_STRENGTH    = 33;
    public static final int RMS_SECRETITEM_ELIXIR_SMALL_STRENGTH  = 34;
    public static final int RMS_SECRETITEM_ELIXIR_BIG_SPEED       = 35;
    public static final int RMS_SECRETITEM_ELIXIR_SMALL_SPEED     = 36;
    public static final int RMS_SECRETITEM_ELIXIR_BIG_SLOWDOWN    = 37;
    public static final int RMS_SECRETITEM_ELIXIR_SMALL_SLOWDOWN  = 38;
    public static final int RMS_SECRETITEM_ELIXIR_GOLD            = 39;
    public static final int RMS_SECRETITEM_ELIXIR_FIRE            = 40;
    public static final int RMS_SECRETITEM_ELIXIR_ICE             = 41;
    public static final int RMS_SECRETITEM_ELIXIR_POISON          = 42;
    
    public static final int RMS_WORLD_MAP_TUTORIAL = 43;
    public static final int RMS_GAME_TUTORIAL = 44;
    public static final int RMS_SHOP_TUTORIAL = 45;
    
    public static final int RMS_LAST_PLAY_DATE		= 46;
    public static final int RMS_LAST_PLAY_DAY_NUMBER		= 47;
    public static final int RMS_ACHV_LOCKS					= 48;
    public static final int RMS_SHOP_VISIT_COUNTER			= 49;
    public static final int RMS_KILLED_ORKS					= 50;
    public static final int RMS_KILLED_SKELETONS			= 51;
    public static final int RMS_KILLED_ELEMENTALS			= 52;
    public static final int RMS_KILLED_WITCHES				= 53;
    public static final int RMS_KILLED_GHOSTS				= 54;
    public static final int RMS_KILLED_DRAKES				= 55;
    public static final int RMS_KILLED_ENEMIES				= 56;
    public static final int RMS_NICK = 57;
    public static final int RMS_GEMS_BOUGHT						= 58;
    public static final int RMS_CURR_SHOP_TIP_NUMBER			= 59;
    public static final int RMS_FINISH_GAME_NORMAL 				= 61;
    


///////////////////////////////////////////////////////////////////////////
//	PRIVATE FINALS
///////////////////////////////////////////////////////////////////////////
    public static final String RMSFILE = "RMS_FTD";
    /**
     * thinkGame uses the same ten seconds as the literal 10000 for both the HTTP and the SMS wait.
     */
    private static final int HTTP_TIMEOUT = 10*1000;


	private static final String SMS_NUMBER	= "+10000000000";
	private static final String URL = "http://www.google.pl";
	private static final int SMS_PORT = 0;
	private static final int SMS_TIMEOUT = 10*1000;

	// mobile country codes and their matching country and currency
	private static final String CODE_RUSSIA = "250";
	private static final String CODE_UKRAINA = "255";
	private static final String CODE_BELARUS = "257";
	private static final String CODE_AZERBAIJAN = "400";
	private static final String CODE_KAZAKHSTAN = "401";

	private static final String COUNTRY_RUSSIA = "RU";
	private static final String COUNTRY_UKRAINA = "UA";
	private static final String COUNTRY_BELARUS = "BY";
	private static final String COUNTRY_AZERBAIJAN = "AZ";
	private static final String COUNTRY_KAZAKHSTAN = "KZ";

	private static final String CURRENCY_RUSSIA = "\u0420\u0443\u0431";
	private static final String CURRENCY_UKRAINE = "\u0413\u0440\u043d";
	private static final String CURRENCY_BELARUS = "\u0420\u0443\u0431";
	private static final String CURRENCY_AZERBAIJAN = "\u041c\u0430\u043d\u0430\u0442";
	private static final String CURRENCY_KAZAKHSTAN = "\u0422\u0435\u043d\u0433\u0435";


	public static final int allFiles[] =
		{
			0,
			1
		};

	/**
	 * Music tracks handed to the player in order; index 0 plays in menus and indexes 1 to 3 are
	 * the gameplay tracks that doStateGame picks from at random.
	 */
	public static final String[] fileNames = {"menu", "game1", "game2", "game3"};
	/**
	 * Matches the modulo 3 in doStateGame, which yields one of the three gameplay tracks.
	 */
	public static final int musicFileCount = 3;
	private static final String _ext = ".mid";

///////////////////////////////////////////////////////////////////////////
//	VARIABLES
///////////////////////////////////////////////////////////////////////////

	/* How much languages ? */
	public static int languageCount;

	/**
	 * Standard menu geometry computed in the second STATE_START step; getStdMenuX, getStdMenuY,
	 * getStdMenuWidth and getStdMenuHeight derive the shared menu's rectangle from these.
	 */
	private static int menuX;
	private static int menuUpY;
	private static int menuDownY;
	private static int menuSize;
	private static int qMenuUpY;
	private static int qMenuDownY;
	private static int qMenuSize;


	/**
	 * Sample ids returned by SoundPool.load when the pool is first created; playFx compares an id
	 * against them to choose a playback volume.
	 */
	public static int[] soundSwordAttacks = new int[2];
	public static int soundCatapult;
	public static int soundDragon;
	public static int soundBowAttack;
	public static int soundFreeze;
	public static int soundExplosion;
	public static int soundCastleAttack;
	public static int soundFight;
	public static int soundWin;
	public static int soundLose;

	/**
	 * Created lazily on the first entry into STATE_GAME and kept afterwards, so the samples load
	 * only once.
	 */
	private static SoundPool soundFx;
 
	public static String version = "1.0.0";
   
///////////////////////////////////////////////////////////////////////////
//	OBJECTS
///////////////////////////////////////////////////////////////////////////

	public static Random rand = new Random();
	private Container windowMenu;
	
	private static final Logger log = Logger.getLogger("GameLogic");
	private static final Logger err = Logger.getLogger("GameLogic", 3);


	public static int KEY_MARGIN = 10;


	/**
	 * Set as the last step of the first STATE_START action; thinkGame stays in STATE_START until
	 * it reads true.
	 */
	private static boolean _stateStartLoaded = false;

	// nick
	private Nick nick;
	private IGame game;
	private Cheat cheat;


///////////////////////////////////////////////////////////////////////////
//	LOGO
///////////////////////////////////////////////////////////////////////////
	private long _lastTime;
	private long _timeCounter;
	private int _timeLogo;
	private boolean _logoShowEffect;
	private int _logoEffectPercent;

    
	/**
	 * The same durations and the blink period appear as literals in thinkGame.
	 */
	private static final int TIME_SHOW_LOGO_EFFECT = 1000;
	private static final int TIME_SHOW_LOGO_FULL = 2500;
	private static final int TIME_BLINK = 5;

	/**
	 * Counts ticks in STATE_SPLASH; every fifth tick it returns to zero and _showPressAnyKey
	 * flips, so the prompt alternates colors.
	 */
	private int _timeBlink;
	private boolean _showPressAnyKey;

	private long _logoTime;

	private IHttpConnection _http;

	private ISMSConnection _sms;
	private static ISound _player;

	private Command cmdSoft1;
	private Command cmdSoft2;

	private FontWrapper fontWrapper;
	/**
	 * Row to select when a menu is next entered. Exit steps set it to this menu's index within its
	 * parent when going back, or 0 otherwise.
	 */
	private int _menuPos;
	private String menuTitle;

	public static Font _sFont;
	public static int _sFontHeight;
	private Highscores highscores;
	private Sprite splashSprite;
	// items manager
	private SecretItemsManager itemsManager;
	/**
	 * Virtual goods fetched from the wrapper in requestContinue, sorted ascending by quantity.
	 */
	private VirtualGood[] currVirtualGoods;
	// achievements
	private Achievements achievements;
	ProgressBarItem connectionProgress;
	// daily reward
	private DailyReward	dailyReward;
	//shop
	private ShopManager shopManager;

	//menu sprites
	private Sprite menuFrrycSprite;
	private Sprite menuPathfSprite;
	private Sprite menuLeftSprite;
	private Sprite menuRightSprite;
	private Sprite menuSashSprite;
	private Sprite menuEnskeletonSprite;
	private Sprite menuCastleSprite;
	private Sprite menuHillSprite;

	// sprites
	//gradient image
	private Sprite gradientMain;
	private Sprite crystalIconSprite;
	private Sprite menuCursorSprite;
	private Sprite starSprite;
	//framed paper
	private FramedPaper framedPaper;
	private Container helpContainer;
	private Container menu;
	Container popupWindow;
	private ProgressBarItem waiter;
	private Sprite _tqmLogo;

	// tutorial
	private Tutorial tutorial;
	private Sprite loadingSprite;
	private ProgressBarItem loader;

	/**
	 * Vertical positions of the separator lines drawn on the survival and difficulty papers.
	 */
	private int survivalLine1Y;
	private int highscoresLine1Y;
	private int survivalLine2Y;
	private int highscoresLine2Y;

	private Sprite castleSprite;
	private String castleString;
	private int castleStringY;

	// loading sprite parameters
	private Sprite loadingCastleSprite;
	private Sprite loadingFlag1Sprite;
	private Sprite loadingFlag2Sprite;
	private int loadingBarY;
	private int loadingY;
	private int loadingX;
	private Sprite loadingBarSprite;
	private int loadingBarX1;
	private int loadingBarX2;
	private int loadingBarVSpace;
	private int loadingBarWidth;
	private int loadingSpriteParts;

	/**
	 * The three survival world sprites and the visible rectangle of each; pointer hit tests and
	 * drawing clips use worldSpriteX, worldSpriteY, worldSpriteWidth, worldSpriteHeight and
	 * worldSpriteSpace.
	 */
	private Sprite world1Sprite;
	private Sprite world2Sprite;
	private Sprite world3Sprite;
	private int worldSpriteX;
	private int worldSpriteY;
	private int worldSpriteSpace;
	private int worldSpriteHeight;
	private int worldSpriteWidth;
	/**
	 * When true, wrapper drags go to popupWindow, wrapper keys go to the popup command handling
	 * and wrapper content taps are ignored.
	 */
	boolean showPopup;
	Sprite notice;

    boolean notifications[];

	private String levelHighscore;
    /**
     * Count of games played, read from RMS_GAMES_PLAYED in loadRMSData and written back each time
     * it changes.
     */
    int _gamesPlayed;
 
	private int gameDifficulty;
    private int gameLevel;

    final int W_MENU_PROGRESS = 7;
    final int W_MENU_TYPE_CAPTCHA = 8;

    private String _message;

    /**
     * Comparator for insertionSort: a negative result means the second argument must move in front
     * of the first.
     */
    private interface IComparable {
        int compare(VirtualGood p0, VirtualGood p1);
    }

    /**
     * Order matters: the factory creates the reader and data manager, the store decides the
     * language, languages and fonts must be registered before text and the graphic font are
     * loaded, and the static game logic links are set last.
     */
    public GameLogic() {
        super(11);
        W_MENU_TYPE_MAIN = 0;
        W_MENU_TYPE_LIST_SINGLE_CHOICE = 1;
        W_MENU_TYPE_LIST_MULTIPLE_CHOICE = 2;
        W_MENU_TYPE_FORM = 3;
        W_MENU_TYPE_TEXT = 4;
        W_MENU_TYPE_LEADERBOARD = 5;
        W_MENU_TYPE_RECOMMEND = 6;
        ICON_MARGIN = 12;

        setResourceData(Resources.imgNames, Resources.imgData, Resources.imgStateLength, Resources.objectIdMap);
        setResourcePath("com/lannolor/fantasydefense");

        _message = new String();
        quickMenu = false;
        currAudio = -1;

        _factory = AndroidSystemFactory.createFactory();
        _reader = _factory.createIOManager();
        GraphicFont.setReader(_reader);
        ExtendedSprite.setReader(_reader);
        _gdata = _factory.createDataManager("RMS_FTD");
        // An empty store marks a first run; the second STATE_START step then writes defaults
        // through saveDefault, and thinkGame offers language choice before the sound question.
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
        // Built from the root and diacritical fonts registered by createLanguages and then
        // switched to currLang, so both must already be set.
        _gFont = GraphicFont.getFont(getRootFont(0), getDiacriticalFonts(0), -1);
        _gFont.reinitialize(currLang);
        _gNumbers = new GraphicNumbers();
        _gNumbersWhite = new GraphicNumbers();
        _gNumbersWhite.numbersSprite = loadSprite(242);
        log.debug("load system font");
        int[] fontData = getDefaultFontParams();
        // System font used for body text, with its height cached in _sFontHeight for layout.
        _sFont = Font.getFont(fontData[0], fontData[1], fontData[2]);
        _sFontHeight = _sFont.getHeight();
        setSystemFontOffset(getDefaultFontOffset());
        AbstractSecretItem.setGameLogic(this);
        SecretItemsManager.setGameLogic(this);
    }

    /**
     * Sort virtual goods in ascending order by their quantities.
     *
     * @param virtualGoods Array that should be sorted.
     */
    public static void sortVirtualGoodsByQuantity(VirtualGood[] virtualGoods) {
        // Null and empty arrays are left as they are.
        if (virtualGoods != null && virtualGoods.length > 0) {
            insertionSort(virtualGoods, new IComparable() {
                public int compare(VirtualGood v1, VirtualGood v2) {
                    // Never returns 0, so equal quantities give 1, which stops the shift in
                    // insertionSort and keeps equal goods in their original order.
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
        // Each element moves left past predecessors while the comparator returns negative. With
        // quantities 5, 2, 8: the 2 passes the 5 giving 2, 5, 8, then the 8 stops at once because
        // 5 is not greater than 8.
        for (int i = 1; i < virtualGoods.length; i++) {
            int j = i;
            VirtualGood currVg = virtualGoods[i];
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
        // Only TextLabel cells get the color, for both color indexes 1 and 2; other cells and rows
        // without cells are skipped.
        Cell[] cells = row.getCells();
        if (cells != null) {
            for (int j = 0; j < cells.length; j++) {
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
        // Computes the selected row's bottom edge in screen coordinates by adding the scroll
        // offset getTransY, then scrolls down by the overshoot. A row at 300 with height 40 and
        // offset 0 in a container at 50 with height 250 ends at 340, past 300, so next(40) runs. A
        // row above the visible top is not scrolled to.
        container.setPosition(container.getX(), container.getY());

        Row currResultRow = container.getRows()[currIndex];
        int currResultRowBottomY = currResultRow.getY() + currResultRow.getHeight() + container.getTransY();
        int contentBottomY = container.getY() + container.getHeight();
        if (currResultRowBottomY > contentBottomY) {
            container.next(currResultRowBottomY - contentBottomY);
        }
    }

    /**
     * A swipe counts only when the horizontal travel is at least MIN_SWYPE_HORIZONTAL_SHIFT; on a
     * 480-wide screen that is 160 pixels.
     */
    public static boolean isSwypeLongEnough(int xPressed, int xReleased) {
        return Math.abs(xPressed - xReleased) >= MIN_SWYPE_HORIZONTAL_SHIFT;
    }

    /**
     * True for a horizontal travel of at most MIN_HORIZONTAL_SHIFT, which is 20 pixels on a
     * 480-wide screen.
     */
    public static boolean isSwypeShortEnough(int xPressed, int xReleased) {
        return Math.abs(xPressed - xReleased) <= MIN_HORIZONTAL_SHIFT;
    }

    /**
     * The bounds are strict: with pressedY 400 and a shift of 100, drags from 301 to 499 pass and
     * 300 or 500 fail.
     */
    public static boolean isGainVerticalDeviation(int pressedY, int draggedY) {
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

    /**
     * Builds one single-cell row per option drawn with fontWrapper, upper-casing the text for the
     * languages isGraphicFont lists, then replaces the shared menu's rows and restores the row
     * spacing.
     */
    private void initGraphicFontMenuOptions(String[] menuOptions) {
        Row rows[] = new Row[menuOptions.length];
        FontWrapperTextLabel[] labels = new FontWrapperTextLabel[menuOptions.length];

        for (int i = 0; i < rows.length; i++) {
            if (isGraphicFont()) {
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

    /**
     * Uses the system font for text; -7388160 is the signed form of 0xFF8F4400, the brown of
     * TEXT_COLOR, for both text colors.
     */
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
        // Ids 1, 4, 5, 7, 9 and 14 are the German, Italian, Spanish, English, French and
        // Portuguese entries of the language table in getLanguageMenuPos; Polish, Arabic and
        // Russian keep their case. The same test decides whether menu text is measured and drawn
        // with fontWrapper or the system font.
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

    /**
     * Reads the highlighted language name from the shared menu, so it must only run while the
     * language menu is loaded. Strings are switched first, then the choice is stored, the font
     * wrapper is reloaded for the new language and the wrapper is told its matching language.
     */
    private void changeLanguageForSelected() {
        changeLanguage(menu.getSelectedItemName(), "com/lannolor/fantasydefense", _reader);
        updateLanguage();
        saveLanguage();
        fontWrapper.reloadFont(getSignature(getCurrLang()));
        setWrapperLanguage(getLanguageId(menu.getSelectedItemName()));

    }

    // Maps a game language id to the wrapper's language id
    private void setWrapperLanguage(int langId) {
        // Ids not listed leave the wrapper's language unchanged; any exception from the wrapper is
        // logged and does not stop the language change.
        try {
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
            log.error(e.toString());
        }
    }

    /**
     * Joins the audio label and the on or off word, strings[3], a space, and strings[16] or
     * strings[17].
     */
    private String getMenuAudioOptionName(boolean audioSwitch) {
        return new StringBuilder()
                .append(strings[3])
                .append(" ")
                .append(audioSwitch ? strings[16] : strings[17])
                .toString();
    }

    /**
     * Horizontal offset of the menu cursor arrows, bouncing between 0 and a maximum to animate
     * them; incCursorShift is its current direction.
     */
    private int cursorShift = 0;
    private int incCursorShift = 1;

    private int getCursorShift() {
        return cursorShift;
    }

    /**
     * Moves one pixel per call and reverses at the ends. With a maximum of 3 the shift runs 1, 2,
     * 3, then 2, 1, 0, then 1 again.
     */
    private void changeCursorShift(int maxCursorShift) {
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
        // Screen width minus a margin of menuX on each side; with width 480 and menuX 40 the menu
        // is 400 wide.
        return width - menuX * 2;
    }

    public static int getStdMenuHeight() {
        // With height 800, menuUpY is 128 and menuDownY is 800 minus 230, so the menu is 442 tall.
        return menuDownY - menuUpY;
    }

    public static void setStdMenuParams(Container menu) {
        menu.setFixedScroolBarSprite(145);
        menu.setScrollBarTrackWidth(3);
    }

    /**
     * drawMenuContent calls this on every draw, so a color set by setMenuScrollbarColor lasts only
     * while screens that skip drawMenuContent are shown.
     */
    public static void setDefaultScrollbarColor() {
        Container.scrollbarColor = -1;
    }

    /**
     * -7388160 is the signed form of 0xFF8F4400, the same brown as MENU_SCROLLBAR_COLOR; the shop
     * sets it on entry and help screens set it on each draw.
     */
    public static void setMenuScrollbarColor() {
        Container.scrollbarColor = -7388160;
    }

    private boolean isAchievementsMenu() {
        return getGameSubState() == MENU_ACHIEVEMENTS;
    }

    private boolean isLevelDifficultyMenu() {
        return getGameSubState() == MENU_LEVEL_DIFFICULTY;
    }

    private boolean isSurvivalMenu() {
        return getGameSubState() == MENU_SURVIVAL;
    }

    /**
     * The help family shares doSubStateHelp and helpContainer, so input and drawing treat all four
     * alike.
     */
    private boolean isHelpMenu() {
        return getGameSubState() == MENU_CONTROLS || getGameSubState() == MENU_INSTRUCTIONS || getGameSubState() == MENU_ABOUT
                || getGameSubState() == MENU_CREDITS;
    }

    /**
     * The animated variant counts as campaign so its input and drawing go to the world map as
     * well.
     */
    private boolean isCampaignMenu() {
        return getGameSubState() == MENU_CAMPAIGN || getGameSubState() == MENU_CAMPAIGN_ANIM;
    }

    private boolean isShopMenu() {
        return isShopMenu(getGameSubState());
    }

    private boolean isRewardMenu() {
        return getGameSubState() == MENU_REWARD;
    }

    private boolean isNewMenu() {
        return getGameSubState() == MENU_NEW;
    }

    /**
     * Literal ids 217 and 239 to 246 are MENU_SHOP_TYPE_SELECTION and the eight MENU_SHOP_*
     * screens.
     */
    public boolean isShopMenu(int state) {
        return state == 217 || state == 239 || state == 240 || state == 241 || state == 242 || state == 243
                || state == 244 || state == 245 || state == 246;
    }

    private boolean isHighscoresContent() {
        return getGameSubState() == MENU_HIGHSCORES;
    }

    private boolean quickMenu;
    private int currAudio;

    private ISystemFactory _factory;
    private IReader _reader;

    private IData _gdata;

    private boolean _defaultRms;

    private GraphicFont _gFont;

    public IData getGData() {
        return _gdata;
    }

    /**
     * Entry order sets the index passed to getNextMenu: row 0 opens the shop type selection and
     * rows 1 to 3 the campaign worlds.
     */
    private int[] buildCampaignMenu() {
        return new int[]{217, 262, 263, 264};
    }

    /**
     * Each world lists seven level screens; getNameMenu turns 218 to 224 into levels 1 to 7, world
     * two into 8 to 14 and world three into 15 to 21.
     */
    private int[] buildCampaignWorld1Menu() {
        return new int[]{218, 219, 220, 221, 222, 223, 224};
    }

    private int[] buildCampaignWorld2Menu() {
        return new int[]{225, 226, 227, 228, 229, 230, 231};
    }

    private int[] buildCampaignWorld3Menu() {
        return new int[]{232, 233, 234, 235, 236, 237, 238};
    }

    /**
     * Entry restores or resets the world map and loads its sprites; exit disposes them and keeps
     * the chosen castle.
     */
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

    /**
     * On entry the row of the current language is selected and scrolled into view. On exit a
     * backward move keeps this menu's place in its parent and any other move resets the cursor to
     * the first row.
     */
    private void doSubStateMenuLanguage(int state, int action, int trans) {
        switch (action) {
            case 0:
                loadMenu(state);
                menu.setSelected(getLanguageMenuPos());
                GameLogic.scrollContentToCurrResult(getLanguageMenuPos(), menu);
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

    /**
     * A nick save still pending is written before the menu is built, then the remembered row is
     * selected.
     */
    private void doSubStateContinue(int state, int action, int trans) {
        switch (action) {
            case 0:
                if (nick.isRmsSaving())
                    nick.doRmsSaving();
                loadMenu(state);
                menu.setSelected(_menuPos);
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

    /**
     * Finds the row whose text is the current language's name; the menu starts on row 0 when the
     * language has no entry.
     */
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

        return 0;
    }

    private void subStateCampaignActionEntry(int state) {
        // Returning from the difficulty menu, from the shop's MENU_SHOP_TYPE_SELECTION or
        // MENU_SHOP_GEMS, or from STATE_GAME keeps the current map parameters. Any other predecessor resets them.
        if ((getGamePrevSubState() == MENU_LEVEL_DIFFICULTY) ||
                (getGamePrevSubState() == MENU_SHOP_TYPE_SELECTION) ||
                (getGamePrevState() == STATE_GAME) ||
                getGamePrevSubState() == MENU_SHOP_GEMS) {

            // After a game only a victory advances the map; a loss keeps the map as it was when
            // play began.
            if ((getGamePrevState() == STATE_GAME)) {
                if (GameTemplate.playerWon) {
                    worldMap.initMapParamsAfterGameVictory();

                }
            }

        } else {

            worldMap.initMapParams();

        }

        // Sprites are loaded on every entry, whichever branch ran, and released by
        // subStateCampaignActionExit.
        worldMap.initSprites();
    }

    private void subStateCampaignActionExit(int state) {
        worldMap.deinitSprites();
        // The castle index becomes the level that game.init uses once the difficulty menu starts
        // play.
        gameLevel = worldMap.getCurrCastleIndex();
    }

    private void doSubStateCampaignAnim(int state, int action) {
        switch (action) {
            case 0:
                subStateCampaignActionEntry(state);
                // The map is prepared exactly as for the plain campaign screen before the
                // walk-to-shop animation begins.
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
                // The menu is loaded first so the title is set before the achievements screen
                // initialises; on exit the cursor position of this entry is kept for the parent
                // menu.
                achievements.init();
                return;

            case 1:
                achievements.deinit();
                _menuPos = getIndexMenu(state);
                return;
        }
    }

    private void doSubStateSurvival(int state, int action) {
        switch (action) {
            case 0:
                // Lays out three world sprites between two separator lines on the paper. The
                // visible part of each sprite is 172/212 of its width and 48/68 of its height, so
                // 212x68 art gives 172x48 with a gap of 68/11, that is 6, between worlds.
                loadMenu(state);
                menu.setSelected(_menuPos);
                framedPaper.loadSprites();
                world1Sprite = loadSprite(24);
                world2Sprite = loadSprite(26);
                world3Sprite = loadSprite(25);
                int topSpace = getMenuFramedPaperTitleY(framedPaper) - framedPaper.getPaperY();
                survivalLine1Y = getMenuFramedPaperTitleY(framedPaper) +
                        fontWrapper.getHeight() + topSpace;
                survivalLine2Y = framedPaper.getPaperY() + framedPaper.getMenuPaperHeight() -
                        topSpace * 3;
                worldSpriteHeight = world1Sprite.getHeight() * 48 / 68;
                worldSpriteWidth = world1Sprite.getWidth() * 172 / 212;
                worldSpriteSpace = world1Sprite.getHeight() / 11;
                worldSpriteX = (width - worldSpriteWidth) / 2;
                // Centers the three visible rectangles and their two gaps between the lines; with
                // lines at 200 and 500 and 48-pixel worlds with 6-pixel gaps, 300 minus 156 leaves
                // 144, so the first world starts at 272.
                worldSpriteY = survivalLine1Y + (survivalLine2Y - survivalLine1Y -
                        worldSpriteHeight * 3 - worldSpriteSpace * 2) / 2;
                // Each sprite is shifted up and left by half its hidden border so its visible part
                // lands on worldSpriteX and its world's row; drawGame clips to exactly that
                // rectangle.
                int spriteX = worldSpriteX - (world1Sprite.getWidth() - worldSpriteWidth) / 2;
                int spriteY = worldSpriteY - (world1Sprite.getHeight() - worldSpriteHeight) / 2;
                world1Sprite.setPosition(spriteX, spriteY);
                spriteY += worldSpriteHeight + worldSpriteSpace;
                world2Sprite.setPosition(spriteX, spriteY);
                spriteY += worldSpriteHeight + worldSpriteSpace;
                world3Sprite.setPosition(spriteX, spriteY);
                // Advances the cursor animation once so the arrows start moving from a fresh
                // offset.
                changeCursorShift(menuCursorSprite.getWidth() / 4);
                return;

            case 1:
                // Releases the same three image ids and the paper sprites that entry loaded, and
                // clears the references.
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
                // The daily reward screen manages its own sprites; entry and exit only forward to
                // it.
                dailyReward.init();
                break;

            case 1:
                dailyReward.deinit();
                break;
        }
    }

	// Menu drawing
	private void doSubStateLevelDifficulty(int state, int action) {
		switch (action) {
		case 0:			
			// Stacks castle, title line, castle name, second line and a star from the top of the
			// paper, then centers the menu rows in the space left below the star.
			framedPaper.loadSprites();

			castleSprite = loadSprite(53);
			starSprite = loadSprite(275);
			crystalIconSprite = loadSprite(151);

			framedPaper.setMenuFramePosition();

			final int castleStringVMargin = castleSprite.getHeight() / 12;
			// The castle is centered horizontally and starts one eleventh of the paper height
			// below the paper top; the first line sits one twentieth of the castle height under
			// it.
			castleSprite.setPosition(
					(width - castleSprite.getWidth()) / 2,
					framedPaper.getPaperY() + framedPaper.getMenuPaperHeight()
							/ 11);
			highscoresLine1Y = castleSprite.getY() + castleSprite.getHeight()
					+ castleSprite.getHeight() / 20;
			castleStringY = highscoresLine1Y + castleStringVMargin + 1;
			highscoresLine2Y = highscoresLine1Y + fontWrapper.getHeight() + 1
					+ castleStringVMargin * 2;
			starSprite.setPosition(0, highscoresLine2Y
					+ starSprite.getHeight() / 3);
			starSprite.setFrame(2);

			loadMenu(state);
			// Row 1 is the middle entry, MENU_LEVEL_NORMAL, so the normal difficulty is
			// preselected.
			menu.setSelected(1);
			menu.setPosition(getStdMenuX(), getStdMenuY());

			// Campaign shows the castle number, counted from 1, and that castle's campaign points;
			// survival shows the survival title and survival points.
			int points;
			if (gameMode == GameTemplate.CAMPAIGN) {
				castleString = strings[271] + " "
						+ (worldMap.getCurrCastleIndex() + 1);
				points = highscores.getCampaignPoints(worldMap.getCurrCastleIndex());
			} else {
				castleString = strings[105];
				points = highscores.getSurvivalPoints();
			}
			levelHighscore = strings[208] + ": " + points;

			// center the menu rows in the paper space below the stars
			final int firstRowY = menu.getRowAt(0).getY();
			final int lastRowY = menu.getRowAt(menu.getRows().length - 1).getY()
					+ menu.getRowAt(menu.getRows().length - 1).getHeight();
			final int menuHeight = lastRowY - firstRowY;

			// Shifts the whole menu so its first row lands at menuRowY. With rows from 100 to 250,
			// a paper ending at 700 and a star ending at 400, the rows are 150 tall in a 300 gap,
			// menuRowY is 475 and the menu moves down 375.
			final int menuSpaceHeight = (framedPaper.getPaperY() + framedPaper
					.getMenuPaperHeight())
					- (starSprite.getY() + starSprite.getHeight());
			final int menuRowY = starSprite.getY() + starSprite.getHeight()
					+ (menuSpaceHeight - menuHeight) / 2;
			menu.setPosition(getStdMenuX(), getStdMenuY() + (menuRowY - firstRowY));
			break;
		case 1:
			// The shared menu is put back at the standard position because other screens use the
			// same container.
			menu.setPosition(getStdMenuX(), getStdMenuY());
			framedPaper.disposeSprites();
			disposeImage(53);
			disposeImage(275);
			disposeImage(151);
			castleSprite = null;
			starSprite = null;
			crystalIconSprite = null;
			// In survival the menu cursor returns to the survival entry.
			if (gameMode == GameTemplate.SURVIVAL) {
				_menuPos = getIndexMenu(MENU_SURVIVAL);
			}

			break;
		}
	}

	private void doSubStateShop(int state, int action) {
		switch (action) {
		case 0:
			setMenuScrollbarColor();
			loadMenu(state);
			// The visit is counted and the tip reset only when entering from state MENU_CAMPAIGN or MENU_CAMPAIGN_ANIM, not
			// on other returns to the shop.
			if (getGamePrevSubState() == MENU_CAMPAIGN
					|| getGamePrevSubState() == MENU_CAMPAIGN_ANIM) {
				shopManager.visitShop();
				shopManager.setTipShown(false);
			}
			shopManager.initSprites(state);
			break;

		case 1:
			setDefaultScrollbarColor();
			shopManager.disposeSprites(state);
			break;
		}
	}

	private void doSubStateHelp(int state, int action) {
		// loadMenu runs on both entry and exit, and the help text is set on both, so the container
		// always holds this screen's text after either step.
		loadMenu(state);
		switch (action) {
		case 0:
			framedPaper.loadSprites();
			framedPaper.setMenuFramePosition();

			// The text area starts under the title and fills the rest of the paper; its width is
			// the span between the paper's line ends, and it is centered on the wide paper.
			final int helpContainerY = getMenuFramedPaperTitleY(framedPaper)
					+ fontWrapper.getHeight();
			int helpContainerHeight = framedPaper.getMenuPaperHeight()
					- (helpContainerY - framedPaper.getPaperY());
			helpContainer.setSize(
					FramedPaper.menuLineX2 - FramedPaper.menuLineX1,
					helpContainerHeight);
			helpContainer.setPosition(framedPaper.getPaperX()
					+ (framedPaper.getWidePaperWidth() - helpContainer.getWidth())
					/ 2, helpContainerY);

			break;
		case 1:
			framedPaper.disposeSprites();
			_menuPos = getIndexMenu(state);
			break;
		}

		switch (state) {
		case MENU_ABOUT:
			helpContainer.setText(strings[34], null, 1,
					_sFont, null, 20);
			break;
		case MENU_CREDITS:
			helpContainer.setText(strings[357], null, 1,
					_sFont, null, 20);
			break;
		case MENU_CONTROLS:
			helpContainer.setText(strings[295], null, 1,
					_sFont, null, 20);
			break;
		case MENU_INSTRUCTIONS:
			helpContainer.setText(strings[283], null, 1,
					_sFont, null, 20);
			break;
		}

		helpContainer.setVAnchor(Graphics.TOP);

		// Every label gets 0xFFA2531B, the GAME_TEXT_COLOR brown, after the text is set.
		changeContainerTextColor(helpContainer);

	}

	private void doSubStateMenuHighscores(int state, int action) {
		switch (action) {
		case 0:
			// Sprites are loaded and positioned before the content is built with the system font;
			// on exit they are released and this entry's index is kept for the parent.
			highscores.loadSprites();
			highscores.setSpritesPositions();
			highscores.updateContent(_sFont);
			loadMenu(state);
			break;
		case 1:
			highscores.disposeSprites();
			_menuPos = getIndexMenu(state);
			break;
		}
	}

	/**
	 * Tiles the gradient horizontally and centers it vertically; a 100-pixel tile on a 480-wide
	 * screen is drawn at 0, 100, 200, 300 and 400.
	 */
	public void drawMenuBackground(Graphics g) {
		int shift = 0;
		for (; shift < width; shift += gradientMain.getWidth()) {
			gradientMain.setPosition(shift, (height - gradientMain.getHeight()) / 2);
			gradientMain.paint(g);
		}
	}

	/**
	 * Paints the top half from topColor to middleColor and the bottom half from middleColor to
	 * bottomColor; with height 800 the halves are 0 to 400 and 400 to 800.
	 */
	public static void drawDoubleGradient(Graphics g, int topColor, int middleColor,
			int bottomColor, int height) {
		drawGradient(g, 0, 0, width, height / 2, topColor, middleColor, height / 2,
				height / 2, true);
		drawGradient(g, 0, height / 2, width, height / 2, middleColor, bottomColor,
				height / 2, height / 2, true);
	}

	/**
	 * Draws the title with its top edge at the given y.
	 */
	public void drawMenuTitle(Graphics g, int sashSpriteY) {
		fontWrapper.drawString(g, getMenuTitle(), width / 2, sashSpriteY, Graphics.HCENTER
				| Graphics.TOP);
	}

	public void drawMenuTitle(Graphics g, int sashSpriteY, int sashSpriteHeight) {
		drawMenuTitle(g, getMenuTitle(), sashSpriteY, sashSpriteHeight);
	}

	/**
	 * Centers the title vertically a third of the way down the sash, where its band is drawn.
	 */
	public void drawMenuTitle(Graphics g, String menuTitle, int sashSpriteY,
			int sashSpriteHeight) {
		fontWrapper.drawString(g, menuTitle, width / 2, sashSpriteY
				+ sashSpriteHeight / 3, Graphics.HCENTER | Graphics.VCENTER);
	}

	/**
	 * Title baseline for paper screens: the paper top plus a quarter of the font height.
	 */
	public int getMenuFramedPaperTitleY(FramedPaper framedPaper) {
		return framedPaper.getPaperY() + fontWrapper.getHeight() / 4;
	}

	/**
	 * Layers are painted back to front: background, hill, side pieces, path and castle, then the
	 * two characters, then the sash and title.
	 */
	private void drawMenuSprites(Graphics g) {
		drawMenuSpritesWithoutTitle(g);
		menuSashSprite.paint(g);
		drawMenuTitle(g, menuSashSprite.getY(), menuSashSprite.getHeight());
	}

	public void drawMenuSpritesWithoutTitle(Graphics g) {
		drawMenuSpritesWithoutTitleAndCharacters(g);
		menuEnskeletonSprite.paint(g);
		menuFrrycSprite.paint(g);
	}

	private void drawMenuSpritesWithoutTitleAndCharacters(Graphics g) {
		drawMenuBackground(g);
		menuHillSprite.paint(g);
		menuLeftSprite.paint(g);
		menuRightSprite.paint(g);
		menuPathfSprite.paint(g);
		menuCastleSprite.paint(g);
	}

	/**
	 * The shared menu is moved back to its standard place and the scrollbar color reset on every
	 * draw, since other screens reposition or recolor the same container.
	 */
	public void drawMenuContent(Graphics g) {
		setDefaultScrollbarColor();
		menu.setPosition(getStdMenuX(), getStdMenuY());
		menu.draw(g);
	}

	public void drawMenu(Graphics g) {
		drawMenuSprites(g);
		drawMenuContent(g);
	}

	/**
	 * Draws the campaign difficulty rows by hand: option text at the left of a column two thirds
	 * as wide as the paper, a crystal icon at the right, and the gem amount right-aligned just
	 * before the crystal, then the two cursor arrows beside the column.
	 */
	private void drawGemsToWin(Graphics g) {
		menu.setPosition(menu.getX(), menu.getY());
		// With a 360-wide paper and a 480-wide screen the column is 240 wide and starts at 120.
		final int menuOptionWidth = framedPaper.getWidePaperWidth() * 2 / 3;
		final int menuOptionSpaceBeforeCrystal = (crystalIconSprite.getWidth()) / 4;
		final int menuOptionX = (MainLogic.width - menuOptionWidth) / 2;
		final Row[] rows = menu.getRows();
		int i;
		for (i = 0; i < rows.length; i++) {
			String menuOptionString = rows[i].getCellAt(0).toString();
			String gemsAmountString = "";

			// row 0 is difficulty level 3, row 1 is level 2, the rest level 1
			if (worldMap.isCastleGainedOnDifficultyLevel(
					worldMap.getCurrCastleIndex(), (i == 0 ? 3 : (i == 1 ? 2 : 1)))) {
			} else
				gemsAmountString += "+";
			// The amount comes from GameTemplate.getGemsAdded for the current castle and row,
			// after an optional plus sign.
			gemsAmountString += GameTemplate.getGemsAdded(
					worldMap.getCurrCastleIndex(), i);
			final int rowY = rows[i].getY();
			final int rowHeight = rows[i].getHeight();
			final int menuOptionY = rowY + (rowHeight - fontWrapper.getHeight()) / 2;
			if (isGraphicFont()) {
				fontWrapper
						.drawString(g, menuOptionString, menuOptionX, menuOptionY, Graphics.LEFT | Graphics.TOP);
			} else {
				g.drawString(menuOptionString, menuOptionX, menuOptionY, Graphics.LEFT | Graphics.TOP);
			}
			crystalIconSprite.setPosition(menuOptionX + menuOptionWidth
					- crystalIconSprite.getWidth(), (rowHeight - crystalIconSprite.getHeight())
					/ 2 + rowY);
			crystalIconSprite.paint(g);

			final int gemsAmountX = crystalIconSprite.getX()
					- menuOptionSpaceBeforeCrystal;
			final int gemsAmountY = rowY + (rowHeight - _sFont.getHeight()) / 2;
			// Gem amounts always use the system font in brown, even when option text uses the
			// graphic font.
			g.setFont(_sFont);
			g.setColor(0xFF8F4400);
			g.drawString(gemsAmountString, gemsAmountX, gemsAmountY, Graphics.RIGHT | Graphics.TOP);
		}

		final Row selectedRow = menu.getRowAt(menu.getSelectedIndex());
		// Row coordinates are in content space, so the scroll offset is applied while the arrows
		// are placed and painted, and removed afterwards.
		g.translate(0, menu.getTransY());
		menuCursorSprite.setTransform(0);
		// The left arrow sits a quarter of its width plus one full width to the left of the
		// column; the mirrored right arrow sits a quarter width past the column's right edge, each
		// pushed outward by the current cursor shift.
		menuCursorSprite.setPosition(menuOptionX - (menuCursorSprite.getWidth() * 5)
				/ 4 - getCursorShift(), selectedRow.getY()
				+ (selectedRow.getHeight() - menuCursorSprite.getHeight()) / 2);
		menuCursorSprite.paint(g);
		menuCursorSprite.setTransform(2);
		menuCursorSprite.setPosition(menuOptionX + menuOptionWidth
				+ menuCursorSprite.getWidth() / 4 + getCursorShift(),
				menuCursorSprite.getY());
		menuCursorSprite.paint(g);
		g.translate(0, -menu.getTransY());
		changeCursorShift(menuCursorSprite.getWidth() / 4);
	}

	/**
	 * Casts every cell to TextLabel, so it may only be given containers whose cells are all text
	 * labels; both color indexes 1 and 2 get the brown.
	 */
	public void changeContainerTextColor(Container container) {
		final Row[] descRows = container.getRows();
		for (int i = 0; i < descRows.length; i++) {
			final Cell[] cells = descRows[i].getCells();
			for (int j = 0; j < cells.length; j++) {
				((TextLabel) cells[j]).setColor(0xFFA2531B, 1);
				((TextLabel) cells[j]).setColor(0xFFA2531B, 2);
			}
		}
	}

	/**
	 * Icon frame 0 is drawn at the bottom left, the area isSoft1Area tests.
	 */
	public static void drawEnterIcon(Graphics g) {
		drawIcon(g, 0, getEnterIconX(), getEnterIconY());
	}

	public static int getEnterIconX() {
		return 0;
	}

	public static int getEnterIconY() {
		return height - icons.getHeight();
	}

	/**
	 * Frame 2 is drawn at the bottom right, the area isSoft2Area tests; drawExitIcon uses frame 1
	 * at the same spot.
	 */
	public static void drawBackIcon(Graphics g) {
		drawIcon(g, 2, getBackIconX(), getBackIconY());
	}

	public static int getBackIconX() {
		return width - icons.getWidth();
	}

	public static int getBackIconY() {
		return getEnterIconY();
	}

	public static void drawExitIcon(Graphics g) {
		drawIcon(g, 1, getBackIconX(), getBackIconY());
	}

	private static void drawIcon(Graphics g, int frameNumber, int iconX, int iconY) {
		icons.setFrame(frameNumber);
		icons.setPosition(iconX, iconY);
		icons.paint(g);
	}

	/**
	 * Medium plain system face; the constructor builds _sFont from these three values.
	 */
	public static int[] getDefaultFontParams() {
		final int fontFace = Font.FACE_SYSTEM;
		final int fontStyle = Font.STYLE_PLAIN;
		final int fontSize = Font.SIZE_MEDIUM;
		return new int[] { fontFace, fontStyle, fontSize };
	}

	/**
	 * Each subsystem reads its own slots, so this may only run once all of them have been
	 * constructed in the second STATE_START step.
	 */
	private void loadRMSData() {

		worldMap.loadCastlesLocksFromRMS();
		worldMap.loadCastlesDifficultyLevelsFromRMS();
		highscores.loadHighscoresFromRMS();
		itemsManager.loadFromRMS();
		tutorial.loadWorldMapTutorialFromRMS();
		tutorial.loadGameTutorialFromRMS();
		tutorial.loadShopTutorialFromRMS();
		dailyReward.loadDateFromRMS();
		dailyReward.loadDayNumberFromRMS();
		achievements.loadAchvLocksFromRMS();
		shopManager.loadShopVisitCounterFromRMS();
		achivementStats.loadRms();
		nick.loadNickFromRMS();
		SecretGems.loadGemsBoughtAtLeastOnceFromRMS();
		shopManager.loadCurrShopTipNumberFromRMS();
		_gamesPlayed = _gdata.loadAsInt(RMS_GAMES_PLAYED);
	}

	/**
	 * The castle is centered a third of the way down; the two flags stand on its top edge at 13/59
	 * and 48/59 of its width, the first nudged left by one sixteenth of its own width.
	 */
	private void loadLoadingSprites() {
		loadingCastleSprite = loadSprite(105);
		loadingCastleSprite.setPosition((width - loadingCastleSprite.getWidth()) / 2,
				height / 3);
		loadingFlag1Sprite = loadSprite(144);
		final int flag1X = loadingCastleSprite.getX() + loadingCastleSprite.getWidth()
				* 13 / 59 - loadingFlag1Sprite.getWidth() / 16;
		final int flag1Y = loadingCastleSprite.getY() - loadingFlag1Sprite.getHeight();
		loadingFlag1Sprite.setFrame(0);
		loadingFlag1Sprite.setPosition(flag1X, flag1Y);
		loadingFlag2Sprite = loadSprite(143);
		final int flag2X = loadingCastleSprite.getX() + loadingCastleSprite.getWidth()
				* 48 / 59;
		final int flag2Y = loadingCastleSprite.getY() - loadingFlag2Sprite.getHeight();
		loadingFlag2Sprite.setFrame(0);
		loadingFlag2Sprite.setPosition(flag2X, flag2Y);
		loadingSprite = loadSprite(162);
		loadingBarSprite = loadSprite(161);
	}

	private void setLoadingSpritesPositions() {
		// The bar is 13/24 of the screen, rounded down to whole tiles. On 480 pixels with 12-pixel
		// tiles that gives 260, trimmed to 252, starting at 114.
		loadingBarWidth = width * 13 / 24;
		loadingBarWidth = loadingBarWidth % loadingBarSprite.getWidth() == 0
				? loadingBarWidth
				: loadingBarWidth - loadingBarWidth % (loadingBarSprite.getWidth());
		loadingBarX1 = (width - loadingBarWidth) / 2;
		// loadingBarX2 is where the mirrored right cap begins; with three cap frames of 12 pixels
		// it is 114 plus 252 minus 36, that is 330.
		loadingBarX2 = loadingBarX1
				+ loadingBarWidth
				- loadingBarSprite.getWidth()
				* (loadingBarSprite.getFrameSequenceLength());
		loadingBarVSpace = loadingCastleSprite.getHeight() * 5 / 47;
		loadingBarY = loadingCastleSprite.getY() + loadingCastleSprite.getHeight()
				+ loadingBarVSpace;
		loadingX = loadingBarX1 + loadingBarSprite.getWidth()
				* loadingBarSprite.getFrameSequenceLength();
		loadingY = loadingBarY + (loadingBarSprite.getHeight() - loadingSprite.getHeight())
				/ 2;
		// The fill can start one tile before the end of the left cap; with the numbers above it
		// starts at 138, and 12-pixel fill pieces give (330 + 12 - 138) / 12, that is 17 parts.
		final int firstLoadingX = loadingX - loadingBarSprite.getWidth();
		loadingSpriteParts = (loadingBarX2 + loadingBarSprite.getWidth() - firstLoadingX)
				/ loadingSprite.getWidth();
	}

	private void drawLoadingSprites(Graphics g) {
		loadingCastleSprite.paint(g);
		// Both flags step one frame per draw and wrap, so they wave while loading runs.
		loadingFlag1Sprite.setFrame((loadingFlag1Sprite.getFrame() + 1) % loadingFlag1Sprite.getFrameSequenceLength());
		loadingFlag1Sprite.paint(g);
		loadingFlag2Sprite.setFrame((loadingFlag2Sprite.getFrame() + 1) % loadingFlag2Sprite.getFrameSequenceLength());
		loadingFlag2Sprite.paint(g);

		int i;
		
		 // bar ends: left side as is, right side mirrored
		 for (i = 0; i < loadingBarSprite.getFrameSequenceLength(); i++) {
		 // Each cap frame is drawn as is on the left and again mirrored, in reverse frame order,
		 // on the right, so the ends match.
		 loadingBarSprite.setTransform(0);
		 loadingBarSprite.setFrame(i);
		 loadingBarSprite.setPosition(loadingBarX1 + loadingBarSprite.getWidth() *
		 i, loadingBarY);
		 loadingBarSprite.paint(g);
		 loadingBarSprite.setTransform(2);
		 loadingBarSprite.setFrame(loadingBarSprite.getFrameSequenceLength() - (i
		 + 1));
		 loadingBarSprite.setPosition(loadingBarX2 + loadingBarSprite.getWidth() *
		 i, loadingBarY);
		 loadingBarSprite.paint(g); }
		 loadingBarSprite.setTransform(0);
		 // Frame 2 is the plain middle tile, repeated between the caps.
		 loadingBarSprite.setFrame(2);
		 for (int currLoadingBarX = loadingBarX1 + loadingBarSprite.getWidth() *
		 loadingBarSprite.getFrameSequenceLength(); currLoadingBarX < loadingBarX2;
		 currLoadingBarX += loadingBarSprite.getWidth()) {
		 loadingBarSprite.setPosition(currLoadingBarX, loadingBarY);
		 loadingBarSprite.paint(g); }

		drawLoadingStatus(g, getProgress());
		g.setColor(0xFF8F4400);
		g.setFont(_sFont);
		g.drawString(strings[19], width / 2, loadingBarY
				+ loadingBarSprite.getHeight() + loadingBarVSpace * 2,
				Graphics.HCENTER | Graphics.TOP);
	}

	/**
	 * Clamps progress to 100 and converts it to fill pieces: at 50 percent with 17 parts, 8 pieces
	 * are drawn. The first piece uses frame 0, the rest frame 1, and if a piece would start
	 * exactly at loadingBarX2 a mirrored frame 0 is drawn there and drawing stops.
	 */
	private void drawLoadingStatus(Graphics g, int currProgress) {
		int maxProgress = 100;
		int i;
		if (currProgress > maxProgress)
			currProgress = maxProgress;
		int currLoadingX = loadingX - loadingBarSprite.getWidth();
		int currLoadingSpriteParts = currProgress * loadingSpriteParts
				/ maxProgress;
		if (currLoadingSpriteParts > 0) {
			loadingSprite.setTransform(0);
			loadingSprite.setFrame(0);
			loadingSprite.setPosition(currLoadingX, loadingY);
			loadingSprite.paint(g);
			currLoadingX += loadingSprite.getWidth();
			loadingSprite.setFrame(1);
			for (i = 1; i < currLoadingSpriteParts; i++) {
				if (currLoadingX == loadingBarX2) {
					loadingSprite.setTransform(2);
					loadingSprite.setFrame(0);
					loadingSprite.setPosition(loadingBarX2, loadingY);
					loadingSprite.paint(g);
					return;
				}
				loadingSprite.setTransform(0);
				loadingSprite.setPosition(currLoadingX, loadingY);
				loadingSprite.paint(g);
				currLoadingX += loadingSprite.getWidth();
			}
		}
	}

	public Font getSystemFont() {
		return _sFont;
	}

	public ShopManager getShopManager() {
		return shopManager;
	}

	public IGame getGameTemplate() {
		return game;
	}

	public Highscores getHighscores() {
		return highscores;
	}

	public FontWrapper getFontWrapper() {
		return fontWrapper;
	}

	/**
	 * Transition 3 makes doSubStateGamePlay run game.init with the current mode, level and
	 * difficulty.
	 */
	private void startGamePlay() {
		changeState(STATE_GAME, GAME_PLAY, 3, true);
	}

	/**
	 * Transition 1 makes the next menu's exit step reset the cursor, so the new menu opens on its
	 * first row.
	 */
	private void switchToNextMenu(int next) {
		changeState(STATE_MENU, next, 1, false);
	}

	public String getNickName() {
		return nick.getNickString();
	}

	private int getDefaultFontOffset() {
		return 0;
	}

	public static Sprite loadSprite(int shortName) {
		return loadTqmSprite(shortName);
	}

	// various
	private void updateLanguage() {
	}

	// listener stubs
	@Override
	public void notifyMessage(String msg, Logger logger) {
	}

	@Override
	public void notifySound(int event) {
		 // Event 1 restarts the current track; events 2 and 3 are handled as an interruption.
		 if (event == 1) {
		 _player.change(_player.getCurrAudio(), -1, true);
		 } else if (event == 2) {
			 notifyInterruption();
		 } else if (event == 3) {
			 notifyInterruption();
		 }
	}

	@Override
	public void notifyLandscapeMode(boolean landscape) {
	}

	@Override
	public void notifyInterruption() {
		// The interrupt screen is pushed only after startup, outside the wrapper and while no nick
		// editor is open; KEY_SOFT1 on that screen pops back to the state that was running.
		if (getSystemState() != 2 
				&& getGameState() != STATE_INIT
				&& getGameState() != STATE_START 
				&& !nick.isVisible() 
				&& getGameState() != STATE_WRAPPER
				&& getGameNextState() != STATE_WRAPPER ) {
			pushState( 2, -1 );
		}
	}

	@Override
	public void notifySmsSent(int state, String data) {
		// The status and text are shown in the info window, titled SMS by the INFO_SMS_SENT step
		// of doAction.
		log.debug("notifySmsSent: state=" + state + " data=" + data);

		_message = "Status = " + state + ". " + data;

		changeState(STATE_INFO, INFO_SMS_SENT, 0, false);
	}


	@Override
	public void notifySmsReceived(String address, String data) {
		log.debug("notifySmsReceived: address=" + address + " data=" + data);
		// Pushed rather than changed, so KEY_SOFT1 on the popup returns to whatever state was
		// active.
		_message = "Addres: " + address + ". " + data;
		pushState(STATE_POPUP, POPUP_SMS_RECEIVED);
	}

	@Override
	public void notifyHttpResponse(int id, int responseCode, String responseString) {
		log
				.debug("notifyHttpResponse: status=" + id + " , code="
						+ responseCode + " , data=" + responseString);
		// Only the response code is shown; the info window titles it Http.
		_message = "Code = " + responseCode;
		changeState(STATE_INFO, INFO_CONNECTION, 0, false);
	}

	@Override
	public void dataDownloaded(int dataLength, int currentStatus) {
	}

	@Override
	public String getStateName(int state) {

		// Readable names for logging; ids without a name come back as their number.
		String name;
		switch (state) {
		case STATE_LOADING:
			name = "STATE_LOADING";
			break;

		case APPLICATION_RUN:
			name = "APPLICATION RUN";
			break;
		case 2:
			name = "APPLICATION INTERRUPT";
			break;
		case 3:
			name = "APPLICATION LANDSCAPE";
			break;
		case 4:
			name = "APPLICATION DEBUG";
			break;

		case STATE_INIT:
			name = "STATE_INIT";
			break;
		case STATE_START:
			name = "STATE_START";
			break;
		case STATE_LANGUAGE:
			name = "STATE LANGUAGE";
			break;
		case STATE_QUESTION:
			name = "STATE_QUESTION";
			break;
		case STATE_LOGO:
			name = "STATE_LOGO";
			break;
		case STATE_SPLASH:
			name = "STATE_SPLASH";
			break;
		case STATE_MENU:
			name = "STATE_MENU";
			break;
		case STATE_GAME:
			name = "STATE_GAME";
			break;
		default:
			name = String.valueOf(state);
			break;
		}
		return name;
	}

	private void initMenu() {
		// The wrapper entry is inserted at index 4, so exit moves to the sixth row of the main
		// menu.
		makeMenu(MENU_MAIN, new int[] { MENU_PLAY, MENU_HOWTOPLAY, MENU_SETTINGS, MENU_HIGHSCORES, MENU_EXIT });
		addMenuEntry(MENU_MAIN, MENU_WRAPPER, 4);

		// The play menu starts with only MENU_NEW; addMenuEntryToCampaignMenu inserts
		// MENU_CONTINUE when a nick exists.
		makeMenu(MENU_PLAY, new int[] { MENU_NEW });
		makeMenu(MENU_CONTINUE, new int[] { MENU_CAMPAIGN, MENU_SURVIVAL, MENU_ACHIEVEMENTS });
		makeMenu(MENU_SURVIVAL, new int[] { MENU_SURVIVAL_WORLD_1, MENU_SURVIVAL_WORLD_2, MENU_SURVIVAL_WORLD_3 });
		makeMenu(MENU_CAMPAIGN, buildCampaignMenu());

		makeMenu(MENU_CAMPAIGN_WORLD_1, buildCampaignWorld1Menu());
		makeMenu(MENU_CAMPAIGN_WORLD_2, buildCampaignWorld2Menu());
		makeMenu(MENU_CAMPAIGN_WORLD_3, buildCampaignWorld3Menu());

		makeMenu(MENU_HOWTOPLAY, new int[] { MENU_CONTROLS, MENU_INSTRUCTIONS, MENU_CREDITS, MENU_ABOUT });
		makeMenu(MENU_LEVEL_DIFFICULTY, new int[] { MENU_LEVEL_EASY, MENU_LEVEL_NORMAL, MENU_LEVEL_HARD});
		// The survival pause menu is the campaign one without the back-to-world-map entry, so the
		// same row index can mean different entries; the pause key handling resolves it against
		// the menu that matches gameMode.
		makeMenu(QMENU_PAUSE, new int[] { QMENU_PAUSE_RESUME, QMENU_PAUSE_RESTART, QMENU_PAUSE_AUDIO, QMENU_PAUSE_BACKTOWORLDMAP, QMENU_PAUSE_MAIN });
		makeMenu(QMENU_PAUSE_SURVIVAL, new int[] { QMENU_PAUSE_RESUME, QMENU_PAUSE_RESTART, QMENU_PAUSE_AUDIO, QMENU_PAUSE_MAIN });

		addMenuEntry(MENU_SETTINGS, MENU_RESET, -1);
		addMenuEntry(MENU_SETTINGS, MENU_AUDIO, -1);

		// createLanguages leaves languageCount at 9, so the language entry is added.
		if (languageCount > 1) {
			addMenuEntry(MENU_SETTINGS, MENU_LANGUAGE, -1);
		}

	}

	/**
	 * Replace templates with variables. Like [Ver] with current version.
	 */
	@Override
	public void replaceTemplates() {
		// The about text has its version placeholder filled in.
		log.debug("replace templates");
		strings[34] = replaceKeyString(
				strings[34], "[Ver]", version);
	}

	/**
	 * Menu MENU_PLAY is built with only entry MENU_NEW. While it still has one entry,
	 * MENU_CONTINUE is added at index 0 once a nick exists; otherwise it is removed when the nick
	 * is empty.
	 */
	public void addOrRemoveMenuEntryInCampaignMenu() {
		String[] campaignMenuOptions = getOptionsMenu(MENU_PLAY);
		if (campaignMenuOptions.length == 1) {
			addMenuEntryToCampaignMenu(nick.isNickCreated());
		} else {
			removeMenuEntryFromCampaignMenu(nick.isNickEmpty());
		}
	}
		
	public void addMenuEntryToCampaignMenu(boolean conditional) {
		if (conditional) {
			// Menu MENU_PLAY is reloaded so the visible options match the changed entry list.
			addMenuEntry(MENU_PLAY, MENU_CONTINUE, 0);
			loadMenu(MENU_PLAY);
		}
	}

	public void removeMenuEntryFromCampaignMenu(boolean conditional) {
		if (conditional) {
			delMenuEntry(MENU_CONTINUE);
			loadMenu(MENU_PLAY);
		}
	}

	@Override
	public String[] getOptionsMenu(int menu) {
		return super.getOptionsMenu(menu);
	}
	
	@Override
	public String getNameMenu(int menu) {
		// Returns null for ids not listed; audio labels reflect the player's state at the moment
		// the name is asked for.
		String name = null;
		switch (menu) {
		case MENU_MAIN:
			name = strings[12];
			break;
		case MENU_PLAY:
			name = strings[0];
			break;
		case MENU_HIGHSCORES:
			name = strings[107];
			break;
		case MENU_HELP:
			name = strings[5];
			break;
		case MENU_ABOUT:
			name = strings[6];
			break;
		case MENU_HELP_CLASSIC:
			name = strings[47];
			break;
		case MENU_HELP_PUZZLE:
			name = strings[48];
			break;
		case MENU_HELP_CONTROLS:
			name = strings[32];
			break;
		case MENU_HIGHSCORES_SURVIVAL:
			name = strings[105];
			break;
		case MENU_PLAY_CLASSIC:
			name = strings[47];
			break;
		case MENU_PLAY_PUZZLE:
			name = strings[48];
			break;
		case MENU_PLAY_PRACTICE:
			name = strings[50];
			break;
		case MENU_SETTINGS:
			name = strings[14];
			break;
		case MENU_EXIT:
			name = strings[7];
			break;
		case MENU_RESET:
			name = strings[13];
			break;
		case MENU_LANGUAGE:
			name = strings[4];
			break;
		case MENU_AUDIO:
			name = strings[3] + " "
					+ (_player.isEnabled() ? strings[16] : strings[17]);
			break;
		case MENU_WRAPPER:
			name = strings[116];
			break;
		case QUICK_MENU:
			name = strings[58];
			break;
		case QMENU_CONTINUE:
			name = strings[10];
			break;
		case QMENU_RESTART:
			name = strings[11];
			break;
		case QMENU_AUDIO:
			name = strings[3] + " "
					+ (_player.isEnabled() ? strings[16] : strings[17]);
			break;
		case QMENU_MENU:
			name = strings[12];
			break;
		case MENU_CREDITS:
			name = strings[344];
			break;
		case QMENU_PAUSE:
		case QMENU_PAUSE_SURVIVAL:
			name = strings[103];
			break;
		case MENU_HOWTOPLAY:
			name = strings[106];
			break;
		case MENU_CAMPAIGN:
			name = strings[104];
			break;
		case MENU_SURVIVAL:
			name = strings[105];
			break;
		case MENU_NEW:
			name = strings[108];
			break;
		case MENU_CONTINUE:
			name = strings[10];
			break;
		case MENU_CONTROLS:
			name = strings[109];
			break;
		case MENU_INSTRUCTIONS:
			name = strings[110];
			break;
		case MENU_WORLDMAP: // world map menu
			name = worldMap.getWorldMapName();
			break;
		case QMENU_PAUSE_RESUME:
			name = strings[113];
			break;
		case QMENU_PAUSE_RESTART:
			name = strings[114];
			break;
		case QMENU_PAUSE_BACKTOWORLDMAP:
			name = strings[115];
			break;
		case QMENU_PAUSE_MAIN:
			name = strings[12];
			break;
		case QMENU_PAUSE_AUDIO:
			name = getMenuAudioOptionName(_player.isEnabled());
			break;
		case MENU_SHOP_TYPE_SELECTION:
			name = strings[117];
			break;
		// MENU_WM_LEVEL8, id 225, becomes strings[271] followed by 8.
		case MENU_WM_LEVEL1:
		case MENU_WM_LEVEL2:
		case MENU_WM_LEVEL3:
		case MENU_WM_LEVEL4:
		case MENU_WM_LEVEL5:
		case MENU_WM_LEVEL6:
		case MENU_WM_LEVEL7:
		case MENU_WM_LEVEL8:
		case MENU_WM_LEVEL9:
		case MENU_WM_LEVEL10:
		case MENU_WM_LEVEL11:
		case MENU_WM_LEVEL12:
		case MENU_WM_LEVEL13:
		case MENU_WM_LEVEL14:
		case MENU_WM_LEVEL15:
		case MENU_WM_LEVEL16:
		case MENU_WM_LEVEL17:
		case MENU_WM_LEVEL18:
		case MENU_WM_LEVEL19:
		case MENU_WM_LEVEL20:
		case MENU_WM_LEVEL21:
			// levels are numbered from 1
			name = strings[271] + " " + Integer.toString(menu - 218 + 1);
			break;
		case MENU_SHOP_CAMPAIGNS:
			name = strings[118];
			break;
		case MENU_SHOP_DEFENCE_UNITS:
			name = strings[119];
			break;
		case MENU_SHOP_ELIXIRS:
			name = strings[120];
			break;
		case MENU_SHOP_GEMS:
			name = strings[121];
			break;
		case MENU_SHOP_CASTLE_TYPE_SELECTION:
			name = strings[122];
			break;
		case MENU_SHOP_CASTLE_DRAGONS:
			name = strings[123];
			break;
		case MENU_SHOP_CASTLE_CATAPULTS:
			name = strings[124];
			break;
		case MENU_SHOP_CASTLE_GATES:
			name = strings[125];
			break;
		case MENU_HIGHSCORES_CAMPAIGN_TOTAL:
			name = strings[369];
			break;
		case MENU_HIGHSCORES_CAMPAIGN_WORLD1:
			name = strings[200];
			break;
		case MENU_HIGHSCORES_CAMPAIGN_WORLD2: 
			name = strings[201];
			break;
		case MENU_HIGHSCORES_CAMPAIGN_WORLD3: 
			name = strings[202];
			break;
		case MENU_LEVEL_DIFFICULTY:
			name = strings[204];
			break;
		case MENU_LEVEL_EASY:
			name = strings[205];
			break;
		case MENU_LEVEL_NORMAL:
			name = strings[206];
			break;
		case MENU_LEVEL_HARD:
			name = strings[207];
			break;
		case MENU_ACHIEVEMENTS:
			name = strings[209];
			break;
		case MENU_SURVIVAL_WORLD_1:
			name = strings[268];
			break;
		case MENU_SURVIVAL_WORLD_2:
			name = strings[269];
			break;
		case MENU_SURVIVAL_WORLD_3:
			name = strings[270];
			break;
		case MENU_CHOOSE_THEME:
			name = strings[272];
			break;
		default:
			break;
		}
		return name;
	}

	/**
	 * Titles come from getNameMenu and rows from the menu tree. Screens that draw their own
	 * content only get a title; campaign screens use the world map name as title; unknown ids
	 * leave the previous rows in place.
	 */
	public void loadMenu(int idMenu) {
		switch (idMenu) {
		case MENU_MAIN:
		case MENU_PLAY:
		case MENU_SETTINGS:
		case MENU_HOWTOPLAY:
		case MENU_CONTINUE:
		case QMENU_PAUSE_RESUME:
		case QMENU_PAUSE_RESTART:
		case QMENU_PAUSE_MAIN:
		case MENU_LEVEL_DIFFICULTY:
			// These menus show their options through initMenuOptions, with fontWrapper text.
			setMenuTitle(getNameMenu(idMenu));
			initMenuOptions(getOptionsMenu(idMenu));
			break;
		case MENU_HIGHSCORES:
		case MENU_ABOUT:
		case MENU_CREDITS:
		case MENU_CONTROLS:
		case MENU_INSTRUCTIONS:
		case MENU_SHOP_TYPE_SELECTION:
		case MENU_SHOP_CAMPAIGNS:
		case MENU_SHOP_DEFENCE_UNITS:
		case MENU_SHOP_ELIXIRS:
		case MENU_SHOP_GEMS:
		case MENU_SHOP_CASTLE_TYPE_SELECTION:
		case MENU_SHOP_CASTLE_DRAGONS:
		case MENU_SHOP_CASTLE_CATAPULTS:
		case MENU_SHOP_CASTLE_GATES:
		case MENU_ACHIEVEMENTS:
			setMenuTitle(getNameMenu(idMenu));
			break;
		case MENU_HELP:
			setMenuTitle(getNameMenu(idMenu));
			// These use the system font for their rows.
			initSystemFontMenuOptions(getOptionsMenu(idMenu));
			break;
		case MENU_HELP_CLASSIC:
			setMenuTitle(getNameMenu(idMenu));
			initMenuOptions(new String[] { strings[47] });
			break;
		case MENU_HELP_PUZZLE:
			setMenuTitle(getNameMenu(idMenu));
			initMenuOptions(new String[] { strings[49] });
			break;
		case MENU_HELP_CONTROLS:
			setMenuTitle(getNameMenu(idMenu));
			initMenuOptions(new String[] { strings[48] });
			break;
		case MENU_LANGUAGE: {
			// Rows are the language names, in system font so every script can be drawn.
			String[] options = buildLanguageMenu();
			setMenuTitle(getNameMenu(idMenu));
			initSystemFontMenuOptions(options);
			break;
		}
		case QUICK_MENU:
		case QMENU_PAUSE:
		case QMENU_PAUSE_SURVIVAL:
			setMenuTitle(getNameMenu(idMenu));
			initSystemFontMenuOptions(getOptionsMenu(idMenu));
			break;
		case MENU_CAMPAIGN:
		case MENU_CAMPAIGN_ANIM:
			setMenuTitle(getNameMenu(MENU_WORLDMAP));
			// The animated variant uses the campaign rows so the selected index means the same
			// thing to getNextMenu.
			initMenuOptions(getOptionsMenu(MENU_CAMPAIGN));
			break;
		case MENU_SURVIVAL:
			setMenuTitle(getNameMenu(MENU_CHOOSE_THEME));
			initMenuOptions(getOptionsMenu(idMenu));
			break;
		case MENU_CAMPAIGN_WORLD_1:
		case MENU_CAMPAIGN_WORLD_2:
		case MENU_CAMPAIGN_WORLD_3:
			setMenuTitle(getNameMenu(MENU_WORLDMAP));
			initMenuOptions(getOptionsMenu(idMenu));
			break;
		default:
			break;
		}
	}

	/**
	 * Reads game slots 1 to 6 from their default text; the progress steps add up to 10.
	 */
	private void loadDataFromText() {
		log.debug("load default data");
		game.load(1, true);
		incProgress(1);
		game.load(2, true);
		incProgress(1);
		game.load(3, true);
		incProgress(2);
		game.load(4, true);
		incProgress(2);
		game.load(5, true);
		incProgress(2);
		game.load(6, true);
		incProgress(2);
	}

	/**
	 * Same slots and progress steps as loadDataFromText, read from the stored data.
	 */
	private void loadDataFromFile() {
		game.load(1, false);
		incProgress(1);
		game.load(2, false);
		incProgress(1);
		game.load(3, false);
		incProgress(2);
		game.load(4, false);
		incProgress(2);
		game.load(5, false);
		incProgress(2);
		game.load(6, false);
		incProgress(2);
	}

	private void loadDefaultLanguage() {
		// Language id 7 is the English entry of the language table.
		currLang = 7;
	}

	private void loadLanguageFromFile() {
		currLang = _gdata.loadAsInt(RMS_LANGUAGE);
	}

	/**
	 * Writes a default value into each slot and advances progress as it goes. It runs before
	 * loadDataFromText on a first start, so later reads find every slot filled.
	 */
	public void saveDefault() {
		log.debug("save default data");

		saveLanguage();

		game.save(1, true);
		incProgress(1);
		game.save(2, true);
		incProgress(1);
		game.save(3, true);
		incProgress(2);
		game.save(4, true);
		incProgress(2);
		game.save(5, true);
		incProgress(2);
		game.save(6, true);
		incProgress(2);
		// Castle locks and difficulty levels get the world map's starting values.
		_gdata.save(WorldMap.getDefaultCastlesLocksToRMS(), RMS_CASTLES_LOCKS);
		incProgress(2);
		_gdata.save(WorldMap.getDefaultCastlesDifficultyLevelesToRMS(), RMS_CASTLES_DIFFICULTY_LEVELS);
		incProgress(2);
		
		Highscores.saveDefaultToRMS(_gdata);
		incProgress(2);
		
		SecretItemsManager.getInstance().saveDefaultToRMS();
		incProgress(2);
				
		_gdata.save(Tutorial.getDefaultWorldMapTutorialToRMS(), RMS_WORLD_MAP_TUTORIAL);
		incProgress(2);

		_gdata.save(Tutorial.getDefaultGameTutorialToRMS(), RMS_GAME_TUTORIAL);
		incProgress(2);
		
		_gdata.save(Tutorial.getDefaultShopTutorialToRMS(), RMS_SHOP_TUTORIAL);
		incProgress(2);
		
		_gdata.save(DailyReward.getDefaultDateToRMS(), RMS_LAST_PLAY_DATE);
		incProgress(2);
		_gdata.save(DailyReward.getDefaultDayNumberToRMS(), RMS_LAST_PLAY_DAY_NUMBER);
		incProgress(2);
		
		_gdata.save(Achievements.getDefaultAchvLocksToRMS(), RMS_ACHV_LOCKS);
		incProgress(2);
		_gdata.save(ShopManager.getDefaultShopVisitCounterToRMS(), RMS_SHOP_VISIT_COUNTER);
		
		// All kill counters start at zero.
		_gdata.save(0, RMS_KILLED_ORKS);
		_gdata.save(0, RMS_KILLED_SKELETONS);
		_gdata.save(0, RMS_KILLED_ELEMENTALS);
		_gdata.save(0, RMS_KILLED_WITCHES);
		_gdata.save(0, RMS_KILLED_GHOSTS);
		_gdata.save(0, RMS_KILLED_DRAKES);
		_gdata.save(0, RMS_KILLED_ENEMIES);
		incProgress(2);
		
		_gdata.save(Nick.getDefaultNickToRMS(), RMS_NICK);
		incProgress(2);
		
		_gdata.save(SecretGems.getDefaultGemsBoughtAtLeastOnceToRMS(), RMS_GEMS_BOUGHT);
		incProgress(2);
		
		_gdata.save(ShopManager.getDefaultCurrShopTipNumberToRMS(), RMS_CURR_SHOP_TIP_NUMBER);
		incProgress(2);
		
		_gdata.save(0, RMS_GAMES_PLAYED);
		incProgress(2);
	}

	private void saveLanguage() {
		_gdata.save(currLang, RMS_LANGUAGE);
		incProgress(1);
	}

	private void saveScore() {
		// The normal mode saves to its classic slot and the puzzle mode to its puzzle slot; any
		// other mode saves nothing. The same pairing is used for highscores and the active level.
		switch (game.getMode()) {
		case GameTemplate.MODE_NORMAL:
			game.save(RMS_SCORE_CLASSIC, false);
			break;

		case GameTemplate.MODE_PUZZLE:
			game.save(RMS_SCORE_PUZZLE, false);
			break;
		default:
			break;
		}
	}

	private void saveHighscore() {
		switch (game.getMode()) {
		case GameTemplate.MODE_NORMAL:
			game.save(RMS_HIGHSCORE_CLASSIC, false);
			break;

		case GameTemplate.MODE_PUZZLE:
			game.save(RMS_HIGHSCORE_PUZZLE, false);
			break;
		default:
			break;
		}
	}

	private void saveActiveLevel() {
		switch (game.getMode()) {
		case GameTemplate.MODE_NORMAL:
			game.save(RMS_GAME_CLASSIC, false);
			break;

		case GameTemplate.MODE_PUZZLE:
			game.save(RMS_GAME_PUZZLE, false);
			break;
		default:
			break;
		}
	}

	/**
	 * Soft 1 maps to KEY_SOFT1 and soft 2 to KEY_SOFT2. Returns true when the press was consumed.
	 */
	private boolean onPointerPressedSoftArea(int x, int y) {
		if (isSoft1Area(x, y)) {
			onKeyEvent(MainScreen.KEY_SOFT1, 0);
			return true;
		} else if (isSoft2Area(x, y)) {
			onKeyEvent(MainScreen.KEY_SOFT2, 0);
			return true;
		}
		return false;
	}

	/**
	 * Soft keys win first. Highscores take every press; on the difficulty and survival screens a
	 * press on the selected row confirms at once; otherwise the menu handles the press.
	 */
	private void onPointerPressedStateMenu(int x, int y) {
		if (!this.onPointerPressedSoftArea(x, y)) {
			if (this.isHighscoresContent()) {
				highscores.pointerPressed(x, y);
			} else if ((this.isLevelDifficultyMenu() || this.isSurvivalMenu())
					&& isSelectedArea(menu, x, y)) {
				onKeyEvent(MainScreen.KEY_SOFT1, 0);
			} else {
				menu.pointerPressed(x, y);
			}
		}
	}

	/**
	 * A release on the selected row confirms ordinary menus; difficulty and survival are skipped
	 * because they confirm on press, and the reward screen is skipped.
	 */
	private void onPointerReleasedStateMenu(int x, int y) {
		if (this.isHighscoresContent()) {
			highscores.pointerReleased(x, y);
		} else if (isSelectedArea(menu, x, y) && !this.isLevelDifficultyMenu()
				&& !this.isSurvivalMenu() && !this.isRewardMenu()) {
			onKeyEvent(MainScreen.KEY_SOFT1, 0);
		}
	}

	/**
	 * Highscores take drags; otherwise the menu scrolls, except on the campaign difficulty screen,
	 * whose rows drawGemsToWin lays out by hand.
	 */
	private void onPointerDraggedStateMenu(int x, int y) {
		if (this.isHighscoresContent()) {
			highscores.pointerDragged(x, y);
		} else if (!this.isLevelDifficultyMenu() || gameMode != GameTemplate.CAMPAIGN) {
			menu.pointerDragged(x, y);
		}

	}

	@Override
	public void onPointerEvent(int x, int y, int event) {
		switch (event) {
		case 0:
			onPointerPressed(x, y);
			break;
		case 1:
			onPointerReleased(x, y);
			break;
		case 2:
			onPointerDragged(x, y);
			break;
		default:
			break;
		}
	}

	/**
	 * Bottom left corner: the icon width plus KEY_MARGIN across and the icon height up. With
	 * 64-pixel icons on 480x800, x 0 to 73 and y 737 to 800.
	 */
	public static boolean isSoft1Area(int x, int y) {
		return x >= 0 && x < GameLogic.icons.getWidth() + KEY_MARGIN
				&& y <= GameLogic.height
				&& y > GameLogic.height - GameLogic.icons.getHeight();
	}

	/**
	 * Bottom right corner with the margin on both axes; on 480x800 with 64-pixel icons, x from 407
	 * and y from 727.
	 */
	public static boolean isSoft2Area(int x, int y) {
		return x > GameLogic.width - GameLogic.icons.getWidth() - KEY_MARGIN
				&& x <= GameLogic.width && y <= GameLogic.height
				&& y > GameLogic.height - GameLogic.icons.getHeight()
						- KEY_MARGIN;
	}

	/**
	 * Bottom center area: the icon width plus a margin on each side of halfWidth, and the icon
	 * height plus the margin up from the bottom, bounds inclusive.
	 */
	public static boolean isSoft3Area(int x, int y) {
		return x >= GameLogic.halfWidth - GameLogic.icons.getWidth() / 2
				- GameLogic.KEY_MARGIN
				&& x <= GameLogic.halfWidth + GameLogic.icons.getWidth() / 2
						+ GameLogic.KEY_MARGIN
				&& y >= GameLogic.height - GameLogic.icons.getHeight()
						- GameLogic.KEY_MARGIN && y <= GameLogic.height;
	}

	/**
	 * Inclusive bounds on all four edges of the menu's rectangle.
	 */
	private boolean isMenuArea(Container menu, int x, int y) {
		return x >= menu.getX() && x <= menu.getX() + menu.getMenuWidth()
				&& y >= menu.getY() && y <= menu.getY() + menu.getMenuHeight();
	}

	/**
	 * Only y is compared, so a tap anywhere across the selected row counts, whatever x is.
	 */
	private boolean isSelectedArea(Container menu, int x, int y) {
		return menu.getRowIndex(y) == menu.getSelectedIndex();
	}

	private void onPointerPressed(int x, int y) {
		// While the cheat reports it is active, the press goes no further.
		if (cheat != null) {
			cheat.pointerPressed(x, y);
			if (cheat.isCheating())
				return;
		}
		// System states 2 and STATE_POPUP are checked before the game state is consulted at all.
		switch (getSystemState()) {
		case 2: {
			if (isSoft1Area(x, y)) {
				onKeyEvent(MainScreen.KEY_SOFT1, 0);
			}
			break;
		}

		case STATE_POPUP: {
			if (isSoft1Area(x, y)) {
				onKeyEvent(MainScreen.KEY_SOFT1, 0);
			} else {
				windowMenu.pointerPressed(x, y);
			}
			break;
		}

		default:

			// Routes by game state; in STATE_MENU the checks run in a fixed order, so a screen
			// earlier in the chain wins even if a later test would also match.
			switch (getGameState()) {
			case STATE_LANGUAGE:
				if (isSoft1Area(x, y)) {
					onKeyEvent(MainScreen.KEY_SOFT1, 0);
				} else {
					menu.pointerPressed(x, y);
				}
				break;
			case STATE_QUESTION:
				if (isSoft1Area(x, y)) {
					onKeyEvent(MainScreen.KEY_SOFT1, 0);
				} else if (isSoft2Area(x, y)) {
					onKeyEvent(MainScreen.KEY_SOFT2, 0);
				}
				break;
			case STATE_SPLASH:
				onKeyEvent(MainScreen.KEY_SOFT1, 0);
				break;
			case STATE_MENU:
				if (isCampaignMenu()) {
					if (!this.onPointerPressedSoftArea(x, y)) {
						worldMap.pointerPressed(x, y);
					}
					break;
				}
				if (this.isShopMenu(getGameSubState())) {
					shopManager.pointerPressed(x, y);
					break;
				}
				if (isHelpMenu()) {
					// The help container also receives presses that land in the soft 2 area, which
					// then also fire KEY_SOFT2.
					helpContainer.pointerPressed(x, y);
					if (isSoft2Area(x, y)) {
						onKeyEvent(MainScreen.KEY_SOFT2, 0);
					}
					break;
				}
				if (isRewardMenu()) {
					if (isSoft1Area(x, y)) {
						this.onKeyEvent(MainScreen.KEY_SOFT1, 0);
					} else {
						this.dailyReward.pointerPressed(x, y);
					}
					break;
				}
				if (isAchievementsMenu()) {
					this.achievements.pointerPressed(x, y);
					break;
				}
				// An open nick confirmation window takes every press before the survival and
				// new-game screens.
				if (nick.isConfirmationWindow()) {
					nick.pointerPressed(x, y);
				} else if (isSurvivalMenu()) {
					// a tap on a world sprite selects it, a second tap confirms
					if (x >= this.worldSpriteX
							&& x <= this.worldSpriteX + this.worldSpriteWidth - 1) {
						if (y >= this.getSurvivalWorld1SpriteY()
								&& y <= this.getSurvivalWorld1SpriteY()
										+ this.worldSpriteHeight - 1) {
							int i = menu.getSelectedIndex();
							if (i == 0) {
								onKeyEvent(MainScreen.KEY_SOFT1, 0);
							} else {
								menu.setSelected(0);
							}
						} else if (y >= this.getSurvivalWorld2SpriteY()
								&& y <= this.getSurvivalWorld2SpriteY()
										+ this.worldSpriteHeight - 1) {
							int i = menu.getSelectedIndex();
							if (i == 1) {
								onKeyEvent(MainScreen.KEY_SOFT1, 0);
							} else {
								menu.setSelected(1);
							}
						} else if (y >= this.getSurvivalWorld3SpriteY()
								&& y <= this.getSurvivalWorld3SpriteY()
										+ this.worldSpriteHeight - 1) {
							int i = menu.getSelectedIndex();
							if (i == 2) {
								onKeyEvent(MainScreen.KEY_SOFT1, 0);
							} else {
								menu.setSelected(2);
							}
						} else {
							onPointerPressedStateMenu(x, y);
						}
					} else {
						onPointerPressedStateMenu(x, y);
					}
				} else if (isNewMenu()) {
					nick.pointerPressed(x, y);
				} else {
					onPointerPressedStateMenu(x, y);
				}
				break;
				
			case STATE_GAME:
				// In the pause menu presses outside the soft areas go to the menu rather than to
				// the game.
				if (quickMenu) {
					if (isSoft1Area(x, y)) {
						onKeyEvent(MainScreen.KEY_SOFT1, 0);
					} else if (isSoft2Area(x, y)) {
						onKeyEvent(MainScreen.KEY_SOFT2, 0);
					} else {
						menu.pointerPressed(x, y);
					}
				} else {
					if (isSoft1Area(x, y)) {
						onKeyEvent(MainScreen.KEY_SOFT1, 0);
					} else if (isSoft2Area(x, y)) {
						onKeyEvent(MainScreen.KEY_SOFT2, 0);
					} else {
						game.pointerPressed(x, y);
					}
				}
				break;
			case STATE_INFO:
				if (isSoft1Area(x, y)) {
					onKeyEvent(MainScreen.KEY_SOFT1, 0);
				} else {
					windowMenu.pointerPressed(x, y);
				}
				break;
			case STATE_WRAPPER: {

				switch (wMenuType) {
				case 0: {
					// icon grid centered on the screen
					int xOff = (width - (menuCols * iconWidth)) / 2;
					int yOff = (height - (menuRows * iconHeight)) / 2;

					if ((y >= yOff) && (y < yOff + (menuRows * iconHeight))) {
						if ((x >= xOff)
								&& (x < xOff + (menuCols * iconWidth))) {
							int col = (x - xOff) / iconWidth;
							int row = (y - yOff) / iconHeight;
							if ((menuCols * row) + col < menuIconsImg.length) {
								currSelected = ((menuCols * row) + col);
							}
						}
					}

				}
					break;
				case 1:
				case 2:
				// List and leaderboard wrapper menus handle presses themselves.
				case 5: {
					wMenu.pointerPressed(x, y);
				}
					break;
				default:
					break;
				}
			}
				break;
			default:
				break;
			}
			break;
		}
	}

	private void onPointerReleased(int x, int y) {
		if (cheat != null) {
			cheat.pointerReleased(x, y);
			if (cheat.isCheating()) {
				return;
			}
		}
		// Language and menu states share release routing, so the sub-state tests decide where the
		// release goes.
		switch (getGameState()) {
		case STATE_LANGUAGE:
		case STATE_MENU:
			if (isCampaignMenu()) {
				worldMap.pointerReleased(x, y);
			} else if (isShopMenu(getGameSubState())) {
				shopManager.pointerReleased(x, y);
			} else if (isHelpMenu()) {
				helpContainer.pointerReleased(x, y);
			} else if (isAchievementsMenu()) {
				achievements.pointerReleased(x, y);
			} else if (isRewardMenu()) {
				dailyReward.pointerReleased(x, y);
			} else if (nick.isConfirmationWindow()) {
				nick.pointerReleased(x, y);
			} else if (!isSurvivalMenu()) {
				if (isNewMenu()) {
					nick.pointerReleased(x, y);
				} else {
					onPointerReleasedStateMenu(x, y);
				}
			}
			break;
		case STATE_GAME:
			// During play soft keys are delivered as event 1, a release, matching the key handling
			// that passes such events to the game.
			if (!quickMenu) {
				if (isSoft1Area(x, y)) {
					onKeyEvent(MainScreen.KEY_SOFT1, 1);
				} else if (isSoft2Area(x, y)) {
					onKeyEvent(MainScreen.KEY_SOFT2, 1);
				} else {
					game.pointerReleased(x, y);
				}
			} else {
				// In the pause menu a release on the selected row confirms with event 0, the same
				// as a key press.
				if (isSelectedArea(menu, x, y)) {
					onKeyEvent(MainScreen.KEY_SOFT1, 0);
				} else if (isSoft2Area(x, y)) {
					onKeyEvent(MainScreen.KEY_SOFT2, 1);
				} else if (isSoft1Area(x, y)) {
					onKeyEvent(MainScreen.KEY_SOFT1, 1);
				}
			}
			break;
		case STATE_WRAPPER:
			// Only releases inside the content band with no popup count as content taps.
			if (!showPopup && y >= headerHeight && y <= height - footerHeight) {
				switch (wMenuType) {
				case 0:
					// grid of icons: select only when the tapped icon is the current one
					int yOffset = (height - menuRows * iconHeight) / 2;
					int xOffset = (width - menuCols * iconWidth) / 2;
					int yend = yOffset + menuRows * iconHeight;
					int xend = xOffset + menuCols * iconWidth;
					if (y >= yOffset && y < yend && x >= xOffset && x < xend) {
						y = y - yOffset;
						x = x - xOffset;
						int col = x / iconWidth;
						int row = y / iconHeight;

						if (menuCols * row + col == currSelected) {
							keyPressed(MainScreen.KEY_SOFT1);
						}
					}
					break;
				case 1:
				case 2:
					// The comparison sees the selection from before this release, because
					// wMenu.pointerReleased only runs further down. So only a tap on the row that
					// was already selected sends KEY_FIRE.
					if (wMenu.getRowIndex(y) == wMenu.getSelectedIndex()) {
						onKeyEvent(MainScreen.KEY_FIRE, 0);
					}
					break;
				}
			} else if (y >= height - wIcons.getHeight() - KEY_MARGIN) {
				if (isSoft1Area(x, y)) {
					onKeyEvent(MainScreen.KEY_SOFT1, 0);
				} else if (isSoft2Area(x, y)) {
					onKeyEvent(MainScreen.KEY_SOFT2, 0);
				} else if (isSoft3Area(x, y) && (wMenuType == 2 || wMenuType == 6) && !showPopup) {
					onKeyEvent(MainScreen.KEY_FIRE, 0);
				} else if (x >= width >> 2 && x <= (width >> 2) + wIcons.getWidth()) {
					onKeyEvent(MainScreen.KEY_LEFT, 0);
				} else if (x >= (width * 3 >> 2) - wIcons.getWidth() && x <= width * 3 >> 2) {
					onKeyEvent(MainScreen.KEY_RIGHT, 0);
				}
			}
			// The wrapper menu sees the release last, after the checks above used its old
			// selection.
			if (wMenu != null) {
				wMenu.pointerReleased(x, y);
			}
			break;
		}

	}

	private void onPointerDragged(int x, int y) {
		if (cheat != null) {
			cheat.pointerDragged(x, y);
			if (cheat.isCheating()) {
				return;
			}
		}
		// Each state forwards drags to the same owner that took its presses.
		switch (getGameState()) {
		case STATE_LANGUAGE:
			// Drags in state STATE_LANGUAGE always go to menu, unlike releases, which share the state STATE_MENU
			// routing.
			menu.pointerDragged(x, y);
			break;
		case STATE_MENU:
			if (isCampaignMenu()) {
				worldMap.pointerDragged(x, y);
			} else if (isShopMenu(getGameSubState())) {
				shopManager.pointerDragged(x, y);
			} else if (isHelpMenu()) {
				helpContainer.pointerDragged(x, y);
			} else if (isAchievementsMenu()) {
				achievements.pointerDragged(x, y);
			} else if (isRewardMenu()) {
				dailyReward.pointerDragged(x, y);
			} else if (nick.isConfirmationWindow()) {
				nick.pointerDragged(x, y);
			} else if (!isSurvivalMenu()) {
				if (isNewMenu()) {
					nick.pointerDragged(x, y);
				} else {
					onPointerDraggedStateMenu(x, y);
				}
			}
			break;
		case STATE_GAME:
			if (!quickMenu) {
				// Drags over the soft key corners do not reach the game.
				if (!isSoft1Area(x, y) && !isSoft2Area(x, y)) {
					game.pointerDragged(x, y);
				}
			} else {
				menu.pointerDragged(x, y);
			}
			break;
		case STATE_WRAPPER:
			if (showPopup) {
				popupWindow.pointerDragged(x, y);
			} else {
				switch (wMenuType) {
				case 0:
					// In the icon grid a drag is handled as a press, so the highlighted cell
					// follows the finger.
					onPointerPressed(x, y);
					break;
				case 1:
				case 2:
				case 4:
				case 5:
				case 6:
					wMenu.pointerDragged(x, y);
					break;
				}
			}
			break;
		}
	}

	@Override
	public void onSensorEvent(int aXdirection, int aYdirection, int aZdirection) {
		log.debug("onSensorEvent: x=" + aXdirection + " , y=" + aYdirection + " , z=" + aZdirection);
	}

	@Override
	public void onCommandAction(Command c) {
		// no commands supported
	}

	/**
	 * doSubStateQuestionSound's exit step reads this transition code: 1 enables audio and any
	 * other value disables it.
	 */
	private void handleQuestionSound(boolean isYes) {
		if (isYes) {
			changeState(STATE_LOGO, LOGO_TQM, 1, true);
		} else {
			changeState(STATE_LOGO, LOGO_TQM, 2, true);
		}
	}

	/**
	 * System states 2 and STATE_POPUP take precedence over any game state. The cheat only sees event 0
	 * keys, and only outside those system states.
	 */
	@Override
	public void onKeyEvent(int aKeyCode, int aEvent) {
		System.out.println("getGameState()=" + getGameState() + ", getGameSubState()=" + getGameSubState() + ", key="
				+ aKeyCode);
		// Holds the id of the menu a confirmation or back key leads to; -1 means there is none.
		int tmp = 0;
		switch (getSystemState()) {
		case 2:
			if (aEvent == 0) {
				switch (aKeyCode) {
				case MainScreen.KEY_SOFT1:
					popState();
					break;
				default:
					break;
				}
			}
			break;
		case STATE_POPUP:
			if (aEvent == 0) {
				switch (aKeyCode) {
				case 9:
				case 15:
				case MainScreen.KEY_UP:
				case MainScreen.KEY_DOWN:
					windowMenu.keyPressed(aKeyCode);
					break;
				case MainScreen.KEY_SOFT1:
					popState();
					break;
				}
			}
			break;
		default:
			if (aEvent == 0 && cheat != null) {
				cheat.keyPressed(aKeyCode);
				if (cheat.isCheating()) {
					return;
				}
			}
			switch (getGameState()) {
			case STATE_INIT:
				// Fire or key 12 during startup ends the application.
				if (aKeyCode == MainScreen.KEY_FIRE || aKeyCode == 12) {
					finish();
				}
				break;
			case STATE_LANGUAGE:
				// Confirming opens the sound question with transition 1; the chosen language is
				// applied by doStateLanguage when this state is left.
				if (aEvent != 1) {
					switch (aKeyCode) {
					case 9:
					case 15:
					case MainScreen.KEY_UP:
					case MainScreen.KEY_DOWN:
						menu.keyPressed(aKeyCode);
						break;
					case 12:
					case MainScreen.KEY_SOFT1:
					case MainScreen.KEY_FIRE:
						changeState(STATE_QUESTION, QUESTION_SOUND, 1, true);
						break;
					}
				}
				break;
			case STATE_QUESTION:
				if (aEvent == 0) {
					switch (getGameSubState()) {
					case QUESTION_SOUND:
						switch (aKeyCode) {
						case 12:
						case MainScreen.KEY_SOFT1:
						case MainScreen.KEY_FIRE:
							handleQuestionSound(true);
							break;
						case MainScreen.KEY_SOFT2:
							handleQuestionSound(false);
							break;
						}
						break;
					case QUESTION_RESET:
						switch (aKeyCode) {
						case MainScreen.KEY_SOFT1:
							changeState(STATE_MENU, MENU_SETTINGS, 1, false);
							break;
						case MainScreen.KEY_SOFT2:
							changeState(STATE_MENU, MENU_SETTINGS, 2, false);
							break;
						}
						break;
					case QUESTION_EXIT:
						switch (aKeyCode) {
						case MainScreen.KEY_SOFT1:
							changeState(STATE_EXIT, -1, 1, false);
							break;
						case MainScreen.KEY_SOFT2:
							changeState(STATE_MENU, MENU_MAIN, 2, false);
							break;
						}
						break;
					case QUESTION_SMS:
						switch (aKeyCode) {
						case MainScreen.KEY_SOFT1:
							changeState(STATE_SMS, -1, 1, false);
							break;
						case MainScreen.KEY_SOFT2:
							changeState(STATE_MENU, MENU_MAIN, 1, true);
							break;
						}
						break;
					}
				}
				break;
			case STATE_SPLASH:
				// Any press except key 10 leaves the splash for the wrapper.
				if (aEvent == 0 && aKeyCode != 10) {
					changeState(STATE_WRAPPER, -1, 1, true);
				}
				break;
			case STATE_MENU:
				if (aEvent != 1) {
					// Shop, campaign, reward and achievement screens handle their own keys on
					// event 0.
					if (isShopMenu() && aEvent == 0) {
						shopManager.keyPressed(aKeyCode);
					} else if (isCampaignMenu() && aEvent == 0) {
						worldMap.keyPressed(aKeyCode, getNextMenu(worldMap.getCurrMenu(), menu.getSelectedIndex()),
								getPrevMenu(getGameSubState()));
					} else if (isRewardMenu() && aEvent == 0) {
						dailyReward.keyPressed(aKeyCode);
					} else if (isAchievementsMenu() && aEvent == 0) {
						achievements.keyPressed(aKeyCode);
					} else {
						// Help screens scroll with the key and still get the generic handling
						// below; an open nick confirmation consumes the key.
						if (isHelpMenu()) {
							helpContainer.keyPressed(aKeyCode);
						} else if (nick.isConfirmationWindow()) {
							nick.keyPressed(aKeyCode);
							break;
						}
						switch (aKeyCode) {
						case 9:
						case 11:
						case 13:
						case 15:
						case MainScreen.KEY_UP:
						case MainScreen.KEY_RIGHT:
						case MainScreen.KEY_DOWN:
						case MainScreen.KEY_LEFT:
							if (isHighscoresContent()) {
								highscores.keyPressed(aKeyCode);
							} else {
								menu.keyPressed(aKeyCode);
							}
							break;
						case 12:
						case MainScreen.KEY_SOFT1:
						case MainScreen.KEY_FIRE:
							if (aEvent == 0) {

								// The nick entry is confirmed before the next menu is looked up.
								if (isNewMenu()) {
									nick.commandOkAction();
								}

								// The next menu is the child entry at the selected row; known
								// entries start actions and any other opens as a menu.
								tmp = getNextMenu(getGameSubState(), menu.getSelectedIndex());
								if (tmp != -1) {
									switch (tmp) {
									case MENU_PLAY_CLASSIC:
										changeState(STATE_QUESTION, QUESTION_SMS, 1, false);
										break;
									case MENU_PLAY_PUZZLE:
										changeState(STATE_CONNECTION, -1, 1, false);
										break;
									case MENU_EXIT:
										changeState(STATE_QUESTION, QUESTION_EXIT, 1, false);
										break;
									case MENU_RESET:
										changeState(STATE_QUESTION, QUESTION_RESET, 1, false);
										break;
									case MENU_AUDIO:
										setAudio(!_player.isEnabled(), menu.getSelectedIndex());
										break;
									case MENU_WRAPPER:
										changeState(STATE_WRAPPER, -1, 1, true);
										break;
									case MENU_CAMPAIGN:
										gameMode = GameTemplate.CAMPAIGN;
										// With a daily reward pending, the reward screen is shown
										// before the world map.
										if (dailyReward.isDailyReward()) {
											changeState(STATE_MENU, MENU_REWARD, 1, false);
										} else {
											changeState(STATE_MENU, MENU_CAMPAIGN, 1, false);
										}
										break;
									case MENU_SURVIVAL:
										gameMode = GameTemplate.SURVIVAL;
										changeState(STATE_MENU, MENU_LEVEL_DIFFICULTY, 1, false);
										break;
									case MENU_NEW: {
										String[] strs = getOptionsMenu(MENU_PLAY);
										// with exactly two options the confirmation window is shown
										// before the nick input field
										if (!nick.isConfirmationWindow() && strs.length == 2) {
											nick.setConfirmationWindow(true);
											nick.loadConfirmationWindowSprites();
											nick.setConfirmationWindowPositions();
										} else {
											nick.setVisible(true);
										}
										break;
									}
									// The difficulty choice is stored and world map sprites are
									// released; campaign starts play at once, survival continues
									// to the world choice.
									case MENU_LEVEL_EASY:
										gameDifficulty = GameTemplate.EASY;
										worldMap.disposeSprites();
										if (gameMode == GameTemplate.CAMPAIGN) {
											startGamePlay();
										} else {
											changeState(STATE_MENU, MENU_SURVIVAL, 1, false);
										}
										break;
									case MENU_LEVEL_NORMAL:
										gameDifficulty = GameTemplate.NORMAL;
										worldMap.disposeSprites();
										if (gameMode == GameTemplate.CAMPAIGN) {
											startGamePlay();
										} else {
											changeState(STATE_MENU, MENU_SURVIVAL, 1, false);
										}
										break;
									case MENU_LEVEL_HARD:
										gameDifficulty = GameTemplate.HARD;
										worldMap.disposeSprites();
										if (gameMode == GameTemplate.CAMPAIGN) {
											startGamePlay();
										} else {
											changeState(STATE_MENU, MENU_SURVIVAL, 1, false);
										}
										break;

									case MENU_SURVIVAL_WORLD_1:
										// Each survival world has a fixed level number, 15, 16 or
										// 17, passed to game.init.
										gameLevel = 15;
										startGamePlay();

										break;

									case MENU_SURVIVAL_WORLD_2:
										gameLevel = 16;
										startGamePlay();

										break;

									case MENU_SURVIVAL_WORLD_3:
										gameLevel = 17;
										startGamePlay();

										break;

									default:
										switchToNextMenu(tmp);
										break;
									}
									break;
								}

								// Screens with no child entries act on the selection here.
								switch (getGameSubState()) {
								case MENU_PLAY_CLASSIC:
									// only levels already unlocked can be started
									if (menu.getSelectedIndex() < game.getActiveLevel(2)) {
										changeState(STATE_GAME, GAME_PLAY, 3, true);
									}
									break;
								case MENU_PLAY_PUZZLE:
									if (menu.getSelectedIndex() < game.getActiveLevel(3)) {
										changeState(STATE_GAME, GAME_PLAY, 3, true);
									}
									break;
								case MENU_LANGUAGE:
									// The state change back to settings is requested before the
									// language switch is applied.
									changeState(STATE_MENU, MENU_SETTINGS, 2, false);
									changeLanguageForSelected();
									break;
								}
							}
							break;
						case MainScreen.KEY_SOFT2:
						case MainScreen.KEY_BACK:
							if (aEvent == 0) {
								switch (getGameSubState()) {
								// Back from the survival world choice returns to the difficulty
								// menu and skips the parent lookup.
								case MENU_SURVIVAL:
									changeState(STATE_MENU, MENU_LEVEL_DIFFICULTY, 1, false);
									return;
								case MENU_NEW:
									nick.commandBackAction();
									break;
								}
								// Otherwise back goes to the parent menu; the difficulty menu has
								// none, so it goes to the world map in campaign or to the continue
								// menu in survival.
								tmp = getPrevMenu(getGameSubState());
								if (tmp != -1) {
									changeState(STATE_MENU, tmp, 2, false);
								} else {
									switch (getGameSubState()) {
									case MENU_LEVEL_DIFFICULTY:
										if (gameMode == GameTemplate.CAMPAIGN) {
											changeState(STATE_MENU, MENU_CAMPAIGN, 2, false);
										} else {
											changeState(STATE_MENU, MENU_CONTINUE, 2, false);
										}
										break;
									}
								}
							}
							break;
						}
					}
				}
				break;
			case STATE_GAME:
				switch (getGameSubState()) {
				case GAME_PLAY:
					if (game.canDisplayQuickMenu()) {
						switch (aKeyCode) {
						case MainScreen.KEY_SOFT1:
						case MainScreen.KEY_MENU:
							// open the pause menu unless a tutorial or an in-game menu is shown
							if (!tutorial.isGameTutorial() && aEvent == 0
									&& !GameTemplate._showUnitSelectionMenu && !GameTemplate._showUnitUpgradeMenu
									&& !GameTemplate._showSummary) {
								changeState(STATE_GAME, GAME_PAUSE, 1, false);
							} else {
								game.handleKey(aKeyCode, aEvent);
							}
							break;

						default:
							game.handleKey(aKeyCode, aEvent);
							break;
						}
					} else {
						game.handleKey(aKeyCode, aEvent);
					}
					break;
				case GAME_PAUSE:
					if (aEvent != 1) {
						switch (aKeyCode) {
						case 12:
						case MainScreen.KEY_SOFT1:
						case MainScreen.KEY_FIRE:
							if (aEvent == 0) {
								// The selected row is resolved against the pause menu of the
								// current mode, since the two menus list different entries.
								if (gameMode == GameTemplate.CAMPAIGN) {
									tmp = getNextMenu(QMENU_PAUSE, menu.getSelectedIndex());
								} else {
									tmp = getNextMenu(QMENU_PAUSE_SURVIVAL, menu.getSelectedIndex());
								}
								switch (tmp) {
								case QMENU_PAUSE_RESUME:
									changeState(STATE_GAME, GAME_PLAY, 1, false);
									break;
								case QMENU_PAUSE_RESTART:
									// Restart and quit reset elixirs only in survival with elixirs
									// active. Resume leaves them.
									changeState(STATE_GAME, GAME_PLAY, 3, true);
									/* Reset Elixirs */
									if (GameTemplate._mode == GameTemplate.SURVIVAL && GameTemplate._elixirsActive) {
										itemsManager.resetElixirs();
									}
									break;
								case QMENU_PAUSE_BACKTOWORLDMAP:
									gameMode = GameTemplate.CAMPAIGN;
									changeState(STATE_MENU, MENU_CAMPAIGN, 1, true);
									break;
								case QMENU_PAUSE_MAIN:
									// The main menu will open on its first row.
									changeState(STATE_MENU, MENU_MAIN, 1, true);
									_menuPos = 0;
									if (GameTemplate._mode == GameTemplate.SURVIVAL && GameTemplate._elixirsActive) {
										itemsManager.resetElixirs();
									}
									break;
								case QMENU_PAUSE_AUDIO:
									// Toggles audio and rewrites the selected row's label.
									setAudio(!_player.isEnabled(), menu.getSelectedIndex());
									break;
								}
							}
							break;
						case MainScreen.KEY_UP:
						case MainScreen.KEY_DOWN:
							menu.keyPressed(aKeyCode);
							break;
						}
					}
					break;
				case GAME_WRAPPER:
					// Events 1 and 2 are ignored here.
					if (aEvent != 1 && aEvent != 2) {
						if (showPopup) {
							switch (aKeyCode) {
							case 9:
							case 15:
							case MainScreen.KEY_UP:
							case MainScreen.KEY_DOWN:
								popupWindow.keyPressed(aKeyCode);
								break;
							case 12:
							case MainScreen.KEY_SOFT1:
							case MainScreen.KEY_FIRE:
								// A command is sent only when the wrapper offered it in the latest
								// command list.
								if (findCommand(101)) {
									wc.menuAction(101);
								}
								break;
							case MainScreen.KEY_SOFT2:
								if (findCommand(102)) {
									wc.menuAction(102);
								}
								break;
							}
							break;
						}
						switch (aKeyCode) {
						case 9:
						case 15:
						case MainScreen.KEY_UP:
						case MainScreen.KEY_DOWN:
							wMenu.keyPressed(aKeyCode);
							break;
						case 12:
						case MainScreen.KEY_SOFT1:
						case MainScreen.KEY_FIRE:
							switch (wMenuType) {
							case 1:
								// Single choice marks the highlighted row and submits the table
								// with command 101.
								menuSelectionTab[wMenu.getSelectedIndex()] = true;
								wc.menuAction(101, menuSelectionTab);
								break;
							case 2:
								// Keys 12 and KEY_FIRE toggle the row. KEY_SOFT1 submits the table, with
								// command 101 tried before 107.
								switch (aKeyCode) {
								case 12:
								case MainScreen.KEY_FIRE: {
									// toggle the selected row
									boolean active = wMenu.getRowAt(wMenu.getSelectedIndex()).getCellAt(0).isActive();
									menuSelectionTab[wMenu.getSelectedIndex()] = !active;
									wMenu.getRowAt(wMenu.getSelectedIndex()).setActive(!active);
									break;
								}
								case MainScreen.KEY_SOFT1:
									if (findCommand(101)) {
										wc.menuAction(101, menuSelectionTab);
									} else if (findCommand(107)) {
										wc.menuAction(107, menuSelectionTab);
									}
									break;
								}
								break;
							case 4:
								// Text menus confirm with command 106 when it is offered.
								if (findCommand(106)) {
									wc.menuAction(106);
								}
								break;
							}
							break;
						case MainScreen.KEY_SOFT2:
							// Back prefers command 103 and falls back to 102.
							if (findCommand(103)) {
								wc.menuAction(103);
							} else if (findCommand(102)) {
								wc.menuAction(102);
							}
							break;
						}
					}
					break;
				}
				break;
			case STATE_INFO:
				if (aEvent == 0) {
					// Up and down scroll the info window; soft 1 returns to the main menu.
					switch (aKeyCode) {
					case 9:
					case 15:
					case MainScreen.KEY_UP:
					case MainScreen.KEY_DOWN:
						windowMenu.keyPressed(aKeyCode);
						break;
					case MainScreen.KEY_SOFT1:
						changeState(STATE_MENU, MENU_MAIN, 1, true);
						break;
					}
				}
				break;
			}
			break;
		}
	}


    @Override
    protected void thinkGame() {
        switch (getGameState()) {
            case STATE_INIT:
                // Startup waits until the canvas is ready before loading.
                if (isCanvasInitialized()) {
                    changeState(STATE_START, -1, 1, false);
                }
                break;
            case STATE_START:
                if (_stateStartLoaded) {
                    if (_defaultRms) {
                        // a default store with more than one language goes to state STATE_LANGUAGE for
                        // language choice; otherwise sub-state QUESTION_SOUND is handled by
                        // doSubStateQuestionSound.
                        if (languageCount > 1) {
                            changeState(STATE_LANGUAGE, -1, 1, true);
                            break;
                        } else {
                            changeState(STATE_QUESTION, QUESTION_SOUND, 1, true);
                            break;
                        }
                    } else {
                        // A store that already has data skips language choice and enters the sound
                        // question with transition 2.
                        changeState(STATE_QUESTION, QUESTION_SOUND, 2, true);
                        break;
                    }
                }
                break;
            case STATE_LOGO:
                // The logo is held for 2500 ms, then wiped over 1000 ms. At 500 ms into the wipe
                // the percentage is 50; past 1000 ms the splash follows.
                if (_logoShowEffect) {
                    if (System.currentTimeMillis() - _logoTime > 1000) {
                        // after the effect ends, the state only advances while the sub-state is
                        // LOGO_TQM, so the logo may hold at 100 percent.
                        if (getGameSubState() == LOGO_TQM) {
                            changeState(STATE_SPLASH, -1, 1, false);
                            break;
                        }
                    } else {
                        _logoEffectPercent = (int) ((System.currentTimeMillis() - _logoTime) * 100) / 1000;
                        break;
                    }
                } else if (System.currentTimeMillis() - _logoTime > 2500) {
                    _logoTime = System.currentTimeMillis();
                    _logoShowEffect = true;
                    break;
                }
                break;
            case STATE_SPLASH:
                // The prompt color flips every fifth tick.
                _timeBlink += 1;
                if (_timeBlink >= 5) {
                    _timeBlink = 0;
                    _showPressAnyKey = !_showPressAnyKey;
                    break;
                }
                break;
            case STATE_MENU:
                // The menu thinks on every tick; reward, shop and campaign screens also advance
                // their own animation.
                menu.think();
                if (isRewardMenu()) {
                    dailyReward.updatePhysics();
                    break;
                } else if (isShopMenu()) {
                    shopManager.think();
                    break;
                } else if (isCampaignMenu()) {
                    worldMap.think();
                    break;
                }
                break;
            case STATE_GAME:
                switch (getGameSubState()) {
                    case GAME_PLAY:
                        // A finished game returns to the main menu; a finished level goes to the
                        // world map, the walk-to-shop animation or the continue menu, unless the
                        // game asked for a restart.
                        game.think();
                        if (game.isGameFinished()) {
                            // both branches go to menu sub-state MENU_MAIN, so the mode makes no
                            // difference here.
                            if (game.getMode() == 1) {
                                changeState(STATE_MENU, MENU_MAIN, 1, true);
                                return;
                            }
                            changeState(STATE_MENU, MENU_MAIN, 1, true);
                            return;
                        } else if (game.isLevelFinished()) {
                            // elixirs are reset here in survival and again below when the player
                            // won, so a won level in survival resets them twice.
                            if (GameTemplate._mode == GameTemplate.SURVIVAL && GameTemplate._elixirsActive) {
                                itemsManager.resetElixirs();
                            }
                            // With no restart, campaign returns to the map or the shop animation,
                            // and survival to the continue menu or the shop animation, depending
                            // on _goToShop.
                            if (!GameTemplate.doRestart) {
                                if (gameMode == GameTemplate.CAMPAIGN) {
                                    if (!GameTemplate._goToShop) {
                                        changeState(STATE_MENU, MENU_CAMPAIGN, 1, true);
                                    } else {
                                        changeState(STATE_MENU, MENU_CAMPAIGN_ANIM, 1, true);
                                    }
                                } else if (!GameTemplate._goToShop) {
                                    changeState(STATE_MENU, MENU_CONTINUE, 1, true);
                                } else {
                                    changeState(STATE_MENU, MENU_CAMPAIGN_ANIM, 1, true);
                                }
                                if (GameTemplate.playerWon) {
                                    itemsManager.resetElixirs();
                                    return;
                                }
                                return;
                            }
                            if (GameTemplate.playerWon) {
                                itemsManager.resetElixirs();
                            }
                            // a restart re-enters gameplay sub-state GAME_PLAY instead of returning to
                            // the menu.
                            changeState(STATE_GAME, GAME_PLAY, 3, true);
                            return;
                        } else {
                            return;
                        }
                    default:
                        return;
                }
            case STATE_CONNECTION:
                long currTime = System.currentTimeMillis();
                // Elapsed time is summed from the previous tick; past 10000 ms a timeout message
                // opens the info window. Until then _lastTime moves forward.
                _timeCounter += currTime - _lastTime;
                // past 10000 ms the dialog opens under sub-state INFO_CONNECTION for HTTP and INFO_SMS_SENT for SMS;
                // doAction gives those the "Http" and "SMS" titles.
                if (_timeCounter > 10000) {
                    _message = "Connection timeout";
                    changeState(STATE_INFO, INFO_CONNECTION, 1, false);
                } else {
                    _lastTime = currTime;
                }
                waiter.think();
                break;
            case STATE_SMS:
                currTime = System.currentTimeMillis();
                // Same timeout accounting as the HTTP wait, ending in the SMS info window.
                _timeCounter += currTime - _lastTime;
                if (_timeCounter > 10000) {
                    _message = "Connection timeout";
                    changeState(STATE_INFO, INFO_SMS_SENT, 1, false);
                } else {
                    _lastTime = currTime;
                }
                waiter.think();
                break;
            default:
                return;
        }
    }

    @Override
    public void doAction(int state, int trans, int action) {
        String text;
        // Dispatches to the handler that owns the state or sub-state id; several menu ids share
        // doSubStateMenuGeneral, and the info and popup ids only fill windowMenu with _message.
        switch (state) {
            case APPLICATION_RUN:
                doAppRun(action);
                break;
            case 2:
                doAppInterrupt(action);
                break;
            case 3:
                doAppLandscape(action);
                break;
            case STATE_START:
                doStateStart(action, trans);
                break;
            case STATE_LANGUAGE:
                doStateLanguage(action, trans);
                break;
            case STATE_LOGO:
                doStateLogo(action, trans);
                break;
            case STATE_SPLASH:
                doStateSplash(action, trans);
                break;
            case STATE_MENU:
                doStateMenu(action, trans);
                break;
            case STATE_GAME:
                doStateGame(action, trans);
                break;
            case STATE_EXIT:
                doStateExit(action, trans);
                break;
            case STATE_CONNECTION:
                switch (action) {
                    case 0:
                        // Entry starts the wait timer, resets the spinner and sends the request;
                        // thinkGame watches for the timeout.
                        _lastTime = System.currentTimeMillis();
                        _timeCounter = 0;
                        waiter.reset();
                        text = "proba_http";
                        _http.send(text);
                        break;
                    default:
                        return;
                }
                break;
            case STATE_SMS:
                switch (action) {
                    case 0:
                        // Entry starts the wait timer and sends the message; thinkGame watches for
                        // the timeout.
                        _lastTime = System.currentTimeMillis();
                        _timeCounter = 0;
                        waiter.reset();
                        text = "proba sms";
                        _sms.send("+15550100000", 0, text);
                        break;
                    default:
                        return;
                }
                break;
            case STATE_WRAPPER:
                doStateWrapper(action, trans);
                break;
            case MENU_MAIN:
            case MENU_PLAY:
            case MENU_SETTINGS:
            case QMENU_PAUSE:
            case MENU_HOWTOPLAY:
            case QMENU_PAUSE_SURVIVAL:
            case QMENU_PAUSE_RESUME:
            case QMENU_PAUSE_RESTART:
            case QMENU_PAUSE_MAIN:
                doSubStateMenuGeneral(state, action, trans);
                break;
            case MENU_HIGHSCORES:
                doSubStateMenuHighscores(state, action);
                break;
            case MENU_HELP:
            case MENU_HELP_CLASSIC:
            case MENU_HELP_PUZZLE:
            case MENU_HELP_CONTROLS:
            case MENU_PLAY_CLASSIC:
            case MENU_PLAY_PUZZLE:
                doSubStateMenuGeneral(state, action, trans);
                break;
            case MENU_ABOUT:
            case MENU_CREDITS:
            case MENU_CONTROLS:
            case MENU_INSTRUCTIONS:
                doSubStateHelp(state, action);
                break;
            case MENU_LANGUAGE:
                doSubStateMenuLanguage(state, action, trans);
                break;
            case GAME_PLAY:
                doSubStateGamePlay(action, trans);
                break;
            case GAME_PAUSE:
                doSubStateGamePause(action, trans);
                break;
            case GAME_WRAPPER:
                doSubStateGameWrapper(action, trans);
                break;
            case QUESTION_SOUND:
                doSubStateQuestionSound(action, trans);
                break;
            case QUESTION_RESET:
                doSubStateQuestionReset(action, trans);
                break;
            case QUESTION_EXIT:
                doSubStateQuestionExit(action, trans);
                break;
            case QUESTION_SMS:
                switch (action) {
                    case 0:
                        // Sets the question text; STATE_QUESTION draws _message.
                        _message = "Do you want to send sms?";
                        break;
                    default:
                        return;
                }
                break;
            case LOGO_TQM:
                doSubStateLogoTQM(action, trans);
                break;
            case INFO_SMS_SENT:
                windowMenu.setText(_message, "SMS", 1, _sFont, _gFont, 17);
                break;
            case INFO_CONNECTION:
                windowMenu.setText(_message, "Http", 1, _sFont, _gFont, 17);
                break;
            case POPUP_SMS_RECEIVED:
                windowMenu.setText(_message, "SMS", 1, _sFont, _gFont, 17);
                break;
            case MENU_CAMPAIGN:
                doSubStateCampaign(state, action);
                break;
            case MENU_SURVIVAL:
                doSubStateSurvival(state, action);
                break;
            case MENU_CONTINUE:
                doSubStateContinue(state, action, trans);
                break;
            case MENU_SHOP_TYPE_SELECTION:
            case MENU_SHOP_CAMPAIGNS:
            case MENU_SHOP_DEFENCE_UNITS:
            case MENU_SHOP_ELIXIRS:
            case MENU_SHOP_GEMS:
            case MENU_SHOP_CASTLE_TYPE_SELECTION:
            case MENU_SHOP_CASTLE_DRAGONS:
            case MENU_SHOP_CASTLE_CATAPULTS:
            case MENU_SHOP_CASTLE_GATES:
                doSubStateShop(state, action);
                break;
            case MENU_LEVEL_DIFFICULTY:
                doSubStateLevelDifficulty(state, action);
                break;
            case MENU_REWARD:
                doSubStateReward(state, action);
                break;
            case MENU_ACHIEVEMENTS:
                doSubStateAchievements(state, action);
                break;
            case MENU_CAMPAIGN_ANIM:
                doSubStateCampaignAnim(state, action);
                break;
            default:
                return;
        }
    }

    private void doAppRun(int action) {
        switch (action) {
            case 0:
                // Action 0 resumes the game and action 1 pauses it.
                pause(false);
                return;
            case 1:
                pause(true);
                return;
            default:
                return;
        }
    }

    private void doAppInterrupt(int action) {
        switch (action) {
            case 0:
                // On interruption the music stops; on return the current track resumes and the
                // gems shop is notified.
                if (_player != null && _player.isEnabled()) {
                    _player.change(-1, 0, false);
                    return;
                }
                return;
            case 1:
                if (_player != null && _player.isEnabled()) {
                    _player.change(currAudio, -1, false);
                }
                ShopGems.backFromTapJoy();
                return;
            default:
                return;
        }
    }

    private void doAppLandscape(int action) {
        switch (action) {
            default:
        }
    }

    /**
     * Action 0 creates the wrapper link, player, SMS and HTTP connections and loading screen
     * sprites; action 1 loads game data and builds every menu and subsystem.
     */
    private void doStateStart(int action, int trans) {
        int delta;
        switch (action) {
            case 0:
                try {
                    if (Main.context == null) {
                        System.out.println("context jest nullem");
                    } else {
                        System.out.println("context NIE jest nullem: " + Main.context.toString());
                    }
                    // Main.context must be set before this call; a failure is only printed.
                    wc = WrapperController.getWrapperController(1, Main.context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                wc.setWrapperMenuProvider(this);
                wc.setWrapperEventListener(this);
                try {
                    delta = 0;
                    // The player is given the track names, starts at defaultVolume and reports
                    // events to notifySound.
                    _player = _factory.createPlayer(0, fileNames, _reader, delta);
                    _player.setListener(this);
                    _player.setVolume(defaultVolume);

                } catch (ClassNotFoundException e2) {
                    e2.printStackTrace();
                    log.error("class exception: " + translateException(e2));
                }
                try {
                    _sms = _factory.createSmsConnection(1);
                    _sms.setListener(this);
                } catch (ClassNotFoundException e22) {
                    e22.printStackTrace();
                    log.error("class exception: " + translateException(e22));
                }
                // delta is set to 1 just before the check, so the form and content headers are
                // always added.
                delta = 1;
                _http = _factory.createHttpConnection("http://www.google.pl", 1);
                _http.setListener(this);
                _http.setProperty("User-Agent", "Android OS 2.1");
                _http.setProperty("Connection", "Close");
                _http.setProperty("Accept-Language", getLocale());
                if (delta == 1) {
                    _http.setProperty("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
                    _http.setProperty("Content-Language", "en-US");
                    _http.setProperty("Content-Length", "0");
                    _http.setProperty("Accept", "application/octet-stream");
                }
                loader = new ProgressBarItem(width >> 1, height >> 1, 1, strings[19], 1, _sFont, _gFont);
                loader.setType(1);
                loader.setAnchor(3);
                loadLoadingSprites();
                setLoadingSpritesPositions();
                // must stay last in this step, because thinkGame leaves state STATE_START as soon as it
                // reads true.
                _stateStartLoaded = true;
                break;
            case 1:
                _tqmLogo = loadSprite(0);
                _tqmLogo.setPosition((width - _tqmLogo.getWidth()) / 2, (height - _tqmLogo.getHeight()) / 3);
                incProgress(8);
                // The game template is created before data is loaded because loadDataFromText,
                // loadDataFromFile and saveDefault all read or write through it.
                game = new GameTemplate(_gdata, this);
                incProgress(2);
                if (_defaultRms) {
                    log.debug("Default RMS");
                    saveDefault();
                    loadDataFromText();
                } else {
                    log.debug("Normal RMS");
                    loadDataFromFile();
                }
                // Icon margin is one and a half icon heights; 64-pixel icons give 96.
                iconMargin = icons.getHeight() + (icons.getHeight() / 2);
                // On a 480x800 screen menuX is 40, menuUpY 128 and menuDownY 570; menuSize is four
                // fifths of the height, 640.
                menuX = width / 12;
                menuUpY = (height << 2) / 25;
                menuDownY = height - ((menuUpY * 9) / 5);
                int[] menuSizes = new int[]{(height * 4) / 5, (height << 2) / 25};
                menuSize = menuSizes[0];
                menuUpY = menuSizes[1];
                fontWrapper = new FontWrapper(getSignature(getCurrLang()));
                setDefaultScrollbarColor();
                // The shared menu container, reused by every menu screen; it draws its own cursor
                // arrows and wraps selection at both ends.
                menu = new Container(getStdMenuWidth(), getStdMenuHeight(), 131) {
                    // draws the cursor sprite on both sides of the selected row's text
                    @Override
                    public void drawFocus(Graphics g) {
                        // in sub-state GAME_PAUSE the Container's own focus drawing is used instead of
                        // cursors.
                        if (MainLogic.getGameSubState() == GAME_PAUSE) {
                            super.drawFocus(g);
                            return;
                        }
                        int selectionShift;
                        Row selectedRow = getRowAt(getSelectedIndex());
                        String selectedRowString = selectedRow.getCellAt(0).toString();
                        // text is measured with the font it is drawn in; sub-state MENU_LANGUAGE and state STATE_LANGUAGE
                        // use the system font even when the graphic font is on.
                        if (isGraphicFont() && MainLogic.getGameSubState() != MENU_LANGUAGE && MainLogic.getGameState() != STATE_LANGUAGE) {
                            // Measures the selected text in the font it is drawn with so the
                            // arrows hug the text.
                            selectionShift = fontWrapper.stringWidth(selectedRowString);
                        } else {
                            selectionShift = _sFont.stringWidth(selectedRowString);
                        }
                        g.translate(0, getTransY());
                        menuCursorSprite.setTransform(0);
                        // Arrows sit on both sides of the centered text. With width 480, text 200
                        // wide, 32-pixel arrows and shift 0, the left arrow is at 240 minus 100
                        // minus 40, that is 100, and the right one at 100 plus 240 plus 8, that is
                        // 348.
                        menuCursorSprite.setPosition(((MainLogic.width / 2) - (selectionShift / 2)) - ((menuCursorSprite.getWidth() * 5) / 4) - getCursorShift(), selectedRow.getY() + ((selectedRow.getHeight() - menuCursorSprite.getHeight()) / 2));
                        menuCursorSprite.paint(g);
                        menuCursorSprite.setTransform(2);
                        menuCursorSprite.setPosition((selectionShift / 2) + (MainLogic.width / 2) + (menuCursorSprite.getWidth() / 4) + getCursorShift(), menuCursorSprite.getY());
                        menuCursorSprite.paint(g);
                        g.translate(0, -getTransY());
                        changeCursorShift(menuCursorSprite.getWidth() / 4);
                    }

                    // selection wraps around at both ends of the list
                    @Override
                    public void keyPressed(int keyCode) {
                        switch (keyCode) {
                            case MainScreen.KEY_UP:
                                if (getSelectedIndex() == 0) {
                                    setSelected(getRows().length - 1);
                                    updateNext();
                                    return;
                                }
                                prev();
                                return;
                            case MainScreen.KEY_DOWN:
                                if (getSelectedIndex() == getRows().length - 1) {
                                    setSelected(0);
                                    updatePrev();
                                    return;
                                }
                                next();
                                return;
                            default:
                                return;
                        }
                    }
                };
                setStdMenuParams(menu);
                initRowSpace();
                helpContainer = new Container(width, height, 154);
                FramedPaper.setContainerParams(helpContainer);
                incProgress(2);
                windowMenu = new Container(width - (menuX * 2), menuDownY - menuUpY, 131);
                incProgress(2);
                // The quick menu takes two thirds of the height, starting a quarter of the way
                // down.
                int[] menuSizes1 = new int[]{(height << 1) / 3, height / 4};
                qMenuSize = menuSizes1[0];
                qMenuUpY = menuSizes1[1];
                initMenu();
                waiter = new ProgressBarItem(width >> 1, height >> 1, 2, strings[37], 1, _sFont, _gFont);
                waiter.setPosition(width >> 1, height >> 1);
                waiter.setType(2);
                waiter.setAnchor(3);
                // Construction order follows dependencies: the world map needs the tutorial, the
                // shop needs both, the nick needs highscores, and the game template gets the
                // tutorial and reward after they exist.
                tutorial = new Tutorial(this);
                itemsManager = SecretItemsManager.getInstance();
                worldMap = new WorldMap(this, tutorial);
                shopManager = new ShopManager(this, worldMap, tutorial);
                dailyReward = new DailyReward(this);
                achievements = Achievements.createInstance(this);
                AbstractShop.setGameLogic(this);
                AbstractShop.setShopManager(shopManager);
                achivementStats = new AchivementStats(this);
                FramedPaper.initMargin();
                framedPaper = new FramedPaper();
                cheat = Cheat.getInstance();
                cheat.setGameLogic(this);
                cheat.setDailyReward(dailyReward);
                cheat.setWorldMap(worldMap);
                highscores = new Highscores(this);
                nick = new Nick(this, highscores);
                ((GameTemplate) game).setTutorial(tutorial);
                ((GameTemplate) game).setDailyReward(dailyReward);
                // Stored data is loaded only after every subsystem exists; elixir prices and the
                // continue entry depend on it.
                loadRMSData();
                itemsManager.updateElixirPrices();
                addMenuEntryToCampaignMenu(nick.isNickCreated());
                // Swipe thresholds scale with the screen: on 480x800 they are 100, 160 and 20.
                MAX_SWYPE_VERTICAL_SHIFT = height / 8;
                MIN_SWYPE_HORIZONTAL_SHIFT = width / 3;
                MIN_HORIZONTAL_SHIFT = width / 24;
                break;
            default:
                return;
        }

    }

    /**
     * For fontWrapper the spacing is negative, a sixth of the font height; a 24-pixel font gives
     * -4, while the system font version gives +4.
     */
    public static int getStdMenuRowSpace(FontWrapper f) {
        return -(f.getHeight() / 6);
    }

    public static int getStdMenuRowSpace(Font f) {
        return f.getHeight() / 6;
    }

    /**
     * Entry builds the language menu and its background, which drawGame paints with drawMenu; exit
     * applies the highlighted language.
     */
    private void doStateLanguage(int action, int trans) {
        switch (action) {
            case 0:
                initRowSpace();
                loadMenu(MENU_LANGUAGE);
                loadMenuSprites();
                setMenuGraphicsPositions();
                return;
            case 1:
                changeLanguageForSelected();
                return;
            default:
                return;
        }
    }

    private void doStateLogo(int action, int trans) {
        switch (action) {
            default:
                return;
        }
    }

    private void doStateSplash(int action, int trans) {
        switch (action) {
            case 0:
                // Loads the splash art centered on screen; exit releases it.
                splashSprite = loadSprite(163);
                splashSprite.setPosition((width - splashSprite.getWidth()) / 2, (height - splashSprite.getHeight()) / 2);
                return;
            case 1:
                disposeImage(163);
                splashSprite = null;
                return;
            default:
                return;
        }
    }

    private void doStateWrapper(int action, int trans) {
        switch (action) {
            case 0:
                // Music stops while the wrapper is shown, progress advances and the wrapper starts
                // in the current language.
                if (_player.isEnabled()) {
                    _player.change(-1, -1, false);
                }
                incProgress(10);
                setWrapperLanguage(currLang);
                wc.start();
                return;
            case 1:
                incProgress(10);
                // On leaving the wrapper the menu track resumes and the nicks are reconciled.
                currAudio = 0;
                if (_player.isEnabled()) {
                    _player.change(currAudio, -1, false);
                }
                incProgress(20);
                updateNicks();
                return;
            default:
                return;
        }
    }

    /**
     * Equal nicks change nothing. If the wrapper has none, the local nick is sent; if the local
     * nick is empty, the wrapper's is copied; otherwise the wrapper's wins, is saved and replaces
     * the nick on the highscores.
     */
    private void updateNicks() {
        if (!nick.getNickString().equals(wc.getNick())) {
            if (wc.getNick() == null || wc.getNick().equals("")) {
                wc.setNick(nick.getNickString());
            } else if (nick.isNickEmpty()) {
                nick.setNickString(wc.getNick());
            } else {
                nick.setNickString(wc.getNick());
                nick.saveNickToRMS();
                highscores.resetNickOnHighscores();
            }
        }
    }

    private void doStateMenu(int action, int trans) {
        switch (action) {
            case 0:
                menu.setVAnchor(2);
                // on the way to sub-states MENU_CAMPAIGN and MENU_CAMPAIGN_ANIM the menu sprites are not set up here.
                if (!(getGameNextSubState() == MENU_CAMPAIGN || getGameNextSubState() == MENU_CAMPAIGN_ANIM)) {
                    initMenuSprites();
                    break;
                }
                break;
            case 1:
                disposeMenuSprites();
                return;
            default:
                return;
        }
    }

    /**
     * Image ids match those released by disposeMenuSprites.
     */
    private void loadMenuSprites() {
        menuRightSprite = loadSprite(7);
        menuLeftSprite = loadSprite(8);
        menuSashSprite = loadSprite(12);
        menuFrrycSprite = loadSprite(29);
        menuHillSprite = loadSprite(23);
        menuEnskeletonSprite = loadSprite(35);
        menuCastleSprite = loadSprite(70);
        menuPathfSprite = loadSprite(106);
        menuCursorSprite = loadSprite(129);
        gradientMain = loadSprite(19);
    }

    public void setSashSpritePosition(Sprite sprite) {
        // Centered horizontally, with its top one seventh of its own height below the screen top.
        sprite.setPosition((width - sprite.getWidth()) / 2, sprite.getHeight() / 7);
    }

    public void setHillSpritePosition(Sprite sprite) {
        sprite.setPosition((width - sprite.getWidth()) / 2, height - sprite.getHeight());
    }

  private void setMenuGraphicsPositions() {

    // Side pieces and path sit on the bottom edge; the hill is centered at the bottom and the
    // castle stands on it, overlapping a tenth of its height.
    menuLeftSprite.setPosition(0, height-menuLeftSprite.getHeight());
    menuRightSprite.setPosition(width-menuRightSprite.getWidth(), height-menuRightSprite.getHeight());
    menuPathfSprite.setPosition((width-menuPathfSprite.getWidth())/2, height-menuPathfSprite.getHeight());

    setHillSpritePosition(menuHillSprite);
    menuCastleSprite.setPosition((width-menuCastleSprite.getWidth())/2, menuHillSprite.getY()-(menuCastleSprite.getHeight()*9/10));

    // yStone is the ground line, six twenty-fifths of the left piece's height above the bottom;
    // the characters stand relative to it.
    int yStone = height-menuLeftSprite.getHeight()*6/25;
    menuFrrycSprite.setPosition(menuFrrycSprite.getWidth()/5, yStone-menuFrrycSprite.getHeight()*4/5);
    menuEnskeletonSprite.setPosition(width-menuEnskeletonSprite.getWidth()-menuEnskeletonSprite.getWidth()/10, yStone-menuEnskeletonSprite.getHeight()/2);

    setSashSpritePosition(menuSashSprite);
  }

  public void initMenuSprites() {
    loadMenuSprites();
    setMenuGraphicsPositions();
  }

  public void disposeMenuSprites() {
    disposeImage(106); 
    disposeImage(70); 
    disposeImage(35); 
    disposeImage(23); 
    disposeImage(29); 
    disposeImage(12); 
    disposeImage(8); 
    disposeImage(7); 
    disposeImage(19); 

    gradientMain = null;
    menuRightSprite = null;
    menuLeftSprite = null;
    menuSashSprite = null;
    menuFrrycSprite = null;
    menuHillSprite = null;
    menuEnskeletonSprite = null;
    menuCastleSprite = null;
    menuPathfSprite = null;
  }

  public static void playFx(int fxId) {
    // Silent when the music volume is zero or audio is off. Freeze, win and lose play at 0.6,
    // sword attacks at 0.2, everything else at 0.4.
    if (_player.getMusicVolume() != 0.0f && _player.isEnabled()) {
      if (fxId == soundFreeze || fxId == soundWin || fxId == soundLose) {
        soundFx.play(fxId, 0.6f, 0.6f, 1, 0, 1.0f);
      } else if (fxId == soundSwordAttacks[0] || fxId == soundSwordAttacks[1]) {
        soundFx.play(fxId, 0.2f, 0.2f, 1, 0, 1.0f);
      } else {
        soundFx.play(fxId, 0.4f, 0.4f, 1, 0, 1.0f);
      }
    }
  }

  private void doStateGame(int action, int trans) {

    switch(action) {

      case 0:

        // Picks a gameplay track from 1 to 3: the remainder of a random int by 3 lies between -2
        // and 2, its absolute value between 0 and 2, plus one.
        currAudio = Math.abs(rand.nextInt() % 3) + 1;
        if (_player.isEnabled()) {
          _player.change(currAudio, -1, false);
        }

        if (soundFx == null){
          // At most five sounds at once on the music stream; the ten samples load only the first
          // time.
          soundFx = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);

          soundBowAttack      = soundFx.load(Main.context, R.drawable.bow_attack, 1);
          soundCastleAttack   = soundFx.load(Main.context, R.drawable.castle_attack, 1);
          soundCatapult       = soundFx.load(Main.context, R.drawable.catapult, 1);
          soundDragon         = soundFx.load(Main.context, R.drawable.dragon, 1);
          soundFight          = soundFx.load(Main.context, R.drawable.fight, 1);
          incProgress(10);

          soundFreeze         = soundFx.load(Main.context, R.drawable.freeze, 1);
          soundExplosion      = soundFx.load(Main.context, R.drawable.explosion, 1);
          soundLose           = soundFx.load(Main.context, R.drawable.lose, 1);
          soundSwordAttacks[0]= soundFx.load(Main.context, R.drawable.sword_attack, 1);
          soundSwordAttacks[1]= soundFx.load(Main.context, R.drawable.sword_attack2, 1);
          soundWin            = soundFx.load(Main.context, R.drawable.win, 1);
          incProgress(10);
        }

        // Game sprites are stored in GameTemplate statics, which the game reads while playing; the
        // exit step releases them.
        GameTemplate.cursorTile             = loadSprite(218);
        GameTemplate.upgradeLevelIcon    = loadSprite(269);
        GameTemplate.knight                 = loadSprite(181);
        GameTemplate.archer                 = loadSprite(180);
        GameTemplate.sorcerer               = loadSprite(170);
        GameTemplate.paladin                = loadSprite(171);
        GameTemplate.elf                    = loadSprite(175);
        GameTemplate.warlock                = loadSprite(168);
        incProgress(5);

        GameTemplate.padlock                = loadSprite(130);
        GameTemplate.gate                   = loadSprite(208);
        incProgress(5);

        GameTemplate.orc                    = loadSprite(189);
        GameTemplate.skeleton               = loadSprite(178);
        GameTemplate.witch                  = loadSprite(201);
        GameTemplate.demon                  = loadSprite(191); 
        incProgress(5);

        GameTemplate.iceElemental           = loadSprite(169);
        GameTemplate.fireElemental          = loadSprite(173);
        GameTemplate.deathKnight            = loadSprite(176);
        GameTemplate.ghost                  = loadSprite(212);
        GameTemplate.drake                  = loadSprite(203);
        incProgress(5);

        GameTemplate.lvlstars               = loadSprite(275);
        GameTemplate.poison                 = loadSprite(253);
        GameTemplate.fire                   = loadSprite(231);
        GameTemplate.ice                    = loadSprite(197);
        GameTemplate.aura                   = loadSprite(187);
        GameTemplate.fxDeathMoney           = loadSprite(172);
        incProgress(5);

        GameTemplate.pasekUI                = loadSprite(190);
        GameTemplate.marker                 = loadSprite(245);
        GameTemplate.iconsUI                = loadSprite(244);
        GameTemplate.summaryIcons           = loadSprite(88);
        GameTemplate.icoCastle              = loadSprite(135);
        GameTemplate.icoCrystal             = loadSprite(151);
        GameTemplate.separator              = loadSprite(277);
        GameTemplate.waveBoss               = loadSprite(213);
        GameTemplate.waveHeads              = loadSprite(199);
        GameTemplate.castleResist           = loadSprite(204);
        GameTemplate.potions                = loadSprite(209);
        GameTemplate.rewardBackground       = loadSprite(1);
        incProgress(5);

        GameTemplate.paperup                = loadSprite(195);
        GameTemplate.paperedge              = loadSprite(239);
        GameTemplate.specialityWindow       = loadSprite(87);
        GameTemplate.specialities           = loadSprite(54);
        GameTemplate.wzorek                 = loadSprite(113);
        GameTemplate.statsLineBg            = loadSprite(116);
        GameTemplate.priceWindow            = loadSprite(220);
        GameTemplate.textWindow             = loadSprite(39);
        GameTemplate.unitChooser            = loadSprite(202);
        GameTemplate.statsIcons             = loadSprite(248);

        GameTemplate.upgradeSelection       = loadSprite(207);
        GameTemplate.arrow                  = loadSprite(274);
        GameTemplate.arrowElf               = loadSprite(270);
        GameTemplate.achivment              = loadSprite(164);
        GameTemplate.achivtxt1              = loadSprite(107);
        GameTemplate.achivtxt2              = loadSprite(149);
        GameTemplate.achivshadow            = loadSprite(109);
        GameTemplate.achivshadow2           = loadSprite(66);

        GameTemplate.victory                = loadSprite(177);

        GameTemplate.gradientSms            = loadSprite(17);

        ((GameTemplate)game).setQuickMenuSize(menu);

        // The campaign loads the pause menu; survival loads its own.
        if (gameMode == GameTemplate.CAMPAIGN) {
          loadMenu(QMENU_PAUSE);
        }
        else {
          loadMenu(QMENU_PAUSE_SURVIVAL);
        }
        incProgress(2);

        try {

          // These two are created directly from named resource files rather than through
          // loadSprite; a failure is only printed.
          GameTemplate.resistline             = Image.createImage("/"+Resources.imgNames[243]+".png"); 
          GameTemplate.statsLine              = Image.createImage("/"+Resources.imgNames[119]+".png"); 

        } catch (Exception e) {
          e.printStackTrace();
        }
        incProgress(10);

        // Only the active dragon's sprites and effects are loaded, for id 1, 2 or 3.
        if (SecretItemsManager.getInstance().getActiveDragon() == 1) {
          GameTemplate.wyvern                 = loadSprite(185);
          GameTemplate.wyvernfx               = loadSprite(267);
        }
        else if (SecretItemsManager.getInstance().getActiveDragon() == 2) {
          GameTemplate.dragon                 = loadSprite(188);
          GameTemplate.dragonfx1              = loadSprite(226);
        }
        else if (SecretItemsManager.getInstance().getActiveDragon() == 3) {
          GameTemplate.hydra                  = loadSprite(174);
          GameTemplate.hydrafx                = loadSprite(266);
        }

        // The first active machine in slot order decides which of the three is loaded.
        if (SecretItemsManager.getInstance().getCatapults()[0].isActive()) {
          GameTemplate.catapult               = loadSprite(196);
          GameTemplate.catapultfx             = loadSprite(250);
        }
        else if (SecretItemsManager.getInstance().getCatapults()[1].isActive()) {
          GameTemplate.ballista               = loadSprite(200);
          GameTemplate.ballistafx             = loadSprite(246);
        }
        else if (SecretItemsManager.getInstance().getCatapults()[2].isActive()) {
          GameTemplate.cannon                 = loadSprite(186);
          GameTemplate.cannonfx               = loadSprite(240);
        }

        GameTemplate.portal               = loadSprite(205);

        GameTemplate.facebookLogo                = loadSprite(90);
        incProgress(10);

        break;

      case 1:

        // The shared menu gets its standard size back after the game template used it.
        menu.setSize(getStdMenuWidth(), getStdMenuHeight());

        // Menu music resumes as the game screen closes.
        currAudio = 0; 
        if (_player.isEnabled()) {
          _player.change(currAudio, -1, false);
        }

        disposeImage(218);
        disposeImage(182);
        disposeImage(181);
        disposeImage(180);
        disposeImage(170);
        incProgress(5);

        disposeImage(171);
        disposeImage(175);
        disposeImage(168);
        incProgress(5);

        disposeImage(130);
        disposeImage(208); 
        disposeImage(189);
        disposeImage(178);
        disposeImage(201);
        disposeImage(191); 
        incProgress(5);

        disposeImage(169);
        disposeImage(173);
        disposeImage(176);
        disposeImage(212);
        disposeImage(203); 
        incProgress(5);

        disposeImage(271); 
        disposeImage(273);
        disposeImage(272);
        disposeImage(275); 
        disposeImage(268);
        incProgress(5);

        disposeImage(279);
        disposeImage(278);
        disposeImage(231);
        disposeImage(197);
        disposeImage(187);
        disposeImage(172); 
        incProgress(5);

        disposeImage(185);
        disposeImage(188);
        disposeImage(174);
        disposeImage(267);
        disposeImage(226);
        disposeImage(266);
        incProgress(5);

        disposeImage(196);
        disposeImage(200);
        disposeImage(186);
        disposeImage(250);
        disposeImage(246);
        disposeImage(240);

        GameTemplate.disposeThemeGfx(0);
        incProgress(5);

        disposeImage(190); 
        disposeImage(245); 
        disposeImage(244);
        disposeImage(88);
        disposeImage(151);
        disposeImage(135);
        disposeImage(88);
        disposeImage(243);
        disposeImage(277);
        disposeImage(213);
        disposeImage(199);
        disposeImage(204);
        disposeImage(209);
        disposeImage(1);
        incProgress(5);

        disposeImage(195);
        disposeImage(239);
        disposeImage(87);
        disposeImage(54);
        disposeImage(113); 
        disposeImage(39); 
        disposeImage(116); 
        disposeImage(220);
        disposeImage(202);
        disposeImage(248);

        disposeImage(274);
        disposeImage(270);
        disposeImage(207);
        disposeImage(253);
        disposeImage(164);
        disposeImage(107);
        disposeImage(149);
        disposeImage(109);
        disposeImage(66);
        disposeImage(116);
        disposeImage(177);

        disposeImage(17);
        GameTemplate.gradientSms            = null;

        disposeImage(179);
        disposeImage(22);
        incProgress(5);

        disposeImage(205);
        disposeImage(90);

        // References are cleared after the images are disposed so nothing keeps the released
        // images alive.
        GameTemplate.floorTile              = null;
        GameTemplate.cursorTile             = null;
        GameTemplate.roadTile               = null;
        GameTemplate.upgradeLevelIcon    = null;
        GameTemplate.knight                 = null;
        GameTemplate.archer                 = null;
        GameTemplate.sorcerer               = null;
        GameTemplate.paladin                = null;
        GameTemplate.elf                    = null;
        GameTemplate.warlock                = null;
        GameTemplate.padlock                = null;
        GameTemplate.gate                   = null;
        GameTemplate.orc                    = null;
        GameTemplate.skeleton               = null;
        GameTemplate.witch                  = null;
        GameTemplate.demon                  = null;
        GameTemplate.iceElemental           = null;
        GameTemplate.fireElemental          = null;
        GameTemplate.deathKnight            = null;
        GameTemplate.ghost                  = null;
        GameTemplate.drake                  = null;
        incProgress(5);

        GameTemplate.shadow                 = null;
        GameTemplate.bubblesAnim            = null;
        GameTemplate.lvlstars               = null;
        GameTemplate.poison                 = null;
        GameTemplate.fire                   = null;
        GameTemplate.ice                    = null;
        GameTemplate.aura                   = null;
        GameTemplate.fxDeathMoney           = null;

        GameTemplate.pasekUI                = null;
        GameTemplate.marker                 = null;
        GameTemplate.iconsUI                = null;
        GameTemplate.summaryIcons           = null;
        GameTemplate.icoCrystal             = null;
        GameTemplate.icoCastle              = null;
        GameTemplate.resistline             = null;
        GameTemplate.separator              = null;
        GameTemplate.waveBoss               = null;
        GameTemplate.waveHeads              = null;
        GameTemplate.castleResist           = null;
        GameTemplate.potions                = null;
        GameTemplate.rewardBackground       = null;

        GameTemplate.paperup                = null;
        GameTemplate.paperedge              = null;
        GameTemplate.specialityWindow       = null;
        GameTemplate.specialities           = null;
        GameTemplate.wzorek                 = null;
        GameTemplate.statsLineBg            = null;
        GameTemplate.priceWindow            = null;
        GameTemplate.textWindow             = null;
        GameTemplate.unitChooser            = null;
        GameTemplate.statsIcons             = null;

        GameTemplate.upgradeSelection       = null;
        GameTemplate.arrow                  = null;
        GameTemplate.arrowElf               = null;
        GameTemplate.achivment              = null;
        GameTemplate.achivtxt1              = null;
        GameTemplate.achivtxt2              = null;
        GameTemplate.achivshadow            = null;
        GameTemplate.achivshadow2           = null;
        GameTemplate.statsLine              = null;

        GameTemplate.victory                = null;
        GameTemplate.defeat                 = null;

        GameTemplate.wmShop                 = null;

        GameTemplate.castle                 = null;
        GameTemplate.castleFlag             = null;
        GameTemplate.wyvern                 = null;
        GameTemplate.dragon                 = null;
        GameTemplate.hydra                  = null;

        GameTemplate.wyvernfx               = null;
        GameTemplate.dragonfx1              = null;
        GameTemplate.hydra                  = null;
        GameTemplate.hydrafx                = null;

        GameTemplate.catapult               = null;
        GameTemplate.ballista               = null;
        GameTemplate.cannon                 = null;
        GameTemplate.catapultfx             = null;
        GameTemplate.ballistafx             = null;
        GameTemplate.cannonfx               = null;

        GameTemplate.portal               = null;
        GameTemplate.facebookLogo                = null;

        // Every entry of the game's object table is cleared before GameTemplate.clear.
        for (int i = 0; i < GameTemplate.objects.length; i++) {
          GameTemplate.objects[i] = null;
        }
        incProgress(5);

        GameTemplate.clear();
        incProgress(5);

        break;
    }
  }

  private void doStateExit(int action, int trans) {

    switch (action) {

      case 0:

        System.out.println("doStateExit");

        // Music stops, the wrapper is asked to quit, the SMS connection closes and the loading
        // sprites are released before the application finishes.
        if (_player.isEnabled() == true) {
          _player.change(-1, 0, false);
        }

        try {
          // If the wrapper cannot quit, the application finishes here and continues the cleanup
          // below.
          wc.quit ();
        } catch(Exception ex) {
          System.out.println("doStateExit ex="+ex.toString());
          finish();
          System.out.println("wrapper exception quit");
        }

        try {
          _sms.closeClient();
          _sms.closeServer();
        } catch (IOException e) {
          e.printStackTrace();
        } catch (IllegalArgumentException e) {
          e.printStackTrace();
        }

        disposeImage(105);
        disposeImage(144);
        disposeImage(143);
        loadingCastleSprite = null;
        loadingFlag1Sprite = null;
        loadingFlag2Sprite = null;

        finish();
        break;
    }
  }

  private void doSubStateLogoTQM(int action, int trans) {

    switch (action) {

      case 0:

        // Entry starts the hold phase with the wipe at zero.
        _logoShowEffect = false;
        _logoTime       = System.currentTimeMillis();
        _logoEffectPercent = 0;

        break;
    }
  }

  private void doSubStateMenuGeneral(int state, int action, int trans) {
    boolean success;

    switch (action) {
      case 0:

        // Entry builds the menu and selects the remembered row.
        loadMenu(state);

        menu.setSelected(_menuPos);

        // When coming back from substate QUESTION_EXIT, the content is also scrolled to the restored row.
        if (getGamePrevSubState() == QUESTION_EXIT) {
          scrollContentToCurrResult(_menuPos, menu);
        }

        break;

      case 1:

        // In states MENU_PLAY_CLASSIC and MENU_PLAY_PUZZLE the highlighted row index becomes gameLevel, so level numbers follow
        // menu order.
        if (state == 41 || 
            state == 42) {

          gameLevel = menu.getSelectedIndex();
        }

        // Going back keeps this menu's index in its parent so the cursor lands on the entry that
        // opened it; for example leaving MENU_HOWTOPLAY returns the main menu cursor to row 1.
        // Other transitions reset it to row 0.
        success = (trans == 2);

        if (success) {
          _menuPos = getIndexMenu(state);
        }
        else {
          _menuPos = 0;
        }
        break;
    }
  }

  /**
   * Transition 2 advances to the next level and saves before init; 3 starts the current level
   * fresh and closes the pause menu; 1 resumes from pause.
   */
  private void doSubStateGamePlay(int action, int trans) {
    switch (action) {
      case 0:
        if (trans == 2) {
          log.debug("next level");
          gameLevel ++;
          game.save(1, false);
          incProgress(4);
          log.debug("init game mode=" + gameMode + " , level=" + gameLevel);
          game.init(gameMode, gameLevel, gameDifficulty);
          incProgress(8);
        }
        else if (trans == 3) {
          log.debug("init game mode=" + gameMode + " , level=" + gameLevel);
          game.init(gameMode, gameLevel, gameDifficulty);
          quickMenu = false;
          incProgress(8);
        }
        else if (trans == 1) {
          quickMenu = false;
          game.pauseGame(false);
        }
        break;
    }
  }

  private void doSubStateGamePause(int action, int trans) {
    switch (action) {
      case 0:
        // The pause flag routes pointer input to the pause menu until play resumes.
        quickMenu = true;
        game.pauseGame(true);
        break;
    }
  }

  private void doSubStateGameWrapper(int action, int trans) {
    switch (action) {
      case 0:
        switch (trans) {
          default:
            break;
        }
        break;
    }
  }

  private void doSubStateQuestionSound(int action, int trans) {
    switch (action) {
      case 0:
        // Entry sets the question text; exit enables or disables audio from the transition code.
        _message   = strings[23];
        break;
      case 1:
        if (trans == 1) {
          _player.enable(true);
        }
        else {
          _player.enable(false);
        }
        break;
    }
  }

  private void doSubStateQuestionReset(int action, int trans) {
    switch (action) {
      case 0:
        _message   = strings[36];
        break;
      case 1:
        // Exit returns the settings cursor to the reset entry; a yes answer, transition 1, resets
        // the nick and highscores.
        _menuPos = getIndexMenu(MENU_RESET);

        if (trans == 1) {
          nick.resetNickParams();
          resetRMSSettings();
        }
        break;
    }
  }

  public void resetRMSSettings() {
    // Clears highscores and then adds or removes the continue entry to match the nick.
    highscores.resetHighscoresParams();
    addOrRemoveMenuEntryInCampaignMenu();
  }

	public int getSurvivalWorld1SpriteY() {
		return worldSpriteY;
	}

	/**
	 * The rows step by height plus gap; with worldSpriteY 272, height 48 and gap 6, the worlds
	 * start at 272, 326 and 380.
	 */
	public int getSurvivalWorld2SpriteY() {
		return worldSpriteY + worldSpriteHeight + worldSpriteSpace;
	}

	public int getSurvivalWorld3SpriteY() {
		return worldSpriteY + worldSpriteHeight * 2 + worldSpriteSpace * 2;
	}

	/**
	 * Resets every subsystem for a new game, zeroes the kill and finish counters in memory and in
	 * the store, advances progress, and ends with resetRMSSettings.
	 */
	public void resetRMSSettingsByNew() {
		incProgress(2);
		achievements.resetAchievementsParams();
		incProgress(4);
		dailyReward.resetDailyRewardParams();
		incProgress(6);
		worldMap.resetWorldMapParams();
		incProgress(8);
		tutorial.resetTutorialParams();
		incProgress(10);
		shopManager.resetShopParams();
		incProgress(12);
		SecretItemsManager.getInstance().resetSecretItemsParams();
		incProgress(14);
		achivementStats.resetAchievementsToDraw();
		achivementStats.killedOrks = 0;
		achivementStats.killedSkeletons = 0;
		achivementStats.killedElementals = 0;
		achivementStats.killedWiches = 0;
		achivementStats.killedGhosts = 0;
		achivementStats.killedDrakes = 0;
		achivementStats.killedEnemies = 0;
		achivementStats.finishedOnNormal = 0;
		_gdata.save(achivementStats.killedOrks, RMS_KILLED_ORKS);
		_gdata.save(achivementStats.killedSkeletons, RMS_KILLED_SKELETONS);
		_gdata.save(achivementStats.killedElementals, RMS_KILLED_ELEMENTALS);
		_gdata.save(achivementStats.killedWiches, RMS_KILLED_WITCHES);
		_gdata.save(achivementStats.killedGhosts, RMS_KILLED_GHOSTS);
		_gdata.save(achivementStats.killedDrakes, RMS_KILLED_DRAKES);
		_gdata.save(achivementStats.killedEnemies, RMS_KILLED_ENEMIES);
		_gdata.save(achivementStats.finishedOnNormal, RMS_FINISH_GAME_NORMAL);
		incProgress(16);
		resetRMSSettings();
	}

	private void doSubStateQuestionExit(int action, int trans) {
		switch (action) {
		case 0:
			_message = strings[35];
			break;

		case 1:
			// Exit returns the main menu cursor to the exit entry.
			_menuPos = getIndexMenu(MENU_EXIT);

			break;
		}
	}

	/**
	 * Draws parts plus one bars, each per percent of its stripe; transition 0 gives horizontal
	 * bars and 1 vertical ones. With height 800 and 20 parts the stripe is 40 pixels, so at 50
	 * percent 20-pixel bars start every 40 pixels.
	 */
	private void drawEffect(Graphics g, int trans, int parts, int per, int color) {
		g.setColor(color);
		int tmp, i;
		switch (trans) {
		case 0:
			tmp = height / parts;
			for (i = 0; i < parts + 1; ++i) {
				g.fillRect(0, i * tmp, width, (tmp * per) / 100);
			}
			break;

		case 1:
			tmp = width / parts;
			for (i = 0; i < parts + 1; ++i) {
				g.fillRect(i * tmp, 0, (tmp * per) / 100, height);
			}
			break;
		}
	}

	@Override
	public void drawGame(Graphics g) {
		// System states are drawn first and replace the game; otherwise the game state picks the
		// screen and the cheat overlay is drawn last.
		switch (getSystemState()) {
		case 2:
			// clear the screen
			g.setColor(0xffffffff);
			g.fillRect(0, 0, width, height);
			// print the string
			g.setColor(0xff000000);
			drawString(g, strings[10], halfWidth, height / 3, Graphics.HCENTER | Graphics.TOP, _sFont);
			icons.setFrame(0);
			icons.setPosition(1, height - icons.getHeight() - 1);
			icons.paint(g);
			break;

		case 3:
			// clear the screen
			g.setColor(0xffffffff);
			// The landscape notice uses the tmp dimensions rather than width and height.
			g.fillRect(0, 0, tmpWidth, tmpHeight);
			int size = 25;
			int gap = 25;
			g.setColor(0xffff0000);
			g.fillRect(gap, gap, tmpWidth - size * 2, tmpHeight - gap * 2);
			// print the string
			g.setColor(0xff000000);
			drawString(g, strings[102], tmpHalfWidth, tmpHeight / 3, Graphics.HCENTER | Graphics.TOP, _sFont);
			break;
		case STATE_POPUP: {
			// clear the screen
			g.setColor(0xffffffff);
			g.fillRect(0, 0, width, height);

			windowMenu.setPosition(getStdMenuX(), getStdMenuY());
			windowMenu.draw(g);
			icons.setFrame(0);
			icons.setPosition(0, height - icons.getHeight());
			icons.paint(g);
		}
			break;
		default: // draw the game
			switch (getGameState()) {
			// State 0 is the loading screen with castle, flags and progress bar.
			case 0:
				g.setColor(0xffffffe3);
				g.fillRect(0, 0, width, height);
				drawLoadingSprites(g);
				break;
			case STATE_INIT:
			case STATE_START:
				g.setColor(0xffffffff);
				g.fillRect(0, 0, width, height);
				break;
			case STATE_LANGUAGE:
				drawMenu(g);
				icons.setFrame(0);
				icons.setPosition(0, height - icons.getHeight());
				icons.paint(g);
				break;
			case STATE_QUESTION:
				switch (getGameSubState()) {
				case QUESTION_SOUND:
				case QUESTION_RESET:
				case QUESTION_EXIT:
				case QUESTION_SMS:
					g.setColor(0xffffffff);
					g.fillRect(0, 0, width, height);
					g.setColor(0xff000000);
					break;
				}
				drawString(g, _message, halfWidth, height / 3, Graphics.HCENTER | Graphics.TOP, _sFont);
				icons.setFrame(0);
				icons.setPosition(0, height - icons.getHeight());
				icons.paint(g);
				icons.setFrame(1);
				icons.setPosition(width - icons.getWidth(), height - icons.getHeight());
				icons.paint(g);
				break;
			case STATE_LOGO:
				switch (getGameSubState()) {
				case LOGO_TQM:
					g.setColor(0xffffffff);
					g.fillRect(0, 0, width, height);
					_tqmLogo.paint(g);
					drawEffect(g, 0, 20, _logoEffectPercent, 0xffffffff);
					break;
				}
				break;
			case STATE_SPLASH: { // draw the bg
				g.setColor(0xffffffff);
				g.fillRect(0, 0, width, height);

				splashSprite.paint(g);

				if (_showPressAnyKey)
					g.setColor(0xFFFF8501);
				else
					g.setColor(0xff000000);

				// the text block sits at the bottom of the screen
				String[] warpText = Container.wrapText(strings[365], width, _sFont);
				// The wrapped text block is measured as lines of font height plus a quarter-height
				// gap between lines; three 20-pixel lines take 70 pixels, so the text starts 70
				// pixels above the bottom.
				int height2 = warpText.length * _sFont.getHeight() + (warpText.length - 1) * _sFont.getHeight() / 4;
				int startY = height - (height2);
				drawString(g, strings[365], width / 2, startY, Graphics.HCENTER | Graphics.TOP, _sFont);
			}
				break;
			case STATE_MENU:

				// Campaign, shop and achievement screens draw their own soft key icons, so they
				// return before the icons below.
				if (isCampaignMenu()) {
					worldMap.draw(g);
					cheat.draw(g);
					return;
				} else if (isShopMenu()) {
					shopManager.draw(g);
					cheat.draw(g);
					return;
				} else if (isHighscoresContent()) {
					drawMenuSpritesWithoutTitleAndCharacters(g);
					highscores.draw(g);
				} else if (isRewardMenu()) {
					dailyReward.draw(g);
				} else if (isAchievementsMenu()) {
					drawMenuSpritesWithoutTitleAndCharacters(g);
					achievements.draw(g);
					cheat.draw(g);
					return;
				} else if (isLevelDifficultyMenu()) {
					if (gameMode == GameTemplate.CAMPAIGN) {
						worldMap.draw(g);
					} else {
						drawMenuSpritesWithoutTitleAndCharacters(g);
					}
					framedPaper.drawMenuFramedPaper(g);
					castleSprite.paint(g);
					g.setColor(0xffc8bc7a);
					g.drawLine(FramedPaper.menuLineX1, highscoresLine1Y, FramedPaper.menuLineX2, highscoresLine1Y);

					fontWrapper.drawString(g, castleString, width / 2, castleStringY, Graphics.HCENTER | Graphics.TOP);

					g.setColor(0xffc8bc7a);
					g.drawLine(FramedPaper.menuLineX1, highscoresLine2Y, FramedPaper.menuLineX2, highscoresLine2Y);

					// Centers a star plus the score text: the star takes one and a half star
					// widths and the text follows. With width 480, a 20-pixel star and 140-pixel
					// text, drawing starts at 155 and the text at 185.
					int stringStartX = (width - (starSprite.getWidth() * 3 / 2) - _sFont.stringWidth(levelHighscore)) / 2;
					int starX = stringStartX + (starSprite.getWidth() * 3 / 2);
					int starY = highscoresLine2Y + (highscoresLine2Y - highscoresLine1Y - fontWrapper.getHeight()) / 2;
					g.setFont(_sFont);
					g.setColor(0xff8f4400);
					g.drawString(levelHighscore, starX, starY, Graphics.TOP | Graphics.LEFT);
					starSprite.setPosition(stringStartX, (_sFont.getHeight() - starSprite.getHeight()) / 2 + starY);
					starSprite.paint(g);

					if (gameMode == GameTemplate.SURVIVAL) {
						menu.setPosition(menu.getX(), menu.getY());
						menu.draw(g);
					} else {
						drawGemsToWin(g);
					}
				} else if (isSurvivalMenu()) {
					menu.setPosition(menu.getX(), menu.getY());
					menu.draw(g);
					drawMenuSpritesWithoutTitleAndCharacters(g);
					framedPaper.drawMenuFramedPaper(g);
					drawMenuTitle(g, getMenuFramedPaperTitleY(framedPaper));
					g.setColor(0xffc8bc7a);
					g.drawLine(FramedPaper.menuLineX1, survivalLine1Y, FramedPaper.menuLineX2, survivalLine1Y);
					int saveClipX = g.getClipX();
					int saveClipY = g.getClipY();
					int saveClipW = g.getClipWidth();
					int saveClipH = g.getClipHeight();

					// Each world is clipped to its visible rectangle so its border never shows,
					// and the caller's clip is restored afterwards.
					g.setClip(worldSpriteX, getSurvivalWorld1SpriteY(), worldSpriteWidth, worldSpriteHeight);
					world1Sprite.paint(g);
					g.setClip(worldSpriteX, getSurvivalWorld2SpriteY(), worldSpriteWidth, worldSpriteHeight);
					world2Sprite.paint(g);
					g.setClip(worldSpriteX, getSurvivalWorld3SpriteY(), worldSpriteWidth, worldSpriteHeight);
					world3Sprite.paint(g);
					g.setClip(saveClipX, saveClipY, saveClipW, saveClipH);

					g.drawLine(FramedPaper.menuLineX1, survivalLine2Y, FramedPaper.menuLineX2, survivalLine2Y);
					int selectedIndex = menu.getSelectedIndex();
					int leftX = 0;
					int centerY = 0;
					int rightX = 0;
					// cursor arrows on both sides of the selected world
					switch (selectedIndex) {
					case 0:
						leftX = world1Sprite.getX();
						rightX = world1Sprite.getX() + world1Sprite.getWidth() - menuCursorSprite.getWidth();
						centerY = world1Sprite.getY() + (world1Sprite.getHeight() - menuCursorSprite.getHeight()) / 2;
						break;
					case 1:
						leftX = world2Sprite.getX();
						rightX = world2Sprite.getX() + world2Sprite.getWidth() - menuCursorSprite.getWidth();
						centerY = world2Sprite.getY() + (world2Sprite.getHeight() - menuCursorSprite.getHeight()) / 2;
						break;
					case 2:
						leftX = world3Sprite.getX();
						rightX = world3Sprite.getX() + world3Sprite.getWidth() - menuCursorSprite.getWidth();
						centerY = world3Sprite.getY() + (world3Sprite.getHeight() - menuCursorSprite.getHeight()) / 2;
						break;
					}
					menuCursorSprite.setTransform(0);
					menuCursorSprite.setPosition(leftX - getCursorShift(), centerY);
					menuCursorSprite.paint(g);
					menuCursorSprite.setTransform(2);
					menuCursorSprite.setPosition(rightX + getCursorShift(), centerY);
					menuCursorSprite.paint(g);
				} else if (isHelpMenu()) {
					setMenuScrollbarColor();
					drawMenuSpritesWithoutTitleAndCharacters(g);
					framedPaper.drawMenuFramedPaper(g);
					drawMenuTitle(g, getMenuFramedPaperTitleY(framedPaper));
					helpContainer.setPosition(helpContainer.getX(), helpContainer.getY());
					helpContainer.draw(g);
				} else if (isNewMenu()) {
					drawMenuSprites(g);
					g.setColor(0xff8f4400);
					g.drawString(strings[368], MainLogic.width / 2, Main.getNickEditTextVMargin(), Graphics.HCENTER | Graphics.BOTTOM);
				} else {
					if (nick.isConfirmationWindow()) {
						drawMenu(g);
						nick.drawConfirmationWindow(g);
					} else {
						drawMenu(g);
					}
				}
				// These screens show the enter icon; every screen except the main menu and the
				// reward screen shows the back icon.
				switch (getGameSubState()) {
				case MENU_MAIN:
				case MENU_PLAY:
				case MENU_SETTINGS:
				case QMENU_PAUSE:
				case MENU_HOWTOPLAY:
				case QMENU_PAUSE_SURVIVAL:
				case MENU_CAMPAIGN:
				case MENU_SURVIVAL:
				case MENU_NEW:
				case MENU_CONTINUE:
				case QMENU_PAUSE_RESUME:
				case QMENU_PAUSE_RESTART:
				case QMENU_PAUSE_BACKTOWORLDMAP:
				case QMENU_PAUSE_MAIN:
				case MENU_LEVEL_DIFFICULTY:
				case MENU_REWARD:
				case MENU_CAMPAIGN_ANIM:
					drawEnterIcon(g);
					break;
				case MENU_HELP:
				case MENU_PLAY_CLASSIC:
				case MENU_PLAY_PUZZLE:
				case MENU_LANGUAGE:
					drawEnterIcon(g);
					break;
				}
				if (getGameSubState() != MENU_MAIN && getGameSubState() != MENU_REWARD) {
					drawBackIcon(g);
				}
				break;

			case STATE_GAME:
				// The background color follows the theme: 15 grass, 16 ice, any other lava.
				if (GameTemplate._theme == 15) {
					g.setColor(GAME_GRASS_TILE_COLOR);
				} else if (GameTemplate._theme == 16) {
					g.setColor(GAME_ICE_TILE_COLOR);
				} else {
					g.setColor(GAME_LAVA_TILE_COLOR);
				}
				g.fillRect(0, 0, width, height);
				game.draw(g);

				// While text window state TEXT_SENDING_SMS shows a text window or summary, no icons or menus
				// are drawn over the game.
				if (GameTemplate._textWindowState == GameTemplate.TEXT_SENDING_SMS && (GameTemplate._showTextWindow || GameTemplate._showSummary))
					break;
				switch (getGameSubState()) {
				case GAME_PLAY:
					// The menu icon shows only without a tutorial or UI bar, and the back icon
					// only while a unit menu is open or a unit is being placed.
					if (!game.isTutorialActive() && !GameTemplate._showUiBar) {
						icons.setPosition(0, height - icons.getHeight());
						icons.setFrame(0);
						icons.paint(g);
					}
					if (GameTemplate._showUnitSelectionMenu || GameTemplate._showUnitUpgradeMenu || GameTemplate._placeUnit) {
						if (!GameTemplate._showUiBar
								&& !((GameTemplate._textWindowState == GameTemplate.TEXT_SMS_ERROR || GameTemplate._textWindowState == GameTemplate.TEXT_SMS_OK)
										&& GameTemplate._showTextWindow)) {
							icons.setFrame(1);
							icons.setPosition(width - icons.getWidth(), height - icons.getHeight());
							icons.paint(g);
						}
					}
					break;

				case GAME_PAUSE:
					((GameTemplate) game).drawQuickMenu(g, menu);
					icons.setPosition(0, height - icons.getHeight());
					icons.setFrame(0);
					icons.paint(g);
					break;
				case GAME_WRAPPER: {
					drawWrapperMenu(g);
				}
					break;
				}
				break;

			case STATE_EXIT:
				// clear the screen
				g.setColor(0xffffffff);
				g.fillRect(0, 0, width, height);
				break;

			case STATE_CONNECTION:
				// clear the screen
				g.setColor(0xffffffff);
				g.fillRect(0, 0, width, height);
				waiter.draw(g);
				break;

			case STATE_INFO: {
				// clear the screen
				g.setColor(0xffffffff);
				g.fillRect(0, 0, width, height);

				windowMenu.setPosition(getStdMenuX(), getStdMenuY());
				windowMenu.draw(g);

				icons.setFrame(0);
				icons.setPosition(0, height - icons.getHeight());
				icons.paint(g);
			}
				break;
			case STATE_SMS:
				// clear the screen
				g.setColor(0xffffffff);
				g.fillRect(0, 0, width, height);
				waiter.draw(g);
				break;
			case STATE_WRAPPER:
				drawWrapperMenu(g);
				break;
			}

			if (cheat != null)
				cheat.draw(g);

		}
	}

	@Override
	protected void pause(boolean pause) {
		super.pause(pause);
		if (game != null) {
			game.pauseGame(pause);
		}
	}

	/**
	 * Switches audio, starts or stops music, and rewrites the audio row at idx with the new label.
	 */
	private void setAudio(boolean on, int idx) {
		_player.enable(on);
		if (on) {
			_player.change(currAudio, -1, false);
		} else {
			_player.change(-1, -1, false);
		}
		// The label is upper-cased for the graphic font, except in substate GAME_PAUSE, where the plain
		// label is used.
		if (isGraphicFont() && getGameSubState() != GAME_PAUSE) {
			menu.replaceContentAt(idx, 0, getMenuAudioOptionName(on).toUpperCase());
		} else {
			menu.replaceContentAt(idx, 0, getMenuAudioOptionName(on));
		}
	}

	/**
	 * Registers the root font, then each language with its diacritical font, and binds them; the
	 * graphic font built in the constructor depends on this.
	 */
	private void createLanguages() {
		languageCount = 0;

		addRootFont(new int[] { 0xe9 });
		languageCount++;

		addLanguage(7);

		addDiacriticalFont(7, new int[] { 0xe9 });
		languageCount++;

		addLanguage(1);
		addDiacriticalFont(1, new int[] { 0x00FB });
		languageCount++;

		addLanguage(9);
		addDiacriticalFont(9, new int[] { 0xde });
		languageCount++;

		addLanguage(5);
		addDiacriticalFont(5, new int[] { 0xed });
		languageCount++;

		addLanguage(4);
		addDiacriticalFont(4, new int[] { 0xeb });
		languageCount++;

		addLanguage(8);
		addDiacriticalFont(8, new int[] { 0xe9 });
		languageCount++;

		addLanguage(11);
		addDiacriticalFont(11, new int[] { 0xe9 });
		languageCount++;

		addLanguage(0);
		addDiacriticalFont(0, new int[] { 0x0109 });
		languageCount++;

		addLanguage(14);
		addDiacriticalFont(14, new int[] { 0xe9 });

		bindFonts();

	}

	/**
	 * Falls back to en-US when the locale property is missing or cannot be read.
	 */
	private String getLocale() {
		String locale = "en-US";
		try {
			String loc = System.getProperty("microedition.locale");
			if (loc != null) {
				locale = loc;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return locale;
	}

	public String getNick() {
		return nick.getNickString();
	}

	@Override
	public void rewardForAuthorization() {
	}

	public void requestQuit() {
		changeState(STATE_EXIT, -1, 1, false);
	}

	public VirtualGood[] getCurrVirtualGoods() {
		return currVirtualGoods;
	}

	/**
	 * Only states STATE_GAME and STATE_WRAPPER react; all other states ignore the request.
	 */
	public void requestContinue() {
		switch (getGameState()) {
		case STATE_GAME:
			changeState(STATE_GAME, GAME_PLAY, 0, false);
			break;
		case STATE_WRAPPER:
            Main.hideWrapperMenu();

			// Goods are fetched and sorted ascending before the gem quantity is refreshed.
			currVirtualGoods = wc.getVirtualGoods();
			sortVirtualGoodsByQuantity(currVirtualGoods);
			itemsManager.updateGemsQuantity();
			changeState(STATE_MENU, MENU_MAIN, 1, true);
			break;
		}
	}

	@Override
	public int gamesPlayed() {
		return _gamesPlayed;
	}

	/**
	 * The counter is saved immediately, so it survives an unexpected exit.
	 */
	public void resetGamesPlayed() {
		_gamesPlayed = 0;
		_gdata.save(_gamesPlayed, RMS_GAMES_PLAYED);
	}

	public void incGamesPlayed() {
		_gamesPlayed++;
		_gdata.save(_gamesPlayed, RMS_GAMES_PLAYED);
	}

	public boolean downloadImages() {
		return true;
	}

	public WrapperController getWrapperController() {
		return wc;
	}

	public void createTabs(TabControl[] tabs) {
		Main.createTabs(tabs);
	}

	public void createMainMenu(String[] strings, ButtonControl[] bcs, WCommand[] wcs) {
		// Each callback remembers its command list so later key handling can check which commands
		// are available.
		wCommands = wcs;
		Main.showMainMenu(strings, bcs, wcs);
	}

    public void createListMenu(String title, int[] iconsID, String[] labels, boolean forceNativeMenu, WCommand[] wcs) {
        Bitmap[] icons;
        wCommands = wcs;
        // A native menu is shown without icons; otherwise icon ids are mapped to resource images.
        if (forceNativeMenu) {
            Main.showListMenu(title, null, labels, forceNativeMenu, wcs);
        } else {
            if (iconsID != null) {
                icons = new Bitmap[iconsID.length];
            } else {
                icons = null;
            }
            if (icons != null) {
                // Map wrapper icon ids to the menu icon images
                for (int i = 0; i < icons.length; i++) {
                    try {
                        // Ids without a mapping, and images that fail to load, leave a null icon
                        // in their slot.
                        switch (iconsID[i]) {
                            case 0x03:
                                icons[i] = Image.createImage("/" +Resources.imgNames[121]+".png").getBitmap();
                                break;
                            case 0x04:
                                icons[i] = Image.createImage("/" +Resources.imgNames[122]+".png").getBitmap();
                                break;
                            case 0x08:
                                icons[i] = Image.createImage("/" +Resources.imgNames[125]+".png").getBitmap();
                                break;
                            case 0x09:
                                icons[i] = Image.createImage("/" +Resources.imgNames[123]+".png").getBitmap();
                                break;
                            case 0x0a:
                                icons[i] = Image.createImage("/" +Resources.imgNames[124]+".png").getBitmap();
                                break;
                            case 0x0b:
                                icons[i] = Image.createImage("/" +Resources.imgNames[120]+".png").getBitmap();
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            Main.showListMenu(title, icons, labels, forceNativeMenu, wcs);
        }
    }

    public void createTextMenu(String title, ButtonControl bc, WCommand[] wcs) {
        wCommands = wcs;
        for (int i = 0; i < wcs.length; i++)
            System.out.println("wcs[" + i + "]: " + wcs[i].id);
        Main.showTextMenu(title, bc, wcs);

    }

    public void createLeaderboard(String title, int size, String[] ranks, String[] nicknames, String[] scores, WCommand[] wcs) {
        System.out.println("createLeaderboard");
        wCommands = wcs;
        Main.showLeaderboards(title, size, ranks, nicknames, scores, wcs);
    }

    public void createRecommendMenu(String titleString, String numberFieldLabel, String smsText, WCommand[] wcs, String param) {
        System.out.println("createRecommendMenu");
        wCommands = wcs;
        Main.showRecommendMenu(titleString, numberFieldLabel, smsText, wcs, param);
    }

    public void createUserForm(String title, String[] fieldNames, String[] fieldValues, int[] fieldTypes, WCommand[] wcs, String[] extras) {
        System.out.println("createUserForm");
        wCommands = wcs;
         Main.showProfileMenu(title, fieldNames, fieldValues, fieldTypes, wcs, extras);
    }

    public void commandAction(int commandType) {
        System.out.println("commandAction: " + commandType);

        // Only command type 3 in the recommend menu, type 6, changes the view.
        switch (commandType) {
            case 0x03:
                switch (wMenuType) {
                    case 6:

                        Main.changeView("nextView", 0);
                        break;
                }
                break;
        }
    }

    public void createProgressBar(String message, WCommand[] wcs) {
        System.out.println("createProgressBar");
        Main.showProgressBar(message);
        wCommands = wcs;
    }

    public void updateProgressBar(int progress) {

    }

    public void showPopup(String title, String message, WCommand[] wcs) {
        System.out.println("showPopup");
        Main.showPopup(title, message, wcs);
        wCommands = wcs;
    }

    public boolean goToURL(String url) {
        System.out.println("goToUrl: " + url);
        boolean goToUrl = false;
        try {
            goToUrl = super.goToUrl(url);
        } catch (ConnectionNotFoundException e) {
            e.printStackTrace();
        }
        return goToUrl;
    }

    public boolean acceptRewardForAuthorization() {
        return false;
    }


    public void smsNotify(int status) {
        System.out.println("smsNotify");


        // The order of checks matters. Game state STATE_WRAPPER and STATE_GAME take precedence over a pending shop
        // SMS, and only an SMS outside all three contexts reaches the score branches.
        if (getGameState() == STATE_WRAPPER) {
            if (status == 1)
                Main.showSmsSentPopup("SMS has been sent", "OK");
            else
                Main.showSmsSentPopup("Error sending sms", "OK");

        } else if (getGameState() == STATE_GAME) {

            ((GameTemplate) game).onSmsSent(status);
        } else if (ShopGems.smsSending) {
            shopManager.getShopGems().onSmsSent(status);

        } else if (status == 1) {

            ((GameTemplate) game).sendingScore = false;

        } else {

            _message = strings[290];

            changeState(STATE_INFO, INFO_SMS_SENT, 0, false);


        }
    }


    /**
     * False when no command list is set or the id is not in it.
     */
    public boolean findCommand(int wcommand) {
        if (wCommands != null && wCommands.length > 0) {
            for (int i = 0; i < wCommands.length; i++) {
                if (wCommands[i].id == wcommand)
                    return true;
            }
        }
        return false;
    }

    /**
     * False for a null or empty array or a missing value.
     */
    public boolean findValue(int[] tab, int v) {
        if (tab != null && tab.length > 0) {
            for (int i = 0; i < tab.length; i++) {
                if (tab[i] == v)
                    return true;
            }
        }
        return false;
    }

    private void drawWrapperMenu(Graphics g) {

    }

    /**
     * Decodes a base64 string into an image; returns null if decoding or creation fails.
     */
    public static Image getImageFromString(String s) {
        Image img = null;
        try {
            ByteArrayInputStream bis = new ByteArrayInputStream(com.lannolor.wrapper.Utils.decodeBase64(s));
            img = Image.createImage(bis);
            bis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return img;
    }

    /**
     * Scales each colour channel by the given percentage and returns an opaque copy.
     */
    public static Image createGrayImage(Image img, int percentage) {
        int[] imgTab = new int[img.getWidth() * img.getHeight()];
        img.getRGB(imgTab, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());
        for (int i = 0; i < imgTab.length; i++) {

            int red = (imgTab[i] & 0xff0000) >> 16;
            int green = (imgTab[i] & 0xff00) >> 8;
            int blue = (imgTab[i] & 0xff);

            red = (red * percentage / 100) << 16;
            green = (green * percentage / 100) << 8;
            blue = (blue * percentage / 100);
            imgTab[i] = 0xff000000 + red + green + blue;
        }
        return Image.createRGBImage(imgTab, img.getWidth(),
                img.getHeight(), false);
    }
}
