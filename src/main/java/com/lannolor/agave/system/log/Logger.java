package com.lannolor.agave.system.log;

import android.util.Log;

/**
 * Writes to Android's log under the logger's name. Messages below the logger's level are dropped.
 */
public class Logger {
	public static final int DEBUG = 1;
	public static final int ERROR = 3;

	private String _name;
	private int _level;

	private Logger(String name, int level) {
		_name = name;
		_level = level;
	}

	public static Logger getLogger(String name) {
		return new Logger(name, DEBUG);
	}

	public static Logger getLogger(String name, int level) {
		return new Logger(name, level);
	}

	public void debug(String msg) {
		if (_level <= DEBUG)
			Log.d(_name, msg);
	}

	public void error(String msg) {
		if (_level <= ERROR)
			Log.e(_name, msg);
	}
}
