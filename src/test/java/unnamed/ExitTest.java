/*
 * Checks that the row one UP from the menu's first row ends the game, and that the records reach
 * the record store on the way out.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class ExitTest {

	@Test
	public void exitEntryEndsTheGameAndSavesTheRecords() throws Exception {
		DCGotham game = Host.start();
		Records.getInstance().recordMax(1, 9);
		Host.press(Canvas.UP);
		Host.press(Canvas.FIRE);
		Thread.sleep(500);
		assertTrue(game.quitting);
		RecordStore store = RecordStore.openRecordStore("DCGotham", false);
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
		// Each category is a four-byte int in the saved stream, so skipping 4 bytes lands on
		// category 1.
		in.skipBytes(4);
		assertEquals(9, in.readInt());
	}
}
