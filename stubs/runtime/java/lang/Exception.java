// Stand-in for the processor's class library.
package java.lang;

public class Exception extends Throwable {
    public Exception(String message) {
        super(message);
    }
}
