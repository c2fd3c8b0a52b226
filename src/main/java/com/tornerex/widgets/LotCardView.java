/*
 * Renders one lot as a card with its image, title, optional sizes and colors lines, ratings, and a
 * reminder heart with a count. The card shows either a starting-bid row or a buy-now row, and the
 * buy-now row can include a struck-through retail price. Construction inflates the card layout
 * into this LinearLayout, and onFinishInflate has ButterKnife fill the @BindView fields, which
 * setLot then reads, so setLot must run after inflation. Clicks on the whole card and on the
 * reminder and buy-now buttons are forwarded, with the current lot, to a LotCardOnClickListener.
 * clear resets the lot, image URL and listener so a reused card starts empty and reloads its next
 * image.
 */
package com.tornerex.widgets;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.tornerex.assets.AssetManager;
import com.tornerex.interfaces.ILotCardView;
import com.tornerex.interfaces.LotCardOnClickListener;
import com.tornerex.jewelry.R;
import com.tornerex.models.Lot;
import com.tornerex.utils.ImageUtils;
import com.tornerex.widgets.product.ProductRatingView;

public class LotCardView extends LinearLayout implements View.OnClickListener, ILotCardView {
    /**
     * Receives every forwarded click; while it is null, clicks do nothing, and clear sets it back
     * to null.
     */
    protected LotCardOnClickListener listener;
    @BindView(R.id.lot_image)
    ImageView mLotImage;
    @BindView(R.id.lot_title)
    TextView mLotTitle;
    @BindView(R.id.starting_bid_layout)
    LinearLayout mStartBidLayout;
    @BindView(R.id.buy_now_layout)
    LinearLayout mBuyNowLayout;
    @BindView(R.id.starting_bid_gavel)
    ImageView mStartingBigGavel;
    @BindView(R.id.starting_bid)
    TextView mStartingBid;
    @BindView(R.id.msrp)
    TextView mMsrp;
    @BindView(R.id.buy_now_price)
    TextView mBuyNowPrice;
    @BindView(R.id.product_card_reminder_button)
    LinearLayout mReminderButton;
    @BindView(R.id.reminder_button_image)
    ImageView mReminderImageView;
    @BindView(R.id.reminder_count)
    TextView mReminderCount;
    @BindView(R.id.buy_now_button)
    LinearLayout mBuyNowButton;
    @BindView(R.id.button_vertical_divider)
    View mButtonVerticalDivider;
    @BindView(R.id.buy_now_button_image)
    ImageView mBuyNowImageView;
    @BindView(R.id.buy_now_button_label)
    TextView mBuyNowButtonLabel;
    @BindView(R.id.lot_sizes)
    TextView mLotSizesTV;
    @BindView(R.id.lot_colors)
    TextView mLotColorsTV;
    @BindView(R.id.product_ratings)
    ProductRatingView mProductRatingView;
    /**
     * Last heart drawable shown; it stays 0 until setLotDimmed first runs, which keeps the very
     * first bind from animating.
     */
    private int reminderIconResId;
    protected Lot lot;
    /**
     * Set false when an image reload is deferred until layout and set true once that reload has
     * run, so later layout passes skip it.
     */
    private boolean imageLoaded;
    /**
     * URL of the last image handed to Picasso; a new request for the same URL is skipped.
     */
    private String currentImageUrl;

    public LotCardView(Context context) {
        super(context);
        this.init(context, null, 0);
    }

    public LotCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(context, attrs, 0);
    }

    public LotCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        this.setOrientation(VERTICAL);
        this.setOnClickListener(this);
        LayoutInflater.from(context).inflate(R.layout.lot_card, this, true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);
    }

    @Override
    public void setLotCardOnClickListener(LotCardOnClickListener listener) {
        this.listener = listener;
    }

    /**
     * -1 signals that no lot is bound, for example after clear.
     */
    @Override
    public long getLotId() {
        if (this.lot != null) {
            return this.lot.getId();
        }
        return -1;
    }

    /**
     * Registered on the whole card in init; it forwards through the listener's onReminderClick
     * with this card and the current lot, which is null after clear.
     */
    @Override
    public void onClick(View v) {
        if (this.listener != null) {
            this.listener.onReminderClick(this, this.lot);
        }
    }

    /**
     * Wired to the reminder button by LotCardView_ViewBinding rather than by ids in the
     * annotation; it reports through the listener's onLotCardClick with the tapped view.
     */
    @OnClick
    void onReminderClick(View v) {
        if (this.listener != null) {
            this.listener.onLotCardClick(v, this, this.lot);
        }
    }

    /**
     * Wired to the buy-now button by the generated binding; it reports through the listener's
     * onLotCardLongClick.
     */
    @OnClick
    void onBuyNowClick(View v) {
        if (this.listener != null) {
            this.listener.onLotCardLongClick(v, this, this.lot);
        }
    }

    /**
     * The gray color matches the placeholder Picasso uses, and nulling currentImageUrl forces the
     * next setLot to request its image again.
     */
    public void clear() {
        this.lot = null;
        this.currentImageUrl = null;
        this.listener = null;
        this.mLotImage.setImageResource(R.color.gray_2);
    }

    @Override
    public void setLot(Lot lot) {
        // A null lot is ignored, leaving whatever the card last showed.
        if (lot != null) {
            this.lot = lot;

            // Without a main image, the image view keeps whatever it showed before.
            if (this.lot.getMainImage() != null) {
                loadMainImage(this.lot.getMainImage());
            }

            this.mLotTitle.setText(this.lot.getTitle());
            this.mStartingBid.setText(this.lot.getStartingBidAmountWithSymbol());

            String lotSizes = this.lot.getSizes();
            if (!TextUtils.isEmpty(lotSizes)) {
                String sizeString = this.getContext().getString(R.string.sizes_x, lotSizes);
                SpannableStringBuilder sizesSpannableStringBuilder = new SpannableStringBuilder(sizeString);
                // Bolds the text up to the first colon of the formatted label, so the format must
                // contain a colon: indexOf gives -1 otherwise, and setSpan does not accept a
                // negative end. For a label such as "Sizes: S, M", the span covers the first five
                // characters.
                sizesSpannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), 0, sizeString.indexOf(":"), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                this.mLotSizesTV.setText(sizesSpannableStringBuilder);
                this.mLotSizesTV.setVisibility(VISIBLE);
            } else {
                this.mLotSizesTV.setVisibility(GONE);
            }
            String lotColors = this.lot.getColors();
            if (!TextUtils.isEmpty(lotColors)) {
                String colorsString = this.getContext().getString(R.string.colors_x, lotColors);
                SpannableStringBuilder colorsSpannableStringBuilder = new SpannableStringBuilder(colorsString);
                // The same colon rule applies as for the sizes label.
                colorsSpannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), 0, colorsString.indexOf(":"), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                this.mLotColorsTV.setText(colorsSpannableStringBuilder);
                this.mLotColorsTV.setVisibility(VISIBLE);
            } else {
                this.mLotColorsTV.setVisibility(GONE);
            }

            // Both branches set the visibility of the two price layouts, the buy-now button, the
            // divider, the gavel and the starting bid, so switching modes on a reused card flips
            // all six.
            if (this.lot.canCurrentlyBuyNow()) {
                this.mBuyNowLayout.setVisibility(VISIBLE);
                this.mStartBidLayout.setVisibility(GONE);

                // The retail price shows only when the lot asks for it and the app's variant
                // settings don't hide MSRP.
                if (this.lot.shouldShowRetailPrice() && !AssetManager.getInstance().getVariants().isHideMSRP()) {
                    // OR-ing keeps the other paint flags and changes nothing when a reused view
                    // already has the flag set.
                    mMsrp.setPaintFlags(mMsrp.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    mMsrp.setText(this.lot.getRetailPriceWithSymbol());
                    mMsrp.setVisibility(VISIBLE);
                } else {
                    mMsrp.setVisibility(GONE);
                }
                mBuyNowPrice.setText(this.lot.getBuyNowPriceWithSymbol());
                mBuyNowPrice.setVisibility(VISIBLE);
                mStartingBigGavel.setVisibility(GONE);
                mStartingBid.setVisibility(GONE);
                mReminderCount.setText(String.valueOf(this.lot.getAlertsCount()));
                mButtonVerticalDivider.setVisibility(View.VISIBLE);
                mBuyNowButton.setVisibility(View.VISIBLE);
                mBuyNowImageView.setVisibility(View.VISIBLE);
                mBuyNowButtonLabel.setVisibility(View.VISIBLE);

            } else {
                this.mBuyNowLayout.setVisibility(GONE);
                this.mBuyNowButton.setVisibility(GONE);
                this.mStartBidLayout.setVisibility(VISIBLE);
                mStartingBid.setVisibility(VISIBLE);
                mStartingBigGavel.setVisibility(VISIBLE);
                mButtonVerticalDivider.setVisibility(View.GONE);
            }

            mProductRatingView.setRatings(
                    this.lot.getRatingsTotal(),
                    this.lot.getRatingsAverage());

            // Every bind resets the price color, then refreshes the heart and count without
            // animation.
            mBuyNowPrice.setTextColor(getResources().getColor(R.color.default_text));
            this.setLotDimmed(false);
        }
    }

    /**
     * Sizes the image view from the lot's image dimensions and the view's measured width, then
     * asks Picasso for the large-image URL unless that URL is already loaded. If the width is
     * still zero before the first layout, it runs once with zero and also registers a one-time
     * layout listener that calls it again once a width is known.
     */
    private void loadMainImage(@NonNull String imageUrl) {
        // if the view hasn't been measured yet, load the image again once layout gives it a width
        if (mLotImage.getMeasuredWidth() == 0) {
            imageLoaded = false;
            mLotImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // lot is checked because clear may run before layout; the listener removes
                    // itself after its single reload.
                    if (!imageLoaded && lot != null && mLotImage.getMeasuredWidth() > 0) {
                        if (lot != null) {
                            loadMainImage(ImageUtils.toLargeImageUrl(lot.getMainImage()));
                        }
                        imageLoaded = true;
                        mLotImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            });
        }
        // calculate size to optimize memory for image
        int width = ImageUtils.calculateScaledSize(mLotImage.getMeasuredWidth(), 0, lot.getMainImageWidth(), lot.getMainImageHeight(), ImageView.ScaleType.CENTER_CROP);
        int height = ImageUtils.calculateScaledSize(0, mLotImage.getMeasuredWidth(), lot.getMainImageHeight(), lot.getMainImageWidth(), ImageView.ScaleType.CENTER_CROP);

        // set height of image view to the scaled image height
        ViewGroup.LayoutParams layoutParams = mLotImage.getLayoutParams();
        // Fixing the view's height to the computed value sets the card's height before the bitmap
        // arrives.
        layoutParams.height = height;
        mLotImage.setLayoutParams(layoutParams);

        // use picasso to load image
        String resizedImageUrl = ImageUtils.toLargeImageUrl(imageUrl);
        // Comparing the resized URL skips the request when setLot is called again for the same
        // image, which would otherwise restart the load and show the placeholder again.
        if (currentImageUrl == null || !currentImageUrl.equals(resizedImageUrl)) {
            currentImageUrl = resizedImageUrl;

            RequestCreator requestCreator = Picasso.with(getContext())
                              .load(resizedImageUrl);

            // resize runs only when at least one computed dimension is positive; when both are
            // zero, the image loads unresized.
            if (width > 0 || height > 0) {
                requestCreator.resize(width, height)
                       .centerInside();
            }
            requestCreator.config(ImageUtils.getBitmapConfig())
                      .placeholder(R.color.gray_2)
                      .into(mLotImage);
        }
    }

    public ImageView getLotImageView() {
        return mLotImage;
    }

    @Override
    public void setReminderButtonEnabled(boolean enabled) {
        mReminderButton.setEnabled(enabled);
    }

    public void setBuyNowButtonEnabled(boolean enabled) {
        mBuyNowButton.setEnabled(enabled);
    }

    @Override
    public void setLotDimmed(boolean animate) {
        if (this.lot.hasAlert()) {
            mReminderImageView.setImageDrawable(getContext().getResources().getDrawable(com.tornerex.R.drawable.ic_heart_selected));

            // Animates only when the heart changes from unselected to selected. For example,
            // reminderIconResId holding ic_heart_unselected with animate true plays
            // expand_contract_1_25, while 0 (never drawn) or an already selected heart does not
            // animate.
            if (animate && reminderIconResId != 0 && reminderIconResId != com.tornerex.R.drawable.ic_heart_selected) {
                Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.expand_contract_1_25);
                mReminderImageView.startAnimation(animation);
            }
            reminderIconResId = com.tornerex.R.drawable.ic_heart_selected;

        } else {
            mReminderImageView.setImageDrawable(getContext().getResources().getDrawable(com.tornerex.R.drawable.ic_heart_unselected));
            reminderIconResId = com.tornerex.R.drawable.ic_heart_unselected;
        }
        // The count is refreshed in both states, so it follows the lot even when the icon does not
        // change.
        mReminderCount.setText(String.valueOf(lot.getAlertsCount()));
    }
}
