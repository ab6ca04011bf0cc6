/*
 * Robolectric tests of EcAdView. The card builds its children only after the first layout gives it
 * a size, and it sizes its main image to the ad's aspect ratio inside its top half. Binding fills
 * texts, images, rating and a comment count, and CTA clicks are logged. show() attaches a card
 * with explicit layout params so its measured size is known. The tests idle the main looper so
 * that layout runs, and they reuse BannerAdViewTest's image, item and star helpers.
 */
package app.ad.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.animation.Animation;

import app.ad.data.config.AdConfig;
import app.ad.data.config.AdSize;
import app.ad.event.BundleEventLogger;
import app.ad.testing.MainLooper;

import com.bumptech.glide.Glide;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class EcAdViewTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @After
    public void tearDown() {
        Glide.tearDown();
    }

    /** Shows a card of width x (2 * topHeight), so that its top area is width x topHeight. */
    private EcAdView show(AdConfig config, int width, int topHeight) {
        EcAdView card = new EcAdView(activity, config);
        // The height is twice topHeight because viewHeight reports only the top half; show(null,
        // 1200, 400) lays out a 1200x800 card.
        activity.setContentView(card, new ViewGroup.LayoutParams(width, 2 * topHeight));
        return card;
    }

    private static AdConfig config(int width, int height) {
        AdConfig config = new AdConfig();
        config.size = new AdSize();
        config.size.width = width;
        config.size.height = height;
        return config;
    }

    @Test
    public void childrenAreBuiltAfterTheFirstLayout() {
        // A null config exercises the default ad size.
        EcAdView card = show(null, 1200, 400);
        // Nothing is built in the constructor, before any layout has run.
        assertNull(card.mainImage);

        // Idling runs the pending layout traversal, after which the children exist.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1200, card.viewWidth);
        assertEquals(400, card.viewHeight);
        assertNotNull(card.backgroundView);
        assertNotNull(card.iconView);
        assertNotNull(card.titleText);
        assertNotNull(card.descText);
        assertNotNull(card.ratingView);
        assertNotNull(card.commentView);
        // The CTA button carries the scale animation, which repeats without end.
        assertSame(card.scaleAnimation, card.ctaButton.getAnimation());
        assertEquals(Animation.INFINITE, card.scaleAnimation.getRepeatCount());
        // no config: a 1200x628 dp ad, wider than the 1200x400 top area, fills its height
        assertEquals(1200 * 400 / 628, card.mainImage.getLayoutParams().width);
        assertEquals(400, card.mainImage.getLayoutParams().height);
    }

    @Test
    public void mainImageFitsTheTopAreaAtTheAdsRatio() {
        // ad width, ad height, top width, top height, expected image width, expected image height
        int[][] cases = {
                {1200, 600, 600, 300, 600, 300},   // same ratio
                {400, 200, 800, 200, 400, 200},    // both landscape, view wider
                {400, 100, 600, 400, 600, 150},    // both landscape, view narrower
                {300, 400, 200, 400, 200, 266},    // both portrait, view narrower
                {100, 400, 300, 400, 100, 400},    // both portrait, view wider
                {300, 600, 600, 300, 150, 300},    // portrait ad, landscape view
                {600, 300, 300, 600, 300, 150},    // landscape ad, portrait view
        };
        // Each row uses a fresh card; the image is the largest size that fits at the ad's ratio,
        // e.g. a 300x400 ad in a 200x400 area is bound by width, giving 200 and 200 * 400 / 300 =
        // 266 with the fraction dropped.
        for (int[] c : cases) {
            EcAdView card = show(config(c[0], c[1]), c[2], c[3]);
            // Idling runs layout so that mainImage exists before its params are read.
            shadowOf(Looper.getMainLooper()).idle();
            ViewGroup.LayoutParams params = card.mainImage.getLayoutParams();
            // The row in the message shows which case failed.
            assertEquals("width for " + java.util.Arrays.toString(c), c[4], params.width);
            assertEquals("height for " + java.util.Arrays.toString(c), c[5], params.height);
        }
    }

    @Test
    public void bindFillsTheCardAndCtaClicksAreLogged() throws Exception {
        // One PNG file feeds every image the card loads.
        String image = BannerAdViewTest.writeImage(folder.newFile("image.png"));
        EcAdView card = show(null, 600, 400);
        card.bind(BannerAdViewTest.item("card-7", image));

        // All three images come back from Glide on the main looper, so the wait checks each
        // drawable; mainImage is tested for null first because it exists only after layout.
        MainLooper.idleUntil(() -> card.mainImage != null && card.mainImage.getDrawable() != null
                && card.iconView.getDrawable() != null && card.backgroundView.getDrawable() != null);
        assertEquals("Puzzle Quest", card.titleText.getText().toString());
        assertEquals("Match three and win", card.descText.getText().toString());
        assertEquals("Install", card.ctaButton.getText().toString());
        assertEquals(4, BannerAdViewTest.fullStars(card.ratingView));
        String comments = card.commentView.getText().toString();
        // The item carries no comment count, so the test checks only the comma-grouped format and
        // a range of 1 to 6,000,000.
        assertTrue(comments, comments.matches("\\d{1,3}(,\\d{3})*"));
        long count = Long.parseLong(comments.replace(",", ""));
        assertTrue(comments, count >= 1 && count <= 6_000_000);

        // Clearing drops any earlier log entries, so the count below covers only the click.
        ShadowLog.clear();
        assertTrue(card.ctaButton.performClick());
        assertEquals(1, ShadowLog.getLogsForTag(BundleEventLogger.TAG).size());
        // A CTA click logs click_form 3 under the item id, while the banner's click logs 1.
        assertEquals("card-7 Bundle[{click_form=3}]", ShadowLog.getLogsForTag(BundleEventLogger.TAG).get(0).msg);
    }
}
