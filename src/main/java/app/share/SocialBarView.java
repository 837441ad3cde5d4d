package app.share;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltarix.mandala.lite.R;

/**
 * The bar at the bottom of the polaroid frame: a share button that shares the painting just
 * saved (the content the photo button gave ShareHelper).
 */
public class SocialBarView extends LinearLayout {

    public SocialBarView(final Activity activity) {
        super(activity);
        setOrientation(LinearLayout.HORIZONTAL);

        int icoSize = (int) activity.getResources().getDimension(R.dimen.dim_ico);
        TextView shareButton = new TextView(activity);
        shareButton.setBackgroundResource(R.drawable.va_ico_share);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareHelper.getInstance(activity).shareGeneric(activity);
            }
        });
        addView(shareButton, new LinearLayout.LayoutParams(icoSize, icoSize));
    }
}
