/*
 * Starts the game and presses FIRE four times, checking the centre pixel of each screenshot: white
 * comes first, then a menu colour, then a change, and finally the game is quitting.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class TrialTest {

	@Test
	public void promptsFirstThenShowsTheDialogAndEnds() throws Exception {
		DCGotham game = Host.start();
		// The screen centre as a flat pixel index, row times width plus column.
		int center = ResourceLoader.getScreenWidth() / 2 + ResourceLoader.getScreenHeight() / 2 * ResourceLoader.getScreenWidth();
		Host.press(Canvas.FIRE);
		Thread.sleep(400);
		assertEquals(0xffffff, Host.screenshot()[center]);
		Host.press(Canvas.FIRE);
		Thread.sleep(400);
		int menu = Host.screenshot()[center];
		assertTrue(menu != 0xffffff);
		assertFalse(game.quitting);
		Host.press(Canvas.FIRE);
		Thread.sleep(400);
		assertTrue(Host.screenshot()[center] != menu);
		Host.press(Canvas.FIRE);
		Thread.sleep(600);
		assertTrue(game.quitting);
	}
}
