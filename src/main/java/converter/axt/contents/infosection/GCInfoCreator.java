/*
 * Produces the GCInfo from the loaded classes and the joined pool in a fixed order. The static
 * field map is built first, because the instance field map creator takes it as input, then the
 * special CTIs, then a fresh GCInfoInfo. All three creators are built once in the constructor and
 * share the same classes and pool. The getters return null until create() has run, and each call
 * to create replaces the stored results.
 */
package converter.axt.contents.infosection;

import converter.axt.contents.datasection.PoolJoiner;
import converter.axt.contents.tablesection.AxtTableSectionCreator;
import converter.axt.resolutioninfo.GCInfoInfo;
import converter.classloader.classfileinformations.ClassFile;

import java.util.HashMap;

public class GCInfoCreator {

	private HashMap<String, ClassFile> classes;
	private PoolJoiner pJoiner;
	private GCInfo gcInfo;
	private GCInfoInfo gcInfoInfo;
	private StaticFieldMapCreator staticFieldMapCreator;
	private StaticFieldMap staticFieldMap;
	private InstanceFieldMapCreator instanceFieldMapCreator;
	private InstanceFieldMap instanceFieldMap;
	private SpecialCTIsCreator specialCTIsCreator;
	private SpecialCTIs specialCTIs;

	public GCInfoCreator(HashMap<String, ClassFile> classes, PoolJoiner pJoiner) {
		this.classes = classes;
		this.pJoiner = pJoiner;
		this.instanceFieldMapCreator = new InstanceFieldMapCreator(this.classes, this.pJoiner);
		this.specialCTIsCreator = new SpecialCTIsCreator(this.classes, this.pJoiner);
		this.staticFieldMapCreator = new StaticFieldMapCreator(this.classes, this.pJoiner);
	}

	public GCInfo create(AxtTableSectionCreator atsCreator) {
		this.staticFieldMap = staticFieldMapCreator.create(atsCreator);
		this.instanceFieldMap = instanceFieldMapCreator.create(atsCreator, staticFieldMap);
		this.specialCTIs = specialCTIsCreator.create(atsCreator);
		this.gcInfoInfo = new GCInfoInfo();
		this.gcInfo = new GCInfo(staticFieldMap, instanceFieldMap, specialCTIs, gcInfoInfo);
		return this.gcInfo;
	}

	public GCInfo getGCInfo() {
		return this.gcInfo;
	}

	public GCInfoInfo getGCInfoInfo() {
		return this.gcInfoInfo;
	}

}
