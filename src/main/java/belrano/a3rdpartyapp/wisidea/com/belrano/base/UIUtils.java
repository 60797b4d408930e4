/*
 * Reads the display metrics of the given context's resources: densityDpi is returned as is, and
 * the density scale factor multiplies dp into pixels or divides pixels back into dp.
 */
package belrano.a3rdpartyapp.wisidea.com.belrano.base;

import android.content.Context;

/**
 * Screen density and the conversions between dp and pixels.
 */
public class UIUtils {

    public static int getDensity(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    public static float dpToPx(Context context, int dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static float pxToDp(Context context, int px) {
        return px / context.getResources().getDisplayMetrics().density;
    }
}
