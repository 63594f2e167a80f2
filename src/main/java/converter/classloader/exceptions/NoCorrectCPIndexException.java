/*
 * Raised by getTextFromClassEntry when the index has no class entry.
 */
package converter.classloader.exceptions;

public class NoCorrectCPIndexException extends Exception {

	public NoCorrectCPIndexException(String message) {
		super(message);
	}
}
