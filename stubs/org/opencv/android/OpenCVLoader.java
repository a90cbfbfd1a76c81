// Stand-in for OpenCV's Android loader, whose native part loads only on Android:
// it loads the native library that org.openpnp:opencv ships for this machine.
package org.opencv.android;

import nu.pattern.OpenCV;

public final class OpenCVLoader {
    private OpenCVLoader() {
    }

    public static boolean initDebug() {
        try {
            OpenCV.loadLocally();
            return true;
        } catch (Throwable e) {
            return false;
        }
    }
}
