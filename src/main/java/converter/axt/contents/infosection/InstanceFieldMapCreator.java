/*
 * Builds the GC's instance field map: one offset word per class CTI, followed by the reference
 * bitmaps of those classes. Only CTIs below getInterfacesOffset get entries. Each offset is
 * shifted past the special CTI words so that it counts from the start of the GC info.
 */
package converter.axt.contents.infosection;

import converter.axt.contents.datasection.PoolJoiner;
import converter.axt.contents.tablesection.AxtTableSectionCreator;
import converter.axt.resolutioninfo.AxtTableSectionInfo;
import converter.classloader.classfileinformations.ClassFile;
import converter.classloader.test.Pair;
import converter.classloader.util.JcfConstants;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;

public class InstanceFieldMapCreator {

	private HashMap<String, ClassFile> classes;
	private PoolJoiner pJoiner;

	public InstanceFieldMapCreator(HashMap<String, ClassFile> classes, PoolJoiner pJoiner) {
		this.classes = classes;
		this.pJoiner = pJoiner;
	}

	/**
	 * Bitmap offsets count from the start of the GC info, which begins with the special CTIs.
	 */
	public InstanceFieldMap create(AxtTableSectionCreator atsCreator,
			StaticFieldMap staticFieldMap) {
		AxtTableSectionInfo info = atsCreator.getAxtTableSectionInfo();
		int classCount = info.getInterfacesOffset();
		int bitmapWords = 0;
		for (int cti = 0; cti < classCount; cti++) {
			// Each class needs ceil(words / 32) bitmap words, so a class with 33 words needs 2.
			bitmapWords += (info.getInstanceFields(info.getClassName(cti)).size() + 31) / 32;
		}
		ByteBuffer map = ByteBuffer.allocate((classCount + bitmapWords) * 4);
		// bitmap is the byte position of the current class's bitmap, starting just after the
		// offset words.
		int bitmap = classCount * 4;
		// Three reference CTIs plus one array CTI per primitive, one word each, as
		// SpecialCTIsCreator builds them.
		int gcInfoStart = (SpecialCTIsCreator.REFERENCES.length + JcfConstants.PRIMITIVES.size()) * 4;
		for (int cti = 0; cti < classCount; cti++) {
			ArrayList<Pair<String, String>> words = info.getInstanceFields(info
					.getClassName(cti));
			map.putInt(cti * 4, words.isEmpty() ? 0 : gcInfoStart + bitmap);
			for (int w = 0; w < words.size(); w++) {
				String type = words.get(w).getRight();
				if (type.startsWith("L") || type.startsWith("[")) {
					// Word 37 sets bit 5 in the second bitmap word, at bitmap + 4.
					int at = bitmap + w / 32 * 4;
					map.putInt(at, map.getInt(at) | 1 << (w % 32));
				}
			}
			// A class without fields advances nothing and keeps offset 0.
			bitmap += (words.size() + 31) / 32 * 4;
		}
		return new InstanceFieldMap(info, map.array());
	}
}
