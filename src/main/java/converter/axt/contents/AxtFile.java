/*
 * Holds the table, data and info sections, plus header values that setHeaderInfo stores, and lays
 * them out as one byte image in getBytes. The sections come in a fixed order: each table, the
 * number pool, the code, the heap bytes up to the heap size, the remaining heap bytes, and the
 * info bytes. Each section is zero padded before its offset is taken. Header fields stay 0 until
 * setHeaderInfo has run.
 */
package converter.axt.contents;

import converter.axt.contents.datasection.AxtDataSection;
import converter.axt.contents.infosection.AxtInfoSection;
import converter.axt.contents.tablesection.AxtTableSection;
import converter.util.AxtConstants;
import converter.util.bytemanipulation.ZeroPadding;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The executable image: the header, the tables, the number pool, the code, the heap with its
 * handle table and the GC info, each section 4-aligned.
 */
public class AxtFile {

	private static final int MAGIC = 0x41585400;
	private ArrayList<String> order;
	private AxtTableSection table;
	private AxtDataSection data;
	private AxtInfoSection info;
	private int mainAMTI;
	private int arrayTypeOffset;
	private int interfacesOffset;
	private int threadRunWrapperAMTI;
	private int uncheckedExceptionHandlerAMTI;

	public AxtFile(ArrayList<String> order, AxtTableSection table, AxtDataSection data,
			AxtInfoSection info) {
		this.order = order;
		this.table = table;
		this.data = data;
		this.info = info;
	}

	public void setHeaderInfo(int mainAMTI, int arrayTypeOffset, int interfacesOffset,
			int threadRunWrapperAMTI, int uncheckedExceptionHandlerAMTI) {
		this.mainAMTI = mainAMTI;
		this.arrayTypeOffset = arrayTypeOffset;
		this.interfacesOffset = interfacesOffset;
		this.threadRunWrapperAMTI = threadRunWrapperAMTI;
		this.uncheckedExceptionHandlerAMTI = uncheckedExceptionHandlerAMTI;
	}

	/**
	 * Built on each call, so that it holds the code as it is now.
	 */
	public byte[] getBytes() {
		ArrayList<byte[]> sections = new ArrayList<byte[]>();
		// The tables keep the order of AxtTableSection, which is the order their offsets take in
		// the header.
		for (byte[] t : table.getTables()) {
			sections.add(t);
		}
		byte[] heap = data.getHeap().getBytes();
		int heapSize = data.getHeap().getHeapSize();
		sections.add(data.getNumberPool());
		sections.add(data.getCodeUnswapped());
		// The heap array is split at getHeapSize; the bytes past it form a section of their own
		// with its own header offset.
		sections.add(Arrays.copyOf(heap, heapSize));
		sections.add(Arrays.copyOfRange(heap, heapSize, heap.length));
		sections.add(info.getBytes());
		ZeroPadding padding = new ZeroPadding(false);
		int size = AxtConstants.HEADER_SIZE;
		// Sizes are summed after padding, so every offset below points at a padded boundary.
		for (int i = 0; i < sections.size(); i++) {
			sections.set(i, padding.pad(sections.get(i)));
			size += sections.get(i).length;
		}
		ByteBuffer image = ByteBuffer.allocate(size);
		image.putInt(MAGIC);
		int offset = AxtConstants.HEADER_SIZE;
		// The last section's offset is held back and written at the end of the header, after the
		// other header words.
		for (int i = 0; i < sections.size() - 1; i++) {
			image.putInt(offset);
			offset += sections.get(i).length;
		}
		// The header takes 4 * (sections + 6) bytes (magic, n - 1 offsets and six more words), so
		// HEADER_SIZE must equal that for the offsets to match. The packed word holds
		// arrayTypeOffset in its top 16 bits, for example 3 and 5 give 0x00030005.
		image.putInt(size).putInt(mainAMTI).putInt(arrayTypeOffset << 16 | interfacesOffset);
		image.putInt(threadRunWrapperAMTI).putInt(uncheckedExceptionHandlerAMTI).putInt(offset);
		for (byte[] section : sections) {
			image.put(section);
		}
		// The buffer was allocated at exactly size and filled completely, so the backing array is
		// the whole image.
		return image.array();
	}

	public byte[] getCode() {
		return data.getCodeUnswapped();
	}

	public AxtTableSection getTableSection() {
		return table;
	}

	public AxtDataSection getDataSection() {
		return data;
	}

	public AxtInfoSection getInfoSection() {
		return info;
	}
}
