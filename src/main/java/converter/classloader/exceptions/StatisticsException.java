/*
 * Checked exception that holds only its message; it adds nothing else.
 */
package converter.classloader.exceptions;

public class StatisticsException extends Exception {

	public StatisticsException(String message) {
		super(message);
	}
}
