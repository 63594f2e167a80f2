/*
 * Gathers the loaded classes, the table layout, the data section details and the pool joiner so
 * that later stages can ask one object for method indices, the main arguments handle and the
 * static initializers. Every method lookup goes through staticMethodAMTI, which hands off to
 * AxtTableSectionInfo.getMethodResolution. That search covers the class and then its supertypes,
 * and it gives -1 when nothing matches.
 */
package converter.axt.resolutioninfo;

import converter.axt.contents.datasection.PoolJoiner;
import converter.classloader.classfileinformations.ClassFile;
import converter.classloader.test.Pair;
import converter.util.AxtConstants;
import converter.util.staticinit.ClInit;
import converter.util.staticinit.InitState;
import converter.util.staticinit.TreeCreator;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * What the creation of the image tells its resolution and its writers.
 */
public class AxtFileInfo {

	private HashMap<String, ClassFile> classes;
	private AxtTableSectionInfo tableInfo;
	private AxtDataSectionInfo dataInfo;
	private PoolJoiner pJoiner;

	public AxtFileInfo(HashMap<String, ClassFile> classes, AxtTableSectionInfo tableInfo,
			AxtDataSectionInfo dataInfo, PoolJoiner pJoiner) {
		this.classes = classes;
		this.tableInfo = tableInfo;
		this.dataInfo = dataInfo;
		this.pJoiner = pJoiner;
	}

	/**
	 * The AMTI of a method of the class or its supertypes, -1 when there is none.
	 */
	public int staticMethodAMTI(String className, Pair<String, String> method) {
		return tableInfo.getMethodResolution(className, method.getLeft(), method.getRight());
	}

	public int mainAMTI(String mainClass) {
		// main is matched only by its standard signature, so a main with any other signature gives
		// -1.
		return staticMethodAMTI(mainClass, new Pair<String, String>("main",
				"([Ljava/lang/String;)V"));
	}

	public int mainArgsHandle() {
		return dataInfo.getHeapInfo().getMainArgsHandle();
	}

	public int threadRunWrapperAMTI() {
		return staticMethodAMTI(AxtConstants.CLASSNAME_SCHEDULER,
				AxtConstants.THREAD_RUN_WRAPPER);
	}

	public int uncheckedExceptionHandlerAMTI() {
		return staticMethodAMTI(AxtConstants.CLASSNAME_AMIDARSYSTEM,
				AxtConstants.EXCEPTION_HANDLER);
	}

	/**
	 * The static initializers in the order of the ClInitTree, those in the given state only.
	 */
	public ArrayList<ClInit> orderedClInits(InitState state) {
		ArrayList<ClInit> clInits = new ArrayList<ClInit>();
		// A new TreeCreator is built on each call, so the tree follows the classes map as it is at
		// that moment.
		for (ClInit ci : new TreeCreator(classes).createClInitTree().orderedClInits()) {
			if (ci.getState() == state) {
				clInits.add(ci);
			}
		}
		return clInits;
	}

	public int getArrayTypeOffset() {
		return tableInfo.getArrayTypeOffset();
	}

	public int getInterfacesOffset() {
		return tableInfo.getInterfacesOffset();
	}

	public AxtTableSectionInfo getTableInfo() {
		return tableInfo;
	}

	public AxtDataSectionInfo getDataInfo() {
		return dataInfo;
	}

	/**
	 * Maps a constant pool index of the named class to its index in the joined pool, as the table
	 * layout does for static field names.
	 */
	public int getJoinedIndex(String className, int index) {
		return pJoiner.getJoinedIndex(className, index);
	}
}
