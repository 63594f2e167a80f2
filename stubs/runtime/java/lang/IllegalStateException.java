// Stand-in for the processor's class library.
package java.lang;

public class IllegalStateException extends RuntimeException {
    public IllegalStateException(String message) {
        super(message);
    }
}
