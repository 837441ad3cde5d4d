package com.teltarix.mandala.theme;

// One fill on the canvas: its seed point, the colour it replaced and the brush colour it used.
public class PixelAction {
    public final int x;
    public final int y;
    public final int color;
    public final int brushColor;

    public PixelAction(int x, int y, int color, int brushColor) {
        this.x = x;
        this.y = y;
        this.color = color;
        this.brushColor = brushColor;
    }
}
