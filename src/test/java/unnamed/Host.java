package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/**
 * Starts the MIDlet in MicroEmulator, in this JVM, the way the host does,
 * drives it with keys and looks at its screen.
 */
final class Host {

	static DCGotham game;
	/** The last message the host showed, such as a URL the game asked it to open. */
	static String message;

	static DCGotham start() throws Exception {
		Message.addListener(new MessageListener() {
			public void showMessage(int level, String title, String text, Throwable throwable) {
				message = text;
			}
		});
		// The system class loader makes the MIDlet share this JVM's static fields (Records,
		// LevelScene), which the tests read directly.
		Headless.main(new String[] { "--appclassloader", "system", "--propertiesjad", "target/dcgotham.jad", "unnamed.DCGotham" });
		waitForCell(0);
		game = (DCGotham) GameMidlet.getInstance();
		return game;
	}

	/**
	 * Starts the game and pauses its loop, for tests that draw themselves.
	 */
	static void startPaused() throws Exception {
		start().pauseApp();
		Thread.sleep(100);
	}

	/**
	 * Waits until cell {@code id} is entered and its 400 ms entry transition,
	 * in game time, is over: keys on the frame where it ends are dropped.
	 */
	static void waitForCell(int id) throws InterruptedException {
		// Polls every 20 ms for up to 10 s. A focusIndex of -1 means the scene is idle in the
		// cell.
		for (int i = 0; i < 500 && (LevelScene.selectedIndex != id || LevelScene.focusIndex != -1); i++) {
			Thread.sleep(20);
		}
		if (LevelScene.selectedIndex != id) {
			throw new AssertionError("cell " + id + " not entered, at " + LevelScene.selectedIndex);
		}
		// Lets the entry transition finish, so keys pressed next are not dropped.
		Thread.sleep(1200);
	}

	/**
	 * Presses and releases a key given as a game action, or a key code.
	 */
	static void press(int key) throws InterruptedException {
		ResourceLoader.Screen screen = ResourceLoader.getFrameStats();
		// Values UP to FIRE (1 to 8) are game actions and become key codes. Anything else, such as
		// -7, is used as a raw code.
		int code = key >= Canvas.UP && key <= Canvas.FIRE ? screen.getKeyCode(key) : key;
		// Press and release are both queued at once, so one frame may take both.
		screen.keyPressed(code);
		screen.keyReleased(code);
		// Gives the loop time to take the events.
		Thread.sleep(100);
	}

	/**
	 * Pauses the loop, paints the game's screen and resumes.
	 */
	static int[] screenshot() throws InterruptedException {
		// The loop is paused, so it does not paint at the same time as this screenshot.
		game.pauseApp();
		Thread.sleep(100);
		int width = ResourceLoader.getScreenWidth();
		int height = ResourceLoader.getScreenHeight();
		Image image = Image.createImage(width, height);
		game.paintScreen(image.getGraphics());
		game.startApp();
		Thread.sleep(100);
		return pixels(image);
	}

	static int[] pixels(Image image) {
		int[] rgb = new int[image.getWidth() * image.getHeight()];
		image.getRGB(rgb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
		for (int i = 0; i < rgb.length; i++) {
			// Alpha is dropped, so pixels compare as 0xRRGGBB.
			rgb[i] &= 0xffffff;
		}
		return rgb;
	}

	/**
	 * A sprite resource as {@link Bounds} reads it, of frames made with {@link #frame}.
	 */
	static Bounds sprite(int width, int height, byte[][] frames) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.write(0);
		short[] header = { (short) width, (short) height, 0, 0, (short) width, (short) height };
		for (int i = 0; i < header.length; i++) {
			out.writeShort(header[i]);
		}
		// The frame count is a single byte: at most 255 frames.
		out.write(frames.length);
		for (int i = 0; i < frames.length; i++) {
			out.write(frames[i]);
		}
		return new Bounds(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())), true);
	}

	/**
	 * An uncompressed frame with one part {id, x, y} and the given commands.
	 */
	static byte[] frame(int[] part, byte[] commands, int commandCount) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// Layout: int 0, part count, part id byte, x and y shorts, int 0, command count, commands.
		out.writeInt(0);
		out.write(1);
		out.write(part[0]);
		out.writeShort(part[1]);
		out.writeShort(part[2]);
		out.writeInt(0);
		out.writeShort(commandCount);
		out.write(commands);
		return bytes.toByteArray();
	}

	/**
	 * A fill command.
	 */
	static byte[] fill(int color, int x, int y, int width, int height) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// Command 2 is a fill.
		out.write(2);
		out.writeInt(color);
		out.writeShort(x);
		out.writeShort(y);
		out.writeShort(width);
		out.writeShort(height);
		return bytes.toByteArray();
	}
}
