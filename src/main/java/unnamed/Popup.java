package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Class for in-game popup menus
 *
 */
public final class Popup {

	private int popupWidth;
	private int popupHeight;
	private int popupY;
	
	//state
	private int popupState;
	/**
	 * Opening and closing progress, from {@code 0} (hidden) to {@code 300}
	 * (fully open). Can be set by calling {@link #setState(int)} or
	 * {@link #resetAnimation()}.
	 */
	private int animTime;
	/** Time spent in the active state. */
	private int popOutDuration;
	
	/**
	 * Kinds 0, 1 and 2 index frameIds, and kind 3 has no frame.
	 */
	private int popupKind;
	
	private CellState menuBuilder;
	private static final int[] colors = { 0xffffff, 0xffffff, 0xffffff, 0xffffff };
	private TextBlock titleText;
	
	// List of images used in drawing popups and submenus
	private ImageSet[] frameTiles;
	private boolean closable = false;
	
	/**
	 * Frame tile ids per popup kind: top, top-right, right, bottom-right,
	 * bottom, bottom-left, left, top-left, then an optional center tile.
	 */
	private static int[][] frameIds = {
		{
			131146,
			131147,
			131148,
			131149,
			131150,
			131151,
			131152,
			131153,
		},
		{
				131154,
				131155,
				131156,
				131157,
				131158,
				131159,
				131160,
				131161,
				-1,
		},
		{
				131166,
				196608,
				196609,
				196610,
				196611,
				196612,
				196613,
				196614,
				196615,
		},
		
	};
	
	/**
	 * Starts opening and is centred vertically, e.g. height 100 on a 320 screen gives y 110.
	 */
	private Popup(int width, int height, int kind) {
		popupWidth = width;
		popupHeight = height;
		popupKind = kind;
		popupY = (ResourceLoader.getScreenHeight() >> 1) - (height >> 1);
		animTime = 0;
		popupState = POPUP_STATE_OPEN;
		menuBuilder = null;
		// kind 3 has no frame
		if (popupKind != 3) {
			// Kind 0 has 8 tiles; kinds 1 and 2 add a ninth, centre entry.
			frameTiles = new ImageSet[frameIds[kind].length];
			for (int i = 0; i < frameTiles.length; i++) {
				frameTiles[i] = SpriteCache.get(frameIds[kind][i]);
			}
		}
	}
	
	Popup(
			int width, 
			int height, 
			int state, 
			int y, 
			int messageId, 
			int title, 
			int text) 
	{
		// Ignores state, title and text. The message becomes the item of a frameless kind 3 popup.
		this(width, height, 3, y, null, ResourceLoader.getString(messageId), -1, 0, -1);
	}
	
	/**
	 * Constructs a popup holding a single text or image item.
	 *
	 * @param width popup width
	 * @param height if {@code -1}, height is measured from the menu contents and the width
	 * @param kind popup kind; kind {@code 2} places the title higher
	 * @param y sets the initial y coordinate of the top edge of the box, or {@code -1}
	 * @param titleString title text, or {@code null}
	 * @param itemText item text
	 * @param imageID image of the item, or {@code -1}
	 * @param font not used
	 * @param itemTag not used
	 */
	Popup(
			int width, 
			int height, 
			int kind, 
			int y, 
			String titleString, 
			String itemText, 
			int imageID, 
			int font, 
			int itemTag
	) {
		this(width, height, kind);
		if (y != -1) {
			popupY = y;
		}
		menuBuilder = new CellState();
		menuBuilder.setLayout(1, 4, 3);
		menuBuilder.setStyles(Theme.primaryStyle, LevelRenderer.highlightStyle, Theme.tertiaryStyle);
		menuBuilder.setSpacing(2);
		menuBuilder.setStyles(Theme.secondaryStyle, Theme.tertiaryStyle, null);
		
		// With a title, only the text item is added and imageID is ignored. Without one, an image
		// item is used when imageID is not -1.
		if(titleString != null)
		{
			if(itemText != null)
			menuBuilder.setItem(
					0, 
					1, 
					itemText, 
					null, 
					-1
			);
		}
		else
		{
			if (imageID == -1) 
			{
				menuBuilder.setItem(
						0, 
						1, 
						itemText, 
						null, 
						-1
				);
			} 
			
			else 
			{
				menuBuilder.setSpriteItem(
						0, 
						1, 
						itemText, 
						new ImageSet(ImageSource.loadFrame(imageID, true)), 
						-1
				);
			}
		}		
		
		if (height == -1) {
			// The limit passed for measuring is 75% of the screen height.
			height = menuBuilder.measureHeight(width, ResourceLoader.getScreenHeight() * 75 / 100);
			menuBuilder.setSize(width, height);
			this.popupHeight = height;
			if (y == -1) {
				// Re-centred only when no y was given.
				this.popupY = ResourceLoader.getScreenHeight() / 2 - height / 2;
			}
		} 
		
		else 
		{
			menuBuilder.setSize(width, height);
		}
		
		menuBuilder.layout();
		
		//setup popup title
		if (titleString != null) {
			int oy = this.popupY;
			if (popupKind == 2) {
				// Kind 2 raises the title to 70% of the top edge, e.g. y 100 gives 70.
				oy = oy * 70 / 100;
			}
			titleText = new TextBlock(
					titleString, 
					ResourceLoader.getScreenWidth() >> 1, 
					oy, 
					3, 
					width
			);
		}
	}

	/**
	 * Constructs a popup listing up to four values under a title.
	 */
	Popup(
			TextStyle style, 
			int width, 
			int h, 
			int type, 
			String titleString, 
			int level, 
			int score, 
			int extra, 
			int bonus, 
			int time, 
			boolean centered
	) {
		// Always kind 1 with height -1, so the height is always measured below.
		this(width, -1, 1);
		this.menuBuilder = new CellState();
		this.menuBuilder.setLayout(1, 4, 3);
		if (style != null) {
			this.menuBuilder.setStyles(style, style, style);
		} 
		else {
			this.menuBuilder.setStyles(
					Theme.primaryStyle, 
					Theme.secondaryStyle, 
					Theme.tertiaryStyle
			);
		}
		this.menuBuilder.setSpacing(2);
		
		int row = 0;
		// The level row is always added. Score, bonus and time rows are added only when their
		// value is not -1.
		this.menuBuilder.setItem(row++, 1, Theme.levelLabel + " " + level, null, -1);
		if (score != -1) {
			this.menuBuilder.setItem(row++, 1, Theme.scoreLabel + " " + score, null, -1);
		}
		if (bonus != -1) {
			this.menuBuilder.setItem(row++, 1, "", null, -1);
			// The bonus takes an empty spacer row plus a sprite row.
			this.menuBuilder.setSpriteItem(row++, 1, "+ " + bonus, SpriteCache.get(131117), -1);
		}
		
		//time
		if (time != -1) {
			this.menuBuilder.setItem(row, 1, Theme.timeLabel + " " + time, null, -1);
		}
		if (popupHeight == -1) {
			popupHeight = menuBuilder.measureHeight(
					popupWidth, 
					ResourceLoader.getScreenHeight() * 75 / 100
			);
			menuBuilder.setSize(popupWidth, popupHeight);
			// Centred in the screen height minus half the bar height, e.g. 320, 40 and 100 give
			// (300 >> 1) - 50 = 100.
			popupY = ((ResourceLoader.getScreenHeight() - ResourceLoader.getBarHeight() / 2) >> 1) - (popupHeight >> 1);
		} else {
			menuBuilder.setSize(popupWidth, popupHeight);
		}
		menuBuilder.layout();
		
		this.titleText = new TextBlock(titleString, ResourceLoader.getScreenWidth() >> 1, popupY, 3, width);
	}

	/**
	 * Draws this instance of {@link Popup} to {@link Graphics} g.
	 * @param g Graphics to be drawn on
	 */
	public final void paint(Graphics g) {
		int screenW = ResourceLoader.getScreenWidth();
		int screenH = ResourceLoader.getScreenHeight();
		
		// Nothing is drawn before a quarter of the opening, 75 of 300.
		if (animTime < 75) {
			return;
		}
		if (popupKind != 3) {
			// Get accurate screen dimensions
			int screenWidth = ResourceLoader.getScreenWidth();
			int screenHeight = ResourceLoader.getScreenHeight();
			
			/*
			 * The box grows from nothing to its full size while
			 * animTime goes from 0 to 300.
			 */
			int width = Math.min(popupWidth, popupWidth * Math.abs(animTime) / 300);
			int height = Math.min(popupHeight, popupHeight * Math.abs(animTime) / 300);
			
			// Centred horizontally, e.g. at animTime 150 a 200 wide box is 100 wide.
			int x = (screenWidth >> 1) - (width >> 1);
			int y = popupY;
			
			// With a center tile entry the box is filled by that tile or a gradient, otherwise by a plain color
			if (frameTiles.length > 8) {
				// Draw a colored background underneath the popup box
				if (popupKind == 2) {
					g.setColor(colors[popupKind]);
					g.fillRect(x, y, width, height);
				}
				
				// Set clip to contain everything that's being drawn next
				g.setClip(x, y, width, height);
				
				// Draw the box's main content
				if (frameTiles[8] != null) {
					// The centre tile is repeated across one row only; the clip keeps it inside
					// the box.
					for (int i = x; i < (x + width); i += frameTiles[8].getWidth()) {
						frameTiles[8].draw(g, i, y);
					}
				} else {
					CellState.fillBackground(
							g, 
							x, 
							y, 
							width, 
							height, 
							
							0x56b1ff, 
							0xfff9e1, 
							3
					);
				}
			} else {
				// Draw a "normal" rectangle
				g.setColor(colors[popupKind]);
				g.fillRect(x, y, width, height);
			}
			
			// Set clip again to align with the top edge of the popup box
			g.setClip(x, 0, width, screenHeight);
			
			// Draw top edge of the box, leaving room for the corners on kinds 1 and 2
			if (popupKind == 1 || popupKind == 2) {
				// Top tiles start after the top-left corner and stop one corner width before the
				// right edge, offsets included.
				for (int i = x + frameTiles[7].getWidth() - frameTiles[7].getOffsetX(); 
						i < (x + width - frameTiles[7].getWidth() + frameTiles[7].getOffsetX()); i += frameTiles[0].getWidth()) {
					frameTiles[0].draw(g, i, y);
				}
			} else {
				for (int i = x; i < (x + width); i += frameTiles[0].getWidth()) {
					frameTiles[0].draw(g, i, y);
				}
			}
			
			// Draw bottom edge of the box
			for (int i = x; i < (x + width); i += frameTiles[0].getWidth()) {
				frameTiles[4].draw(g, i, y + height);
			}
			
			// Set clip to align with the box's vertical edges
			g.setClip(0, y, screenWidth, height);
			
			// Draw right and left vertical edges
			for (int i = y; i < (y + height); i += frameTiles[2].getHeight()) {
				frameTiles[2].draw(g, x + width, i);
				frameTiles[6].draw(g, x, i);
			}
			
			// Restore clip to screen dimensions to draw box corners
			g.setClip(0, 0, screenWidth, screenHeight);
			
			// Corners
			frameTiles[1].draw(g, x + width, y);
			frameTiles[3].draw(g, x + width, y + height);
			frameTiles[5].draw(g, x, y + height);
			frameTiles[7].draw(g, x, y);
		}
		
		// Content is drawn only when fully open. While opening or closing, only the frame shows.
		if (menuBuilder != null && popupState == POPUP_STATE_ACTIVE) {
			int height = 0;
			if (titleText != null) {
				// Content starts 27% of the title height below the top, e.g. a 40 px title gives
				// 10.
				height = titleText.getHeight() * 27 / 100;
			} else {
				height = Theme.titleStyle.getHeight() >> 2;
			}
			
			int y;
			// Only kind 1 without a title puts the content at the top edge.
			if (popupKind != 1 || titleText != null) {
				y = popupY + height;
			} else {
				y = popupY;
			}
			menuBuilder.paint(g, screenW / 2 - popupWidth / 2, y);
			if (titleText != null) {
				titleText.paint(g);
			}
		}
	}

	/**
	 * Advances the opening, active or closing animation.
	 * @param dt change in time
	 * @return {@code true} once the closing animation has finished
	 */
	public final boolean updatePopup(int dt) {
		switch (popupState) {
		case POPUP_STATE_OPEN:
			// Clamped so animTime reaches exactly 300.
			animTime = Math.min(animTime + dt, 300);
			if (animTime == 300) {
				setState(POPUP_STATE_ACTIVE);
			}
			break;
		case POPUP_STATE_ACTIVE:
			popOutDuration += dt;
			if (menuBuilder != null) {
				menuBuilder.update(dt);
			}
			if (titleText != null) {
				// TextStyle.tick is static, so this advances every text style.
				TextStyle.tick(dt);
			}
			break;
		case POPUP_STATE_CLOSE:
			// Returns true only on the frame that reaches 0. After that the state is inactive and
			// later calls return false.
			animTime = Math.max(animTime - dt, 0);
			if (animTime == 0) {
				setState(POPUP_STATE_INACTIVE);
				return true;
			}
			break;
		}
		
		return false;
	}

	public final void handlePopupKey(int keyCode, int eventType) {
		if (popupState == POPUP_STATE_ACTIVE) {
			// Events 0 and 1 go through key mapping; key 53 closes only on event 0. Event 3 closes
			// on any key.
			if (eventType == 0 || eventType == 1) {
				switch (ResourceLoader.mapKey(keyCode)) {
				// key '5'
				case 53:
					if (eventType == 0) {
						close();
						return;
					}
					break;
				default:
					if (menuBuilder != null) {
						menuBuilder.handleKey(keyCode, eventType);
					}
					break;
				}
				return;
			}
			if (eventType == 3) {
				close();
			}
		}
	}

	/**
	 * Starts the closing animation.
	 */
	public final void close() {
		closable = false;
		ResourceLoader.resetKeys();
		// Closing starts from the current animTime, so a popup closed while opening shrinks from
		// its partial size.
		setState(POPUP_STATE_CLOSE);
		LevelRenderer.popupClosed = true;
	}

	/**
	 * Sets the state of the popup instance. If state is
	 * {@link #POPUP_STATE_ACTIVE}, sets <code>animTime</code> to its end
	 * value of {@code 300}.
	 * @param state one of the {@code POPUP_STATE_} values
	 */
	public final void setState(int state) {
		if (state == POPUP_STATE_ACTIVE) {
			animTime = 300;
		}
		this.popupState = state;
	}

	/**
	 * Attempts to update a value in the menu's data at a given row.
	 * @param row the row that needs updating
	 * @param data new value to be used in constructing the update
	 */
	public final void updateMenuItem(int row, int data) {
		menuBuilder.setRowValue(row, data);
		menuBuilder.layout();
	}

	/**
	 * Sets <code>animTime</code> field to {@code 0}, a starting
	 * value for opening and closing animation.
	 */
	public final void resetAnimation() {
		animTime = 0;
	}
	
	/** The popup is not active */
	public static final int POPUP_STATE_INACTIVE = 0;
	/** The popup is opening */
	private static final int POPUP_STATE_OPEN = 1;
	/** The popup is active */
	public static final int POPUP_STATE_ACTIVE = 2;
	/** The popup is closing */
	private static final int POPUP_STATE_CLOSE = 3;
	
}
