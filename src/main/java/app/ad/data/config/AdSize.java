package app.ad.data.config;

/**
 * An ad's width and height; EcAdView uses only their ratio.
 */
public class AdSize {
    public int width;
    public int height;
}
