/*
 * Runs the app once under Robolectric with native drawing on an 800 by 480 dp landscape screen. It
 * starts a StatsServer, launches the activity and waits, then renders its window to a PNG file.
 * Last, it prints what the server received and stops the server.
 */
package com.teltarix.mandala;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import stubs.statsserver.StatsServer;

// The start command: the stats server replacement, then the app on a landscape screen, and a
// screenshot of its first screen.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        StatsServer server = new StatsServer(3000);
        server.start();
        ActBabypaint activity = AppHost.start().get();
        // A fixed one-second pause is the only wait before drawing.
        Thread.sleep(1000);
        View screen = activity.getWindow().getDecorView();
        // At mdpi one dp is one pixel, so the bitmap takes the decor view's laid-out size in
        // pixels.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        // The screenshot system property overrides the default path; getAbsoluteFile makes the
        // printed path full.
        File png = new File(System.getProperty("screenshot", "target/screenshot.png")).getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 is ignored.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot of the first screen: " + png);
        System.out.println("Stats server received: " + server.received());
        server.stop();
    }
}
