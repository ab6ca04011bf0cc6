package app.ad.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Five stars in a row, each a square of the given size. The rating, rounded to the nearest whole
 * star, shows as full (gold) stars and the rest as empty (grey) ones.
 */
public class StarRatingView extends LinearLayout {
    private static final int STAR_COUNT = 5;
    public static final int FULL_COLOR = Color.parseColor("#FFC107");
    public static final int EMPTY_COLOR = Color.parseColor("#D6D6D6");

    public StarRatingView(Context context, int starWidth, int starHeight) {
        super(context);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < STAR_COUNT; i++) {
            View star = new View(context);
            LayoutParams params = new LayoutParams(starWidth, starHeight);
            params.rightMargin = i < STAR_COUNT - 1 ? starWidth / 5 : 0;
            star.setLayoutParams(params);
            star.setBackgroundColor(EMPTY_COLOR);
            addView(star);
        }
    }

    public void setRateScore(float score) {
        int full = Math.round(score);
        for (int i = 0; i < STAR_COUNT; i++) {
            getChildAt(i).setBackgroundColor(i < full ? FULL_COLOR : EMPTY_COLOR);
        }
    }
}
