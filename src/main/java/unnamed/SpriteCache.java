package unnamed;

import java.util.Hashtable;

/**
 * Sprite players shared by id.
 */
public final class SpriteCache {

	private static Hashtable sets = new Hashtable();

	/**
	 * Returns the shared player of a sprite, or {@code null} for id {@code -1}.
	 */
	public static ImageSet get(int id) {
		if (id == -1) {
			return null;
		}
		Integer key = new Integer(id);
		ImageSet set = (ImageSet) sets.get(key);
		if (set == null) {
			set = new ImageSet(ImageSource.load(id));
			sets.put(key, set);
		}
		return set;
	}
}
