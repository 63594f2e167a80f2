/*
 * Checked exception that holds only its message; it adds nothing else.
 */
package converter.exceptions;

public class ByteCodeResolveException extends Exception {

	public ByteCodeResolveException(String message) {
		super(message);
	}
}
