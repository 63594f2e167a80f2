package converter.axt.contents.datasection;

/**
 * The number pool, the code and the heap with its handle table.
 */
public class AxtDataSection {

	private byte[] numberPool;
	private byte[] code;
	private Heap heap;

	public AxtDataSection(byte[] numberPool, byte[] code, Heap heap) {
		this.numberPool = numberPool;
		this.code = code;
		this.heap = heap;
	}

	public byte[] getNumberPool() {
		return numberPool;
	}

	/**
	 * The code array itself, so that the startup code and the resolution write into it.
	 */
	public byte[] getCodeUnswapped() {
		return code;
	}

	public Heap getHeap() {
		return heap;
	}
}
