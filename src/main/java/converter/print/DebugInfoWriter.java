/*
 * Builds a debug map of the converted image. The first line comes from two words of the image
 * header. Classes follow, sorted by name, with one line per method that has code and an AMTI. Each
 * method line is followed by its line-number entries, turned into absolute code addresses. The
 * constructor supplies the classes, the resolution info and the AxtFile, and write walks them once
 * before closing the output.
 */
package converter.print;

import converter.axt.contents.AxtFile;
import converter.axt.resolutioninfo.AxtFileInfo;
import converter.classloader.classfileinformations.ClassFile;
import converter.classloader.test.MyWriter;
import converter.classloader.test.Pair;
import converter.util.AxtConstants;

import de.pellevel.ide.debugger.axtinfo.HeaderInfo;

import java.io.IOException;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;

import org.apache.bcel.classfile.Code;
import org.apache.bcel.classfile.LineNumber;
import org.apache.bcel.classfile.Method;

/**
 * Writes <targetPath>/<targetName>.dbg: a header line, then per method with code its AMTI, name,
 * code address and length, followed by its "absolute code address -> source line" lines.
 */
public class DebugInfoWriter {

	private Collection<ClassFile> classes;
	private AxtFileInfo info;
	private AxtFile axt;

	public DebugInfoWriter(Collection<ClassFile> classes, AxtFileInfo info, AxtFile axt) {
		this.classes = classes;
		this.info = info;
		this.axt = axt;
	}

	public void write(String targetPath, String targetName) throws IOException {
		ByteBuffer image = ByteBuffer.wrap(axt.getBytes());
		// The third HeaderInfo value, the start byte code, is always passed as 0 here.
		HeaderInfo header = new HeaderInfo(image.getInt(AxtConstants.AXT_HEADER_CODE_OFFSET_ADDRESS),
				image.getInt(AxtConstants.AXT_HEADER_MAIN_METHOD_INDEX_OFFSET), 0);
		PrintStream out = new MyWriter(false, targetPath, targetName + ".dbg").getPrintStream();
		out.print("HeaderInfo " + header.getCodeOffset() + " " + header.getStartAmti() + " "
				+ header.getStartByteCode() + "\n");
		ArrayList<ClassFile> sorted = new ArrayList<ClassFile>(classes);
		// Sorting a copy by class name fixes the file order whatever order the collection yields,
		// and it leaves the caller's collection unchanged.
		sorted.sort(Comparator.comparing(ClassFile::getClassName));
		for (ClassFile cf : sorted) {
			String name = cf.getClassName();
			for (Method m : cf.getJavaClass().getMethods()) {
				Code code = m.getCode();
				int amti = info.staticMethodAMTI(name, new Pair<String, String>(m.getName(), m.getSignature()));
				// Methods without a Code attribute get no line, such as abstract or native ones.
				// Methods whose staticMethodAMTI is negative get no line either.
				if (code == null || amti < 0) {
					continue;
				}
				int address = info.getTableInfo().getCodeAddress(amti);
				out.print(amti + " " + name + "." + m.getName() + " " + m.getSignature() + " " + address
						+ " " + code.getCode().length + "\n");
				if (code.getLineNumberTable() != null) {
					for (LineNumber l : code.getLineNumberTable().getLineNumberTable()) {
						out.print(address + l.getStartPC() + " -> " + l.getLineNumber() + "\n");
					}
				}
			}
		}
		out.close();
	}
}
