package app.ad.core;

import app.ad.event.BundleEventLogger;

/**
 * Hands out the one event logger that the ad views report to.
 */
public final class AnalyticsProvider {
    private static final BundleEventLogger EVENT_LOGGER = new BundleEventLogger();

    private AnalyticsProvider() {
    }

    public static BundleEventLogger getEventLogger() {
        return EVENT_LOGGER;
    }
}
