package com.lannolor.agave;

import java.io.IOException;

public interface ISMSConnection {
	public void send(String number, int port, String text);

	public void closeClient() throws IOException;

	public void closeServer() throws IOException;
}
