package com.lannolor.fantasydefense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Looper;
import android.provider.Telephony;
import android.view.KeyEvent;
import android.view.View;

import com.lannolor.agave.MainLogic;
import com.lannolor.agave.SandboxRunner;
import com.lannolor.fantasydefense.shop.ShopGems;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Interruptions, the system screens drawn over the game, and the status-bar notification. */
@RunWith(SandboxRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h480dp-port-mdpi")
public class SystemTest {

	private ShadowMediaPlayer music;

	/** J28: pausing the activity stops the music and shows Continue; only OK (a soft-1 tap) resumes. */
	@Test
	public void interruptionInTheMenuWaitsForOk() {
		listenToMusic();
		Host host = new Host(null);
		host.toMainMenu();
		ShadowMediaPlayer menuMusic = music;
		ShopGems.tapJoyClicked = false;

		host.controller.pause();
		host.controller.resume();
		host.frames(2);
		assertEquals(2, MainLogic.getSystemState());
		assertEquals(ShadowMediaPlayer.State.END, menuMusic.getState());
		assertEquals(0xffffffff, host.frame.getPixel(160, 240));
		host.key("DPAD_DOWN");
		host.key("SOFT_RIGHT");
		assertEquals(2, MainLogic.getSystemState());

		host.tap(10, 470);
		assertEquals(1, MainLogic.getSystemState());
		assertEquals(31, MainLogic.getGameSubState());
		assertEquals(0, host.logic().getMenu().getSelectedIndex());
		assertNotEquals(menuMusic, music);
		assertEquals(ShadowMediaPlayer.State.STARTED, music.getState());
		assertTrue(ShopGems.tapJoyClicked);
	}

	/** J28 in a level: the game stands still behind Continue and runs on after OK. */
	@Test
	public void interruptionHoldsTheLevel() {
		Host host = new Host(null);
		toPlayingLevel(host);
		int iter = GameTemplate.getIter();

		host.controller.pause();
		host.controller.resume();
		host.frames(20);
		assertEquals(2, MainLogic.getSystemState());
		assertEquals(iter, GameTemplate.getIter());

		host.key("SOFT_LEFT");
		host.frames(10);
		assertEquals(1, MainLogic.getSystemState());
		assertEquals(71, MainLogic.getGameSubState());
		assertTrue(GameTemplate.getIter() > iter + 10);
	}

	/**
	 * J28: the loading screen while starting; no Continue screen while starting or in the portal,
	 * whose native menus cover the game.
	 */
	@Test
	public void startAndPortalAreNotInterrupted() {
		Host host = new Host(null);
		pauseAndResume(host);
		while (MainLogic.getGameState() != 12)
			host.frames(1);
		pauseAndResume(host);
		while (MainLogic.getGameState() != 0)
			host.frames(1);
		// the castle stands on the pale loading background
		assertEquals(0xffffffe3, host.frame.getPixel(10, 10));
		assertNotEquals(0xffffffe3, host.frame.getPixel(160, 170));
		host.until(13, -1, 30);
		host.key("SOFT_LEFT");
		host.until(14, 81, 30);
		host.key("SOFT_LEFT");
		host.until(16, -1, 200);
		// a key leaves the splash; the portal loads on the next frame
		host.main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SOFT_LEFT));
		host.frames(1);
		assertEquals(0, MainLogic.getGameState());
		assertEquals(26, MainLogic.getGameNextState());
		pauseAndResume(host);
		assertEquals(26, MainLogic.getGameState());
		pauseAndResume(host);
	}

	/** The phone number field is shown, and hidden and cleared, through changeView. */
	@Test
	public void changeViewShowsAndHidesThePhoneField() {
		Host host = new Host(null);
		Main.changeView(Main.PHONE_INPUT, Main.SHOW_PHONE_INPUT);
		host.frames(1);
		assertEquals(View.VISIBLE, Main.phoneNumberField.getVisibility());
		Main.phoneNumberField.setText("123");
		Main.changeView(Main.PHONE_INPUT, Main.HIDE_PHONE_INPUT);
		host.frames(1);
		assertEquals(View.INVISIBLE, Main.phoneNumberField.getVisibility());
		assertEquals("", Main.phoneNumberField.getText().toString());
	}

	/** J28: turning the phone shows the landscape warning until it is upright again. */
	@Test
	public void landscapeShowsAWarningUntilPortrait() {
		Host host = new Host(null);
		host.toMainMenu();
		Configuration config = new Configuration(host.main.getResources().getConfiguration());
		config.orientation = Configuration.ORIENTATION_LANDSCAPE;
		host.controller.configurationChange(config);
		host.frames(1);
		assertEquals(3, MainLogic.getSystemState());
		// the warning's red field, laid out on the turned 480x320 screen
		assertEquals(0xffff0000, host.frame.getPixel(300, 100));

		config = new Configuration(config);
		config.orientation = Configuration.ORIENTATION_PORTRAIT;
		host.controller.configurationChange(config);
		host.frames(1);
		assertEquals(1, MainLogic.getSystemState());
		assertEquals(31, MainLogic.getGameSubState());
	}

	/** J28: an incoming SMS pops up, with its sender and text, until OK. */
	@Test
	public void smsPopupShowsTheMessageUntilOk() throws Exception {
		Host host = new Host(null);
		host.toMainMenu();
		Intent sms = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
		sms.putExtra("pdus", new Object[] { deliverPdu("48123", "hello") });
		sms.putExtra("format", "3gpp");
		host.main.sendBroadcast(sms);
		host.frames(2);
		assertEquals(22, MainLogic.getSystemState());
		java.lang.reflect.Field message = GameLogic.class.getDeclaredField("_message");
		message.setAccessible(true);
		assertTrue(((String) message.get(host.logic())).endsWith("+48123. hello"));
		// the popup's white page over the menu's sky
		assertEquals(0xffffffff, host.frame.getPixel(10, 10));
		host.tap(10, 470);
		assertEquals(1, MainLogic.getSystemState());
		assertEquals(31, MainLogic.getGameSubState());
	}

	/** J29: the broadcast posts a notification with its texts that opens the game. */
	@Test
	public void broadcastPostsANotificationThatOpensTheGame() {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = new Intent();
		intent.setClassName(context, StatusBarNotification.class.getName());
		intent.putExtra("launching_activity", "com.lannolor.fantasydefense.Main");
		intent.putExtra("ticker", "Gems!");
		intent.putExtra("title", "Fantasy Defense");
		intent.putExtra("text", "Your castle waits");
		context.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();

		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(1);
		assertEquals("Gems!", n.tickerText);
		assertEquals("Fantasy Defense", n.extras.getCharSequence(Notification.EXTRA_TITLE));
		assertEquals("Your castle waits", n.extras.getCharSequence(Notification.EXTRA_TEXT));
		assertTrue(shadowOf(n.contentIntent).isActivity());
		assertEquals(Main.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	/** Remembers the music player the game creates next. */
	private void listenToMusic() {
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
				music = shadow;
			}
		});
	}

	private static void pauseAndResume(Host host) {
		host.controller.pause();
		host.controller.resume();
		host.frames(1);
		assertEquals(1, MainLogic.getSystemState());
	}

	/** Main menu → Play → New → nick → Campaign → daily reward → castle 1 → normal, past the tutorial. */
	private static void toPlayingLevel(Host host) {
		host.toMainMenu();
		host.newCareer("Hero");
		for (int i = 0; i < 20 && MainLogic.getGameSubState() != 251; i++) {
			host.key("SOFT_LEFT");
			host.frames(10);
		}
		host.key("SOFT_LEFT");
		host.until(18, 71, 60);
		for (int i = 0; i < 10 && GameTemplate._pause; i++) {
			host.key("SOFT_LEFT");
			host.frames(10);
		}
		host.frames(10);
		assertFalse(GameTemplate._pause);
	}

	/** An SMS-DELIVER PDU from an international number, the text in the GSM 7-bit alphabet. */
	private static byte[] deliverPdu(String from, String text) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		b.write(0);
		b.write(0x04);
		b.write(from.length());
		b.write(0x91);
		String digits = from.length() % 2 == 1 ? from + "F" : from;
		for (int i = 0; i < digits.length(); i += 2)
			b.write(Character.digit(digits.charAt(i + 1), 16) << 4 | Character.digit(digits.charAt(i), 16));
		b.write(0);
		b.write(0);
		for (int i = 0; i < 7; i++)
			b.write(0x11);
		b.write(text.length());
		int acc = 0, bits = 0;
		for (int i = 0; i < text.length(); i++) {
			acc |= text.charAt(i) << bits;
			for (bits += 7; bits >= 8; bits -= 8, acc >>>= 8)
				b.write(acc & 0xff);
		}
		if (bits > 0)
			b.write(acc);
		return b.toByteArray();
	}
}
