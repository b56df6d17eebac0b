package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A menu cell: a title, rows of text, image and sprite items, option rows,
 * a selected row and two soft-key buttons, with its own key handling.
 */
public final class CellState {

	private static final int MAX_ROWS = 16;
	private static final int KEY_SOFT_LEFT = -6;
	private static final int KEY_SOFT_RIGHT = -7;
	/** Row kinds: 0 a selectable entry, 1 a label, 2 an option row. */
	static final int KIND_ENTRY = 0;
	static final int KIND_OPTION = 2;

	private static TextStyle[] defaultStyles = new TextStyle[3];
	private static ImageSet[] effects = new ImageSet[2];

	String title;
	Image titleImage;
	ImageSet titleSet;
	/** Button ids of the left and right soft keys, or -1. */
	int[] slots = { -1, -1 };
	/** Colour of the selected row's highlight. */
	int tint = 0x56b1ff;
	/** The values an option row cycles through. */
	String[][] choices = new String[MAX_ROWS][];
	/** The value of each option row. */
	int[] values = new int[MAX_ROWS];

	/** Styles of rows, of the selected row and of option values. */
	private TextStyle[] styles = { defaultStyles[0], defaultStyles[1], defaultStyles[2] };
	private int align = Graphics.HCENTER;
	private int margin;
	private int valign;
	private int spacing;
	private int width;
	private int height;
	private int rowCount;
	private int[] kinds = new int[MAX_ROWS];
	private int[] tags = new int[MAX_ROWS];
	private String[] texts = new String[MAX_ROWS];
	private Image[][] images = new Image[MAX_ROWS][];
	private ImageSet[] sets = new ImageSet[MAX_ROWS];
	private String[][] lines = new String[MAX_ROWS][];
	/** Top of each row within the content; the last entry is the content's height. */
	private int[] rowY = new int[MAX_ROWS + 1];
	private int selected;
	private int scroll;
	private int paintX;
	private int paintY;
	/** A tap not handled yet. */
	private int[] tap;
	private int[] result;

	public CellState() {
		for (int i = 0; i < MAX_ROWS; i++) {
			kinds[i] = -1;
		}
	}

	public static void setDefaultStyles(TextStyle normal, TextStyle highlight, TextStyle value) {
		defaultStyles = new TextStyle[] { normal, highlight, value };
	}

	/**
	 * Sets the sprites drawn left and right of the selected row.
	 */
	public static void setEffectSprites(ImageSet left, ImageSet right) {
		effects = new ImageSet[] { left, right };
	}

	/**
	 * Plays the effect sprites from their start.
	 */
	static void restartEffects() {
		for (int k = 0; k < 2; k++) {
			if (effects[k] != null) {
				effects[k].play(0, -1, true);
			}
		}
	}

	/**
	 * Fills a rectangle with a gradient from {@code c1} to {@code c2}.
	 * @param mode bit 0: top to bottom, else left to right; bit 1: mirrored,
	 * {@code c1} at both ends
	 */
	public static void fillBackground(Graphics g, int x, int y, int w, int h, int c1, int c2, int mode) {
		int n = (mode & 1) != 0 ? h : w;
		for (int i = 0; i < n; i++) {
			g.setColor(ImageSource.lerpColor(c1, c2, (mode & 2) != 0 ? n - Math.abs(2 * i - n) : i, n));
			if ((mode & 1) != 0) {
				g.fillRect(x, y + i, w, 1);
			} else {
				g.fillRect(x + i, y, 1, h);
			}
		}
	}

	/**
	 * @param align horizontal anchor of the rows
	 * @param margin inner margin
	 * @param valign with VCENTER, rows shorter than the cell are centred
	 */
	public final void setLayout(int align, int margin, int valign) {
		this.align = align;
		this.margin = margin;
		this.valign = valign;
	}

	public final void setStyles(TextStyle normal, TextStyle highlight, TextStyle value) {
		styles = new TextStyle[] { normal, highlight, value };
	}

	public final void setSpacing(int spacing) {
		this.spacing = spacing;
	}

	public final void setItem(int row, int kind, String text, Image[] images, int tag) {
		setRow(row, kind, text, images, null, tag);
	}

	public final void setSpriteItem(int row, int kind, String text, ImageSet set, int tag) {
		setRow(row, kind, text, null, set, tag);
	}

	public final void setRowValue(int row, int value) {
		values[row] = value;
	}

	/**
	 * Selects a row, or the next selectable one.
	 */
	public final void setState(int row) {
		selected = row;
		if (!isSelectable(row)) {
			move(1);
		}
	}

	/**
	 * Returns the selected row.
	 */
	public final int getValue() {
		return selected;
	}

	public final void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	/**
	 * Returns the height the rows take at a width, at most {@code maxHeight}.
	 */
	public final int measureHeight(int width, int maxHeight) {
		this.width = width;
		layout();
		return Math.min(rowY[rowCount] + 2 * margin, maxHeight);
	}

	/**
	 * Wraps the texts to the width and places the rows.
	 */
	public final void layout() {
		int y = 0;
		if (title != null || titleImage != null || titleSet != null) {
			y = visualHeight(titleImage, titleSet) + (title == null ? 0 : Theme.titleStyle.getHeight()) + spacing;
		}
		int lineHeight = lineHeight();
		for (int i = 0; i < rowCount; i++) {
			rowY[i] = y;
			if (kinds[i] != -1) {
				lines[i] = texts[i] == null ? new String[0] : styles[0].wrap(texts[i], width - 2 * margin);
				y += visualHeight(images[i] == null ? null : images[i][0], sets[i]) + lines[i].length * lineHeight + spacing;
				if (kinds[i] == KIND_OPTION) {
					y += valueStyle().getHeight();
				}
			}
		}
		rowY[rowCount] = y;
	}

	public final void paint(Graphics g, int x, int y) {
		paintX = x;
		paintY = y;
		int available = height - 2 * margin;
		int total = rowY[rowCount];
		if (total <= available) {
			scroll = (valign & Graphics.VCENTER) != 0 ? (available - total) / 2 : 0;
		} else if (rowCount > 0) {
			// keep the selected row in view
			scroll = Math.max(scroll, -rowY[selected]);
			scroll = Math.min(scroll, available - rowY[selected + 1]);
		}
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();
		g.clipRect(x, y + margin, width, available);
		int ax = align == Graphics.LEFT ? x + margin : align == Graphics.RIGHT ? x + width - margin : x + width / 2;
		int top = y + margin + scroll;
		int lineHeight = lineHeight();
		int visual = drawVisual(g, titleImage, titleSet, x + width / 2, top, Graphics.HCENTER);
		if (title != null) {
			Theme.titleStyle.draw(g, title, x + width / 2, top + visual, Graphics.HCENTER | Graphics.TOP);
		}
		for (int i = 0; i < rowCount; i++) {
			if (kinds[i] == -1) {
				continue;
			}
			int ry = top + rowY[i];
			boolean highlighted = i == selected && isSelectable(i);
			if (highlighted) {
				fillBackground(g, x, ry, width, rowY[i + 1] - rowY[i] - spacing, tint, 0xffffff, 3);
				for (int k = 0; k < 2; k++) {
					if (effects[k] != null) {
						effects[k].draw(g, x + k * (width - effects[k].getWidth()) + effects[k].getOffsetX(), ry + effects[k].getOffsetY());
					}
				}
			}
			int look = kinds[i] == KIND_OPTION ? values[i] : highlighted ? 1 : 0;
			if (sets[i] != null) {
				sets[i].setMode(look);
			}
			int ly = ry + drawVisual(g, images[i] == null ? null : images[i][look % images[i].length], sets[i], ax, ry, align);
			TextStyle style = highlighted ? styles[1] : styles[0];
			for (int k = 0; k < lines[i].length; k++) {
				style.draw(g, lines[i][k], ax, ly + k * lineHeight, align | Graphics.TOP);
			}
			if (kinds[i] == KIND_OPTION) {
				valueStyle().draw(g, "< " + choices[i][values[i]] + " >", ax, ly + lines[i].length * lineHeight, align | Graphics.TOP);
			}
		}
		g.setClip(clipX, clipY, clipWidth, clipHeight);
		for (int k = 0; k < 2; k++) {
			Image button = slots[k] == -1 ? null : ResourceLoader.buttonImage(slots[k]);
			if (button != null) {
				g.drawImage(button, x + k * width, y + height, (k == 0 ? Graphics.LEFT : Graphics.RIGHT) | Graphics.TOP);
			}
		}
	}

	/**
	 * Advances the sprites of the rows, the title and the effects.
	 */
	public final void update(int dt) {
		for (int i = 0; i < rowCount; i++) {
			if (sets[i] != null) {
				sets[i].update(dt);
			}
		}
		if (titleSet != null) {
			titleSet.update(dt);
		}
		for (int k = 0; k < 2; k++) {
			if (effects[k] != null) {
				effects[k].update(dt);
			}
		}
	}

	/**
	 * Runs a frame: advances the sprites and handles this frame's tap and keys.
	 * @return null, {1, action code} for a chosen entry or {0, button id} for a soft key
	 */
	public final int[] handleKey(int dt) {
		update(dt);
		if (tap != null) {
			tapAt(tap[0], tap[1]);
			tap = null;
		}
		int[][] keys = ResourceLoader.frameKeys;
		for (int i = 0; i < keys.length; i++) {
			handleKey(keys[i][0], keys[i][1]);
		}
		int[] chosen = result;
		result = null;
		return chosen;
	}

	/**
	 * Handles a key event: 0 press, 1 repeat.
	 */
	public final void handleKey(int keyCode, int eventType) {
		if (eventType > 1) {
			return;
		}
		switch (ResourceLoader.mapKey(keyCode)) {
		case Canvas.KEY_NUM2:
			move(-1);
			break;
		case Canvas.KEY_NUM8:
			move(1);
			break;
		case Canvas.KEY_NUM4:
			change(-1);
			break;
		case Canvas.KEY_NUM6:
			change(1);
			break;
		case Canvas.KEY_NUM5:
			if (eventType == 0) {
				choose();
			}
			break;
		case KEY_SOFT_LEFT:
		case KEY_SOFT_RIGHT:
			if (eventType == 0) {
				result = new int[] { 0, slots[keyCode == KEY_SOFT_LEFT ? 0 : 1] };
			}
			break;
		}
	}

	/**
	 * Takes a tap, handled with the next frame's keys.
	 */
	public final void handlePointer(int x, int y) {
		tap = new int[] { x, y };
	}

	/**
	 * Drops input that is not handled yet.
	 */
	public final void reset() {
		tap = null;
		result = null;
	}

	/**
	 * A tap selects a row, a tap on the selected row chooses it, a tap below
	 * the cell presses the soft key on that side.
	 */
	private void tapAt(int x, int y) {
		if (y >= paintY + height) {
			result = new int[] { 0, slots[x < paintX + width / 2 ? 0 : 1] };
			return;
		}
		y -= paintY + margin + scroll;
		for (int i = 0; i < rowCount; i++) {
			if (isSelectable(i) && y >= rowY[i] && y < rowY[i + 1]) {
				if (i == selected) {
					choose();
				} else {
					selected = i;
				}
			}
		}
	}

	/**
	 * Called when the cell is entered.
	 */
	public final void activate() {
		reset();
		scroll = 0;
	}

	/**
	 * Lets go of the images and sprites.
	 */
	public final void dispose() {
		images = new Image[MAX_ROWS][];
		sets = new ImageSet[MAX_ROWS];
		titleImage = null;
		titleSet = null;
	}

	private void setRow(int row, int kind, String text, Image[] images, ImageSet set, int tag) {
		kinds[row] = kind;
		texts[row] = text;
		this.images[row] = images;
		sets[row] = set;
		tags[row] = tag;
		rowCount = Math.max(rowCount, row + 1);
	}

	private boolean isSelectable(int row) {
		return kinds[row] == KIND_ENTRY || kinds[row] == KIND_OPTION;
	}

	private void move(int step) {
		for (int i = 1; i <= rowCount; i++) {
			int row = ((selected + step * i) % rowCount + rowCount) % rowCount;
			if (isSelectable(row)) {
				selected = row;
				return;
			}
		}
	}

	private void change(int step) {
		if (kinds[selected] == KIND_OPTION) {
			int n = choices[selected].length;
			values[selected] = (values[selected] + step + n) % n;
		}
	}

	private void choose() {
		if (isSelectable(selected) && tags[selected] != -1) {
			result = new int[] { 1, tags[selected] };
		}
	}

	/**
	 * Height of a text line in a row, selected or not.
	 */
	private int lineHeight() {
		return Math.max(styles[0].getHeight(), styles[1].getHeight());
	}

	private TextStyle valueStyle() {
		return styles[2] != null ? styles[2] : styles[0];
	}

	private static int visualHeight(Image image, ImageSet set) {
		return set != null ? set.getHeight() : image != null ? image.getHeight() : 0;
	}

	/**
	 * Draws an image or sprite with its top at y, placed by a horizontal anchor.
	 * @return its height
	 */
	private static int drawVisual(Graphics g, Image image, ImageSet set, int x, int y, int align) {
		if (set != null) {
			int left = align == Graphics.HCENTER ? x - set.getWidth() / 2 : align == Graphics.RIGHT ? x - set.getWidth() : x;
			set.draw(g, left + set.getOffsetX(), y + set.getOffsetY());
		} else if (image != null) {
			g.drawImage(image, x, y, align | Graphics.TOP);
		}
		return visualHeight(image, set);
	}
}
