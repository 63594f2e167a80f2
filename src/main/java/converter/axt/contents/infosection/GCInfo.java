/*
 * Holds the GC info: special CTIs followed by the instance field maps, padded with zeros to a
 * multiple of 4 bytes. The static field map is only printed and takes no part in getBytes or size.
 * print renders the three maps as tables, then hex-dumps the serialised bytes as three regions:
 * special CTIs, offsets, bitmaps.
 */
package converter.axt.contents.infosection;

import converter.axt.resolutioninfo.GCInfoInfo;
import converter.classloader.test.MyWriter;
import converter.classloader.test.Printable;

import dnl.utils.text.table.TextTable;

import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class GCInfo implements Printable{
	
	private StaticFieldMap staticFieldMap;
	private InstanceFieldMap instanceFieldMap;
	private SpecialCTIs specialCTIs;
	private int size;
	private GCInfoInfo gcInfoInfo;

	public GCInfo(StaticFieldMap staticFieldMap, 
			InstanceFieldMap instanceFieldMap, SpecialCTIs specialCTIs, GCInfoInfo gcInfoInfo){
		this.staticFieldMap = staticFieldMap;
		this.instanceFieldMap = instanceFieldMap;
		this.specialCTIs = specialCTIs;
		this.gcInfoInfo = gcInfoInfo;
		this.size = calculateSize();
	}

	private int calculateSize() {
		// Rounds up to the next multiple of 4, e.g. 41 bytes become 44; sizes that are already
		// aligned are kept.
		int size = instanceFieldMap.size() + specialCTIs.size();
		if(size % 4 != 0){
			size = (size / 4 +1) * 4;
		}
		return size;
	}

	public byte[] getBytes() {
		ByteBuffer gcInfo = ByteBuffer.allocate(size);
		// Special CTIs come first, so the instance maps start at specialCTIs.size(), the offset
		// the hex dump relies on.
		gcInfo.put(specialCTIs.getBytes()).put(instanceFieldMap.getBytes());
		return gcInfo.array();
	}
	
	public int size() {
		return this.size;
	}

	public GCInfoInfo getGCInfoInfo() {
		return this.gcInfoInfo;
	}

	@Override
	public void print() {
		this.print(System.out);		
	}

	@Override
	public void print(MyWriter writer) {
		try {
			// The writer's stream is left open here.
			this.print(writer.getPrintStream());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}	
	}

	@Override
	public void print(PrintStream out) {
		String[] columnNames0 = {"Numeration", "SourceClass", "FieldName", "Type"};
		out.append("STATICFIELDS\n\n");
		Object[] c = staticFieldMap.getStaticInformation();
		for(Object o : c){
			// Each static information entry is appended as raw text before the table, so each must
			// be a CharSequence or the cast throws.
			out.append((CharSequence) o);	
		}
		TextTable tt0 = new TextTable(columnNames0, staticFieldMap.getPrintableContents());
		tt0.printTable(out, 0);
		out.append("\n\n");
		
		String[] columnNames1 = {"Numeration", "FieldName", "Type"};
		out.append("INSTANCE MAPS\n\n");
		for(int i = 0; i< instanceFieldMap.numberOfObjectClasses(); i++){
			Object[] d = instanceFieldMap.getClassInstanceInformation(i);
			for(Object o : d){
				out.append((CharSequence) o);
			}
			TextTable tt1 = new TextTable(columnNames1, instanceFieldMap.getPrintableContents(i));
			tt1.printTable(out, 0);
			out.append("\n\n");
		}
		
		out.append("SPECIAL CTIS\n\n");
		String[] columnNames2 = {"Name", "CTI", "Existent"};
		TextTable tt2 = new TextTable(columnNames2, specialCTIs.getPrintableContents());
		tt2.printTable(out, 0);
		out.append("\n\n");
		
		
		out.append("GCInfo Format");
		out.append("\n");
		out.append("Size of GCInfo format: " + this.size() + " Byte");
		out.append("\n");
		out.append("\n");
		
		byte[] gcInfo = getBytes();
		out.append("SpecialCTIs " + "\n");
		int offset = 0;
		// Eleven 4-byte words are dumped as special CTIs, the same row count that SpecialCTIs
		// prints.
		for(int i = 0; i < 11; i++){
			byte[] bytes = Arrays.copyOfRange(gcInfo, offset + i * 4, offset + i * 4 + 4);
			out.append(getHexString(bytes));
			out.append("\n");
		}
		out.append("\n");
		out.append("CTI to Bitmaps Offset" + "\n");
		offset = specialCTIs.size();
		// The offset table has getInterfaceOffset() words, e.g. 5 words span 20 bytes; everything
		// after it up to size, padding included, is dumped as bitmaps.
		int secondOffset = offset + 4 * instanceFieldMap.getInterfaceOffset();
		for(int i = offset; i < secondOffset; i += 4){
			byte[] bytes = Arrays.copyOfRange(gcInfo, i, i + 4);
			out.append(getHexString(bytes));
			out.append("\n");
		}
		out.append("\n");
		out.append("BitMaps"+ "\n");
		offset = secondOffset;
		for(int i = offset ; i < this.size(); i += 4){
			byte[] bytes = Arrays.copyOfRange(gcInfo, i, i + 4);
			out.append(getHexString(bytes));
			out.append("\n");
		}
		out.flush();
	}
	
	/**
	 * Gives the same zero-padded hex per byte as above, but joins the bytes with colons only.
	 */
	public static String getHexString(byte[] raw) 
	{
	    StringBuffer result = new StringBuffer();
	    for(int i = 0; i < raw.length; i++) {
	    	if( i > 0 ) result.append( ':' );
	    	int j = (raw[i] & 0xff) + 0x100;
	    	result.append(Integer.toString(j, 16).substring(1));
	    }
	    return result.toString();
	}


}
