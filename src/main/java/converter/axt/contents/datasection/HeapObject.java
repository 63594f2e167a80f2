/*
 * One heap object: its content bytes, flags, class table index and address. count gives the
 * content in whole words, so 10 bytes count as 2 and the leftover bytes are dropped.
 */
package converter.axt.contents.datasection;

public class HeapObject {

	private byte[] content;
	private short flags;
	private int cTableIndex;
	private int address;

	public HeapObject(byte[] content, short flags, int cTableIndex, int address) {
		this.content = content;
		this.flags = flags;
		this.cTableIndex = cTableIndex;
		this.address = address;
	}

	/**
	 * The size of the content in words.
	 */
	public int count() {
		return content.length / 4;
	}

	public byte[] getContent() {
		return content;
	}

	public short getFlags() {
		return flags;
	}

	public int getcTableIndex() {
		return cTableIndex;
	}

	public int getAddress() {
		return address;
	}
}
