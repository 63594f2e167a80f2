/*
 * Builds the data section from PoolJoiner's joined pool. Int, float, long and double constants go
 * into a packed number pool, string constants go to a new Heap, and the code array is passed
 * through. It also records an AxtDataSectionInfo that maps joined indices to number pool words and
 * to string handles. joinAll must run before create, and getAxtDataSectionInfo returns null until
 * create has run.
 */
package converter.axt.contents.datasection;

import converter.axt.resolutioninfo.AxtDataSectionInfo;
import converter.axt.resolutioninfo.AxtTableSectionInfo;
import converter.classloader.classfileinformations.ClassFile;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.bcel.classfile.Constant;
import org.apache.bcel.classfile.ConstantDouble;
import org.apache.bcel.classfile.ConstantFloat;
import org.apache.bcel.classfile.ConstantInteger;
import org.apache.bcel.classfile.ConstantLong;
import org.apache.bcel.classfile.ConstantString;

public class AxtDataSectionCreator {

	private HashMap<String, ClassFile> classes;
	private PoolJoiner pJoiner;
	private AxtDataSectionInfo info;

	public AxtDataSectionCreator(HashMap<String, ClassFile> classes, PoolJoiner pJoiner) {
		this.classes = classes;
		this.pJoiner = pJoiner;
	}

	/**
	 * The number pool holds every int and float of the joined pool in one word, every long and
	 * double in two; the heap holds its strings in pool order, behind the main arguments.
	 */
	public AxtDataSection create(byte[] code, AxtTableSectionInfo tableInfo, String[] mainArgs)
			throws UnsupportedEncodingException {
		JoinedPool pool = pJoiner.getJoinedPool();
		// Four bytes per pool slot is enough, because a long or double fills two slots and takes
		// eight bytes.
		ByteBuffer numbers = ByteBuffer.allocate(pool.getSize() * 4);
		HashMap<Integer, Integer> numberWords = new HashMap<Integer, Integer>();
		ArrayList<String> strings = new ArrayList<String>();
		ArrayList<Integer> stringIndices = new ArrayList<Integer>();
		// Index 0 is skipped because constant pools leave slot 0 empty.
		for (int i = 1; i < pool.getSize(); i++) {
			Constant c = pool.getConstant(i);
			if (c instanceof ConstantString) {
				stringIndices.add(i);
				strings.add((String) ((ConstantString) c).getConstantValue(pool
						.getConstantPool()));
				continue;
			}
			// The word is taken before writing, so an int, then a long, then a float land at words
			// 0, 1 and 3.
			int word = numbers.position() / 4;
			if (c instanceof ConstantInteger) {
				numbers.putInt(((ConstantInteger) c).getBytes());
			} else if (c instanceof ConstantFloat) {
				numbers.putFloat(((ConstantFloat) c).getBytes());
			} else if (c instanceof ConstantLong) {
				numbers.putLong(((ConstantLong) c).getBytes());
			} else if (c instanceof ConstantDouble) {
				numbers.putDouble(((ConstantDouble) c).getBytes());
			} else {
				// Other entries, such as Utf8 and the empty second slot of a long, get no word.
				continue;
			}
			numberWords.put(i, word);
		}
		Heap heap = new Heap(strings, tableInfo, pool, mainArgs);
		heap.create();
		HashMap<Integer, Integer> stringHandles = new HashMap<Integer, Integer>();
		for (int k = 0; k < stringIndices.size(); k++) {
			// Main arguments take the first string handles: with a string start of 10 and two
			// arguments, the third string (k = 2) gets handle 14.
			stringHandles.put(stringIndices.get(k), heap.getHeapInfo().getStringStart()
					+ mainArgs.length + k);
		}
		info = new AxtDataSectionInfo(heap.getHeapInfo(), stringHandles, numberWords);
		// The number pool is trimmed to the bytes actually written.
		byte[] numberPool = new byte[numbers.position()];
		System.arraycopy(numbers.array(), 0, numberPool, 0, numberPool.length);
		return new AxtDataSection(numberPool, code, heap);
	}

	public AxtDataSectionInfo getAxtDataSectionInfo() {
		return info;
	}
}
