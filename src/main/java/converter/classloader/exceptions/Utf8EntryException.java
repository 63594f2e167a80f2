/*
 * Checked exception that holds only its message; it adds nothing else.
 */
package converter.classloader.exceptions;

public class Utf8EntryException extends Exception {

	public Utf8EntryException(String message) {
		super(message);
	}
}
