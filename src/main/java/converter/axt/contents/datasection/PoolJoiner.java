package converter.axt.contents.datasection;

import converter.classloader.classfileinformations.ClassFile;

import java.util.HashMap;
import java.util.TreeMap;

import org.apache.bcel.classfile.Constant;
import org.apache.bcel.classfile.ConstantDouble;
import org.apache.bcel.classfile.ConstantFloat;
import org.apache.bcel.classfile.ConstantInteger;
import org.apache.bcel.classfile.ConstantLong;
import org.apache.bcel.classfile.ConstantPool;
import org.apache.bcel.classfile.ConstantString;
import org.apache.bcel.classfile.ConstantUtf8;
import org.apache.bcel.generic.ConstantPoolGen;

/**
 * Copies the strings, numbers and Utf8 entries of every class's constant pool into one joined
 * pool and keeps each class's map from its own indices to the joined ones.
 */
public class PoolJoiner {

	private HashMap<String, ClassFile> classes;
	private JoinedPool joinedPool;
	private HashMap<String, int[]> indexMaps;

	public PoolJoiner(HashMap<String, ClassFile> classes) {
		this.classes = classes;
	}

	public void joinAll() {
		joinedPool = new JoinedPool();
		indexMaps = new HashMap<String, int[]>();
		// classes in name order, so that the joined pool does not depend on the hash order
		for (ClassFile cf : new TreeMap<String, ClassFile>(classes).values()) {
			ConstantPool cp = cf.getCp();
			ConstantPoolGen cpg = new ConstantPoolGen(cp);
			int[] map = new int[cp.getLength()];
			for (int i = 1; i < cp.getLength(); i++) {
				Constant c = cp.getConstantPool()[i];
				if (c instanceof ConstantUtf8 || c instanceof ConstantString
						|| c instanceof ConstantInteger || c instanceof ConstantFloat
						|| c instanceof ConstantLong || c instanceof ConstantDouble) {
					map[i] = joinedPool.addConstant(c, cpg);
				}
			}
			indexMaps.put(cf.getClassName(), map);
		}
	}

	public JoinedPool getJoinedPool() {
		return joinedPool;
	}

	public int getJoinedIndex(String className, int index) {
		return indexMaps.get(className)[index];
	}
}
