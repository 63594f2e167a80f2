package converter.axt.contents.datasection;

import java.nio.ByteBuffer;

/**
 * 16 bytes: u16 flags, u16 monitor id, u32 CTI, u32 size in words, u32 heap byte address.
 */
public class HandleTableEntry {

	private short flags;
	private short mid;
	private int objectSize;
	private int cti;
	private int address;

	public HandleTableEntry(short flags, int objectSize, int cti, int address) {
		this.flags = flags;
		this.objectSize = objectSize;
		this.cti = cti;
		this.address = address;
	}

	public byte[] getBytes() {
		return ByteBuffer.allocate(16).putShort(flags).putShort(mid).putInt(cti)
				.putInt(objectSize).putInt(address).array();
	}

	public short getFlags() {
		return flags;
	}

	public short getMid() {
		return mid;
	}

	public int getObjectSize() {
		return objectSize;
	}

	public int getCTI() {
		return cti;
	}

	public int getAddress() {
		return address;
	}
}
