package app.ad.view;

/**
 * An ad view: the view that a host adds to its layout, filled from an ad item.
 *
 * @param <V> the view that holds the ad
 * @param <T> the ad item that it shows
 */
public interface AdView<V, T> {

    V getParentView();

    void bind(T item);

    void reset();
}
