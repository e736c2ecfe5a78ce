package com.lannolor.fantasydefense;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;

import com.lannolor.agave.MainLogic;
import com.lannolor.wrapper.WrapperController;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Graphics;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The part of a phone that Robolectric lacks: its SurfaceView gives no canvas, so this host sizes
 * the game screen and runs the engine's frames into a bitmap, as AndroidView's loop would, with the
 * main looper run between frames. Touches and keys go to the activity's window.
 */
public class Host {
	public final ActivityController<Main> controller;
	public final Main main;
	public final Bitmap frame;
	private final PrintStream out;
	private String lastState = "";
	/** Holds each frame to the engine's frame rate, as the phone's loop does. */
	public boolean paced;

	public Host(PrintStream out) {
		this.out = out;
		// a new process: the portal keeps nothing of an earlier run
		try {
			java.lang.reflect.Field f = WrapperController.class.getDeclaredField("_instance");
			f.setAccessible(true);
			f.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo(60000, 0);
			}
		});
		controller = Robolectric.buildActivity(Main.class).setup();
		main = controller.get();
		View view = main.findViewById(android.R.id.content);
		main.screen.sizeChanged(view.getWidth(), view.getHeight());
		frame = Bitmap.createBitmap(MainLogic.width, MainLogic.height, Bitmap.Config.ARGB_8888);
	}

	/** The game's logic, which the activity keeps to itself. */
	public GameLogic logic() {
		try {
			java.lang.reflect.Field f = Main.class.getDeclaredField("gm");
			f.setAccessible(true);
			return (GameLogic) f.get(main);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Runs n frames of the game, each followed by the main looper's pending work. */
	public void frames(int n) {
		for (int i = 0; i < n; i++) {
			long start = System.currentTimeMillis();
			Graphics g = Graphics.getGraphics(new Canvas(frame));
			main.screen.think();
			main.screen.draw(g);
			shadowOf(Looper.getMainLooper()).idle();
			if (paced)
				main.screen.tick((int) (System.currentTimeMillis() - start));
			if (main.screen.isReadyToExit() && !main.isFinishing()) {
				main.screen.exit();
				shadowOf(Looper.getMainLooper()).idle();
			}
			String state = MainLogic.getSystemState() + ":" + MainLogic.getGameState() + "/" + MainLogic.getGameSubState();
			if (!state.equals(lastState) && out != null)
				out.println("state " + MainLogic.getGameState() + " sub-state " + MainLogic.getGameSubState()
						+ (MainLogic.getSystemState() != 1 ? " system " + MainLogic.getSystemState() : ""));
			lastState = state;
		}
	}

	/**
	 * Runs frames until the game is in the state and sub-state (-2: any sub-state), at most max
	 * frames; frames are paced while the game waits on the clock (the logo).
	 */
	public void until(int state, int subState, int max) {
		for (int i = 0; i < max; i++) {
			if (MainLogic.getGameState() == state && (subState == -2 || MainLogic.getGameSubState() == subState))
				return;
			boolean was = paced;
			paced = paced || MainLogic.getGameState() == 15;
			frames(1);
			paced = was;
		}
		throw new AssertionError("state " + state + "/" + subState + " not reached: " + MainLogic.getGameState() + "/"
				+ MainLogic.getGameSubState());
	}

	/** From launch to the main menu, answering the language (first run) and sound questions with OK and choosing the first operator. */
	public void toMainMenu() {
		for (int i = 0; i < 30 && MainLogic.getGameState() != 13 && MainLogic.getGameState() != 14; i++)
			frames(1);
		if (MainLogic.getGameState() == 13)
			key("SOFT_LEFT");
		until(14, 81, 30);
		key("SOFT_LEFT");
		until(16, -1, 200);
		tap(160, 240);
		until(26, -1, 30);
		tap(160, 143);
		tap(160, 408);
		until(17, 31, 30);
	}

	/** From the main menu: Play, New, the nick typed into its field and OK: the Continue menu (207). */
	public void newCareer(String nick) {
		key("SOFT_LEFT");
		until(17, 32, 20);
		key("SOFT_LEFT");
		until(17, 206, 20);
		tap(160, 195);
		type(nick);
		tap(15, 465);
		until(17, 207, 20);
	}

	/** A touch down and up at the point, a frame apart. */
	public void tap(int x, int y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		frames(1);
		touch(MotionEvent.ACTION_UP, x, y);
		frames(1);
	}

	public void drag(int x1, int y1, int x2, int y2) {
		touch(MotionEvent.ACTION_DOWN, x1, y1);
		for (int i = 1; i <= 4; i++) {
			frames(1);
			touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 4, y1 + (y2 - y1) * i / 4);
		}
		frames(1);
		touch(MotionEvent.ACTION_UP, x2, y2);
		frames(1);
	}

	/** A touch goes to the dialog on top, if one shows, else to the activity's window. */
	private void touch(int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		View dialog = dialog();
		View target = dialog != null ? dialog : main.getWindow().getDecorView();
		int[] at = dialogAt(dialog);
		MotionEvent e = MotionEvent.obtain(now, now, action, x - at[0], y - at[1], 0);
		target.dispatchTouchEvent(e);
		e.recycle();
		// a list row clicks once its pressed look has shown
		if (dialog != null)
			shadowOf(Looper.getMainLooper()).idleFor(ViewConfiguration.getPressedStateDuration(), TimeUnit.MILLISECONDS);
	}

	/** The window of the dialog showing on top, or null. */
	private static View dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d.getWindow().getDecorView() : null;
	}

	/** Where a phone puts the dialog: centred on the screen (Robolectric lays it out at 0, 0). */
	private int[] dialogAt(View dialog) {
		View screen = main.getWindow().getDecorView();
		return dialog == null ? new int[2]
				: new int[] { (screen.getWidth() - dialog.getWidth()) / 2, (screen.getHeight() - dialog.getHeight()) / 2 };
	}

	/** An Android key by name without its KEYCODE_ prefix, pressed and released. */
	public void key(String name) {
		int code = KeyEvent.keyCodeFromString("KEYCODE_" + name);
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		frames(1);
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		frames(1);
	}

	public void keys(String... names) {
		for (String name : names)
			key(name);
	}

	/** Types into the focused text field. */
	public void type(String text) {
		((EditText) main.getWindow().getCurrentFocus()).append(text);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The game frame with the activity's visible views drawn over it. */
	public Bitmap screen() {
		Bitmap shot = frame.copy(Bitmap.Config.ARGB_8888, true);
		View content = main.findViewById(android.R.id.content);
		Bitmap views = Bitmap.createBitmap(content.getWidth(), content.getHeight(), Bitmap.Config.ARGB_8888);
		content.draw(new Canvas(views));
		Canvas canvas = new Canvas(shot);
		canvas.drawBitmap(views, 0, 0, null);
		View dialog = dialog();
		if (dialog != null) {
			int[] at = dialogAt(dialog);
			canvas.translate(at[0], at[1]);
			dialog.draw(canvas);
		}
		return shot;
	}

	public void shot(String file) throws IOException {
		FileOutputStream os = new FileOutputStream(file);
		screen().compress(Bitmap.CompressFormat.PNG, 100, os);
		os.close();
		if (out != null)
			out.println("shot " + file);
	}

	/** Follows a script, one step a line: wait N, tap X Y, drag X1 Y1 X2 Y2, key NAME, type TEXT, shot NAME. */
	public void run(String script, String shotDir) throws IOException {
		for (String line : script.split("\n")) {
			String[] w = line.trim().split("\\s+", 2);
			String[] a = w.length > 1 ? w[1].split("\\s+") : new String[0];
			switch (w[0]) {
			case "wait":
				frames(Integer.parseInt(a[0]));
				break;
			case "tap":
				tap(Integer.parseInt(a[0]), Integer.parseInt(a[1]));
				break;
			case "drag":
				drag(Integer.parseInt(a[0]), Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3]));
				break;
			case "key":
				key(a[0]);
				break;
			case "type":
				type(w[1]);
				break;
			case "shot":
				shot(shotDir + "/" + a[0] + ".png");
				break;
			}
		}
	}
}
