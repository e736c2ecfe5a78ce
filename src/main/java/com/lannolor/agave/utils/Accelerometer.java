/*
 * Registers itself with the SensorManager for the default accelerometer at game rate and hands
 * each reading on to MainLogic.onSensorEvent. init must run before any reading arrives, and deinit
 * stops them.
 */
package com.lannolor.agave.utils;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.lannolor.agave.MainLogic;

import java.util.NoSuchElementException;

/**
 * Hands the accelerometer's readings to the logic's onSensorEvent.
 */
public class Accelerometer implements SensorEventListener {
	private MainLogic _logic;
	private SensorManager _sm;

	public Accelerometer(MainLogic logic, SensorManager sm) {
		_logic = logic;
		_sm = sm;
	}

	/**
	 * @throws NoSuchElementException when the device has no accelerometer
	 */
	public void init() throws NoSuchElementException {
		Sensor sensor = _sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// A device without an accelerometer returns null here, and the exception stops
		// registerListener from being called with no sensor.
		if (sensor == null)
			throw new NoSuchElementException("no accelerometer");
		_sm.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
	}

	public void deinit() {
		_sm.unregisterListener(this);
	}

	public void onSensorChanged(SensorEvent event) {
		// Each cast truncates toward zero, so 9.81 becomes 9 and -0.5 becomes 0; tilts under one
		// unit are lost.
		_logic.onSensorEvent((int) event.values[0], (int) event.values[1], (int) event.values[2]);
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
