/*
 * Routes log lines from anywhere in the framework through one shared instance to registered
 * listeners; nothing is delivered until setActive(true), and each listener filters by level and
 * origin in check before traceOcurred receives the line.
 */
package br.com.tellevia.framework.mobile.log;

import br.com.tellevia.framework.mobile.log.listeners.ITraceListener;

import java.util.Date;
import java.util.concurrent.CopyOnWriteArrayList;

/** Log do framework: entrega cada linha aos ouvintes registrados que a aceitam. */
public final class TelleviaLogger {

    private static final TelleviaLogger REFERENCE = new TelleviaLogger();

    private final CopyOnWriteArrayList<ITraceListener> listeners = new CopyOnWriteArrayList<>();
    private volatile boolean active;

    public static TelleviaLogger getReference() {
        return REFERENCE;
    }

    public void addTraceListener(ITraceListener listener) {
        // addIfAbsent keeps a listener from being registered twice, so it never receives the same
        // line twice.
        listeners.addIfAbsent(listener);
    }

    public void removeTraceListener(ITraceListener listener) {
        listeners.remove(listener);
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void log(int level, String origem, String message) {
        if (!active) {
            return;
        }
        Date date = new Date();
        for (ITraceListener listener : listeners) {
            if (listener.check(level, origem)) {
                listener.traceOcurred(level, origem, message, date);
            }
        }
    }
}
