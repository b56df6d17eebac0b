package unnamed;

/**
 * Fixed-point sine and cosine: a full turn is 65536 units and the
 * result is scaled so that 1.0 is 32768.
 */
public final class SineTable {

	// Fixed-point value of 1.0
	private static final int PRECISION = 1 << 15;
	private static int[] table;

	public static final int cos(int n) {
		// A quarter turn is 16384.
		return sin(n + 16384);
	}

	public static final int sin(int angle)
	{
		if (table == null)
		{
			// 256 samples per turn; the first quarter comes from a rotation recurrence
			table = new int[256];
			
			int output = 0;
			int c = PRECISION;
			int i;
			
			for(i = 0; i < 64; i++)
			{
				table[i] = output;
				// Rotates by 804 / 32768, about 2π / 256 per step, so 64 steps cover a quarter
				// turn.
				c -= table[i] * 804 >> 15;
				output += c * 804 >> 15;
			}
			
			// Index 64 is set to exactly 1.0 instead of the value the recurrence would give.
			table[i++] = PRECISION;
			
			// second quarter mirrors the first
			for(; i <= 128; i++)
			{
				// table[i] = table[128 - i], e.g. index 100 reads index 28.
				table[i] = table[64 - (i - 64)];
			}
			
			// second half is the negated first half
			for(; i < 256; i++)
			{
				table[i] =  - table[i - 128];
			}
		}
		
		// interpolate between neighbouring samples using the low 8 bits
		int fraction = angle & 255;
		int index = angle >> 8;
				
		// The index is wrapped with & 255, so negative and large angles also work. Angle 16384
		// gives index 64, which is 32768.
		return table[(index + 1) & 255] * fraction + table[index & 255] * (256 - fraction) >> 8;
	}
}
