/*
 * Holds one captured log call: its level, marker, logger and logger name, thread name, message,
 * arguments, time and throwable. The fields are filled through setters, as QueuingLogger does when
 * it records a call. They are package-visible, and only the logger has a getter.
 */
package logging;

import lp.d_2;
import org.slf4j.helpers.e_2;

public class LoggingEvent implements LogEventSink {
    Level level;
    d_2 marker;
    String loggerName;
    e_2 logger;
    String threadName;
    String message;
    Object[] argumentArray;
    /**
     * Milliseconds since the epoch, taken from System.currentTimeMillis when QueuingLogger records
     * the event.
     */
    long timeStamp;
    Throwable throwable;


    public e_2 getLogger() {
        return logger;
    }



    public void setArgumentArray(Object[] argumentArray) {
        this.argumentArray = argumentArray;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public void setLogger(e_2 logger) {
        this.logger = logger;
    }

    public void setLoggerName(String loggerName) {
        this.loggerName = loggerName;
    }

    public void setMarker(d_2 marker) {
        this.marker = marker;
    }

    public void setMessage(String message){
        this.message = message;
    }

    public void setThreadName(String threadName) {
        this.threadName = threadName;
    }

    public void setThrowable(Throwable throwable) {
        this.throwable = throwable;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }
}
