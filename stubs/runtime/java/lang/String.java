// Stand-in for the processor's class library.
package java.lang;

public final class String {
    char[] value;
    int hash;
    int count;
    int offset;

    public String(int length) {
        value = new char[length];
        count = length;
    }
}
