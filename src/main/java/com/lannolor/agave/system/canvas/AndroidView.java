/*
 * Runs the game's render loop on a SurfaceView and forwards key, trackball and touch input to the
 * MainScreen supplied by init, which must be called before the surface is created or run starts,
 * since every path dereferences it. Each pass of run either skips work while paused or lets the
 * screen think and draw, then reports the elapsed milliseconds through tick. When the device
 * supports a back buffer, frames are drawn off-screen into a bitmap and then copied to the locked
 * surface; otherwise they are drawn straight onto the surface.
 */
package com.lannolor.agave.system.canvas;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.lannolor.agave.Main;
import com.lannolor.agave.MainLogic;
import com.lannolor.agave.MainScreen;

import javax.microedition.lcdui.Graphics;

public class AndroidView extends SurfaceView implements Runnable, SurfaceHolder.Callback {

	private SurfaceHolder surfaceHolder;
	private Context _context;
	private MainScreen _screen;

	public AndroidView(Context context) {
		super(context);
		setFocusable(true);
		setFocusableInTouchMode(true);
		surfaceHolder = getHolder();
		surfaceHolder.addCallback(this);
	}

	public void init(MainScreen screen) {
		_screen = screen;
	}

	public void run() {

		// The back buffer is allocated once per run call at the logical game size, not the view
		// size, and is reused for every frame.
		Bitmap backBuffer = Bitmap.createBitmap(MainLogic.width, MainLogic.height, Bitmap.Config.ARGB_8888);

		long startLoopTime, endLoopTime, loopTime;

		while (!_screen.isReadyToFinish()) {

			startLoopTime = System.currentTimeMillis();
			// Starts as null so the finally block posts only a canvas that was actually obtained
			// in this pass.
			Canvas c = null;
			if (!_screen.isPaused()) {
				try {
					if (Main.hasBackBufferSupport()) {
						c = new Canvas(backBuffer);
					} else {
						c = surfaceHolder.lockCanvas(null);
					}
					Graphics g = Graphics.getGraphics(c);

					// Think and draw run while holding the holder's monitor, so other code that
					// synchronizes on the same holder cannot interleave with a frame's update and
					// drawing.
					synchronized (surfaceHolder) {

						_screen.think();

						_screen.draw(g);

					}

					// Copy the back buffer onto the surface
					if (Main.hasBackBufferSupport()) {
						c = surfaceHolder.lockCanvas(null);
						// Draws at the origin without scaling, using the paint carried by the
						// Graphics wrapper.
						c.drawBitmap(backBuffer, 0.0f, 0.0f, g.paint);
					}
				} finally {
					if (c != null) {
						surfaceHolder.unlockCanvasAndPost(c);
					}
				}
			} else {
				// While paused no tick is reported
				_screen.sleep(100);
				// Skips the timing below, so paused time never reaches tick.
				continue;
			}

			endLoopTime = System.currentTimeMillis();
			loopTime = endLoopTime - startLoopTime;
			// Frame time covers think, draw and the blit; a pass starting at 1000 ms and ending at
			// 1016 ms reports 16.
			_screen.tick((int)loopTime);
		}
		// Reached once the screen reports it is ready to finish; exit is called only if it is also
		// ready to exit.
		if (_screen.isReadyToExit()) {
			_screen.exit();
		}

	}

	public void surfaceCreated(SurfaceHolder holder) {
		// The view size is reported before the canvas is started; surfaceChanged is empty, so
		// later size changes are not passed on.
		_screen.sizeChanged(this.getWidth(), this.getHeight());
		_screen.startCanvas();

	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	public void surfaceDestroyed(SurfaceHolder holder) {

	}

	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		// The screen sees keys first; unhandled keys fall back to the default View handling.
		if (_screen.onKeyDown(keyCode, msg))
			return true;
		else
			return super.onKeyDown(keyCode, msg);
	}

	public boolean onKeyUp(int keyCode, KeyEvent msg) {
		if (_screen.onKeyUp(keyCode, msg))
			return true;
		else
			return super.onKeyUp(keyCode, msg);
	}

	public boolean onTrackballEvent(MotionEvent event) {

		// Trackball and touch results come straight from the screen, with no fallback to the
		// default handling.
		return _screen.onTrackballEvent(event);
	}

	public boolean onTouchEvent(MotionEvent me) {

		return _screen.onTouchEvent(me, surfaceHolder);

	}

}
