// Stand-in for the processor's class library.
package de.pellevel;

public class PellevelSystem {
    public static void UncheckedExceptionHandler() {
        while (true) {
        }
    }
}
