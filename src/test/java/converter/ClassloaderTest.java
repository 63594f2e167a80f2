/*
 * Loads demo/Main with the runtime and example directories as class path and checks the loader's
 * results. It covers the array classes the loader makes up and rewritten byte code in which each
 * ldc is followed by a nop and monitor instructions become Scheduler calls.
 */
package converter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import converter.classloader.Classloader;
import converter.classloader.classfileinformations.ClassFile;

import java.util.HashMap;

import org.apache.bcel.Const;
import org.apache.bcel.classfile.JavaClass;
import org.apache.bcel.classfile.Method;
import org.apache.bcel.generic.ConstantPoolGen;
import org.apache.bcel.generic.InstructionHandle;
import org.apache.bcel.generic.InstructionList;
import org.apache.bcel.generic.InvokeInstruction;
import org.junit.Test;

public class ClassloaderTest {

	private static HashMap<String, ClassFile> load() throws Exception {
		Classloader loader = new Classloader(new String[] { "target/runtime", "target/example" });
		loader.loadClass(new String[] { "demo/Main" });
		return loader.getLoadedFiles();
	}

	@Test
	public void loadsNamedClassesAndMakesArrays() throws Exception {
		HashMap<String, ClassFile> classes = load();
		for (String name : new String[] { "demo/Shape", "demo/Square", "java/lang/Throwable",
				"[Ldemo/Rect", "[I", "[C", "[Ljava/lang/Class" }) {
			assertTrue(name, classes.containsKey(name));
		}
		// A made-up array class extends java.lang.Object, implements only Cloneable, is public
		// final and has no methods or fields. Array names carry no trailing ';'.
		JavaClass array = classes.get("[Ldemo/Rect").getJavaClass();
		assertEquals("java.lang.Object", array.getSuperclassName());
		assertArrayEquals(new String[] { "java.lang.Cloneable" }, array.getInterfaceNames());
		assertEquals(Const.ACC_PUBLIC | Const.ACC_FINAL, array.getAccessFlags());
		assertEquals(0, array.getMethods().length + array.getFields().length);
	}

	@Test
	public void widensLdcAndCallsTheSchedulerForMonitors() throws Exception {
		ClassFile main = load().get("demo/Main");
		ConstantPoolGen cp = new ConstantPoolGen(main.getCp());
		StringBuilder calls = new StringBuilder();
		for (Method m : main.getJavaClass().getMethods()) {
			// Each method's raw code bytes are decoded with BCEL, so every method of demo/Main
			// must have code.
			for (InstructionHandle ih : new InstructionList(m.getCode().getCode())
					.getInstructionHandles()) {
				short op = ih.getInstruction().getOpcode();
				assertTrue(op != Const.MONITORENTER && op != Const.MONITOREXIT);
				if (op == Const.LDC) {
					// An ldc counts as widened only when a nop follows it directly.
					assertEquals(Const.NOP, ih.getNext().getInstruction().getOpcode());
				} else if (ih.getInstruction() instanceof InvokeInstruction
						&& ((InvokeInstruction) ih.getInstruction()).getClassName(cp).endsWith(
								"Scheduler")) {
					// Each Scheduler call is logged with its opcode and method name, plus 'swap'
					// when the next instruction is a swap.
					calls.append(Const.getOpcodeName(op)).append(' ').append(
							((InvokeInstruction) ih.getInstruction()).getMethodName(cp)).append(
							ih.getNext().getInstruction().getOpcode() == Const.SWAP ? " swap " : " ");
				}
			}
		}
		// One enter and two exits are expected. Each is a static Instance call, then a swap, then
		// the virtual MonitorEnter or MonitorExit call.
		assertEquals("invokestatic Instance swap invokevirtual MonitorEnter "
				+ "invokestatic Instance swap invokevirtual MonitorExit "
				+ "invokestatic Instance swap invokevirtual MonitorExit ", calls.toString());
	}
}
