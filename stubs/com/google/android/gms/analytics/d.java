// Stand-in for the analytics SDK: d.a(context) is GoogleAnalytics.getInstance(context).
package com.google.android.gms.analytics;

import android.content.Context;

public class d {
    public static GoogleAnalytics a(Context context) {
        return GoogleAnalytics.getInstance(context);
    }
}
