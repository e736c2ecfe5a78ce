/*
 * Stores and loads values in an Android SharedPreferences file named by the location. Every call
 * opens the file again, with a mode taken from the private flag. Keys are the decimal text of the
 * index, so string and int values share one key space. For example, index 3 is stored under "3",
 * and a string and an int saved at index 3 overwrite each other. Writes use commit, so they are
 * finished before save returns.
 */
package com.lannolor.agave.system.io;

import android.content.Context;
import android.content.SharedPreferences;

import com.lannolor.agave.IData;
import com.lannolor.agave.Main;

public class DataManager implements IData {
	private String _location;
	private boolean _privateMode;
	private boolean _writable;
	
	/**
	 * Defaults to private mode with the writable flag off.
	 */
	public DataManager (String location) {
		_location = location;
		_privateMode = true;
		_writable = false;
	}
	
	public DataManager (String location, boolean privateMode) {
		_location = location;
		_privateMode = privateMode;
		_writable = false;
	}
	
	public DataManager (String location, boolean privateMode, boolean writable) {
		_location = location;
		_privateMode = privateMode;
		_writable = writable;
	}
	
	public void save(String data, int index) {
		
		SharedPreferences pref = Main.context.getSharedPreferences(
				_location, ((_privateMode) ? Context.MODE_PRIVATE : (Context.MODE_WORLD_READABLE + Context.MODE_WORLD_WRITEABLE)));
	    SharedPreferences.Editor editor = pref.edit();
	   
	    editor.putString(String.valueOf(index), data);
	    
	    // Applies the change synchronously, so a following load in the same process sees the
	    // value.
	    editor.commit();
	}
	
	public void save(int data, int index) {

		SharedPreferences pref = Main.context.getSharedPreferences(
				_location, ((_privateMode) ? Context.MODE_PRIVATE : (Context.MODE_WORLD_READABLE + Context.MODE_WORLD_WRITEABLE)));
	    SharedPreferences.Editor editor = pref.edit();
	   
	    editor.putInt(String.valueOf(index), data);
	    
	    editor.commit();
	}

	
	public String loadAsString(int index) {

		SharedPreferences pref = Main.context.getSharedPreferences(
				_location, ((_privateMode) ? Context.MODE_PRIVATE : (Context.MODE_WORLD_READABLE + Context.MODE_WORLD_WRITEABLE)));
		// A missing key returns null through the "error" default; a stored value that is exactly
		// "error" is also returned as null.
		String value = pref.getString( String.valueOf(index), "error");
		if(value.equals("error")) value = null;
	    
	    return value;
	}
	
	public int loadAsInt(int index) {

		SharedPreferences pref = Main.context.getSharedPreferences(
				_location, ((_privateMode) ? Context.MODE_PRIVATE : (Context.MODE_WORLD_READABLE + Context.MODE_WORLD_WRITEABLE)));
		//jak wartosci nie ma to zwracaj -1
		int value = pref.getInt( String.valueOf(index), -1);
		if(value == -1) value = -1;
	    
	    return value;
	}
	
	public void clear() {

		SharedPreferences pref = Main.context.getSharedPreferences(
				_location, ((_privateMode) ? Context.MODE_PRIVATE : Context.MODE_WORLD_READABLE));
	    SharedPreferences.Editor editor = pref.edit();
	    // Removes every key in this preferences file, not just the indexed ones.
	    editor.clear();
	    editor.commit();
	}
	
	public boolean isEmpty() {
		
		SharedPreferences pref = Main.context.getSharedPreferences(
				_location, ((_privateMode) ? Context.MODE_PRIVATE : Context.MODE_WORLD_READABLE));
	
		// Only key "0" is checked, so a file holding data solely at index 3 still reports empty.
		return pref.contains(String.valueOf(0)) == false;
	}

}
