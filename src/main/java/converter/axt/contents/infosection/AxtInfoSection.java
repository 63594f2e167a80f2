/*
 * Wraps a GCInfo as the info section; its bytes and size are exactly the GC info's, which
 * therefore starts at offset 0.
 */
package converter.axt.contents.infosection;

import java.nio.ByteBuffer;

public class AxtInfoSection {
	
	private GCInfo gcInfo;
	
	public AxtInfoSection(GCInfo gcInfo){
		this.gcInfo = gcInfo;
	}

	public byte[] getBytes() {
		ByteBuffer allInfo = ByteBuffer.allocate(gcInfo.size());
		allInfo.put(gcInfo.getBytes());
		return allInfo.array();
	}

	public int getSize() {
		return gcInfo.size();
	}



	public GCInfo getGCInfo() {
		return gcInfo;
	}

	public int GCInfoOffset() {
		return 0;
	}


}
