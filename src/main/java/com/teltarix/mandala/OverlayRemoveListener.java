package com.teltarix.mandala;

import android.view.View;
import android.widget.RelativeLayout;

import app.util.ImmersiveMode;

import com.teltarix.mandala.lite.R;

/**
 * Removes its stored view from the layout when clicked, not the clicked view, and then puts the
 * activity back into immersive mode using the bg view.
 */
class OverlayRemoveListener implements View.OnClickListener {
    final PageOpenListener selectListener;
    final RelativeLayout layout;
    final View view;

    OverlayRemoveListener(PageOpenListener selectListener, RelativeLayout layout, View view) {
        this.selectListener = selectListener;
        this.layout = layout;
        this.view = view;
    }

    @Override
    public void onClick(View view) {
        layout.removeView(this.view);
        ImmersiveMode.setImmersive(selectListener.activity, R.id.bg);
    }
}
