/*
 * Checks popup timing and layout: opening takes 300 ms and ignores fire until then, only a press
 * or a tap closes it, and closing takes another 300 ms. The other tests paint open popups over
 * black and measure their boxes by counting non-black pixels.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class PopupTest {

	@BeforeClass
	public static void start() throws Exception {
		Host.startPaused();
	}

	@Test
	public void opensIsActiveAfter300msAndClosesOnFireOrTap() {
		int fire = ResourceLoader.getFrameStats().getKeyCode(Canvas.FIRE);
		Popup popup = new Popup(120, -1, 1, -1, "Title", "Text", -1, 0, -1);
		LevelRenderer.popupClosed = false;
		// At 299 ms the popup is still opening, so the fire press is ignored.
		assertFalse(popup.updatePopup(299));
		popup.handlePopupKey(fire, 0);
		assertFalse(LevelRenderer.popupClosed);
		assertFalse(popup.updatePopup(1));
		// At 300 ms it is active, but a repeat (1) does not close it; only a press (0) does.
		popup.handlePopupKey(fire, 1);
		assertFalse(LevelRenderer.popupClosed);
		popup.handlePopupKey(fire, 0);
		assertTrue(LevelRenderer.popupClosed);
		assertFalse(popup.updatePopup(299));
		// Closing also takes 300 ms: updatePopup turns true only once the 300th millisecond has
		// passed.
		assertTrue(popup.updatePopup(1));
		Popup tapped = new Popup(120, -1, 2, -1, "Title", "Text", -1, 0, -1);
		tapped.updatePopup(300);
		// Event 3 is the tap; it closes the popup just as fire does.
		tapped.handlePopupKey(0, 3);
		assertFalse(tapped.updatePopup(299));
		assertTrue(tapped.updatePopup(1));
	}

	@Test
	public void summaryMeasuresItsRows() {
		Popup full = new Popup(null, 120, -1, 0, "Done", 3, 1500, 0, 20, 45, true);
		Popup levelOnly = new Popup(null, 120, -1, 0, "Done", 3, -1, 0, -1, -1, true);
		// levelOnly passes -1 for the values full gives, so full must be taller by more than three
		// text rows.
		assertTrue(boxHeight(full) > boxHeight(levelOnly) + 3 * Theme.primaryStyle.getHeight());
	}

	@Test
	public void everyKindPaintsItsBox() {
		assertTrue(boxHeight(new Popup(120, -1, 0, -1, "Title", "Text", -1, 0, -1)) > 0);
		// kind 1 has no center tile and is filled with a gradient
		int[] rgb = paintOpen(new Popup(120, 60, 1, 100, "Title", "Text", -1, 0, -1));
		int width = ResourceLoader.getScreenWidth();
		// Six pixels inside the left edge of the centred 120-wide box: on a 240-wide screen, x is
		// 66.
		assertEquals(0xfff9e1, rgb[130 * width + (width - 120) / 2 + 6]);
	}

	@Test
	public void imageItemWithoutTitleKeepsItsText() {
		Popup text = new Popup(120, -1, 2, -1, null, "Text", 131117, 0, -1);
		Popup bare = new Popup(120, -1, 2, -1, null, null, 131117, 0, -1);
		// With no title the text is still laid out, so its box is taller than one with neither.
		assertTrue(boxHeight(text) > boxHeight(bare));
	}

	/**
	 * Height of the box of an open popup.
	 */
	private static int boxHeight(Popup popup) {
		int width = ResourceLoader.getScreenWidth();
		int[] rgb = paintOpen(popup);
		int height = 0;
		// Walks down the column 50 px left of centre, one screen row per step.
		for (int i = width / 2 - 50; i < rgb.length; i += width) {
			height += rgb[i] != 0 ? 1 : 0;
		}
		return height;
	}

	/**
	 * Pixels of an open popup painted over black.
	 */
	private static int[] paintOpen(Popup popup) {
		// Forced active, so no opening animation shrinks the box.
		popup.setState(Popup.POPUP_STATE_ACTIVE);
		Image image = Image.createImage(ResourceLoader.getScreenWidth(), ResourceLoader.getScreenHeight());
		Graphics g = image.getGraphics();
		g.setColor(0);
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		popup.paint(g);
		return Host.pixels(image);
	}
}
