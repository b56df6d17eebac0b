package unnamed;

import javax.microedition.lcdui.Image;

/**
 * An image region that a frame draws; its image is set once loaded.
 */
public final class ViewBounds {

	Image image;
	int width;
	int height;

	ViewBounds() {
	}

	/**
	 * A frame cache of the given size.
	 */
	public ViewBounds(int width, int height) {
		this.width = width;
		this.height = height;
		image = Image.createImage(width, height);
	}

	final void setImage(Image image) {
		this.image = image;
		width = image.getWidth();
		height = image.getHeight();
	}
}
