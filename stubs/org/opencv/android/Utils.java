// Stand-in for OpenCV's Android glue, whose native part loads only on Android:
// it copies a Bitmap's pixels into a Mat as CV_8UC4 in RGBA order, as the Android one does.
package org.opencv.android;

import android.graphics.Bitmap;

import org.opencv.core.CvType;
import org.opencv.core.Mat;

public final class Utils {
    private Utils() {
    }

    public static void bitmapToMat(Bitmap bitmap, Mat mat) {
        // A null bitmap throws NullPointerException here, while OpenCV's throws
        // IllegalArgumentException.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] rgba = new byte[pixels.length * 4];
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            rgba[4 * i] = (byte) (p >> 16);
            rgba[4 * i + 1] = (byte) (p >> 8);
            rgba[4 * i + 2] = (byte) p;
            rgba[4 * i + 3] = (byte) (p >>> 24);
        }
        mat.create(height, width, CvType.CV_8UC4);
        mat.put(0, 0, rgba);
    }
}
