/*
 * Renders one auction slot in a card: lot image, struck-through retail price, discount, bid count,
 * high bidder, a state-styled bid button, an outbid overlay and a shrinking auctioneer timer bar.
 * bind fills every part from the slot's elements and can be called again on the same view; it
 * replaces the java.util.Timer and compares the new timer state with timerState so a running sweep
 * is not restarted. reset returns the view to an unbound state. Bid button clicks and outbid
 * expiry reach an OnSlotEventListener, expiry arriving on the Timer's background thread.
 */
package com.tornerex.widgets.slot;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.databinding.DataBindingUtil;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;

import com.squareup.picasso.Picasso;
import com.tornerex.assets.AssetManager;
import com.tornerex.databinding.ViewAuctionSlotBinding;
import com.tornerex.jewelry.R;
import com.tornerex.models.slot.Slot;
import com.tornerex.models.slot.State;
import com.tornerex.models.slot.element.BidButtonElement;
import com.tornerex.models.slot.element.ImageElement;
import com.tornerex.models.slot.element.TextElement;
import com.tornerex.utils.DateUtil;
import com.tornerex.utils.ImageUtils;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class AuctionSlotView extends CardView {

  public static final String TAG = AuctionSlotView.class.getName();

  /**
   * The slot currently bound; bid button clicks read this field at click time rather than the bind
   * argument.
   */
  private Slot slot;
  private OnSlotEventListener listener;
  private ViewAuctionSlotBinding binding;
  private Animation pulseAnimation;
  /**
   * One java.util.Timer per bind, named after the slot id; it runs the outbid-expiry task on its
   * own thread and is cancelled on rebind and on detach.
   */
  private Timer timer;
  /**
   * Last timer state string applied to the alert text and bar colours; null makes the next bind
   * reapply them and restart the sweep.
   */
  private String timerState;
  private AnimatorSet timerAnimator;
  /**
   * URL last handed to Picasso, used to skip reloading the same image on rebind.
   */
  private String imageUrl;

  public AuctionSlotView(Context context) {
    super(context);
    initView(context);
  }

  public AuctionSlotView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView(context);
  }

  public AuctionSlotView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initView(context);
  }

  private void initView(Context context) {
    LayoutInflater inflater = LayoutInflater.from(context);

    // This one Animation instance is shared by the bid button pulse and the outbid overlay pulse.
    pulseAnimation = AnimationUtils.loadAnimation(context, R.anim.expand_contract_1_25);

    binding = DataBindingUtil.inflate(inflater, R.layout.view_auction_slot, this, true);
  }

  /**
   * onFinishInflate runs when the view is built from XML; the strike-through flag is OR-ed into
   * the retail price paint so its other flags are kept.
   */
  @Override protected void onFinishInflate() {
    super.onFinishInflate();

    binding.activeLotRetailPrice.setPaintFlags(binding.activeLotRetailPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
  }

  @Override protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();

    // Cancelling the Timer discards any pending outbid-expiry task, so the listener is not told
    // about expiry after the view has left the window.
    if (null != timer) {
      timer.cancel();
    }

    binding.bidButton.clearAnimation();
  }

  /**
   * Drops the slot, listener and cached image URL, so the next loadImage reloads; also stops the
   * timer bar, clears timerState and shows the gray placeholder.
   */
  public void reset() {
    slot = null;
    imageUrl = null;

    clearTimer();

    setOnClickListener(null);
    listener = null;

    pulseAnimation.setAnimationListener(null);

    binding.bidButton.clearAnimation();
    binding.bidButton.setOnClickListener(null);

    binding.activeLotImage.setImageResource(R.color.gray_1);
  }

  public Slot getSlot() {
    return slot;
  }

  /**
   * The slot must carry a bid-button element; the other elements are optional, and their views are
   * hidden or left unchanged when missing. animate only controls whether a pending pulse is
   * played.
   */
  public void bind(@NonNull final Slot slot, boolean animate, OnSlotEventListener listener) {
    this.slot = slot;
    this.listener = listener;
    // A cancelled Timer cannot schedule again, so each bind cancels the old one, dropping its
    // pending expiry task for the previous slot, and creates a fresh one.
    if (null != timer) {
      timer.cancel();
    }
    timer = new Timer(this.slot.getId());

    binding.bidButton.setOnClickListener(new OnClickListener() {
      @Override public void onClick(View view) {
        notifySlotClick(view, AuctionSlotView.this.slot);
      }
    });

    final Resources resources = getResources();

    final TextElement retailPrice = (TextElement) slot.getElement("retail");
    final TextElement saving = (TextElement) slot.getElement("discount");
    final TextElement bidCount = (TextElement) slot.getElement("bid-count");
    final ImageElement lotImage = (ImageElement) slot.getElement("lot-image");
    final TextElement highBidder = (TextElement) slot.getElement("high-bidder");

    final BidButtonElement bidButton = (BidButtonElement) slot.getElement("bid-button");

    loadImage(lotImage);

    // Retail price and discount are shown only with non-empty text and when the variants do not
    // hide MSRP; INVISIBLE keeps their layout space so neighbouring views do not shift.
    if (retailPrice != null && !TextUtils.isEmpty(retailPrice.getText()) && !AssetManager.getInstance().getVariants().isHideMSRP()) {
      binding.activeLotRetailPrice.setVisibility(View.VISIBLE);
      binding.activeLotRetailPrice.setText(retailPrice.getText());
    } else {
      binding.activeLotRetailPrice.setVisibility(View.INVISIBLE);
    }

    if (saving != null && (!TextUtils.isEmpty(saving.getText()) && !AssetManager.getInstance().getVariants().isHideMSRP())) {
      binding.activeLotOff.setVisibility(View.VISIBLE);
      binding.activeLotOff.setText(saving.getText());
    } else {
      binding.activeLotOff.setVisibility(View.INVISIBLE);
    }

    // A high bidder line switches the lot image to the lot_image_height_kobe height before the
    // bidder text is shown.
    if (highBidder != null) {
      ViewGroup.LayoutParams layoutParams = binding.activeLotImage.getLayoutParams();
      layoutParams.height = getResources().getDimensionPixelOffset(R.dimen.lot_image_height_kobe);

      binding.activeLotImage.setLayoutParams(layoutParams);

      binding.highestBidderText.setVisibility(View.VISIBLE);
      binding.highestBidderText.setText(highBidder.getText());
    } else {
      binding.highestBidderText.setVisibility(View.GONE);
    }

    if (bidCount != null) {
      binding.activeLotBidCount.setText(bidCount.getText());
    }

    // The overlay is scheduled only while getExpiresInSeconds is positive; the actual deadline
    // comes from getExpiresInEndMillis.
    if (bidButton.getExpiresInSeconds() > 0) {
      scheduleOutbidExpiry(bidButton);
    } else {
      binding.outbidOverlay.setVisibility(View.GONE);
    }

    String buttonText = bidButton.getValueAsString();
    SpannableStringBuilder ssb = new SpannableStringBuilder(buttonText);
    // The button text is split at its first newline: for "A\nB" idx is 1, so "A" is drawn at 1.25
    // times size and the newline plus "B" at 0.75 times; text with no newline is drawn at 1.15
    // times.
    int idx = buttonText.indexOf("\n");

    if (idx != -1) {
      ssb.setSpan(new RelativeSizeSpan(1.25f), 0, idx, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
      ssb.setSpan(new RelativeSizeSpan(.75f), idx, buttonText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
    } else {
      ssb.setSpan(new RelativeSizeSpan(1.15f), 0, buttonText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
    }

    if (bidButton.getState() == State.Disabled || bidButton.getState() == State.Won) {
      binding.bidButton.setTextColor(ContextCompat.getColor(getContext(), R.color.gray_3));

      //greyout cents
      if (idx != -1) {
        ssb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.gray_4)), idx, buttonText.length(),
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      }
    } else {
      binding.bidButton.setTextColor(ContextCompat.getColor(getContext(), R.color.bid_button_text));
    }

    binding.bidButton.setText(ssb);

    boolean enabled = false;
    int state;

    // Each state picks an integer level for the button background and decides whether it is
    // clickable: only Enabled, Bidding and Confirm enable it. Waiting replaces the text with the
    // progress indicator, while Bidding and unknown states leave the indicator as it was.
    switch (bidButton.getState()) {
      case Disabled:
        state = resources.getInteger(R.integer.bidStateNoActiveLot);
        binding.buttonProgress.setVisibility(View.GONE);
        break;

      case Enabled:
        state = resources.getInteger(R.integer.bidStateAccepting);
        enabled = true;
        binding.buttonProgress.setVisibility(View.GONE);
        break;

      case Bidding:
        state = resources.getInteger(R.integer.bidStateNoActiveLot);
        enabled = true;
        binding.bidButton.setTextColor(ContextCompat.getColor(getContext(), R.color.bid_button_text));
        break;

      case Confirm:
        state = resources.getInteger(R.integer.bidStateConfirming);
        enabled = true;
        binding.buttonProgress.setVisibility(View.GONE);
        break;

      case Waiting:
        state = resources.getInteger(R.integer.bidStateWaiting);
        binding.bidButton.setText("");
        binding.buttonProgress.setVisibility(View.VISIBLE);
        break;

      case Winning:
        state = resources.getInteger(R.integer.bidStateHighBidder);
        binding.buttonProgress.setVisibility(View.GONE);
        break;

      case Won:
        state = resources.getInteger(R.integer.bidStateYouWon);
        binding.buttonProgress.setVisibility(View.GONE);
        break;

      default:
        state = resources.getInteger(R.integer.bidStateUnknown);
        break;
    }

    // The background drawable chooses its appearance from this level.
    binding.bidButton.getBackground().setLevel(state);
    binding.bidButton.setEnabled(enabled);

    // A pulse plays once: the flag on the element is cleared so rebinding the same element does
    // not replay it. clearTimer also nulls timerState, so the timer code below reapplies its text
    // and restarts the sweep.
    if (bidButton.getPulse() && animate) {
      clearTimer();
      bidButton.setPulse(false);
      startPulse();
    }

    // Null clears the bar and stops; the same state with a running sweep returns untouched; the
    // same state with no running sweep falls through to rebuild the sweep; a new state updates
    // text and colours first, and an unknown string clears the bar and stops.
    final String newTimerState = bidButton.getTimer();
    if (newTimerState == null) {
      clearTimer();
      return;
    } else if (null != timerState && timerState.equals(newTimerState)) {
      // refresh.
      if (null != timerAnimator && timerAnimator.isRunning()) {
        return; // same animation.
      }
    } else {
      timerState = newTimerState;

      switch (timerState) {
        case "open":
        case "reset":
          binding.activeLotAlert.setText(R.string.accepting_bids);
          binding.auctioneerTimerIndicator.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.accepting_bids_timer_color));
          binding.activeLotAlert.setTextColor(ContextCompat.getColor(getContext(), R.color.accepting_bids_timer_text_color));
          break;

        case "going_once":
          binding.activeLotAlert.setText(R.string.goingOnce);
          binding.auctioneerTimerIndicator.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.going_once_timer_color));
          binding.activeLotAlert.setTextColor(ContextCompat.getColor(getContext(), R.color.going_once_timer_text_color));
          break;

        case "going_twice":
          binding.activeLotAlert.setText(R.string.goingTwice);
          binding.auctioneerTimerIndicator.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.going_twice_timer_color));
          binding.activeLotAlert.setTextColor(ContextCompat.getColor(getContext(), R.color.going_twice_timer_text_color));
          break;

        case "closed":
        case "active":
          binding.activeLotAlert.setText("");
          binding.auctioneerTimerIndicator.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.closed_timer_color));
          binding.activeLotAlert.setTextColor(ContextCompat.getColor(getContext(), R.color.closed_timer_text_color));
          break;

        default:
          clearTimer();
          return;
      }
    }

    // Stop any previous timer animation before starting a new one.
    if (null != timerAnimator) {
      // Passing false hides the bar and alert and cancels the old sweep but keeps the state just
      // applied; both views are made visible again once the new sweep is ready.
      stopTimerAnimation(false);
    }

    long endTime = bidButton.getTimerEndMillis();
    long startTime = bidButton.getTimerStartMills();
    long totalTime = endTime - startTime;

    // fraction of the time still remaining.
    float pctComplete = 1.f - ((float) (System.currentTimeMillis() - startTime)) / totalTime;

    // number of ms remaining.
    final Date endTimeDate = new Date(endTime);
    // This value, not pctComplete, sets how long the shrink lasts.
    long timeRemaining = DateUtil.getMillisUntil(endTimeDate);

    // end date could be in the past.
    if (timeRemaining > 0) {
      AnimatorSet continueAnim = null;
      timerAnimator = new AnimatorSet();

      // When under 0.1 percent of the time has elapsed, the bar first sweeps from its current
      // width to full over 250 ms, and that span is taken out of the shrink so the bar still
      // empties at the end time: 10000 ms left becomes 9750, and 200 ms left becomes 0.
      if (pctComplete >= 0.999f) {
        // Animate the timer using animators, we want the timer to sweep to 100%,
        // so that it animates to completely full. If it's already 100% full set a duration for
        // a full state.

        ObjectAnimator scale;
        ObjectAnimator pivot;

        final int INITIAL_SPAN = 250;
        continueAnim = new AnimatorSet();
        scale = ObjectAnimator.ofFloat(binding.auctioneerTimerIndicator, "scaleX", 1f);
        pivot = ObjectAnimator.ofFloat(binding.auctioneerTimerIndicator, "pivotX", 0);

        long animSpan = INITIAL_SPAN;
        continueAnim.setDuration(animSpan).playTogether(scale, pivot);

        timeRemaining -= animSpan;
        if (timeRemaining < 0) timeRemaining = 0;

      } else {
        // Otherwise the bar jumps straight to the remaining fraction; pivot 0 anchors scaling at
        // the left edge, so the bar shrinks toward the left.
        binding.auctioneerTimerIndicator.setPivotX(0);
        binding.auctioneerTimerIndicator.setScaleX(pctComplete);
      }

      ObjectAnimator scale;
      ObjectAnimator pivot;
      AnimatorSet startWidth;

      // Shrink X: Full -> 0
      startWidth = new AnimatorSet();
      // With one value, ofFloat animates from the property's current value, so the shrink starts
      // from whatever width the previous step left.
      scale = ObjectAnimator.ofFloat(binding.auctioneerTimerIndicator, "scaleX", 0f);
      pivot = ObjectAnimator.ofFloat(binding.auctioneerTimerIndicator, "pivotX", 0);

      // control total time it takes to go from full to empty
      startWidth.setDuration(timeRemaining).playTogether(scale, pivot);

      // This first animation doesn't exist if already full, so we have to check
      if (continueAnim == null) {
        timerAnimator.play(startWidth);
      } else {
        // The fill-up plays first and the shrink after it, together spanning the original time
        // remaining.
        timerAnimator.playSequentially(continueAnim, startWidth);
      }

      binding.auctioneerTimerIndicator.setVisibility(View.VISIBLE);
      // An interpolator set on an AnimatorSet is applied to all its child animations, so both
      // steps move at constant speed.
      timerAnimator.setInterpolator(new LinearInterpolator());
      binding.activeLotAlert.setVisibility(View.VISIBLE);
      timerAnimator.start();
    } else {
      // An end time already passed clears the bar and the stored state.
      clearTimer();
    }
  }

  private void startPulse() {
    binding.bidButton.startAnimation(pulseAnimation);
  }

  /**
   * Past the expiry the overlay is hidden; otherwise it is shown and pulsed, and an
   * OutbidExpireCallback is scheduled for the expiry date on this bind's Timer, where it runs on
   * the Timer's thread.
   */
  private void scheduleOutbidExpiry(@NonNull BidButtonElement bidButton) {
    final Date currentDate = DateUtil.getCurrentDate();
    final Date expiresOn = new Date(bidButton.getExpiresInEndMillis());
    if (currentDate.after(expiresOn)) {
      binding.outbidOverlay.setVisibility(View.GONE);
    } else {
      binding.outbidOverlay.setVisibility(View.VISIBLE);

      binding.outbidOverlay.startAnimation(pulseAnimation);
      timer.schedule(new OutbidExpireCallback(this, slot), expiresOn);
    }
  }

  /**
   * A null element shows the gray placeholder, and a URL equal to the cached one ignoring case is
   * not reloaded on rebind. An element that yields no source leaves the current image in place.
   */
  private void loadImage(ImageElement imageElement) {
    if (imageElement != null) {
      String imageSource = ImageUtils.getImageSource(imageElement);

      if (imageSource != null) {
        if (imageUrl == null || !imageUrl.equalsIgnoreCase(imageSource)) {
          imageUrl = imageSource;

          Picasso.with(getContext()).load(imageUrl).config(ImageUtils.getBitmapConfig())
              .placeholder(R.color.gray_1).into(binding.activeLotImage);
        }
      }
    } else {
      Picasso.with(getContext()).load(R.color.gray_1).into(binding.activeLotImage);
    }
  }

  /**
   * Stops the sweep and forgets timerState, so the next bind treats any timer state as new.
   */
  private void clearTimer() {
    stopTimerAnimation(true);
  }

  private void stopTimerAnimation(boolean clearState) {
    if (clearState) {
      timerState = null;
    }

    binding.activeLotAlert.setVisibility(View.INVISIBLE);
    binding.auctioneerTimerIndicator.setVisibility(View.INVISIBLE);
    if (null != timerAnimator) {
      // Listeners are removed before cancelling so none of them is called for a sweep being
      // replaced.
      timerAnimator.removeAllListeners();
      timerAnimator.cancel();
      timerAnimator = null;
    }
  }

  public void notifySlotClick(@NonNull View view, @NonNull Slot slot) {
    if (listener != null) {
      listener.onSlotClick(view, slot);
    }
  }

  /**
   * Called from OutbidExpireCallback on the Timer thread; after reset the listener is null and
   * nothing is reported.
   */
  public void notifySlotExpired(@NonNull Slot slot) {
    if (listener != null) {
      listener.onSlotExpired(slot);
    }
  }

  /**
   * Receives bid button clicks on the main thread and outbid expiry on the Timer's background
   * thread, so onSlotExpired must hand any view work back to the main thread.
   */
  public interface OnSlotEventListener {

    void onSlotClick(@NonNull View view, @NonNull Slot slot);

    void onSlotExpired(@NonNull Slot slot);

  }

  /**
   * Holds the slot bound when the task was created, so expiry reports that slot rather than
   * whatever the view's field holds when it runs.
   */
  private class OutbidExpireCallback extends TimerTask {

    private final Slot slot;
    private final AuctionSlotView owner;

    private OutbidExpireCallback(@NonNull AuctionSlotView owner, @NonNull Slot slot) {
      this.slot = slot;
      this.owner = owner;
    }

    @Override public void run() {
      owner.notifySlotExpired(slot);
    }
  }
}
