/*
 * Builds an ad card in code. The top half shows the ad image fitted over a darkened copy of
 * itself, an app icon sits centered on the card, and the lower half stacks title, description,
 * star rating, a comment count and an animated call-to-action button. The constructor loads the
 * button animation and posts initViews, which reads the measured size when it runs. bind posts
 * bindAd to fill the views, so the two run in the order they were posted. Only the CTA button is
 * clickable, and it logs an analytics event with the item's id and click source 3.
 */
package app.ad.view;

import app.ad.core.AnalyticsProvider;
import app.ad.data.config.AdConfig;
import app.ad.data.config.AdSize;
import app.ad.data.model.AdContent;
import app.ad.view.util.ScaledSize;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.pangu.android.R;

import unnamed.DensityUtil;
import unnamed.ImageTransform;

public class EcAdView extends RelativeLayout implements AdView<RelativeLayout, AdContent.AdItem> {

    /**
     * viewWidth is the measured width, but viewHeight is half the measured height: both describe
     * the top image area, not the whole card.
     */
    public int viewWidth, viewHeight;
    public AppCompatImageView backgroundView;
    public AppCompatImageView mainImage;
    public AppCompatImageView iconView;
    public AppCompatTextView titleText;
    public AppCompatTextView descText;
    public StarRatingView ratingView;
    public CommentCountView commentView;
    public AppCompatTextView ctaButton;
    public Context context;
    /**
     * May be null, in which case initViews falls back to a 1200 by 628 dp ad size.
     */
    public AdConfig adConfig;
    public AdContent.AdItem adItem;
    /**
     * Loaded in the constructor before initViews is posted, so it is ready when addCtaButton
     * starts it.
     */
    public Animation scaleAnimation;

    /**
     * Runs on the UI thread through bind's post, after initViews has created the views. The ad
     * image is loaded twice: as-is into the main image, and through ImageTransform into the
     * background, where initViews has already set the darkening filter.
     */
    private void bindAd(AdContent.AdItem item) {
        adItem = item;

        // 主图
        Glide.with(context).load(adItem.imageUrl).into(mainImage);

        // 背景
        Glide.with(context)
                .load(adItem.imageUrl)
                .apply(RequestOptions.bitmapTransform(new ImageTransform(context)))
                .into(backgroundView);

        // icon
        Glide.with(context).load(adItem.iconUrl).into(iconView);

        // 评分
        ratingView.setRateScore(adItem.rating);

        // app名字
        titleText.setText(adItem.title);


        // 描述
        descText.setText(adItem.description);

        // 随机生成评论数
        final int range = (int) (Math.random() * 100);
        // The comment count is not taken from the item. range picks one of six tiers, and each
        // tier adds a random offset to its base; the lowest tier covers 6 of the 100 values (0 to
        // 5) and the top tier 9 (91 to 99). For example, range 40 lands in the range <= 60 tier
        // and gives 100001 plus 0 to 499999, so 100001 to 599999.
        long from = 0, random = 0;
        if (range <= 5) {
            random = (long) (Math.random() * 10000);
            from = 1;
        } else if (range <= 15) {
            random = (long) (Math.random() * 50000);
            from = 10001;
        } else if (range <= 30) {
            random = (long) (Math.random() * 100000);
            from = 50001;
        } else if (range <= 60) {
            random = (long) (Math.random() * 500000);
            from = 100001;
        } else if (range <= 90) {
            random = (long) (Math.random() * 1000000);
            from = 500001;
        } else {
            random = (long) (Math.random() * 5000000);
            from = 1000001;
        }

        commentView.setComments(random + from);

        // 操作按钮文字
        ctaButton.setText(adItem.ctaText);
    }

    /**
     * Attached only to the CTA button in addCtaButton; the rest of the card does not respond to
     * clicks.
     */
    private void reportClick(View view) {
        Bundle params = new Bundle();
        // Click-source code 3 marks clicks from this card; BannerAdView sends 1.
        params.putInt("click_form", 3);
        AnalyticsProvider.getEventLogger().logEvent(adItem.id, params);
    }

    /**
     * Sizes the top frame to the full width and half of whatever measured height the card has when
     * this posted task runs. Views that later views reference by id are created first: top frame,
     * icon, title, description, rating, comments, then the CTA.
     */
    private void initViews() {
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight() / 2;

        // top frame layout
        FrameLayout topFl = new FrameLayout(context);
        FrameLayout.LayoutParams topFlParams = new FrameLayout.LayoutParams(viewWidth, viewHeight);
        topFl.setLayoutParams(topFlParams);
        topFl.setId(R.id.pangu_ec_fl_top);
        // Inserted at index 0, so the top frame is drawn beneath the icon and the bottom section
        // added after it.
        addView(topFl, 0);

        // background
        backgroundView = new AppCompatImageView(context);
        RelativeLayout.LayoutParams backgroundParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        backgroundView.setLayoutParams(backgroundParams);
        backgroundView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // SRC_ATOP draws the half-transparent black only over the image's non-transparent pixels,
        // darkening the background copy.
        backgroundView.setColorFilter(Color.parseColor("#80000000"), PorterDuff.Mode.SRC_ATOP);
        topFl.addView(backgroundView);

        // main image
        mainImage = new AppCompatImageView(context);
        int adWidth = DensityUtil.dp(1200f);
        int adHeight = DensityUtil.dp(628f);
        // A configured size replaces both defaults and is used as given, without dp conversion.
        // Only the ratio between its width and height shapes the result below.
        if (adConfig != null) {
            AdSize adSize = adConfig.size;
            adWidth = adSize.width;
            adHeight = adSize.height;
        }

        // fit the main image inside the top area, keeping the ad's aspect ratio
        float adRatio = (float) adWidth / adHeight;
        float viewRatio = (float) viewWidth / viewHeight;
        final ScaledSize scaledSize;
        // When both ratios are on the same side of 1, an area relatively wider than the ad fills
        // the height, and otherwise the width. In every other case, an area ratio above 1 fills
        // the height and any other fills the width; the free side is derived with integer math.
        // Example: a 1200x628 ad in a 1080x900 area gives ratios 1.91 and 1.2, so the width fills
        // and the height is 628*1080/1200 = 565, with the image centered.
        if (adRatio == viewRatio) {
            scaledSize = new ScaledSize(viewWidth, viewHeight);
        } else if (adRatio > 1f && viewRatio > 1f || adRatio < 1f && viewRatio < 1f) {
            if (viewRatio > 1f) {
                if (viewRatio > adRatio) {
                    scaledSize = new ScaledSize(adWidth * viewHeight / adHeight, viewHeight);
                } else {
                    scaledSize = new ScaledSize(viewWidth, adHeight * viewWidth / adWidth);
                }
            } else if (viewRatio < adRatio) {
                scaledSize = new ScaledSize(viewWidth, adHeight * viewWidth / adWidth);
            } else {
                scaledSize = new ScaledSize(adWidth * viewHeight / adHeight, viewHeight);
            }
        } else if (viewRatio > 1f) {
            scaledSize = new ScaledSize(adWidth * viewHeight / adHeight, viewHeight);
        } else {
            scaledSize = new ScaledSize(viewWidth, adHeight * viewWidth / adWidth);
        }
        FrameLayout.LayoutParams mainImageParams = new FrameLayout.LayoutParams(scaledSize.width, scaledSize.height);
        mainImageParams.gravity = Gravity.CENTER;
        mainImage.setLayoutParams(mainImageParams);
        mainImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mainImage.setMinimumHeight(DensityUtil.dp(188f));
        mainImage.setMaxHeight(viewHeight);
        topFl.addView(mainImage);

        // 广告choice
        AppCompatImageView choiceView = new AppCompatImageView(context);
        FrameLayout.LayoutParams choiceViewParams = new FrameLayout.LayoutParams(DensityUtil.dp(26f), DensityUtil.dp(20f));
        choiceViewParams.gravity = Gravity.BOTTOM | Gravity.END;
        choiceViewParams.setMargins(0, 0, DensityUtil.dp(8f), DensityUtil.dp(8f));
        choiceView.setLayoutParams(choiceViewParams);
        choiceView.setImageResource(R.mipmap.pangu_ad_choice);
        topFl.addView(choiceView);

        // icon image
        iconView = new AppCompatImageView(context);
        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(DensityUtil.dp(80f), DensityUtil.dp(80f));
        // Centered in the whole card rather than in a section, so with the top area at half height
        // the 80dp icon straddles the line between image and text.
        iconParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        iconView.setLayoutParams(iconParams);
        iconView.setId(R.id.pangu_ec_iv_app_icon);
        iconView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(iconView);

        // bottom view
        RelativeLayout bottomView = new RelativeLayout(context);
        RelativeLayout.LayoutParams bottomViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Placed below the top frame by its id and filling the remaining height; the title,
        // description, rating, comments and CTA are stacked inside it.
        bottomViewParams.addRule(RelativeLayout.BELOW, R.id.pangu_ec_fl_top);
        bottomView.setLayoutParams(bottomViewParams);
        addView(bottomView);

        // title
        titleText = new AppCompatTextView(context);
        RelativeLayout.LayoutParams nameTextParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        nameTextParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        nameTextParams.addRule(RelativeLayout.BELOW, R.id.pangu_ec_iv_app_icon);
        nameTextParams.setMargins(DensityUtil.dp(25f), DensityUtil.dp(75f), DensityUtil.dp(25f), 0);
        titleText.setLayoutParams(nameTextParams);

        titleText.setTextColor(Color.parseColor("#333333"));
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21);
        titleText.setTypeface(null, Typeface.BOLD);
        titleText.setId(R.id.pangu_ec_tv_app_name);
        titleText.setGravity(Gravity.CENTER);
        bottomView.addView(titleText);

        // desc
        descText = new AppCompatTextView(context);
        RelativeLayout.LayoutParams descTextParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        descTextParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        // Each view in the bottom section hangs off the previous one's id with BELOW, so changing
        // or removing an id breaks the chain down to the CTA.
        descTextParams.addRule(RelativeLayout.BELOW, R.id.pangu_ec_tv_app_name);
        descTextParams.setMargins(DensityUtil.dp(55f), DensityUtil.dp(12f), DensityUtil.dp(55f), 0);
        descText.setLayoutParams(descTextParams);

        descText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        descText.setTextColor(Color.parseColor("#999999"));
        descText.setMaxLines(2);
        descText.setEllipsize(TextUtils.TruncateAt.END);
        descText.setGravity(Gravity.CENTER);
        descText.setId(R.id.pangu_ec_tv_app_desc);
        bottomView.addView(descText);

        // 星星
        ratingView = new StarRatingView(context, DensityUtil.dp(27f), DensityUtil.dp(27f));
        RelativeLayout.LayoutParams ratingViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DensityUtil.dp(25f));
        ratingViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        ratingViewParams.addRule(RelativeLayout.BELOW, R.id.pangu_ec_tv_app_desc);
        ratingViewParams.setMargins(DensityUtil.dp(25f), DensityUtil.dp(26f), DensityUtil.dp(25f), 0);
        ratingView.setLayoutParams(ratingViewParams);
        ratingView.setId(R.id.pangu_ec_star_rating_view);
        bottomView.addView(ratingView);

        // comment
        commentView = new CommentCountView(context,null);
        RelativeLayout.LayoutParams commentViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DensityUtil.dp(20f));
        commentViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        commentViewParams.addRule(RelativeLayout.BELOW, R.id.pangu_ec_star_rating_view);
        commentViewParams.setMargins(0, DensityUtil.dp(15f), 0, 0);
        commentView.setLayoutParams(commentViewParams);
        commentView.setId(R.id.pangu_ec_comments);
        bottomView.addView(commentView);

        // Called last because the CTA's BELOW rule needs the comments view to exist in the same
        // parent.
        addCtaButton(bottomView);
    }

    /**
     * No layout happens here: attachContext sets the white background and defers view creation to
     * a posted initViews.
     */
    public EcAdView(Context context, AdConfig config) {
        super(context);
        adConfig = config;
        scaleAnimation = AnimationUtils.loadAnimation(context, R.anim.btn_scale_anim);
        attachContext(context);
    }

    @Override
    public RelativeLayout getParentView() {
        return this;
    }

    @Override
    public void bind(final AdContent.AdItem item) {
        // Posted so that, when called after construction, it queues behind initViews; calling
        // bindAd directly could find the child views still null.
        post(() -> bindAd(item));
    }

    @Override
    public void reset() {

    }

    public final void attachContext(Context context) {
        this.context = context;
        setBackgroundColor(Color.WHITE);
        // Posting moves view creation out of the constructor, and initViews then reads the
        // measured size at the time it runs.
        post(this::initViews);
    }

    public final void addCtaButton(ViewGroup vParent) {
        ctaButton = new AppCompatTextView(context);
        RelativeLayout.LayoutParams ctaParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ctaParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        ctaParams.addRule(RelativeLayout.BELOW, R.id.pangu_ec_comments);
        ctaParams.setMargins(0, DensityUtil.dp(12f), 0, 0);
        ctaButton.setLayoutParams(ctaParams);
        ctaButton.setBackgroundResource(R.mipmap.pangu_ad_ec_btn_cta);
        ctaButton.setGravity(Gravity.CENTER);
        ctaButton.setTextColor(Color.WHITE);
        ctaButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        vParent.addView(ctaButton);
        // The listener and the animation start as soon as the button exists, so the CTA responds
        // and animates even before bindAd gives it text.
        ctaButton.setOnClickListener(this::reportClick);

        ctaButton.startAnimation(scaleAnimation);
    }
}
