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
	private MainScreen _cm;

	public AndroidView(Context context) {
		super(context);
		setFocusable(true);
		setFocusableInTouchMode(true);
		surfaceHolder = getHolder();
		surfaceHolder.addCallback(this);
	}

	public void init(MainScreen cm) {
		_cm = cm;
	}

	public void run() {

		Bitmap _bbitmap = Bitmap.createBitmap(MainLogic.width, MainLogic.height, Bitmap.Config.ARGB_8888);

		long startLoopTime, endLoopTime, loopTime;

		while (!_cm.isReadyToFinish()) {

			startLoopTime = System.currentTimeMillis();
			Canvas c = null;
			if (!_cm.isPaused()) {
				try {
					if (Main.hasBackBufferSupport()) {
						c = new Canvas(_bbitmap);
					} else {
						c = surfaceHolder.lockCanvas(null);
					}
					Graphics g = Graphics.getGraphics(c);

					synchronized (surfaceHolder) {

						_cm.think();

						_cm.draw(g);

					}

					// Copy the back buffer onto the surface
					if (Main.hasBackBufferSupport()) {
						c = surfaceHolder.lockCanvas(null);
						c.drawBitmap(_bbitmap, 0.0f, 0.0f, g.paint);
					}
				} finally {
					if (c != null) {
						surfaceHolder.unlockCanvasAndPost(c);
					}
				}
			} else {
				// While paused no tick is reported
				_cm.sleep(100);
				continue;
			}

			endLoopTime = System.currentTimeMillis();
			loopTime = endLoopTime - startLoopTime;
			_cm.tick((int)loopTime);
		}
		if (_cm.isReadyToExit()) {
			_cm.exit();
		}

	}

	public void surfaceCreated(SurfaceHolder holder) {
		int width = this.getWidth();
		int height = this.getHeight();

		_cm.sizeChanged(width, height);
		_cm.startCanvas();

	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	public void surfaceDestroyed(SurfaceHolder holder) {

	}

	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		boolean used = false;
		used = _cm.onKeyDown(keyCode, msg);
		if (used)
			return true;
		else
			return super.onKeyDown(keyCode, msg);
	}

	public boolean onKeyUp(int keyCode, KeyEvent msg) {
		boolean used = false;
		used = _cm.onKeyUp(keyCode, msg);
		if (used)
			return true;
		else
			return super.onKeyUp(keyCode, msg);
	}

	public boolean onTrackballEvent(MotionEvent event) {

		boolean used = false;
		used = _cm.onTrackballEvent(event);
		return used;
	}

	public boolean onTouchEvent(MotionEvent me) {

		boolean used = false;
		used = _cm.onTouchEvent(me, surfaceHolder);
		return used;

	}

}
