package com.lannolor.agave;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

import com.lannolor.agave.system.canvas.AndroidView;

import javax.microedition.lcdui.Graphics;

/**
 * Runs the logic on the canvas: the frame loop's calls, the frame rate, pausing, and Android's
 * keys and touches turned into the engine's codes. Input is handled under the surface holder's
 * lock, as the frame is, so it never runs inside a frame.
 */
public class MainScreen {

	public static final int KEY_UP = 85;
	public static final int KEY_RIGHT = 86;
	public static final int KEY_DOWN = 87;
	public static final int KEY_LEFT = 88;
	public static final int KEY_SOFT1 = 89;
	public static final int KEY_SOFT2 = 90;
	public static final int KEY_FIRE = 91;
	public static final int KEY_CLEAR = 92;
	public static final int KEY_MENU = 93;
	public static final int KEY_BACK = 95;

	private MainLogic _logic;
	private Main _main;
	private AndroidView _view;
	private Thread _thread;
	private boolean _sized;
	private volatile boolean _paused;
	private volatile boolean _finish;
	private int _period = 1000 / 16;
	private long _interruptInterval;
	private long _lastTick;
	private boolean _keyBack;
	private boolean _keyClear;

	public MainScreen(MainLogic logic, Main main) {
		_logic = logic;
		_main = main;
	}

	public View createCanvas(int canvasType, Context context, MainScreen screen) throws ClassNotFoundException {
		if (canvasType != Main.SURFACE_VIEW)
			throw new ClassNotFoundException("canvas type " + canvasType);
		_view = new AndroidView(context);
		_view.init(screen);
		return _view;
	}

	public void setMaxFps(int fps) {
		_period = 1000 / fps;
	}

	public void setInterruptInterval(long interval) {
		_interruptInterval = interval;
	}

	public void useKeyBack(boolean use) {
		_keyBack = use;
	}

	public void useKeyClear(boolean use) {
		_keyClear = use;
	}

	/**
	 * The first size is the logic's screen. A later, other size is the turned screen, kept apart.
	 */
	public void sizeChanged(int w, int h) {
		if (!_sized) {
			_sized = true;
			MainLogic.width = w;
			MainLogic.height = h;
			MainLogic.halfWidth = w / 2;
			MainLogic.halfHeight = h / 2;
			_logic.setCanvasInitialized();
		} else if (w != MainLogic.width || h != MainLogic.height) {
			setTurnedSize(w, h);
		}
	}

	private void setTurnedSize(int w, int h) {
		_logic.tmpWidth = w;
		_logic.tmpHeight = h;
		_logic.tmpHalfWidth = w / 2;
	}

	/**
	 * Starts the frame loop, unless it still runs.
	 */
	public void startCanvas() {
		_finish = false;
		if (_thread == null || !_thread.isAlive()) {
			_thread = new Thread(_view);
			_thread.start();
		}
	}

	public boolean isPaused() {
		return _paused || !_view.getHolder().getSurface().isValid();
	}

	public void think() {
		_logic.think();
	}

	public void draw(Graphics g) {
		_logic.draw(g);
	}

	public void sleep(int ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}

	/**
	 * Waits out the rest of the frame. With manual interruptions, a gap between frames longer than
	 * the interval counts as an interruption.
	 */
	public void tick(int loopMs) {
		long now = System.currentTimeMillis();
		if (Main.hasManualInterruptionSupport() && _lastTick != 0 && now - _lastTick - _period > _interruptInterval)
			_logic.notifyInterruption();
		sleep(Math.max(0, _period - loopMs));
		_lastTick = System.currentTimeMillis();
	}

	public boolean isReadyToFinish() {
		return _finish || _logic.isFinished();
	}

	public boolean isReadyToExit() {
		return _logic.isFinished();
	}

	/**
	 * Called on the loop's thread when the logic has finished: the activity ends on its own thread.
	 */
	public void exit() {
		_main.runOnUiThread(new Runnable() {
			public void run() {
				_main.exitMidlet();
			}
		});
	}

	/**
	 * Pausing waits for the frame in progress and tells the logic of the interruption.
	 */
	public void pause(boolean pause) {
		synchronized (_view.getHolder()) {
			boolean wasPaused = _paused;
			_paused = pause;
			if (pause && !wasPaused)
				_logic.notifyInterruption();
		}
	}

	/**
	 * Ends the frame loop; startCanvas starts it again.
	 */
	public void suspend() {
		_finish = true;
	}

	/**
	 * Without landscape support, the turned screen is a system state of its own.
	 */
	public void showLandscape(boolean landscape) {
		synchronized (_view.getHolder()) {
			_logic.notifyLandscapeMode(landscape);
			if (Main.hasLandscapeSupport())
				return;
			if (landscape && MainLogic.getSystemState() != 3) {
				setTurnedSize(MainLogic.height, MainLogic.width);
				_logic.pushState(3, -1);
			} else if (!landscape && MainLogic.getSystemState() == 3) {
				_logic.popState();
			}
		}
	}

	/**
	 * The engine's code for an Android key, or -1.
	 */
	int getKeyCode(int keyCode) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_UP:
			return KEY_UP;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			return KEY_RIGHT;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			return KEY_DOWN;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			return KEY_LEFT;
		case KeyEvent.KEYCODE_SOFT_LEFT:
			return KEY_SOFT1;
		case KeyEvent.KEYCODE_SOFT_RIGHT:
			return KEY_SOFT2;
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
			return KEY_FIRE;
		case KeyEvent.KEYCODE_MENU:
			return KEY_MENU;
		case KeyEvent.KEYCODE_BACK:
			return _keyBack ? KEY_BACK : -1;
		case KeyEvent.KEYCODE_CLEAR:
			return _keyClear ? KEY_CLEAR : -1;
		}
		// digits 0 to 9, star and pound keep Android's codes, 7 to 18
		if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_POUND)
			return keyCode;
		return -1;
	}

	public boolean onKeyDown(int keyCode, KeyEvent e) {
		return sendKey(getKeyCode(keyCode), e.getRepeatCount() > 0 ? 2 : 0);
	}

	public boolean onKeyUp(int keyCode, KeyEvent e) {
		return sendKey(getKeyCode(keyCode), 1);
	}

	private boolean sendKey(int code, int event) {
		if (code == -1)
			return false;
		synchronized (_view.getHolder()) {
			_logic.onKeyEvent(code, event);
		}
		return true;
	}

	/**
	 * A roll turns into a press and release of the arrow it goes most along; a click is fire.
	 */
	public boolean onTrackballEvent(MotionEvent e) {
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			return sendKey(KEY_FIRE, 0);
		case MotionEvent.ACTION_UP:
			return sendKey(KEY_FIRE, 1);
		case MotionEvent.ACTION_MOVE:
			float x = e.getX(), y = e.getY();
			int code;
			if (Math.abs(x) > Math.abs(y))
				code = x > 0 ? KEY_RIGHT : KEY_LEFT;
			else if (y != 0)
				code = y > 0 ? KEY_DOWN : KEY_UP;
			else
				return false;
			sendKey(code, 0);
			return sendKey(code, 1);
		}
		return false;
	}

	/**
	 * Press, release and drag are the logic's pointer events 0, 1 and 2.
	 */
	public boolean onTouchEvent(MotionEvent e, SurfaceHolder holder) {
		if (!Main.hasTouchScreenSupport())
			return false;
		int event;
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			event = 0;
			break;
		case MotionEvent.ACTION_UP:
			event = 1;
			break;
		case MotionEvent.ACTION_MOVE:
			event = 2;
			break;
		default:
			return false;
		}
		synchronized (holder) {
			_logic.onPointerEvent((int) e.getX(), (int) e.getY(), event);
		}
		return true;
	}
}
