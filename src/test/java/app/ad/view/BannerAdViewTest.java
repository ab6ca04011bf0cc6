/*
 * Robolectric tests of BannerAdView. Binding an item fills its texts, icon and star rating, a
 * layout attribute reaches the view, and a click logs an event under BundleEventLogger.TAG only
 * after an item is bound. Images are real PNG files in a temporary folder, so Glide decodes them
 * off the main thread, and the tests wait on the paused main looper through MainLooper.idleUntil.
 * The writeImage, item and fullStars helpers are also used by EcAdViewTest.
 */
package app.ad.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.util.AttributeSet;

import app.ad.data.model.AdContent;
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

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
public class BannerAdViewTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @After
    public void tearDown() {
        // Glide is a process-wide singleton; tearing it down after each test keeps its engine and
        // caches from carrying over to the next test.
        Glide.tearDown();
    }

    static String writeImage(File file) throws IOException {
        // A small 40x20 bitmap saved as PNG gives Glide a real file to decode; no test checks its
        // colour.
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    static AdContent.AdItem item(String id, String imagePath) {
        AdContent.AdItem item = new AdContent.AdItem();
        item.id = id;
        item.title = "Puzzle Quest";
        item.description = "Match three and win";
        // One local path serves as both icon and image, so a single file feeds every image a view
        // loads.
        item.iconUrl = imagePath;
        item.imageUrl = imagePath;
        item.ctaText = "Install";
        // 3.6 rounds to 4 in StarRatingView.setRateScore, the count both view tests expect.
        item.rating = 3.6f;
        return item;
    }

    static int fullStars(StarRatingView stars) {
        int full = 0;
        for (int i = 0; i < stars.getChildCount(); i++) {
            // Each star's background is the ColorDrawable from setBackgroundColor; the cast and
            // the colour check fail the test if a star holds anything else.
            int color = ((ColorDrawable) stars.getChildAt(i).getBackground()).getColor();
            assertTrue(color == StarRatingView.FULL_COLOR || color == StarRatingView.EMPTY_COLOR);
            full += color == StarRatingView.FULL_COLOR ? 1 : 0;
        }
        assertEquals(5, stars.getChildCount());
        return full;
    }

    @Test
    public void bindShowsTheItem() throws Exception {
        BannerAdView banner = new BannerAdView(activity, null);
        activity.setContentView(banner);
        banner.bind(item("banner-1", writeImage(folder.newFile("icon.png"))));

        // The wait ends when the icon's drawable appears, which needs Glide's decode to come back
        // to the main looper; the text checks run after it.
        MainLooper.idleUntil(() -> banner.iconView.getDrawable() != null);
        assertEquals("Puzzle Quest", banner.nameText.getText().toString());
        assertEquals("Match three and win", banner.descText.getText().toString());
        assertEquals("Install", banner.ctaText.getText().toString());
        assertEquals(4, fullStars(banner.ratingView));
    }

    @Test
    public void layoutAttributesAreKept() {
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(android.R.attr.paddingLeft, "7px").build();
        // A 7px paddingLeft read back from getPaddingLeft shows the attribute set given to the
        // constructor is applied.
        assertEquals(7, new BannerAdView(activity, attrs).getPaddingLeft());
    }

    @Test
    public void clicksAreLoggedOnlyAfterBind() throws Exception {
        BannerAdView banner = new BannerAdView(activity, null);
        activity.setContentView(banner);
        // Idling first lets work posted while attaching run before the log is cleared, so only the
        // clicks below can add entries.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowLog.clear();

        // performClick returns false when no click listener ran, so before bind the view neither
        // handles nor logs a click.
        assertFalse(banner.performClick());
        assertTrue(ShadowLog.getLogsForTag(BundleEventLogger.TAG).isEmpty());

        banner.bind(item("banner-1", writeImage(folder.newFile("icon.png"))));
        assertTrue(banner.performClick());
        assertEquals(1, ShadowLog.getLogsForTag(BundleEventLogger.TAG).size());
        // The message is the event name, here the item id, a space, then the Bundle's toString,
        // with click_form 1 for a banner click.
        assertEquals("banner-1 Bundle[{click_form=1}]", ShadowLog.getLogsForTag(BundleEventLogger.TAG).get(0).msg);
    }
}
