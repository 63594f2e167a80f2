/*
 * Writes all the bytes of an AxtFile in one call. The folder is created first, and any existing
 * file is overwritten because MyWriter is built without append.
 */
package converter.print;

import converter.axt.contents.AxtFile;
import converter.classloader.test.MyWriter;

import java.io.IOException;
import java.io.PrintStream;

/**
 * Writes the image to <targetPath>/<targetName>.axt.
 */
public class AxtWriter {

	private String targetPath;
	private String targetName;

	public AxtWriter(String targetPath, String targetName) {
		this.targetPath = targetPath;
		this.targetName = targetName;
	}

	public void writeAxt(AxtFile axt) throws IOException {
		PrintStream out = new MyWriter(false, targetPath, targetName + ".axt").getPrintStream();
		out.write(axt.getBytes());
		out.close();
	}
}
