/*
 * Produces a text dump of a converted image. The header words, class table, virtual and static
 * method tables, exception table and number pool are read straight from the image bytes at offsets
 * taken from the header. The code section is then disassembled through AxtByteCode, and the GC
 * info and handle table print themselves to the same stream before it closes. printPretty sets the
 * out and image fields that u16 and u16s read, so those helpers work only within a call.
 */
package converter.print;

import static converter.util.AxtConstants.*;

import converter.axt.contents.AxtFile;
import converter.axt.resolutioninfo.AxtTableSectionInfo;
import converter.classloader.classfileinformations.ClassFile;
import converter.classloader.test.MyWriter;
import converter.classloader.test.Pair;
import converter.util.AxtByteCode;
import converter.util.ByteCode;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import org.apache.bcel.classfile.Method;

/**
 * Writes a human-readable dump of an axt file.
 */
public class PrettyPrinter {

	/**
	 * The header words in offset order.
	 */
	private static final String[] HEADER = { "magic", "CTI name table", "class table", "method table",
			"static method table", "exception table", "implemented interfaces", "interface table",
			"number pool", "code", "heap", "handle table", "file size", "main AMTI",
			"array types << 16 | interfaces", "thread run wrapper AMTI",
			"unchecked exception handler AMTI", "GC info" };

	private File file;
	private PrintStream out;
	private ByteBuffer image;

	public PrettyPrinter(String file) {
		this.file = new File(file);
	}

	public void printPretty(AxtFile axt) throws IOException {
		out = new MyWriter(false, file.getParent(), file.getName()).getPrintStream();
		image = ByteBuffer.wrap(axt.getBytes());
		AxtTableSectionInfo info = axt.getTableSection().getInfo();
		ArrayList<String> classes = info.getOrderOfClasses();
		ArrayList<Pair<ClassFile, Method>> methods = info.getMethods();

		out.print("HEADER\n");
		for (int i = 0; i < HEADER.length; i++) {
			// The 18 names cover offsets 0 to 68, and each word is shown in hex and in decimal.
			out.printf("%2d %-33s 0x%08x %d\n", i * 4, HEADER[i], image.getInt(i * 4), image.getInt(i * 4));
		}

		out.print("\nCLASS TABLE\nCTI\tname\tsuper\tflags\twords\tvtable\tlength\telement\n");
		int at = image.getInt(AXT_HEADER_CLASSTABLE_OFFSET_ADDRESS);
		// Each class entry is read as six unsigned 16-bit fields: super at +0, flags at +2 shown
		// in hex, then four more from +4.
		for (int i = 0; i < classes.size(); i++, at += CLASS_TABLE_ENTRY_WIDTH) {
			out.printf("%d\t%s\t%d\t0x%04x", i, classes.get(i), u16(at), u16(at + 2));
			u16s(at + 4, 4);
		}

		int first = image.getInt(AXT_HEADER_METHODTABLE_OFFSET_ADDRESS);
		int statics = image.getInt(AXT_HEADER_STATICMETHODTABLE_OFFSET_ADDRESS);
		// AMTIs below virtuals live in the method table and the rest in the static table. With the
		// tables at 200 and 264 and a width of 16, virtuals is 4, and AMTI 5 is read at 264 + 16.
		int virtuals = (statics - first) / METHOD_TABLE_ENTRY_WIDTH;
		for (int i = 0; i < methods.size(); i++) {
			if (i == 0 || i == virtuals) {
				out.print((i == 0 ? "\nMETHOD TABLE" : "\nSTATIC METHOD TABLE")
						+ "\nAMTI\tmethod\tcode\tstack\tlocals\targs\tslot\texception\tcount\n");
			}
			at = i < virtuals ? first + i * METHOD_TABLE_ENTRY_WIDTH
					: statics + (i - virtuals) * METHOD_TABLE_ENTRY_WIDTH;
			Method m = methods.get(i).getRight();
			out.print(i + "\t" + methods.get(i).getLeft().getClassName() + "." + m.getName() + " "
					+ m.getSignature() + "\t" + image.getInt(at));
			// After the code-address word at +0, six 16-bit fields follow from +4.
			u16s(at + 4, 6);
		}

		out.print("\nEXCEPTION TABLE\nentry\tstart\tend\thandler\tcatch\n");
		at = image.getInt(AXT_HEADER_EXCEPTIONTABLE_OFFSET_ADDRESS);
		int end = image.getInt(AXT_HEADER_IMPLEMENTEDINTERFACES_OFFSET_ADDRESS);
		// The exception table stores no count; it ends where the implemented interfaces section
		// begins.
		for (int i = 0; at < end; i++, at += EXCEPTION_TABLE_ENTRY_WIDTH) {
			out.print(i);
			u16s(at, 4);
		}

		out.print("\nNUMBER POOL\n");
		at = image.getInt(AXT_HEADER_NUMBERPOOL_OFFSET_ADDRESS);
		for (int i = 0; at < image.getInt(AXT_HEADER_CODE_OFFSET_ADDRESS); i++, at += 4) {
			out.printf("%d\t0x%08x\n", i, image.getInt(at));
		}

		out.print("\nCODE\n");
		byte[] code = axt.getCode();
		ByteCode bc = AxtByteCode.singleton();
		for (int ip = 0; ip < code.length; ip++) {
			int params = bc.getParamCount(code, ip);
			out.print(ip + ": " + bc.mnemonic(code, ip));
			// The inner loop moves ip across the operand bytes, and the outer ip++ steps past the
			// last one. An instruction at 10 with 2 operands prints bytes 11 and 12, and the next
			// instruction starts at 13.
			for (end = ip + params; ip < end;) {
				out.printf(" %02x", code[++ip] & 0xFF);
			}
			out.print("\n");
		}
		out.print("\n");

		axt.getInfoSection().getGCInfo().print(out);
		out.print("\n\nHANDLE TABLE\n");
		axt.getDataSection().getHeap().getHandleTable().print(out);
		out.close();
	}

	private int u16(int at) {
		return image.getShort(at) & 0xFFFF;
	}

	/**
	 * Ends the line with count unsigned 16-bit values, each after a tab.
	 */
	private void u16s(int at, int count) {
		for (int i = 0; i < count; i++) {
			out.print("\t" + u16(at + 2 * i));
		}
		out.print("\n");
	}
}
