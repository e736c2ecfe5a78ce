package com.lannolor.agave.ui;

import com.lannolor.agave.system.image.AndroidImage;

import javax.microedition.lcdui.Graphics;

/**
 * Frames of one image, laid out on the sheet row by row, all of one size. The position is the top
 * left corner of the drawn frame, whatever the transform.
 */
public class Sprite {
	private AndroidImage _image;
	private int _frameWidth, _frameHeight;
	private int _columns;
	private int _frameCount;
	private int _frame;
	private int _transform;
	private int _x, _y;

	public Sprite(AndroidImage image, int frameWidth, int frameHeight, int frameCount) {
		_image = image;
		_frameWidth = frameWidth;
		_frameHeight = frameHeight;
		_columns = Math.max(1, image.getWidth() / frameWidth);
		_frameCount = frameCount;
	}

	public void setPosition(int x, int y) {
		_x = x;
		_y = y;
	}

	public int getX() {
		return _x;
	}

	public int getY() {
		return _y;
	}

	public int getWidth() {
		return _frameWidth;
	}

	public int getHeight() {
		return _frameHeight;
	}

	/**
	 * A frame out of range is taken modulo the frame count.
	 */
	public void setFrame(int frame) {
		_frame = ((frame % _frameCount) + _frameCount) % _frameCount;
	}

	public int getFrame() {
		return _frame;
	}

	public int getFrameSequenceLength() {
		return _frameCount;
	}

	public int getRawFrameCount() {
		return _frameCount;
	}

	public void setTransform(int transform) {
		_transform = transform;
	}

	public void paint(Graphics g) {
		_image.drawRegion(g, (_frame % _columns) * _frameWidth, (_frame / _columns) * _frameHeight,
				_frameWidth, _frameHeight, _transform, _x, _y, Graphics.TOP | Graphics.LEFT);
	}
}
