package app.ad.data.model;

/**
 * An ad's content, as the ad views show it.
 */
public class AdContent {

    /**
     * One ad: the texts and images that a view binds, and the id that its clicks are reported under.
     */
    public static class AdItem {
        public String id;
        public String title;
        public String description;
        public String iconUrl;
        public String imageUrl;
        public String ctaText;
        /** Star rating, 0 to 5. */
        public float rating;
    }
}
