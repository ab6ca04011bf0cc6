package unnamed;

import sg.bigo.ads.api.core.AdError;

/** Fails a preload that has had no result when it runs. */
public final class PreloadTimeoutTask implements Runnable {

    final AdxMediaLoader.PreloadRequest request;

    public PreloadTimeoutTask(AdxMediaLoader.PreloadRequest request) {
        this.request = request;
    }

    @Override
    public final void run() {
        request.fail(new AdError(3001, 10103, "Adx media load timeout when preload"));
    }
}
