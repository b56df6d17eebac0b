/*
 * Checks the sprite and drawing helpers against hand-built inputs. An animation stream is written
 * byte by byte and painted into an offscreen image, and the painter's four transforms are checked
 * pixel by pixel. Value curves are loaded from serialised keys and sampled, sine tables are probed
 * at quarter turns, and image sets are stepped and drawn. Pixels are read back through Host as one
 * flat array indexed row * width + column. The class setup starts the host and image source once,
 * and every test then shares them.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class SpriteTest {

	@BeforeClass
	public static void start() throws Exception {
		Host.startPaused();
		ImageSource.init();
	}

	@Test
	public void animationPaintsItsCommands() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// The writes must follow the exact order Animation.load reads, so one wrong write shifts
		// every later field.
		out.writeInt(0);
		out.write(0);
		out.writeShort(6);
		out.write(Host.fill(0xff0000, 0, 0, 10, 10));
		out.write(4);
		out.writeInt(0x00ff00);
		out.writeShort(0);
		out.writeShort(12);
		out.writeShort(19);
		out.writeShort(12);
		// the grey placeholder image, 4 x 8
		out.write(1);
		out.writeShort(12);
		out.writeShort(0);
		out.write(0);
		out.writeInt(262149);
		out.write(0);
		// the grey 16 x 16 emblem sprite
		out.write(9);
		out.writeShort(20);
		out.writeShort(20);
		out.write(0);
		out.writeInt(131091);
		out.write(7);
		out.writeShort(0);
		out.writeShort(14);
		out.writeShort(5);
		out.writeShort(5);
		out.write(Host.fill(0x0000ff, 0, 14, 10, 6));
		Animation animation = new Animation(false, null);
		animation.load(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())), false, true);
		out.close();
		Image image = Image.createImage(40, 40);
		ResourceLoader.getPainter().g = image.getGraphics();
		// Painting at (2, 2) shifts every command by two pixels: the red 10 x 10 fill covers
		// columns and rows 2 to 11, so (7, 7) is red.
		animation.paint(2, 2, 0);
		int[] rgb = Host.pixels(image);
		assertEquals(0xff0000, rgb[7 * 40 + 7]);
		assertEquals(0x00ff00, rgb[14 * 40 + 12]);
		assertEquals(0x808080, rgb[3 * 40 + 15]);
		assertEquals(0x808080, rgb[30 * 40 + 30]);
		// The blue fill would span columns 2 to 11 and rows 16 to 21, yet only column 4 is
		// expected blue and column 9 white.
		assertEquals(0x0000ff, rgb[18 * 40 + 4]);
		// outside the clip
		assertEquals(0xffffff, rgb[18 * 40 + 9]);
		// Painting must leave the painter's translation back at zero.
		assertEquals(0, ResourceLoader.getPainter().getTranslateX());
	}

	@Test
	public void painterMirrorsAndFlipsImages() {
		ViewBounds region = new ViewBounds(2, 2);
		Graphics g = region.image.getGraphics();
		g.setColor(0xff0000);
		g.fillRect(0, 0, 1, 1);
		Image image = Image.createImage(2, 2);
		Painter painter = ResourceLoader.getPainter();
		painter.g = image.getGraphics();
		// Resetting the translation keeps any offset left on the shared painter from moving the
		// draw.
		painter.setTranslation(0, 0);
		// none, mirrored, flipped, both: the red corner moves to pixel 0, 1, 2, 3
		for (int transform = 0; transform < 4; transform++) {
			painter.drawImage(region, 0, 0, transform, Graphics.TOP | Graphics.LEFT);
			// In the 2 x 2 image, indices 1, 2 and 3 are (1, 0), (0, 1) and (1, 1), so mirroring
			// moves red right and flipping moves it down.
			assertEquals(0xff0000, Host.pixels(image)[transform]);
		}
	}

	@Test
	public void valueCurveSteps() throws Exception {
		ValueCurve curve = curve(3, 0, new int[] { 0, 1, 10, 100, 1, 20 });
		// With 1 as both keys' middle field, the value stays at 10 until time 100 instead of
		// blending toward 20.
		assertEquals(10, curve.valueAt(50, false));
		assertEquals(20, curve.valueAt(150, false));
	}

	@Test
	public void valueCurveInterpolatesAndWraps() throws Exception {
		ValueCurve curve = curve(3, 200, new int[] { 0, 0, 0, 100, 0, 100 });
		assertEquals(25, curve.valueAt(25, false));
		assertEquals(100, curve.valueAt(150, false));
		// Wrapping adds a segment from the last key back to the first value, ending at 200: at
		// 150, halfway along it, 100 falls to 50.
		assertEquals(50, curve.valueAt(150, true));
		// before the first key the curve holds its first value
		assertEquals(0, curve.valueAt(-50, false));
		ValueCurve colors = curve(0, 0, new int[] { 0, 0, 0xff000000, 100, 0, 0xff00ff80 });
		// Colours blend per channel and truncate: green 0 to 0xff gives 0x7f at halfway, blue 0 to
		// 0x80 gives 0x40, and alpha stays 0xff.
		assertEquals(0xff007f40, colors.valueAt(50, false));
	}

	@Test
	public void sineAtKnownAngles() {
		// SineTable uses a 65536-step circle with 32768 as one, while FixedMath uses a 256-step
		// circle with 256 as one.
		assertEquals(0, SineTable.sin(0));
		assertEquals(32768, SineTable.sin(16384));
		assertEquals(0, SineTable.sin(32768));
		assertEquals(-32768, SineTable.sin(49152));
		assertEquals(32768, SineTable.cos(0));
		assertEquals(256, FixedMath.sin(64));
		assertEquals(-256, FixedMath.cos(128));
		assertEquals(0, FixedMath.cos(64));
		assertEquals(256, FixedMath.scale(15));
	}

	@Test
	public void imageSetStepsLoopsAndDraws() throws Exception {
		ImageSet set = new ImageSet(Host.sprite(8, 8, new byte[][] {
				Host.frame(new int[] { 0, 0, 0 }, new byte[0], 0),
				Host.frame(new int[] { 0, 1, 0 }, new byte[0], 0),
				Host.frame(new int[] { 0, 2, 0 }, new byte[0], 0) }));
		set.play(0, -1, true);
		// The frames' x positions are 0, 1 and 2, so x 1 means the second frame; the further 250
		// loops back to frame 0.
		set.update(100);
		assertEquals(1, set.getPart(0).getX());
		set.update(250);
		assertEquals(0, set.getPart(0).getX());
		set.play(1, 2, false);
		// Without looping, a long update stops on frame 2.
		set.update(1000);
		assertEquals(2, set.getPart(0).getX());
		assertNull(set.getPart(5));
		Image image = Image.createImage(20, 20);
		new ImageSet(ImageSource.load(131091)).draw(image.getGraphics(), 2, 2);
		assertEquals(0x808080, Host.pixels(image)[10 * 20 + 10]);
	}

	private static ValueCurve curve(int type, int end, int[] keys) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// The key count is a single byte, and each key is an int, a byte and an int, the order
		// ValueCurve.load reads.
		out.write(keys.length / 3);
		for (int i = 0; i < keys.length; i += 3) {
			out.writeInt(keys[i]);
			out.write(keys[i + 1]);
			out.writeInt(keys[i + 2]);
		}
		ValueCurve curve = new ValueCurve(type, end);
		curve.load(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())), false);
		return curve;
	}
}
