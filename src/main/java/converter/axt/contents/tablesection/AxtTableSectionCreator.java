/*
 * Builds the seven table arrays of the image from a new AxtTableSectionInfo and copies each
 * method's code into one array at the address the info assigns. create must run first, because
 * getAxtTableSectionInfo and getExtractedCode return what it makes. A first pass over the classes
 * writes names, class table, interface bitmaps and interface table. A second pass writes the
 * virtual method entries, and a last loop writes the static ones. putMethod stores each method's
 * code and handlers only once.
 */
package converter.axt.contents.tablesection;

import converter.axt.contents.datasection.PoolJoiner;
import converter.axt.resolutioninfo.AxtTableSectionInfo;
import converter.classloader.classfileinformations.ClassFile;
import converter.classloader.classfileinformations.constantpoolentries.ConstantPoolEntryCreator;
import converter.classloader.exceptions.NoCorrectCPIndexException;
import converter.classloader.test.Pair;
import converter.util.AxtConstants;
import converter.util.bytemanipulation.ZeroPadding;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.IdentityHashMap;

import org.apache.bcel.classfile.Code;
import org.apache.bcel.classfile.CodeException;
import org.apache.bcel.classfile.Method;
import org.apache.bcel.generic.Type;
import org.apache.commons.lang.ArrayUtils;

/**
 * Builds the tables of the image and extracts the code of all methods.
 */
public class AxtTableSectionCreator {

	/**
	 * Marks no superclass, no element class, no slot, no catch type or no implementation; as a
	 * short it reads -1.
	 */
	private static final int NONE = 0xFFFF;
	private HashMap<String, ClassFile> classes;
	private PoolJoiner pJoiner;
	private AxtTableSectionInfo info;
	private byte[] code;

	public AxtTableSectionCreator(HashMap<String, ClassFile> classes, PoolJoiner pJoiner) {
		this.classes = classes;
		this.pJoiner = pJoiner;
	}

	public AxtTableSection create() throws NoCorrectCPIndexException,
			UnsupportedEncodingException {
		info = new AxtTableSectionInfo(classes, pJoiner);
		ArrayList<String> order = info.getOrderOfClasses();
		ArrayList<Pair<ClassFile, Method>> methods = info.getMethods();
		// CTIs from getInterfacesOffset to the end are interfaces; each class gets ceil(interfaces
		// / 32) bitmap words, so 33 interfaces need 2.
		int interfaces = order.size() - info.getInterfacesOffset();
		int imns = info.getInterfaceMethods().size();
		int words = (interfaces + 31) / 32;
		byte[] names = new byte[0];
		ByteBuffer classTable = ByteBuffer.allocate(order.size()
				* AxtConstants.CLASS_TABLE_ENTRY_WIDTH);
		ByteBuffer implemented = ByteBuffer.allocate(order.size() * words * 4);
		ByteBuffer interfaceTable = ByteBuffer.allocate(order.size() * imns
				* AxtConstants.INTERFACE_TABLE_ENTRY_WIDTH);
		ByteBuffer methodTable = ByteBuffer.allocate(methods.size()
				* AxtConstants.METHOD_TABLE_ENTRY_WIDTH);
		for (String name : order) {
			ClassFile cf = classes.get(name);
			names = ArrayUtils.addAll(names, new ZeroPadding(true).pad(name.getBytes("UTF-8")));
			int[] vtable = info.getVtable(name);
			String element = cf.getElementClass();
			// A superclass index of 0 means the class file names no superclass.
			classTable.putShort((short) (cf.getSuperClassIndex() == 0 ? NONE : info
					.getClassResolution(cf.getSuperTypes().get(0))));
			classTable.putShort((short) cf.getJavaClass().getAccessFlags());
			// The instance field word count is cut to 16 bits.
			classTable.putShort((short) info.getInstanceFields(name).size());
			// vtable[0] is the AMTI of the class's first vtable entry and vtable[1] the number of
			// entries, as the second pass reads them.
			classTable.putShort((short) vtable[0]).putShort((short) vtable[1]);
			classTable.putShort((short) (element == null ? NONE : info
					.getClassResolution(element)));
			int[] bits = new int[words];
			// Bit i stands for interface CTI getInterfacesOffset + i; with offset 40, CTI 45 sets
			// bit 5 of word 0.
			for (int i = 0; i < interfaces; i++) {
				if (info.implementsInterface(name, order.get(info.getInterfacesOffset() + i))) {
					bits[i / 32] |= 1 << (i % 32);
				}
			}
			// asIntBuffer starts at the current position but does not move it, so the position is
			// advanced by hand.
			implemented.asIntBuffer().put(bits);
			implemented.position(implemented.position() + words * 4);
			// The interface table has one row per class and one column per interface method. An
			// entry counts only for a non-interface class whose resolution lies inside the vtable
			// and that implements the method's interface.
			for (Pair<ClassFile, Method> imn : info.getInterfaceMethods()) {
				int amti = info.getMethodResolution(name, imn.getRight().getName(), imn
						.getRight().getSignature());
				boolean implementing = !cf.isInterface() && amti >= 0
						&& amti < info.getVtableEntries()
						&& info.implementsInterface(name, imn.getLeft().getClassName());
				interfaceTable.putShort((short) (implementing ? amti : NONE));
			}
		}
		// putMethod fills this array at each method's getCodeAddress.
		code = new byte[info.getCodeLength()];
		int handlers = 0;
		for (Pair<ClassFile, Method> entry : methods) {
			Code c = entry.getRight().getCode();
			// Abstract and native methods have no Code attribute and no handlers.
			handlers += c == null ? 0 : c.getExceptionTable().length;
		}
		// room for every entry's handlers; a method's handlers are put once, so fewer are used
		ByteBuffer exceptions = ByteBuffer.allocate(handlers
				* AxtConstants.EXCEPTION_TABLE_ENTRY_WIDTH);
		// Keyed by object identity, so the same Method object met in several vtables is stored
		// once.
		IdentityHashMap<Method, Integer> firstException = new IdentityHashMap<Method, Integer>();
		for (String name : order) {
			int[] vtable = info.getVtable(name);
			// An inherited method appears in each subclass's vtable and gets an entry there, with
			// that class's slot.
			for (int slot = 0; slot < vtable[1]; slot++) {
				putMethod(methodTable, methods.get(vtable[0] + slot), slot, exceptions,
						firstException);
			}
		}
		// AMTIs from getVtableEntries on belong to the static method table and have no slot.
		for (int amti = info.getVtableEntries(); amti < methods.size(); amti++) {
			putMethod(methodTable, methods.get(amti), NONE, exceptions, firstException);
		}
		// Byte offset where the virtual entries end and the static ones begin.
		int staticStart = info.getVtableEntries() * AxtConstants.METHOD_TABLE_ENTRY_WIDTH;
		return new AxtTableSection(new byte[][] { names, classTable.array(),
				Arrays.copyOf(methodTable.array(), staticStart),
				Arrays.copyOfRange(methodTable.array(), staticStart, methodTable.capacity()),
				Arrays.copyOf(exceptions.array(), exceptions.position()), implemented.array(),
				interfaceTable.array() }, info);
	}

	/**
	 * Writes a method table entry. A method's code and its exception entries are put once, when
	 * it is met first.
	 */
	private void putMethod(ByteBuffer table, Pair<ClassFile, Method> entry, int slot,
			ByteBuffer exceptions, IdentityHashMap<Method, Integer> firstException)
			throws NoCorrectCPIndexException {
		Method m = entry.getRight();
		Code c = m.getCode();
		CodeException[] handlers = c == null ? new CodeException[0] : c.getExceptionTable();
		if (!firstException.containsKey(m)) {
			// The first handler's entry number is taken before writing; if 3 entries precede it,
			// this method's handlers start at 3.
			firstException.put(m, exceptions.position() / AxtConstants.EXCEPTION_TABLE_ENTRY_WIDTH);
			for (CodeException h : handlers) {
				// Each handler takes four shorts: start pc, end pc, handler pc and catch CTI.
				// EXCEPTION_TABLE_ENTRY_WIDTH must be those 8 bytes for the entry numbers to be
				// right.
				exceptions.putShort((short) h.getStartPC()).putShort((short) h.getEndPC())
						.putShort((short) h.getHandlerPC());
				// Catch type 0 catches everything and is stored as NONE; other types are resolved
				// through the owning class's pool.
				exceptions.putShort((short) (h.getCatchType() == 0 ? NONE : info
						.getClassResolution(ConstantPoolEntryCreator.getTextFromClassEntry(
								entry.getLeft().getCp(), (short) h.getCatchType()))));
			}
			if (c != null) {
				System.arraycopy(c.getCode(), 0, code, info.getCodeAddress(m), c.getCode().length);
			}
		}
		// Counts this for instance methods, and two words for long and double, so an instance
		// method (JI)V takes 1 + 2 + 1 = 4.
		int argWords = m.isStatic() ? 0 : 1;
		for (Type t : m.getArgumentTypes()) {
			argWords += t.getSize();
		}
		// Entry: code address, max stack, max locals, argument words, slot, first handler entry
		// and handler count.
		table.putInt(info.getCodeAddress(m));
		table.putShort((short) (c == null ? 0 : c.getMaxStack()));
		table.putShort((short) (c == null ? 0 : c.getMaxLocals()));
		table.putShort((short) argWords).putShort((short) slot);
		// The map always holds m here, because the block above puts it on first sight.
		table.putShort(firstException.get(m).shortValue()).putShort((short) handlers.length);
	}

	public byte[] getExtractedCode() {
		return code;
	}

	public AxtTableSectionInfo getAxtTableSectionInfo() {
		return info;
	}
}
