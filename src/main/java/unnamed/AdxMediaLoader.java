package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;

import sg.bigo.ads.api.core.AdError;

/**
 * Loads an ad's media, a video or an image at mediaUrl, into the app's cache. Glide fetches the
 * file into its disk cache.
 */
public final class AdxMediaLoader {

    final Context context;
    final String mediaUrl;
    /** 0 until a load has succeeded. */
    public int state;
    /** The pending preload, if any. */
    public PreloadRequest preloadRequest;

    public AdxMediaLoader(Context context, String mediaUrl) {
        this.context = context;
        this.mediaUrl = mediaUrl;
    }

    /**
     * Starts loading the media and reports the result to callback once, on the main thread. Call
     * it on the main thread. Returns false, and reports nothing, when there is no media to load.
     */
    public boolean loadMedia(final MediaLoadListeners.LoadCallback callback) {
        if (TextUtils.isEmpty(mediaUrl)) {
            return false;
        }
        Glide.with(context).download(mediaUrl).into(new CustomTarget<File>() {
            @Override
            public void onResourceReady(@NonNull File resource, @Nullable Transition<? super File> transition) {
                state = 1;
                callback.onSuccess();
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                callback.onError(new AdError(3001, 10101, "Adx media load failed: " + mediaUrl));
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        });
        return true;
    }

    /**
     * A preload's callback, timed out by a PreloadTimeoutTask on handler. The first result goes on
     * to the wrapped callback; after it, or after cancel(), nothing does.
     */
    public static final class PreloadRequest implements MediaLoadListeners.LoadCallback {
        public final Handler handler = new Handler(Looper.getMainLooper());
        private MediaLoadListeners.LoadCallback callback;

        public PreloadRequest(MediaLoadListeners.LoadCallback callback) {
            this.callback = callback;
        }

        /** Removes the pending timeout and drops the callback. */
        public void cancel() {
            handler.removeCallbacksAndMessages(null);
            callback = null;
        }

        public void fail(AdError error) {
            onError(error);
        }

        @Override
        public void onSuccess() {
            MediaLoadListeners.LoadCallback target = callback;
            cancel();
            if (target != null) {
                target.onSuccess();
            }
        }

        @Override
        public void onError(AdError error) {
            MediaLoadListeners.LoadCallback target = callback;
            cancel();
            if (target != null) {
                target.onError(error);
            }
        }
    }
}
