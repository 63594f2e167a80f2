/*
 * Writes a ModelSim 'radix define' script that maps each AMTI to a 'class.name signature' label,
 * taken from the method list of the table section info.
 */
package converter.print;

import converter.axt.contents.AxtFile;
import converter.classloader.classfileinformations.ClassFile;
import converter.classloader.test.MyWriter;
import converter.classloader.test.Pair;

import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;

import org.apache.bcel.classfile.Method;

/**
 * Writes a ModelSim radix that names every AMTI to <targetPath>/<targetName>_amti.do.
 */
public class ModelSimAmtiListWriter {

	private String targetPath;
	private String targetName;

	public ModelSimAmtiListWriter(String targetPath, String targetName) {
		this.targetPath = targetPath;
		this.targetName = targetName;
	}

	public void write(AxtFile axt) throws IOException {
		ArrayList<Pair<ClassFile, Method>> methods = axt.getTableSection().getInfo().getMethods();
		PrintStream out = new MyWriter(false, targetPath, targetName + "_amti.do").getPrintStream();
		out.print("radix define AMTI {\n");
		// A method's position in the list is printed as its AMTI, the same numbering
		// SimulatorJSONWriter and PrettyPrinter use.
		for (int i = 0; i < methods.size(); i++) {
			Method m = methods.get(i).getRight();
			out.print("\t" + i + " \"" + methods.get(i).getLeft().getClassName() + "." + m.getName()
					+ " " + m.getSignature() + "\",\n");
		}
		// Values that have no label are shown in hex.
		out.print("\t-default hex\n}\n");
		out.close();
	}
}
