package unnamed;

import android.content.res.Resources;

public final class DensityUtil {

    private DensityUtil() {
    }

    /** Converts dp to whole pixels at the display's density. */
    public static int dp(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
