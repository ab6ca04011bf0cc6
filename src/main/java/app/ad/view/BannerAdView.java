/*
 * Builds a 56dp-tall banner entirely in code. The constructor lays out an icon on the left, a
 * title with a row of rating stars and a one-line description beneath it, a call-to-action label
 * on the right, and a small choice image in the top-right corner. bind then fills those views from
 * one ad item and makes the whole banner clickable. Each click logs an analytics event carrying
 * the item's id and click source 1. setupViews must run before bind, because bind writes into the
 * views it creates.
 */
package app.ad.view;

import app.ad.core.AnalyticsProvider;
import app.ad.data.model.AdContent;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.bumptech.glide.Glide;
import com.pangu.android.R;

import unnamed.DensityUtil;

public class BannerAdView extends RelativeLayout {
    public AppCompatImageView iconView;
    public AppCompatTextView nameText;
    public StarRatingView ratingView;
    public AppCompatTextView descText;
    public AppCompatTextView ctaText;
    /**
     * Set by bind and read by reportClick; the click listener is only installed in bind, so a
     * click always finds it set.
     */
    public AdContent.AdItem adItem;

    /**
     * Kept by setupViews for building the child views and reused by bind for the Glide icon load.
     */
    public Context context;

    public BannerAdView(Context context, AttributeSet attrs) {
        // Passes -1 as the default style attribute to the three-argument constructor, which does
        // all the setup.
        this(context, attrs, -1);
    }

    public BannerAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupViews(context);
    }

    /**
     * Can be called again with another item: every field is overwritten and the listener replaced,
     * so the banner shows and reports the latest item. The icon is fetched asynchronously by
     * Glide, while rating, title, description and CTA text are set at once.
     */
    public void bind(AdContent.AdItem item) {
        adItem = item;

        Glide.with(context).load(adItem.iconUrl).into(iconView);
        ratingView.setRateScore(adItem.rating);
        nameText.setText(adItem.title);
        descText.setText(adItem.description);

        ctaText.setText(adItem.ctaText);

        setOnClickListener(this::reportClick);
    }

    /**
     * Creation order matters: the icon gets its id before the title and the rating row refer to it
     * with RIGHT_OF, and the title gets its id before the row is placed BELOW it.
     */
    public final void setupViews(Context context) {
        this.context = context;

        // background
        setBackgroundColor(Color.parseColor("#80000000"));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dp(56f));
        setLayoutParams(params);

        // icon
        iconView = new AppCompatImageView(this.context);
        RelativeLayout.LayoutParams iconViewParams = new RelativeLayout.LayoutParams(DensityUtil.dp(43f), DensityUtil.dp(43f));
        iconViewParams.addRule(RelativeLayout.CENTER_VERTICAL);

        iconViewParams.setMargins(DensityUtil.dp(15f), 0, 0, 0);
        iconView.setLayoutParams(iconViewParams);
        iconView.setId(R.id.pangu_bb_iv_app_icon);
        iconView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(iconView);

        // 操作按钮文字
        ctaText = new AppCompatTextView(this.context);
        RelativeLayout.LayoutParams ctaTextParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DensityUtil.dp(26f));
        ctaTextParams.addRule(RelativeLayout.CENTER_VERTICAL);
        ctaTextParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        ctaTextParams.setMargins(0, 0, DensityUtil.dp(20f), 0);
        ctaText.setLayoutParams(ctaTextParams);
        // The width floats between 70dp and 96dp, and longer text is cut to one line with an
        // ellipsis, so with the 20dp right margin the CTA can take up to 116dp at the right edge.
        ctaText.setMaxWidth(DensityUtil.dp(96f));
        ctaText.setMinWidth(DensityUtil.dp(70f));
        ctaText.setPadding(DensityUtil.dp(4f), 0, DensityUtil.dp(4f), 0);
        ctaText.setBackgroundResource(R.drawable.pangu_video_cta_bg);
        ctaText.setEllipsize(TextUtils.TruncateAt.END);
        ctaText.setMaxLines(1);
        ctaText.setGravity(Gravity.CENTER);
        ctaText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        ctaText.setTextColor(Color.WHITE);
        addView(ctaText);

        // 广告choice
        AppCompatImageView imageView = new AppCompatImageView(this.context);
        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(DensityUtil.dp(16f), DensityUtil.dp(10f));
        // Only ALIGN_PARENT_RIGHT is set, so this image sits in the top-right corner, above the
        // vertically centered CTA.
        imageParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        imageView.setLayoutParams(imageParams);
        imageView.setImageResource(R.mipmap.pangu_ad_choice);
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        addView(imageView);

        // name
        nameText = new AppCompatTextView(this.context);
        RelativeLayout.LayoutParams nameTextParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        nameTextParams.addRule(RelativeLayout.RIGHT_OF, R.id.pangu_bb_iv_app_icon);
        // The 115dp right margin, together with the 200dp width cap, keeps the one-line title out
        // of the strip on the right where the CTA sits.
        nameTextParams.setMargins(DensityUtil.dp(14f), DensityUtil.dp(8f), DensityUtil.dp(115f), 0);
        nameText.setLayoutParams(nameTextParams);
        nameText.setMaxWidth(DensityUtil.dp(200f));
        nameText.setMaxLines(1);
        nameText.setEllipsize(TextUtils.TruncateAt.END);
        nameText.setId(R.id.pangu_bb_tv_app_name);
        nameText.setTextColor(Color.WHITE);
        nameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
        addView(nameText);

        // layout
        LinearLayoutCompat layout = new LinearLayoutCompat(this.context);
        // A horizontal row 15dp tall, placed under the title and right of the icon, holding the
        // stars followed by the description.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DensityUtil.dp(15f));
        layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.pangu_bb_iv_app_icon);
        layoutParams.addRule(RelativeLayout.BELOW, R.id.pangu_bb_tv_app_name);

        layoutParams.setMargins(DensityUtil.dp(14f), 0, 0, 0);
        layout.setLayoutParams(layoutParams);
        layout.setOrientation(LinearLayoutCompat.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        addView(layout);

        // rating
        ratingView = new StarRatingView(this.context, DensityUtil.dp(10f), DensityUtil.dp(10f));
        LinearLayoutCompat.LayoutParams ratingViewParams = new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DensityUtil.dp(13f));

        ratingViewParams.setMargins(0, DensityUtil.dp(1f), 0, 0);
        ratingView.setLayoutParams(ratingViewParams);
        layout.addView(ratingView);

        // desc
        descText = new AppCompatTextView(this.context);
        LinearLayoutCompat.LayoutParams descTextParams = new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // The 115dp right margin matches the title's, keeping the description clear of the CTA
        // side too.
        descTextParams.setMargins(DensityUtil.dp(5f), 0, DensityUtil.dp(115f), 0);
        descText.setLayoutParams(descTextParams);
        descText.setMaxLines(1);
        descText.setEllipsize(TextUtils.TruncateAt.END);
        descText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
        descText.setTextColor(Color.parseColor("#FFDBDBDB"));
        descText.setIncludeFontPadding(false);
        layout.addView(descText);
    }

    private void reportClick(View view) {
        Bundle params = new Bundle();
        // Click-source code 1 marks banner clicks; EcAdView sends 3.
        params.putInt("click_form", 1);
        // The event is keyed by the bound item's id; the bundle carries only the click source.
        AnalyticsProvider.getEventLogger().logEvent(adItem.id, params);
    }
}
