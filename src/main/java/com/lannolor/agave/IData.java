package com.lannolor.agave;

/**
 * Record store. An int slot never written reads as -1, a string slot as null.
 */
public interface IData {
	public void save(String data, int index);

	public void save(int data, int index);

	public String loadAsString(int index);

	public int loadAsInt(int index);

	public boolean isEmpty();
}
