// Stand-in for the processor's class library.
package de.pellevel.scheduler;

import de.pellevel.PellevelSystem;

public class Scheduler {
    private static Scheduler instance = new Scheduler();

    public static Scheduler Instance() {
        return instance;
    }

    public void MonitorEnter(Object o) {
    }

    public void MonitorExit(Object o) {
    }

    public static void ThreadRunWrapper(Thread t) {
        try {
            t.run();
        } catch (RuntimeException e) {
            PellevelSystem.UncheckedExceptionHandler();
        }
    }
}
