/*
 * Printing with no target given, to a MyWriter, or to a stream.
 */
package converter.classloader.test;

import java.io.PrintStream;

public interface Printable {

	void print();

	void print(MyWriter writer);

	void print(PrintStream out);
}
