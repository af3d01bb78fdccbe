package com.alnedex.xiaozhi.lock.view.blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Draws a blurred copy of an already loaded bitmap into a background ImageView:
 * {@code LockGlideHelper.with(context).create().from(bitmap).into(bgImage)}.
 */
public class LockGlideHelper {
    // 先缩小再模糊，背景图不需要细节
    private static final int SAMPLING = 8;
    private static final int RADIUS = 4;

    private Bitmap source;

    private LockGlideHelper() {
    }

    public static LockGlideHelper with(Context context) {
        return new LockGlideHelper();
    }

    public LockGlideHelper create() {
        return this;
    }

    public LockGlideHelper from(Bitmap bitmap) {
        source = bitmap;
        return this;
    }

    public void into(ImageView imageView) {
        if (source == null || source.isRecycled() || imageView == null) {
            return;
        }
        int w = Math.max(1, source.getWidth() / SAMPLING);
        int h = Math.max(1, source.getHeight() / SAMPLING);
        Bitmap small = Bitmap.createScaledBitmap(source, w, h, true).copy(Bitmap.Config.ARGB_8888, true);
        int[] pixels = new int[w * h];
        small.getPixels(pixels, 0, w, 0, 0, w, h);
        boxBlur(pixels, w, h, true);
        boxBlur(pixels, w, h, false);
        small.setPixels(pixels, 0, w, 0, 0, w, h);
        imageView.setImageBitmap(small);
    }

    /**
     * One box-blur pass along rows (horizontal) or columns, averaging 2 * RADIUS + 1 pixels per channel.
     */
    private static void boxBlur(int[] pixels, int w, int h, boolean horizontal) {
        int lines = horizontal ? h : w;
        int length = horizontal ? w : h;
        int[] line = new int[length];
        for (int l = 0; l < lines; l++) {
            for (int i = 0; i < length; i++) {
                line[i] = pixels[horizontal ? l * w + i : i * w + l];
            }
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                for (int k = Math.max(0, i - RADIUS); k <= Math.min(length - 1, i + RADIUS); k++, n++) {
                    int c = line[k];
                    a += c >>> 24;
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                }
                pixels[horizontal ? l * w + i : i * w + l] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }
}
