package app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/** Scales the contribution forms' photos: decodes a file at a reduced size, fits a bitmap into a box. */
public class BitmapUtils {

    public enum ScaleType {
        /** The whole image inside dstWidth x dstHeight, keeping its aspect ratio. */
        FIT
    }

    // Decodes the file at the largest power-of-two reduction that still covers the box, then fits it
    public static Bitmap decodeScaledBitmap(String path, int dstWidth, int dstHeight, ScaleType scaleType) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        while (options.outWidth / (options.inSampleSize * 2) >= dstWidth
                && options.outHeight / (options.inSampleSize * 2) >= dstHeight) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap decoded = BitmapFactory.decodeFile(path, options);
        return decoded == null ? null : createScaled(decoded, dstWidth, dstHeight, scaleType);
    }

    // A copy of the bitmap fitted into dstWidth x dstHeight (a smaller bitmap is kept as it is)
    public static Bitmap createScaled(Bitmap bitmap, int dstWidth, int dstHeight, ScaleType scaleType) {
        float ratio = Math.min((float) dstWidth / bitmap.getWidth(), (float) dstHeight / bitmap.getHeight());
        if (ratio >= 1f) return bitmap.copy(bitmap.getConfig(), false);
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * ratio)),
                Math.max(1, Math.round(bitmap.getHeight() * ratio)), true);
    }
}
