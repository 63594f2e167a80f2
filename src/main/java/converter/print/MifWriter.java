/*
 * Dumps the image bytes as a MIF memory file of 32-bit words: a header giving width and depth, one
 * 'address : data' line per big-endian word, then END.
 */
package converter.print;

import converter.axt.contents.AxtFile;
import converter.classloader.test.MyWriter;

import java.io.IOException;
import java.io.PrintStream;
import java.nio.ByteBuffer;

/**
 * Writes the image as 32-bit words in Quartus MIF form to <targetPath>/<targetName>.mif.
 */
public class MifWriter {

	private String targetPath;
	private String targetName;

	public MifWriter(String targetPath, String targetName) {
		this.targetPath = targetPath;
		this.targetName = targetName;
	}

	public void write(AxtFile axt) throws IOException {
		ByteBuffer image = ByteBuffer.wrap(axt.getBytes());
		int words = image.capacity() / 4;
		PrintStream out = new MyWriter(false, targetPath, targetName + ".mif").getPrintStream();
		out.print("WIDTH=32;\nDEPTH=" + words + ";\n\nADDRESS_RADIX=HEX;\nDATA_RADIX=HEX;\n\nCONTENT BEGIN\n");
		for (int i = 0; i < words; i++) {
			// Addresses count words rather than bytes and are written in unpadded hex, so word 10
			// prints as 'a : ' after a tab. Bytes past the last full word are dropped.
			out.printf("\t%x : %08x;\n", i, image.getInt());
		}
		out.print("END;\n");
		out.close();
	}
}
