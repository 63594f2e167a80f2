package converter.axt.resolution;

import converter.exceptions.NotAByteCodeException;
import converter.exceptions.ParsingByteCodeException;
import converter.util.ByteCode;

/**
 * Walks the instructions of a stretch of code, such as one method or the whole code section.
 */
public class MethodIterator {

	private String name;
	private int ip;
	private int end;

	public MethodIterator(String name, int length) {
		this(name, 0, length);
	}

	public MethodIterator(String name, int start, int length) {
		this.name = name;
		this.ip = start;
		this.end = start + length;
	}

	public boolean hasNext() {
		return ip < end;
	}

	/**
	 * The address of the next instruction, which must be a byte code and end inside the stretch.
	 */
	public int next(ByteCode byteCode, byte[] code) throws NotAByteCodeException,
			ParsingByteCodeException, IllegalArgumentException, IllegalAccessException {
		int at = ip;
		if (!byteCode.isValid(code[at])) {
			throw new NotAByteCodeException(name + ": no byte code 0x"
					+ Integer.toHexString(code[at] & 0xff) + " at " + at);
		}
		ip += 1 + byteCode.getParamCount(code, at);
		if (ip > end) {
			throw new ParsingByteCodeException(name + ": instruction at " + at
					+ " runs past the end at " + end);
		}
		return at;
	}
}
