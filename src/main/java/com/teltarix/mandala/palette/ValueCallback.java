/*
 * Single-method callback interface that reports a changed int value.
 */
package com.teltarix.mandala.palette;

public interface ValueCallback {
    public void onValueChanged(int value);
}
