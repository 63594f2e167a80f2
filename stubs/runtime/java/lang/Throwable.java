// Stand-in for the processor's class library.
package java.lang;

public class Throwable {
    String message;

    public Throwable(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
