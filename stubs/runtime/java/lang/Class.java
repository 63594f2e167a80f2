// Stand-in for the processor's class library.
package java.lang;

public final class Class {
    static Class[] classes;
    String name;
    int index;

    public String getName() {
        return name;
    }
}
