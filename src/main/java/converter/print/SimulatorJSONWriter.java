/*
 * Writes a JSON object for the simulator. It holds the image file name, the byte size, the main
 * AMTI from the header and the class names in table order. For each method it adds the AMTI,
 * class, name, descriptor and code address.
 */
package converter.print;

import converter.axt.contents.AxtFile;
import converter.axt.resolutioninfo.AxtTableSectionInfo;
import converter.classloader.classfileinformations.ClassFile;
import converter.classloader.test.MyWriter;
import converter.classloader.test.Pair;
import converter.util.AxtConstants;

import java.io.IOException;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import org.apache.bcel.classfile.Method;

/**
 * Writes what the simulator needs to know of the image to <targetPath>/<targetName>.json.
 */
public class SimulatorJSONWriter {

	private String targetPath;
	private String targetName;

	public SimulatorJSONWriter(String targetPath, String targetName) {
		this.targetPath = targetPath;
		this.targetName = targetName;
	}

	public void write(AxtFile axt) throws IOException {
		byte[] image = axt.getBytes();
		AxtTableSectionInfo info = axt.getTableSection().getInfo();
		PrintStream out = new MyWriter(false, targetPath, targetName + ".json").getPrintStream();
		// The file field is just targetName with '.axt' added, and size is the full image length
		// in bytes.
		out.print("{\"file\": \"" + targetName + ".axt\", \"size\": " + image.length + ", \"mainAMTI\": "
				+ ByteBuffer.wrap(image).getInt(AxtConstants.AXT_HEADER_MAIN_METHOD_INDEX_OFFSET)
				+ ",\n\"classes\": [");
		// sep is empty before the first class and ', ' after it, so no leading comma is written.
		String sep = "";
		for (String c : info.getOrderOfClasses()) {
			out.print(sep + "\"" + c + "\"");
			sep = ", ";
		}
		out.print("],\n\"methods\": [");
		ArrayList<Pair<ClassFile, Method>> methods = info.getMethods();
		for (int i = 0; i < methods.size(); i++) {
			Method m = methods.get(i).getRight();
			// The first method is preceded only by a newline and later ones by a comma and
			// newline, so the array gets no stray comma. amti is the list index, the same index
			// passed to getCodeAddress.
			out.print((i > 0 ? ",\n" : "\n") + "{\"amti\": " + i + ", \"class\": \""
					+ methods.get(i).getLeft().getClassName() + "\", \"name\": \"" + m.getName()
					+ "\", \"descriptor\": \"" + m.getSignature() + "\", \"code\": "
					+ info.getCodeAddress(i) + "}");
		}
		out.print("]}\n");
		out.close();
	}
}
