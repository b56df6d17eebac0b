package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {

	@Test
	public void loadsAndShowsTheMenusFirstCell() throws Exception {
		Host.start();
		// the wave effect's image, queued while loading, is loaded
		assertNotNull(ImageSource.getFrameImage(0).image);
		// Button 1 is registered with type 2, "back".
		assertEquals(2, ResourceLoader.typeOf(1));
		int[] screen = Host.screenshot();
		// the menu group's background, not the white loading screen
		assertEquals(0x115ea0, screen[0]);
		// the edge of the highlighted row, in the cell's tint
		boolean highlight = false;
		for (int i = 0; i < screen.length; i++) {
			highlight |= screen[i] == 0x56b1ff;
		}
		assertTrue(highlight);
	}
}
