package app.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtil {

    /**
     * Decodes a drawable resource so that it fits inside width x height, keeping its aspect ratio.
     */
    public static Bitmap decodeScaledBitmap(Context context, int resId, float width, int height) {
        return decodeScaledBitmap(context, resId, (int) width, height, false, Bitmap.Config.ARGB_8888);
    }

    /**
     * Decodes a drawable resource so that it fits inside width x height, keeping its aspect ratio.
     * The resource is first subsampled (inSampleSize) and then scaled to the final size.
     */
    public static Bitmap decodeScaledBitmap(Context context, int resId, int width, int height, boolean mutable, Bitmap.Config config) {
        Resources res = context.getResources();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        int srcWidth = options.outWidth;
        int srcHeight = options.outHeight;

        float scale = Math.min((float) width / srcWidth, (float) height / srcHeight);
        int dstWidth = Math.max(1, Math.round(srcWidth * scale));
        int dstHeight = Math.max(1, Math.round(srcHeight * scale));

        return decode(res, resId, srcWidth, srcHeight, dstWidth, dstHeight, mutable, config);
    }

    /**
     * Decodes a drawable resource scaled to exactly width x height.
     */
    public static Bitmap decodeScaledBitmapExact(Context context, int resId, int width, int height) {
        Resources res = context.getResources();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        return decode(res, resId, options.outWidth, options.outHeight, width, height, false, Bitmap.Config.ARGB_8888);
    }

    public static int getByteSize(Bitmap bitmap) {
        return bitmap.getRowBytes() * bitmap.getHeight();
    }

    private static Bitmap decode(Resources res, int resId, int srcWidth, int srcHeight,
            int dstWidth, int dstHeight, boolean mutable, Bitmap.Config config) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize(srcWidth, srcHeight, dstWidth, dstHeight);
        options.inPreferredConfig = config;
        options.inMutable = mutable;
        Bitmap decoded = BitmapFactory.decodeResource(res, resId, options);
        Bitmap scaled = Bitmap.createScaledBitmap(decoded, dstWidth, dstHeight, true);
        if (scaled != decoded) {
            decoded.recycle();
        }
        return scaled;
    }

    // the largest power of two that keeps the decoded image at least as large as the target
    private static int sampleSize(int srcWidth, int srcHeight, int dstWidth, int dstHeight) {
        int sample = 1;
        while (srcWidth / (sample * 2) >= dstWidth && srcHeight / (sample * 2) >= dstHeight) {
            sample *= 2;
        }
        return sample;
    }
}
