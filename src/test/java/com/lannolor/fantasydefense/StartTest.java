package com.lannolor.fantasydefense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.lannolor.agave.MainLogic;
import com.lannolor.agave.SandboxRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(SandboxRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h480dp-port-mdpi")
public class StartTest {

	/** J1: loading, language, sound question, logo, splash, portal and Play reach the main menu. */
	@Test
	public void launchReachesTheMainMenu() {
		Host host = new Host(null);
		host.toMainMenu();
		host.frames(2);
		assertEquals(1, MainLogic.getSystemState());
		assertEquals(7, host.logic().getCurrLang());
		// the menu is drawn over the scenery: the frame is not one colour
		assertNotEquals(host.frame.getPixel(160, 20), host.frame.getPixel(160, 470));
	}
}
