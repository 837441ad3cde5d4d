package com.teltarix.mandala;

import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.analytics.e;
import com.teltarix.mandala.lite.R;
import com.teltarix.mandala.theme.BookItem;

class ConfirmFillListener implements View.OnClickListener {
    final PaletteSelectListener selectListener;
    final String key;
    final RelativeLayout layout;
    final View view;

    ConfirmFillListener(PaletteSelectListener selectListener, String key, RelativeLayout layout, View view) {
        this.selectListener = selectListener;
        this.key = key;
        this.layout = layout;
        this.view = view;
    }

    @Override
    public void onClick(View view) {
        BookItem item = selectListener.activity.books.findItem(key);
        selectListener.activity.currentBook = key;
        selectListener.activity.paintView.reset(true);
        selectListener.activity.paintView.setPicture(item.picture);
        selectListener.activity.paintView.setLock(item.lock);
        selectListener.activity.updateViews();
        // fill tool
        selectListener.activity.paintView.tool = 5;
        selectListener.fillButton.setBackgroundResource(R.drawable.ico_tool_fill_s);
        layout.removeView(this.view);
        selectListener.activity.paintSeconds += (System.currentTimeMillis() - selectListener.activity.paintStartTime) / 1000;
        e endEvent = new e();
        endEvent.b("Paint");
        endEvent.a("End");
        endEvent.c(key);
        endEvent.a(selectListener.activity.paintSeconds);
        selectListener.activity.tracker.a(endEvent.a());
        selectListener.activity.paintSeconds = 0;
        selectListener.activity.paintStartTime = System.currentTimeMillis();
        e startEvent = new e();
        startEvent.b("Paint");
        startEvent.a("Start");
        startEvent.c(key);
        selectListener.activity.tracker.a(startEvent.a());
    }
}
