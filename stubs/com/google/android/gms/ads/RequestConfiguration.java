// Stand-in for the ads SDK: the global request configuration and its builder.
package com.google.android.gms.ads;

public class RequestConfiguration {
    public Builder toBuilder() {
        return new Builder();
    }

    public static class Builder {
        public RequestConfiguration build() {
            return new RequestConfiguration();
        }
    }
}
