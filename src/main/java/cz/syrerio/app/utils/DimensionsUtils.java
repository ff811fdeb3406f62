package cz.syrerio.app.utils;

import android.content.Context;

/**
 * Unit conversions for layout sizes.
 */
public final class DimensionsUtils {

    /**
     * Converts density-independent pixels to whole pixels for the given context's display.
     */
    public static int pxFromDp(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    private DimensionsUtils() {
    }
}
