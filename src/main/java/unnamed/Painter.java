package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * Draws on the current Graphics with a translation of its own; the clip is
 * not translated.
 */
public final class Painter {

	/** Transform bits 1 (mirror) and 2 (flip) as MIDP sprite transforms. */
	private static final int[] TRANSFORMS = { Sprite.TRANS_NONE, Sprite.TRANS_MIRROR, Sprite.TRANS_MIRROR_ROT180, Sprite.TRANS_ROT180 };

	Graphics g;
	private int translateX;
	private int translateY;

	public final int getTranslateX() {
		return translateX;
	}

	public final int getTranslateY() {
		return translateY;
	}

	public final void setTranslation(int x, int y) {
		translateX = x;
		translateY = y;
	}

	/**
	 * Draws an image region; nothing while its image is not loaded.
	 */
	public final void drawImage(ViewBounds region, int x, int y, int transform, int anchor) {
		if (region.image != null) {
			g.drawRegion(region.image, 0, 0, region.width, region.height, TRANSFORMS[transform & 3], translateX + x, translateY + y, anchor);
		}
	}

	public final void setColor(int color) {
		g.setColor(color);
	}

	public final void fillRect(int x, int y, int width, int height) {
		g.fillRect(translateX + x, translateY + y, width, height);
	}

	public final void drawLine(int x1, int y1, int x2, int y2) {
		g.drawLine(translateX + x1, translateY + y1, translateX + x2, translateY + y2);
	}

	public final int getClipX() {
		return g.getClipX();
	}

	public final int getClipY() {
		return g.getClipY();
	}

	public final int getClipWidth() {
		return g.getClipWidth();
	}

	public final int getClipHeight() {
		return g.getClipHeight();
	}

	public final void setClip(int x, int y, int width, int height) {
		g.setClip(x, y, width, height);
	}

	public final void clipRect(int x, int y, int width, int height) {
		g.clipRect(x, y, width, height);
	}
}
