/*
 * Builds the info section from the loaded classes and the joined pool. create() has GCInfoCreator
 * build the GC info from the table section creator, wraps it, and keeps the resulting GCInfoInfo;
 * the getters return null until create() runs.
 */
package converter.axt.contents.infosection;

import converter.axt.contents.datasection.PoolJoiner;
import converter.axt.contents.tablesection.AxtTableSectionCreator;
import converter.axt.resolutioninfo.AxtInfoSectionInfo;
import converter.classloader.classfileinformations.ClassFile;

import java.util.HashMap;

public class AxtInfoSectionCreator {

	private GCInfo gcInfo;
	private HashMap<String, ClassFile> classes;
	private PoolJoiner pJoiner;
	private GCInfoCreator gcInfoCreator;
	private AxtInfoSection axtInfoSection;
	private AxtInfoSectionInfo axtInfoSectionInfo;

	public AxtInfoSectionCreator(HashMap<String, ClassFile> classes,
			PoolJoiner pJoiner) {
		this.classes = classes;
		this.pJoiner = pJoiner;
		this.gcInfoCreator = new GCInfoCreator(this.classes, this.pJoiner);
	}

	public AxtInfoSection create(AxtTableSectionCreator atsCreator) {
		this.gcInfo = gcInfoCreator.create(atsCreator);
		this.axtInfoSection = new AxtInfoSection(gcInfo);
		this.axtInfoSectionInfo = new AxtInfoSectionInfo(
				gcInfoCreator.getGCInfoInfo());
		return axtInfoSection;
	}

	public AxtInfoSection getAxtInfoSection() {
		return this.axtInfoSection;
	}

	public AxtInfoSectionInfo getAxtInfoSectionInfo() {
		return this.axtInfoSectionInfo;
	}

	public String getHexString(byte[] bytes) {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			if (i > 0) {
				buf.append(':');
				buf.append('\n');
			}
			// Adding 0x100 and dropping the first hex digit zero-pads each byte, e.g. 0x0A gives
			// "10a", then "0a"; bytes are separated by a colon and a newline.
			int j = (bytes[i] & 0xff) + 0x100;
			buf.append(Integer.toString(j, 16).substring(1));
		}
		return buf.toString();
	}

}
