package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Plays a sprite: the mode picks one of its sprites, the frame one of that
 * sprite's frames.
 */
public final class ImageSet {

	/** Time each frame is shown while playing, in milliseconds. */
	private static final int FRAME_TIME = 100;

	private Bounds[] bounds;
	private int mode;
	private int frame;
	private int first;
	private int count;
	private int time;
	private int transform;
	private boolean playing;
	private boolean loop;

	public ImageSet(Bounds bounds) {
		this(new Bounds[] { bounds }, false);
	}

	/**
	 * @param bounds the sprites, chosen with {@link #setMode(int)}
	 * @param loop starts playing all frames in a loop
	 */
	public ImageSet(Bounds[] bounds, boolean loop) {
		this.bounds = bounds;
		if (loop) {
			play(0, -1, true);
		}
	}

	/**
	 * Plays {@code count} frames from {@code start}; a count of {@code -1}
	 * plays to the last frame.
	 */
	public final void play(int start, int count, boolean loop) {
		first = start;
		frame = start;
		this.count = count == -1 ? bounds[mode].frames.length - start : count;
		this.loop = loop;
		time = 0;
		playing = true;
	}

	public final void update(int dt) {
		if (!playing) {
			return;
		}
		time += dt;
		while (time >= FRAME_TIME) {
			time -= FRAME_TIME;
			if (++frame >= first + count) {
				if (loop) {
					frame = first;
				} else {
					frame = first + count - 1;
					playing = false;
					return;
				}
			}
		}
	}

	public final void setFrame(int frame) {
		this.frame = frame;
	}

	public final void setMode(int mode) {
		this.mode = mode % bounds.length;
	}

	public final void setTransform(int transform) {
		this.transform = transform;
	}

	/**
	 * Draws the current frame on {@code g} with its origin at x, y.
	 */
	public final void draw(Graphics g, int x, int y) {
		ResourceLoader.getPainter().g = g;
		paint(x, y);
	}

	/**
	 * Paints the current frame on the painter with its origin at x, y.
	 */
	public final void paint(int x, int y) {
		current().paint(x, y, transform);
	}

	public final int getWidth() {
		return bounds[mode].getWidth();
	}

	public final int getHeight() {
		return bounds[mode].getHeight();
	}

	public final int getOffsetX() {
		return bounds[mode].getOriginX();
	}

	public final int getOffsetY() {
		return bounds[mode].getOriginY();
	}

	/**
	 * Returns the part of the current frame with the given id, or {@code null}.
	 */
	public final FramePart getPart(int id) {
		return current().findPart(id);
	}

	public final Bounds getBounds() {
		return bounds[mode];
	}

	private Animation current() {
		Animation[] frames = bounds[mode].frames;
		return frames[frame % frames.length];
	}
}
