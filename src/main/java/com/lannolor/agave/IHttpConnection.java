/*
 * Sends a body with the set headers and answers through the listener.
 */
package com.lannolor.agave;

import com.lannolor.agave.net.IHttpListener;

public interface IHttpConnection {
	public void setListener(IHttpListener listener);

	public void setProperty(String header, String value);

	public void send(String body);
}
