/*
 * Shows a square product card for a lot. Construction inflates the layout through the overridable
 * initView, onFinishInflate binds the image, buy-now and reminder views, and setLot fills them
 * from a Lot. Clicks on the overlay, reminder and buy-now views reach a LotCardOnClickListener
 * together with this card and its lot. setLotDimmed keeps the heart icon and alert count in line
 * with the lot and uses reminderIconRes to decide when to animate the heart.
 */
package com.tornerex.widgets;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.picasso.Picasso;
import com.tornerex.interfaces.ILotCardView;
import com.tornerex.interfaces.LotCardOnClickListener;
import com.tornerex.jewelry.R;
import com.tornerex.models.Lot;
import com.tornerex.utils.ImageUtils;
import com.tornerex.utils.SharedPreferencesUtil;

/**
 * Lot card for the product format
 */
public class ProductCard extends CardView implements ILotCardView {
    @BindView(R.id.lot_image)
    ImageView mLotImage;
    @BindView(R.id.buy_now_button)
    LinearLayout mBuyNowBtn;
    @BindView(R.id.product_card_reminder_button)
    LinearLayout mReminderBtn;
    @BindView(R.id.product_card_reminder_image)
    ImageView mReminderImage;
    @BindView(R.id.product_card_reminder_text)
    TextView mReminderText;
    private Lot lot;
    private LotCardOnClickListener clickListener;
    /**
     * This is the drawable setLotDimmed showed last; 0 means none has been shown yet, which
     * suppresses the animation.
     */
    private int reminderIconRes;

    public ProductCard(Context context) {
        super(context);
        initView(context);
    }

    public ProductCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ProductCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Every constructor calls this before any subclass fields are initialised, and subclasses
     * override it to inflate a different layout. The card gets compat padding and square corners.
     */
    protected void initView(Context context) {
        LayoutInflater
            .from(context)
            .inflate(R.layout.auction_product_card, this, true);
        setUseCompatPadding(true);
        setRadius(0);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);
    }

    @OnClick
    void onImageClick(View view) {
        if (clickListener != null) {
            clickListener.onReminderClick(this, lot);
        }
    }

    @OnClick
    void onReminderClick(View view) {
        if (clickListener != null) {
            clickListener.onLotCardClick(view, this, lot);
        }
    }

    @OnClick
    void onBuyNowClick(View view) {
        // Returns without telling the listener while SharedPreferencesUtil.isMonkeyMode() is true.
        if (SharedPreferencesUtil.isMonkeyMode())
            return;

        if (clickListener != null) {
            clickListener.onLotCardLongClick(view, this, lot);
        }
    }

    public ImageView getLotImageView() {
        return mLotImage;
    }

    /**
     * setLot must have run first, because lot is null until then.
     */
    @Override
    public long getLotId() {
        return lot.getId();
    }

    @Override
    public void setLot(Lot lot) {
        // The lot is assigned first because setLotDimmed and the image load read it. setLot passes
        // dimmed false, so binding a lot never animates the heart and only records the current
        // icon.
        this.lot = lot;

        // Set initial params
        setLotDimmed(false);
        setReminderButtonEnabled(true);

        // Load images
        Picasso.with(getContext())
            .load(ImageUtils.toSquareImageUrl(this.lot.getMainImage()))
            .config(ImageUtils.getBitmapConfig())
            .into(mLotImage);

        // Setup main buttons
        if (!this.lot.canCurrentlyBuyNow()) {
            // A lot that cannot currently be bought now has its buy-now button both hidden and
            // disabled; a later lot that can be bought re-enables it.
            mBuyNowBtn.setVisibility(GONE);
            mBuyNowBtn.setEnabled(false);
        } else {
            mBuyNowBtn.setVisibility(VISIBLE);
            mBuyNowBtn.setEnabled(true);
        }

        mReminderBtn.setEnabled(true);
    }

    public void setBuyNowButtonEnabled(boolean enabled) {
        mBuyNowBtn.setEnabled(enabled);
    }

    @Override
    public void setReminderButtonEnabled(boolean enabled) {
        mReminderBtn.setEnabled(enabled);
    }

    @Override
    public void setLotCardOnClickListener(LotCardOnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void setLotDimmed(boolean dimmed) {
        // The icon follows lot.hasAlert(), not the dimmed flag; dimmed only allows the animation.
        if (lot.hasAlert()) {
            mReminderImage.setImageResource(com.tornerex.R.drawable.ic_heart_selected);

            // Animate toggle from unselected to selected state
            if (dimmed && reminderIconRes != 0 && reminderIconRes != com.tornerex.R.drawable.ic_heart_selected) {
                // Example: a card showing the unselected heart, called with dimmed true after its
                // lot gains an alert, animates. The same call on a fresh card (reminderIconRes 0)
                // or on one already showing the selected heart does not.
                Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.expand_contract_1_25);
                mReminderImage.startAnimation(animation);
            }

            reminderIconRes = com.tornerex.R.drawable.ic_heart_selected;
        } else {
            mReminderImage.setImageResource(com.tornerex.R.drawable.ic_heart_unselected);
            reminderIconRes = com.tornerex.R.drawable.ic_heart_unselected;
        }

        // The count is shown as a plain number, so 12 alerts shows "12".
        mReminderText.setText(String.valueOf(lot.getAlertsCount()));
    }
}
