package app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/** Scales the contribution forms' photos: decodes a file at a reduced size, fits a bitmap into a box. */
public class BitmapUtils {

    public enum ScaleType {
        /** The whole image inside dstWidth x dstHeight, keeping its aspect ratio. */
        FIT
    }

    // Decodes the file at the largest power-of-two reduction that still covers the box, then fits it
    public static Bitmap decodeScaledBitmap(String path, int dstWidth, int dstHeight, ScaleType scaleType) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating any pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // The sample size doubles only while both halved sides still reach the box. For example,
        // 4000x3000 into 1000x750 goes 1 -> 2 -> 4 and stops, because 4000/8 = 500 is below 1000.
        while (options.outWidth / (options.inSampleSize * 2) >= dstWidth
                && options.outHeight / (options.inSampleSize * 2) >= dstHeight) {
            options.inSampleSize *= 2;
        }
        // The second decode reads the pixels at the chosen sample size.
        options.inJustDecodeBounds = false;
        Bitmap decoded = BitmapFactory.decodeFile(path, options);
        return decoded == null ? null : createScaled(decoded, dstWidth, dstHeight, scaleType);
    }

    // A new, mutable bitmap of the picture fitted into dstWidth x dstHeight (a smaller picture keeps its size), so
    // the callers' same-size scaling of it makes another bitmap and they may recycle this one
    public static Bitmap createScaled(Bitmap bitmap, int dstWidth, int dstHeight, ScaleType scaleType) {
        // The ratio is capped at 1, so a picture is never enlarged. For example, 1000x750 into
        // 500x500 gives min(0.5, 0.667) = 0.5, which is 500x375.
        float ratio = Math.min(1f, Math.min((float) dstWidth / bitmap.getWidth(), (float) dstHeight / bitmap.getHeight()));
        // Each side is kept at least 1 pixel, since createBitmap rejects a zero width or height.
        Bitmap out = Bitmap.createBitmap(Math.max(1, Math.round(bitmap.getWidth() * ratio)),
                Math.max(1, Math.round(bitmap.getHeight() * ratio)), Bitmap.Config.ARGB_8888);
        // The null source rect draws the whole picture, scaled into the new bitmap with filtering.
        new Canvas(out).drawBitmap(bitmap, null, new Rect(0, 0, out.getWidth(), out.getHeight()), new Paint(Paint.FILTER_BITMAP_FLAG));
        return out;
    }
}
