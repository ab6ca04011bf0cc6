package app.ad.view.util;

/**
 * A width and height in pixels, worked out to fit one size inside another.
 */
public class ScaledSize {
    public final int width;
    public final int height;

    public ScaledSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
