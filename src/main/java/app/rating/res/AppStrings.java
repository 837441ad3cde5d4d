package app.rating.res;

import com.teltarix.mandala.lite.R;

/**
 * The rate-me strings RateMe reads, as the app's R ids.
 */
public class AppStrings {
    public static final int rateme_bt_close = R.string.rateme_bt_close;
    public static final int rateme_bt_later = R.string.rateme_bt_later;
    public static final int rateme_bt_never = R.string.rateme_bt_never;
    public static final int rateme_bt_no = R.string.rateme_bt_no;
    public static final int rateme_bt_post = R.string.rateme_bt_post;
    public static final int rateme_bt_rateit = R.string.rateme_bt_rateit;
    public static final int rateme_bt_yes = R.string.rateme_bt_yes;
    public static final int rateme_doyoulike = R.string.rateme_doyoulike;
    public static final int rateme_doyouwanttohelp = R.string.rateme_doyouwanttohelp;
    public static final int rateme_please_rateme = R.string.rateme_please_rateme;
    public static final int rateme_thanks_foruse = R.string.rateme_thanks_foruse;
    public static final int rateme_whattoimprove = R.string.rateme_whattoimprove;
}
