/*
 * Builds the static initializer graph from loaded class files. The constructor makes one ClInit
 * per ClassFile: ROOT for java/lang/Object, otherwise CLINIT or NO_CLINIT depending on whether it
 * has a static initializer. It then links each node to its superclass node through
 * DependencyChecker. createClInitTree wraps the Object node as the root of a ClInitTree.
 */
package converter.util.staticinit;

import converter.classloader.classfileinformations.ClassFile;
import converter.classloader.test.UniqueList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TreeCreator {

	private HashMap<String, ClassFile> classes;
	private ArrayList<ClInit> clInits;

	public TreeCreator(HashMap<String, ClassFile> classes) {
		super();
		this.classes = classes;
		// clInits must be filled before linking, which looks nodes up in it. Its order follows
		// HashMap iteration, which in turn sets the child order and the relative order of
		// independent classes.
		this.clInits = createClInits();
		makeDependencies();
	}

	public ClInitTree createClInitTree() {
		return new ClInitTree(getClInitOf("java/lang/Object"));
	}

	private ArrayList<ClInit> createClInits() {
		ArrayList<ClInit> al = new ArrayList<ClInit>();
		for (Map.Entry<String, ClassFile> cf : classes.entrySet()) {
			al.add(createClInit(cf.getValue()));
		}
		return al;
	}

	private ClInit createClInit(ClassFile cf) {
		InitState is = InitState.NO_CLINIT;
		if ("java/lang/Object".equals(cf.getClassName())) {
			is = InitState.ROOT;
		} else if (cf.hasStaticInit()) {
			is = InitState.CLINIT;
		}
		return new ClInit(cf, is);
	}

	private ClInit getClInitOf(String name) {
		for (ClInit ci : clInits) {
			if (name.equals(ci.getClassName())) {
				return ci;
			}
		}
		return null;
	}

	/**
	 * A name with no loaded ClassFile gives null and is dropped, so a superclass outside the map
	 * adds no link.
	 */
	private ArrayList<ClInit> extractClInits(ArrayList<String> classNames) {
		ArrayList<ClInit> al = new UniqueList<ClInit>();
		for (String className : classNames) {
			ClInit ci = getClInitOf(className);
			if (ci != null) {
				al.add(ci);
			}
		}
		return al;
	}

	private void makeDependencies() {
		DependencyChecker dc = new DependencyChecker(classes);
		for (ClInit ci : clInits) {
			// Adds this class's superclass, when it is loaded, as its dependency, which also
			// registers this class as the superclass's child.
			ci.addDependencies(extractClInits(dc.findDependencies(ci)));
		}
	}

}
