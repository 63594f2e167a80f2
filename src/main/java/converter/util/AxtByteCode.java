/*
 * Extends the Java opcode set with quick opcodes 0xcb to 0xdc and ldc_handle at 0xe5, giving each
 * a mnemonic, an operand length and a validity check. Other opcodes fall back to BCEL's Const
 * tables for names and operand types. singleton creates one shared instance on first use.
 */
package converter.util;

import org.apache.bcel.Const;

/**
 * The Java byte codes and the quick byte codes that the resolution puts in their place.
 */
public class AxtByteCode extends ByteCode {

	public static final int LDC_QUICK = 0xcb;
	public static final int LDC2_QUICK = 0xcc;
	public static final int GETFIELD_QUICK = 0xcd;
	public static final int PUTFIELD_QUICK = 0xce;
	public static final int GETFIELD2_QUICK = 0xcf;
	public static final int PUTFIELD2_QUICK = 0xd0;
	public static final int GETSTATIC_QUICK = 0xd1;
	public static final int PUTSTATIC_QUICK = 0xd2;
	public static final int GETSTATIC2_QUICK = 0xd3;
	public static final int PUTSTATIC2_QUICK = 0xd4;
	public static final int INVOKEVIRTUAL_QUICK = 0xd5;
	public static final int INVOKEINTERFACE_QUICK = 0xd6;
	public static final int INVOKESTATIC_QUICK = 0xd7;
	public static final int NEW_QUICK = 0xd8;
	public static final int ANEWARRAY_QUICK = 0xd9;
	public static final int MULTIANEWARRAY_QUICK = 0xda;
	public static final int CHECKCAST_QUICK = 0xdb;
	public static final int INSTANCEOF_QUICK = 0xdc;
	public static final int LDC_HANDLE = 0xe5;
	/**
	 * Indexed by op - LDC_QUICK, so 0xd5 gives index 10, 'invokevirtual_quick'. The order must
	 * follow the constants above.
	 */
	private static final String[] QUICK_NAMES = { "ldc_quick", "ldc2_quick",
			"getfield_quick", "putfield_quick", "getfield2_quick", "putfield2_quick",
			"getstatic_quick", "putstatic_quick", "getstatic2_quick", "putstatic2_quick",
			"invokevirtual_quick", "invokeinterface_quick", "invokestatic_quick", "new_quick",
			"anewarray_quick", "multianewarray_quick", "checkcast_quick", "instanceof_quick" };
	private static AxtByteCode instance;

	public static AxtByteCode singleton() {
		if (instance == null) {
			instance = new AxtByteCode();
		}
		return instance;
	}

	@Override
	public String mnemonic(byte[] bcode) {
		return mnemonic(bcode, 0);
	}

	@Override
	public String mnemonic(byte[] bcode, int ip) {
		int op = bcode[ip] & 0xff;
		if (op == LDC_HANDLE) {
			return "ldc_handle";
		}
		return op >= LDC_QUICK && op <= INSTANCEOF_QUICK ? QUICK_NAMES[op - LDC_QUICK]
				: Const.getOpcodeName(op);
	}

	/**
	 * The operand bytes of the instruction at ip; switch padding counts from the start of the
	 * code, where every method begins 4-aligned.
	 */
	@Override
	public int getParamCount(byte[] bcode, int ip) {
		int op = bcode[ip] & 0xff;
		// Switch operands start at the next multiple of 4 after the opcode. At ip 5, pad is 2,
		// bytes 6 and 7 are padding, and the default offset sits at 8.
		int pad = 3 - ip % 4;
		switch (op) {
		case Const.TABLESWITCH:
			// low is at ip+pad+5 and high at ip+pad+9. With ip 0, low 0 and high 2, the count is 3
			// + 12 + 12 = 27.
			return pad + 12 + 4 * (readInt(bcode, ip + pad + 9) - readInt(bcode, ip + pad + 5) + 1);
		case Const.LOOKUPSWITCH:
			// npairs follows the default offset at ip+pad+5, and each match-offset pair adds 8
			// bytes.
			return pad + 8 + 8 * readInt(bcode, ip + pad + 5);
		case Const.WIDE:
			// wide iinc carries the opcode, a 2-byte index and a 2-byte constant; other wide forms
			// carry the opcode and a 2-byte index.
			return (bcode[ip + 1] & 0xff) == Const.IINC ? 5 : 3;
		case INVOKEINTERFACE_QUICK:
			return 4;
		case MULTIANEWARRAY_QUICK:
			return 3;
		default:
			// Any other opcode above jsr_w takes two operand bytes, including the remaining quick
			// codes and ldc_handle.
			if (op > Const.JSR_W) {
				return 2;
			}
			int count = 0;
			for (int i = 0; i < Const.getOperandTypeCount(op); i++) {
				short type = Const.getOperandType(op, i);
				count += type == Const.T_BYTE ? 1 : type == Const.T_SHORT ? 2 : 4;
			}
			return count;
		}
	}

	private static int readInt(byte[] bcode, int at) {
		return (bcode[at] & 0xff) << 24 | (bcode[at + 1] & 0xff) << 16
				| (bcode[at + 2] & 0xff) << 8 | bcode[at + 3] & 0xff;
	}

	@Override
	public boolean isValid(byte opCode) {
		int op = opCode & 0xff;
		return op <= Const.JSR_W || op >= LDC_QUICK && op <= INSTANCEOF_QUICK
				|| op == LDC_HANDLE;
	}
}
