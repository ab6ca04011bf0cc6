package unnamed;

import sg.bigo.ads.api.core.AdError;

public final class MediaLoadListeners {

    private MediaLoadListeners() {
    }

    /** Hears once how a media load ended, on the main thread. */
    public interface LoadCallback {

        void onSuccess();

        void onError(AdError error);
    }
}
