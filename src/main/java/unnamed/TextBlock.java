package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A text wrapped to a width in the title style, placed by an anchor; it
 * types itself on as the text clock runs.
 */
public final class TextBlock {

	/** Time each character takes to appear. */
	private static final int CHAR_TIME = 20;

	private String[] lines;
	private int x;
	private int top;
	private int anchor;
	private int start = TextStyle.clock;

	public TextBlock(String text, int x, int y, int anchor, int width) {
		lines = Theme.titleStyle.wrap(text, width);
		this.x = x;
		this.anchor = anchor & (Graphics.LEFT | Graphics.HCENTER | Graphics.RIGHT) | Graphics.TOP;
		if ((anchor & Graphics.VCENTER) != 0) {
			y -= getHeight() / 2;
		} else if ((anchor & Graphics.BOTTOM) != 0) {
			y -= getHeight();
		}
		top = y;
	}

	public final int getHeight() {
		return lines.length * Theme.titleStyle.getHeight();
	}

	public final void paint(Graphics g) {
		int shown = (TextStyle.clock - start) / CHAR_TIME;
		for (int i = 0; i < lines.length && shown > 0; i++) {
			Theme.titleStyle.draw(g, lines[i].substring(0, Math.min(shown, lines[i].length())), x, top + i * Theme.titleStyle.getHeight(), anchor);
			shown -= lines[i].length();
		}
	}
}
