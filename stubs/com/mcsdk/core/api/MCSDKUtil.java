/*
 * Stand-in for HyperBid MCSDK's MCSDKUtil (not the real SDK): dp to pixel conversion with the
 * display density of the given context, rounded to the nearest pixel.
 */
package com.mcsdk.core.api;

import android.content.Context;

public class MCSDKUtil {

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
