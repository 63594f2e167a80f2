/*
 * Dumps the image bytes as a COE memory file: a big-endian ByteBuffer over them is read four bytes
 * at a time, and each word is printed as eight hex digits after the radix and vector header lines.
 */
package converter.print;

import converter.axt.contents.AxtFile;
import converter.classloader.test.MyWriter;

import java.io.IOException;
import java.io.PrintStream;
import java.nio.ByteBuffer;

/**
 * Writes the image as 32-bit words in Xilinx COE form to <targetPath>/<targetName>.coe.
 */
public class CoeWriter {

	private String targetPath;
	private String targetName;

	public CoeWriter(String targetPath, String targetName) {
		this.targetPath = targetPath;
		this.targetName = targetName;
	}

	public void write(AxtFile axt) throws IOException {
		ByteBuffer image = ByteBuffer.wrap(axt.getBytes());
		int words = image.capacity() / 4;
		PrintStream out = new MyWriter(false, targetPath, targetName + ".coe").getPrintStream();
		out.print("memory_initialization_radix=16;\nmemory_initialization_vector=\n");
		for (int i = 1; i <= words; i++) {
			// Only the last word ends with ';'. A 12-byte image prints three lines, and only the
			// first two end in ','. Bytes past the last full word are not written.
			out.printf(i < words ? "%08x,\n" : "%08x;\n", image.getInt());
		}
		out.close();
	}
}
