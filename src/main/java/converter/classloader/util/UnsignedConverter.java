/*
 * Reads signed values as unsigned: (byte) -1 gives 255, and (short) -1 gives 65535.
 */
package converter.classloader.util;

public class UnsignedConverter {

	public static int byteToInt(byte b) {
		return b & 0xff;
	}

	public static int shortToInt(short s) {
		return s & 0xffff;
	}

	public static short intToShort(int i) {
		return (short) i;
	}
}
