/*
 * Checked exception that holds only its message; it adds nothing else.
 */
package converter.classloader.exceptions;

public class FileNotInJarException extends Exception {

	public FileNotInJarException(String message) {
		super(message);
	}
}
