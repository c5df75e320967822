/*
 * Converts Bitmaps to PNG bytes and decodes such bytes back; null in gives null out.
 */
package com.bralaza.dozex.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * Turns app icons into bytes for serialisation and back.
 */
public class BitmapUtil {

    public static byte[] bitmapToBytes(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless and ignores the quality argument.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Null or empty data gives null.
     */
    public static Bitmap bytesToBitmap(byte[] data) {
        if (data == null || data.length == 0) {
            return null;
        }
        // Also returns null when the bytes can't be decoded as an image.
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }
}
