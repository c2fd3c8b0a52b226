/*
 * Renders a slot's lot details: a struck-through retail price, the discount, the bid count, a bid
 * button styled by its state, an outbid button and a countdown bar. setSlot is the only public
 * method besides the constructors, and it is re-run whenever the slot changes. It reads named
 * elements from the slot and updates the views, then rebuilds the timer bar animation unless the
 * same timer state is already animating. A per-slot java.util.Timer fires at the outbid expiry,
 * posts back to the UI thread and calls setSlot again with the same slot. The expiry timer is
 * cancelled when a new slot is set or when the view detaches.
 */
package com.tornerex.widgets.slot;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tornerex.assets.AssetManager;
import com.tornerex.jewelry.R;
import com.tornerex.models.slot.Slot;
import com.tornerex.models.slot.State;
import com.tornerex.models.slot.element.BidButtonElement;
import com.tornerex.models.slot.element.TextElement;
import com.tornerex.utils.DateUtil;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class LotDetailSlotView extends LinearLayout {
    public static final String TAG = LotDetailSlotView.class.getName();

    @BindView(R.id.lot_details_bid_btn)
    Button mBidBtn;
    @BindView(R.id.lot_details_outbid_button)
    Button mOutbidButton;
    @BindView(R.id.lot_details_bid_count)
    TextView mLotDetailsBidCountLb;
    @BindView(R.id.lot_details_off)
    TextView mLotDetailsPercentageOffLb;
    @BindView(R.id.lot_details_retail_price)
    TextView mLotDetailsRetailPriceLb;
    @BindView(R.id.lot_details_timer_indicator)
    View mTimerIndicator;
    @BindView(R.id.lot_details_progress)
    ProgressBar mBidBtnProgress;

    /**
     * Loaded once in initView and replayed on the outbid button each time updateOutbidButton shows
     * it.
     */
    private Animation outbidAnimation;

    /**
     * The current timer bar animation, or null after clearTimer; setSlot checks whether it is
     * running to decide if a repeated timer state can keep it.
     */
    private AnimatorSet timerAnimator;

    private Slot slot;
    /**
     * The timer state applied last. setSlot compares against it so an unchanged state keeps its
     * running animation, and clearTimer resets it to null so the next state counts as new.
     */
    private String lastTimerState;
    /**
     * Replaced on every setSlot, which cancels the previous timer and any outbid callback it had
     * queued, so at most one expiry callback is pending per view.
     */
    private Timer expiryTimer;

    public LotDetailSlotView(Context context) {
        super(context);
        initView(context);
    }

    public LotDetailSlotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LotDetailSlotView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Shared by all three constructors: sets a vertical layout, loads the outbid animation,
     * inflates the layout with this view as parent, then binds the children.
     */
    private void initView(Context context) {
        setOrientation(LinearLayout.VERTICAL);

        outbidAnimation = AnimationUtils.loadAnimation(context, R.anim.expand_contract_1_25);

        LayoutInflater.from(context).inflate(R.layout.view_lot_details_slot, this, true);
        // Bound here, after the children are inflated, so a view built in code is bound too.
        ButterKnife.bind(this);

        // Strikes through the retail price text; set once here and kept for every slot shown.
        mLotDetailsRetailPriceLb.setPaintFlags(mLotDetailsRetailPriceLb.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    }

    /**
     * Stops the outbid pulse and cancels the expiry timer, so no callback posts setSlot to a view
     * that has left the window.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mBidBtn.clearAnimation();

        if (expiryTimer != null) {
            expiryTimer.cancel();
        }
    }

    /**
     * Expects a slot carrying a "bid-button" element, which is used without a null check; the
     * retail, bid-count and discount elements are optional.
     */
    public void setSlot(Slot slot) {
        this.slot = slot;
        if (expiryTimer != null) {
            expiryTimer.cancel();
        }
        // A new Timer is needed because a cancelled java.util.Timer refuses new tasks, and
        // updateOutbidButton schedules on this one.
        expiryTimer = new Timer(this.slot.getId());

        Resources res = getResources();
        TextElement retailTextElement = (TextElement) slot.getElement("retail");
        TextElement bidCountTextElement = (TextElement) slot.getElement("bid-count");
        TextElement discountTextElement = (TextElement) slot.getElement("discount");
        BidButtonElement bidBtnElement = (BidButtonElement) slot.getElement("bid-button");

        // The retail price shows only when the element has text and the asset variants do not hide
        // MSRP; INVISIBLE rather than GONE keeps its space in the layout.
        if (retailTextElement != null && !TextUtils.isEmpty(retailTextElement.getText())) {
            if (!AssetManager.getInstance().getVariants().isHideMSRP()) {
                mLotDetailsRetailPriceLb.setVisibility(VISIBLE);
                mLotDetailsRetailPriceLb.setText(retailTextElement.getText());
            } else {
                mLotDetailsRetailPriceLb.setVisibility(INVISIBLE);
            }
        } else {
            mLotDetailsRetailPriceLb.setVisibility(INVISIBLE);
        }

        // Follows the same rule as the retail price and is governed by the same hide-MSRP flag.
        if (discountTextElement != null && !TextUtils.isEmpty(discountTextElement.getText())) {
            if (!AssetManager.getInstance().getVariants().isHideMSRP()) {
                mLotDetailsPercentageOffLb.setVisibility(VISIBLE);
                mLotDetailsPercentageOffLb.setText(discountTextElement.getText());
            } else {
                mLotDetailsPercentageOffLb.setVisibility(INVISIBLE);
            }
        } else {
            mLotDetailsPercentageOffLb.setVisibility(INVISIBLE);
        }

        // Without a bid-count element, the label keeps whatever text it had from the previous
        // slot.
        if (bidCountTextElement != null) {
            mLotDetailsBidCountLb.setText(bidCountTextElement.getText());
        }

        // A positive expires-in value means an outbid window is set; updateOutbidButton then
        // checks the absolute end time against the clock.
        if (bidBtnElement.getExpiresInSeconds() > 0) {
            updateOutbidButton(bidBtnElement);
        } else {
            mOutbidButton.setVisibility(GONE);
        }

        // A two-line value such as "$25\nBID" gets its first line at 1.25x, and the newline plus
        // the second line at 0.75x; a value with no newline is drawn at 1.15x throughout.
        String bidText = bidBtnElement.getValueAsString();
        SpannableStringBuilder ssb = new SpannableStringBuilder(bidText);
        int newline = bidText.indexOf("\n");
        if (newline != -1) {
            ssb.setSpan(new RelativeSizeSpan(1.25f), 0, newline, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            ssb.setSpan(new RelativeSizeSpan(0.75f), newline, bidText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        } else {
            ssb.setSpan(new RelativeSizeSpan(1.15f), 0, bidText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        // gray out the button text for disabled or won states
        if (bidBtnElement.getState() == State.Disabled || bidBtnElement.getState() == State.Won) {
            mBidBtn.setTextColor(getResources().getColor(R.color.gray_3));
            // Only the second line gets the gray_4 span; the first line keeps the button's gray_3
            // text color.
            if (newline != -1) {
                ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gray_4)), newline, bidText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } else {
            mBidBtn.setTextColor(getResources().getColor(R.color.bid_button_text));
        }

        mBidBtn.setText(ssb);

        int levelResId;

        // set bid state
        boolean enabled;
        // Each state picks a background level from integer resources, whether the button is
        // clickable, and whether the progress spinner shows. Waiting replaces the text set above
        // with an empty string and shows the spinner instead. Bidding leaves the spinner as it was
        // and forces the normal text color back.
        switch (bidBtnElement.getState()) {
            case Enabled:
                mBidBtnProgress.setVisibility(View.GONE);
                levelResId = res.getInteger(R.integer.bidStateAccepting);
                enabled = true;
                break;
            case Disabled:
                mBidBtnProgress.setVisibility(View.GONE);
                levelResId = res.getInteger(R.integer.bidStateNoActiveLot);
                enabled = false;
                break;
            case Winning:
                mBidBtnProgress.setVisibility(View.GONE);
                levelResId = res.getInteger(R.integer.bidStateHighBidder);
                enabled = false;
                break;
            case Bidding:
                levelResId = res.getInteger(R.integer.bidStateNoActiveLot);
                enabled = true;
                mBidBtn.setTextColor(getResources().getColor(R.color.bid_button_text));
                break;
            case Won:
                mBidBtnProgress.setVisibility(View.GONE);
                levelResId = res.getInteger(R.integer.bidStateYouWon);
                enabled = false;
                break;
            case Waiting:
                levelResId = res.getInteger(R.integer.bidStateWaiting);
                enabled = false;
                mBidBtn.setText("");
                mBidBtnProgress.setVisibility(View.VISIBLE);
                break;
            case Confirm:
                mBidBtnProgress.setVisibility(View.GONE);
                levelResId = res.getInteger(R.integer.bidStateConfirming);
                enabled = true;
                break;
            default:
                levelResId = res.getInteger(R.integer.bidStateUnknown);
                enabled = false;
                break;
        }
        // Applies the chosen level to the button's background drawable, so a level-aware drawable
        // can change its look per state.
        mBidBtn.getBackground().setLevel(levelResId);
        mBidBtn.setEnabled(enabled);


        // a pulse request resets the timer indicator
        if (bidBtnElement.getPulse()) {
            // clearTimer also nulls lastTimerState, so the check below sees the timer state as new
            // and starts a fresh animation.
            clearTimer();
            // Clearing the flag consumes the pulse, so re-applying the same slot object, as the
            // expiry callback does, does not reset the bar again.
            bidBtnElement.setPulse(false);
        }

        String timerState = bidBtnElement.getTimer();
        // With no timer on the element, the bar is hidden and any animation is stopped.
        if (timerState == null) {
            clearTimer();
        } else {
            // same timer state: keep a running animation, otherwise restart it
            if (lastTimerState != null && lastTimerState.equals(timerState)) {
                // Returns early only while an animation for this state is still running; if it has
                // finished or been cancelled, the code falls through and rebuilds it with the
                // existing color.
                if (timerAnimator != null && timerAnimator.isRunning()) {
                    return;
                }
            } else {
                lastTimerState = timerState;
                // open and reset share the accepting color, and active and closed share the closed
                // color; an unrecognised state hides the bar and skips the animation.
                switch (timerState) {
                    case "open":
                    case "reset":
                        mTimerIndicator.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.accepting_bids_timer_color));
                        break;
                    case "going_once":
                        mTimerIndicator.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.going_once_timer_color));
                        break;
                    case "going_twice":
                        mTimerIndicator.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.going_twice_timer_color));
                        break;
                    case "active":
                    case "closed":
                        mTimerIndicator.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.closed_timer_color));
                        break;
                    default:
                        clearTimer();
                        return;
                }
            }


            // Cancels any animation still running before its replacement is built.
            if (timerAnimator != null) {
                timerAnimator.cancel();
            }


            long endTime = bidBtnElement.getTimerEndMillis();
            long startTime = bidBtnElement.getTimerStartMills();
            long now = System.currentTimeMillis();
            // This is the fraction of the timer window still left: start 0, end 10000 and now 2500
            // give 1 - 2500/10000 = 0.75.
            float percentage = 1.0f - (float) (now - startTime) / (endTime - startTime);

            // Gets the time remaining until the end; a timer that has already elapsed hides the
            // bar instead of animating.
            long duration = DateUtil.getMillisUntil(new Date(endTime));
            if (duration <= 0) {
                clearTimer();
                return;
            }

            AnimatorSet intro = null;

            timerAnimator = new AnimatorSet();
            // At the very start of the window (99.9% or more left), the bar first grows to full
            // width over 250 ms, and that time comes out of the countdown. For example, 10000 ms
            // left gives a 250 ms intro and then a 9750 ms outro, while under 250 ms left gives a
            // zero-length outro.
            if (percentage >= .999) {
                intro = new AnimatorSet();
                ObjectAnimator animatorX = ObjectAnimator.ofFloat(mTimerIndicator, "scaleX", 1.0f);
                ObjectAnimator animatorPivotX = ObjectAnimator.ofFloat(mTimerIndicator, "pivotX", 0.0f);
                intro.setDuration(250).playTogether(animatorX, animatorPivotX);
                duration -= 250;
                if (duration < 0) {
                    duration = 0;
                }
            } else {
                // Mid-window, the bar jumps straight to the remaining fraction, anchored at its
                // left edge, for example 0.75 of full width.
                mTimerIndicator.setPivotX(0.0f);
                mTimerIndicator.setScaleX(percentage);
            }

            // Shrinks the bar to zero width from the left pivot over the remaining duration, so it
            // reaches zero at the timer end.
            final AnimatorSet outro = new AnimatorSet();
            ObjectAnimator animatorX = ObjectAnimator.ofFloat(mTimerIndicator, "scaleX", 0.0f);
            ObjectAnimator animatorPivotX = ObjectAnimator.ofFloat(mTimerIndicator, "pivotX", 0.0f);
            outro.setDuration(duration).playTogether(animatorX, animatorPivotX);

            if (intro == null) {
                timerAnimator.play(outro);
            } else {
                timerAnimator.playSequentially(intro, outro);
            }
            // A linear interpolator keeps the bar width proportional to the time left.
            timerAnimator.setInterpolator(new LinearInterpolator());

            mTimerIndicator.setVisibility(VISIBLE);
            timerAnimator.start();
        }

    }

    /**
     * Shows and pulses the outbid button until its absolute end time, and schedules
     * OutbidExpireCallback on expiryTimer for that moment; past the end, it hides the button
     * instead. It must run after setSlot has created expiryTimer.
     */
    private void updateOutbidButton(BidButtonElement bidBtnElement) {
        Date now = DateUtil.getCurrentDate();
        Date expires = new Date(bidBtnElement.getExpiresInEndMillis());

        if (now.after(expires)) {
            mOutbidButton.setVisibility(GONE);
        } else {
            mOutbidButton.setVisibility(VISIBLE);
            mOutbidButton.startAnimation(outbidAnimation);

            expiryTimer.schedule(new OutbidExpireCallback(this, slot), expires);

        }
    }

    /**
     * Resets the bar: forgets the last timer state, hides the indicator, and removes the
     * animator's listeners before cancelling and dropping it.
     */
    private void clearTimer() {
        lastTimerState = null;
        mTimerIndicator.setVisibility(INVISIBLE);
        if (timerAnimator != null) {
            timerAnimator.removeAllListeners();
            timerAnimator.cancel();
            timerAnimator = null;
        }
    }

    /**
     * Runs on the Timer's background thread at the outbid expiry time. It posts to the view so
     * that setSlot, which touches views, runs on the UI thread with the same slot.
     */
    private class OutbidExpireCallback extends TimerTask {

        @NonNull
        private final Slot slot;

        @NonNull
        private final LotDetailSlotView view;

        private OutbidExpireCallback(@NonNull LotDetailSlotView view,
                                     @NonNull Slot slot) {
            this.slot = slot;
            this.view = view;
        }

        @Override
        public void run() {
            view.post(new Runnable() {
                @Override
                public void run() {
                    view.setSlot(slot);
                }
            });
        }
    }
}
