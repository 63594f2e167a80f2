/*
 * Checked exception that holds only its message; it adds nothing else.
 */
package converter.exceptions;

public class ParsingByteCodeException extends Exception {

	public ParsingByteCodeException(String message) {
		super(message);
	}
}
