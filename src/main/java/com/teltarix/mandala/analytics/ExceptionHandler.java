package com.teltarix.mandala.analytics;

import android.content.Context;

import com.google.android.gms.analytics.ExceptionParser;

import java.util.Collection;

// Describes an uncaught exception for the analytics exception reporter: the exception, its
// thread and the first stack frame in the app's own packages.
public class ExceptionHandler implements ExceptionParser {
    final String appPackage;
    final Collection<String> otherPackages;

    public ExceptionHandler(Context context, Collection<String> otherPackages) {
        this.appPackage = context.getClass().getPackage().getName();
        this.otherPackages = otherPackages;
    }

    @Override
    public String getDescription(String threadName, Throwable t) {
        String description = t.toString() + " (thread " + threadName + ")";
        for (StackTraceElement frame : t.getStackTrace()) {
            if (frame.getClassName().startsWith(appPackage)
                    || (otherPackages != null && otherPackages.contains(frame.getClassName()))) {
                return description + " at " + frame;
            }
        }
        return description;
    }
}
