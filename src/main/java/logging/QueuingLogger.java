/*
 * Takes the place of a logger: each log call becomes a LoggingEvent appended to a queue the caller
 * supplies, and nothing is written. The delegate is stored on each event, and its name is read
 * once at construction. Every message passes through enqueueWithThrowable into enqueue.
 */
package logging;

import java.util.Queue;

import lp.b_2;
import lp.d_2;
import org.slf4j.helpers.e_2;

public class QueuingLogger implements b_2 {

    e_2 delegate;
    String loggerName;
    Queue<LoggingEvent> events;


    public QueuingLogger(e_2 delegate, Queue<LoggingEvent> events){
        this.delegate = delegate;
        this.loggerName = delegate.getName();
        this.events = events;

    }



    /**
     * Captures the time and the calling thread's name at the moment of the call, so the queued
     * event keeps when and where it was logged even if it is handled later.
     */
    private void enqueue(Level level, d_2 marker, String msg, Object[] argArray, Throwable t) {
        LoggingEvent e = new LoggingEvent();
        e.setTimeStamp(System.currentTimeMillis());
        e.setLevel(level);
        e.setLogger(delegate);
        e.setLoggerName(loggerName);
        e.setMarker(marker);
        e.setMessage(msg);
        e.setThreadName(Thread.currentThread().getName());
        e.setArgumentArray(argArray);
        e.setThrowable(t);

        events.add(e);
    }

    /**
     * No argument array is passed, so events from these methods always carry a null argArray.
     */
    private void enqueueWithThrowable(Level level, d_2 marker, String msg, Throwable t) {
        enqueue(level, marker, msg, null, t);
    }

    /**
     * Calls without a throwable pass null both for it and for the marker.
     */
    @Override
    public void debug(String message) {
        enqueueWithThrowable(Level.DEBUG, null, message, null);
    }

    @Override
    public void error(String message) {
        enqueueWithThrowable(Level.ERROR, null, message, null);
    }

    @Override
    public String getName() {
        return loggerName;
    }

    @Override
    public void info(String message) {
        enqueueWithThrowable(Level.INFO, null, message, null);

    }

    @Override
    public void trace(String message) {
        enqueueWithThrowable(Level.TRACE, null, message, null);

    }

    @Override
    public void warn(String message) {
        enqueueWithThrowable(Level.WARN, null, message, null);
    }

    @Override
    public void error(String message, Throwable t) {
        enqueueWithThrowable(Level.ERROR, null, message, t);

    }

    @Override
    public void warn(String message, Throwable t) {
        enqueueWithThrowable(Level.WARN, null, message, t);
    }


    /**
     * Each shown enabled check returns true, so calls guarded by them always reach the queue.
     */
    @Override
    public boolean isDebugEnabled() {
        return true;
    }


    @Override
    public boolean isErrorEnabled() {
        return true;

    }


    @Override
    public boolean isInfoEnabled() {
        return true;

    }


    @Override
    public boolean isWarnEnabled() {
        return true;
    }


}
