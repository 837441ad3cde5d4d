/*
 * Keeps one process-wide instance that holds a title, text, tags and image uri, all set together
 * by setShareContent. shareGeneric builds a send intent from whatever was last set and opens the
 * system chooser. So content must be set before sharing, and it stays until the next
 * setShareContent call replaces it.
 */
package app.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Holds the content of the last saved painting and shares it through the system chooser.
 */
public class ShareHelper {
    private static ShareHelper instance;

    private String title;
    private String text;
    private String tags;
    private Uri uri;

    private ShareHelper() {
    }

    /**
     * The context is not used; the instance is created lazily on the first call and then returned
     * to every caller.
     */
    public static synchronized ShareHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ShareHelper();
        }
        return instance;
    }

    public void setShareContent(String title, String text, String tags, Uri uri) {
        this.title = title;
        this.text = text;
        this.tags = tags;
        this.uri = uri;
    }

    public void shareGeneric(Activity activity) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/png");
        share.putExtra(Intent.EXTRA_STREAM, uri);
        share.putExtra(Intent.EXTRA_SUBJECT, title);
        share.putExtra(Intent.EXTRA_TEXT, text + " " + tags);
        // The read grant lets the app chosen in the chooser open the content uri passed as the
        // stream.
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(share, title));
    }
}
