package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Fixed-point helpers of the game: angles of 256 units a turn with 1.0 as
 * 256, and the conversion between pixels and world units.
 */
public final class FixedMath {

	/** Frame of the digit sprite that stands for any sign. */
	private static final int SIGN_FRAME = 10;

	/**
	 * Builds the sine table.
	 */
	public static void init() {
		SineTable.sin(0);
	}

	public static int sin(int angle) {
		return SineTable.sin(angle << 8) >> 7;
	}

	public static int cos(int angle) {
		return SineTable.cos(angle << 8) >> 7;
	}

	/**
	 * Converts pixels to world units, the inverse of {@code * 15 >> 8}.
	 */
	public static int scale(int pixels) {
		return (pixels << 8) / 15;
	}

	/**
	 * Draws a number with a digit sprite whose frames 0 to 9 are the digits
	 * and frame 10 the sign.
	 * @param minDigits pads with zeros to this many digits
	 * @param sign drawn before the number, or after it with {@code signAfter}
	 */
	public static void drawNumber(Graphics g, ImageSet digits, int value, int minDigits, char sign, boolean signAfter, int x, int y, int anchor) {
		String text = String.valueOf(value);
		while (text.length() < minDigits) {
			text = "0" + text;
		}
		text = signAfter ? text + sign : sign + text;
		int width = digits.getWidth();
		if ((anchor & Graphics.HCENTER) != 0) {
			x -= text.length() * width / 2;
		} else if ((anchor & Graphics.RIGHT) != 0) {
			x -= text.length() * width;
		}
		if ((anchor & Graphics.VCENTER) != 0) {
			y -= digits.getHeight() / 2;
		} else if ((anchor & Graphics.BOTTOM) != 0) {
			y -= digits.getHeight();
		}
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			digits.setFrame(c >= '0' && c <= '9' ? c - '0' : SIGN_FRAME);
			digits.draw(g, x + i * width + digits.getOffsetX(), y + digits.getOffsetY());
		}
	}
}
