/*
 * Holds special CTIs for reference classes and primitive arrays and serialises them as 4-byte
 * big-endian ints, reference CTIs first. For printing it builds an 11-row table of name, CTI and
 * existence. A CTI equal to the class table's interfaces offset is shown as not existing.
 */
package converter.axt.contents.infosection;

import converter.axt.resolutioninfo.ClassTableInfo;

import java.nio.ByteBuffer;

public class SpecialCTIs {
	
	private int[] referenceObjectCTIs;
	private int[] primitivArrayCTIs;
	private ClassTableInfo classTableInfo;
	
	public SpecialCTIs(int[] referenceObjectCTIs, 
			int[] primitivArrayCTIs, ClassTableInfo classTableInfo){
		this.referenceObjectCTIs = referenceObjectCTIs;
		this.primitivArrayCTIs = primitivArrayCTIs;
		this.classTableInfo = classTableInfo;
	}

	public byte[] getBytes() {
		ByteBuffer specialCTI = ByteBuffer.allocate(size());
		for(int cti : referenceObjectCTIs){
			specialCTI.putInt(cti);
		}
		for(int cti : primitivArrayCTIs){
			specialCTI.putInt(cti);
		}
		return specialCTI.array();
	}

	/**
	 * Four bytes per CTI, e.g. 3 reference and 8 array CTIs give 44 bytes.
	 */
	public int size() {
		return primitivArrayCTIs.length * 4 
				+ referenceObjectCTIs.length * 4;
	}

	public Object[][] getPrintableContents() {
		// Rows list the array CTIs first, unlike getBytes. This needs at least three reference
		// CTIs and at most eight array CTIs, and only the first three references are shown.
		Object[][] specialCTIs = new Object[11][3];
		int i = 0;
		for(int arrayCTI : primitivArrayCTIs){
			String name = classTableInfo.getClassName(arrayCTI);
			if(name != null){
				specialCTIs[i][0] = name;
			}
			else{
				specialCTIs[i][0] = "missing array";
			}	
			specialCTIs[i][1] = arrayCTI;
			String bool = "y";
			if(arrayCTI == classTableInfo.getInterfacesOffset()){
				bool = "n";
			}
			specialCTIs[i][2] = bool;
			i++;
		}
		String name = classTableInfo.getClassName(referenceObjectCTIs[0]);
		// A reference CTI without a class name, or equal to the interfaces offset, gets the fixed
		// SoftReference label; the next two rows fall back to WeakReference and PhantomReference
		// the same way.
		if(name != null && referenceObjectCTIs[0] != classTableInfo.getInterfacesOffset()){
			specialCTIs[i][0] = classTableInfo.getClassName(referenceObjectCTIs[0]);
		}
		else{
			specialCTIs[i][0] = "java/lang/ref/SoftReference";
		}
		specialCTIs[i][1] = referenceObjectCTIs[0];
		String bool = "y";
		if(referenceObjectCTIs[0] == classTableInfo.getInterfacesOffset()){
			bool = "n";
		}
		specialCTIs[i][2] = bool;
		
		String nameout = classTableInfo.getClassName(referenceObjectCTIs[1]);
		if(nameout != null && referenceObjectCTIs[1] != classTableInfo.getInterfacesOffset()){
			specialCTIs[i+1][0] = classTableInfo.getClassName(referenceObjectCTIs[1]);
		}
		else{
			specialCTIs[i+1][0] = "java/lang/ref/WeakReference";
		}
		specialCTIs[i+1][1] = referenceObjectCTIs[1];
		String bool2 = "y";
		if(referenceObjectCTIs[1] == classTableInfo.getInterfacesOffset()){
			bool2 = "n";
		}
		specialCTIs[i+1][2] = bool2;
		
		String nameout2 = classTableInfo.getClassName(referenceObjectCTIs[2]);
		if(nameout2 != null && referenceObjectCTIs[2] != classTableInfo.getInterfacesOffset()){
			specialCTIs[i+2][0] = classTableInfo.getClassName(referenceObjectCTIs[2]);
		}
		else{
			specialCTIs[i+2][0] = "java/lang/ref/PhantomReference";
		}
		specialCTIs[i+2][1] = referenceObjectCTIs[2];
		String bool3 = "y";
		if(referenceObjectCTIs[2] == classTableInfo.getInterfacesOffset()){
			bool3 = "n";
		}
		specialCTIs[i+2][2] = bool3;
		
		
		return specialCTIs;
	}

}
