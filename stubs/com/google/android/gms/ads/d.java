// Stand-in for the ads SDK: an ad request and its builder (a_2) that collects test device ids.
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

public class d {
    public final List<String> testDevices;

    d(List<String> testDevices) {
        this.testDevices = testDevices;
    }

    public static class a_2 {
        private final List<String> testDevices = new ArrayList<>();

        public a_2 b(String testDevice) {
            testDevices.add(testDevice);
            return this;
        }

        public d a() {
            return new d(new ArrayList<>(testDevices));
        }
    }
}
