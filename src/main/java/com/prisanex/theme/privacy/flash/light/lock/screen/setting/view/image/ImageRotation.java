/*
 * Works out how far an image must turn clockwise to show upright. For a content-scheme URI it asks
 * the media provider's orientation column, and for any other URI it reads the path as a file and
 * checks its EXIF orientation tag. A failed query or read is printed to the log and answered with
 * 0, so callers always get a number back.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.setting.view.image;

import android.content.Context;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.IOException;

public class ImageRotation {

    /**
     * Clockwise rotation of the image at uri in degrees (0, 90, 180 or 270): the MediaStore
     * orientation for content URIs, the EXIF orientation for files. 0 when unknown.
     */
    public static int getDegrees(Context context, Uri uri) {
        if ("content".equals(uri.getScheme())) {
            Cursor cursor = null;
            try {
                // The projection has one column, so column 0 holds the orientation, and it is
                // returned as stored.
                cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.ORIENTATION}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getInt(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // This runs on every path, including the early return inside the try.
                if (cursor != null) {
                    cursor.close();
                }
            }
            return 0;
        }
        try {
            // A missing tag reads as NORMAL; flipped and transposed orientations also fall through
            // to 0.
            switch (new ExifInterface(uri.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }
}
