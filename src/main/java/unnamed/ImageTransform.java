/*
 * A Glide bitmap transformation that blurs by resampling. Its output keeps the source's own size
 * and does not use outWidth or outHeight. All instances compare equal, share one hash and write
 * the same disk cache key, so Glide treats them as one transformation when caching.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Blurs a picture for a backdrop: scaled down to an eighth with filtering, then back up.
 */
public class ImageTransform extends BitmapTransformation {
    private static final String ID = "unnamed.ImageTransform";
    private static final int SCALE = 8;

    public ImageTransform(Context context) {
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // Math.max keeps each side at least one pixel, since createScaledBitmap rejects a size of
        // zero; a 7x100 source gives 1x12.
        int width = Math.max(1, toTransform.getWidth() / SCALE);
        int height = Math.max(1, toTransform.getHeight() / SCALE);
        Bitmap small = Bitmap.createScaledBitmap(toTransform, width, height, true);
        Bitmap blurred = Bitmap.createScaledBitmap(small, toTransform.getWidth(), toTransform.getHeight(), true);
        // createScaledBitmap can return its input when the size already matches, so small is
        // recycled only when it is a bitmap apart from both the source Glide passed in and the
        // returned result.
        if (small != toTransform && small != blurred) {
            small.recycle();
        }
        return blurred;
    }

    @Override
    public boolean equals(Object o) {
        // Equality by type alone matches the constant hashCode and cache key.
        return o instanceof ImageTransform;
    }

    @Override
    public int hashCode() {
        return ID.hashCode();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID.getBytes(StandardCharsets.UTF_8));
    }
}
