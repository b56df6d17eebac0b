package unnamed;

/**
 * A named point (with its size) inside one frame of a sprite.
 */
public final class FramePart {

	private int x;
	private int y;
	private int id;

	public FramePart(int x, int y, int width, int height, int id) {
		this.x = x;
		this.y = y;
		this.id = id;
	}

	public final int getId() {
		return id;
	}

	public final int getX() {
		return x;
	}

	public final int getY() {
		return y;
	}
}
