package com.lannolor.fantasydefense;

import android.media.SoundPool;
import com.lannolor.agave.IHttpConnection;
import com.lannolor.agave.ISMSConnection;
import com.lannolor.agave.ISound;
import com.lannolor.agave.MainLogic;
import com.lannolor.agave.menu.Container;
import com.lannolor.agave.menu.ProgressBarItem;
import com.lannolor.agave.net.IHttpListener;
import com.lannolor.agave.net.ISMSListener;
import com.lannolor.agave.system.log.ILoggerListener;
import com.lannolor.agave.system.log.Logger;
import com.lannolor.agave.system.sound.ISoundListener;
import com.lannolor.agave.ui.Sprite;
import com.lannolor.fantasydefense.game.AchivementStats;
import com.lannolor.fantasydefense.menu.Achievements;
import com.lannolor.fantasydefense.menu.Cheat;
import com.lannolor.fantasydefense.menu.DailyReward;
import com.lannolor.fantasydefense.menu.Highscores;
import com.lannolor.fantasydefense.menu.Nick;
import com.lannolor.fantasydefense.menu.WorldMap;
import com.lannolor.fantasydefense.shop.ShopManager;
import com.lannolor.fantasydefense.shop.secret.SecretItemsManager;
import com.lannolor.wrapper.VirtualGood;
import com.lannolor.wrapper.WCommand;
import com.lannolor.wrapper.WrapperController;
import com.lannolor.wrapper.WrapperEventListener;
import com.lannolor.wrapper.WrapperMenuProvider;
import java.util.Random;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * Central logic class. Besides extending MainLogic, it listens for sound, SMS, HTTP, logger and
 * wrapper events and provides the wrapper's menus, so one instance receives all of these
 * callbacks.
 */
public class GameLogic extends MainLogic implements ISoundListener, ISMSListener, 
		IHttpListener, ILoggerListener,
		WrapperEventListener, WrapperMenuProvider
{
	WrapperController wc;
	/**
	 * These W_MENU_TYPE values are blank final instance fields, as is ICON_MARGIN below. Java
	 * requires each to be assigned exactly once on every constructor path, and none can change
	 * afterwards.
	 */
	final int W_MENU_TYPE_MAIN;
	final int W_MENU_TYPE_LIST_SINGLE_CHOICE;
	final int W_MENU_TYPE_LIST_MULTIPLE_CHOICE;
	final int W_MENU_TYPE_FORM;
	final int W_MENU_TYPE_TEXT;
	final int W_MENU_TYPE_LEADERBOARD;
	final int W_MENU_TYPE_RECOMMEND;

	WCommand[] wCommands;
	int currSelected;
 
	Container wMenu;
	int wMenuType;
	int wMenuWidth;
	Sprite wIcons;
	final int ICON_MARGIN;
 
	String[] formParams;
	String[] title;

	int headerHeight;
	int footerHeight;
	int contentHeight;
	int iconWidth;
	int iconHeight;
	private int iconMargin;
	int menuCols;
	int menuRows;
	String[] menuLabels;
	Image[] menuIconsImg;
	Image[] menuIconsImgDark;
	boolean[] menuSelectionTab;
	Sprite menuLogo;
	Image newsImage;


	/**
	 * Both strings are compile-time constants. The id is joined into the URL at compile time, and
	 * both values are inlined into any class that reads them, so changing the id means rebuilding
	 * those classes too.
	 */
	public static final String FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";
	public static final String FACEBOOK_APP_URL =
		"http://www.facebook.com/apps/application.php?id=" + FACEBOOK_APP_ID;

	/**
	 * These GAME_ colors are public, static and not final, so any code may replace them at runtime
	 * and every reader sees the new value. Every color in this class has 0xFF in its top byte.
	 */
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
	 * These static ints have no initializer, so they are 0 until some code assigns them.
	 */
	public static int MAX_SWYPE_VERTICAL_SHIFT;
    public static int MIN_SWYPE_HORIZONTAL_SHIFT;   
    public static int MIN_HORIZONTAL_SHIFT;

	public static AchivementStats achivementStats;
	public static WorldMap worldMap;
	private int gameMode;

	/**
	 * No two values collide across the menu, quick-menu, pause, game, question, info, popup and
	 * logo ids in this class. A new id should take a number none of them uses.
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

	/**
	 * The campaign highscore ids for worlds 1 to 3 are 248 to 250, and the campaign total sits
	 * just before them at 247.
	 */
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
	 * The world map level ids run without gaps from 218 to 238, so level n has the value
	 * MENU_WM_LEVEL1 + n - 1. For example, level 10 is 227.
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
	/**
	 * Survival worlds 1 to 3 are 257 to 259, one apart in world order.
	 */
	public static final int MENU_SURVIVAL_WORLD_1 = 257;
	public static final int MENU_SURVIVAL_WORLD_2 = 258;
	public static final int MENU_SURVIVAL_WORLD_3 = 259;
	public static final int MENU_CHOOSE_THEME = 260;
	public static final int MENU_CAMPAIGN_ANIM = 261;
	/**
	 * Campaign worlds 1 to 3 are 262 to 264, one apart in world order.
	 */
	public static final int MENU_CAMPAIGN_WORLD_1 = 262;
	public static final int MENU_CAMPAIGN_WORLD_2 = 263;
	public static final int MENU_CAMPAIGN_WORLD_3 = 264;

	public static final int GAME_WRAPPER = 73;
	/**
	 * This key belongs to the same number space as the RMS_ keys further down. It fills slot 60,
	 * between RMS_CURR_SHOP_TIP_NUMBER (59) and RMS_FINISH_GAME_NORMAL (61). A new key needs a
	 * value none of them uses.
	 */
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
	 * State ids run from 11 to 26 and are all distinct. 25 is not used.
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


	/**
	 * TEXT_COLOR and MENU_SCROLLBAR_COLOR hold the same value as GAME_BROWN_TEXT_COLOR, and
	 * DESC_BG_COLOR matches GAME_SUMMARY_DARK_BG_COLOR. They are separate constants, so
	 * reassigning the GAME_ field leaves these unchanged.
	 */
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
	 * The TRANS_ groups reuse the same numbers. TRANS_BACKWARD, TRANS_NO and TRANS_NEXT_LEVEL are
	 * all 2, and 1 and 3 repeat across groups too. A value only has meaning alongside the group it
	 * came from. TRANS_FORWARD is 0.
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
	 * RMS keys count up from 0, and -1 marks an undefined key. Every key in this class has a
	 * distinct value.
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
    
    /**
     * The secret item keys run without gaps from 17 to 42, grouped as campaigns, dragons,
     * catapults, gates, defence units and then elixirs. That puts the elixir block at 31 to 42.
     */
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
     * 10*1000 gives 10000. SMS_TIMEOUT below has the same value.
     */
    private static final int HTTP_TIMEOUT = 10*1000;


	private static final String SMS_NUMBER	= "+10000000000";
	private static final String URL = "http://www.google.pl";
	private static final int SMS_PORT = 0;
	private static final int SMS_TIMEOUT = 10*1000;

	// mobile country codes and their matching country and currency
	private static final String CODE_RUSSIA = "250";
	/**
	 * These three blocks are parallel by country. The mobile code, the two-letter country and the
	 * currency string appear in the same order in each.
	 */
	private static final String CODE_UKRAINA = "255";
	private static final String CODE_BELARUS = "257";
	private static final String CODE_AZERBAIJAN = "400";
	private static final String CODE_KAZAKHSTAN = "401";

	private static final String COUNTRY_RUSSIA = "RU";
	private static final String COUNTRY_UKRAINA = "UA";
	private static final String COUNTRY_BELARUS = "BY";
	private static final String COUNTRY_AZERBAIJAN = "AZ";
	private static final String COUNTRY_KAZAKHSTAN = "KZ";

	/**
	 * The Russia and Belarus currency strings are identical escape sequences.
	 */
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

	public static final String[] fileNames = {"menu", "game1", "game2", "game3"};
	public static final int musicFileCount = 3;
	private static final String _ext = ".mid";

///////////////////////////////////////////////////////////////////////////
//	VARIABLES
///////////////////////////////////////////////////////////////////////////

	/* How much languages ? */
	public static int languageCount;

	private static int menuX;
	private static int menuUpY;
	private static int menuDownY;
	private static int menuSize;
	private static int qMenuUpY;
	private static int qMenuDownY;
	private static int qMenuSize;


	/**
	 * Holds exactly two sound ids, at indexes 0 and 1.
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
	 * Because this flag is static, it is shared by every instance and outlives any single
	 * GameLogic object within the process. The other static fields here behave the same way.
	 */
	private static boolean _stateStartLoaded = false;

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

    
	private static final int TIME_SHOW_LOGO_EFFECT = 1000;
	private static final int TIME_SHOW_LOGO_FULL = 2500;
	private static final int TIME_BLINK = 5;

	private int _timeBlink;
	private boolean _showPressAnyKey;

	private long _logoTime;

	private IHttpConnection _http;

	private ISMSConnection _sms;
	private static ISound _player;

	private Command cmdSoft1;
	private Command cmdSoft2;

	private FontWrapper fontWrapper;
	private int _menuPos;
	private String menuTitle;

	public static Font _sFont;
	public static int _sFontHeight;
	private Highscores highscores;
	private Sprite splashSprite;
	private SecretItemsManager itemsManager;
	private VirtualGood[] currVirtualGoods;
	private Achievements achievements;
	ProgressBarItem connectionProgress;
	private DailyReward	dailyReward;
	private ShopManager shopManager;

	private Sprite menuFrrycSprite;
	private Sprite menuPathfSprite;
	private Sprite menuLeftSprite;
	private Sprite menuRightSprite;
	private Sprite menuSashSprite;
	private Sprite menuEnskeletonSprite;
	private Sprite menuCastleSprite;
	private Sprite menuHillSprite;

	private Sprite gradientMain;
	private Sprite crystalIconSprite;
	private Sprite menuCursorSprite;
	private Sprite starSprite;
	private FramedPaper framedPaper;
	private Container helpContainer;
	private Container menu;
	Container popupWindow;
	private ProgressBarItem waiter;
	private Sprite _tqmLogo;

	private Tutorial tutorial;
	private Sprite loadingSprite;
	private ProgressBarItem loader;

	private int survivalLine1Y;
	private int highscoresLine1Y;
	private int survivalLine2Y;
	private int highscoresLine2Y;

	private Sprite castleSprite;
	private String castleString;
	private int castleStringY;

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

	private Sprite world1Sprite;
	private Sprite world2Sprite;
	private Sprite world3Sprite;
	private int worldSpriteX;
	private int worldSpriteY;
	private int worldSpriteSpace;
	private int worldSpriteHeight;
	private int worldSpriteWidth;
	boolean showPopup;
	Sprite notice;

    /**
     * Null until an array is assigned. A new boolean array starts with every entry false.
     */
    boolean notifications[];

	private String levelHighscore;
    int _gamesPlayed;
 
	private int gameDifficulty;
    private int gameLevel;
}
