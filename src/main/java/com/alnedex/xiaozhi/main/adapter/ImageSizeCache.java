/*
 * Computes pixel sizes for image layouts and keeps them in static fields shared across the
 * process. Each init method runs only while its target is still zero or null, so the first Context
 * passed in fixes the values for good. Callers must run the matching init before reading a field,
 * since unset sizes read as 0 and the query reads as null.
 */
package com.alnedex.xiaozhi.main.adapter;

import android.content.Context;

import com.alnedex.core.utils.DensityUtils;
import com.alnedex.core.utils.DeviceConfig;
import com.alnedex.core.utils.ImageUtils;
import com.alnedex.mata.R;

public class ImageSizeCache {
    public static int columnWidth;
    public static int columnHeight;
    public static int contentWidth;
    public static int contentHalfWidth;

    public static String imageSizeQuery;
    public static int thumbWidth;
    public static int thumbHeight; // 3 : 4

    /**
     * Both large-image dimensions are scaled by the same ratio, which keeps their proportion, and
     * are formatted as "&width=W&height=H".
     */
    public static void buildSizeQuery(Context context) {
        if (imageSizeQuery == null) {
            int defaultWidth = (int)context.getResources().getDimension(R.dimen.width_onelarge);
            int defaultHeight = (int)context.getResources().getDimension(R.dimen.height_onelarge);
            double rate = ImageUtils.scaleRatio(200, defaultWidth);
            int width = (int) (defaultWidth * rate);
            int height = (int) (defaultHeight * rate);
            StringBuilder sb = new StringBuilder(35);
            sb.append("&width=").append(width).append("&height=").append(height);
            imageSizeQuery = sb.toString();
        }
    }

    public static void initContentWidth(Context context) {
        if (contentWidth == 0) {
            contentWidth = DeviceConfig.getDeviceWidth() - (int)context.getResources().getDimension(R.dimen.padding_medium) * 2;
            // Adding 0.5 before truncating rounds half up, so a content width of 1021 gives 511.
            contentHalfWidth = (int) (contentWidth * 0.5f + 0.5f);
        }
    }

    public static void initColumnSize(Context context) {
        if (columnWidth == 0) {
            int padding = (int)context.getResources().getDimension(R.dimen.padding_medium) * 2;
            // Three columns share the width left after both side paddings and two 3dp gaps. For
            // example, 1080 − 60 − 18 = 1002 gives columns 334 wide and 250 high, height being
            // three quarters of width.
            columnWidth = (DeviceConfig.getDeviceWidth() - padding - DensityUtils.dp2px(context, 3.0f) * 2) / 3;
            columnHeight = (int) (columnWidth * 0.75);
        }
    }

    public static void initThumbSize(Context context) {
        if (thumbWidth == 0) {
            int padding = (int)context.getResources().getDimension(R.dimen.padding_medium) * 2;
            thumbWidth = (DeviceConfig.getDeviceWidth() - padding - DensityUtils.dp2px(context, 3.0f) * 2) / 3;
            // Enlarges the column width by a ninth of itself, divided by three, so 334 becomes
            // (1002 + 37) / 3 = 346, with a height of 259.
            thumbWidth = (thumbWidth * 3 + thumbWidth / 9) / 3;
            thumbHeight = (int) (thumbWidth * 0.75);
        }
    }
}
