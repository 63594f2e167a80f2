// Stand-in for the processor's class library.
package java.lang;

public interface Cloneable {
}
