package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The curtain that closes over the loading screen before the menu shows.
 */
public final class Transition {

	private static final int DURATION = 400;

	public static boolean active;
	public static boolean finished;
	private static int time;

	/**
	 * (Re)starts the transition.
	 */
	public static void update() {
		active = true;
		finished = false;
		time = 0;
	}

	/**
	 * Draws the next step, timed by the frame statistics.
	 */
	public static void paint(Graphics g) {
		time = Math.min(time + ResourceLoader.getFrameStats().frameTime, DURATION);
		int width = ResourceLoader.getScreenWidth();
		int height = ResourceLoader.getScreenHeight();
		int cover = (height + 1 >> 1) * time / DURATION;
		g.setColor(0x000000);
		g.fillRect(0, 0, width, cover);
		g.fillRect(0, height - cover, width, cover);
		finished = time == DURATION;
	}
}
