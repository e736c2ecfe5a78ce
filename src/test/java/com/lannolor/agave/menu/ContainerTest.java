package com.lannolor.agave.menu;

import static org.junit.Assert.assertEquals;

import com.lannolor.agave.SandboxRunner;

import javax.microedition.lcdui.Graphics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * A 100x50 viewport at (10, 100) over five selectable rows 20 high, 5 apart: rows at y 100, 125,
 * 150, 175 and 200, content 120 high, so the scroll runs from 0 to -70.
 */
@RunWith(SandboxRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h480dp-port-mdpi")
public class ContainerTest {

	private static Container menu() {
		Row[] rows = new Row[5];
		for (int i = 0; i < rows.length; i++) {
			Cell cell = new Cell(100) {
				public void think() {
				}

				public void onAction(int actionType) {
				}

				public void draw(Graphics g) {
				}

				public void replaceContent(Object content) {
				}
			};
			cell.setSize(-1, 20);
			rows[i] = new Row(100, new Cell[] { cell });
		}
		Container c = new Container(100, 50, 154);
		c.setPosition(10, 100);
		c.setRows(rows, 2);
		return c;
	}

	@Test
	public void keysMoveTheSelectionAndScrollItIntoViewStoppingAtTheEnds() {
		Container c = menu();
		c.keyPressed(85);
		assertEquals(0, c.getSelectedIndex());
		c.keyPressed(87);
		c.keyPressed(15);
		assertEquals(2, c.getSelectedIndex());
		assertEquals(-20, c.getTransY());
		for (int i = 0; i < 4; i++)
			c.keyPressed(87);
		assertEquals(4, c.getSelectedIndex());
		assertEquals(-70, c.getTransY());
		c.keyPressed(9);
		assertEquals(3, c.getSelectedIndex());
		assertEquals(-70, c.getTransY());

		// laying out again keeps the scroll
		c.setPosition(10, 200);
		assertEquals(200, c.getRowAt(0).getY());
		assertEquals(225, c.getRowAt(1).getY());
		assertEquals(-70, c.getTransY());
	}

	@Test
	public void pressesSelectTheRowUnderThemAndDragsScrollWithinBounds() {
		Container c = menu();
		c.pointerPressed(50, 130);
		c.pointerReleased(50, 130);
		assertEquals(1, c.getSelectedIndex());
		// left of the viewport, and below it on row 2
		c.pointerPressed(5, 110);
		c.pointerDragged(5, 60);
		c.pointerPressed(50, 155);
		c.pointerDragged(50, 100);
		assertEquals(1, c.getSelectedIndex());
		assertEquals(0, c.getTransY());

		c.pointerPressed(50, 140);
		c.pointerDragged(50, 100);
		assertEquals(-40, c.getTransY());
		c.pointerDragged(50, 0);
		assertEquals(-70, c.getTransY());
		assertEquals(3, c.getRowIndex(105));
		assertEquals(-1, c.getRowIndex(100));
		assertEquals(-1, c.getRowIndex(99));
		assertEquals(-1, c.getRowIndex(150));
		c.pointerReleased(50, 300);
		assertEquals(0, c.getTransY());
		assertEquals(1, c.getSelectedIndex());
	}
}
