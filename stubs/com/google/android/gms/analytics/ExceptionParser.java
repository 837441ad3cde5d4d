// Stand-in for the analytics SDK: turns an uncaught exception into the description that is reported.
package com.google.android.gms.analytics;

public interface ExceptionParser {
    String getDescription(String threadName, Throwable t);
}
