/*
 * Callback contract: a response with its id, code and text, plus a data length with a status.
 */
package com.lannolor.agave.net;

public interface IHttpListener {
	public void notifyHttpResponse(int id, int responseCode, String response);

	public void dataDownloaded(int dataLength, int currentStatus);
}
