/*
 * Builds the heap image and its handle table. The constructor adds three fixed handles (null,
 * static field block, main-args array) and writes the main-args handle array. create() then lays
 * out each pooled string as a 16-byte string object followed by its UTF-32 char array, appends
 * Class objects, records handle positions in HeapInfo and trims the buffer to its used length.
 * heapPosition is the write cursor shared by create and ObjectBuilder, and each object takes the
 * next handle id; getBytes and the size getters reflect the trimmed heap only after create.
 */
package converter.axt.contents.datasection;

import converter.axt.resolutioninfo.AxtTableSectionInfo;
import converter.axt.resolutioninfo.HeapInfo;
import converter.classloader.test.Pair;
import converter.util.Alignment;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class Heap {
	
	private ArrayList<String> allStrings;
	private HandleTable handleTable;
	/**
	 * A 16 MiB working buffer, until create() swaps in an exact-size copy.
	 */
	private ByteBuffer heap;
	private AxtTableSectionInfo info;
	private int heapPosition;
	private JoinedPool joinedPool;
	private ObjectBuilder objectBuilder;
	private HeapInfo heapInfo;
	private String[] mainArgs;
	private int staticFieldsOffset;
	
	public Heap(ArrayList<String> stringPoolConstants,
			AxtTableSectionInfo info, JoinedPool joinedPool, String[] mainArgs) {

		this.heapPosition = 0;
		this.allStrings = stringPoolConstants;
		this.info = info;
		this.joinedPool = joinedPool;
		this.objectBuilder = new ObjectBuilder();
		this.heapInfo = new HeapInfo();
		this.mainArgs = mainArgs;
		this.heap = ByteBuffer
				.allocate(16777216);
		this.handleTable = new HandleTable();
		includeFixedHandles();
	}

	private void includeFixedHandles() {
		//NULL-Handle
		handleTable.addHandle((short) 0, 0, Short.MAX_VALUE * 2 + 1, 0);
		//static-block
		this.staticFieldsOffset = 0;
		// Flag bit 15 becomes negative in the short cast; the static block is handle 1, after the
		// null handle 0, with its count set to the number of static fields.
		handleTable.addHandle((short) (1 << 15), info.staticFieldCount(), 0, 0);		
		//mainArgs
		this.heapInfo.setMainArgsHandle(handleTable.count());
		int startAddressHeap = handleTable.calcHeapSize(Alignment.BYTE);
		handleTable.addHandle((short) 0, mainArgs.length,
				info.getClassResolution("[Ljava/lang/String"),
				startAddressHeap);
		int[] mainArgsHandleIds = getMainArgsHandles();
		heap.position(startAddressHeap);
		heap.put(objectBuilder.getHandleArray(mainArgsHandleIds));
		// The reserved ids follow the array's own handle, e.g. 3 and 4 for two arguments.
		// Inserting from the last argument at index 0 puts the arguments at the front of
		// allStrings in their given order, so create gives them exactly those string handles.
		for (int i = 0; i < mainArgs.length; i++) {
			allStrings.add(0, mainArgs[mainArgs.length - 1 - i]);
		}
	}

	private int[] getMainArgsHandles() {
		int[] handles = new int[mainArgs.length];
		int count = handleTable.count();
		for (int i = 0; i < mainArgs.length; i++) {
			handles[i] = i + count;
		}
		return handles;
	}

	public void create() throws UnsupportedEncodingException {
		// Strings start at the offset calcHeapSize gives for the three fixed handles.
		this.heapPosition = handleTable.calcHeapSize(Alignment.BYTE);
		int stringCount = allStrings.size();
		ArrayList<HeapObject> strings = new ArrayList<HeapObject>();
		ArrayList<HeapObject> charArrays = new ArrayList<HeapObject>();
		
		int handleTableGapSize = handleTable.count();
		for (int i = 0; i < stringCount; i++) {
			String string = allStrings.get(i);
			// String handles come first, then char arrays in the same order; with a gap of 3 and 2
			// strings, string 0's array is handle 5.
			int charArrayHandle = handleTableGapSize+ i + stringCount;
			byte[] stringObject = objectBuilder.getStringObject(charArrayHandle, string);
			strings.add(new HeapObject(stringObject, (short) 0, info
					.getClassResolution("java/lang/String"), heapPosition));
			heapPosition += stringObject.length;
			
			// UTF-32BE uses 4 bytes per code point, so "ab" takes 16 + 8 bytes and advances
			// heapPosition by 24.
			byte[] charArray = string.getBytes("UTF-32BE");
			charArrays.add(new HeapObject(charArray, (short) 1,
					info.getClassResolution("[C"), heapPosition));
			heapPosition += charArray.length;

		}
		fillHeapAndTable(strings, charArrays);
		int[] classObjects = objectBuilder.addClassObjectHierarchy();
		this.heapInfo.setHandleTableCount(handleTable.count());
		this.heapInfo.setStringStart(handleTableGapSize);
		this.heapInfo.setClassObjects(classObjects);
		// The used range 0 to heapPosition is copied into a buffer of exactly that size, so
		// capacity equals the used length afterwards.
		ByteBuffer tmp = this.heap;
		tmp.position(0);
		tmp.limit(heapPosition);
		this.heap = ByteBuffer.allocate(heapPosition);
		this.heap.put(tmp);
		heap.position(0);
	}

	public byte[] getBytes() {
		ByteBuffer all = ByteBuffer.allocate(heap.capacity()
				+ handleTable.getSize());
		// put reads from position to limit, hence the reset to 0 for later calls.
		all.put(this.heap);
		all.put(this.handleTable.getBytes());
		this.heap.position(0);
		return all.array();
	}

	
	private void fillHeapAndTable(ArrayList<HeapObject> strings,
			ArrayList<HeapObject> charArrays) {
		int stringCount = allStrings.size();
		for (int i = 0; i < stringCount; i++) {
			HeapObject stringObject = strings.get(i);
			handleTable.addHandle(stringObject.getFlags(), stringObject.count(),
					stringObject.getcTableIndex(), stringObject.getAddress());
			heap.position(stringObject.getAddress());
			// put advances the position, so the char array follows its string object at the
			// address create computed for it.
			heap.put(stringObject.getContent());
			HeapObject charArray = charArrays.get(i);
			heap.put(charArray.getContent());
		}
		for (HeapObject charArray : charArrays) {
			handleTable.addHandle(charArray.getFlags(), charArray.count(),
					charArray.getcTableIndex(), charArray.getAddress());
		}
		heap.position(0);
	}


	public int getSize() {
		return this.heap.capacity() + this.handleTable.getSize();
	}

	public HandleTable getHandleTable() {
		return this.handleTable;
	}

	public int getHandleTableSize() {
		return this.handleTable.getSize();
	}

	public int getHeapSize() {
		return this.heap.capacity();
	}

	public HeapInfo getHeapInfo() {
		return this.heapInfo;
	}
	
	private class ObjectBuilder{
		
		/**
		 * Each ordered class gets a name string, with slashes turned into dots, and an 8-byte
		 * Class object holding the name handle and the class index. An array of those handles is
		 * then stored in the static field java/lang/Class.classes.
		 */
		public int[] addClassObjectHierarchy()
				throws UnsupportedEncodingException {
			if (info.getClassResolution("java/lang/Class") < 0) {
				System.err
						.println("CTI for java/lang/Class not found, not generating Class object hierarchy!");
				return null;
			}
			int[] handleIDs = new int[info.getOrderOfClasses().size()];
			for (int i = 0; i < info.getOrderOfClasses().size(); i++) {
				handleIDs[i] = addClassObject(info.getOrderOfClasses().get(i)
						.replace('/', '.'), i);
			}
			writeStaticFieldValue("java/lang/Class", "classes",
					"[Ljava/lang/Class",
					addObject(getHandleArray(handleIDs), (short) 1,
							"[Ljava/lang/Class"));
			return handleIDs;
		}	
		
		public byte[] getStringObject(int charArrayHandle, String originalString) {
			int size = 16;
			ByteBuffer tmp = ByteBuffer.allocate(size);
			tmp.putInt(charArrayHandle); // handle of the char array
			tmp.putInt(hashCode(originalString.toCharArray())); // hashCode
			tmp.putInt(originalString.length()); // c.length of the char array
			tmp.putInt(0); // c-array offset
			return tmp.array();
		}

		public int addClassObject(String clazzName, int pos)
				throws UnsupportedEncodingException {
			int classNameString = addStringObject(clazzName);
			ByteBuffer classObject = ByteBuffer.allocate(8);
			classObject.putInt(classNameString);
			classObject.putInt(pos);
			return addObject(classObject.array(), (short) 0, "java/lang/Class");
		}

		public int addStringObject(String string)
				throws UnsupportedEncodingException {
			int cArrayReference = addCharArray(string);
			byte[] stringObject = getStringObject(cArrayReference, string);
			return addObject(stringObject, (short) 0, "java/lang/String");

		}

		public int addCharArray(String string)
				throws UnsupportedEncodingException {
			byte[] charArray = string.getBytes("UTF-32BE");
			return addObject(charArray, (short) 1, "[C");
		}

		public byte[] getHandleArray(int[] handles) {
			ByteBuffer tmp = ByteBuffer.allocate(handles.length * 4);
			for (int i = 0; i < handles.length; i++) {
				tmp.putInt(handles[i]);
			}
			return tmp.array();
		}
		
		
		public int addObject(byte[] content, short flags, String className) {
			int classId = info.getClassResolution(className);
			if (classId < 0) {
				System.err.println("CTI for classname " + className
						+ " not found!");
				return -1;
			}

			HeapObject obj = new HeapObject(content, flags, classId,
					heapPosition);
			heap.position(obj.getAddress());
			heap.put(obj.getContent());
			heapPosition += content.length;
			// The id is the table length before adding; -1 is returned, with nothing written, when
			// the class has no CTI.
			int handleId = handleTable.count();
			handleTable.addHandle(obj.getFlags(), obj.count(),
					obj.getcTableIndex(), obj.getAddress());
			return handleId;
		}

		
		public boolean writeStaticFieldValue(String className, String fieldName,
				String fieldType, int fieldHandle) {
			ArrayList<Pair> cFields = info.getStaticFieldsOfClass(className);
			if (cFields != null) {
				for (Pair field : cFields) {
					String fName = joinedPool.getUtf8(((Integer) field.getLeft())
							.shortValue());
					String fType = joinedPool.getUtf8(((Integer) field.getRight())
							.shortValue());
					// A type matches with or without a trailing semicolon.
					if (fName.equals(fieldName)
							&& (fType.equals(fieldType) || fType
									.equals(fieldType + ";"))) {
						int position = info.getStaticFieldResolution(className,
								field);
						// This absolute putInt writes 4 bytes per slot from the static block
						// offset and leaves the buffer position unchanged.
						heap.putInt(staticFieldsOffset + position * 4, fieldHandle);
						return true;
					}
				}
				System.err.println("Static field " + className + "." + fieldName
						+ " : " + fieldType + " not found");
			} else {
				System.err.println("No static field entries for " + className);
			}
			return false;
		}
		
		/**
		 * Uses the same 31*h + c recurrence as String.hashCode, wrapping on overflow; "ab" gives
		 * 97*31 + 98 = 3105.
		 */
		public int hashCode( char[] value )
		  {
		    int h = 0;

		      for ( int i=0; i<value.length; ++i )
		        h = 31*h + value[i];

		      return h;
		  }

	}

}
