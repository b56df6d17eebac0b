package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A sprite definition: its size, origin and frames.
 */
public final class Bounds {

	private int width;
	private int height;
	private int originX;
	private int originY;
	private int frameWidth;
	private int frameHeight;
	Animation[] frames;

	/**
	 * Reads a sprite resource: a byte (1 when its frames are compressed), the
	 * shorts width, height, origin x, origin y, frame width and frame height,
	 * a byte frame count, then each frame as {@link Animation#load} reads it.
	 */
	Bounds(DataInputStream in, boolean isFinal) throws IOException {
		boolean compressed = in.read() == 1;
		width = in.readShort();
		height = in.readShort();
		originX = in.readShort();
		originY = in.readShort();
		frameWidth = in.readShort();
		frameHeight = in.readShort();
		frames = new Animation[in.read()];
		for (int i = 0; i < frames.length; i++) {
			frames[i] = new Animation(false, this);
			frames[i].load(in, compressed, isFinal);
		}
	}

	public final int getFrameWidth() {
		return frameWidth;
	}

	public final int getFrameHeight() {
		return frameHeight;
	}

	public final int getWidth() {
		return width;
	}

	public final int getHeight() {
		return height;
	}

	public final int getOriginX() {
		return originX;
	}

	public final int getOriginY() {
		return originY;
	}
}
