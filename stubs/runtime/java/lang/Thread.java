// Stand-in for the processor's class library.
package java.lang;

public class Thread {
    public void run() {
    }
}
