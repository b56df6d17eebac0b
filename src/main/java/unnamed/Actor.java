/*
 * Holds an actor's position, velocity, rotation, mode and flags as plain fields, while its height
 * and frame parts come from its sprite's current frame.
 */
package unnamed;

/**
 * The one on the rope: its parts and height come from its sprite.
 */
public final class Actor {

	private ImageSet sprite;
	boolean attached;
	boolean holding;
	int state;
	private int mode;
	int x;
	int y;
	int velocityX;
	int velocityY;
	int rotation;

	public Actor(ImageSet sprite) {
		this.sprite = sprite;
	}

	public final boolean isAttached() {
		return attached;
	}

	public final boolean isHolding() {
		return holding;
	}

	/**
	 * Delegates to the sprite's current frame, so the result changes with its mode and frame and
	 * is null when that frame has no such part.
	 */
	public final FramePart getPart(int id) {
		return sprite.getPart(id);
	}

	public final int getState() {
		return state;
	}

	/**
	 * The height of the sprite's current mode, not of its current frame.
	 */
	public final int getHeight() {
		return sprite.getHeight();
	}

	public final int getMode() {
		return mode;
	}

	public final void setMode(int mode) {
		this.mode = mode;
	}

	public final void setVelocity(int x, int y) {
		velocityX = x;
		velocityY = y;
	}

	public final void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public final void setRotation(int rotation) {
		this.rotation = rotation;
	}
}
