package com.teltarix.mandala;

import android.view.View;
import android.widget.RelativeLayout;

import com.teltarix.mandala.palette.ColorPaletteView;

/**
 * Shows the palette overlay and gives the overlay a click listener that confirms the palette
 * choice and hides it again, so one tap opens and the next closes.
 */
class OverlayShowListener implements View.OnClickListener {
    final RelativeLayout overlay;
    final ColorPaletteView palette;

    OverlayShowListener(ActBabypaint activity, RelativeLayout overlay, ColorPaletteView palette) {
        this.overlay = overlay;
        this.palette = palette;
    }

    @Override
    public void onClick(View view) {
        overlay.setVisibility(View.VISIBLE);
        // A new hide listener replaces the overlay's previous one on every show.
        overlay.setOnClickListener(new OverlayHideListener(this));
    }
}
