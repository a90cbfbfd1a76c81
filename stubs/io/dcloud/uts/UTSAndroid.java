// Stand-in for the host script runtime's Android helpers (io.dcloud.uts), which no registry serves.
// The working directory stands for the folder of the app's resources.
package io.dcloud.uts;

import java.io.File;

public final class UTSAndroid {
    private UTSAndroid() {
    }

    /** The absolute path of the resource at path inside the app. */
    public static String getResourcePath(String path) {
        return new File(System.getProperty("user.dir"), path).getAbsolutePath();
    }
}
