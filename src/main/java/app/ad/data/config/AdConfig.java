package app.ad.data.config;

/**
 * How an ad is shown. EcAdView fits its main image to the aspect ratio of {@link #size}.
 */
public class AdConfig {
    public AdSize size;
}
