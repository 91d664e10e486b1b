/*
 * Helpers for fitting a decoded image within a size limit and for resolving a content URI to a
 * file path. computeSampleSize picks a whole-number downsampling factor for decoding.
 * computeScaledOptions gives exact target dimensions for a later matrix scale. getRealPathFromUri
 * supplies the path that ImageStore reads EXIF rotation from.
 */
package com.torlarex.Man.Hair.Mustache.Style.imaging;

import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;

public class BitmapSampler {
    /**
     * Scales so the longer side becomes maxSize while keeping the aspect ratio, and a square uses
     * its width. The returned Options only carries the result size. Example: 3000x2000 with
     * maxSize 1000 gives factor 1/3, so 1000x667 after adding 0.5 and truncating.
     */
    public static BitmapFactory.Options computeScaledOptions(int imageWidth, int imageHeight, int maxSize) {
        BitmapFactory.Options out;
        float scaleFactor = 0.0f;
        out = new BitmapFactory.Options();
        if (imageWidth > imageHeight) {
            scaleFactor = ((float) maxSize) / ((float) imageWidth);
        } else if (imageHeight > imageWidth) {
            scaleFactor = ((float) maxSize) / ((float) imageHeight);
        } else {
            scaleFactor = ((float) maxSize) / ((float) imageWidth);
        }
        out.outWidth = (int) ((((float) imageWidth) * scaleFactor) + 0.5f);
        out.outHeight = (int) ((((float) imageHeight) * scaleFactor) + 0.5f);
        return out;
    }

    // Largest factor whose multiple of maxSize still fits in the larger image side.
    public static int computeSampleSize(int imageWidth, int imageHeight, int maxSize) {
        int maxDim = Math.max(imageWidth, imageHeight);
        int ret;
        // Example: sides 4000x3000 with maxSize 1024 first exceed 4000 at ret 4 (4096), so 3 is
        // returned. If maxSize already exceeds the larger side, ret drops to 0 and 1 is returned
        // instead.
        for (ret = 1; ret < Integer.MAX_VALUE; ret++) {
            if (ret * maxSize > maxDim) {
                ret--;
                break;
            }
        }
        if (ret <= 0) {
            return 1;
        }
        return ret;
    }

    public static String getRealPathFromUri(Uri contentUri, Context ctx) {
        Cursor cursor = null;
        try {
            cursor = ctx.getContentResolver().query(contentUri, null, null, null, null);
            // With no provider cursor, the URI's path part is returned. Any exception during the
            // query or read returns the whole URI string instead, and the cursor is closed in
            // every case.
            if (cursor == null) {
                return contentUri.getPath();
            }
            cursor.moveToFirst();
            String path = cursor.getString(cursor.getColumnIndex("_data"));
            return path;
        } catch (Exception e) {
            e.printStackTrace();
            return contentUri.toString();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
