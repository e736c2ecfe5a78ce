/*
 * Makes each platform service behind the engine's interfaces: reader, record store, player, and
 * SMS and HTTP connections.
 */
package com.lannolor.agave;

public interface ISystemFactory {
	public IReader createIOManager();

	public IData createDataManager(String name);

	public ISound createPlayer(int type, String[] tracks, IReader reader, int delta) throws ClassNotFoundException;

	public ISMSConnection createSmsConnection(int type) throws ClassNotFoundException;

	public IHttpConnection createHttpConnection(String url, int id);
}
