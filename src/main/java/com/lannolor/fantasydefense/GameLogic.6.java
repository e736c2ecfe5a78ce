package com.lannolor.fantasydefense;
import com.lannolor.agave.IData;
import com.lannolor.agave.IHttpConnection;
import com.lannolor.agave.IReader;
import com.lannolor.agave.ISMSConnection;
import com.lannolor.agave.ISound;
import com.lannolor.agave.ISystemFactory;
import com.lannolor.agave.MainLogic;
import com.lannolor.agave.menu.Container;
import com.lannolor.agave.menu.ProgressBarItem;
import com.lannolor.agave.menu.Row;
import com.lannolor.agave.net.IHttpListener;
import com.lannolor.agave.net.ISMSListener;
import com.lannolor.agave.system.log.ILoggerListener;
import com.lannolor.agave.system.log.Logger;
import com.lannolor.agave.system.sound.ISoundListener;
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
import com.lannolor.fantasydefense.shop.secret.SecretItemsManager;
import com.lannolor.wrapper.WrapperController;
import com.lannolor.wrapper.WrapperEventListener;
import com.lannolor.wrapper.WrapperMenuProvider;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * main state machine: thinkGame runs each tick for the current state, and doAction runs on state
 * changes with the action code of the step.
 */
public class GameLogic extends MainLogic implements ISoundListener, ISMSListener, IHttpListener, ILoggerListener,
        WrapperEventListener, WrapperMenuProvider {
    public static int MAX_SWYPE_VERTICAL_SHIFT;
    public static int MIN_HORIZONTAL_SHIFT;
    public static int MIN_SWYPE_HORIZONTAL_SHIFT;
    public static int defaultVolume;
    public static int languageCount;
    private static ISound _player;
    public static Font _sFont;
    //achievement
    public static AchivementStats achivementStats;
    //world map
    public static WorldMap worldMap;
    public static final String[] fileNames = new String[]{"menu", "game1", "game2", "game3"};
    private static final Logger log = Logger.getLogger("GameLogic");
    private static boolean _stateStartLoaded = false;
    private IHttpConnection _http;
    private long _lastTime;
    private int _logoEffectPercent;
    private boolean _logoShowEffect;
    private long _logoTime;
    private boolean _showPressAnyKey;
    private ISMSConnection _sms;
    private int _timeBlink;
    private long _timeCounter;
    private Sprite _tqmLogo;
    private Achievements achievements;
    private Cheat cheat;
    //daily reward
    private DailyReward dailyReward;
    private FontWrapper fontWrapper;
    //framed paper
    private FramedPaper framedPaper;
    private IGame game;
    private int gameMode;
    //gradient image
    private Sprite gradientMain;
    private Container helpContainer;
    private Highscores highscores;
    private int iconMargin;
    //item manager
    private SecretItemsManager itemsManager;
    private ProgressBarItem loader;
    private Container menu;
    //menu sprites
    private Sprite menuCastleSprite;
    private Sprite menuCursorSprite;
    private Sprite menuEnskeletonSprite;
    private Sprite menuFrrycSprite;
    private Sprite menuHillSprite;
    private Sprite menuLeftSprite;
    private Sprite menuPathfSprite;
    private Sprite menuRightSprite;
    private Sprite menuSashSprite;
    private Nick nick;
    //shop
    private ShopManager shopManager;
    private Sprite splashSprite;
    private Tutorial tutorial;
    private ProgressBarItem waiter;
    WrapperController wc;
    private Container windowMenu;
    private String _message;
    private int currAudio;
    private ISystemFactory _factory;
    private IReader _reader;
    private IData _gdata;
    private boolean _defaultRms;
    private GraphicFont _gFont;

    @Override
    protected void thinkGame() {
        switch (getGameState()) {
            case 11:
                if (isCanvasInitialized()) {
                    changeState(12, -1, 1, false);
                }
                break;
            case 12:
                // waits for doStateStart action 0, which sets the flag only after the player,
                // connections and loader exist.
                if (_stateStartLoaded) {
                    if (_defaultRms) {
                        // a default store with more than one language goes to state 13 for
                        // language choice; otherwise sub-state 81 is handled by
                        // doSubStateQuestionSound.
                        if (languageCount > 1) {
                            changeState(13, -1, 1, true);
                            break;
                        } else {
                            changeState(14, 81, 1, true);
                            break;
                        }
                    } else {
                        changeState(14, 81, 2, true);
                        break;
                    }
                }
                break;
            case 15:
                if (_logoShowEffect) {
                    if (System.currentTimeMillis() - _logoTime > 1000) {
                        // after the effect ends, the state only advances while the sub-state is
                        // 91, so the logo may hold at 100 percent.
                        if (getGameSubState() == 91) {
                            changeState(16, -1, 1, false);
                            break;
                        }
                    } else {
                        // the cast applies to the product before dividing, giving 0 to 100 over
                        // the one-second effect: 450 ms elapsed gives 45000 / 1000 = 45.
                        _logoEffectPercent = (int) ((System.currentTimeMillis() - _logoTime) * 100) / 1000;
                        break;
                    }
                } else if (System.currentTimeMillis() - _logoTime > 2500) {
                    _logoTime = System.currentTimeMillis();
                    _logoShowEffect = true;
                    break;
                }
                break;
            case 16:
                _timeBlink += 1;
                // the prompt toggles every 5 ticks, so it is shown for 5 ticks and hidden for 5.
                if (_timeBlink >= 5) {
                    _timeBlink = 0;
                    _showPressAnyKey = !_showPressAnyKey;
                    break;
                }
                break;
            case 17:
                menu.think();
                // menu.think always runs; then only one panel updates, checked in the order
                // reward, shop, campaign.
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
            case 18:
                switch (getGameSubState()) {
                    case 71:
                        game.think();
                        if (game.isGameFinished()) {
                            // both branches go to menu sub-state 31, so the mode makes no
                            // difference here.
                            if (game.getMode() == 1) {
                                changeState(17, 31, 1, true);
                                return;
                            }
                            changeState(17, 31, 1, true);
                            return;
                        } else if (game.isLevelFinished()) {
                            // elixirs are reset here in mode 1 and again below when the player
                            // won, so a won level in mode 1 resets them twice.
                            if (GameTemplate._mode == 1 && GameTemplate._elixirsActive) {
                                itemsManager.resetElixirs();
                            }
                            // without a restart the next menu depends on gameMode and _goToShop:
                            // 204 or 207 when not going to the shop, 261 when going.
                            if (!GameTemplate.doRestart) {
                                if (gameMode == 0) {
                                    if (!GameTemplate._goToShop) {
                                        changeState(17, 204, 1, true);
                                    } else {
                                        changeState(17, 261, 1, true);
                                    }
                                } else if (!GameTemplate._goToShop) {
                                    changeState(17, 207, 1, true);
                                } else {
                                    changeState(17, 261, 1, true);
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
                            // a restart re-enters gameplay sub-state 71 instead of returning to
                            // the menu.
                            changeState(18, 71, 3, true);
                            return;
                        } else {
                            return;
                        }
                    default:
                        return;
                }
            case 20:
                long currTime = System.currentTimeMillis();
                // the timeout adds up the time between ticks, counted from the send in doAction,
                // where both fields are reset first.
                _timeCounter += currTime - _lastTime;
                // past 10000 ms the dialog opens under sub-state 105 for HTTP and 104 for SMS;
                // doAction gives those the "Http" and "SMS" titles.
                if (_timeCounter > 10000) {
                    _message = "Connection timeout";
                    changeState(21, 105, 1, false);
                } else {
                    _lastTime = currTime;
                }
                waiter.think();
                break;
            case 23:
                currTime = System.currentTimeMillis();
                _timeCounter += currTime - _lastTime;
                if (_timeCounter > 10000) {
                    _message = "Connection timeout";
                    changeState(21, 104, 1, false);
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
        // any state not listed is ignored.
        switch (state) {
            case 1:
                doAppRun(action);
                break;
            case 2:
                doAppInterrupt(action);
                break;
            case 3:
                doAppLandscape(action);
                break;
            case 12:
                doStateStart(action, trans);
                break;
            case 13:
                doStateLanguage(action, trans);
                break;
            case 15:
                doStateLogo(action, trans);
                break;
            case 16:
                doStateSplash(action, trans);
                break;
            case 17:
                doStateMenu(action, trans);
                break;
            case 18:
                doStateGame(action, trans);
                break;
            case 19:
                doStateExit(action, trans);
                break;
            case 20:
                switch (action) {
                    case 0:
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
            case 23:
                switch (action) {
                    case 0:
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
            case 26:
                doStateWrapper(action, trans);
                break;
            case 31:
            case 32:
            case 44:
            case 201:
            case 202:
            case 203:
            case 212:
            case 213:
            case 215:
                doSubStateMenuGeneral(state, action, trans);
                break;
            case 33:
                doSubStateMenuHighscores(state, action);
                break;
            case 34:
            case 36:
            case 37:
            case 38:
            case 41:
            case 42:
                doSubStateMenuGeneral(state, action, trans);
                break;
            case 35:
            case 135:
            case 208:
            case 209:
                doSubStateHelp(state, action);
                break;
            case 47:
                doSubStateMenuLanguage(state, action, trans);
                break;
            case 71:
                doSubStateGamePlay(action, trans);
                break;
            case 72:
                doSubStateGamePause(action, trans);
                break;
            case 73:
                doSubStateGameWrapper(action, trans);
                break;
            case 81:
                doSubStateQuestionSound(action, trans);
                break;
            case 82:
                doSubStateQuestionReset(action, trans);
                break;
            case 83:
                doSubStateQuestionExit(action, trans);
                break;
            case 86:
                switch (action) {
                    case 0:
                        _message = "Do you want to send sms?";
                        break;
                    default:
                        return;
                }
                break;
            case 91:
                doSubStateLogoTQM(action, trans);
                break;
            case 104:
                windowMenu.setText(_message, "SMS", 1, _sFont, _gFont, 17);
                break;
            case 105:
                windowMenu.setText(_message, "Http", 1, _sFont, _gFont, 17);
                break;
            case 125:
                windowMenu.setText(_message, "SMS", 1, _sFont, _gFont, 17);
                break;
            case 204:
                doSubStateCampaign(state, action);
                break;
            case 205:
                doSubStateSurvival(state, action);
                break;
            case 207:
                doSubStateContinue(state, action, trans);
                break;
            case 217:
            case 239:
            case 240:
            case 241:
            case 242:
            case 243:
            case 244:
            case 245:
            case 246:
                doSubStateShop(state, action);
                break;
            case 251:
                doSubStateLevelDifficulty(state, action);
                break;
            case 255:
                doSubStateReward(state, action);
                break;
            case 256:
                doSubStateAchievements(state, action);
                break;
            case 261:
                doSubStateCampaignAnim(state, action);
                break;
            default:
                return;
        }
    }

    private void doAppRun(int action) {
        switch (action) {
            case 0:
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
                if (_player != null && _player.isEnabled()) {
                    _player.change(-1, 0, false);
                    return;
                }
                return;
            case 1:
                // resume replays currAudio; the gem shop is told of the return even when sound is
                // off.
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
                    // the controller gets the same context tested above; a failure here is only
                    // printed.
                    wc = WrapperController.getWrapperController(1, Main.context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                wc.setWrapperMenuProvider(this);
                wc.setWrapperEventListener(this);
                try {
                    delta = 0;
                    // the tracks come from fileNames through _reader.
                    _player = _factory.createPlayer(0, fileNames, _reader, delta);
                    _player.setListener(this);
                    _player.setVolume(defaultVolume);

                } catch (ClassNotFoundException e2) {
                    e2.printStackTrace();
                    log.error("class exception: " + translateException(e2));
                }
                try {
                    _sms = _factory.createSmsConnection(1);
                } catch (ClassNotFoundException e22) {
                    e22.printStackTrace();
                    log.error("class exception: " + translateException(e22));
                }
                // delta is set to 1 just before the check, so the form headers below are always
                // added.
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
                // must stay last in this step, because thinkGame leaves state 12 as soon as it
                // reads true.
                _stateStartLoaded = true;
                break;
            case 1:
                _tqmLogo = loadSprite(0);
                _tqmLogo.setPosition((width - _tqmLogo.getWidth()) / 2, (height - _tqmLogo.getHeight()) / 3);
                incProgress(8);
                // the game is created before the stored data is read, so the load can fill it.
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
                // one and a half icon heights: an icon 20 high gives 30.
                iconMargin = icons.getHeight() + (icons.getHeight() / 2);
                menuX = width / 12;
                // with height 320, menuUpY = 1280 / 25 = 51 and menuDownY = 320 - 459 / 5 = 229.
                menuUpY = (height << 2) / 25;
                menuDownY = height - ((menuUpY * 9) / 5);
                // menuSize = 256 for height 320; menuUpY is reassigned the same 4 / 25 value.
                int[] menuSizes = new int[]{(height * 4) / 5, (height << 2) / 25};
                menuSize = menuSizes[0];
                menuUpY = menuSizes[1];
                // the font wrapper must exist before the menu, whose drawFocus measures with it.
                fontWrapper = new FontWrapper(getSignature(getCurrLang()));
                setDefaultScrollbarColor();
                menu = new Container(getStdMenuWidth(), getStdMenuHeight(), 131) {
                    // draws the cursor sprite on both sides of the selected row's text
                    @Override
                    public void drawFocus(Graphics g) {
                        // in sub-state 72 the Container's own focus drawing is used instead of
                        // cursors.
                        if (MainLogic.getGameSubState() == 72) {
                            super.drawFocus(g);
                            return;
                        }
                        int selectionShift;
                        Row selectedRow = getRowAt(getSelectedIndex());
                        String selectedRowString = selectedRow.getCellAt(0).toString();
                        // text is measured with the font it is drawn in; sub-state 47 and state 13
                        // use the system font even when the graphic font is on.
                        if (isGraphicFont() && MainLogic.getGameSubState() != 47 && MainLogic.getGameState() != 13) {
                            selectionShift = fontWrapper.stringWidth(selectedRowString);
                        } else {
                            selectionShift = _sFont.stringWidth(selectedRowString);
                        }
                        g.translate(0, getTransY());
                        menuCursorSprite.setTransform(0);
                        // left cursor ends a quarter of its width before the text: width 240, text
                        // 100, cursor 16 gives 120 - 50 - 20 = 50, less the animated shift, and it
                        // is centred on the row height.
                        menuCursorSprite.setPosition(((MainLogic.width / 2) - (selectionShift / 2)) - ((menuCursorSprite.getWidth() * 5) / 4) - getCursorShift(), selectedRow.getY() + ((selectedRow.getHeight() - menuCursorSprite.getHeight()) / 2));
                        menuCursorSprite.paint(g);
                        // transform 2 draws the mirrored cursor; x = 120 + 50 + 4 = 174 plus the
                        // shift in the same example.
                        menuCursorSprite.setTransform(2);
                        menuCursorSprite.setPosition((selectionShift / 2) + (MainLogic.width / 2) + (menuCursorSprite.getWidth() / 4) + getCursorShift(), menuCursorSprite.getY());
                        menuCursorSprite.paint(g);
                        // undoes the translate above so later drawing is not offset by the scroll.
                        g.translate(0, -getTransY());
                        // called every paint, so the cursor offset animates between frames.
                        changeCursorShift(menuCursorSprite.getWidth() / 4);
                    }

                    // selection wraps around at both ends of the list
                    @Override
                    public void keyPressed(int keyCode) {
                        // only the two key codes are handled; every other key is dropped here and
                        // never reaches Container.
                        switch (keyCode) {
                            // at the first row, up wraps to the last row instead of stopping.
                            case 85:
                                if (getSelectedIndex() == 0) {
                                    setSelected(getRows().length - 1);
                                    updateNext();
                                    return;
                                }
                                prev();
                                return;
                            case 87:
                                // at the last row, down wraps to the first row.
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
                // width 240 gives menuX 20 and a window 200 wide; with the numbers above it is 229
                // - 51 = 178 high.
                windowMenu = new Container(width - (menuX * 2), menuDownY - menuUpY, 131);
                incProgress(2);
                // with height 320, qMenuSize is 213 and qMenuUpY is 80.
                int[] menuSizes1 = new int[]{(height << 1) / 3, height / 4};
                qMenuSize = menuSizes1[0];
                qMenuUpY = menuSizes1[1];
                initMenu();
                waiter = new ProgressBarItem(width >> 1, height >> 1, 2, strings[37], 1, _sFont, _gFont);
                waiter.setPosition(width >> 1, height >> 1);
                waiter.setType(2);
                waiter.setAnchor(3);
                // tutorial is built before worldMap and shopManager, which take it, and
                // dailyReward before the game and cheat use it.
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
                // stored data is read only after every manager it may fill has been created, and
                // elixir prices are updated after it.
                loadRMSData();
                itemsManager.updateElixirPrices();
                addMenuEntryToCampaignMenu(nick.isNickCreated());
                // swipe limits scale with the screen: 320 by 240 gives 40, 80 and 10 pixels.
                MAX_SWYPE_VERTICAL_SHIFT = height / 8;
                MIN_SWYPE_HORIZONTAL_SHIFT = width / 3;
                MIN_HORIZONTAL_SHIFT = width / 24;
                break;
            default:
                return;
        }

    }

    /**
     * graphic font rows overlap by a sixth of the font height, while system font rows get the same
     * amount as a gap: height 18 gives -3 and 3.
     */
    public static int getStdMenuRowSpace(FontWrapper f) {
        return -(f.getHeight() / 6);
    }

    public static int getStdMenuRowSpace(Font f) {
        return f.getHeight() / 6;
    }

    private void doStateLanguage(int action, int trans) {
        switch (action) {
            case 0:
                initRowSpace();
                loadMenu(47);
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
                splashSprite = loadSprite(163);
                splashSprite.setPosition((width - splashSprite.getWidth()) / 2, (height - splashSprite.getHeight()) / 2);
                return;
            case 1:
                // the splash image exists only while the splash state is active.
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
                // music is stopped before the wrapper starts; _player must already be set by
                // doStateStart.
                if (_player.isEnabled()) {
                    _player.change(-1, -1, false);
                }
                incProgress(10);
                setWrapperLanguage(currLang);
                wc.start();
                return;
            case 1:
                incProgress(10);
                // on return from the wrapper, playback restarts from track 0, and currAudio is
                // what doAppInterrupt later resumes.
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

    private void updateNicks() {
        // nothing changes when both nicks match; getNickString must not return null here.
        if (!nick.getNickString().equals(wc.getNick())) {
            // an empty wrapper nick takes the local one.
            if (wc.getNick() == null || wc.getNick().equals("")) {
                wc.setNick(nick.getNickString());
            } else if (nick.isNickEmpty()) {
                nick.setNickString(wc.getNick());
            } else {
                // when both are set and differ, the wrapper nick wins, is saved, and the nick on
                // the highscores is reset.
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
                // on the way to sub-states 204 and 261 the menu sprites are not set up here.
                if (!(getGameNextSubState() == 204 || getGameNextSubState() == 261)) {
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
        // horizontally centred, top at a seventh of its own height: 200 wide and 70 high on width
        // 240 gives 20, 10.
        sprite.setPosition((width - sprite.getWidth()) / 2, sprite.getHeight() / 7);
    }

    public void setHillSpritePosition(Sprite sprite) {
        // centred and flush with the bottom of the screen.
        sprite.setPosition((width - sprite.getWidth()) / 2, height - sprite.getHeight());
    }
}
