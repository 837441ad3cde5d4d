/*
 * Handles the yes button of the discard-changes overlay that PageOpenListener shows. It opens the
 * chosen page, selects the fill tool, removes the overlay and closes the previous painting's
 * timing with analytics End and Start events. All state it touches lives on the activity reached
 * through selectListener.
 */
package com.teltarix.mandala;

import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.teltarix.mandala.lite.R;
import com.teltarix.mandala.theme.BookItem;

class ConfirmOpenListener implements View.OnClickListener {
    final PageOpenListener selectListener;
    final String key;
    final RelativeLayout layout;
    final View view;

    ConfirmOpenListener(PageOpenListener selectListener, String key, RelativeLayout layout, View view) {
        this.selectListener = selectListener;
        this.key = key;
        this.layout = layout;
        this.view = view;
    }

    @Override
    public void onClick(View view) {
        // The key must be known to bookProvider; for an unknown key findItem gives null and
        // item.picture fails.
        BookItem item = selectListener.activity.bookProvider.findItem(key);
        selectListener.activity.currentBookId = key;
        selectListener.activity.paintView.clearPicture(true);
        selectListener.activity.paintView.loadPictureResource(item.picture);
        selectListener.activity.paintView.setLock(item.lock);
        selectListener.activity.resetToolIcon();
        // fill tool
        selectListener.activity.paintView.tool = 5;
        selectListener.fillButton.setBackgroundResource(R.drawable.ico_tool_fill_s);
        // Removes the overlay inflated by PageOpenListener so the newly loaded page is visible.
        layout.removeView(this.view);
        // Whole seconds are added by integer division: 90500 ms since startTimeMillis adds 90.
        selectListener.activity.secondsSpent += (System.currentTimeMillis() - selectListener.activity.startTimeMillis) / 1000;
        HitBuilders.EventBuilder endEvent = new HitBuilders.EventBuilder();
        endEvent.setCategory("Paint");
        endEvent.setAction("End");
        endEvent.setLabel(key);
        endEvent.setValue(selectListener.activity.secondsSpent);
        selectListener.activity.tracker.send(endEvent.build());
        // Resetting both values makes the next End event measure only the time spent on this page.
        selectListener.activity.secondsSpent = 0;
        selectListener.activity.startTimeMillis = System.currentTimeMillis();
        HitBuilders.EventBuilder startEvent = new HitBuilders.EventBuilder();
        startEvent.setCategory("Paint");
        startEvent.setAction("Start");
        startEvent.setLabel(key);
        selectListener.activity.tracker.send(startEvent.build());
    }
}
