/*
 * Converts dip to pixels by density, adding 0.5 before truncating: 10 dip at density 1.5 gives 15.
 */
package com.dalnotix.miaoyi.adapter;

import android.content.Context;

public class PixelFormat {
    /**
     * dip 转 px
     */
    public static int formatDipToPx(Context context, int dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
