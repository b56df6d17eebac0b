package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Sprite and image store. Frames refer to image regions and nested sprite
 * players by index; what is not loaded at once waits in a queue that the
 * loading screens work off.
 */
public final class ImageSource {

	private static Hashtable images;
	private static Vector regions;
	private static Vector sets;
	/** Waiting loads: {image id, region index} or {sprite id, -1 - set index}. */
	private static Vector queue;
	private static int next;

	public static void init() {
		images = new Hashtable();
		regions = new Vector();
		sets = new Vector();
		queue = new Vector();
		next = 0;
	}

	public static Bounds load(int id) {
		return loadFrame(id, true);
	}

	public static Bounds loadBounds(int id) {
		return loadFrame(id, false);
	}

	public static Bounds[] loadFrames(int[] ids) {
		Bounds[] result = new Bounds[ids.length];
		for (int i = 0; i < ids.length; i++) {
			result[i] = loadFrame(ids[i], false);
		}
		return result;
	}

	/**
	 * Reads the sprite resource {@code id}; with {@code isFinal} its images and
	 * nested sprites load now, otherwise they are queued.
	 */
	public static Bounds loadFrame(int id, boolean isFinal) {
		try {
			return new Bounds(new DataInputStream(new ByteArrayInputStream(ResourceLoader.readBytes(id))), isFinal);
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Returns image {@code id}, loaded once and kept.
	 */
	public static Image getImage(int id) {
		Integer key = new Integer(id);
		Image image = (Image) images.get(key);
		if (image == null) {
			image = ResourceLoader.loadImage(id);
			if (image != null) {
				images.put(key, image);
			}
		}
		return image;
	}

	public static Image loadImage(int id) {
		return getImage(id);
	}

	/**
	 * Registers a region of image {@code imageId} for a frame command.
	 * @param out receives the region's index and the transform bits
	 */
	public static void resolveImage(int imageId, int frame, int transform, int blend, boolean isFinal, int[] out) {
		ViewBounds region = new ViewBounds();
		out[0] = regions.size();
		out[1] = transform;
		regions.addElement(region);
		enqueue(imageId, out[0], isFinal);
	}

	public static ViewBounds getFrameImage(int index) {
		return (ViewBounds) regions.elementAt(index);
	}

	/**
	 * Registers a nested sprite player of sprite {@code id}.
	 * @return its index for {@link #getImageSet(int)}
	 */
	public static int registerImageSet(int id, boolean isFinal) {
		int index = sets.size();
		sets.addElement(null);
		enqueue(id, -1 - index, isFinal);
		return index;
	}

	public static ImageSet getImageSet(int index) {
		return (ImageSet) sets.elementAt(index);
	}

	/**
	 * Number of loads queued since the queue was last emptied.
	 */
	public static int getCount() {
		return queue.size();
	}

	/**
	 * Performs the next queued load; the queue empties once all are done.
	 */
	public static void loadNext() {
		if (next < queue.size()) {
			perform((int[]) queue.elementAt(next++));
		}
		if (next == queue.size()) {
			queue.removeAllElements();
			next = 0;
		}
	}

	public static int pendingCount() {
		return queue.size() - next;
	}

	public static void reset() {
		loadNext();
	}

	public static int lerp(int a, int b, int t, int duration) {
		return a + (b - a) * t / duration;
	}

	/**
	 * Interpolates each 8-bit channel of two ARGB colours.
	 */
	public static int lerpColor(int c1, int c2, int t, int duration) {
		int result = 0;
		for (int shift = 0; shift < 32; shift += 8) {
			result |= (lerp(c1 >>> shift & 255, c2 >>> shift & 255, t, duration) & 255) << shift;
		}
		return result;
	}

	private static void enqueue(int id, int target, boolean isFinal) {
		int[] load = { id, target };
		if (isFinal) {
			perform(load);
		} else {
			queue.addElement(load);
		}
	}

	private static void perform(int[] load) {
		if (load[1] < 0) {
			sets.setElementAt(new ImageSet(load(load[0])), -1 - load[1]);
		} else {
			Image image = getImage(load[0]);
			if (image != null) {
				((ViewBounds) regions.elementAt(load[1])).setImage(image);
			}
		}
	}
}
