/*
 * Starts an ad media load on the loader, wrapping the callback in a timed preload request when the
 * loader's state is 0 and passing it straight through otherwise.
 */
package unnamed;

import sg.bigo.ads.api.core.AdError;

public final class PreloadTask implements Runnable {

    final AdxMediaLoader loader;
    final MediaLoadListeners.LoadCallback callback;

    public PreloadTask(AdxMediaLoader loader, MediaLoadListeners.LoadCallback callback) {
        this.loader = loader;
        this.callback = callback;
    }

    @Override
    public final void run() {
        if (loader.state == 0) {
            // Cancels any earlier pending request before it is replaced.
            if (loader.preloadRequest != null) {
                loader.preloadRequest.cancel();
            }
            loader.preloadRequest = new AdxMediaLoader.PreloadRequest(callback);
            // Time the preload out after 15 seconds
            loader.preloadRequest.handler.postDelayed(new PreloadTimeoutTask(loader.preloadRequest), 15000L);
            // If loadMedia returns false, the error goes through the request's fail rather than
            // the raw callback.
            if (!loader.loadMedia(loader.preloadRequest)) {
                loader.preloadRequest.fail(new AdError(3001, 10102, "Adx media load error when preload"));
            }
        } else {
            // With any other state, no request or timeout is made.
            if (!loader.loadMedia(callback)) {
                callback.onError(new AdError(3001, 10102, "Adx media load error when preload"));
            }
        }
    }
}
