package unnamed;

import java.util.Vector;

public class ComboTable {

	private static final int[] emptyCells;

	private ImageSet[] cellImages;
	private Vector events = new Vector();

	int[][] grid = new int[4][6];

	private int[] slots = new int[2];

	public ComboTable(int dt, int dy) {
		cellImages = new ImageSet[emptyCells.length];
		for (int i = (emptyCells.length) - 1; i >= 0; --i) {
			cellImages[i] = SpriteCache.get(emptyCells[i]);
			if (cellImages[i] != null) {
				cellImages[i].play(0, 1, false);
			}
		}
		clear();
	}

	public void clear() {
		for (int i = 0; i < grid.length; ++i) {
			grid[i][2] = 0;
		}
		for (int i = (slots.length) - 1; i >= 0; --i) {
			slots[i] = -1;
		}
		events.removeAllElements();
	}

	static {
		int[] arr = { 3000, 3000, 3000, 3000, 3000, 1000, 5000, 3000, 2000, 1500, 4000, 4000, 1000, 1000, 1500, 500, 1000, 1000, 1000, 3000, 3000 };
		emptyCells = new int[] { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 };
		int[] arr2 = { 80, 40, 40, 5, 250 };
	}
}
