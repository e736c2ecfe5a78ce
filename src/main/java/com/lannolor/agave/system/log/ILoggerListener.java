/*
 * Callback contract that passes a message string along with a Logger instance.
 */
package com.lannolor.agave.system.log;

public interface ILoggerListener {
	public void notifyMessage(String msg, Logger logger);
}
