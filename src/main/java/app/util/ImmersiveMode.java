/*
 * Sets the system UI flags that hide the status and navigation bars on a view, looked up by id or
 * passed directly. The layout flags let the content draw behind the bars, so it does not jump when
 * they appear.
 */
package app.util;

import android.app.Activity;
import android.os.Build;
import android.view.View;

public class ImmersiveMode {

    public static void setImmersive(Activity activity, int viewId) {
        setImmersive(activity, activity.findViewById(viewId));
    }

    /**
     * Hides the navigation and status bars (sticky immersive mode) while the given view is shown.
     */
    public static void setImmersive(Activity activity, View view) {
        // IMMERSIVE_STICKY exists from API 19; below that the call does nothing.
        if (Build.VERSION.SDK_INT >= 19) {
            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }
}
