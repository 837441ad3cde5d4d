// Stand-in for the analytics SDK: the exception reporter. Sends a fatal exception hit with the
// parser's description to the tracker, then hands the exception to the previous handler.
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class ExceptionReporter implements Thread.UncaughtExceptionHandler {
    private final Tracker tracker;
    private final Thread.UncaughtExceptionHandler previous;
    private ExceptionParser parser;

    public ExceptionReporter(Tracker tracker, Thread.UncaughtExceptionHandler previous, Context context) {
        this.tracker = tracker;
        this.previous = previous;
    }

    public void setExceptionParser(ExceptionParser parser) {
        this.parser = parser;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable t) {
        Map<String, String> hit = new HashMap<>();
        hit.put("&t", "exception");
        hit.put("&exd", parser != null ? parser.getDescription(thread.getName(), t) : t.toString());
        hit.put("&exf", "1");
        tracker.send(hit);
        if (previous != null) {
            previous.uncaughtException(thread, t);
        }
    }
}
