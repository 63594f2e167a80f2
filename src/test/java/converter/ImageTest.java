/*
 * Converts the example once before all tests and checks the bytes of the image: header words,
 * startup code, heap strings, resolved operands, class and method tables, and GC info. convert
 * also rebuilds the image through create and Resolution, which fills the shared classes, info and
 * table fields. word and u16 read big-endian values at byte offsets, and header offsets follow
 * PrettyPrinter's HEADER order, such as 36 for code, 40 for heap and 44 for the handle table.
 */
package converter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import converter.axt.contents.AxtFile;
import converter.axt.contents.AxtFileCreator;
import converter.axt.resolution.MethodIterator;
import converter.axt.resolution.Resolution;
import converter.axt.resolutioninfo.AxtFileInfo;
import converter.axt.resolutioninfo.AxtTableSectionInfo;
import converter.classloader.Classloader;
import converter.classloader.classfileinformations.ClassFile;
import converter.classloader.util.JcfConstants;
import converter.exceptions.ByteCodeResolveException;
import converter.parameter.AxtParameter;
import converter.parameter.AxtParameterParser;
import converter.util.AxtByteCode;
import converter.util.AxtConstants;
import converter.util.staticinit.ClInit;
import converter.util.staticinit.InitState;
import converter.util.staticinit.TreeCreator;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.bcel.Const;
import org.apache.bcel.classfile.Method;
import org.apache.bcel.generic.ClassGen;
import org.apache.bcel.generic.InstructionConst;
import org.apache.bcel.generic.InstructionList;
import org.apache.bcel.generic.MethodGen;
import org.apache.bcel.generic.Type;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The image of the example, converted with the main arguments of example/axt_param.xml.
 */
public class ImageTest {

	private static AxtParameter param;
	private static HashMap<String, ClassFile> classes;
	private static AxtFileInfo info;
	private static AxtTableSectionInfo table;
	private static AxtFile axt;
	private static byte[] image;

	@BeforeClass
	public static void convert() throws Exception {
		param = new AxtParameterParser("example/axt_param.xml").parse();
		Converter converter = new Converter(param);
		converter.convert(false);
		axt = converter.getAxt();
		image = axt.getBytes();
		AxtFileCreator creator = create();
		// The following assert shows that the creator plus resolution reproduces Converter's image
		// byte for byte.
		new Resolution(creator.getAxtFile(), info, classes).resolveCode();
		assertArrayEquals(image, creator.getAxtFile().getBytes());
	}

	/**
	 * Loads and creates the image as Converter does, without resolving it.
	 */
	private static AxtFileCreator create() throws Exception {
		Classloader loader = new Classloader(param.getClassPaths());
		loader.loadClass(new String[] { "demo/Main" });
		for (String s : AxtConstants.ESSENTIAL_CLASSES) {
			loader.loadClass(new String[] { s });
		}
		classes = loader.getLoadedFiles();
		AxtFileCreator creator = new AxtFileCreator(classes, "demo/Main",
				param.getMainArguments());
		creator.create();
		info = creator.getAxtFileInfo();
		table = info.getTableInfo();
		return creator;
	}

	private static int word(int offset) {
		return ByteBuffer.wrap(image).getInt(offset);
	}

	private static int u16(int offset) {
		return ByteBuffer.wrap(image).getShort(offset) & 0xffff;
	}

	/**
	 * The text of a String object, read through the handle table and its char array.
	 */
	private static String string(int handle) {
		int heap = word(40);
		// Handle table entries are 16 bytes, and the word at +12 is the object's heap-relative
		// offset. For handle 3 that word sits at handle table + 60.
		int string = heap + word(word(44) + 16 * handle + 12);
		// A String's first word is the handle of its char array, its word at +8 is the length, and
		// each char fills a full 4-byte word.
		int chars = heap + word(word(44) + 16 * word(string) + 12);
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < word(string + 8); i++) {
			text.append((char) word(chars + 4 * i));
		}
		return text.toString();
	}

	/**
	 * Returns the first method of that name, so overloads cannot be told apart, and throws
	 * AssertionError when none matches.
	 */
	private static Method method(String className, String name) {
		for (Method m : classes.get(className).getJavaClass().getMethods()) {
			if (m.getName().equals(name)) {
				return m;
			}
		}
		throw new AssertionError(className + "." + name);
	}

	/**
	 * Opcode and first operand of each resolved instruction of a method.
	 */
	private static ArrayList<int[]> code(String className, String name) throws Exception {
		Method m = method(className, name);
		int start = word(36) + table.getCodeAddress(m);
		MethodIterator it = new MethodIterator(name, start, m.getCode().getCode().length);
		ArrayList<int[]> code = new ArrayList<int[]>();
		while (it.hasNext()) {
			int ip = it.next(AxtByteCode.singleton(), image);
			// The second value is the 16-bit operand after the opcode, which has meaning only for
			// instructions that carry one.
			code.add(new int[] { image[ip] & 0xff, u16(ip + 1) });
		}
		return code;
	}

	@Test
	public void headerDescribesTheImageAndStartupCode() {
		assertEquals(0x41585400, word(0));
		assertEquals(image.length, word(48));
		// Words at offsets 4 to 40 must be 4-aligned and no larger than the next word, so section
		// offsets up to the handle table are in order.
		for (int offset = 4; offset < 44; offset += 4) {
			assertTrue(word(offset) % 4 == 0 && word(offset) <= word(offset + 4));
		}
		int main = word(52);
		// Static AMTIs follow the virtual ones, so main's 16-byte entry lies (AMTI minus vtable
		// entry count) entries past the static table start at word 16. The entry's first word is
		// the code address.
		int entry = word(16) + 16 * (main - table.getVtableEntries());
		assertEquals(table.getCodeAddress(method("demo/Main", "main")), word(entry));
		// Word 56 packs the array type offset into the high half and the interfaces offset into
		// the low half.
		assertEquals(table.getArrayTypeOffset() << 16 | table.getInterfacesOffset(), word(56));
		int ip = word(36);
		// The code section opens with one 3-byte invokestatic_quick (0xd7) per class initializer,
		// in initialization order. Each one's operand is that initializer's AMTI.
		for (ClInit clInit : info.orderedClInits(InitState.CLINIT)) {
			assertEquals(0xd7, image[ip] & 0xff);
			assertEquals(info.staticMethodAMTI(clInit.getClassName(),
					JcfConstants.STATIC_INIT_IDENTIFIER), u16(ip + 1));
			ip += 3;
		}
		// Next come an ldc_handle of handle 2, invokestatic_quick of main, and a goto with offset
		// 0 that jumps to itself. Main's AMTI is expected to fit in the low byte.
		assertArrayEquals(new byte[] { (byte) 0xe5, 0, 2, (byte) 0xd7, 0, (byte) main,
				(byte) 0xa7, 0, 0 }, ByteBuffer.allocate(9).put(image, ip, 9).array());
	}

	@Test
	public void mainArgumentsAreTheFirstStrings() throws Exception {
		// Handle 2 is the argument array, and its first two words hold handles 3 and 4, the two
		// Strings from the parameter file.
		int array = word(40) + word(word(44) + 16 * 2 + 12);
		assertEquals(3, word(array));
		assertEquals(4, word(array + 4));
		assertEquals("first", string(3));
		assertEquals("second", string(4));
	}

	@Test
	public void resolvedCodeCarriesOperands() throws Exception {
		ArrayList<String> seen = new ArrayList<String>();
		for (int[] insn : code("demo/Main", "main")) {
			// Opcodes 0xd5 and 0xd7 carry an AMTI that indexes the method list, and 0xe5 carries
			// the handle of a String.
			if (insn[0] == 0xd5 || insn[0] == 0xd7) {
				Method m = table.getMethods().get(insn[1]).getRight();
				seen.add(Integer.toHexString(insn[0]) + " " + m.getName());
			} else if (insn[0] == 0xe5) {
				seen.add(string(insn[1]));
			}
		}
		assertTrue(seen.toString(), seen.contains("d5 kind") && seen.contains("d7 check")
				&& seen.contains("small"));
		int[] ldc2 = code("demo/Rect", "<clinit>").get(0);
		assertEquals(0xcc, ldc2[0]);
		// ldc2_quick's operand counts 4-byte words from the number pool at header word 32, where
		// the long is stored.
		assertEquals(5000000000L, ByteBuffer.wrap(image).getLong(word(32) + 4 * ldc2[1]));
		// The span from code to heap must hold no opcode that still points into a constant pool.
		// That covers the ldc forms, field, invoke and new opcodes, array creation, checkcast and
		// instanceof.
		MethodIterator all = new MethodIterator("axt", word(36), word(40) - word(36));
		while (all.hasNext()) {
			int op = image[all.next(AxtByteCode.singleton(), image)] & 0xff;
			if (op >= Const.LDC && op <= Const.LDC2_W || op >= Const.GETSTATIC
					&& op <= Const.NEW || op == Const.ANEWARRAY || op == Const.CHECKCAST
					|| op == Const.INSTANCEOF || op == Const.MULTIANEWARRAY) {
				fail("unresolved " + Const.getOpcodeName(op));
			}
		}
	}

	@Test
	public void invokedynamicStopsTheResolution() throws Exception {
		// create() builds a fresh, unresolved image and also replaces the shared classes, info and
		// table fields.
		AxtFileCreator creator = create();
		byte[] code = creator.getAxtFile().getCode();
		int start = table.getCodeAddress(method("demo/Main", "main"));
		int ip = start;
		while ((code[ip] & 0xff) != Const.INVOKEINTERFACE) {
			ip += 1 + AxtByteCode.singleton().getParamCount(code, ip);
		}
		// The first invokeinterface in main becomes invokedynamic. Resolution must then fail with
		// a message naming the method and the pc relative to its start.
		code[ip] = (byte) Const.INVOKEDYNAMIC;
		try {
			new Resolution(creator.getAxtFile(), info, classes).resolveCode();
			fail();
		} catch (ByteCodeResolveException e) {
			assertTrue(e.getMessage(), e.getMessage().contains(
					"demo/Main.main([Ljava/lang/String;)V pc " + (ip - start)));
		}
	}

	@Test
	public void subclassKeepsFieldsAndOverridesInPlace() {
		int rect = table.getClassResolution("demo/Rect");
		int square = table.getClassResolution("demo/Square");
		// Class entries are 12 bytes from word 8: +0 holds the super CTI and +4 the words field,
		// which is 5 for Square, whose tag field gets index 4.
		assertEquals(rect, u16(word(8) + 12 * square));
		assertEquals(5, u16(word(8) + 12 * square + 4));
		assertEquals(4, table.getFieldResolution("demo/Square", "tag", "Ljava/lang/String;"));
		int rectKind = table.getMethodResolution("demo/Rect", "kind", "()Ljava/lang/String;");
		int squareKind = table.getMethodResolution("demo/Square", "kind", "()Ljava/lang/String;");
		// The vtable start at +6 turns an AMTI into a slot. kind must use the same slot in Rect
		// and Square, and Square's 16-byte method entry stores that slot at +10.
		int slot = rectKind - u16(word(8) + 12 * rect + 6);
		assertEquals(slot, squareKind - u16(word(8) + 12 * square + 6));
		assertEquals(slot, u16(word(12) + 16 * squareKind + 10));
		assertEquals(table.getCodeAddress(method("demo/Square", "kind")), word(word(12) + 16
				* squareKind));
		int squareArea = table.getMethodResolution("demo/Square", "area", "()I");
		assertEquals(table.getCodeAddress(method("demo/Rect", "area")), word(word(12) + 16
				* squareArea));
	}

	@Test
	public void gcInfoMarksReferenceWordsAndAbsentClasses() {
		int gc = word(68);
		int interfaces = table.getInterfacesOffset();
		// GC info starts at header word 68. Its first word equals the interfaces offset, and its
		// fifth word is the CTI of char[].
		assertEquals(interfaces, word(gc));
		assertEquals(table.getClassResolution("[C"), word(gc + 4 * 4));
		// From gc + 44, one word per CTI gives the offset of that class's bitmap inside the GC
		// info. Rect's bitmap has only bit 4 set, and the word for CTI 0 is 0.
		int rect = word(gc + 44 + 4 * table.getClassResolution("demo/Rect"));
		assertEquals(1 << 4, word(gc + rect));
		assertEquals(0, word(gc + 44));
	}

	@Test
	public void initializersRunForcedFirstThenSuperBeforeSub() {
		HashMap<String, ClassFile> tree = new HashMap<String, ClassFile>();
		// Builds a small tree with BCEL in which a/C extends a class absent from the map and
		// java/lang/Object names itself as super. Each class gets a <clinit> that only returns.
		String[][] names = { { "a/B", "a/A" }, { "a/A", "java/lang/Object" },
				{ "java/lang/String", "java/lang/Object" }, { "java/lang/Object", "java/lang/Object" },
				{ "a/C", "a/NotLoaded" } };
		for (String[] n : names) {
			ClassGen cg = new ClassGen(n[0], n[1], "", Const.ACC_PUBLIC, null);
			cg.addMethod(new MethodGen(Const.ACC_STATIC, Type.VOID, Type.NO_ARGS, null,
					"<clinit>", n[0], new InstructionList(InstructionConst.RETURN), cg
							.getConstantPool()).getMethod());
			tree.put(n[0], new ClassFile(cg.getJavaClass()));
		}
		ArrayList<String> order = new ArrayList<String>();
		for (ClInit ci : new TreeCreator(tree).createClInitTree().orderedClInits()) {
			order.add(ci.getClassName());
		}
		// java/lang/String must come first, and a superclass's initializer must run before its
		// subclass's.
		assertEquals("java/lang/String", order.get(0));
		assertTrue(order.toString(), order.indexOf("a/A") < order.indexOf("a/B"));
	}

	@Test
	public void handleTablePrintLeavesStandardOutputOpen() {
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out));
		try {
			// print with no stream argument writes to System.out. If it closed that stream,
			// 'after' would be lost, since a closed PrintStream drops writes.
			axt.getDataSection().getHeap().getHandleTable().print();
			System.out.print("after");
		} finally {
			System.setOut(old);
		}
		assertTrue(out.toString().endsWith("after"));
	}
}
