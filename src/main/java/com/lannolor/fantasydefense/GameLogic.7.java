package com.lannolor.fantasydefense;
import android.media.AudioManager;
import android.media.SoundPool;
import com.lannolor.agave.ISMSConnection;
import com.lannolor.agave.ISound;
import com.lannolor.agave.MainLogic;
import com.lannolor.agave.menu.Container;
import com.lannolor.agave.net.IHttpListener;
import com.lannolor.agave.net.ISMSListener;
import com.lannolor.agave.system.log.ILoggerListener;
import com.lannolor.agave.system.log.Logger;
import com.lannolor.agave.system.sound.ISoundListener;
import com.lannolor.agave.ui.Sprite;
import com.lannolor.fantasydefense.menu.Highscores;
import com.lannolor.fantasydefense.menu.Nick;
import com.lannolor.fantasydefense.shop.secret.SecretItemsManager;
import com.lannolor.wrapper.WrapperController;
import com.lannolor.wrapper.WrapperEventListener;
import com.lannolor.wrapper.WrapperMenuProvider;
import java.io.IOException;
import java.util.Random;
import javax.microedition.lcdui.Image;

public class GameLogic extends MainLogic implements ISoundListener, ISMSListener, IHttpListener, ILoggerListener, WrapperEventListener, WrapperMenuProvider {
  private static final Logger         log   = Logger.getLogger("GameLogic");
  public static        Random         rand  = new Random();

  private Container menu;

  /**
   * Static and shared by all instances; created on the first game entry, not on construction.
   */
  private static SoundPool soundFx;
  public static int []    soundSwordAttacks = new int[2]; 
  public static int       soundCastleAttack;
  public static int       soundBowAttack;
  public static int       soundExplosion;
  public static int       soundDragon;
  public static int       soundLose;
  public static int       soundWin;
  public static int       soundFight;
  public static int       soundFreeze;
  public static int       soundCatapult;

  private static ISound   _player;
  private int             currAudio;
  private int             gameMode;
  private int             gameLevel;
  private int             gameDifficulty;

  private Sprite menuLeftSprite;
  private Sprite menuRightSprite;
  private Sprite menuSashSprite;
  private Sprite menuFrrycSprite;
  private Sprite menuHillSprite;
  private Sprite menuEnskeletonSprite;
  private Sprite menuCastleSprite;
  private Sprite menuPathfSprite;
  private Sprite gradientMain;

  private Sprite loadingFlag1Sprite;
  private Sprite loadingFlag2Sprite;
  private Sprite loadingCastleSprite;

  private IGame         game;
  WrapperController wc;

  private ISMSConnection _sms;

  private Nick        nick;
  private Highscores  highscores;

  private int         _menuPos;
  private boolean     quickMenu;
  private String      _message;

  private int         _logoEffectPercent;
  private boolean     _logoShowEffect;
  private long        _logoTime;

  private void setMenuGraphicsPositions() {

    menuLeftSprite.setPosition(0, height-menuLeftSprite.getHeight());
    menuRightSprite.setPosition(width-menuRightSprite.getWidth(), height-menuRightSprite.getHeight());
    menuPathfSprite.setPosition((width-menuPathfSprite.getWidth())/2, height-menuPathfSprite.getHeight());

    setHillSpritePosition(menuHillSprite);
    // The hill must be placed first. The castle's bottom tenth overlaps the hill top: a castle 50
    // tall has its top at the hill's y minus 45 (50*9/10 in integer math).
    menuCastleSprite.setPosition((width-menuCastleSprite.getWidth())/2, menuHillSprite.getY()-(menuCastleSprite.getHeight()*9/10));

    // The stone line sits 6/25 of the left sprite's height above the screen bottom. With height
    // 320 and a left sprite 100 tall, yStone = 320 - 24 = 296. Multiplying first matters, because
    // 6/25 alone is 0 in integer math.
    int yStone = height-menuLeftSprite.getHeight()*6/25;
    menuFrrycSprite.setPosition(menuFrrycSprite.getWidth()/5, yStone-menuFrrycSprite.getHeight()*4/5);
    menuEnskeletonSprite.setPosition(width-menuEnskeletonSprite.getWidth()-menuEnskeletonSprite.getWidth()/10, yStone-menuEnskeletonSprite.getHeight()/2);

    setSashSpritePosition(menuSashSprite);
  }

  /**
   * Sprites must be loaded before positioning, since every position is derived from sprite sizes.
   */
  public void initMenuSprites() {
    loadMenuSprites();
    setMenuGraphicsPositions();
  }

  /**
   * Afterwards the menu sprite fields are null, so initMenuSprites must run before they are
   * positioned or drawn again.
   */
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
    // Requires _player to be set and soundFx to have been built by the game state's entry step;
    // before that soundFx is null. Effects stay silent when the music volume is 0 or the player is
    // disabled, so they follow the music setting.
    if (_player.getMusicVolume() != 0.0f && _player.isEnabled()) {
      // IDs are compared against the values SoundPool.load returned, so these checks only hold
      // after loading. Freeze, win and lose play at 0.6, sword hits at 0.2 and everything else at
      // 0.4. Each plays once (loop 0) at normal rate with priority 1.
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

        // nextInt() can be negative, so the remainder is in -2..2 before Math.abs, giving 0..2 and
        // a track in 1..3. For example, -7 % 3 = -1, abs gives 1, and the track is 2. Taking the
        // remainder first keeps Math.abs away from Integer.MIN_VALUE.
        currAudio = Math.abs(rand.nextInt() % 3) + 1;
        if (_player.isEnabled()) {
          _player.change(currAudio, -1, false);
        }

        // The pool is static and built only on the first entry to this state. Later entries reuse
        // the loaded sound IDs and skip both 10-point progress steps, so this case adds 72
        // progress the first time and 52 afterwards.
        if (soundFx == null){
          // At most 5 effects sound at once, all on the music stream.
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

        // gameMode 0 loads menu 201; any other mode loads 203.
        if (gameMode == 0) {
          loadMenu(201);
        }
        else {
          loadMenu(203);
        }
        incProgress(2);

        try {

          // Both images share one try. If the first fails, the second is not attempted, and both
          // fields keep what they held before (null after a teardown). Loading continues either
          // way.
          GameTemplate.resistline             = Image.createImage("/"+Resources.imgNames[243]+".png"); 
          GameTemplate.statsLine              = Image.createImage("/"+Resources.imgNames[119]+".png"); 

        } catch (Exception e) {
          e.printStackTrace();
        }
        incProgress(10);

        // Only the active dragon's images load, and a value outside 1..3 loads none. The teardown
        // disposes all three variants regardless.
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

        // The first active catapult in array order wins, so at most one weapon is loaded. The
        // array must have at least three entries when the first two are inactive.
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

        // Leaving the game frees every game image, including every dragon and catapult variant
        // whether or not it was loaded. It also nulls the static fields so they can be collected.
        // Thirteen steps of 5 add 65 progress.
        menu.setSize(getStdMenuWidth(), getStdMenuHeight());

        // Track 0 is used outside the game, while gameplay picks 1..3.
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
        disposeImage(252);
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

        // Slots are cleared but the array itself is kept.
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

        if (_player.isEnabled() == true) {
          _player.change(-1, 0, false);
        }

        // If the wrapper quit throws, finish() is called at once, and the remaining teardown below
        // still runs.
        try {
          wc.quit ();
        } catch(Exception ex) {
          System.out.println("doStateExit ex="+ex.toString());
          finish();
          System.out.println("wrapper exception quit");
        }

        // One try covers both calls, so if closing the client throws, closeServer is skipped.
        // Other exception types propagate and skip the rest of this case.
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

        // Restart the logo effect from 0% with the effect off, and record the start time.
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

        loadMenu(state);

        // Restores the row remembered in _menuPos when the menu was left.
        menu.setSelected(_menuPos);

        // When coming back from substate 83, the content is also scrolled to the restored row.
        if (getGamePrevSubState() == 83) {
          scrollContentToCurrResult(_menuPos, menu);
        }

        break;

      case 1:

        // In states 41 and 42 the highlighted row index becomes gameLevel, so level numbers follow
        // menu order.
        if (state == 41 || 
            state == 42) {

          gameLevel = menu.getSelectedIndex();
        }

        // Only trans 2 keeps the position from getIndexMenu. Any other transition resets it to 0,
        // so the next menu opens on its first row.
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

  private void doSubStateGamePlay(int action, int trans) {
    switch (action) {
      case 0:
        // Trans 2 moves to the next level, saving before init. Trans 3 re-inits the current level,
        // and trans 1 only resumes a paused game. Other values do nothing here.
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
        // quickMenu stays set while paused and is cleared on restart or resume.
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
        _message   = strings[23];
        break;
      case 1:
        // Only trans 1 enables sound; every other answer disables it.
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
        // The menu position is restored whatever the answer; only trans 1 wipes the nick and
        // stored settings.
        _menuPos = getIndexMenu(46);

        if (trans == 1) {
          nick.resetNickParams();
          resetRMSSettings();
        }
        break;
    }
  }

  public void resetRMSSettings() {
    // Scores are reset before the campaign menu entry is updated.
    highscores.resetHighscoresParams();
    addOrRemoveMenuEntryInCampaignMenu();
  }
}
