/*
 * Reads the EXIF orientation tag of an image file and returns it as a string; a file without the
 * tag gives ORIENTATION_NORMAL, and any failure to open or read it gives "0".
 */
package com.fenrotix.mitigation.camera;

import android.media.ExifInterface;
import android.util.Log;

public class CameraUtils {
    public static String getExistingExifOrientation(String filePath) {
        int orientation = 0;

        try {
            ExifInterface exif;
            exif = new ExifInterface(filePath);

            orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL
            );

        } catch (Throwable e) {
            e.printStackTrace();
        }
        Log.d("A", "got orientation " + orientation);
        return String.valueOf(orientation);
    }

}
