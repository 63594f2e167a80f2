/*
 * Reads class names from a BCEL constant pool and drops the trailing ';' of array names, the form
 * used for class names across the loader.
 */
package converter.classloader.classfileinformations.constantpoolentries;

import converter.classloader.exceptions.NoCorrectCPIndexException;
import converter.classloader.util.UnsignedConverter;

import org.apache.bcel.classfile.Constant;
import org.apache.bcel.classfile.ConstantClass;
import org.apache.bcel.classfile.ConstantPool;

public class ConstantPoolEntryCreator {

	/**
	 * The name of a class entry; an array name loses its trailing ';'.
	 */
	public static String getTextFromClassEntry(ConstantPool cp, short index)
			throws NoCorrectCPIndexException {
		// Read unsigned, so an index above 32767 that wrapped negative in its short still reaches
		// the right entry.
		int i = UnsignedConverter.shortToInt(index);
		// An index past the pool, the null slot 0 and any entry that is not a class all raise
		// NoCorrectCPIndexException.
		Constant c = i < cp.getLength() ? cp.getConstantPool()[i] : null;
		if (!(c instanceof ConstantClass)) {
			throw new NoCorrectCPIndexException("No class entry at index " + i);
		}
		return arrayName(((ConstantClass) c).getBytes(cp));
	}

	/**
	 * "[Ljava/lang/String;" gives "[Ljava/lang/String"; other names stay.
	 */
	public static String arrayName(String name) {
		return name.startsWith("[") && name.endsWith(";") ? name.substring(0,
				name.length() - 1) : name;
	}
}
