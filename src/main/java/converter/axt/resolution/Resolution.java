/*
 * Rewrites the AxtFile's code array in place, taking every operand from AxtFileInfo, so the
 * tables, the joined pool, the number pool and the heap must already exist. resolveCode walks each
 * class in table order and each of its methods that has code. It first collects the instruction
 * addresses with MethodIterator, then resolves them from last to first. resolve finds the pool
 * entry an opcode names in the owning class's pool, picks the quick opcode and the resolved value,
 * and overwrites the opcode and the two bytes after it. Any failed lookup raises
 * ByteCodeResolveException naming the method and pc.
 */
package converter.axt.resolution;

import converter.axt.contents.AxtFile;
import converter.axt.resolutioninfo.AxtFileInfo;
import converter.axt.resolutioninfo.AxtTableSectionInfo;
import converter.classloader.classfileinformations.ClassFile;
import converter.classloader.classfileinformations.constantpoolentries.ConstantPoolEntryCreator;
import converter.classloader.exceptions.NoCorrectCPIndexException;
import converter.exceptions.ByteCodeResolveException;
import converter.exceptions.NotAByteCodeException;
import converter.exceptions.ParsingByteCodeException;
import converter.util.AxtByteCode;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.bcel.Const;
import org.apache.bcel.classfile.Constant;
import org.apache.bcel.classfile.ConstantCP;
import org.apache.bcel.classfile.ConstantClass;
import org.apache.bcel.classfile.ConstantNameAndType;
import org.apache.bcel.classfile.ConstantPool;
import org.apache.bcel.classfile.ConstantString;
import org.apache.bcel.classfile.Method;

/**
 * Rewrites every instruction that refers to a constant pool into its quick form, whose operand is
 * a handle, number pool word, field offset, static slot, AMTI, IMN or CTI. Every instruction
 * keeps its length.
 */
public class Resolution {

	private AxtFile axt;
	private AxtFileInfo info;
	private HashMap<String, ClassFile> classes;

	public Resolution(AxtFile axt, AxtFileInfo info, HashMap<String, ClassFile> classes) {
		this.axt = axt;
		this.info = info;
		this.classes = classes;
	}

	public void resolveCode() throws IllegalArgumentException, IllegalAccessException,
			NotAByteCodeException, ParsingByteCodeException, ByteCodeResolveException {
		// getCode hands out the section's own array, so the writes below change the image.
		byte[] code = axt.getCode();
		AxtTableSectionInfo table = info.getTableInfo();
		for (String name : table.getOrderOfClasses()) {
			ClassFile cf = classes.get(name);
			for (Method m : cf.getJavaClass().getMethods()) {
				// Abstract and native methods have no code to rewrite.
				if (m.getCode() == null) {
					continue;
				}
				int start = table.getCodeAddress(m);
				String method = name + "." + m.getName() + m.getSignature();
				MethodIterator it = new MethodIterator(method, start, m.getCode().getCode().length);
				// All addresses are collected before any rewrite, so the iterator reads the
				// original opcodes and lengths.
				ArrayList<Integer> ips = new ArrayList<Integer>();
				while (it.hasNext()) {
					ips.add(it.next(AxtByteCode.singleton(), code));
				}
				// last first, so that the nop behind an ldc is passed before the ldc grows over it
				for (int i = ips.size() - 1; i >= 0; i--) {
					resolve(cf, code, ips.get(i), method + " pc " + (ips.get(i) - start));
				}
			}
		}
	}

	private void resolve(ClassFile cf, byte[] code, int ip, String where)
			throws ByteCodeResolveException {
		ConstantPool cp = cf.getCp();
		AxtTableSectionInfo table = info.getTableInfo();
		int op = code[ip] & 0xff;
		// ldc has a one-byte index; the others have a two-byte big-endian index, so bytes 0x01
		// 0x2c give 300.
		int index = op == Const.LDC ? code[ip + 1] & 0xff : (code[ip + 1] & 0xff) << 8
				| code[ip + 2] & 0xff;
		int quick;
		Integer operand;
		try {
			switch (op) {
			case Const.LDC:
			case Const.LDC_W:
			case Const.LDC2_W:
				Constant c = cp.getConstant(index);
				// String handles and number words are keyed by joined index, not by the class's
				// own pool index.
				int joined = info.getJoinedIndex(cf.getClassName(), index);
				if (c instanceof ConstantString) {
					quick = AxtByteCode.LDC_HANDLE;
					operand = info.getDataInfo().getStringHandle(joined);
				} else if (c instanceof ConstantClass) {
					quick = AxtByteCode.LDC_HANDLE;
					int[] classObjects = info.getDataInfo().getHeapInfo().getClassObjects();
					int cti = table.getClassResolution(className(cp, index));
					// A class literal loads the handle of that CTI's class object; a missing array
					// or an unknown class leaves null, which fails below.
					operand = classObjects == null || cti < 0 ? null : classObjects[cti];
				} else {
					// ldc2_w loads a long or double, which takes two pool words; the operand is
					// the first word.
					quick = op == Const.LDC2_W ? AxtByteCode.LDC2_QUICK : AxtByteCode.LDC_QUICK;
					operand = info.getDataInfo().getNumberWord(joined);
				}
				break;
			case Const.GETFIELD:
			case Const.PUTFIELD:
			case Const.GETSTATIC:
			case Const.PUTSTATIC:
				ConstantNameAndType field = nameAndType(cp, index);
				// Long and double fields use the two-word quick forms.
				boolean twoWords = field.getSignature(cp).equals("J")
						|| field.getSignature(cp).equals("D");
				// getfield 0xb4 -> 0xcd, putfield 0xb5 -> 0xce, getstatic 0xb2 -> 0xd1, putstatic
				// 0xb3 -> 0xd2; the two-word forms follow two codes later
				quick = (op >= Const.GETFIELD ? AxtByteCode.GETFIELD_QUICK + op - Const.GETFIELD
						: AxtByteCode.GETSTATIC_QUICK + op - Const.GETSTATIC) + (twoWords ? 2 : 0);
				// The operand is a field offset for instance fields or a static slot for statics.
				operand = table.getFieldResolution(className(cp, index), field.getName(cp),
						field.getSignature(cp));
				break;
			case Const.INVOKEVIRTUAL:
			case Const.INVOKESPECIAL:
			case Const.INVOKESTATIC:
				// invokespecial and invokestatic always become invokestatic_quick; with 120 vtable
				// entries, an invokevirtual resolving to AMTI 130 does too.
				ConstantNameAndType method = nameAndType(cp, index);
				operand = table.getMethodResolution(className(cp, index), method.getName(cp),
						method.getSignature(cp));
				// a private method, called with invokevirtual too, stands in the static table
				quick = op == Const.INVOKEVIRTUAL && operand < table.getVtableEntries() ? AxtByteCode.INVOKEVIRTUAL_QUICK
						: AxtByteCode.INVOKESTATIC_QUICK;
				break;
			case Const.INVOKEINTERFACE:
				ConstantNameAndType imethod = nameAndType(cp, index);
				quick = AxtByteCode.INVOKEINTERFACE_QUICK;
				// The operand is the interface method's IMN.
				operand = table.getInterfaceMethodResolution(className(cp, index),
						imethod.getName(cp), imethod.getSignature(cp));
				break;
			case Const.NEW:
				quick = AxtByteCode.NEW_QUICK;
				operand = table.getClassResolution(className(cp, index));
				break;
			case Const.ANEWARRAY:
				String element = className(cp, index);
				quick = AxtByteCode.ANEWARRAY_QUICK;
				// Element java/lang/String gives "[Ljava/lang/String", and an element "[I" gives
				// "[[I".
				operand = table.getClassResolution(element.startsWith("[") ? "[" + element
						: "[L" + element);
				break;
			case Const.MULTIANEWARRAY:
			case Const.CHECKCAST:
			case Const.INSTANCEOF:
				// multianewarray 0xc5 -> 0xda, checkcast 0xc0 -> 0xdb, instanceof 0xc1 -> 0xdc
				quick = op == Const.MULTIANEWARRAY ? AxtByteCode.MULTIANEWARRAY_QUICK
						: AxtByteCode.CHECKCAST_QUICK + op - Const.CHECKCAST;
				// multianewarray keeps its dimension byte at ip + 3, since only the opcode and the
				// two index bytes are rewritten.
				operand = table.getClassResolution(className(cp, index));
				break;
			case Const.INVOKEDYNAMIC:
				throw new ByteCodeResolveException("invokedynamic is not supported: " + where);
			default:
				// Any other opcode has no pool operand and is left unchanged.
				return;
			}
		} catch (NoCorrectCPIndexException e) {
			// A bad pool index is reported below as unresolvable.
			operand = null;
			quick = 0;
		}
		// null means a map had no entry, and a negative value means the info's lookup failed.
		if (operand == null || operand < 0) {
			throw new ByteCodeResolveException("Cannot resolve " + Const.getOpcodeName(op)
					+ " #" + index + " in " + where);
		}
		// The operand is written big-endian and only its low 16 bits are kept, so 300 becomes 0x01
		// 0x2c.
		code[ip] = (byte) quick;
		code[ip + 1] = (byte) (operand >> 8);
		code[ip + 2] = (byte) (int) operand;
	}

	/**
	 * The class that an entry names: a class entry itself, or the class of a member reference.
	 */
	private static String className(ConstantPool cp, int index) throws NoCorrectCPIndexException {
		Constant c = cp.getConstant(index);
		// Member references use their class index; a class entry uses its own index.
		return ConstantPoolEntryCreator.getTextFromClassEntry(cp,
				(short) (c instanceof ConstantCP ? ((ConstantCP) c).getClassIndex() : index));
	}

	private static ConstantNameAndType nameAndType(ConstantPool cp, int index) {
		// The entry at index must be a field, method or interface method reference for the cast to
		// succeed.
		return (ConstantNameAndType) cp.getConstant(((ConstantCP) cp.getConstant(index))
				.getNameAndTypeIndex());
	}
}
