/*
 * Callback contract: a sent state with its data, and received data with its address.
 */
package com.lannolor.agave.net;

public interface ISMSListener {
	public void notifySmsSent(int state, String data);

	public void notifySmsReceived(String address, String data);
}
