/*
 * Tallies opcodes: the MethodIterator yields the position of each instruction in the code array,
 * and the byte at that position is counted in a map.
 */
package converter.stats;

import converter.axt.resolution.MethodIterator;
import converter.exceptions.NotAByteCodeException;
import converter.exceptions.ParsingByteCodeException;
import converter.util.ByteCode;

import java.util.HashMap;

/**
 * Counts how often each byte code appears in a stretch of code.
 */
public class ByteCodeStats {

	private ByteCode byteCode;
	private byte[] code;
	private MethodIterator iterator;

	public ByteCodeStats(ByteCode byteCode, byte[] code, MethodIterator iterator) {
		this.byteCode = byteCode;
		this.code = code;
		this.iterator = iterator;
	}

	public HashMap<Byte, Integer> byteCodeAppearance() throws NotAByteCodeException,
			ParsingByteCodeException, IllegalArgumentException, IllegalAccessException {
		HashMap<Byte, Integer> appearance = new HashMap<Byte, Integer>();
		while (iterator.hasNext()) {
			// Keys are signed bytes, so opcodes above 0x7f such as 0xd6 appear as negative keys.
			// The iterator is not reset here, so a second call counts only what it has left.
			byte op = code[iterator.next(byteCode, code)];
			Integer count = appearance.get(op);
			appearance.put(op, count == null ? 1 : count + 1);
		}
		return appearance;
	}
}
