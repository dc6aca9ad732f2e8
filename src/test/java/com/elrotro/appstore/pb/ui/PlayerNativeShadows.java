/*
 * Each shadow's empty __staticInitializer__ takes the place of its class's static initializer, so
 * whatever that runs is skipped while the shadow is active. copyBitmap and iterativeBoxBlur then
 * read the bitmap into an int ARGB array with getPixels, work on the array and write it back with
 * setPixels. The blur runs each iteration as a row pass followed by a column pass of the same pass
 * helper, whose step arguments pick the direction.
 */
package com.elrotro.appstore.pb.ui;

import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Play the device's part for the two calls of Fresco's own native library (libimagepipeline.so,
 * which a JVM can't load) that the player's blurred background goes through: the bitmap copy of a
 * postprocessor and the iterated box blur. Same work, in Java.
 */
public final class PlayerNativeShadows {

    @Implements(com.facebook.imagepipeline.nativecode.Bitmaps.class)
    public static class Bitmaps {
        @Implementation
        protected static void __staticInitializer__() {
        }

        @Implementation
        protected static void copyBitmap(Bitmap dest, Bitmap src) {
            // Copies all of src into dest from the origin; setPixels throws when dest is smaller
            // than src or immutable.
            int w = src.getWidth(), h = src.getHeight();
            int[] pixels = new int[w * h];
            src.getPixels(pixels, 0, w, 0, 0, w, h);
            dest.setPixels(pixels, 0, w, 0, 0, w, h);
        }
    }

    @Implements(com.facebook.imagepipeline.nativecode.NativeBlurFilter.class)
    public static class Blur {
        @Implementation
        protected static void __staticInitializer__() {
        }

        @Implementation
        protected static void iterativeBoxBlur(Bitmap bitmap, int iterations, int radius) {
            int w = bitmap.getWidth(), h = bitmap.getHeight();
            int[] pixels = new int[w * h];
            bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
            // An iteration count of 0 writes the pixels back unchanged.
            for (int i = 0; i < iterations; i++) {
                pixels = pass(pass(pixels, w, h, radius, 1, w), w, h, radius, w, 1);
            }
            bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        }

        /** One box pass along rows (step 1) or columns (step w), each channel averaged over 2r+1. */
        private static int[] pass(int[] in, int w, int h, int r, int step, int lineStep) {
            // A fresh output array keeps every average reading only unblurred input from this
            // pass.
            int[] out = new int[in.length];
            // With step 1 the lines are the h rows, each w long, starting at line * w; with step w
            // they are the w columns, starting at line and striding by w.
            int lines = step == 1 ? h : w, length = step == 1 ? w : h;
            for (int line = 0; line < lines; line++) {
                for (int i = 0; i < length; i++) {
                    long[] sum = new long[4];
                    int n = 0;
                    // The window is clipped at the line's ends and n counts only the pixels
                    // inside, so with r = 2 the pixel at i = 0 averages positions 0 to 2 and n =
                    // 3.
                    for (int k = Math.max(0, i - r); k <= Math.min(length - 1, i + r); k++, n++) {
                        int p = in[line * lineStep + k * step];
                        // Shifts of 0, 8, 16 and 24 pick blue, green, red and alpha from an ARGB
                        // int, so alpha is averaged too.
                        for (int c = 0; c < 4; c++) sum[c] += (p >>> (c * 8)) & 0xff;
                    }
                    int v = 0;
                    // Integer division truncates, and each average stays within 0 to 255, so it
                    // fits back in its byte.
                    for (int c = 0; c < 4; c++) v |= (int) (sum[c] / n) << (c * 8);
                    out[line * lineStep + i * step] = v;
                }
            }
            return out;
        }
    }

    private PlayerNativeShadows() {
    }
}
