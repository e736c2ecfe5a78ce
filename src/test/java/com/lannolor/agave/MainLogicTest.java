/*
 * Drives a MainLogic subclass one think() at a time and checks, through the log of its hooks, when
 * state changes take effect and in what order exits and enters run. It also covers how loading
 * inserts state 0, how pushing and popping system states pause thinking, and how the menu tree
 * answers lookups. State is static on MainLogic, so each test starts from a new Recorder.
 */
package com.lannolor.agave;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Graphics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The engine's state machine, system-state stack and menu tree, on a logic that records its hooks. */
@RunWith(SandboxRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h480dp-port-mdpi")
public class MainLogicTest {

	/** Records each action with the trans, the system state and prev/next as seen then, and each think. */
	private static class Recorder extends MainLogic {
		final List<String> log = new ArrayList<String>();

		Recorder() {
			// Starts in game state 11; the first frame enters system state 1 and logs sub-state
			// -1.
			super(11);
		}

		protected void thinkGame() {
			log.add("think " + getGameState());
		}

		public void doAction(int state, int trans, int action) {
			// An entry such as "exit 31 t2 sys1 17/31>12/40" means: leaving 31 with trans 2 under
			// system state 1, previous 17/31, next 12/40.
			log.add((action == 0 ? "enter " : "exit ") + state + " t" + trans + " sys" + getSystemState() + " "
					+ getGamePrevState() + "/" + getGamePrevSubState() + ">" + getGameNextState() + "/" + getGameNextSubState());
			// Exiting system state 1 pauses the logic and entering it resumes it, so no think is
			// logged while a pushed state is on top.
			if (state == 1)
				pause(action == 1);
		}

		public void drawGame(Graphics g) {
		}

		public void onKeyEvent(int keyCode, int event) {
		}

		public void onPointerEvent(int x, int y, int event) {
		}

		public String getNameMenu(int menu) {
			return "m" + menu;
		}

		/** One frame; returns what it recorded. */
		List<String> frame() {
			log.clear();
			think();
			// A copy, so the next clear leaves lists that were already returned unchanged.
			return new ArrayList<String>(log);
		}
	}

	@Test
	public void changeStateRunsAtTheNextFrameInOrderAndTheLastRequestWins() {
		Recorder r = new Recorder();
		r.frame();
		r.changeState(17, 31, 0, false);
		r.frame();
		r.changeState(18, 71, 3, true);
		// This request replaces the loading request to 18/71, which never runs.
		r.changeState(12, 40, 2, false);
		assertEquals(17, MainLogic.getGameState());
		assertEquals(31, MainLogic.getGameSubState());
		// The sub-state is left before the state, and the state is entered before the sub-state;
		// every hook sees the requested trans and the final prev/next.
		assertEquals(Arrays.asList("exit 31 t2 sys1 17/31>12/40", "exit 17 t2 sys1 17/31>12/40", "enter 12 t2 sys1 17/31>12/40",
				"enter 40 t2 sys1 17/31>12/40", "think 12"), r.frame());
		assertEquals(40, MainLogic.getGameSubState());

		// the state stays: only the sub-state's pair runs, even for the same sub-state
		r.changeState(12, 40, 1, false);
		assertEquals(Arrays.asList("exit 40 t1 sys1 12/40>12/40", "enter 40 t1 sys1 12/40>12/40", "think 12"), r.frame());
		assertEquals(Arrays.asList("think 12"), r.frame());
	}

	@Test
	public void loadingShowsStateZeroForOneFrameThenReachesTheTarget() {
		Recorder r = new Recorder();
		r.changeState(17, 31, 0, false);
		r.frame();
		// Set here so the check below shows that loading resets progress from 40 to 0.
		r.incProgress(40);
		r.changeState(18, 71, 3, true);
		// With the loading flag set, this frame runs no hooks and no think: it sits in state 0 and
		// keeps prev 17 and next 18.
		assertEquals(Arrays.<String>asList(), r.frame());
		assertEquals(0, MainLogic.getGameState());
		assertEquals(0, r.getProgress());
		assertEquals(17, MainLogic.getGamePrevState());
		assertEquals(18, MainLogic.getGameNextState());

		assertEquals(Arrays.asList("exit 31 t3 sys1 17/31>18/71", "exit 17 t3 sys1 17/31>18/71", "enter 18 t3 sys1 17/31>18/71",
				"enter 71 t3 sys1 17/31>18/71"), r.frame().subList(0, 4));
		assertEquals(18, MainLogic.getGameState());
		assertEquals(71, MainLogic.getGameSubState());
		assertEquals(17, MainLogic.getGamePrevState());
		assertEquals(Arrays.asList("think 18"), r.frame());
	}

	@Test
	public void pushAndPopLeaveAndEnterTheSystemStatesAndPauseTheLogic() {
		Recorder r = new Recorder();
		assertEquals(Arrays.asList("enter 1 t0 sys1 11/-1>11/-1", "think 11"), r.frame());

		r.log.clear();
		// Push runs its hooks at once, not at the next frame.
		r.pushState(22, 125);
		assertEquals(Arrays.asList("exit 1 t0 sys1 11/-1>11/-1", "enter 22 t0 sys22 11/-1>11/-1", "enter 125 t0 sys22 11/-1>11/-1"), r.log);
		assertEquals(22, MainLogic.getSystemState());
		// The logic is paused, so the frame logs nothing.
		assertEquals(Arrays.<String>asList(), r.frame());

		r.log.clear();
		r.popState();
		// the state below is entered while the popped one is still on top
		assertEquals(Arrays.asList("exit 125 t0 sys22 11/-1>11/-1", "exit 22 t0 sys22 11/-1>11/-1", "enter 1 t0 sys22 11/-1>11/-1"), r.log);
		assertEquals(1, MainLogic.getSystemState());
		assertEquals(Arrays.asList("think 11"), r.frame());
	}

	@Test
	public void menuTreeLookups() {
		Recorder r = new Recorder();
		r.makeMenu(31, new int[] { 32, 33, 45 });
		r.makeMenu(32, new int[] { 201, 202 });
		r.makeMenu(33, new int[] { 202 });
		assertEquals(33, r.getNextMenu(31, 1));
		assertEquals(-1, r.getNextMenu(31, 3));
		assertEquals(-1, r.getNextMenu(31, -1));
		assertEquals(-1, r.getNextMenu(99, 0));
		assertEquals(32, r.getPrevMenu(201));
		assertEquals(-1, r.getPrevMenu(31));

		// Index 1 inserts 50 after 32; -1 appends 51 at the end.
		r.addMenuEntry(31, 50, 1);
		r.addMenuEntry(31, 51, -1);
		assertEquals(Arrays.asList("m32", "m50", "m33", "m45", "m51"), Arrays.asList(r.getOptionsMenu(31)));

		// 202 is removed from every menu that lists it: 32 keeps only 201, and 33 becomes empty,
		// so index 0 gives -1.
		r.delMenuEntry(202);
		assertEquals(Arrays.asList("m201"), Arrays.asList(r.getOptionsMenu(32)));
		assertEquals(-1, r.getNextMenu(33, 0));
		// An unknown menu gives an empty array rather than null.
		assertEquals(0, r.getOptionsMenu(99).length);
	}
}
