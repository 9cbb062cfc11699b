/*
 * Forwards java.util.logging records to the Android log. Each record is filtered with the
 * handler's own isLoggable, given a tag taken from the logger name, and formatted with its
 * parameters filled in. Any throwable's stack trace is appended, and the level is mapped to an
 * Android priority. Nothing is buffered, so flush and close have no work to do.
 */
package app.upnp.logging;

import android.util.Log;

import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;

/**
 * Handler for java.util.logging (the UPnP library's log) that writes each record to the Android
 * log, tagged with the logger's last name segment and at the matching priority.
 */
public class DefaultLogHandler extends Handler {
    /**
     * Tags are capped at 23 characters, the length that older Android versions accept for a log
     * tag.
     */
    private static final int MAX_TAG_LENGTH = 23;
    private final Formatter formatter = new SimpleFormatter();

    @Override
    public void publish(LogRecord record) {
        // isLoggable checks this handler's level and filter, so records below them are dropped
        // here.
        if (record == null || !isLoggable(record)) {
            return;
        }
        String name = record.getLoggerName() == null ? "null" : record.getLoggerName();
        // For a name like "org.fourthline.cling.Router" the tag is "Router"; a name without a dot
        // is used whole, because lastIndexOf gives -1.
        String tag = name.substring(name.lastIndexOf('.') + 1);
        if (tag.length() > MAX_TAG_LENGTH) {
            // The end of the tag is kept: a 30-character segment loses its first 7 characters.
            tag = tag.substring(tag.length() - MAX_TAG_LENGTH);
        }
        // formatMessage fills the record's parameters into its message only; the date and level
        // line of a full SimpleFormatter output is left out.
        String message = formatter.formatMessage(record);
        if (record.getThrown() != null) {
            message = message + "\n" + Log.getStackTraceString(record.getThrown());
        }
        Log.println(priority(record.getLevel()), tag, message);
    }

    private static int priority(Level level) {
        int value = level.intValue();
        // The thresholds are SEVERE 1000 to ERROR, WARNING 900 to WARN, and INFO 800 to INFO.
        // CONFIG (700), FINE (500) and anything lower map to DEBUG.
        if (value >= Level.SEVERE.intValue()) {
            return Log.ERROR;
        } else if (value >= Level.WARNING.intValue()) {
            return Log.WARN;
        } else if (value >= Level.INFO.intValue()) {
            return Log.INFO;
        }
        return Log.DEBUG;
    }

    @Override
    public void flush() {
    }

    @Override
    public void close() {
    }
}
