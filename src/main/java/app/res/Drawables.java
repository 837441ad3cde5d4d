/*
 * Drawable resource ids used by the pager, under the names the pager reads; each is the app's R id.
 */
package app.res;

import com.teltarix.mandala.lite.R;

public final class Drawables {

    public static final int ico_buynow2 = R.drawable.ico_buynow2;
    public static final int ico_lock = R.drawable.ico_lock;
    public static final int ico_new = R.drawable.ico_new;
    public static final int ico_star = R.drawable.ico_star;
    public static final int va_ico_delete = R.drawable.va_ico_delete;
    public static final int va_ico_edit = R.drawable.va_ico_edit;
    public static final int va_ico_nav_back = R.drawable.va_ico_nav_back;
    public static final int va_ico_nav_up = R.drawable.va_ico_nav_up;
    public static final int va_ico_share = R.drawable.va_ico_share;

}
