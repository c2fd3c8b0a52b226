/*
 * Shows the price and reminder section of a lot's detail screen. It has an optional variations
 * line and a "starts" line with the starting bid inserted. It also has the buy-now button with an
 * optional retail price and savings, and the reminder button with its count. The constructor
 * inflates the layout, ButterKnife fills the fields in onFinishInflate, and bindLot then stores
 * the lot and source and sets each section, ending with updateReminderButton. updateReminderButton
 * can also be called alone to refresh the reminder state once bindLot has stored a lot.
 */
package com.tornerex.widgets;

import android.content.Context;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tornerex.assets.AssetManager;
import com.tornerex.jewelry.R;
import com.tornerex.models.Lot;
import com.tornerex.utils.AnalyticsUtil;

public class LotDetailsView extends RelativeLayout {
    @BindView(R.id.lot_variations)
    TextView mLotVariations;
    @BindView(R.id.lot_details_starting_bid)
    TextView mStartingBidLb; // Used as the 'starts in' label.
    @BindView(R.id.lot_details_msrp)
    TextView mMsrpLb;
    @BindView(R.id.lot_details_buy_now_price)
    TextView mBNPriceLb;
    @BindView(R.id.lot_details_reminder_count_label)
    TextView mReminderCountLb;
    @BindView(R.id.lot_details_you_save_lb)
    TextView mYouSaveLb;
    @BindView(R.id.lot_details_saving_percentage_lb)
    TextView mSavingPercentageLb;
    @BindView(R.id.lot_details_price)
    TextView mPriceLb;
    @BindView(R.id.lot_details_buy_now_button)
    RelativeLayout mBuyNowButton;
    @BindView(R.id.lot_details_starting_bid_layout)
    LinearLayout mStartingBidLayout;
    @BindView(R.id.lot_details_starting_bid_gavel)
    ImageView mStartingBidGavel;
    @BindView(R.id.lot_details_buy_now_text)
    Button mBuyNowText;
    @BindView(R.id.lot_details_reminder_button)
    RelativeLayout mReminderBtn;
    @BindView(R.id.lot_details_reminder_button_label)
    Button mReminderBtnLb;
    protected Lot lot;
    protected String source;

    public LotDetailsView(Context context) {
        super(context);
        this.init(context);
    }

    public LotDetailsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(context);
    }

    public LotDetailsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.lot_details, this, true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);
        // The strikethrough is set once here, so any retail price text set later is drawn crossed
        // out.
        mMsrpLb.setPaintFlags(mMsrpLb.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    }

    public void bindLot(@NonNull Lot lot, @NonNull String source) {
        // a null lot is logged instead of crashing
        if (lot == null) {
            AnalyticsUtil.logHandledException(new RuntimeException("NULL Lot received"));
            // Returning early leaves the fields and views from any earlier bind unchanged.
            return;
        }
        this.lot = lot;
        this.source = source;

        // The variations line needs the variant settings to allow it and a non-empty variations
        // list.
        if (!AssetManager.getInstance().getVariants().isHideVariationsLot() && this.lot.getVariations() != null && this.lot.getVariations().size() > 0) {
            mLotVariations.setText(this.lot.getVariationsText());
            mLotVariations.setVisibility(VISIBLE);
        } else {
            mLotVariations.setVisibility(GONE);
        }

        // starting bid / 'starts in' label section
        final String startingBidText = this.lot.getWhenStartingInWords();
        if (!TextUtils.isEmpty(startingBidText)) {

            // The search is case-sensitive; when the word is found, the formatted starting-bid
            // text goes right after it. For "Auction starts in 2h", index is 8 and insertIndex is
            // 14, giving "Auction starts", a space, the formatted amount, then " in 2h".
            int index = startingBidText.indexOf("starts");
            if (index != -1) {
                final String startingBidAmount = this.lot.getStartingBidAmountWithSymbol();
                int insertIndex = index + "starts".length();
                StringBuilder testLabel = new StringBuilder(startingBidText);
                testLabel.insert(insertIndex, " " + getContext().getString(R.string.starting_bid_amount, startingBidAmount));
                mStartingBidLb.setText(testLabel);
            } else {
                // Text without "starts" is shown as it is, with no bid amount.
                mStartingBidLb.setText(startingBidText);
            }

            mStartingBidLayout.setVisibility(VISIBLE);
            // The gavel stays hidden whenever this label is shown.
            mStartingBidGavel.setVisibility(GONE);
            mStartingBidLb.setVisibility(VISIBLE);
        } else {
            mStartingBidLayout.setVisibility(GONE);
        }

        // Both branches set all five price labels' visibility, so a rebind leaves none showing
        // from a previous lot.
        if (this.lot.canBuyNow()) {
            String buyNow = this.lot.getBuyNowPriceWithSymbol();
            mBuyNowButton.setVisibility(VISIBLE);
            mBuyNowText.setText(this.getContext().getString(R.string.buy_now_button, this.lot.getBuyNowPriceWithSymbol()));

            // Retail price and savings labels appear together, and only when the lot asks for a
            // retail price and the variant settings don't hide MSRP.
            if (this.lot.shouldShowRetailPrice() && !AssetManager.getInstance().getVariants().isHideMSRP()) {
                mMsrpLb.setVisibility(VISIBLE);
                mPriceLb.setVisibility(VISIBLE);
                mBNPriceLb.setVisibility(VISIBLE);
                mYouSaveLb.setVisibility(VISIBLE);
                mSavingPercentageLb.setVisibility(VISIBLE);

                mBNPriceLb.setText(buyNow);
                mMsrpLb.setText(this.lot.getRetailPriceWithSymbol());
                mSavingPercentageLb.setText(this.lot.getYouSavePercentage());
            } else {
                mMsrpLb.setVisibility(GONE);
                mPriceLb.setVisibility(GONE);
                mBNPriceLb.setVisibility(GONE);
                mYouSaveLb.setVisibility(GONE);
                mSavingPercentageLb.setVisibility(GONE);
            }
        } else {
            mMsrpLb.setVisibility(GONE);
            mPriceLb.setVisibility(GONE);
            mBuyNowButton.setVisibility(GONE);
            mBNPriceLb.setVisibility(GONE);
            mYouSaveLb.setVisibility(GONE);
            mSavingPercentageLb.setVisibility(GONE);
        }
        this.updateReminderButton();
    }

    /**
     * Reads the stored lot, so it must follow a bindLot that received a non-null lot. The button
     * stays enabled in both states; only its label and background switch between reminder set and
     * not set.
     */
    public void updateReminderButton() {
        if (lot.isAlert()) {
            mReminderBtn.setEnabled(true);
            mReminderBtnLb.setText(R.string.reminder_set);
            mReminderBtn.setBackgroundResource(com.tornerex.R.drawable.reminder_on_button_bg);
        } else {
            mReminderBtn.setEnabled(true);
            mReminderBtnLb.setText(R.string.set_a_reminder);
            mReminderBtn.setBackgroundResource(com.tornerex.R.drawable.reminder_off_button_bg);
        }
        mReminderCountLb.setText(String.valueOf(this.lot.getAlertsCount()));
    }
}
