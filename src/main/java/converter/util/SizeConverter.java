/*
 * Converts between byte sizes and counts of lineSize-byte lines; with WORD alignment a count is a
 * further factor of four smaller. For example, with lineSize 4 and WORD, getCount(64) is 64/4=16,
 * then 16>>>2=4, and sizeInBytes(4) is 16<<2=64.
 */
package converter.util;

public class SizeConverter {

	public final int lineSize;
	
	public Alignment alignment;

	public SizeConverter(int lineSize) {
		this(lineSize, Alignment.BYTE);
	}
	
	public SizeConverter(int lineSize, Alignment alignment) {
		this.lineSize = lineSize;
		this.alignment = alignment;
	}

	public int getCount(final int sizeInBytes) {
		// Integer division drops a partial line, so 66 bytes also give 16 here.
		int count = sizeInBytes / lineSize;
		if (alignment == Alignment.WORD)
		{
			count = count >>> 2;
		}
		return count;
	}
	
	public int sizeInBytes(int count)
	{
		int size = count * lineSize;
		if (alignment == Alignment.WORD)
		{
			size = size << 2;
		}
		return size;
	}
}
