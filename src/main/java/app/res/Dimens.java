/*
 * Dimension resource ids used by the pager, under the names the pager reads; each is the app's R id.
 */
package app.res;

import com.teltarix.mandala.lite.R;

public final class Dimens {

    public static final int ads_vert = R.dimen.ads_vert;
    public static final int dim_ico = R.dimen.dim_ico;

}
