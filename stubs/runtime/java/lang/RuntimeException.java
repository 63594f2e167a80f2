// Stand-in for the processor's class library.
package java.lang;

public class RuntimeException extends Exception {
    public RuntimeException(String message) {
        super(message);
    }
}
