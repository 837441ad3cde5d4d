/*
 * Opens a book page when a grid item is chosen. If the paint view holds unsaved changes it first
 * shows a yes/no overlay: no removes the overlay and yes hands off to ConfirmOpenListener, which
 * repeats the direct-open steps. The direct path loads the page, selects the fill tool and sends
 * analytics End and Start events, timed by the activity's secondsSpent and startTimeMillis.
 */
package com.teltarix.mandala;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.pager.PageEditListener;

import com.google.android.gms.analytics.HitBuilders;
import com.teltarix.mandala.lite.R;
import com.teltarix.mandala.theme.BookItem;

class PageOpenListener implements PageEditListener {
    final ActBabypaint activity;
    final TextView fillButton;

    PageOpenListener(ActBabypaint activity, TextView fillbutton) {
        this.activity = activity;
        this.fillButton = fillbutton;
    }

    @Override
    public void onEdit(final String code) {
        // dirty marks unsaved changes, so the overlay asks before anything is discarded.
        if (activity.paintView.dirty) {
            RelativeLayout.LayoutParams reqparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            final RelativeLayout layout = activity.findViewById(R.id.bg);
            final View view = activity.getLayoutInflater().inflate(R.layout.layout_areyousure, null);
            // The overlay matches the parent's size and is drawn over the whole screen.
            layout.addView(view, reqparams);
            TextView rusureMsg = activity.findViewById(R.id.tv_rusure_msg);
            rusureMsg.setText(activity.getString(R.string.youwantloose));
            // The empty listener makes the overlay background clickable, so taps on it are
            // consumed and do not reach the views beneath.
            activity.findViewById(R.id.rl_rusure_void).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
            activity.findViewById(R.id.ly_rusure_no).setOnClickListener(new OverlayRemoveListener(this, layout, view));
            // The key is passed on because the actual open happens only when yes is pressed.
            activity.findViewById(R.id.ly_rusure_yes).setOnClickListener(new ConfirmOpenListener(this, code, layout, view));
        } else {
            // The same steps as ConfirmOpenListener.onClick, without the overlay removal.
            BookItem item = activity.bookProvider.findItem(code);
            activity.currentBookId = code;
            activity.paintView.clearPicture(true);
            activity.paintView.loadPictureResource(item.picture);
            activity.paintView.setLock(item.lock);
            activity.resetToolIcon();
            // fill tool
            activity.paintView.tool = 5;
            fillButton.setBackgroundResource(R.drawable.ico_tool_fill_s);
            // Whole seconds since startTimeMillis are added: 4200 ms adds 4.
            activity.secondsSpent += (System.currentTimeMillis() - activity.startTimeMillis) / 1000;
            HitBuilders.EventBuilder endEvent = new HitBuilders.EventBuilder();
            endEvent.setCategory("Paint");
            endEvent.setAction("End");
            endEvent.setLabel(code);
            endEvent.setValue(activity.secondsSpent);
            activity.tracker.send(endEvent.build());
            activity.secondsSpent = 0;
            activity.startTimeMillis = System.currentTimeMillis();
            HitBuilders.EventBuilder startEvent = new HitBuilders.EventBuilder();
            startEvent.setCategory("Paint");
            startEvent.setAction("Start");
            startEvent.setLabel(code);
            activity.tracker.send(startEvent.build());
        }
        // The single & evaluates all three operands, and the null check needs no short-circuit.
        // The ad shows on every call in both branches, even while the overlay is still waiting for
        // an answer. It needs no "anypurchase" flag in "flores", the build flag set, and a manager
        // present.
        if ((!activity.getSharedPreferences("flores", 0).getBoolean("anypurchase", false))&BuildFlags.interstitialsEnabled&(activity.interstitialManager!=null)) {
            // show also starts loading the next interstitial.
            activity.interstitialManager.show();
        }
    }
}
