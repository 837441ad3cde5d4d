// Stand-in for the ads SDK: the banner ad size (e.g. = 320 x 50 dp banner).
package com.google.android.gms.ads;

public final class e {
    public static final e g = new e(320, 50);

    public final int width;
    public final int height;

    private e(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
