package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * The menu scene as DCGotham builds it, run frame by frame, with the full
 * game unlocked by the test.
 */
public class LockTest {

	private LevelScene scene;

	@Test
	public void unlockedGameOpensTheFullGameCells() throws Exception {
		DCGotham game = Host.start();
		// Pauses the game's own loop so it cannot change the static LevelScene fields this test
		// reads.
		game.pauseApp();
		Thread.sleep(100);
		LevelRenderer renderer = new LevelRenderer(game, Theme.titleStyle, Theme.primaryStyle, null, LevelRenderer.highlightStyle, Theme.secondaryStyle, Theme.tertiaryStyle);
		// Set before the scene is built from the renderer.
		renderer.unlocked = true;
		scene = new LevelScene(65536, renderer);
		assertEquals(0, settle());
		// More levels
		press(Canvas.DOWN);
		press(Canvas.FIRE);
		assertEquals(5, settle());
		// -7 is sent as a raw key code; it goes back to cell 0.
		press(-7);
		assertEquals(0, settle());
		// Records: the branch leads to the full records
		for (int i = 0; i < 4; i++) {
			press(Canvas.DOWN);
		}
		press(Canvas.FIRE);
		assertEquals(4, settle());
	}

	private void press(int key) {
		int code = key < 0 ? key : ResourceLoader.getFrameStats().getKeyCode(key);
		// The key is put straight into this frame's events and cleared after one update, so it is
		// seen only once.
		ResourceLoader.frameKeys = new int[][] { { code, 0 } };
		scene.update(20);
		ResourceLoader.frameKeys = new int[0][];
	}

	/**
	 * Runs frames of 20 ms, 5 ms apart (the loading screen stays up 150 ms of
	 * real time), until the scene has entered a cell and is idle.
	 * @return the cell
	 */
	private int settle() throws InterruptedException {
		// 150 frames give 3000 ms of game time and at least 750 ms of real time.
		for (int i = 0; i < 150; i++) {
			scene.update(20);
			Thread.sleep(5);
		}
		return LevelScene.selectedIndex;
	}
}
