package converter.axt.contents.datasection;

import converter.classloader.util.UnsignedConverter;

import org.apache.bcel.classfile.ConstantUtf8;
import org.apache.bcel.generic.ConstantPoolGen;

/**
 * One constant pool for all classes; each constant stands in it once.
 */
public class JoinedPool extends ConstantPoolGen {

	public String getUtf8(short index) {
		return ((ConstantUtf8) getConstant(UnsignedConverter.shortToInt(index))).getBytes();
	}
}
