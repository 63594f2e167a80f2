/*
 * Checked exception that holds only its message; it adds nothing else.
 */
package converter.classloader.exceptions;

public class ReadInException extends Exception {

	public ReadInException(String message) {
		super(message);
	}
}
