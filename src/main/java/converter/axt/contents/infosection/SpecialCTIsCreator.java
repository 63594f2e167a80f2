/*
 * Looks up the CTIs the GC treats specially: the reference classes in REFERENCES, then the array
 * class of each primitive in PRIMITIVES, both in list order, and wraps them in SpecialCTIs.
 * InstanceFieldMapCreator sizes the start of the GC info from these same two lists, so they must
 * stay in step.
 */
package converter.axt.contents.infosection;

import converter.axt.contents.datasection.PoolJoiner;
import converter.axt.contents.tablesection.AxtTableSectionCreator;
import converter.axt.resolutioninfo.AxtTableSectionInfo;
import converter.classloader.classfileinformations.ClassFile;
import converter.classloader.util.JcfConstants;

import java.util.HashMap;

public class SpecialCTIsCreator {

	static final String[] REFERENCES = { "java/lang/ref/SoftReference",
			"java/lang/ref/WeakReference", "java/lang/ref/PhantomReference" };
	private HashMap<String, ClassFile> classes;
	private PoolJoiner pJoiner;

	public SpecialCTIsCreator(HashMap<String, ClassFile> classes, PoolJoiner pJoiner) {
		this.classes = classes;
		this.pJoiner = pJoiner;
	}

	/**
	 * An absent class gets the interfaces offset.
	 */
	public SpecialCTIs create(AxtTableSectionCreator atsCreator) {
		AxtTableSectionInfo info = atsCreator.getAxtTableSectionInfo();
		int[] references = new int[REFERENCES.length];
		for (int i = 0; i < references.length; i++) {
			references[i] = cti(info, REFERENCES[i]);
		}
		int[] arrays = new int[JcfConstants.PRIMITIVES.size()];
		for (int i = 0; i < arrays.length; i++) {
			arrays[i] = cti(info, "[" + JcfConstants.PRIMITIVES.get(i).getSignature());
		}
		return new SpecialCTIs(references, arrays, info);
	}

	private static int cti(AxtTableSectionInfo info, String className) {
		int cti = info.getClassResolution(className);
		// getClassResolution returns a negative value for a class it does not know.
		return cti < 0 ? info.getInterfacesOffset() : cti;
	}
}
