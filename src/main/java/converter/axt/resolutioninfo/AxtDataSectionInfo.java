package converter.axt.resolutioninfo;

import java.util.HashMap;

/**
 * Where the constants of the joined pool stand: strings as heap handles, numbers as number pool
 * words.
 */
public class AxtDataSectionInfo {

	private HeapInfo heapInfo;
	private HashMap<Integer, Integer> stringHandles;
	private HashMap<Integer, Integer> numberWords;

	public AxtDataSectionInfo(HeapInfo heapInfo, HashMap<Integer, Integer> stringHandles,
			HashMap<Integer, Integer> numberWords) {
		this.heapInfo = heapInfo;
		this.stringHandles = stringHandles;
		this.numberWords = numberWords;
	}

	public HeapInfo getHeapInfo() {
		return heapInfo;
	}

	public Integer getStringHandle(int joinedIndex) {
		return stringHandles.get(joinedIndex);
	}

	public Integer getNumberWord(int joinedIndex) {
		return numberWords.get(joinedIndex);
	}
}
