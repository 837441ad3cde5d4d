// Stand-in for the ads SDK: the global ads entry point that keeps the request configuration
// (a() gets it, a(config) sets it; Config.d() opens a builder, Builder.a() builds a Config).
package com.google.android.gms.ads;

public class j {
    private static Config config = new Config();

    public static Config a() {
        return config;
    }

    public static void a(Config configuration) {
        config = configuration;
    }

    public static class Config {
        public Builder d() {
            return new Builder();
        }
    }

    public static class Builder {
        public Config a() {
            return new Config();
        }
    }
}
