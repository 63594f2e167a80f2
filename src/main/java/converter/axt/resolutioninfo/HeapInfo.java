/*
 * Heap layout results, set by whoever builds the heap and then read back, for example by
 * AxtFileInfo.mainArgsHandle.
 */
package converter.axt.resolutioninfo;

public class HeapInfo {

	/**
	 * The handle that AxtFileInfo.mainArgsHandle reports for main's arguments.
	 */
	private int mainArgsHandle;
	private int handleTableCount;
	private int stringStart;
	private int[] classObjects;

	public int getMainArgsHandle() {
		return mainArgsHandle;
	}

	public void setMainArgsHandle(int mainArgsHandle) {
		this.mainArgsHandle = mainArgsHandle;
	}

	public void setHandleTableCount(int handleTableCount) {
		this.handleTableCount = handleTableCount;
	}

	public int getStringStart() {
		return stringStart;
	}

	public void setStringStart(int stringStart) {
		this.stringStart = stringStart;
	}

	/**
	 * The handle of each class's Class object, by CTI; null when java/lang/Class is not loaded.
	 */
	public int[] getClassObjects() {
		return classObjects;
	}

	public void setClassObjects(int[] classObjects) {
		this.classObjects = classObjects;
	}
}
