/*
 * Raised by Classloader when a named class cannot be opened from the class path.
 */
package converter.classloader.exceptions;

public class ClassNotInClassPathException extends Exception {

	public ClassNotInClassPathException(String message) {
		super(message);
	}
}
