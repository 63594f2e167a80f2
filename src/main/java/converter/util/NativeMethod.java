/*
 * Pairs a method, identified by class name, method name and descriptor, with a one-byte opcode.
 * isMethod matches only when all three strings are equal by equals, so names and descriptors must
 * match exactly.
 */
package converter.util;

public class NativeMethod{
	
	private String className;
	private String methodName;
	private String descriptor;
	private byte opCode;
	
	public NativeMethod(String className, String methodName, String desc, byte opCode){
		this.className = className;
		this.methodName = methodName;
		this.descriptor = desc;
		this.opCode = opCode;
	}
	
	public String getClassName() {
		return className;
	}

	public String getDescriptor() {
		return descriptor;
	}

	public String getMethodName() {
		return methodName;
	}

	public byte getOpCode() {
		return opCode;
	}
	
	public boolean isMethod(String className, String methodName, String descriptor){
		return this.className.equals(className) 
			&& this.methodName.equals(methodName)
			&& this.descriptor.equals(descriptor);
	}
}
