/*
 * Checked exception that holds only its message; it adds nothing else.
 */
package converter.exceptions;

public class NotAByteCodeException extends Exception {

	public NotAByteCodeException(String message) {
		super(message);
	}
}
