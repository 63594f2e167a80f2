package converter.axt.resolutioninfo;

import java.util.ArrayList;

/**
 * The class table index (CTI) of each class: ordinary classes, then arrays from
 * arrayTypeOffset, then interfaces from interfacesOffset.
 */
public class ClassTableInfo {

	protected ArrayList<String> order = new ArrayList<String>();
	protected int arrayTypeOffset;
	protected int interfacesOffset;

	public String getClassName(int cti) {
		return cti >= 0 && cti < order.size() ? order.get(cti) : null;
	}

	/**
	 * The CTI of a class, or -1 when it is not loaded.
	 */
	public int getClassResolution(String className) {
		return order.indexOf(className);
	}

	public ArrayList<String> getOrderOfClasses() {
		return order;
	}

	public int getArrayTypeOffset() {
		return arrayTypeOffset;
	}

	public int getInterfacesOffset() {
		return interfacesOffset;
	}
}
