package com.lannolor.fantasydefense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lannolor.agave.IData;
import com.lannolor.agave.MainLogic;
import com.lannolor.agave.SandboxRunner;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** The portal's native menus, New game and Continue, Exit, and progress kept over a restart. */
@RunWith(SandboxRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h480dp-port-mdpi")
public class PortalAndCareerTest {

	/** J2, J26: Play waits for an operator (a pick in More games is none); the tabs, Home, the boxes' "more", Play; back to the portal by More. */
	@Test
	public void portalPagesLeadToTheMainMenuAndBack() {
		Host host = new Host(null);
		toPortal(host);
		host.tap(253, 387); // Cancel on the operators dialog
		host.tap(224, 458);
		host.tap(160, 115);
		assertEquals("Puzzle", pageTitle(host));
		host.tap(160, 25);
		host.tap(160, 408);
		host.frames(5);
		assertEquals(26, MainLogic.getGameState());
		host.tap(160, 191); // Ukraine, on the dialog that Play showed again
		assertEquals("UAH", host.logic().getWrapperController().getCurrency());
		for (int i = 1; i <= 5; i++) {
			host.tap(32 + 64 * (i - 1), 458);
			assertEquals(Main.menuTabs[i].getLabel(), pageTitle(host));
			assertEquals(View.INVISIBLE, Main.playButton.getVisibility());
		}
		host.tap(160, 25);
		assertEquals(View.VISIBLE, Main.playButton.getVisibility());
		host.tap(285, 128);
		assertEquals(Main.menuTabs[2].getLabel(), pageTitle(host));
		host.tap(160, 25);
		host.tap(285, 236);
		assertEquals(Main.menuTabs[3].getLabel(), pageTitle(host));
		host.tap(160, 25);
		host.tap(160, 408);
		host.until(17, 31, 30);
		assertEquals(View.INVISIBLE, Main.mainMenuLayout.getVisibility());
		host.tap(160, 253);
		host.until(26, -1, 30);
		assertEquals(View.VISIBLE, Main.mainMenuLayout.getVisibility());
		host.tap(160, 408);
		host.until(17, 31, 30);
	}

	/** J2: Settings keeps the profile and its nick, which the game takes on Play; Scores lists the kept nicks, five a page. */
	@Test
	public void profileNicksFillTheScoresPages() {
		Host host = toPortalWithOperator();
		for (int i = 1; i <= 6; i++) {
			host.tap(160, 458);
			enter(host, R.id.profile_input_mail, "p" + i + "@example.org");
			enter(host, R.id.profile_input_pass, "secret");
			enter(host, R.id.profile_input_nick, "P" + i);
			tap(host, host.main.findViewById(R.id.profile_send));
			host.tap(252, 264); // OK on the popup: home
		}
		host.tap(96, 458);
		ListView rows = (ListView) host.main.findViewById(R.id.list_menu_content);
		assertEquals(5, rows.getChildCount());
		assertEquals(View.VISIBLE, Main.navButtonNext.getVisibility());
		assertEquals(View.INVISIBLE, Main.navButtonPrev.getVisibility());
		host.tap(267, 25);
		rows = (ListView) host.main.findViewById(R.id.list_menu_content);
		assertEquals(1, rows.getChildCount());
		assertEquals("6", text(rows.getChildAt(0), R.id.leaderboard_position));
		assertEquals("P6", text(rows.getChildAt(0), R.id.leaderboard_name));
		assertEquals(String.valueOf(host.logic().gamesPlayed()), text(rows.getChildAt(0), R.id.leaderboard_score));
		assertEquals(View.INVISIBLE, Main.navButtonNext.getVisibility());
		host.tap(53, 25);
		assertEquals(5, ((ListView) host.main.findViewById(R.id.list_menu_content)).getChildCount());
		host.tap(160, 25);
		host.tap(160, 408);
		host.until(17, 31, 30);
		assertEquals("P6", host.logic().getNickName());
	}

	/** J2: Social's recommendation is sent as no SMS: after the progress, the game's popup tells of the error. */
	@Test
	public void recommendBySmsFails() {
		Host host = toPortalWithOperator();
		host.tap(288, 458);
		enter(host, R.id.recommend_sms_number, "5550100");
		tap(host, host.main.findViewById(R.id.recommend_send));
		AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Error sending sms", shadowOf(popup).getMessage().toString());
		assertFalse(Main.progressDialog.isShowing());
		host.tap(252, 264);
		assertFalse(popup.isShowing());
	}

	/** J2, J27: More games lists its entries with their icons; the last, Exit, ends the game from the portal. */
	@Test
	public void exitInMoreGamesEndsTheGame() {
		Host host = toPortalWithOperator();
		host.tap(224, 458);
		ListView rows = (ListView) host.main.findViewById(R.id.list_menu_content);
		assertEquals(6, rows.getChildCount());
		assertNotNull(((Button) rows.getChildAt(0)).getCompoundDrawables()[0]);
		tap(host, rows.getChildAt(5));
		host.until(19, -1, 10);
		host.frames(1);
		assertTrue(host.main.isFinishing());
	}

	/** J3: an empty nick is refused; a second New game asks first and resets progress, not purchases. */
	@Test
	public void newGameSavesTheNickAndResetsProgress() {
		Host host = toMainMenu();
		GameLogic logic = host.logic();
		IData data = logic.getGData();
		host.key("SOFT_LEFT");
		assertEquals(1, logic.getOptionsMenu(32).length);
		host.key("SOFT_LEFT");
		host.until(17, 206, 10);
		assertEquals(View.VISIBLE, Main.nickEditText.getVisibility());
		host.tap(15, 465);
		host.frames(3);
		assertEquals(206, MainLogic.getGameSubState());
		enterNick(host, "Hero");
		assertContinueMenuShown(logic);
		assertEquals("Hero", data.loadAsString(57));
		assertEquals(View.INVISIBLE, Main.nickEditText.getVisibility());
		String castles = data.loadAsString(7);
		String achievements = data.loadAsString(48);

		host.tap(305, 465);
		host.until(17, 32, 10);
		assertEquals(2, logic.getOptionsMenu(32).length);
		host.key("DPAD_DOWN");
		// New game shows the question first; back closes it, OK on it opens the nick view
		host.key("SOFT_LEFT");
		host.key("SOFT_RIGHT");
		host.key("SOFT_LEFT");
		assertEquals(32, MainLogic.getGameSubState());
		host.key("SOFT_LEFT");
		host.until(17, 206, 10);
		assertEquals("Hero", Main.nickEditText.getText().toString());
		data.save("1", 7);
		data.save("1", 48);
		data.save(9, 50);
		data.save(33, 16);
		data.save(3, 28);
		enterNick(host, "Zed");
		assertEquals("Zed", data.loadAsString(57));
		assertEquals(castles, data.loadAsString(7));
		assertEquals(achievements, data.loadAsString(48));
		assertEquals(0, data.loadAsInt(50));
		assertEquals(33, data.loadAsInt(16));
		assertEquals(3, data.loadAsInt(28));
	}

	/** J4: once a nick exists, Play offers Continue, which opens Campaign, Survival, Achievements. */
	@Test
	public void continueOpensTheCareerMenu() {
		Host host = toMainMenu();
		host.newCareer("Hero");
		host.tap(305, 465);
		host.until(17, 32, 10);
		host.key("SOFT_LEFT");
		host.until(17, 207, 10);
		assertContinueMenuShown(host.logic());
	}

	/** J27: Exit asks first; back returns to the menu, OK ends the game and the activity. */
	@Test
	public void exitFromTheMainMenuFinishesTheActivity() {
		Host host = toMainMenu();
		host.tap(160, 283);
		host.until(14, 83, 10);
		host.tap(305, 465);
		host.until(17, 31, 10);
		assertFalse(host.main.screen.isReadyToExit());
		host.key("SOFT_LEFT");
		host.until(14, 83, 10);
		host.key("SOFT_LEFT");
		host.until(19, -1, 10);
		host.frames(1);
		assertTrue(host.main.isFinishing());
	}

	/** J30: after a restart the language is not asked again, and the nick and Continue are back. */
	@Test
	public void progressIsReadBackAfterARestart() {
		Host host = toMainMenu();
		host.newCareer("Hero");
		host.controller.pause().stop().destroy();

		host = new Host(null);
		for (int i = 0; i < 30 && MainLogic.getGameState() != 14; i++) {
			assertNotEquals(13, MainLogic.getGameState());
			host.frames(1);
		}
		host.toMainMenu();
		assertEquals(7, host.logic().getCurrLang());
		assertEquals("Hero", host.logic().getGData().loadAsString(57));
		assertEquals("Hero", host.logic().getNickName());
		assertEquals(2, host.logic().getOptionsMenu(32).length);
	}

	private static Host toMainMenu() {
		Host host = new Host(null);
		host.toMainMenu();
		return host;
	}

	private static void toPortal(Host host) {
		host.until(13, -1, 30);
		host.key("SOFT_LEFT");
		host.until(14, 81, 30);
		host.key("SOFT_LEFT");
		host.until(16, -1, 200);
		host.tap(160, 240);
		host.until(26, -1, 30);
	}

	/** At the portal, the first operator picked. */
	private static Host toPortalWithOperator() {
		Host host = new Host(null);
		toPortal(host);
		host.tap(160, 143);
		return host;
	}

	/** Taps the portal form's field, clears it and types the text. */
	private static void enter(Host host, int field, String text) {
		tap(host, host.main.findViewById(field));
		((TextView) host.main.findViewById(field)).getEditableText().clear();
		host.type(text);
	}

	/** Taps the middle of the portal's view. */
	private static void tap(Host host, View view) {
		int[] at = new int[2];
		view.getLocationOnScreen(at);
		host.tap(at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2);
	}

	/** Taps the nick field, clears it, types the nick and taps OK. */
	private static void enterNick(Host host, String nick) {
		host.tap(160, 195);
		Main.nickEditText.getText().clear();
		host.type(nick);
		host.tap(15, 465);
		host.until(17, 207, 10);
	}

	private static void assertContinueMenuShown(GameLogic logic) {
		assertEquals(logic.getNameMenu(207), logic.getMenuTitle());
		assertEquals(3, logic.getMenu().getRows().length);
	}

	/** The title of the portal page shown: a text box, a list or leaderboard, the profile or the recommend form. */
	private static String pageTitle(Host host) {
		for (int id : new int[] { R.id.content_box_title, R.id.list_menu_title, R.id.profile_title, R.id.recommend_title }) {
			View title = host.main.findViewById(id);
			if (title != null)
				return text(title, id);
		}
		return null;
	}

	private static String text(View view, int id) {
		return ((TextView) (view.getId() == id ? view : view.findViewById(id))).getText().toString();
	}
}
