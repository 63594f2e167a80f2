/*
 * Turns the static field resolutions in AxtTableSectionInfo into printable rows for
 * StaticFieldMap. Rows follow the class order, and within a class the order in which the info
 * lists the fields. Each row holds the resolved slot, the class name, and the field's name and
 * type read from the joined pool.
 */
package converter.axt.contents.infosection;

import converter.axt.contents.datasection.JoinedPool;
import converter.axt.contents.datasection.PoolJoiner;
import converter.axt.contents.tablesection.AxtTableSectionCreator;
import converter.axt.resolutioninfo.AxtTableSectionInfo;
import converter.classloader.classfileinformations.ClassFile;
import converter.classloader.test.Pair;

import java.util.ArrayList;
import java.util.HashMap;

public class StaticFieldMapCreator {

	private HashMap<String, ClassFile> classes;
	private PoolJoiner pJoiner;

	public StaticFieldMapCreator(HashMap<String, ClassFile> classes, PoolJoiner pJoiner) {
		this.classes = classes;
		this.pJoiner = pJoiner;
	}

	public StaticFieldMap create(AxtTableSectionCreator atsCreator) {
		AxtTableSectionInfo info = atsCreator.getAxtTableSectionInfo();
		JoinedPool pool = pJoiner.getJoinedPool();
		ArrayList<Object[]> rows = new ArrayList<Object[]>();
		for (String name : info.getOrderOfClasses()) {
			ArrayList<Pair> fields = info.getStaticFieldsOfClass(name);
			// A class without static fields yields null, which the empty list skips.
			for (Pair field : fields == null ? new ArrayList<Pair>() : fields) {
				// The pair holds joined pool indices as Integers; getUtf8 reads the short back as
				// unsigned, so indices above 32767 survive the cast.
				rows.add(new Object[] { info.getStaticFieldResolution(name, field), name,
						pool.getUtf8(((Integer) field.getLeft()).shortValue()),
						pool.getUtf8(((Integer) field.getRight()).shortValue()) });
			}
		}
		return new StaticFieldMap(rows.toArray(new Object[0][]), info.staticFieldCount());
	}
}
