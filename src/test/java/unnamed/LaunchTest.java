package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class LaunchTest {

	@Test
	public void launchEntryOpensTheQQPageAndEndsTheGame() throws Exception {
		DCGotham game = Host.start();
		for (int i = 0; i < 3; i++) {
			// From the first row, three UPs reach the launch entry.
			Host.press(Canvas.UP);
		}
		Host.press(Canvas.FIRE);
		Thread.sleep(500);
		// The host reports the page the game asked it to open as its message.
		assertTrue(Host.message, Host.message.endsWith("http://localhost:8080/qqgame"));
		assertTrue(game.quitting);
	}
}
