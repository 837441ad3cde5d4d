/*
 * Closes the palette overlay: the palette's current selection is confirmed first and only then is
 * the overlay hidden.
 */
package com.teltarix.mandala;

import android.view.View;

class OverlayHideListener implements View.OnClickListener {
    final OverlayShowListener showListener;

    OverlayHideListener(OverlayShowListener showListener) {
        this.showListener = showListener;
    }

    @Override
    public void onClick(View view) {
        showListener.palette.confirmSelection();
        showListener.overlay.setVisibility(View.GONE);
    }
}
