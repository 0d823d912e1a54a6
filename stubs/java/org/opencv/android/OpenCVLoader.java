// Stand-in for OpenCV's Android OpenCVLoader (its library needs Android-only native code):
// loads Debian's OpenCV Java library (libopencv406-jni) from java.library.path.
package org.opencv.android;

import org.opencv.core.Core;

public class OpenCVLoader {

    public static boolean initDebug() {
        try {
            System.loadLibrary(Core.NATIVE_LIBRARY_NAME);
            return true;
        } catch (UnsatisfiedLinkError e) {
            return false;
        }
    }
}
