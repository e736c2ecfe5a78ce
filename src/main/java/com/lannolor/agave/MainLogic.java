package com.lannolor.agave;

import com.lannolor.agave.menu.Container;
import com.lannolor.agave.system.image.AndroidImage;
import com.lannolor.agave.system.log.Logger;
import com.lannolor.agave.ui.Sprite;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The game's logic: screen size, the game state machine, the system state stack, images,
 * languages, fonts and the menu tree. The game extends it and fills in the hooks.
 *
 * States and sub-states share one numbering. Game state 0 is the loading screen, shown while a
 * change of state asked for with loading runs. System state 1 is the normal running state.
 * doAction gets action 0 on entering a state and 1 on leaving it.
 */
public abstract class MainLogic {
	private static final Logger log = Logger.getLogger("MainLogic");

	public static final int STATE_LOADING = 0;
	public static final int APPLICATION_RUN = 1;

	/** Language display names and codes, by language id. */
	private static final String[] LANGUAGE_NAMES = { "Polski", "Deutsch", null, null, "Italiano",
			"Español", null, "English", "عربي", "Français", null, "Русский", null, null, "Português" };
	private static final String[] LANGUAGE_CODES = { "pl", "de", null, null, "it", "es", null, "en",
			"ar", "fr", null, "ru", null, null, "pt" };

	public static int width, height, halfWidth, halfHeight;
	protected int tmpWidth, tmpHeight, tmpHalfWidth;

	/** Frames thought since the start. */
	public static long counter;

	public static String[] strings;
	public static Sprite icons;

	public static String[] imgNames;
	public static byte[][] bufferedImageData;
	private static int[][] _imgData;
	private static int[] _imgStateLength;
	private static int[] _objectIdMap;
	private static String _resourcePath;
	private static Hashtable _images = new Hashtable();

	protected int currLang;
	private Vector _languages = new Vector();
	private Vector _rootFonts = new Vector();
	private Vector _boundFonts = new Vector();
	private Hashtable _diacriticalFonts = new Hashtable();
	private int _systemFontOffset;

	private Vector _menuIds = new Vector();
	private Hashtable _menus = new Hashtable();

	private static int _gameState, _gameSubState;
	private static int _prevState, _prevSubState, _nextState, _nextSubState;
	private static boolean _loading;
	private static Vector _systemStates = new Vector();

	private int[] _request;
	private int _trans;
	private boolean _loadPending;
	private boolean _started;
	private boolean _paused;
	private boolean _canvasInitialized;
	private boolean _finished;
	private volatile int _progress;

	protected MainLogic(int initialGameState) {
		_gameState = _prevState = _nextState = initialGameState;
		_gameSubState = _prevSubState = _nextSubState = -1;
		_loading = false;
		_systemStates.removeAllElements();
		_systemStates.addElement(new int[] { APPLICATION_RUN, -1 });
		_images.clear();
		counter = 0;
	}

	// hooks of the game

	protected abstract void thinkGame();

	public abstract void doAction(int state, int trans, int action);

	public abstract void drawGame(Graphics g);

	public abstract void onKeyEvent(int keyCode, int event);

	public abstract void onPointerEvent(int x, int y, int event);

	public void onSensorEvent(int x, int y, int z) {
	}

	public void onCommandAction(Command c) {
	}

	public void notifyInterruption() {
		if (getSystemState() != 2)
			pushState(2, -1);
	}

	public void notifyLandscapeMode(boolean landscape) {
	}

	public String getStateName(int state) {
		return String.valueOf(state);
	}

	/**
	 * Called after each load of the strings.
	 */
	public void replaceTemplates() {
	}

	public String getNameMenu(int menu) {
		return null;
	}

	/**
	 * Thinks the paused logic no more, but it is still drawn and still gets input.
	 */
	protected void pause(boolean pause) {
		_paused = pause;
	}

	// the frame, called by MainScreen

	/**
	 * One frame: a change of state asked for since the last frame runs now. A change with loading
	 * shows the loading screen for one frame first, then runs. The game thinks only while it runs
	 * normally.
	 */
	void think() {
		counter++;
		if (!_started) {
			_started = true;
			doAction(APPLICATION_RUN, 0, 0);
		}
		if (_loadPending) {
			_loadPending = false;
			runChange();
			return;
		}
		int[] request;
		synchronized (this) {
			request = _request;
			_request = null;
		}
		if (request != null) {
			_prevState = _gameState;
			_prevSubState = _gameSubState;
			_nextState = request[0];
			_nextSubState = request[1];
			_trans = request[2];
			log.debug(getStateName(_prevState) + "/" + _prevSubState + " -> " + getStateName(_nextState) + "/" + _nextSubState);
			if (request[3] == 1) {
				_progress = 0;
				_loading = true;
				_loadPending = true;
				return;
			}
			runChange();
		}
		if (!_loading && !_paused && getSystemState() == APPLICATION_RUN)
			thinkGame();
	}

	private void runChange() {
		if (_prevSubState != -1)
			doAction(_prevSubState, _trans, 1);
		if (_prevState != _nextState) {
			doAction(_prevState, _trans, 1);
			doAction(_nextState, _trans, 0);
		}
		if (_nextSubState != -1)
			doAction(_nextSubState, _trans, 0);
		_gameState = _nextState;
		_gameSubState = _nextSubState;
		_loading = false;
	}

	void draw(Graphics g) {
		drawGame(g);
	}

	void setCanvasInitialized() {
		_canvasInitialized = true;
	}

	boolean isFinished() {
		return _finished;
	}

	// states

	/**
	 * Asks for a change of state, which runs at the start of the next frame; the last request
	 * wins. The actions run in the order: leave the sub-state, leave the state, enter the state,
	 * enter the sub-state. The state's pair is skipped when the state stays. With loading, the
	 * game state reads 0 until the actions have run.
	 */
	public synchronized void changeState(int state, int subState, int trans, boolean loading) {
		_request = new int[] { state, subState, trans, loading ? 1 : 0 };
	}

	/**
	 * Leaves the current system state, then enters the new one and its sub-state.
	 */
	public void pushState(int state, int subState) {
		doAction(getSystemState(), 0, 1);
		_systemStates.addElement(new int[] { state, subState });
		doAction(state, 0, 0);
		if (subState != -1)
			doAction(subState, 0, 0);
	}

	/**
	 * Leaves the top system state and its sub-state, then enters the state below, while the popped
	 * state is still on top, and only then pops it.
	 */
	public void popState() {
		if (_systemStates.size() < 2)
			return;
		int[] top = (int[]) _systemStates.lastElement();
		if (top[1] != -1)
			doAction(top[1], 0, 1);
		doAction(top[0], 0, 1);
		doAction(((int[]) _systemStates.elementAt(_systemStates.size() - 2))[0], 0, 0);
		_systemStates.removeElementAt(_systemStates.size() - 1);
	}

	public static int getSystemState() {
		return ((int[]) _systemStates.lastElement())[0];
	}

	public static int getGameState() {
		return _loading ? STATE_LOADING : _gameState;
	}

	public static int getGameSubState() {
		return _gameSubState;
	}

	public static int getGamePrevState() {
		return _prevState;
	}

	public static int getGamePrevSubState() {
		return _prevSubState;
	}

	public static int getGameNextState() {
		return _nextState;
	}

	public static int getGameNextSubState() {
		return _nextSubState;
	}

	public boolean isCanvasInitialized() {
		return _canvasInitialized;
	}

	public void incProgress(int step) {
		_progress += step;
	}

	public int getProgress() {
		return _progress;
	}

	/**
	 * Ends the application once the current frame is over.
	 */
	public void finish() {
		_finished = true;
	}

	public void keyPressed(int keyCode) {
		onKeyEvent(keyCode, 0);
	}

	// images

	/**
	 * @param imgNames the drawable name of each image
	 * @param imgData the frame width and height of each image, or null for one frame
	 * @param imgStateLength the number of frames of each image
	 * @param objectIdMap the image of each sprite id
	 */
	public static void setResourceData(String[] imgNames, int[][] imgData, int[] imgStateLength, int[] objectIdMap) {
		MainLogic.imgNames = imgNames;
		_imgData = imgData;
		_imgStateLength = imgStateLength;
		_objectIdMap = objectIdMap;
	}

	public static void setResourcePath(String path) {
		_resourcePath = path;
	}

	/**
	 * A new sprite on the image of the id, which is loaded once and shared until disposed.
	 */
	public static Sprite loadTqmSprite(int id) {
		int index = _objectIdMap[id];
		Integer key = new Integer(index);
		AndroidImage image = (AndroidImage) _images.get(key);
		if (image == null) {
			image = AndroidImage.createImage(imgNames[index]);
			_images.put(key, image);
		}
		int[] frame = _imgData[index];
		if (frame == null)
			return new Sprite(image, image.getWidth(), image.getHeight(), 1);
		return new Sprite(image, frame[0], frame[1], _imgStateLength[index]);
	}

	/**
	 * Forgets the image, so the next sprite on it loads it again. Sprites that hold it keep it.
	 */
	public static void disposeImage(int id) {
		_images.remove(new Integer(_objectIdMap[id]));
	}

	// languages and fonts

	/**
	 * Reads the strings of the current language from the resource "lang_" and its code.
	 */
	public void loadText(String path, IReader reader) {
		try {
			strings = reader.readLanguage("lang_" + getSignature(currLang));
		} catch (IOException e) {
			log.error(translateException(e));
		}
		replaceTemplates();
	}

	public void changeLanguage(String displayName, String path, IReader reader) {
		currLang = getLanguageId(displayName);
		loadText(path, reader);
	}

	public int getCurrLang() {
		return currLang;
	}

	public static String getSignature(int lang) {
		return LANGUAGE_CODES[lang];
	}

	public int getLanguageId(String displayName) {
		for (int i = 0; i < LANGUAGE_NAMES.length; i++) {
			if (displayName.equals(LANGUAGE_NAMES[i]))
				return i;
		}
		return -1;
	}

	/**
	 * The names of the languages added, in the order they were added.
	 */
	public String[] buildLanguageMenu() {
		String[] names = new String[_languages.size()];
		for (int i = 0; i < names.length; i++)
			names[i] = LANGUAGE_NAMES[((Integer) _languages.elementAt(i)).intValue()];
		return names;
	}

	public void addLanguage(int lang) {
		_languages.addElement(new Integer(lang));
	}

	public void addRootFont(int[] ids) {
		_rootFonts.addElement(ids);
	}

	public void addDiacriticalFont(int lang, int[] ids) {
		_diacriticalFonts.put(new Integer(lang), ids);
	}

	/**
	 * Binds the diacritical fonts added so far to the last root font.
	 */
	public void bindFonts() {
		while (_boundFonts.size() < _rootFonts.size())
			_boundFonts.addElement(new Hashtable());
		((Hashtable) _boundFonts.lastElement()).putAll(_diacriticalFonts);
		_diacriticalFonts.clear();
	}

	public int[] getRootFont(int rootIndex) {
		return (int[]) _rootFonts.elementAt(rootIndex);
	}

	public Hashtable getDiacriticalFonts(int rootIndex) {
		return (Hashtable) _boundFonts.elementAt(rootIndex);
	}

	public static String replaceKeyString(String text, String key, String value) {
		StringBuffer sb = new StringBuffer();
		int from = 0;
		int at;
		while ((at = text.indexOf(key, from)) != -1) {
			sb.append(text.substring(from, at)).append(value);
			from = at + key.length();
		}
		return sb.append(text.substring(from)).toString();
	}

	// the menu tree

	public void makeMenu(int menuId, int[] entryIds) {
		Vector entries = new Vector();
		for (int i = 0; i < entryIds.length; i++)
			entries.addElement(new Integer(entryIds[i]));
		Integer key = new Integer(menuId);
		if (!_menus.containsKey(key))
			_menuIds.addElement(key);
		_menus.put(key, entries);
	}

	/**
	 * Index -1 appends the entry.
	 */
	public void addMenuEntry(int menuId, int entryId, int index) {
		Integer key = new Integer(menuId);
		if (!_menus.containsKey(key))
			makeMenu(menuId, new int[0]);
		Vector entries = (Vector) _menus.get(key);
		if (index == -1 || index > entries.size())
			entries.addElement(new Integer(entryId));
		else
			entries.insertElementAt(new Integer(entryId), index);
	}

	public void delMenuEntry(int entryId) {
		for (int i = 0; i < _menuIds.size(); i++)
			((Vector) _menus.get(_menuIds.elementAt(i))).removeElement(new Integer(entryId));
	}

	public String[] getOptionsMenu(int menuId) {
		Vector entries = (Vector) _menus.get(new Integer(menuId));
		if (entries == null)
			return new String[0];
		String[] names = new String[entries.size()];
		for (int i = 0; i < names.length; i++)
			names[i] = getNameMenu(((Integer) entries.elementAt(i)).intValue());
		return names;
	}

	/**
	 * The entry at the index, or -1.
	 */
	public int getNextMenu(int menuId, int index) {
		Vector entries = (Vector) _menus.get(new Integer(menuId));
		if (entries == null || index < 0 || index >= entries.size())
			return -1;
		return ((Integer) entries.elementAt(index)).intValue();
	}

	/**
	 * The first menu that lists the menu, or -1.
	 */
	public int getPrevMenu(int menuId) {
		for (int i = 0; i < _menuIds.size(); i++) {
			if (((Vector) _menus.get(_menuIds.elementAt(i))).contains(new Integer(menuId)))
				return ((Integer) _menuIds.elementAt(i)).intValue();
		}
		return -1;
	}

	/**
	 * The place of the entry in the first menu that lists it, or 0.
	 */
	public int getIndexMenu(int entryId) {
		for (int i = 0; i < _menuIds.size(); i++) {
			int at = ((Vector) _menus.get(_menuIds.elementAt(i))).indexOf(new Integer(entryId));
			if (at != -1)
				return at;
		}
		return 0;
	}

	// drawing

	/**
	 * Draws the text wrapped to the screen width, a line and a quarter of the font height apart.
	 * The caller sets the colour.
	 */
	public void drawString(Graphics g, String text, int x, int y, int anchor, Font font) {
		g.setFont(font);
		String[] lines = Container.wrapText(text, width, font);
		int pitch = font.getHeight() + font.getHeight() / 4;
		for (int i = 0; i < lines.length; i++)
			g.drawString(lines[i], x, y + _systemFontOffset + i * pitch, anchor);
	}

	/**
	 * Fills the rectangle in steps bands, going from one colour to the other over the first
	 * length pixels along the axis, then in the second colour.
	 */
	public static void drawGradient(Graphics g, int x, int y, int w, int h, int fromColor, int toColor, int steps, int length, boolean vertical) {
		int extent = vertical ? h : w;
		int band = Math.max(1, length / Math.max(1, steps));
		for (int at = 0; at < extent; at += band) {
			int t = Math.min(at, length);
			int color = 0xFF000000;
			for (int shift = 0; shift < 24; shift += 8) {
				int from = (fromColor >> shift) & 0xFF;
				int to = (toColor >> shift) & 0xFF;
				color |= (from + (to - from) * t / Math.max(1, length)) << shift;
			}
			g.setColor(color);
			if (vertical)
				g.fillRect(x, y + at, w, Math.min(band, extent - at));
			else
				g.fillRect(x + at, y, Math.min(band, extent - at), h);
		}
	}

	public void setSystemFontOffset(int offset) {
		_systemFontOffset = offset;
	}

	public static String translateException(Throwable e) {
		return e.getClass().getName() + ": " + e.getMessage();
	}

	public boolean goToUrl(String url) throws ConnectionNotFoundException {
		try {
			return Main.getInstance().platformRequest(url);
		} catch (android.content.ActivityNotFoundException e) {
			throw new ConnectionNotFoundException();
		}
	}
}
