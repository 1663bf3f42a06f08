// Stand-in for OpenCV's Android OpenCVLoader: loads OpenCV's Java library from java.library.path.
package org.opencv.android;

import org.opencv.core.Core;

public class OpenCVLoader {

    /** Loads OpenCV's native Java library and tells whether it could */
    public static boolean initDebug() {
        try {
            System.loadLibrary(Core.NATIVE_LIBRARY_NAME);
            return true;
        } catch (UnsatisfiedLinkError e) {
            return false;
        }
    }
}
