package com.lannolor.fantasydefense;

import com.lannolor.agave.SandboxRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a phone would launch com.lannolor.fantasydefense.Main, on a 320x480 portrait
 * screen, and follows the script named by -Dscript (see Host.run). Shots go to target/shots.
 */
@RunWith(SandboxRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h480dp-port-mdpi")
public class Play {
	@Test
	public void play() throws Exception {
		String script = new String(Files.readAllBytes(new File(System.getProperty("script")).toPath()), StandardCharsets.UTF_8);
		new File("target/shots").mkdirs();
		Host host = new Host(System.out);
		host.paced = true;
		host.run(script, "target/shots");
	}
}
