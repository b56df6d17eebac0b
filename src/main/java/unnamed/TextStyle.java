package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A font with its colour and an optional outline.
 */
public final class TextStyle {

	/** The clock of the text animations. */
	static int clock;

	private Font font;
	private int color;
	private int outline;

	/**
	 * @param outline the outline colour, or {@code -1} for none
	 */
	public TextStyle(Font font, int color, int outline) throws IOException {
		this.font = font;
		this.color = color;
		this.outline = outline;
	}

	public final int getHeight() {
		return font.getHeight() + (outline == -1 ? 0 : 2);
	}

	/**
	 * Advances the text animations.
	 */
	public static void tick(int dt) {
		clock += dt;
	}

	final int stringWidth(String text) {
		return font.stringWidth(text) + (outline == -1 ? 0 : 2);
	}

	/**
	 * Draws a line of text; the anchor is horizontal plus TOP.
	 */
	final void draw(Graphics g, String text, int x, int y, int anchor) {
		g.setFont(font);
		if (outline != -1) {
			y++;
			g.setColor(outline);
			g.drawString(text, x - 1, y, anchor);
			g.drawString(text, x + 1, y, anchor);
			g.drawString(text, x, y - 1, anchor);
			g.drawString(text, x, y + 1, anchor);
		}
		g.setColor(color);
		g.drawString(text, x, y, anchor);
	}

	/**
	 * Breaks a text into lines at spaces and new lines to fit a width.
	 */
	final String[] wrap(String text, int width) {
		Vector lines = new Vector();
		int start = 0;
		while (start < text.length()) {
			int end = start;
			int fit = -1;
			while (end < text.length() && text.charAt(end) != '\n') {
				int space = text.indexOf(' ', end + 1);
				int newline = text.indexOf('\n', end + 1);
				if (space == -1 || newline != -1 && newline < space) {
					space = newline == -1 ? text.length() : newline;
				}
				if (fit != -1 && stringWidth(text.substring(start, space)) > width) {
					break;
				}
				fit = end = space;
			}
			lines.addElement(text.substring(start, end));
			start = end + 1;
		}
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}
}
