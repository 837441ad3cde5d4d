/*
 * Builds strings of a fixed length, each character drawn uniformly from 62 letters and digits by
 * SecureRandom.
 */
package app.util;

import java.security.SecureRandom;

public class RandomStringGenerator {
    private static final String SYMBOLS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    private final SecureRandom random = new SecureRandom();
    /**
     * One buffer is reused on every call; its length is fixed at construction.
     */
    private final char[] buf;

    public RandomStringGenerator(int length) {
        buf = new char[length];
    }

    public String nextString() {
        for (int i = 0; i < buf.length; i++) {
            buf[i] = SYMBOLS.charAt(random.nextInt(SYMBOLS.length()));
        }
        return new String(buf);
    }
}
