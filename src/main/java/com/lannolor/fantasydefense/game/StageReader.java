/*
 * Loads one stage from a binary raw resource into the shared GameTemplate state: level size,
 * starting money, theme, roads, enemy waves and map objects, read in that fixed order from one
 * stream. loadStage opens the stream and hands it to readStage. readStage reads each section in
 * its own try block, so an IOException in one section is printed and reading goes on with the next
 * section from wherever the stream stopped. All working values are static fields, so two loads
 * must never run at once.
 */
package com.lannolor.fantasydefense.game;

import com.lannolor.fantasydefense.GameTemplate;
import com.lannolor.fantasydefense.Main;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class StageReader {
	/**
	 * Loop counters kept as static fields and shared by the road, wave and object loops; each loop
	 * resets index to 0 before use.
	 */
	private static int index, nodeIndex;
	/**
	 * Offset added to every object type read in the objects section; it is set while the theme
	 * header is read.
	 */
	private static int objectAdd;
	private static short firstShort, secondShort;
	private static byte first, second, third;

	public static void loadStage(String path, int replaceTheme) {
		System.out.println("clear stage");

		int resid = Main.getResId(path);
		InputStream is = null;

		// open stream with script
		is = Main.context.getResources().openRawResource(resid); 

		// read stage
		if (is != null) {
			DataInputStream dis = new DataInputStream(is);
			// readStage catches its own IOExceptions, so the stream is closed after it unless it
			// throws some other exception.
			readStage(dis, replaceTheme);
			try {
				dis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			throw new IllegalArgumentException("Could not create stream from path: " + path);
		}
	}

	private static void readStage(DataInputStream dis, int replaceTheme) {
		// Stage header
		System.out.println("read stage size");
		try {
			// stage size
			GameTemplate.levelWidth = dis.readByte();
			GameTemplate.levelHeight = dis.readByte();
			System.out.println("(" + GameTemplate.levelWidth + " x " + GameTemplate.levelHeight + ")");

			// stage money
			GameTemplate._money = dis.readShort();
			System.out.println("money " + GameTemplate._money);

			// load theme
			GameTemplate._theme = dis.readByte();
			if (replaceTheme != -1) {
				// Shifts object types by 20 for each step between the stored theme and the
				// requested one. For example, stored theme 1 with replaceTheme 3 gives objectAdd
				// 40, so object type 5 is added as 45. Passing -1 keeps the stored theme.
				objectAdd = (replaceTheme - GameTemplate._theme) * 20;
				GameTemplate._theme = replaceTheme;
			} else {
				objectAdd = 0;
			}

			GameTemplate.loadThemeGfx(GameTemplate._theme);

			System.out.println("theme " + GameTemplate._theme);
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Roads
		// road count
		System.out.println("read road count");
		try {
			// The road count byte sizes the road tables before any node is added to them.
			GameTemplate.roads.setRoadTables(dis.readByte());
			System.out.println("road count " + GameTemplate.roads.getRoadCount());
		} catch (IOException ex) {
			ex.printStackTrace();
		}

		// road data
		System.out.println("read roads");
		try {
			for (index = 0; index < GameTemplate.roads.getRoadCount(); index++) {
				first = dis.readByte();
				second = dis.readByte();
				// Each road record is a start x,y byte pair, then a length byte, then that many
				// further x,y byte pairs.
				GameTemplate.roads.addRoadNode(first, second, index);
				System.out.println("x " + first + "y " + second);

				int roadLength = dis.readByte();
				System.out.println("roadLength " + roadLength);

				for (nodeIndex = 0; nodeIndex < roadLength; nodeIndex++) {
					first = dis.readByte();
					second = dis.readByte();
					// The last node of a road is stored one row up from the file value; a read
					// pair (4,10) is added as (4,9).
					if (nodeIndex == roadLength - 1) {
						GameTemplate.roads.addRoadNode(first, second - 1, index);
					} else {
						GameTemplate.roads.addRoadNode(first, second, index);
					}
					System.out.println("x " + first + "y " + second);
				}
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		}

		// Runs after the road loop even when reading stopped partway, so it builds from whatever
		// nodes were added.
		GameTemplate.roads.createRoads();

		// waves
		System.out.println("read waves");
		int waveCount;
		try {
			waveCount = dis.readByte();

			for (index = 0; index < waveCount; index++) {
				// data
				first = dis.readByte();
				second = dis.readByte();
				third = dis.readByte();
				firstShort = dis.readShort();
				secondShort = dis.readShort();
				// Wave record: road, type and enemy count bytes, then two shorts that are scaled
				// by 16, so 5 becomes 80. The health increase is difficultyMultiplyer minus 100,
				// so a multiplier of 120 gives 20.
				GameTemplate.enemyWaves.addWave(first, second, third, firstShort * 16, secondShort * 16,
						GameTemplate.difficultyMultiplyer - 100);
				System.out.println(
						"road: " + first + " type: " + second + " enemy: " + third + " time from last wave: "
								+ firstShort + " enemy interval: " + secondShort);
			}

		} catch (IOException ex) {
			ex.printStackTrace();
		}

		// objects
		System.out.println("read objects");
		int objectCount;
		try {
			// Object count is a short, and each object is three bytes: type, x and y.
			objectCount = dis.readShort();
			for (index = 0; index < objectCount; index++) {
				// data
				first = dis.readByte();
				second = dis.readByte();
				third = dis.readByte();
				GameTemplate.objectsGroup.addObject(first + objectAdd, second, third);
				System.out.println("type: " + first + " x " + second + " y " + third);
			}

		} catch (IOException ex) {
			ex.printStackTrace();
		}
		System.out.println("read finished");
	}
}
