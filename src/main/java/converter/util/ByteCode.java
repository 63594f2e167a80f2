/*
 * Declares abstract operations on a bytecode array: mnemonic text, a parameter count at a
 * position, and an opcode validity check.
 */
package converter.util;

public abstract class ByteCode {

	 public abstract String mnemonic(byte[] bcode);

	 public abstract String mnemonic(byte[] bcode, int ip);

	 public abstract int getParamCount(byte[] bcode, int ip);
	
	 public abstract boolean isValid(byte opCode) throws IllegalArgumentException,
	      IllegalAccessException;
}
