/*
 * Collects digits into a buffer from key codes or from an on-screen 4×3 touch keypad, and on
 * confirmation applies a game change picked by the first digit. The change can be gem count,
 * money, locking or unlocking elixirs, castle defenders or defence units, winning or losing the
 * level, the daily reward day, or world-map castles. Input is gated by two flags: cheatModeEnabled
 * turns on once the mode code is typed, and cheating is true while a code is being entered. Touch
 * input does anything only when the lowercased nickname matches NICK_FOR_CHEAT. gameLogic,
 * dailyReward and worldMap must be set before touch input, drawing, or cheats 7 and 9 use them.
 */
package com.lannolor.fantasydefense.menu;

import com.lannolor.agave.MainLogic;
import com.lannolor.fantasydefense.GameLogic;
import com.lannolor.fantasydefense.GameTemplate;
import com.lannolor.fantasydefense.shop.secret.SecretCastleDefender;
import com.lannolor.fantasydefense.shop.secret.SecretDefenceUnit;
import com.lannolor.fantasydefense.shop.secret.SecretElixir;
import com.lannolor.fantasydefense.shop.secret.SecretGems;
import com.lannolor.fantasydefense.shop.secret.SecretItemsManager;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Singleton input handler for cheats. Typing CHEAT_MODE_CODE in MENU_ABOUT enables cheat mode.
 * After that, a code is started with key 18 or "#", confirmed with key 17 or "*", then run by
 * handleCheating.
 */
public class Cheat {
	private static final String CHEAT_MODE_CODE = "8776";
	private static final int KEYS_IN_ROW = 4;
	/**
	 * Twelve keys laid out as three rows of KEYS_IN_ROW.
	 */
	private static final int KEYS_AMOUNT = 12;
	private static final int UNDEFINED_CHEAT = -1;
	private static Cheat cheat;
	/**
	 * The constructor passes this through change once, so comparisons use the transformed value
	 * and not the literal as written.
	 */
	private static String NICK_FOR_CHEAT = "gdzpurng"; 
	/**
	 * Labels in keypad order, where index = row × 4 + column; "#" is top-left and "*" is
	 * bottom-right.
	 */
	private static final String[] KEYS_LABELS = { "#", "1", "2", "3", "4", "5", "6", "7", "8", "9", "0", "*" };

	private boolean cheating = false;
	private boolean cheatModeEnabled = false;

	private int keyHeight;
	private int keyWidth;

	/**
	 * Index of the key drawn highlighted; -1 means none.
	 */
	private int selectedKey;

	private DailyReward dailyReward;
	private WorldMap worldMap;
	private StringBuffer buffer = new StringBuffer();

	/**
	 * The secret item arrays are fetched once, when the singleton is built.
	 */
	private SecretElixir[] elixirs = SecretItemsManager.getInstance().getElixirs();
	private SecretCastleDefender[] catapults = SecretItemsManager.getInstance().getCatapults();
	private SecretCastleDefender[] dragons = SecretItemsManager.getInstance().getDragons();
	private SecretCastleDefender[] gates = SecretItemsManager.getInstance().getGates();
	private SecretDefenceUnit[] defenceUnits = SecretItemsManager.getInstance().getDefenceUnits();

	private GameLogic gameLogic;

	/**
	 * Money amount waiting to be applied by grantMoney; UNDEFINED_CHEAT means nothing is pending.
	 */
	private int moneyAmountToGrant = UNDEFINED_CHEAT;

	public static Cheat getInstance() {
		if (cheat == null) {
			cheat = new Cheat();
		}
		return cheat;
	}

	private Cheat() {
		constructorForPointers();
		NICK_FOR_CHEAT = change(NICK_FOR_CHEAT);
	}

	public void setGameLogic(GameLogic gameLogic) {
		this.gameLogic = gameLogic;
	}

	public void setDailyReward(DailyReward dailyReward) {
		this.dailyReward = dailyReward;
	}

	public void setWorldMap(WorldMap worldMap) {
		this.worldMap = worldMap;
	}

	public void keyPressed(int key) {
		// Before the mode is on, digits are buffered only in MENU_ABOUT and need no "#". The match
		// is on the buffer's ending, so "128776" also enables the mode.
		if (!cheatModeEnabled) {
			if (MainLogic.getGameSubState() == GameLogic.MENU_ABOUT) {
				handleKeysWithNumbers(key);
				if (this.buffer.toString().endsWith(CHEAT_MODE_CODE)) {
					cheatModeEnabled = true;
					this.buffer.delete(0, this.buffer.length());
				}
			}
			return;
		} else {
			// key codes 7-16 enter digits 0-9, 17 confirms the code, 18 starts input
			switch (key) {
			case 7:
				if (cheating) {
					this.buffer.append("0");
				}
				break;
			case 8:
				if (cheating) {
					this.buffer.append("1");
				}
				break;
			case 9:
				if (cheating) {
					this.buffer.append("2");
				}
				break;
			case 10:
				if (cheating) {
					this.buffer.append("3");
				}
				break;
			case 11:
				if (cheating) {
					this.buffer.append("4");
				}
				break;
			case 12:
				if (cheating) {
					this.buffer.append("5");
				}
				break;
			case 13:
				if (cheating) {
					this.buffer.append("6");
				}
				break;
			case 14:
				if (cheating) {
					this.buffer.append("7");
				}
				break;
			case 15:
				if (cheating) {
					this.buffer.append("8");
				}
				break;
			case 16:
				if (cheating) {
					this.buffer.append("9");
				}
				break;
			case 17:
				if (cheating) {
					finishCheating();
				}
				break;
			case 18:
				if (!cheating) {
					initCheating();
				}
				break;
			}
		}
	}

	/**
	 * Clearing here means each code starts from an empty buffer.
	 */
	private void initCheating() {
		cheating = true;
		this.buffer.delete(0, this.buffer.length());
	}

	private void finishCheating() {
		// cheating is cleared before the code runs, so the keypad is no longer drawn afterwards.
		cheating = false;
		handleCheating();
	}

	private void handleKeysWithNumbers(int key) {
		switch (key) {
		case 7:
			this.buffer.append("0");
			break;
		case 8:
			this.buffer.append("1");
			break;
		case 9:
			this.buffer.append("2");
			break;
		case 10:
			this.buffer.append("3");
			break;
		case 11:
			this.buffer.append("4");
			break;
		case 12:
			this.buffer.append("5");
			break;
		case 13:
			this.buffer.append("6");
			break;
		case 14:
			this.buffer.append("7");
			break;
		case 15:
			this.buffer.append("8");
			break;
		case 16:
			this.buffer.append("9");
			break;
		}
	}

	public boolean isCheating() {
		return cheating;
	}

	public void draw(Graphics g) {
		if (cheating) {
			drawKeyboard(g);
		}
	}

	/**
	 * The first digit picks the cheat, and the rest is its argument. An empty buffer does nothing,
	 * as do 1, 7 and 9 without an argument, and parseInt throws NumberFormatException past int
	 * range.
	 */
	private void handleCheating() {
		String cheatCodeString = buffer.toString();
		if (!cheatCodeString.equals("")) {
			// The whole buffer is parsed, so the gem cheat uses the full number; "0500" sets 500
			// gems.
			int cheatCode = Integer.parseInt(buffer.toString());
			if (cheatCodeString.startsWith("0")) {
				SecretGems.setGemsAmount(cheatCode);
			} else if (cheatCodeString.startsWith("1") && cheatCodeString.length() > 1) {
				// "12000" grants 2000. It is applied at once only in STATE_GAME, otherwise it
				// is held for grantMoney.
				moneyAmountToGrant = Integer.parseInt(cheatCodeString.substring(1));
				if (MainLogic.getGameState() == GameLogic.STATE_GAME) {
					grantMoney();
				}
			} else if (cheatCodeString.startsWith("2")) {
				if (cheatCodeString.length() == 1) {
					// "2" alone grants these eight elixirs, "20" locks the same eight, and any
					// other suffix does nothing.
					unlockElixir(0);
					unlockElixir(6);
					unlockElixir(2);
					unlockElixir(4);
					unlockElixir(9);
					unlockElixir(8);
					unlockElixir(10);
					unlockElixir(11);
				} else if (cheatCodeString.substring(1).equals("0")) {
					lockElixir(0);
					lockElixir(6);
					lockElixir(2);
					lockElixir(4);
					lockElixir(9);
					lockElixir(8);
					lockElixir(10);
					lockElixir(11);
				}
			} else if (cheatCodeString.startsWith("3")) {
				// "3" unlocks all three catapults, dragons and gates, and "30" locks them.
				if (cheatCodeString.length() == 1) {
					catapults[1].unlockDefender();
					catapults[0].unlockDefender();
					catapults[2].unlockDefender();

					dragons[1].unlockDefender();
					dragons[0].unlockDefender();
					dragons[2].unlockDefender();

					gates[0].unlockDefender();
					gates[1].unlockDefender();
					gates[2].unlockDefender();
				} else if (cheatCodeString.substring(1).equals("0")) {
					catapults[0].lockDefender();
					catapults[1].lockDefender();
					catapults[2].lockDefender();

					dragons[1].lockDefender();
					dragons[0].lockDefender();
					dragons[2].lockDefender();

					gates[0].lockDefender();
					gates[1].lockDefender();
					gates[2].lockDefender();
				}
			} else if (cheatCodeString.startsWith("4")) {
				if (cheatCodeString.length() == 1) {
					defenceUnits[0].unlockDefenceUnit();
					defenceUnits[1].unlockDefenceUnit();
					defenceUnits[2].unlockDefenceUnit();
				} else if (cheatCodeString.substring(1).equals("0")) {
					defenceUnits[0].lockDefenceUnit();
					defenceUnits[1].lockDefenceUnit();
					defenceUnits[2].lockDefenceUnit();
				}
			} else if (cheatCodeString.startsWith("5")) {
				// "5" forces a win, and "50" drops the castle's HP to 0.
				if (cheatCodeString.length() == 1) {
					GameTemplate.enemyWaves.forceWin();
				} else if (cheatCodeString.substring(1).equals("0")) {
					GameTemplate.myCastle._castleHp = 0;
				}
			} else if (cheatCodeString.startsWith("7") && cheatCodeString.length() > 1) {
				int day = Integer.parseInt(cheatCodeString.substring(1));
				// Day 1 maps to reward 7 and any other day maps to day - 1, so "73" sets reward 2.
				if (day == 1) {
					dailyReward.setReward(7);
				} else {
					dailyReward.setReward(day - 1);
				}
			} else if (cheatCodeString.startsWith("9") && cheatCodeString.length() > 1) {
				// The second digit is the 1-based world. The optional third digit picks the
				// shield, with 1 and 3 swapped and other values passed through. For example, "932"
				// gives world index 2 and shield 2, and gains castles 14 to 19; the seventh index
				// of each world block is not touched.
				int worldNumber = Integer.parseInt(cheatCodeString.substring(1, 2)) - 1;
				int shieldNumber = 1;
				if (cheatCodeString.length() == 3) {
					shieldNumber = Integer.parseInt(cheatCodeString.substring(2));
					if (shieldNumber == 1) {
						shieldNumber = 3;
					} else if (shieldNumber == 2) {
						shieldNumber = 2;
					} else if (shieldNumber == 3) {
						shieldNumber = 1;
					}
				}
				for (int i = 0; i < 6; i++) {
					int castleIndex = i + worldNumber * 7;
					worldMap.unlockCastle(castleIndex);
					worldMap.gainCastle(castleIndex, shieldNumber);
				}
			}
		}
	}

	private void unlockElixir(int elixirId) {
		elixirs[elixirId].grantElixirAsReward();
	}

	private void lockElixir(int elixirId) {
		elixirs[elixirId].lockAndDeactivate();
		elixirs[elixirId].saveDefaultToRMS();
	}

	/**
	 * Applies a held money amount and then clears it; if nothing is pending, it does nothing.
	 */
	public void grantMoney() {
		if (moneyAmountToGrant != UNDEFINED_CHEAT) {
			GameTemplate.setMoneyAmount(moneyAmountToGrant);
			moneyAmountToGrant = UNDEFINED_CHEAT;
		}
	}

	/**
	 * Moves each ASCII letter 13 places within its half of the alphabet and keeps its case,
	 * leaving other characters unchanged; applying it twice gives back the input.
	 */
	private String change(String s) {
		String s2 = "";
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c >= 'a' && c <= 'm')
				c += 13;
			else if (c >= 'n' && c <= 'z')
				c -= 13;
			else if (c >= 'A' && c <= 'M')
				c += 13;
			else if (c >= 'A' && c <= 'Z')
				c -= 13;
			s2 = s2 + c;
		}
		return s2;
	}

	private void constructorForPointers() {
		// Four columns across the full width; rows = (height / 4) / 3, so the keypad fills the top
		// quarter. At a height of 320 each row is 26 px.
		keyWidth = MainLogic.width / KEYS_IN_ROW;
		keyHeight = (MainLogic.height / KEYS_IN_ROW) / (KEYS_AMOUNT / KEYS_IN_ROW);
	}

	private int getClickedKeyIndex(int clickedRow, int clickedCol) {
		return clickedRow * KEYS_IN_ROW + clickedCol;
	}

	public void pointerPressed(int x, int y) {
		int clickedCol = x / keyWidth;
		int clickedRow = y / keyHeight;
		// Touches below the third row leave the highlight unchanged; the column is not
		// range-checked.
		if (clickedRow < KEYS_AMOUNT / KEYS_IN_ROW) {
			selectedKey = getClickedKeyIndex(clickedRow, clickedCol);
		}
	}

	public void pointerReleased(int x, int y) {
		// All touch handling is skipped unless the nickname matches.
		if (gameLogic.getNickName().toLowerCase().equals(NICK_FOR_CHEAT)) {
			// Releasing always clears the highlight before the key is handled.
			selectedKey = -1;
			int clickedCol = x / keyWidth;
			int clickedRow = y / keyHeight;
			if (clickedRow < KEYS_AMOUNT / KEYS_IN_ROW) {
				String clickedKeyLabel = KEYS_LABELS[getClickedKeyIndex(clickedRow, clickedCol)];
				if (!cheatModeEnabled) {
					if (MainLogic.getGameSubState() == GameLogic.MENU_ABOUT) {
						// In the about menu, digits are appended whether or not "#" was pressed.
						// "*" clears the buffer, and typing the mode code enables the mode and
						// resets the buffer and the cheating flag.
						if (!cheating && clickedKeyLabel.equals("#")) {
							initCheating();
						} else if (!clickedKeyLabel.equals("#") && !clickedKeyLabel.equals("*")) {
							this.buffer.append(clickedKeyLabel);
						}

						if (this.buffer.toString().endsWith(CHEAT_MODE_CODE)) {
							cheatModeEnabled = true;
							this.buffer.delete(0, this.buffer.length());
							cheating = false;
						} else if (clickedKeyLabel.equals("*")) {
							this.buffer.delete(0, this.buffer.length());
							cheating = false;
						}
					}
					return;
				} else {
					// Once the mode is on, "#" starts a code only when none is in progress. During
					// a code, "*" confirms it, digits are appended and "#" is ignored.
					if (!cheating) {
						if (gameLogic.getNickName().toLowerCase().equals(NICK_FOR_CHEAT)) {
							if (clickedKeyLabel.equals("#")) {
								initCheating();
							}
						}
					} else {
						if (clickedKeyLabel.equals("*")) {
							finishCheating();
						} else if (!clickedKeyLabel.equals("#")) {
							this.buffer.append(clickedKeyLabel);
						}
					}
				}
			}
		}
	}

	public void pointerDragged(int x, int y) {
		int clickedCol = x / keyWidth;
		int clickedRow = y / keyHeight;
		// Dragging below the keypad clears the highlight; dragging inside it moves the highlight.
		if (clickedRow >= KEYS_AMOUNT / KEYS_IN_ROW) {
			selectedKey = -1;
		} else {
			selectedKey = getClickedKeyIndex(clickedRow, clickedCol);
		}
	}

	private void drawKeyboard(Graphics g) {
		Font font = gameLogic.getSystemFont();

		for (int i = 0; i < KEYS_AMOUNT; i++) {
			// Index to grid position: index 6 is column 2, row 1.
			int x = i % KEYS_IN_ROW * keyWidth;
			int y = i / KEYS_IN_ROW * keyHeight;
			g.setColor(0xff000000);
			g.drawRect(x, y, keyWidth - 1, keyHeight - 1);

			if (i == selectedKey) {
				g.setColor(0xff00ff00);
			} else {
				g.setColor(0xffffffff);
			}

			g.fillRect(x + 1, y + 1, keyWidth - 2, keyHeight - 2);
			g.setColor(0xff000000);
			int stringX = x + (keyWidth - font.stringWidth(KEYS_LABELS[i])) / 2;
			int stringY = y + (keyHeight - font.getHeight()) / 2;
			g.drawString(KEYS_LABELS[i], stringX, stringY, Graphics.TOP | Graphics.LEFT);
		}
		g.setColor(0xff000000);
		// The buffer is shown below the last keypad row, half a font height down.
		g.drawString("CHEAT MODE: " + buffer.toString(), 0, (keyHeight * (KEYS_AMOUNT / KEYS_IN_ROW)) + (font.getHeight() / 2), Graphics.TOP | Graphics.LEFT);
	}
}
