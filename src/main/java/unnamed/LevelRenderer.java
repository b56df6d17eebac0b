package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Builds the menu cells from the level data, keeps the groups' backgrounds,
 * owns the popups and the trial lock, and draws the menu.
 */
public final class LevelRenderer {

	/** String ids of the popup labels and of the trial prompt and dialog. */
	private static final int LEVEL_LABEL = 1;
	private static final int SCORE_LABEL = 2;
	private static final int TIME_LABEL = 3;
	private static final int PROMPT_TITLE = 4;
	private static final int PROMPT_TEXT = 5;
	private static final int DIALOG_TITLE = 6;
	private static final int DIALOG_TEXT = 7;
	/** Background gradient of each cell group, top and bottom colour. */
	private static final int[][] GROUP_COLORS = { { 0x115ea0, 0x56b1ff }, { 0x115ea0, 0x56b1ff }, { 0x0a3a60, 0x04b404 } };
	/** Highlight colours that a cell's tint picks. */
	private static final int[] TINTS = { 0x56b1ff, 0x04b404, 0xffb400 };
	/** The cell that only the full game opens. */
	private static final int FULL_GAME_CELL = 5;
	/** Cell style flag: leaving the cell records it in the history. */
	private static final int KEEP_IN_HISTORY = 1;

	public static TextStyle highlightStyle;
	/** Set by a popup when it starts to close. */
	public static boolean popupClosed;

	/** The full game; nothing in the game sets it. */
	boolean unlocked;
	boolean prompted;
	/** 1: exit once the dialog is closed; 2: exiting. */
	int exitMode;
	boolean launchAfterExit;
	DCGotham controller;

	private Hashtable kept = new Hashtable();
	/** Option values of each cell, kept when the cell is built again. */
	private Hashtable values = new Hashtable();
	private int building;
	private CellState current;
	private Popup popup;
	private Image background;
	private int backgroundGroup = -1;

	public LevelRenderer(DCGotham midlet, TextStyle titleStyle, TextStyle textStyle, TextStyle hintStyle, TextStyle highlight, TextStyle secondaryStyle, TextStyle smallStyle) {
		controller = midlet;
		highlightStyle = highlight;
		Theme.titleStyle = titleStyle;
		Theme.primaryStyle = textStyle;
		Theme.secondaryStyle = secondaryStyle;
		Theme.tertiaryStyle = smallStyle;
		Theme.levelLabel = ResourceLoader.getString(LEVEL_LABEL);
		Theme.scoreLabel = ResourceLoader.getString(SCORE_LABEL);
		Theme.timeLabel = ResourceLoader.getString(TIME_LABEL);
	}

	// ─── Loading ─────────────────────────────────────────────────────

	/**
	 * Number of steps that prepare a group: its background is one.
	 */
	public final int countSpan(int group) {
		return 1;
	}

	/**
	 * Prepares a group: draws its background.
	 */
	public final void beginCell(int group, int step) {
		int width = ResourceLoader.getScreenWidth();
		int height = ResourceLoader.getScreenHeight();
		background = Image.createImage(width, height);
		CellState.fillBackground(background.getGraphics(), 0, 0, width, height, GROUP_COLORS[group][0], GROUP_COLORS[group][1], 1);
		backgroundGroup = group;
	}

	/**
	 * Number of steps that end the cell being left before {@code id} is entered.
	 */
	public final int countSteps(int id) {
		return current != null ? 1 : 0;
	}

	public final void endCell(int id, int step) {
		current.reset();
		current = null;
	}

	public final void clearGroup(int group) {
		if (group == backgroundGroup) {
			background = null;
			backgroundGroup = -1;
		}
	}

	/**
	 * Whether two groups share their background.
	 */
	public final boolean isCompatible(int group, int other) {
		return group >= 0 && other >= 0 && GROUP_COLORS[group][0] == GROUP_COLORS[other][0] && GROUP_COLORS[group][1] == GROUP_COLORS[other][1];
	}

	/**
	 * Whether a cell may be built: the full game's only when unlocked.
	 */
	public final boolean isAvailable(int id) {
		return id != FULL_GAME_CELL || unlocked;
	}

	// ─── Building cells ──────────────────────────────────────────────

	/**
	 * Phase 0 starts the build of cell {@code id}; 1 ends it, 2 and 3 come
	 * before and after the cell is activated on entry.
	 */
	public final void attach(int id, CellState cell, int phase) {
		if (phase == 0) {
			Integer key = new Integer(id);
			building = id;
			kept.remove(key);
			if (values.containsKey(key)) {
				cell.values = (int[]) values.get(key);
			} else {
				values.put(key, cell.values);
			}
		}
	}

	public final void setCellStyle(CellState cell, int flags, int rows, int spacing) {
		if ((flags & KEEP_IN_HISTORY) != 0) {
			kept.put(new Integer(building), Boolean.TRUE);
		}
		cell.setLayout(Graphics.HCENTER, 4, Graphics.VCENTER);
		cell.setSpacing(spacing);
	}

	public final void setCellTint(CellState cell, int tint) {
		cell.tint = TINTS[tint];
	}

	public final String getCellText(int cellId, int textId, int index) {
		return ResourceLoader.getString(textId);
	}

	public final void setCellText(CellState cell, String title, ImageSet set, int info) {
		cell.title = title;
		cell.titleSet = set;
	}

	public final void setCellText(CellState cell, String title, Image image, int info) {
		cell.title = title;
		cell.titleImage = image;
	}

	/**
	 * Puts a button on the left (0) or right (1) soft key.
	 */
	public final void setCellSlot(CellState cell, int button, int side) {
		cell.slots[side] = button;
	}

	public final void setEntry(int cellId, CellState cell, int row, int kind, String text, ImageSet set, Image[] images, int target) {
		if (set != null) {
			cell.setSpriteItem(row, kind, text, set, target);
		} else {
			cell.setItem(row, kind, text, images, target);
		}
	}

	/**
	 * An option row: its label, and the values with their images, which
	 * stand in for the label's images where there are any.
	 */
	public final void setChoices(int cellId, CellState cell, int row, String text, ImageSet labelSet, Image[] labelImages, String[] labels, ImageSet set, Image[] images, int target) {
		setEntry(cellId, cell, row, CellState.KIND_OPTION, text, set != null ? set : labelSet, images != null ? images : labelImages, target);
		cell.choices[row] = labels;
	}

	public final void finishCell(CellState cell) {
		cell.setSize(ResourceLoader.getScreenWidth(), ResourceLoader.getScreenHeight() - ResourceLoader.getBarHeight());
		cell.layout();
	}

	// ─── Running ─────────────────────────────────────────────────────

	/**
	 * Runs the popup and the trial's exit.
	 * @return -2 while a cell without rows (a sub-list) is entered, else -1
	 */
	public final int tick(int selected, int dt) {
		if (popup != null) {
			int[][] keys = ResourceLoader.frameKeys;
			for (int i = 0; i < keys.length; i++) {
				popup.handlePopupKey(keys[i][0], keys[i][1]);
			}
			// the popup takes the input
			ResourceLoader.resetKeys();
			if (current != null) {
				current.reset();
			}
			if (popup.updatePopup(dt)) {
				popup = null;
			}
		}
		if (popupClosed && popup == null) {
			popupClosed = false;
			if (exitMode == 1) {
				exit();
			}
		}
		return current == null ? -2 : -1;
	}

	/**
	 * An action was taken: the selection effect starts again.
	 */
	public final void select(int code) {
		CellState.restartEffects();
	}

	/**
	 * Decides a branch cell: its first target in the full game.
	 */
	public final boolean isSelectable(int branchId) {
		return unlocked;
	}

	/**
	 * Whether leaving the cell records it in the history.
	 */
	public final boolean isAnimated(int id) {
		return kept.containsKey(new Integer(id));
	}

	public final void enterCell(int from, int to, CellState cell) {
		current = cell;
	}

	/**
	 * Locked while the scene loads; unlocking drops the input that came meanwhile.
	 */
	public final void setLocked(boolean locked) {
		if (!locked) {
			ResourceLoader.resetKeys();
		}
	}

	public final void clearSelection() {
		ResourceLoader.resetKeys();
	}

	public final void restore() {
		if (current != null) {
			current.activate();
		}
	}

	public final void pointerAt(int selected, int x, int y) {
		if (popup != null) {
			popup.handlePopupKey(0, 3);
		}
	}

	// ─── Trial lock and exit ─────────────────────────────────────────

	public final void showPrompt() {
		open(2, PROMPT_TITLE, PROMPT_TEXT);
	}

	public final void showDialog(int kind) {
		open(kind, DIALOG_TITLE, DIALOG_TEXT);
	}

	/**
	 * Ends the game through its loop, opening the QQ game page first when asked.
	 */
	public final void exit() {
		if (launchAfterExit) {
			openUrl(controller.getAppProperty("QQGameUrl"));
		}
		controller.stop();
	}

	public final void openUrl(String url) {
		GameMidlet.openUrl(url);
	}

	private void open(int kind, int title, int text) {
		popup = new Popup(ResourceLoader.getScreenWidth() * 4 / 5, -1, kind, -1, ResourceLoader.getString(title), ResourceLoader.getString(text), -1, 0, -1);
	}

	// ─── Drawing ─────────────────────────────────────────────────────

	public final void drawLevel(int selected, Graphics g) {
		if (background != null) {
			g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
		} else {
			g.setColor(0xffffff);
			g.fillRect(0, 0, ResourceLoader.getScreenWidth(), ResourceLoader.getScreenHeight());
		}
	}

	/**
	 * Draws the cell and the popup over it.
	 */
	public final void drawCursor(int selected, Graphics g, CellState cell) {
		cell.paint(g, 0, 0);
		if (popup != null) {
			popup.paint(g);
		}
	}

	public final void drawProgress(Graphics g, int percent, int group, int id) {
		DCGotham.drawProgressBar(g, percent);
	}
}
