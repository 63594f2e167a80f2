/*
 * Wraps a prepared BCEL class and gives its names in the converter's form: slash-separated, with
 * array names lacking the trailing ';'. The class name, whether it is an array and its element
 * class all come from the this-class constant pool entry, read through ConstantPoolEntryCreator.
 */
package converter.classloader.classfileinformations;

import converter.classloader.classfileinformations.constantpoolentries.ConstantPoolEntryCreator;
import converter.classloader.exceptions.NoCorrectCPIndexException;
import converter.classloader.util.JcfConstants;

import java.util.ArrayList;

import org.apache.bcel.classfile.ConstantPool;
import org.apache.bcel.classfile.JavaClass;
import org.apache.bcel.classfile.Method;

/**
 * A loaded class, wrapping its prepared BCEL class.
 */
public class ClassFile {

	private JavaClass javaClass;

	public ClassFile(JavaClass javaClass) {
		this.javaClass = javaClass;
	}

	public JavaClass getJavaClass() {
		return javaClass;
	}

	public ConstantPool getCp() {
		return javaClass.getConstantPool();
	}

	public short getThisClassIndex() {
		// Cast to short; getTextFromClassEntry reads the index back unsigned.
		return (short) javaClass.getClassNameIndex();
	}

	public short getSuperClassIndex() {
		return (short) javaClass.getSuperclassNameIndex();
	}

	public String getClassName() {
		try {
			return ConstantPoolEntryCreator.getTextFromClassEntry(getCp(),
					getThisClassIndex());
		} catch (NoCorrectCPIndexException e) {
			// A this-class index without a class entry becomes an unchecked IllegalStateException.
			throw new IllegalStateException(e);
		}
	}

	public boolean isArray() {
		return getClassName().startsWith("[");
	}

	/**
	 * The class that an array of references holds: "java/lang/String" for "[Ljava/lang/String",
	 * "[I" for "[[I"; null for other classes and for arrays of primitives.
	 */
	public String getElementClass() {
		String name = getClassName();
		return name.startsWith("[L") ? name.substring(2) : name.startsWith("[[") ? name
				.substring(1) : null;
	}

	public boolean isInterface() {
		return javaClass.isInterface();
	}

	public boolean hasStaticInit() {
		// Looks for the static initializer "<clinit>" with signature "()V".
		return getMethod(JcfConstants.STATIC_INIT_IDENTIFIER.getLeft(),
				JcfConstants.STATIC_INIT_IDENTIFIER.getRight()) != null;
	}

	/**
	 * Returns the first method with that name and signature, or null when there is none.
	 */
	public Method getMethod(String name, String signature) {
		for (Method m : javaClass.getMethods()) {
			if (m.getName().equals(name) && m.getSignature().equals(signature)) {
				return m;
			}
		}
		return null;
	}

	/**
	 * The superclass (none for java/lang/Object), then the direct interfaces.
	 */
	public ArrayList<String> getSuperTypes() {
		ArrayList<String> types = new ArrayList<String>();
		// Index 0 means no superclass, which is the case for java/lang/Object only.
		if (getSuperClassIndex() != 0) {
			// BCEL gives dotted names, so they are turned into the slash form used for class names
			// here.
			types.add(javaClass.getSuperclassName().replace('.', '/'));
		}
		for (String i : javaClass.getInterfaceNames()) {
			types.add(i.replace('.', '/'));
		}
		return types;
	}
}
