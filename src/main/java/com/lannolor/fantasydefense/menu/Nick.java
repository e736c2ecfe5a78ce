/*
 * Holds the player's nickname in memory, loads it from and saves it to the game's persistent
 * store, and checks the text typed into the shared edit field before accepting it. An empty string
 * marks that no nickname exists. Accepting a nickname happens in two steps: commandOkAction stores
 * the trimmed text, changes the game state and only raises the rmsSaving flag, and a later
 * doRmsSaving call does the actual saving. A separate confirmation window, made of a framed paper
 * and a text container, takes over key and pointer input while its flag is set.
 */
package com.lannolor.fantasydefense.menu;

import com.lannolor.agave.MainLogic;
import com.lannolor.agave.MainScreen;
import com.lannolor.agave.menu.Container;
import com.lannolor.fantasydefense.FramedPaper;
import com.lannolor.fantasydefense.GameLogic;
import com.lannolor.fantasydefense.Main;
import com.lannolor.fantasydefense.shop.ShopManager;

import javax.microedition.lcdui.Graphics;

public class Nick {
    /**
     * Limit on the trimmed nickname length: 20 characters pass, and 21 or more are rejected by
     * commandOkForNick.
     */
    private static final int MAX_LENGTH = 20;


    
	/**
	 * While true, navigation keys and pointer events go to confirmationContainer, and the enter
	 * and back keys only close the window.
	 */
	private boolean confirmationWindow;
	private FramedPaper framedPaper;
	private Container confirmationContainer;
	/**
	 * Null until loadNickFromRMS or setNickString runs, so isNickEmpty and isNickCreated throw a
	 * NullPointerException if called before either of them.
	 */
	private String nick;
	/**
	 * Marks a pending save. commandOkAction sets it after a nickname is accepted, and doRmsSaving
	 * or loadNickFromRMS clear it.
	 */
	private boolean rmsSaving;
	private GameLogic gameLogic;
	private Highscores highscores;
	
	public Nick(GameLogic gameLogic, Highscores highscores) {
		this.gameLogic = gameLogic;
		this.highscores = highscores;

		framedPaper = new FramedPaper();
		
        // Starts at full screen size; setConfirmationWindowPositions later resizes it and places
        // it inside the frame.
        confirmationContainer = new Container(MainLogic.width, MainLogic.height, 154);
        FramedPaper.setContainerParams(confirmationContainer);

		initComponents();
		
		// Registers this instance with the Highscores object it was given.
		highscores.setNick(this);
	}

    /**
     * The empty string is both the value saved for "no nickname" and the marker that isNickEmpty
     * compares against.
     */
    public static String getDefaultNickToRMS() {
        return "";
    }

	public void loadNickFromRMS() {
		nick = gameLogic.getGData().loadAsString(GameLogic.RMS_NICK);
		// A null load result is replaced by the empty default, so nick is never null after this
		// method runs.
		if (nick==null) {
			nick = getDefaultNickToRMS();
		}
		// Loading drops any save that is still pending.
		rmsSaving = false;
	}

	public void saveNickToRMS() {
		gameLogic.getGData().save(nick, GameLogic.RMS_NICK);
	}
	
	public boolean isNickCreated() {
		return !isNickEmpty();
	}

	public boolean isNickEmpty() {
		return nick.equals(getDefaultNickToRMS());
	}

    /**
     * Returns false and leaves nick unchanged for null input, blank input after trimming, or input
     * that is too long. For example, "  Bob  " is stored as "Bob" and accepted, while "   " trims
     * to "" and is rejected.
     */
    private boolean commandOkForNick(String newNick) {
        boolean result;
        
        if (newNick==null || newNick.trim().equals(getDefaultNickToRMS()) || newNick.trim().length()>MAX_LENGTH) {
            result = false;
        } else {
            nick = newNick.trim();

            gameLogic.changeState(GameLogic.STATE_MENU, GameLogic.MENU_CONTINUE, 1, true);
            result = true;
        }        
        return result;
    }
    
	/**
	 * Runs the deferred save: it stores nick, passes it to the wrapper controller, resets the
	 * settings, and then clears the flag, so a caller that polls isRmsSaving runs this only once.
	 */
	public void doRmsSaving() {
		saveNickToRMS();
		gameLogic.getWrapperController().setNick(nick);
		gameLogic.resetRMSSettingsByNew();
		setRmsSaving(false);
	}
	private void initComponents() {
    }

	public void commandOkAction() {
        String newNick = Main.nickEditText.getText().toString(); 
		if (commandOkForNick(newNick)) {
			// Runs only when the nickname was accepted; after a rejection the view stays visible
			// and the flag is unchanged.
			setRmsSaving(true);
			setVisible(false);
		}
	}

	public void commandBackAction() {
		setVisible(false);
	}

	public void setVisible(boolean visible) {
		// Showing the view also switches the game state to the new-game menu before changing the
		// view; hiding only changes the view.
		if (visible) {
	        gameLogic.changeState(GameLogic.STATE_MENU, GameLogic.MENU_NEW, 1, false);
			Main.changeView("nickView", 3);
		} else {
			Main.changeView("nickView", 2);
		}
	}

	public boolean isVisible() {
        return false;
	}
	
	public String getNickString() {
		return nick;
	}
	
	public void setNickString(String nick) {
		this.nick = nick;
	}

	public void resetNickParams() {
	    // Clears the nickname and saves the empty value, so isNickCreated returns false and a
	    // later load gives "".
	    nick = getDefaultNickToRMS();
        saveNickToRMS();
	}

	private void setRmsSaving(boolean rmsSaving) {
		this.rmsSaving = rmsSaving;
	}

	public boolean isRmsSaving() {
		return rmsSaving;
	}

	public boolean isConfirmationWindow() {
		return confirmationWindow;
	}
	
	public void setConfirmationWindow(boolean confirmationWindow) {
		this.confirmationWindow = confirmationWindow;
	}
	
    public void loadConfirmationWindowSprites() {
        framedPaper.loadSprites();
    }

	public void setConfirmationWindowPositions() {
	    // Centres the wide, low frame on screen. For example, a screen 240 wide with a frame 200
	    // wide gives x = 20. The container is then sized and centred inside the frame and filled
	    // with text string 364.
	    framedPaper.setFramePosition(
	            (MainLogic.width - framedPaper.getWideFrameWidth()) / 2, 
	            (MainLogic.height - framedPaper.getLowFrameHeight()) / 2);

        ShopManager.setShopContainerDefaultSize(confirmationContainer, framedPaper);

        confirmationContainer.setPosition(framedPaper.getX() + (framedPaper.getWideFrameWidth() - confirmationContainer.getWidth()) / 2, 
                          framedPaper.getY() + (framedPaper.getLowFrameHeight() - confirmationContainer.getHeight()) / 2);

        confirmationContainer.setText(MainLogic.strings[364], null, Graphics.HCENTER, gameLogic.getSystemFont(), null, 
                6);
	}

	public void disposeConfirmationWindowSprites() {
        framedPaper.disposeSprites();
	}

	public void drawConfirmationWindow(Graphics g) {
        // The frame is drawn before the container so that the text appears on top of it.
        framedPaper.drawWideLowFramedPaper(g);
        GameLogic.setMenuScrollbarColor();
	    confirmationContainer.setPosition(confirmationContainer.getX(), confirmationContainer.getY());
        confirmationContainer.draw(g);
	}

	public void keyPressed(int keyCode) {
		switch (keyCode) {
            case 9:
            case 15:
            case MainScreen.KEY_UP:
            case MainScreen.KEY_DOWN:
                if (isConfirmationWindow()) {
                    confirmationContainer.keyPressed(keyCode);
                }
                break;

			case 12:
			case MainScreen.KEY_SOFT1:
			case MainScreen.KEY_FIRE:
				// Confirming closes the window, frees its sprites and then shows the nickname
				// view.
				if (isConfirmationWindow()) {
					setConfirmationWindow(false);
					disposeConfirmationWindowSprites();
					setVisible(true);
				} else {
					// When no confirmation window is open, these keys submit the typed nickname.
					commandOkAction();
				}
				break;
			case MainScreen.KEY_SOFT2:
			case MainScreen.KEY_BACK:
				if (isConfirmationWindow()) {
					setConfirmationWindow(false);
					disposeConfirmationWindowSprites();
				} else {
					// Outside the confirmation window, back keys are passed on to the game logic
					// unchanged.
					gameLogic.keyPressed(keyCode);
				}
				break;
		}
	}

    /**
     * A tap on a soft area becomes KEY_SOFT1 or KEY_SOFT2. If that key closes the confirmation window,
     * isConfirmationWindow is already false below, so the container never receives this tap.
     */
    public void pointerPressed(int x, int y) {
        System.out.println("nick pointerPressed(x=" + x + ", y=" + y + ")");
        if (GameLogic.isSoft1Area(x, y)) {
            System.out.println("nick GameLogic.isSoft1Area(x, y)");
            keyPressed(MainScreen.KEY_SOFT1);
        } else if (GameLogic.isSoft2Area(x, y)) {
            System.out.println("nick GameLogic.isSoft2Area(x, y)");
            keyPressed(MainScreen.KEY_SOFT2);
        }
        
        if (isConfirmationWindow()) {
            confirmationContainer.pointerPressed(x, y);
        }
    }

    public void pointerReleased(int x, int y) {
        System.out.println("nick pointerReleased(x=" + x + ", y=" + y + ")");
        // Release and drag events reach the container only while the confirmation window is open;
        // otherwise they are only logged.
        if (isConfirmationWindow()) {
            confirmationContainer.pointerReleased(x, y);
        }
    }

    public void pointerDragged(int x, int y) {
        System.out.println("nick pointerDragged(x=" + x + ", y=" + y + ")");
        if (isConfirmationWindow()) {
            confirmationContainer.pointerDragged(x, y);
        }
    }
    
}
