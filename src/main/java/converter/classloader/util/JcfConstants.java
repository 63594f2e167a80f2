/*
 * Shared constants: primitive types placed so that a newarray code minus 4 is the index, for
 * example 10 - 4 = 6, which is INT; and the static initializer's name and signature.
 */
package converter.classloader.util;

import converter.classloader.test.Pair;

import java.util.Arrays;
import java.util.List;

import org.apache.bcel.generic.BasicType;
import org.apache.bcel.generic.Type;

public class JcfConstants {

	/**
	 * In the order of the newarray type codes 4 to 11.
	 */
	public static final List<BasicType> PRIMITIVES = Arrays.asList(Type.BOOLEAN,
			Type.CHAR, Type.FLOAT, Type.DOUBLE, Type.BYTE, Type.SHORT, Type.INT,
			Type.LONG);

	public static final Pair<String, String> STATIC_INIT_IDENTIFIER = new Pair<String, String>(
			"<clinit>", "()V");
}
