/*
 * Wraps a java.util.logging Logger named after a class. Debug, begin and end lines go out at FINE,
 * info at INFO, and errors at SEVERE.
 */
package org.evtara.util;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Logging for one class; begin, end and debug lines are logged at FINE.
 */
public class LogUtils {

    private final Logger logger;

    private LogUtils(Logger logger) {
        this.logger = logger;
    }

    public static LogUtils getLogger(Class<?> loggingClass) {
        return new LogUtils(Logger.getLogger(loggingClass.getName()));
    }

    public boolean isDebugEnabled() {
        // FINE is the level that controls every debug, logBegin and logEnd line.
        return logger.isLoggable(Level.FINE);
    }

    public void logBegin(String methodName) {
        debug(methodName, "begin");
    }

    public void logEnd(String methodName) {
        debug(methodName, "end");
    }

    /**
     * Logs the parts joined together.
     */
    public void debug(String... parts) {
        // The check skips joining the parts when FINE is off.
        if (isDebugEnabled()) {
            // The parts are joined with no separator; String.join writes a null part as "null".
            logger.fine(String.join("", parts));
        }
    }

    public void info(String message) {
        logger.info(message);
    }

    public void error(String message) {
        logger.severe(message);
    }

    public void error(String message, Throwable throwable) {
        logger.log(Level.SEVERE, message, throwable);
    }
}
