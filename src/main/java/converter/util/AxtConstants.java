/*
 * Holds the layout constants and startup data for the AXT format: header field offsets, table
 * entry widths, a code for each primitive type string, and fixed class and method names.
 * startUpCode fills two 16 bit indices into the nine-byte STARTUPCODE template. ClInitTree reads
 * STATIC_INIT_ORDER to move the listed classes to the front of the static initializer order. The
 * static blocks fill every collection when the class loads, so the collections are complete before
 * any caller reads them.
 */
package converter.util;

import converter.classloader.test.Pair;
import converter.classloader.util.JcfConstants;
import converter.classloader.util.UnsignedConverter;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.bcel.Const;
import org.apache.bcel.generic.Type;

public class AxtConstants {

	public static final int HEADER_SIZE = 72;
	public static final int CLASS_TABLE_ENTRY_WIDTH = 12; //bytes
	public static final int METHOD_TABLE_ENTRY_WIDTH = 16; //bytes
	public static final int IMPLEMENTED_INTERFACES_ENTRY_WIDTH = 1; //word
	public static final int INTERFACE_TABLE_ENTRY_WIDTH = 2; //bytes
	public static final int EXCEPTION_TABLE_ENTRY_WIDTH = 8; //bytes
	public static final int FIELD_TABLE_ENTRY_WIDTH = 4; //bytes
	public static final int HANDLE_TABLE_ENTRY_WIDTH = 16; //bytes
	
	//HEADER OFFSETS
	public static final int HEADER_MAGIC_OFFSET = 0;
    /**
     * Byte offsets within the header, counted from the magic number at 0; consecutive fields here
     * are 4 bytes apart, and all of them lie below HEADER_SIZE.
     */
    public static final int AXT_HEADER_CTINAMETABLE_OFFSET_ADDRESS = 4;
    public static final int AXT_HEADER_CLASSTABLE_OFFSET_ADDRESS = 8;
    public static final int AXT_HEADER_METHODTABLE_OFFSET_ADDRESS = 12;
    public static final int AXT_HEADER_STATICMETHODTABLE_OFFSET_ADDRESS = 16;
    public static final int AXT_HEADER_EXCEPTIONTABLE_OFFSET_ADDRESS = 20;
    public static final int AXT_HEADER_IMPLEMENTEDINTERFACES_OFFSET_ADDRESS = 24;
    public static final int AXT_HEADER_INTERFACESTABLE_OFFSET_ADDRESS = 28;
    public static final int AXT_HEADER_NUMBERPOOL_OFFSET_ADDRESS = 32;
    public static final int AXT_HEADER_CODE_OFFSET_ADDRESS = 36;
    public static final int AXT_HEADER_HEAP_OFFSET_ADDRESS = 40;
    public static final int AXT_HEADER_HANDLETABLE_OFFSET_ADDRESS = 44;
    public static final int AXT_HEADER_AXTSIZE_ADDRESS = 48;
    public static final int AXT_HEADER_MAIN_METHOD_INDEX_OFFSET = 52;
    public static final int AXT_HEADER_INTERFACES_AND_ARRAY_TYPES_OFFSET_ADDRESS = 56;
    public static final int AXT_HEADER_UNCHECKED_EXCEPTION_HANDLER_AMTI_OFFSET = 64;
    public static final int AXT_HEADER_GCINFO_OFFSET_ADDRESS = 68;
    
    //table of primitive types
    public static final HashMap<String, Integer> PRIMITIVE_CODING = new HashMap<String, Integer>(); 
    
    /**
     * A code is a list position: the first element of JcfConstants.PRIMITIVES gets 0, the second
     * 1, and so on. Keys are each element's toString, so a lookup must use exactly that text.
     */
    static
    {
    	for(int i = 0; i < JcfConstants.PRIMITIVES.size(); i++)
    	{
    		PRIMITIVE_CODING.put(JcfConstants.PRIMITIVES.get(i).toString(), i);
    	}
    }
    
    public static int getPrimitiveCode(String type)
    {
    	// Checking first avoids unboxing the null that get returns for a missing key. Any string
    	// that is not a key yields -1 instead.
    	if (PRIMITIVE_CODING.containsKey(type))
    	{
    		return PRIMITIVE_CODING.get(type);
    	}
    	return -1;
    }
    
    public final static ArrayList<String> ESSENTIAL_CLASSES = new ArrayList<String>();
    
    static {
    	ESSENTIAL_CLASSES.add("java/lang/String");
    	ESSENTIAL_CLASSES.add("[Ljava/lang/String");
    	ESSENTIAL_CLASSES.add("java/lang/Cloneable");
    }
    
    //startup code: three instructions, each an opcode followed by a 16 bit index
    public static byte[] STARTUPCODE = {
			(byte)AxtByteCode.LDC_HANDLE, 0x00, 0x00,
			(byte)AxtByteCode.INVOKESTATIC_QUICK, 0x00, 0x00,
			(byte)Const.GOTO, 0x00, 0x00};
	
	/**
	 * Always 9: three one-byte opcodes, each followed by a two-byte index.
	 */
	public static final int STARTUPCODE_LENGTH = STARTUPCODE.length;
	
    /**
     * Writes the main args handle into the first and the main index into the second instruction.
     */
    public static byte[] startUpCode(int mainIndex, int mainArgsHandle)
    {
    	// wrap uses STARTUPCODE itself as the backing array, so the writes below change the static
    	// template. bb.array() returns that same array, and each call overwrites the indices
    	// written by the previous call.
    	ByteBuffer bb = ByteBuffer.wrap(STARTUPCODE);
    	// Position 1 is the operand of the first instruction and position 4 that of the second.
    	// putShort writes big endian, so a handle of 0x0102 puts 0x01 at byte 1 and 0x02 at byte
    	// 2.
    	bb.position(1);
    	bb.putShort(UnsignedConverter.intToShort(mainArgsHandle));
    	bb.position(4);
    	bb.putShort(UnsignedConverter.intToShort(mainIndex));
    	
    	return bb.array();
    }
	
	//startup
	public static final String CLASSNAME_AMIDARSYSTEM = "de/pellevel/PellevelSystem";
	public static final String CLASSNAME_SCHEDULER = "de/pellevel/scheduler/Scheduler";
	public static final Type SCHEDULER_TYPE = Type.getType("L" + CLASSNAME_SCHEDULER + ";");
	public static final String INSTANCE_METHOD_NAME = "Instance";
	/**
	 * Each pair holds a method name and its JVM descriptor; (Ljava/lang/Thread;)V takes one Thread
	 * and returns void.
	 */
	public static final Pair<String, String> THREAD_RUN_WRAPPER = new Pair<String, String>("ThreadRunWrapper", "(Ljava/lang/Thread;)V"); 
	public static final String MONITOR_ENTER_METHOD_NAME = "MonitorEnter";
	public static final String MONITOR_EXIT_METHOD_NAME = "MonitorExit";
	public static final Pair<String, String> EXCEPTION_HANDLER = new Pair<String, String>("UncheckedExceptionHandler", "()V"); 
	
	/**
	 * ClInitTree.sortForcedClInits reads this list. Listed classes that are absent from its result
	 * are ignored there.
	 */
	public static final ArrayList<String> STATIC_INIT_ORDER = new ArrayList<String>();
	
	//classes whose static initializers are forced to run first, in this order
	static{
		STATIC_INIT_ORDER.add("java/lang/Number");
		STATIC_INIT_ORDER.add("java/lang/System");
		STATIC_INIT_ORDER.add("de/pellevel/PellevelSystem");
		STATIC_INIT_ORDER.add("spec/benchmarks/_202_jess/jess/RU");
		STATIC_INIT_ORDER.add("java/lang/String");
		STATIC_INIT_ORDER.add("spec/benchmarks/_213_javac/Identifier");
		STATIC_INIT_ORDER.add("spec/benchmarks/_213_javac/Constants");
		STATIC_INIT_ORDER.add("java/io/File");
		STATIC_INIT_ORDER.add("java/lang/Class");
	}
	
	public static final ArrayList<String> FORCED_ARRAY_TYPES = new ArrayList<String>();
}
