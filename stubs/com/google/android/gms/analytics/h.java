// Stand-in for the analytics SDK: screen view hit builder with custom dimensions.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class h {
    private final Map<String, String> hit = new HashMap<>();

    public h() {
        hit.put("&t", "screenview");
    }

    public h a(int index, String dimension) {
        hit.put("&cd" + index, dimension);
        return this;
    }

    public Map<String, String> a() {
        return new HashMap<>(hit);
    }
}
