/*
 * Shows a long count as text grouped by thousands, in a fixed text colour set when the view is
 * built.
 */
package app.ad.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.Locale;

/**
 * Shows a comment count with thousands separators, such as 1,234,567.
 */
public class CommentCountView extends AppCompatTextView {

    public CommentCountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextColor(Color.parseColor("#999999"));
    }

    public void setComments(long count) {
        // Locale.US keeps the grouping mark a comma on every device, so 1234567 reads 1,234,567.
        setText(String.format(Locale.US, "%,d", count));
    }
}
