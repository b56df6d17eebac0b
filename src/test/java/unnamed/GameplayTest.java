/*
 * Drives gameplay objects directly, frame by frame with fixed times: a pendulum swinging and
 * lowering an actor, the combo meter's scoring, records kept in memory and through the record
 * store, and the backdrop's drawing. The game is only started so that resources and the screen
 * size exist.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Arrays;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class GameplayTest {

	private Actor actor;
	private Pendulum pendulum;

	@BeforeClass
	public static void start() throws Exception {
		// The loop is paused so that only these tests step the objects and draw, into images of
		// their own.
		Host.startPaused();
	}

	/**
	 * An actor hanging on a reset rope.
	 */
	@Before
	public void hang() throws Exception {
		// A 10 by 20 sprite with one frame of a single part and no commands; mode 1 is the hanging
		// mode the lowering test waits for.
		actor = new Actor(new ImageSet(Host.sprite(10, 20, new byte[][] { Host.frame(new int[] { 0, 5, 3 }, new byte[0], 0) })));
		actor.setMode(1);
		pendulum = new Pendulum();
		pendulum.reset(1000, 0);
	}

	@Test
	public void pendulumSwingsTheActor() {
		int left = 0;
		int right = 0;
		// Thirty steps of 100 ms, three seconds in all, must carry the actor to both sides of
		// zero.
		for (int i = 0; i < 30; i++) {
			pendulum.update(actor, 100);
			left = Math.min(left, actor.x);
			right = Math.max(right, actor.x);
		}
		assertTrue(left < 0 && right > 0);
		assertTrue(actor.velocityX != 0);
		// The actor sits exactly on the rope's end, and its rotation is 80% of the swing: a swing
		// of 50 gives 40.
		assertEquals(pendulum.getX(), actor.x);
		assertEquals(pendulum.getY(), actor.y);
		assertEquals(pendulum.getSwing() * 80 / 100, actor.rotation);
	}

	@Test
	public void modeSixLowersTheActorUntilItHangs() {
		pendulum.setVelocity(0);
		actor.setMode(6);
		pendulum.update(actor, 100);
		// y is taken after one step, so the comparison sees only movement made while in mode 6.
		int y = actor.y;
		pendulum.update(actor, 100);
		assertTrue(actor.y < y);
		// Four more seconds must be enough for the actor to reach the hanging mode 1.
		for (int i = 0; i < 40; i++) {
			pendulum.update(actor, 100);
		}
		assertEquals(1, actor.getMode());
	}

	@Test
	public void higherRankWidensTheSwing() throws Exception {
		// widestSwing calls hang again, so both ranks start from the same freshly reset rope and
		// actor.
		assertTrue(widestSwing(200) > widestSwing(0));
	}

	@Test
	public void rendersTheRopeFreeAndAttached() {
		pendulum.update(actor, 100);
		assertTrue(drawsRope());
		// Both with a free actor and an attached one, the rope's colour must appear on screen.
		actor.attached = true;
		assertTrue(drawsRope());
	}

	@Test
	public void comboScoresPopulationTimesHitsOnceAndKeepsTheBest() throws Exception {
		Records.getInstance().reset();
		ComboMeter combo = new ComboMeter();
		combo.reset();
		// Type 2 does not begin a combo; type 1 does, and its hit type is kept.
		assertFalse(combo.start(2, 0, 0));
		assertTrue(combo.start(1, 0, 500));
		assertEquals(1, combo.getHitType());
		// a start while running counts a hit
		assertFalse(combo.start(0, 0, 0));
		combo.registerHit();
		combo.addPopulation(5);
		// Ten seconds of ticks let the combo run out, so its score becomes pending.
		for (int i = 0; i < 10; i++) {
			combo.tick(1000);
		}
		// Population 5 times 3 hits gives 15; the second take is 0 because the score is paid once,
		// and category 0 keeps the 3 hits.
		assertEquals(15, combo.takePendingScore());
		assertEquals(0, combo.takePendingScore());
		assertEquals(3, record(0));
	}

	@Test
	public void recordsKeepTheBestAndComeBackFromTheStore() throws Exception {
		Records records = Records.getInstance();
		records.reset();
		records.recordMax(2, 42);
		// A lower value never replaces the best one.
		records.recordMax(2, 7);
		assertEquals(42, record(2));
		// suspend writes the records to the store, reset clears memory, and initialize must read
		// the 42 back.
		ResourceLoader.suspend();
		records.reset();
		assertEquals(0, record(2));
		ResourceLoader.initialize();
		assertEquals(42, record(2));
	}

	@Test
	public void backdropFillsTheSkyAndFollowsTheCamera() {
		Backdrop backdrop = new Backdrop();
		assertEquals(-40, backdrop.getBaseOffset());
		// Integer division truncates toward zero: -10240 / 15 gives -682.
		assertEquals((-40 << 8) / 15, backdrop.getScaledBase());
		int[] near = drawn(backdrop, 0);
		assertEquals(0xb8e3ff, near[0]);
		// Moving the camera by 2000 must change the picture.
		assertFalse(Arrays.equals(near, drawn(backdrop, 2000)));
	}

	private int widestSwing(int rank) throws Exception {
		hang();
		pendulum.configure(0, rank);
		int widest = 0;
		for (int i = 0; i < 30; i++) {
			pendulum.update(actor, 100);
			widest = Math.max(widest, Math.abs(pendulum.getX()));
		}
		return widest;
	}

	private boolean drawsRope() {
		Image image = Image.createImage(ResourceLoader.getScreenWidth(), ResourceLoader.getScreenHeight());
		pendulum.render(image.getGraphics(), 88, 200, 0, 0, false, actor);
		int[] rgb = Host.pixels(image);
		for (int i = 0; i < rgb.length; i++) {
			// Host.pixels strips alpha, so the rope is found by its exact RGB value.
			if (rgb[i] == 0x4f6269) {
				return true;
			}
		}
		return false;
	}

	private static int[] drawn(Backdrop backdrop, int cameraY) {
		Image image = Image.createImage(ResourceLoader.getScreenWidth(), ResourceLoader.getScreenHeight());
		backdrop.draw(image.getGraphics(), 88, 100, cameraY);
		return Host.pixels(image);
	}

	/**
	 * A best value, read back through the records' stream.
	 */
	private static int record(int category) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		Records.getInstance().save(new DataOutputStream(bytes));
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
		// The helper reads category n at byte 4n, one int per category in order.
		in.skipBytes(4 * category);
		return in.readInt();
	}
}
