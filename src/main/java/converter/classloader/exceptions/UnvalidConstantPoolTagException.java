/*
 * Checked exception that holds only its message; it adds nothing else.
 */
package converter.classloader.exceptions;

public class UnvalidConstantPoolTagException extends Exception {

	public UnvalidConstantPoolTagException(String message) {
		super(message);
	}
}
