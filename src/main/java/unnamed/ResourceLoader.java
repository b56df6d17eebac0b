package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * The link to the host: the game's Canvas, its input, the resources in the
 * jar ({@code /res/<id>}, images {@code /res/<id>.png}, the strings one a line
 * in resource 0) and the saved records.
 */
public final class ResourceLoader {

	/**
	 * The tests open the store by this same name to read the saved records back.
	 */
	private static final String RECORD_STORE = "DCGotham";

	private static GameMidlet midlet;
	private static Screen screen;
	private static Painter painter = new Painter();
	private static Vector keyQueue = new Vector();
	private static Vector pointerQueue = new Vector();
	/** This frame's key events: {key code, 0 press / 1 repeat / 2 release}. */
	static int[][] frameKeys = new int[0][];
	/**
	 * Starts at 1, so input that arrives before the loop's first notifyState is kept.
	 */
	private static int state = 1;
	private static String[] strings;
	private static Hashtable types = new Hashtable();
	private static Hashtable images = new Hashtable();
	private static int barHeight;

	/**
	 * The game's Canvas; it is also the frame statistics.
	 */
	static final class Screen extends Canvas {

		/** Duration of the last frame counted in the statistics. */
		int frameTime = 40;

		Screen() {
			setFullScreenMode(true);
		}

		protected void paint(Graphics g) {
			// Set before the game paints, so drawing through the Painter lands on this paint's
			// Graphics.
			painter.g = g;
			midlet.paintScreen(g);
		}

		protected void keyPressed(int keyCode) {
			post(keyQueue, keyCode, 0);
		}

		protected void keyRepeated(int keyCode) {
			post(keyQueue, keyCode, 1);
		}

		protected void keyReleased(int keyCode) {
			post(keyQueue, keyCode, 2);
		}

		protected void pointerPressed(int x, int y) {
			// Pointer presses use the same two-int shape as key events, here {x, y}.
			post(pointerQueue, x, y);
		}

		protected void showNotify() {
			midlet.handleEvent(5);
		}

		protected void hideNotify() {
			midlet.handleEvent(1);
		}

		public void addFrameTime(int time) {
			frameTime = time;
		}
	}

	public static void attach(GameMidlet game) {
		midlet = game;
		screen = new Screen();
	}

	public static void setActive(boolean active) {
		GameMidlet.setDisplay(active ? screen : null);
	}

	/**
	 * Loads the saved records.
	 */
	public static void initialize() {
		try {
			RecordStore store = RecordStore.openRecordStore(RECORD_STORE, true);
			// Only record 1 is used. With no record yet the records keep their current values; any
			// failure, such as unreadable data, is dropped the same way.
			if (store.getNumRecords() > 0) {
				Records.getInstance().load(new DataInputStream(new ByteArrayInputStream(store.getRecord(1))));
			}
			store.closeRecordStore();
		} catch (Exception e) {
		}
	}

	/**
	 * Takes the key events that arrived since the last frame and hands the
	 * pointer presses to the game.
	 */
	public static void beginFrame() {
		int[][] pointers;
		// post locks keyQueue for both queues, so both are taken under that one lock. The pointer
		// handlers run after the lock is released, so posting new input is not held up.
		synchronized (keyQueue) {
			frameKeys = take(keyQueue);
			pointers = take(pointerQueue);
		}
		for (int i = 0; i < pointers.length; i++) {
			midlet.handlePointer(pointers[i][0], pointers[i][1]);
		}
	}

	/**
	 * Repaints the screen and waits for the paint.
	 */
	public static void flush() {
		screen.repaint();
		// Blocks until paint has run, so the next frame never starts while the screen is still
		// drawing.
		screen.serviceRepaints();
	}

	/**
	 * The game loop's state: 0 paused, 1 resumed, 2 running; input that
	 * arrives while paused is dropped.
	 */
	public static void notifyState(int loopState) {
		state = loopState;
	}

	public static void suspend() {
		saveRecords();
	}

	public static void release() {
		resetKeys();
	}

	public static void shutdown() {
		saveRecords();
	}

	public static Screen getFrameStats() {
		return screen;
	}

	public static int getScreenWidth() {
		return screen.getWidth();
	}

	public static int getScreenHeight() {
		return screen.getHeight();
	}

	public static int getWidth() {
		return screen.getWidth();
	}

	/**
	 * Height of the play area above the soft-key bar.
	 */
	public static int getHeight() {
		// For example, a 208 px screen with a 20 px tallest button leaves 188.
		return screen.getHeight() - barHeight;
	}

	/**
	 * Height of the soft-key bar: the tallest registered button image.
	 */
	public static int getBarHeight() {
		return barHeight;
	}

	public static Painter getPainter() {
		return painter;
	}

	public static byte[] loadBytes(int id) {
		return readBytes(id);
	}

	/**
	 * Reads resource {@code id} whole, or returns {@code null}.
	 */
	public static byte[] readBytes(int id) {
		try {
			InputStream in = ResourceLoader.class.getResourceAsStream("/res/" + id);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			// Stops at end of stream or at a read of 0 bytes. A resource that is not in the jar
			// gives a null stream; its read throws and ends in the null return.
			for (int n; (n = in.read(buffer)) > 0; ) {
				out.write(buffer, 0, n);
			}
			in.close();
			return out.toByteArray();
		} catch (Exception e) {
			return null;
		}
	}

	public static Image loadImage(int id) {
		try {
			return Image.createImage("/res/" + id + ".png");
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Returns string {@code id}: line {@code id} of the strings resource.
	 */
	public static String getString(int id) {
		if (strings == null) {
			try {
				// Splits on '\n' only. "a\n\nb\n" gives "a", "", "b" with no empty last line, and
				// any '\r' stays in the text. The result is parsed once, then cached.
				String text = new String(readBytes(0), "UTF-8");
				Vector lines = new Vector();
				for (int start = 0, end; start < text.length(); start = end + 1) {
					end = text.indexOf('\n', start);
					if (end == -1) {
						end = text.length();
					}
					lines.addElement(text.substring(start, end));
				}
				strings = new String[lines.size()];
				lines.copyInto(strings);
			} catch (IOException e) {
				return null;
			}
		}
		// Ids outside the lines give null.
		return id >= 0 && id < strings.length ? strings[id] : null;
	}

	/**
	 * Registers a soft-key button of the button table.
	 */
	public static void registerResource(byte type, int index, Image image, byte flag) {
		Integer key = new Integer(index);
		types.put(key, new Integer(type));
		if (image != null) {
			images.put(key, image);
			// Only grows; replacing a button never lowers it.
			barHeight = Math.max(barHeight, image.getHeight());
		}
	}

	/**
	 * Type of a registered button (2 is "back"), or -1.
	 */
	public static int typeOf(int index) {
		Integer type = (Integer) types.get(new Integer(index));
		return type == null ? -1 : type.intValue();
	}

	static Image buttonImage(int index) {
		return (Image) images.get(new Integer(index));
	}

	/**
	 * Maps the arrows and fire to the number keys 2, 8, 4, 6 and 5.
	 */
	public static int mapKey(int keyCode) {
		// Digit keys come back unchanged, before any game-action lookup.
		if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) {
			return keyCode;
		}
		switch (screen.getGameAction(keyCode)) {
		case Canvas.UP:
			return Canvas.KEY_NUM2;
		case Canvas.DOWN:
			return Canvas.KEY_NUM8;
		case Canvas.LEFT:
			return Canvas.KEY_NUM4;
		case Canvas.RIGHT:
			return Canvas.KEY_NUM6;
		case Canvas.FIRE:
			return Canvas.KEY_NUM5;
		}
		return keyCode;
	}

	public static void resetKeys() {
		synchronized (keyQueue) {
			// Queued pointer presses are kept.
			keyQueue.removeAllElements();
			frameKeys = new int[0][];
		}
	}

	private static void post(Vector queue, int a, int b) {
		// While paused (state 0) events are dropped, not queued.
		if (state != 0) {
			// Both queues share keyQueue's lock, which beginFrame and resetKeys also hold.
			synchronized (keyQueue) {
				queue.addElement(new int[] { a, b });
			}
		}
	}

	/**
	 * The caller holds keyQueue's lock. An empty queue gives an empty array, never null.
	 */
	private static int[][] take(Vector queue) {
		int[][] events = new int[queue.size()][];
		queue.copyInto(events);
		queue.removeAllElements();
		return events;
	}

	private static void saveRecords() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			Records.getInstance().save(new DataOutputStream(bytes));
			byte[] data = bytes.toByteArray();
			RecordStore store = RecordStore.openRecordStore(RECORD_STORE, true);
			// All records are one record. The first save adds it, which in a new store gets id 1;
			// later saves overwrite record 1. A failure is ignored and leaves the old data.
			if (store.getNumRecords() == 0) {
				store.addRecord(data, 0, data.length);
			} else {
				store.setRecord(1, data, 0, data.length);
			}
			store.closeRecordStore();
		} catch (Exception e) {
		}
	}
}
