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

	/**
	 * All tests share one game, and they run in no fixed order. So each must end on the first row.
	 */
	@BeforeClass
	public static void start() throws Exception {
		Host.start();
	}

	@Test
	public void entersACellAndComesBackToTheSameRow() throws Exception {
		choose(2, 1);
		// -7 is the back key code.
		Host.press(-7);
		Host.waitForCell(0);
		choose(0, 1);
		back(2);
	}

	@Test
	public void optionRowKeepsItsValue() throws Exception {
		choose(2, 1);
		int[] off = Host.screenshot();
		Host.press(Canvas.RIGHT);
		int[] on = Host.screenshot();
		// RIGHT changed the option, so the screen differs.
		assertFalse(Arrays.equals(off, on));
		Host.press(-7);
		Host.waitForCell(0);
		// Extras is in another group: the cells of this one are built again
		choose(2, 3);
		Host.press(-7);
		Host.waitForCell(0);
		Host.press(Canvas.UP);
		Host.press(Canvas.UP);
		choose(0, 1);
		// The value survived the rebuild of this group's cells.
		assertArrayEquals(on, Host.screenshot());
		Host.press(Canvas.RIGHT);
		assertArrayEquals(off, Host.screenshot());
		back(2);
	}

	@Test
	public void fullGameEntryIsLockedInTheTrial() throws Exception {
		Host.press(Canvas.DOWN);
		Host.press(Canvas.FIRE);
		// Choosing the locked entry leaves the menu idle in cell 0.
		Thread.sleep(1000);
		assertEquals(0, LevelScene.selectedIndex);
		assertEquals(-1, LevelScene.focusIndex);
		Host.press(Canvas.UP);
	}

	@Test
	public void subListAndBranchCellsLeadOn() throws Exception {
		// Extras: a sub-list that leads to cell 3
		choose(4, 3);
		Host.press(-7);
		Host.waitForCell(0);
		// Records: a branch that leads to the trial's cell 18
		choose(1, 18);
		back(5);
	}

	@Test
	public void qqEntryAsksTheHostToOpenItsPage() throws Exception {
		Host.press(Canvas.UP);
		Host.press(Canvas.UP);
		Host.press(Canvas.FIRE);
		Thread.sleep(500);
		assertTrue(Host.message, Host.message.endsWith("http://localhost:8080/qqgame"));
		// Opening the page alone does not end the game.
		assertFalse(Host.game.quitting);
		Host.press(Canvas.DOWN);
		Host.press(Canvas.DOWN);
	}

	/**
	 * Moves down {@code rows} rows, chooses the row and waits for cell {@code cell}.
	 */
	private static void choose(int rows, int cell) throws InterruptedException {
		for (int i = 0; i < rows; i++) {
			Host.press(Canvas.DOWN);
		}
		Host.press(Canvas.FIRE);
		Host.waitForCell(cell);
	}

	/**
	 * Goes back to the main menu and up from row {@code row} to its first row.
	 */
	private static void back(int row) throws InterruptedException {
		Host.press(-7);
		Host.waitForCell(0);
		for (int i = 0; i < row; i++) {
			Host.press(Canvas.UP);
		}
	}

	@Test
	public void pauseSavesTheRecords() throws Exception {
		Records.getInstance().recordMax(3, 77);
		// Pausing saves the records.
		Host.game.pauseApp();
		RecordStore store = RecordStore.openRecordStore("DCGotham", false);
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
		store.closeRecordStore();
		Host.game.startApp();
		Thread.sleep(100);
		// Skip the ints of categories 0 to 2 (12 bytes) to reach category 3.
		in.skipBytes(12);
		assertEquals(77, in.readInt());
	}
}
