/*
 * Appends zero bytes to a byte array so its length becomes a multiple of four, returning a new
 * array.
 */
package converter.util.bytemanipulation;

import org.apache.commons.lang.ArrayUtils;

public class ZeroPadding {

	private boolean zeroEnding;

	public ZeroPadding(boolean zeroEnding) {
		super();
		this.zeroEnding = zeroEnding;
	}

	public byte[] pad(byte[] section) {
		return ArrayUtils.addAll(section, getPadding(calcPaddingLength(section.length)));
	}

	public int calcPaddingLength(int oldLength) {
		// pad is in 1..4. With zeroEnding, a length already divisible by four still gets four
		// zeros, so the result always ends in a zero byte; otherwise %4 turns 4 into 0. For
		// example, length 8 gives 4 or 0, and length 5 gives 3 either way.
		int pad = 4 - (oldLength % 4);
		if (zeroEnding)
		{
			return pad;
		}
		else
		{
			return pad % 4;
		}	
	}

	private byte[] getPadding(int padLength) {
		byte[] section = new byte[padLength];
		for (int i = 0; i < padLength; i++)
		{
			section[i] = 0;
		}
		return section;
	}

}
