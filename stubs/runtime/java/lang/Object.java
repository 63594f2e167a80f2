// Stand-in for the processor's class library.
package java.lang;

public class Object {
    public Object() {
    }
}
