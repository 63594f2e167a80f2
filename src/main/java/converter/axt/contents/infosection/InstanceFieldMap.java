package converter.axt.contents.infosection;

import converter.axt.resolutioninfo.AxtTableSectionInfo;
import converter.classloader.test.Pair;

import java.util.ArrayList;

/**
 * For each class and array CTI the offset of its reference bitmap (0 when it has no fields),
 * then the bitmaps: bit w % 32 of word w / 32 is set when object word w holds a reference.
 */
public class InstanceFieldMap {

	private AxtTableSectionInfo info;
	private byte[] bytes;

	public InstanceFieldMap(AxtTableSectionInfo info, byte[] bytes) {
		this.info = info;
		this.bytes = bytes;
	}

	public int size() {
		return bytes.length;
	}

	public byte[] getBytes() {
		return bytes;
	}

	public int numberOfObjectClasses() {
		return info.getArrayTypeOffset();
	}

	public int getInterfaceOffset() {
		return info.getInterfacesOffset();
	}

	public Object[] getClassInstanceInformation(int cti) {
		return new Object[] { "CTI " + cti + ": " + info.getClassName(cti) + ", "
				+ info.getInstanceFields(info.getClassName(cti)).size() + " words\n" };
	}

	public Object[][] getPrintableContents(int cti) {
		ArrayList<Pair<String, String>> words = info.getInstanceFields(info.getClassName(cti));
		Object[][] rows = new Object[words.size()][];
		for (int w = 0; w < rows.length; w++) {
			rows[w] = new Object[] { w, words.get(w).getLeft(), words.get(w).getRight() };
		}
		return rows;
	}
}
