/*
 * Tracks kill counts per enemy type and a flag for finishing on normal difficulty, stores them in
 * the game data store, and checks them along with shop, secret item, survival wave and
 * end-of-level state to unlock achievements. Each newly unlocked achievement goes into two queues:
 * a popup queue that draw consumes and a gained list that callers read and clear. draw shows the
 * head of the popup queue as a framed banner with the achievement icon and its wrapped name. Each
 * draw call counts that entry down, so every queued achievement stays on screen for 48 draw calls
 * before the next one appears. The counters stay at zero until loadRms reads them.
 */
package com.lannolor.fantasydefense.game;

import com.lannolor.agave.menu.Container;
import com.lannolor.fantasydefense.GameLogic;
import com.lannolor.fantasydefense.GameTemplate;
import com.lannolor.fantasydefense.menu.Achievements;
import com.lannolor.fantasydefense.shop.secret.SecretItemsManager;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public class AchivementStats {
    private GameLogic gameLogic;
    /**
     * Public counters that testAchivments compares against its thresholds, and that saveRms and
     * loadRms persist.
     */
    public int killedOrks;
    public int killedSkeletons;
    public int killedElementals;
    public int killedWiches;
    public int killedGhosts;
    public int killedDrakes;
    public int killedEnemies;
    /**
     * Works as a flag: while it is 0, testAchivments runs the normal-difficulty completion check.
     * It becomes 1 once that check passes and is saved at the same moment.
     */
    public int finishedOnNormal;
    /**
     * Scratch result that only the level-completion checks in testAchivments use. Each check sets
     * it to true first and then clears it on any failed condition.
     */
    private boolean unlocked;
    /**
     * Incremented once per addAchivement call. resetAchievementsToDraw lowers it only by the
     * number of popups still queued.
     */
    public int achivementsOnLevel;
    /**
     * Popup queue of Achiv entries. Only the entry at index 0 is drawn and counted down.
     */
    private Vector achivementsDrawn = new Vector();
    /**
     * Cached wrapped lines and name for the popup currently shown. Null means draw must rebuild
     * them, so they are cleared each time the head of the queue changes.
     */
    static String[] text;
    static String achivementName;
    /**
     * Integer ids of every achievement added since the last clearAchievementsGained.
     * reduceTimeLeft and resetAchievementsToDraw leave this list untouched.
     */
    private Vector achievementsGained = new Vector();

    private Achievements achievements;
    private int elixirCount;

    /**
     * Keeps the game logic for access to the data store and the shop manager, and fetches the
     * shared Achievements instance once.
     */
    public AchivementStats(GameLogic gameLog) {
        gameLogic = gameLog;
        achievements = Achievements.getInstance();
    }

    public void loadRms() {
        // The slots must match the ones used in saveRms, or the counters load from the wrong
        // fields.
        killedOrks = gameLogic.getGData().loadAsInt(GameLogic.RMS_KILLED_ORKS);
        killedSkeletons = gameLogic.getGData().loadAsInt(GameLogic.RMS_KILLED_SKELETONS);
        killedElementals = gameLogic.getGData().loadAsInt(GameLogic.RMS_KILLED_ELEMENTALS);
        killedWiches = gameLogic.getGData().loadAsInt(GameLogic.RMS_KILLED_WITCHES);
        killedGhosts = gameLogic.getGData().loadAsInt(GameLogic.RMS_KILLED_GHOSTS);
        killedDrakes = gameLogic.getGData().loadAsInt(GameLogic.RMS_KILLED_DRAKES);
        killedEnemies = gameLogic.getGData().loadAsInt(GameLogic.RMS_KILLED_ENEMIES);
        finishedOnNormal = gameLogic.getGData().loadAsInt(GameLogic.RMS_FINISH_GAME_NORMAL);
    }

    /**
     * testAchivments also calls this right after finishedOnNormal becomes 1, so the flag is stored
     * at once together with all counters.
     */
    public void saveRms() {
        gameLogic.getGData().save(killedOrks, GameLogic.RMS_KILLED_ORKS);
        gameLogic.getGData().save(killedSkeletons, GameLogic.RMS_KILLED_SKELETONS);
        gameLogic.getGData().save(killedElementals, GameLogic.RMS_KILLED_ELEMENTALS);
        gameLogic.getGData().save(killedWiches, GameLogic.RMS_KILLED_WITCHES);
        gameLogic.getGData().save(killedGhosts, GameLogic.RMS_KILLED_GHOSTS);
        gameLogic.getGData().save(killedDrakes, GameLogic.RMS_KILLED_DRAKES);
        gameLogic.getGData().save(killedEnemies, GameLogic.RMS_KILLED_ENEMIES);
        gameLogic.getGData().save(finishedOnNormal, GameLogic.RMS_FINISH_GAME_NORMAL);
    }

    /**
     * Every unlock here is guarded by an isUnlockedAchievement check, so an id is queued again
     * only while that check still reports false. Checks run in a fixed order, and one call can
     * queue several achievements, which are then shown one after another.
     */
    public void testAchivments() {
        if (killedOrks >= 100) {
            if (!achievements.isUnlockedAchievement(Achievements.ACHV_ORCS_KILLER)) {
                achievements.unlockAchievement(Achievements.ACHV_ORCS_KILLER); //NEW ACHIV
                addAchivement(Achievements.ACHV_ORCS_KILLER);
            }
        }
        if (killedSkeletons >= 100) {
            if (!achievements.isUnlockedAchievement(Achievements.ACHV_SKELETONS_KILLER)) {
                achievements.unlockAchievement(Achievements.ACHV_SKELETONS_KILLER);//NEW ACHIV
                addAchivement(Achievements.ACHV_SKELETONS_KILLER);
            }
        }
        if (killedElementals >= 100) {
            if (!achievements.isUnlockedAchievement(Achievements.ACHV_ELEMENTAL_KILLER)) {
                achievements.unlockAchievement(Achievements.ACHV_ELEMENTAL_KILLER);//NEW ACHIV
                addAchivement(Achievements.ACHV_ELEMENTAL_KILLER);
            }
        }
        if (killedWiches >= 100) {
            if (!achievements.isUnlockedAchievement(Achievements.ACHV_WITCH_KILLER)) {
                achievements.unlockAchievement(Achievements.ACHV_WITCH_KILLER);//NEW ACHIV
                addAchivement(Achievements.ACHV_WITCH_KILLER);
            }
        }
        if (killedGhosts >= 100) {
            if (!achievements.isUnlockedAchievement(Achievements.ACHV_GHOST_KILLER)) {
                achievements.unlockAchievement(Achievements.ACHV_GHOST_KILLER);//NEW ACHIV
                addAchivement(Achievements.ACHV_GHOST_KILLER);
            }
        }
        if (killedDrakes >= 100) {
            if (!achievements.isUnlockedAchievement(Achievements.ACHV_DRAKE_KILLER)) {
                achievements.unlockAchievement(Achievements.ACHV_DRAKE_KILLER);//NEW ACHIV
                addAchivement(Achievements.ACHV_DRAKE_KILLER);
            }
        }
        // Uses the combined kill total with its own threshold, separate from the per-type counters
        // above.
        if (killedEnemies >= 666) {
            if (!achievements.isUnlockedAchievement(Achievements.ACHV_BEAST_SLAYER)) {
                achievements.unlockAchievement(Achievements.ACHV_BEAST_SLAYER);//NEW ACHIV
                addAchivement(Achievements.ACHV_BEAST_SLAYER);
            }
        }
        // The visit count comes from the shop manager, not from a field of this class.
        if (gameLogic.getShopManager().getShopVisitCounter() >= 5) {
            if (!achievements.isUnlockedAchievement(Achievements.ACHV_GET_TO_KNOW_SHOPKEEPER)) {
                achievements.unlockAchievement(Achievements.ACHV_GET_TO_KNOW_SHOPKEEPER);//NEW ACHIV
                addAchivement(Achievements.ACHV_GET_TO_KNOW_SHOPKEEPER);
            }
        }



        // Runs only while GameTemplate._elixirsActive is set. The elixir array is shared through
        // the static Defender.secretElixir and filled on first use, so the loop expects at least
        // 12 entries in it.
        if (!achievements.isUnlockedAchievement(Achievements.ACHV_ROCKET_FUEL) && GameTemplate._elixirsActive) {
            if (Defender.secretElixir == null) {
                Defender.secretElixir = SecretItemsManager.getInstance().getElixirs();
            }

            // Walks all 12 elixirs. The break ensures only one popup even if several elixirs are
            // active.
            for (int i = 0; i < 12; i++) {
                if (Defender.secretElixir[i].isActive()) {
                    achievements.unlockAchievement(Achievements.ACHV_ROCKET_FUEL);//NEW ACHIV
                    addAchivement(Achievements.ACHV_ROCKET_FUEL);
                    break;
                }
            }
        }

        // The next three checks each look at index 2 of a different secret item array.
        if (SecretItemsManager.getInstance().getGates()[2].isUnlocked() && !achievements.isUnlockedAchievement(Achievements.ACHV_GATE_KEEPER)) {
            achievements.unlockAchievement(Achievements.ACHV_GATE_KEEPER);//NEW ACHIV
            addAchivement(Achievements.ACHV_GATE_KEEPER);

        }

        if (SecretItemsManager.getInstance().getCatapults()[2].isUnlocked() && !achievements.isUnlockedAchievement(Achievements.ACHV_ENGENEERING_FREAK)) {
            achievements.unlockAchievement(Achievements.ACHV_ENGENEERING_FREAK);//NEW ACHIV
            addAchivement(Achievements.ACHV_ENGENEERING_FREAK);
        }

        if (SecretItemsManager.getInstance().getDragons()[2].isUnlocked() && !achievements.isUnlockedAchievement(Achievements.ACHV_DRAGON_HATCHER)) {
            achievements.unlockAchievement(Achievements.ACHV_DRAGON_HATCHER);//NEW ACHIV
            addAchivement(Achievements.ACHV_DRAGON_HATCHER);
        }

        // Checked after the three single-item checks, so the call that unlocks the last index-2
        // item can queue that item's achievement and this one together.
        if (!achievements.isUnlockedAchievement(Achievements.ACHV_KING_OF_THE_HILL) && SecretItemsManager.getInstance().getGates()[2].isUnlocked()
            && SecretItemsManager.getInstance().getCatapults()[2].isUnlocked() && SecretItemsManager.getInstance().getDragons()[2].isUnlocked()) {
            achievements.unlockAchievement(Achievements.ACHV_KING_OF_THE_HILL);//NEW ACHIV
            addAchivement(Achievements.ACHV_KING_OF_THE_HILL);
        }

        // Needs the first three defence units all unlocked.
        if (!achievements.isUnlockedAchievement(Achievements.ACHV_UNITS_COLLECTOR) && SecretItemsManager.getInstance().getDefenceUnits()[0].isUnlocked() &&
            SecretItemsManager.getInstance().getDefenceUnits()[1].isUnlocked() &&
            SecretItemsManager.getInstance().getDefenceUnits()[2].isUnlocked()) {
            achievements.unlockAchievement(Achievements.ACHV_UNITS_COLLECTOR);//NEW ACHIV
            addAchivement(Achievements.ACHV_UNITS_COLLECTOR);
        }


        // Counts active elixirs rather than stopping at the first one. For example, 5 of 12 active
        // unlocks it, and 4 does not. elixirCount is reset first because it is a field that keeps
        // its value between calls.
        if (!achievements.isUnlockedAchievement(Achievements.ACHV_COMBO_BREAKER) && GameTemplate._elixirsActive) {
            if (Defender.secretElixir == null) {
                Defender.secretElixir = SecretItemsManager.getInstance().getElixirs();
            }
            elixirCount = 0;
            for (int i = 0; i < 12; i++) {
                if (Defender.secretElixir[i].isActive()) {
                    elixirCount++;
                }
            }
            if (elixirCount >= 5) {
                achievements.unlockAchievement(Achievements.ACHV_COMBO_BREAKER);//NEW ACHIV
                addAchivement(Achievements.ACHV_COMBO_BREAKER);
            } 
        }
        // The wave thresholds 9, 19, 29, 39 and 49 are checked independently. A call at
        // _currentWave 20 therefore queues the first two survival achievements together if neither
        // was unlocked yet.
        if (GameTemplate._mode == GameTemplate.SURVIVAL) {
            if (!achievements.isUnlockedAchievement(Achievements.ACHV_SURVIVALIST1) && EnemyWaves._currentWave >= 9) {
                achievements.unlockAchievement(Achievements.ACHV_SURVIVALIST1);//NEW ACHIV
                addAchivement(Achievements.ACHV_SURVIVALIST1);
            }
            if (!achievements.isUnlockedAchievement(Achievements.ACHV_SURVIVALIST2) && EnemyWaves._currentWave >= 19) {
                achievements.unlockAchievement(Achievements.ACHV_SURVIVALIST2);//NEW ACHIV
                addAchivement(Achievements.ACHV_SURVIVALIST2);
            }
            if (!achievements.isUnlockedAchievement(Achievements.ACHV_SURVIVALIST3) && EnemyWaves._currentWave >= 29) {
                achievements.unlockAchievement(Achievements.ACHV_SURVIVALIST3);//NEW ACHIV
                addAchivement(Achievements.ACHV_SURVIVALIST3);
            }
            if (!achievements.isUnlockedAchievement(Achievements.ACHV_SURVIVALIST4) && EnemyWaves._currentWave >= 39) {
                achievements.unlockAchievement(Achievements.ACHV_SURVIVALIST4);//NEW ACHIV
                addAchivement(Achievements.ACHV_SURVIVALIST4);
            }
            if (!achievements.isUnlockedAchievement(Achievements.ACHV_SURVIVALIST5) && EnemyWaves._currentWave >= 49) {
                achievements.unlockAchievement(Achievements.ACHV_SURVIVALIST5);//NEW ACHIV
                addAchivement(Achievements.ACHV_SURVIVALIST5);
            }
        }

        // Everything below runs only after a won level, and it reads the static usedX flags that
        // DefenderGroup keeps.
        if (GameTemplate.playerWon) {
            // Only counts when level 8 is won without any elf used.
            if (!DefenderGroup.usedElf && GameTemplate.getLevel() == 8 && !achievements.isUnlockedAchievement(Achievements.ACHV_I_HATE_ELVES)) {
                achievements.unlockAchievement(Achievements.ACHV_I_HATE_ELVES);//NEW ACHIV
                addAchivement(Achievements.ACHV_I_HATE_ELVES);
            }
            // Needs at least one sorcerer or warlock and none of the archer, elf, knight or
            // paladin. Mixing in any of those blocks it.
            if ((DefenderGroup.usedSorcerer || DefenderGroup.usedWarlock) && !DefenderGroup.usedArcher && !DefenderGroup.usedElf && !DefenderGroup.usedKnight && !DefenderGroup.usedPaladin && !achievements.isUnlockedAchievement(Achievements.ACHV_MIND_OVER_MATTER)) {
                achievements.unlockAchievement(Achievements.ACHV_MIND_OVER_MATTER);//NEW ACHIV
                addAchivement(Achievements.ACHV_MIND_OVER_MATTER);
            }

            // The mirror of the check above: knights or paladins only, with no archer, elf,
            // sorcerer or warlock.
            if ((DefenderGroup.usedKnight || DefenderGroup.usedPaladin) && !DefenderGroup.usedArcher && !DefenderGroup.usedElf && !DefenderGroup.usedSorcerer
                && !DefenderGroup.usedWarlock && !achievements.isUnlockedAchievement(Achievements.ACHV_MASS_OVER_MATTER)) {
                achievements.unlockAchievement(Achievements.ACHV_MASS_OVER_MATTER);//NEW ACHIV
                addAchivement(Achievements.ACHV_MASS_OVER_MATTER);
            }

            // Needs the castle at exactly full HP and a level number of 11 or more.
            if (GameTemplate.myCastle._castleHp == GameTemplate.myCastle._castleHpFull && GameTemplate.getLevel() >= 11 && !achievements.isUnlockedAchievement(Achievements.ACHV_YOU_SHALL_NOT_PASS)) {
                achievements.unlockAchievement(Achievements.ACHV_YOU_SHALL_NOT_PASS);//NEW ACHIV
                addAchivement(Achievements.ACHV_YOU_SHALL_NOT_PASS);
            }
            // Levels 6, 13 and 20 each unlock their own world achievement on a win.
            if (GameTemplate.getLevel() == 6 && !achievements.isUnlockedAchievement(Achievements.ACHV_DEFENDED_WORLD1)) { //NEW ACHIV
                achievements.unlockAchievement(Achievements.ACHV_DEFENDED_WORLD1);
                addAchivement(Achievements.ACHV_DEFENDED_WORLD1);
            }
            if (GameTemplate.getLevel() == 13 && !achievements.isUnlockedAchievement(Achievements.ACHV_DEFENDED_WORLD2)) { //NEW ACHIV
                achievements.unlockAchievement(Achievements.ACHV_DEFENDED_WORLD2);
                addAchivement(Achievements.ACHV_DEFENDED_WORLD2);
            }
            if (GameTemplate.getLevel() == 20 && !achievements.isUnlockedAchievement(Achievements.ACHV_DEFENDED_WORLD3)) { //NEW ACHIV
                achievements.unlockAchievement(Achievements.ACHV_DEFENDED_WORLD3);
                addAchivement(Achievements.ACHV_DEFENDED_WORLD3);
            }
            if (!achievements.isUnlockedAchievement(Achievements.ACHV_LORD_OF_THE_LEVELS)) { //NEW ACHIV
                // only the current level was left unfinished
                unlocked = true;
                int unfinishedNum = 0;
                int lastUnfinishedLvl = -1;
                // Index i of the castle difficulty array holds level i + 1, and a value of 0
                // counts as unfinished. For example, if only index 1 is 0 and the current level is
                // 2, then unfinishedNum is 1 and lastUnfinishedLvl is 2, so the check passes.
                for (int i = 0; i < GameLogic.worldMap.getCastlesDifficultyLevels().length; i++) {
                    if (GameLogic.worldMap.getCastlesDifficultyLevels()[i] == 0) {
                        unfinishedNum++;
                        lastUnfinishedLvl = i + 1;
                    }
                }
                // playerLost is tested as well, even inside the playerWon branch, so a lost flag
                // still blocks the unlock.
                if (!(unfinishedNum == 1 && lastUnfinishedLvl == GameLogic.worldMap.getCurrLevelNumber())
                    || GameTemplate.playerLost) {
                    unlocked = false;
                }
                if (unlocked) {
                    achievements.unlockAchievement(Achievements.ACHV_LORD_OF_THE_LEVELS); //NEW ACHIV
                    addAchivement(Achievements.ACHV_LORD_OF_THE_LEVELS);
                    // If a later check in this same call also passes, setFinishGame is called
                    // again with the normal or hard text.
                    GameTemplate.setFinishGame(GameTemplate.TEXT_FINISH_GAME_EASY);
                }
            }
            // Sets no achievement, only the finish text and the saved flag. It runs until the flag
            // is set.
            if (finishedOnNormal == 0) {
                //All Levels success Normal or Hard
                unlocked = true;
                int unfinishedNormalNum = 0;
                int lastUnfinishedLvl = -1;
                for (int i = 0; i < GameLogic.worldMap.getCastlesDifficultyLevels().length; i++) {
                    // For this check, a stored value of either 0 or 3 counts as not yet finished.
                    if (GameLogic.worldMap.getCastlesDifficultyLevels()[i] == 0 || GameLogic.worldMap.getCastlesDifficultyLevels()[i] == 3) {
                        unfinishedNormalNum++;
                        lastUnfinishedLvl = i + 1;
                    }
                }
                // Also fails when the current difficulty is EASY, even if every other level
                // qualifies.
                if (!(unfinishedNormalNum == 1 && lastUnfinishedLvl == GameLogic.worldMap.getCurrLevelNumber())
                    || GameTemplate.playerLost || GameTemplate._difficulty == GameTemplate.EASY) {
                    unlocked = false;

                }

                if (unlocked) {
                    GameTemplate.setFinishGame(GameTemplate.TEXT_FINISH_GAME_NORMAL);
                    // Setting the flag to 1 skips this whole block on later calls, and saveRms
                    // stores it right away.
                    finishedOnNormal = 1;
                    saveRms();
                }
            }
            if (!achievements.isUnlockedAchievement(Achievements.ACHV_LORD_OF_THE_LORDS)) { //NEW ACHIV
                // every other level already finished on difficulty 1, current one won on difficulty 2
                unlocked = true;
                // The level must be won on HARD and not flagged as lost.
                if (GameTemplate.playerLost || GameTemplate.getDifficulty() != GameTemplate.HARD) {
                    unlocked = false;
                }
                // The current level's slot is skipped, and any other slot holding a value other
                // than 1 fails the check. For example, with current level 5, index 4 is ignored.
                for (int i = 0; i < GameLogic.worldMap.getCastlesDifficultyLevels().length; i++) {
                    if ((i + 1) != GameLogic.worldMap.getCurrLevelNumber()) {
                        if (GameLogic.worldMap.getCastlesDifficultyLevels()[i] != 1) {
                            unlocked = false;
                            break;
                        }
                    }
                }
                if (unlocked) {
                    achievements.unlockAchievement(Achievements.ACHV_LORD_OF_THE_LORDS); //NEW ACHIV
                    addAchivement(Achievements.ACHV_LORD_OF_THE_LORDS);
                    GameTemplate.setFinishGame(GameTemplate.TEXT_FINISH_GAME_HARD);
                }
            }
        }

    }

    /**
     * The popup lasts 48 draw calls, because draw calls reduceTimeLeft once per frame in which it
     * shows a popup. The id is wrapped in Integer because a Vector holds only objects.
     */
    public void addAchivement(int num) {
        achivementsDrawn.addElement(new Achiv(num, 48));
        achivementsOnLevel++;
        achievementsGained.addElement(new Integer(num));
    }

    /**
     * Subtracts only the popups still queued, so entries that already expired stay counted. For
     * example, 3 added, 1 expired, then a reset leaves 3 - 2 = 1.
     */
    public void resetAchievementsToDraw() {
        achivementsOnLevel -= achivementsDrawn.size();
        achivementsDrawn.removeAllElements();
        text = null;
        achivementName = null;
    }

    /**
     * Returns the live list rather than a copy, so clearAchievementsGained also empties what a
     * caller holds.
     */
    public Vector getAchievementsGained() {
        return achievementsGained;
    }

    public void clearAchievementsGained() {
        achievementsGained.removeAllElements();
    }

    /**
     * Returns -1 when the queue is empty. draw guards on getTimeLeft, which is also -1 in that
     * case.
     */
    public int getAchivementNum() {
        return achivementsDrawn.size() > 0 ? ((Achiv) achivementsDrawn.elementAt(0)).num : -1;
    }

    public int getTimeLeft() {
        return achivementsDrawn.size() > 0 ? ((Achiv) achivementsDrawn.elementAt(0)).time : -1;
    }

    /**
     * Counts down only the head entry. When it reaches 0, the entry is removed and the cached text
     * cleared, so the next draw wraps the next name.
     */
    public void reduceTimeLeft() {
        if (achivementsDrawn.size() > 0) {
            ((Achiv) achivementsDrawn.elementAt(0)).time--;
            if (getTimeLeft() <= 0) {
                achivementsDrawn.removeElementAt(0);
                text = null;
                achivementName = null;
            }
        }
    }

    /**
     * Maps an achievement index to a sprite frame, and the mapping is not a plain offset. Indices
     * 0 to 3 map to frames 1 to 4, index 4 maps to frame 11, 5 to 10 keep their own number, and 11
     * to 28 map to frames 12 to 29. Any index outside 0 to 28 leaves the current frame unchanged.
     */
    private void setAchievementFrame(int index) {
        switch (index) {
            case 0:
                GameTemplate.achivment.setFrame(1);
                break;
            case 1:
                GameTemplate.achivment.setFrame(2);
                break;
            case 2:
                GameTemplate.achivment.setFrame(3);
                break;
            case 3:
                GameTemplate.achivment.setFrame(4);
                break;
            case 4:
                GameTemplate.achivment.setFrame(11);
                break;
            case 5:
                GameTemplate.achivment.setFrame(5);
                break;
            case 6:
                GameTemplate.achivment.setFrame(6);
                break;
            case 7:
                GameTemplate.achivment.setFrame(7);
                break;
            case 8:
                GameTemplate.achivment.setFrame(8);
                break;
            case 9:
                GameTemplate.achivment.setFrame(9);
                break;
            case 10:
                GameTemplate.achivment.setFrame(10);
                break;
            case 11:
                GameTemplate.achivment.setFrame(12);
                break;
            case 12:
                GameTemplate.achivment.setFrame(13);
                break;
            case 13:
                GameTemplate.achivment.setFrame(14);
                break;
            case 14:
                GameTemplate.achivment.setFrame(15);
                break;
            case 15:
                GameTemplate.achivment.setFrame(16);
                break;
            case 16:
                GameTemplate.achivment.setFrame(17);
                break;
            case 17:
                GameTemplate.achivment.setFrame(18);
                break;
            case 18:
                GameTemplate.achivment.setFrame(19);
                break;
            case 19:
                GameTemplate.achivment.setFrame(20);
                break;
            case 20:
                GameTemplate.achivment.setFrame(21);
                break;
            case 21:
                GameTemplate.achivment.setFrame(22);
                break;
            case 22:
                GameTemplate.achivment.setFrame(23);
                break;
            case 23:
                GameTemplate.achivment.setFrame(24);
                break;
            case 24:
                GameTemplate.achivment.setFrame(25);
                break;
            case 25:
                GameTemplate.achivment.setFrame(26);
                break;
            case 26:
                GameTemplate.achivment.setFrame(27);
                break;
            case 27:
                GameTemplate.achivment.setFrame(28);
                break;
            case 28:
                GameTemplate.achivment.setFrame(29);
                break;
        }
    }
    
    /**
     * Recomputed on each draw as a quarter of the icon width, and added to every x position so the
     * whole banner moves right by that amount.
     */
    static int shiftX;
    /**
     * Draws nothing unless a popup is queued with time left. Painting order matters: shadow first,
     * then the background band, edges and caps, then the icon shadow, icon and text on top.
     */
    public void draw(Graphics g) {
        if (getTimeLeft() > 0) {
            shiftX = GameTemplate.achivment.getWidth() /4;
            GameTemplate.achivshadow.setPosition(shiftX + GameLogic.width / 2 - GameTemplate.achivtxt1.getWidth() / 2, GameLogic.height / 2 + GameTemplate.achivtxt2.getHeight() / 2 + GameTemplate.achivtxt1.getHeight() / 2);
            GameTemplate.achivshadow.paint(g);

            g.setColor(GameLogic.GAME_ACHIV_BG_COLOR);
            // Fills the band between the two end caps. It is as tall as achivtxt2 and centred on
            // the screen's vertical middle, and its width is achivtxt1's width minus both caps.
            g.fillRect(shiftX + GameLogic.width / 2 - GameTemplate.achivtxt1.getWidth() / 2 + GameTemplate.achivtxt2.getWidth(), GameLogic.height / 2 - GameTemplate.achivtxt2.getHeight() / 2, GameTemplate.achivtxt1.getWidth() - GameTemplate.achivtxt2.getWidth() * 2, GameTemplate.achivtxt2.getHeight());

            // achivtxt1 serves as both the top and bottom edge. Rotated 180 it sits above the
            // band, and its transform is reset afterwards because the same sprite is painted again
            // unrotated below the band.
            GameTemplate.achivtxt1.setTransform(Sprite.TRANS_ROT180);
            GameTemplate.achivtxt1.setPosition(shiftX + GameLogic.width / 2 - GameTemplate.achivtxt1.getWidth() / 2, GameLogic.height / 2 - GameTemplate.achivtxt2.getHeight() / 2 - GameTemplate.achivtxt1.getHeight());
            GameTemplate.achivtxt1.paint(g);
            GameTemplate.achivtxt1.setTransform(Sprite.TRANS_NONE);

            GameTemplate.achivtxt1.setPosition(shiftX + GameLogic.width / 2 - GameTemplate.achivtxt1.getWidth() / 2, GameLogic.height / 2 + GameTemplate.achivtxt2.getHeight() / 2);
            GameTemplate.achivtxt1.paint(g);

            // achivtxt2 is the end cap: unrotated at the right end and rotated 180 at the left
            // end. Its transform is set explicitly each time because the sprite keeps whatever
            // transform it had last.
            GameTemplate.achivtxt2.setTransform(Sprite.TRANS_NONE);
            GameTemplate.achivtxt2.setPosition(shiftX + GameLogic.width / 2 + GameTemplate.achivtxt1.getWidth() / 2 - GameTemplate.achivtxt2.getWidth(), GameLogic.height / 2 - GameTemplate.achivtxt2.getHeight() / 2);
            GameTemplate.achivtxt2.paint(g);

            GameTemplate.achivtxt2.setTransform(Sprite.TRANS_ROT180);
            GameTemplate.achivtxt2.setPosition(shiftX + GameLogic.width / 2 - GameTemplate.achivtxt1.getWidth() / 2, GameLogic.height / 2 - GameTemplate.achivtxt2.getHeight() / 2);
            GameTemplate.achivtxt2.paint(g);

            // The icon is centred on the banner's left edge. Its shadow sits up and left of it by
            // 2/23 of the icon width, and the icon itself moves right by 1/23.
            GameTemplate.achivshadow2.setPosition(shiftX + GameLogic.width / 2 - GameTemplate.achivtxt1.getWidth() / 2 - GameTemplate.achivment.getWidth() / 2 - GameTemplate.achivment.getWidth() * 2 / 23, GameLogic.height / 2 - GameTemplate.achivment.getHeight() / 2 - GameTemplate.achivment.getWidth() * 2 / 23);
            GameTemplate.achivshadow2.paint(g);

            // The frame is chosen again on every draw from the head of the queue, so it changes as
            // soon as the head changes.
            setAchievementFrame(getAchivementNum());
            GameTemplate.achivment.setPosition(shiftX + GameLogic.width / 2 - GameTemplate.achivtxt1.getWidth() / 2 - GameTemplate.achivment.getWidth() / 2 + GameTemplate.achivment.getWidth() * 1 / 23, GameLogic.height / 2 - GameTemplate.achivment.getHeight() / 2);
            GameTemplate.achivment.paint(g);

            g.setColor(GameLogic.GAME_BROWN_TEXT_COLOR);
            // Wrapped once per popup. The usable width is 15/16 of the gap between the icon's
            // right edge and the banner's right edge, measured with the font currently set on g.
            if (text == null) {
                achivementName = Achievements.getAchievementName(getAchivementNum());
                text = Container.wrapText(achivementName, (((GameTemplate.achivtxt1.getX() + GameTemplate.achivtxt1.getWidth()) - (GameTemplate.achivment.getX() + GameTemplate.achivment.getWidth())) * 15) / 16, g.getFont());
            }

            g.setFont(gameLogic.getSystemFont());
            // Each line is centred on the midpoint of that same gap. A single line is centred on
            // the screen's middle. With several lines, the first starts one font height above the
            // middle and each next line goes one font height lower, so two lines start at height/2
            // - fh and height/2.
            for (int i = 0; i < text.length; i++) {
                if (text.length == 1) {
                    g.drawString(text[i], (GameTemplate.achivtxt1.getX() + GameTemplate.achivtxt1.getWidth() + GameTemplate.achivment.getX() + GameTemplate.achivment.getWidth()) / 2, GameLogic.height / 2 - GameLogic._sFontHeight / 2, Graphics.HCENTER | Graphics.TOP);
                } else {
                    g.drawString(text[i], (GameTemplate.achivtxt1.getX() + GameTemplate.achivtxt1.getWidth() + GameTemplate.achivment.getX() + GameTemplate.achivment.getWidth()) / 2, GameLogic.height / 2 - GameLogic._sFontHeight + GameLogic._sFontHeight * i, Graphics.HCENTER | Graphics.TOP);
                }
            }
            // Counts down only after a frame was actually painted, so the popup's duration is
            // measured in draw calls.
            reduceTimeLeft();
        }
    }

    /**
     * A queue entry holding the achievement id and the draw calls it has left on screen.
     */
    private class Achiv {

        int num;
        int time;

        Achiv(int _num, int _time) {
            num = _num;
            time = _time;
        }
    }
}
