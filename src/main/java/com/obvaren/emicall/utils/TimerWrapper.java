package com.obvaren.emicall.utils;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

/**
 * One-shot timers of the SIP stack by id: schedule starts one, and when it fires (or is
 * removed) it is dropped from the table.
 */
public final class TimerWrapper {

    static TimerWrapper instance;

    /**
     * One Timer, and so one thread, per id; read and changed only under this object's lock.
     */
    final Map<Integer, Timer> timers = new HashMap<Integer, Timer>();

    private TimerWrapper() {
    }

    public static synchronized TimerWrapper create() {
        if (instance == null) {
            instance = new TimerWrapper();
        }
        return instance;
    }

    public synchronized void schedule(int id, long delayMs) {
        // A repeated id replaces its pending timer instead of firing twice.
        removeTimer(id);
        // Daemon thread, so a pending timer doesn't keep the process alive.
        Timer timer = new Timer("Timer-" + id, true);
        timers.put(id, timer);
        timer.schedule(new TimerWrapperTask(this, id), delayMs);
    }

    public synchronized void removeTimer(int id) {
        Timer timer = timers.remove(id);
        if (timer != null) {
            timer.cancel();
        }
    }
}
