/*
 * Fixed-point trigonometry from a whole-degree sine table, plus straight-line stepping between two
 * points. The sine table spans 0 to 90 degrees scaled so 65536 is 1.0, and sin folds every other
 * angle onto it. The interpolation methods share static state: initInterpolation must run first,
 * and only one line can be in progress at a time.
 */
package com.lannolor.fantasydefense;

import com.lannolor.agave.MainLogic;

public class Utils {
	/**
	 * Shared state of the current line: end points, absolute deltas, error accumulator and current
	 * position.
	 */
	private static int _dx, _dy, _ix, _iy, _rest, _x1, _x2, _y1, _y2;

	/**
	 * Sine for 0 to 90 degrees in one-degree steps, scaled by 65536, so index 30 holds 32768, i.e.
	 * 0.5.
	 */
	public static final int[] sin = {
		0, 1144, 2287, 3430, 4572, 5712, 6850, 7987, 9121,
		10252, 11380, 12505, 13626, 14742, 15855, 16962, 18064, 19161,
		20252, 21336, 22415, 23486, 24550, 25607, 26656, 27697, 28729, 
		29753, 30767, 31772, 32768, 33754, 34729, 35693, 36647, 37590, 
		38521, 39441, 40348, 41243, 42126, 42995, 43852, 44695, 45525,
		46341, 47143, 47930, 48703, 49461, 50203, 50931, 51643, 52339,
		53020, 53684, 54332, 54963, 55578, 56175, 56756, 57319, 57865,
		58393, 58903, 59396, 59870, 60326, 60764, 61183, 61584, 61966, 
		62328, 62672, 62997, 63303, 63589, 63856, 64104, 64332, 64540, 
		64729, 64898, 65048, 65177, 65287, 65376, 65446, 65496, 65526, 
		65536};
	private static int w = MainLogic.width;
	@SuppressWarnings("unused")
	private static int h = MainLogic.height;

	/**
	 * Normalises the angle into 0..360, then uses symmetry: 150 reads sin[30], 210 reads -sin[30].
	 * Example: -30 gives c = 0 and becomes 330, which yields -sin[30].
	 */
	public static int sin(int i) {
		if (i < 0) {
			int c = Math.abs(i / 360);
			i += (c + 1) * 360;
		} else if (i > 360) {
			// 360 itself is not reduced and maps to -sin[0] = 0; 450 becomes 90.
			int c = i / 360; 
			i -= c * 360;
		}
		return i<91?sin[i]:(i<181?sin[180-i]:(i<271?-sin[i-180]:(i<361?-sin[360-i]:0)));
	}
	public static int sin(int i, int value) {
		// Scales value by the fixed-point sine, e.g. sin(30, 200) = (32768 * 200) >> 16 = 100.
		return (sin(i) * value) >> 16; 
	}
	public static int cos(int i) {
		return sin(i+90);
	}
	public static int cos(int i, int value) {
		return (sin(i+90) * value) >> 16; 
	}
	
	/**
	 * Initializing interpolation
	 * 
	 * Rasterisation of a line.
	 */
	public static void initInterpolation(int x1, int y1, int x2, int y2) {
		// Starts a new line at (x1, y1) and clears the error accumulator.
		_x1 = x1;
		_y1 = y1;
		_x2 = x2;
		_y2 = y2;
		_dx = Math.abs(_x2 - _x1);
		_dy = Math.abs(_y2 - _y1);
		_rest = 0;
		_ix = _x1;
		_iy = _y1;
	}	
	
	/**
	 * Calculating next interpolated position
	 * 
	 * Rasterisation of a line.
	 */
	public static int[] nextInterpolatedPos(int step) {
		// Integer error-accumulator line stepping. Each step moves one pixel along the longer
		// axis, and also along the shorter one when the accumulated error reaches the longer
		// delta. From (0,0) to (4,2), two steps give (2,1). The returned position is cumulative
		// across calls.
		int x = 0, y = 0;
		for (int i = 0; i < step; i++) {
			// A tie, e.g. 45 degrees, is treated as y-major.
			if (_dy >= _dx) {
				y += _y1 < _y2 ? 1 : -1;
				_rest += _dx;
				if (_rest >= _dy) {
					_rest -= _dy;
					x += _x1 < _x2 ? 1 : -1;
				}
			} else {
				x += _x1 < _x2 ? 1 : -1;
				_rest += _dy;
				if (_rest >= _dx) {
					_rest -= _dx;
					y += _y1 < _y2 ? 1 : -1;
				}
			}
		}
		
		_ix += x;
		_iy += y;
		
		return new int[] { _ix, _iy};
	}
	
	/**
	 * Stateless alternative that places the point at step/finalStep of the way along the line;
	 * finalStep must not be 0.
	 */
	public static int[] nextInterpolatedPosCustomStep(int step, int finalStep) {
		// Integer division truncates, e.g. (0,0) to (10,20) at step 3 of 4 gives (7, 15).
		_ix = _x1 + (_x2 - _x1) * step / finalStep; 
		_iy = _y1 + (_y2 - _y1) * step / finalStep;
		return new int[] { _ix, _iy};
	}

}
