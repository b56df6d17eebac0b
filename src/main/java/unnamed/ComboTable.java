/*
 * Keeps a 4 by 6 grid, two slots and an event list. The constructor gets the sprite for each id,
 * starts each one that exists, and then clears this state.
 */
package unnamed;

import java.util.Vector;

public class ComboTable {

	private static final int[] spriteIds;

	private ImageSet[] cellImages;
	private Vector events = new Vector();

	int[][] grid = new int[4][6];

	private int[] slots = new int[2];

	public ComboTable(int dt, int dy) {
		cellImages = new ImageSet[spriteIds.length];
		for (int i = (spriteIds.length) - 1; i >= 0; --i) {
			cellImages[i] = SpriteCache.get(spriteIds[i]);
			if (cellImages[i] != null) {
				cellImages[i].play(0, 1, false);
			}
		}
		clear();
	}

	public void clear() {
		for (int i = 0; i < grid.length; ++i) {
			// Only the third column of each row is zeroed; the other cells keep their values.
			grid[i][2] = 0;
		}
		for (int i = (slots.length) - 1; i >= 0; --i) {
			slots[i] = -1;
		}
		events.removeAllElements();
	}

	static {
		int[] arr = { 3000, 3000, 3000, 3000, 3000, 1000, 5000, 3000, 2000, 1500, 4000, 4000, 1000, 1000, 1500, 500, 1000, 1000, 1000, 3000, 3000 };
		spriteIds = new int[] { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 };
		int[] arr2 = { 80, 40, 40, 5, 250 };
	}
}
