/*
 * Returns a controller whose activity has already run create, start, resume and visible, with the
 * main looper idled, so callers can read views and state straight away. The billing stub and the
 * media info provider are set before the activity is built, so they are in place for its lifecycle
 * calls.
 */
package com.teltarix.mandala;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;


import com.android.vending.billing.IInAppBillingService;
import com.android.vending.billing.StubBillingService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import static org.robolectric.Shadows.shadowOf;

// The host's part: binds the billing service, gives the media player the app's sounds (as a
// device opens them), and starts the launcher activity laid out on screen.
public class AppHost {
    public static ActivityController<ActBabypaint> start(IInAppBillingService.Stub billing) {
        // The shadow matches bind requests against this intent, so its action and package must
        // match the ones the app binds with.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        bind.setPackage("com.android.vending");
        shadowOf(RuntimeEnvironment.getApplication())
                .setComponentNameAndServiceForBindServiceForIntent(bind,
                        new ComponentName("com.android.vending", StubBillingService.class.getName()), billing);
        // Without a provider, the shadow media player has no info for the app's sound sources and
        // fails when they are set.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        ActivityController<ActBabypaint> controller = Robolectric.buildActivity(ActBabypaint.class)
                .create().start().resume().visible();
        // Idling runs the tasks queued during startup, so the returned activity has settled.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    public static ActivityController<ActBabypaint> start() {
        return start(new StubBillingService.Unpaid());
    }
}
