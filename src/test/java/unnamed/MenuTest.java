package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The main menu, driven by keys; each test starts and ends on its first row.
 */
public class MenuTest {

	@BeforeClass
	public static void start() throws Exception {
		Host.start();
	}

	@Test
	public void entersACellAndComesBackToTheSameRow() throws Exception {
		Host.press(Canvas.DOWN);
		Host.press(Canvas.DOWN);
		Host.press(Canvas.FIRE);
		Host.waitForCell(1);
		Host.press(-7);
		Host.waitForCell(0);
		Host.press(Canvas.FIRE);
		Host.waitForCell(1);
		Host.press(-7);
		Host.waitForCell(0);
		Host.press(Canvas.UP);
		Host.press(Canvas.UP);
	}

	@Test
	public void optionRowKeepsItsValue() throws Exception {
		Host.press(Canvas.DOWN);
		Host.press(Canvas.DOWN);
		Host.press(Canvas.FIRE);
		Host.waitForCell(1);
		int[] off = Host.screenshot();
		Host.press(Canvas.RIGHT);
		int[] on = Host.screenshot();
		assertFalse(Arrays.equals(off, on));
		Host.press(-7);
		Host.waitForCell(0);
		Host.press(Canvas.FIRE);
		Host.waitForCell(1);
		assertArrayEquals(on, Host.screenshot());
		Host.press(Canvas.RIGHT);
		assertArrayEquals(off, Host.screenshot());
		Host.press(-7);
		Host.waitForCell(0);
		Host.press(Canvas.UP);
		Host.press(Canvas.UP);
	}

	@Test
	public void fullGameEntryIsLockedInTheTrial() throws Exception {
		Host.press(Canvas.DOWN);
		Host.press(Canvas.FIRE);
		Thread.sleep(1000);
		assertEquals(0, LevelScene.selectedIndex);
		assertEquals(-1, LevelScene.focusIndex);
		Host.press(Canvas.UP);
	}

	@Test
	public void subListAndBranchCellsLeadOn() throws Exception {
		for (int i = 0; i < 4; i++) {
			Host.press(Canvas.DOWN);
		}
		Host.press(Canvas.FIRE);
		// Extras: a sub-list that leads to cell 3
		Host.waitForCell(3);
		Host.press(-7);
		Host.waitForCell(0);
		Host.press(Canvas.DOWN);
		Host.press(Canvas.FIRE);
		// Records: a branch that leads to the trial's cell 18
		Host.waitForCell(18);
		Host.press(-7);
		Host.waitForCell(0);
		for (int i = 0; i < 5; i++) {
			Host.press(Canvas.UP);
		}
	}

	@Test
	public void qqEntryAsksTheHostToOpenItsPage() throws Exception {
		Host.press(Canvas.UP);
		Host.press(Canvas.UP);
		Host.press(Canvas.FIRE);
		Thread.sleep(500);
		assertTrue(Host.message, Host.message.endsWith("http://localhost:8080/qqgame"));
		assertEquals(0, LevelScene.selectedIndex);
		Host.press(Canvas.DOWN);
		Host.press(Canvas.DOWN);
	}

	@Test
	public void pauseSavesTheRecords() throws Exception {
		Records.getInstance().recordMax(3, 77);
		Host.game.pauseApp();
		RecordStore store = RecordStore.openRecordStore("DCGotham", false);
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
		store.closeRecordStore();
		Host.game.startApp();
		Thread.sleep(100);
		in.skipBytes(12);
		assertEquals(77, in.readInt());
	}
}
