/*
 * Sets the contract between a game and its host. init starts a game from a mode, a starting
 * difficulty and a level; think and draw advance and paint it; and the pointer, key and pause
 * methods pass input in. The remaining methods report state, score, levels and high scores, and
 * save or load progress by slot number.
 */
package com.lannolor.fantasydefense;

import javax.microedition.lcdui.Graphics;

public interface IGame {
	public void init(int gameMode, int startingDifficulty, int level);
	public void think();
	public void draw(Graphics g);
	public void pointerPressed(int x, int y);
	public void pointerReleased(int x, int y);
	public void pointerDragged(int x, int y);
	public void pauseGame(boolean pause);
	public void keyPressed(int keyCode);
	public void keyReleased(int keyCode);
	public int getMode();
	public boolean isGameFinished();
	public boolean isLevelFinished();
	public void handleKey(int keyCode, int altKeyCode);
	public void save(int gameSlot, boolean checkExistingProgress);
	public void load(int gameSlot, boolean checkExistingProgress);
	public int getActiveLevel(int gameMode);
	public String[] getLevels(int gameMode);
	public String[] getHighNames(int gameMode);
	public int[] getHighPoints(int gameMode);
	public int getScore();
	public boolean canDisplayQuickMenu();
	public boolean isTutorialActive();
}
