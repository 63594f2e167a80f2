package converter.print;

public class StringFormat {

	/**
	 * The 16 binary digits of the value, leading zeros included.
	 */
	public static String toBinary(short value) {
		return Integer.toBinaryString(value & 0xFFFF | 0x10000).substring(1);
	}
}
