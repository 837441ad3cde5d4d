/*
 * String resource ids used by the pager, under the names the pager reads; each is the app's R id.
 */
package app.res;

import com.teltarix.mandala.lite.R;

public final class AppStrings {

    public static final int pager_empty = R.string.pager_empty;

}
