package com.torlarex.Man.Hair.Mustache.Style.imaging;

import android.media.ExifInterface;

public class ExifHelper {
    /**
     * The clockwise angle, 0, 90, 180 or 270, that the file's EXIF orientation asks for. A file
     * with no orientation, or a path that cannot be read, such as a content: string, gives 0.
     */
    public static int getExifRotation(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }
}
