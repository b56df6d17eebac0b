/*
 * Keeps eight integer records in one shared instance, serialized as eight ints and raised only by
 * recordMax. load and save discard any stream error, so a read that fails partway leaves the
 * earlier slots already replaced.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class Records {

    private int[] values = new int[8];

    private static Records instance = null;

    protected  Records() {
		for (int i = 0; i < 8; i++)
		    values[i] = 0;
    }


    public static Records getInstance() {
		if (instance == null)
		    instance = new Records();

		return instance;
    }
		

    public final void load(DataInputStream in) {
		try {
		    for (int i = 0; i < 8; i++) {
		        values[i] = in.readInt();
		    }
		} catch (Exception e) {
		}
    }

    public final void save(DataOutputStream out) {
		try {
		    for (int i = 0; i < 8; i++) {
		        out.writeInt(values[i]);
		    }
		} catch (Exception e) {
		}
    }

    public final void reset() {
		for (int i = 0; i < 8; i++)
		    values[i] = 0;
    }

    /**
     * Category -1 or 8 and above is ignored; a value replaces the stored one only if it is
     * greater. Returns false in every case.
     */
    public final boolean recordMax(int category, int value) {

	if (category != -1) {
	    if (category < 8 && value > values[category])
		values[category] = value;
	}

	return false;
    }


}
