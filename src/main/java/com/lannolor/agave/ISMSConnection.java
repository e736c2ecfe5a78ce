/*
 * Sends messages and hears incoming ones; closeClient and closeServer stop each side.
 */
package com.lannolor.agave;

import com.lannolor.agave.net.ISMSListener;

import java.io.IOException;

public interface ISMSConnection {
	public void setListener(ISMSListener listener);

	public void send(String number, int port, String text);

	public void closeClient() throws IOException;

	public void closeServer() throws IOException;
}
