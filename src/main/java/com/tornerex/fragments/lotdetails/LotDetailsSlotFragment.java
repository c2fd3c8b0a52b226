/*
 * Shows a lot whose bidding state comes from a live slot, either one passed in or a reminder that
 * later turns into an auction. The factories put all state into the argument bundle and onCreate
 * reads it back. updateSlot writes the current slot back into the bundle, so a recreated fragment
 * resumes with it. Slot pushes arrive in onSlotReceived, which swaps or merges the slot and
 * redraws mLotDetailSlotView; a closed timer drops the slot and refetches the plain lot. A bid
 * click moves the bid-button element through Confirm and Waiting and posts the bid, with a
 * registration flow first for logged-out users; onError2 handles server confirmation requests and
 * failures.
 */
package com.tornerex.fragments.lotdetails;

import android.content.ComponentName;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import butterknife.OnClick;
import butterknife.Optional;

import com.tornerex.analytics.AnalyticsEvent;
import com.tornerex.analytics.TornerexAnalytics;
import com.tornerex.assets.AssetManager;
import com.tornerex.assets.TranslationManager;
import com.tornerex.fragments.dialog.AlertDialogFragment;
import com.tornerex.jewelry.R;
import com.tornerex.models.BidConfirmation;
import com.tornerex.models.Lot;
import com.tornerex.models.User;
import com.tornerex.models.slot.Slot;
import com.tornerex.models.slot.SlotMetadata;
import com.tornerex.models.slot.State;
import com.tornerex.models.slot.element.BidButtonElement;
import com.tornerex.registration.EmbeddedRegistrationFlowController;
import com.tornerex.services.rest.objects.ErrorResponse;
import com.tornerex.utils.AnalyticsUtil;
import com.tornerex.utils.LoggedInUtils;
import com.tornerex.utils.Logger;
import com.tornerex.utils.SharedPreferencesUtil;
import com.tornerex.utils.SlotUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LotDetailsSlotFragment extends LotDetailsFragment {

  private static final String ARG_SLOT = KEY_PREFIX + ".arg.slot";
  private static final String ARG_GROUPS = KEY_PREFIX + ".arg.groups";
  private static final String ARG_CURRENCY = KEY_PREFIX + ".arg.currency";
  private static final String ARG_BID_ANALYTICS_PROPERTIES = KEY_PREFIX + ".arg.bid_analytics_properties";
  private static final String ARG_REMINDER_SLIVER = KEY_PREFIX + ".arg.reminder_sliver";

  /**
   * Set by placeBid. While it is true, a tap on an Enabled button bids at once instead of first
   * switching to Confirm.
   */
  private boolean bidInProgress = false;
  /**
   * Passed to Slot.updateWithSlot when a pushed slot is merged into the current one.
   */
  private List<String> groups;
  private Slot slot;
  private String currency;
  private HashMap<String, Object> bidAnalyticsProperties;
  /**
   * Non-null only when the fragment was opened from a reminder sliver. It is cleared once a slot
   * for the same lot arrives.
   */
  private SlotMetadata.Reminder reminder;

  /**
   * @return A new instance of LotDetailsSlotFragment with slot arguments
   * provided by parameters.
   */
  public static LotDetailsFragment newInstance(@NonNull String channel, @NonNull List<String> groups,
                                               @NonNull String currency, @NonNull Slot slot, @Nullable String viewSource,
                                               @Nullable HashMap<String, Object> props) {
    // Slot entry point: the lot id is taken from the slot, the slot and bid analytics properties
    // are stored, and the base class is asked to fetch the lot itself.
    Bundle args = new Bundle();
    LotDetailsSlotFragment fragment = new LotDetailsSlotFragment();
    args.putStringArrayList(ARG_GROUPS, new ArrayList<>(groups));
    args.putBoolean(ARG_LOT_ALREADY_FETCHED, false);
    args.putInt(ARG_IMAGE_THUMBNAIL_POSITION, 0);
    args.putString(ARG_VIEW_SOURCE, viewSource);
    args.putBoolean(ARG_AUTO_LOT_FETCH, true);
    args.putLong(ARG_LOT_ID, slot.getLotId());
    args.putString(ARG_CHANNEL, channel);
    args.putParcelable(ARG_SLOT, slot);
    args.putString(ARG_CURRENCY, currency);
    args.putSerializable(ARG_BID_ANALYTICS_PROPERTIES, props);

    fragment.setArguments(args);
    return fragment;
  }

  /**
   * @return A new instance of LotDetailsSlotFragment with slot arguments
   * provided by parameters.
   */
  public static LotDetailsFragment newInstance(@NonNull String channel, @NonNull List<String> groups,
                                               @NonNull String currency, @NonNull SlotMetadata.Reminder sliver,
                                               @Nullable String viewSource) {

    // Reminder entry point: ARG_SLOT and the analytics properties are left unset, so slot and
    // bidAnalyticsProperties are null after onCreate until a matching slot is pushed.
    Bundle args = new Bundle();
    LotDetailsSlotFragment fragment = new LotDetailsSlotFragment();
    args.putStringArrayList(ARG_GROUPS, new ArrayList<>(groups));
    args.putBoolean(ARG_LOT_ALREADY_FETCHED, false);
    args.putInt(ARG_IMAGE_THUMBNAIL_POSITION, 0);
    args.putString(ARG_VIEW_SOURCE, viewSource);
    args.putBoolean(ARG_AUTO_LOT_FETCH, true);
    args.putLong(ARG_LOT_ID, sliver.getLotId());
    args.putString(ARG_CHANNEL, channel);
    args.putString(ARG_CURRENCY, currency);
    args.putParcelable(ARG_REMINDER_SLIVER, sliver);

    fragment.setArguments(args);
    return fragment;

  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Each field stays null when the factory that was used did not store its key.
    Bundle args = getArguments();
    slot = args.getParcelable(ARG_SLOT);
    currency = args.getString(ARG_CURRENCY);
    groups = args.getStringArrayList(ARG_GROUPS);
    bidAnalyticsProperties = (HashMap) args.getSerializable(ARG_BID_ANALYTICS_PROPERTIES);
    reminder = args.getParcelable(ARG_REMINDER_SLIVER);
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // The details box gets the anchored-bid background and an equal single_padding inset on all
    // four sides before the slot decides which detail view is shown.
    int margin = getResources().getDimensionPixelSize(R.dimen.single_padding);
    mLotDetailsBox.setBackgroundResource(com.tornerex.R.drawable.anchored_bid_bg);
    mLotDetailsBox.setPadding(margin, margin, margin, margin);
    // On the reminder path slot is null here, so this hides the slot view and triggers fetchLot.
    updateSlot(slot);
  }

  @Override
  public void onServiceConnected(ComponentName name, IBinder service) {
    super.onServiceConnected(name, service);
    // loadThumbnail needs the bound service, so it waits until the binder is connected.
    loadThumbnail();
  }

  @Override
  public long getLotId() {
    // The slot's lot id wins while a slot is held; otherwise the id from the arguments is used.
    return slot != null ? slot.getLotId() : super.getLotId();
  }

  @Override
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onLotReceived(Lot lot) {
    super.onLotReceived(lot);

    // Only AuctionSlot templates, matched case-insensitively, drive mLotDetailSlotView; other
    // templates keep the plain detail view.
    if (slot != null && "AuctionSlot".equalsIgnoreCase(slot.getTemplate())) {
      mLotDetailSlotView.setSlot(slot);
    }
  }

  @Override
  protected int getInsetContainerId() {
    return R.id.anchored_container;
  }

  @Override
  protected boolean isEventBusEnabled() {
    return true;
  }

  @Override
  public void onSlotReceived(@NonNull Slot newSlot) {
    // With neither a slot nor a reminder, for example after a closed auction cleared the slot,
    // pushes are ignored.
    if (slot == null && reminder == null) {
      return;
    }

    // Bidding has started when the pushed slot's lot matches the reminder, or when the held slot
    // is a ReminderSlot whose id equals the ReminderSlot key built from the pushed lot id. The
    // pushed slot then replaces it outright.
    if ((reminder != null && reminder.getLotId() == newSlot.getLotId()) ||
            (slot != null && "ReminderSlot".equals(slot.getTemplate()) &&
                    slot.getId().equals(SlotUtils.formatSlotKey("ReminderSlot", newSlot.getLotId())))) {

      AnalyticsUtil.logBreadcrumb("Bidding for lot " + getLotId() + " started...");
      updateSlot(newSlot);
      // Removed from the arguments as well, so a recreated fragment does not return to the
      // reminder state.
      getArguments().remove(ARG_REMINDER_SLIVER);
      reminder = null;

    } else if (slot != null && slot.getId().equals(newSlot.getId())) {

      if (!newSlot.getElements().isEmpty()) {
        // Both bid-button elements are read before updateWithSlot changes the held slot, so the
        // old state is still available for the comparison.
        BidButtonElement ole = (BidButtonElement) slot.getElement("bid-button");
        BidButtonElement nle = (BidButtonElement) newSlot.getElement("bid-button");
        slot.updateWithSlot(newSlot, groups);
        handleBidElementChange(nle, ole);
      }
      // slot is checked again because handleBidElementChange may have just set it to null.
      if (mLotDetailSlotView == null) AnalyticsUtil.reportException(new RuntimeException("NULL LotDetailSlotView"));
      else if (slot != null) mLotDetailSlotView.setSlot(slot);
    }
  }

  private void handleBidElementChange(BidButtonElement newElement, BidButtonElement oldElement) {
    if (newElement == null) return;
    // Only a "closed" timer matters. If the user was Winning, the slot is dropped without a
    // refetch. Otherwise the switch to the plain lot is delayed by the timer's span: start 1000
    // and end 4000 gives 3000 ms.
    String timer = newElement.getTimer();
    if (!TextUtils.isEmpty(timer) && "closed".equals(timer)) {
      if (oldElement.getState() == State.Winning) {
        slot = null;

      } else {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
          @Override
          public void run() {
            updateSlot(null);
          }
        }, newElement.getTimerEndMillis() - newElement.getTimerStartMills());
      }
    }
  }

  private void updateSlot(@Nullable Slot slot) {
    // A null slot counts as not an auction, so the plain detail view is shown.
    boolean isAuction = slot != null && "AuctionSlot".equalsIgnoreCase(slot.getTemplate());

    if (mLotDetailView != null && mLotDetailSlotView != null) {
      mLotDetailSlotView.setVisibility(isAuction ? View.VISIBLE : View.GONE);
      mLotDetailView.setVisibility(isAuction ? View.GONE : View.VISIBLE);
    }

    this.slot = slot;
    // Stored in the arguments so onCreate restores the latest slot, or null, if the fragment is
    // recreated.
    getArguments().putParcelable(ARG_SLOT, this.slot);

    if (this.slot == null) fetchLot();
  }

  private void loadThumbnail() {
    // If translations are loaded, it subscribes to the lot's channel. Otherwise it requests
    // filtered slots and, in onSuccess2, runs again once that request succeeds. Any failure is
    // logged rather than thrown.
    if (isActivityBound() && !TextUtils.isEmpty(channel)) {
      try {
        if (TranslationManager.getInstance().hasTranslations()) {
          AnalyticsUtil.logBreadcrumb("Subscribing to channel " + channel);
          getBinder().subscribe(channel);
        } else {
          pendingUuids.add(getRestServiceManager().getFilteredSlots(false));
        }
      } catch (Exception e) {
        AnalyticsUtil.logException(e);
      }
    }
  }

  @Override
  public void onSuccess2(UUID uuid, String origin, Parcelable data) {
    // The base class would take this fragment's pending request id before the switch below.
    if (!"get_filtered_slots".equals(origin)) super.onSuccess2(uuid, origin, data);

    // Only requests this fragment added to pendingUuids are handled. Each id is removed so it is
    // processed once.
    if (pendingUuids.contains(uuid)) {
      pendingUuids.remove(uuid);
      switch (origin) {
        case "get_filtered_slots":
          loadThumbnail();
          break;
      }
    }
  }

  @Override
  public void onError2(UUID uuid, String origin, Parcelable data) {
    // Bid errors are handled entirely here and are not passed to the base class.
    if (!"post_bid".equals(origin)) super.onError2(uuid, origin, data);

    if (pendingUuids.contains(uuid)) {
      pendingUuids.remove(uuid);
      switch (origin) {
        case "post_bid":
          // A BidConfirmation in the error means the server wants the bid confirmed. The positive
          // button re-posts the same lot and amount with the confirmed flag set to true, and that
          // request is tracked like the first.
          if (data instanceof BidConfirmation) {
            final BidConfirmation confirmation = (BidConfirmation) data;

            // The positive button label follows the placeBid variant flag.
            String confirmBtn = AssetManager.getInstance().getVariants().isPlaceBid() ? getString(R.string.action_bid) : getString(R.string.bid_now);
            AlertDialogFragment.builderWithText(getString(R.string.bid_confirmation_title), confirmation.getConfirmation())
                    .setNegativeBtnText(getString(R.string.cancel)).setPositiveBtnText(confirmBtn)
                    .show(getChildFragmentManager(), AlertDialogFragment.TAG)
                    .setListener(new AlertDialogFragment.AlertDialogListener() {
                      @Override
                      public void onDialogPositiveClick() {
                        pendingUuids.add(restServiceManager.postBid(confirmation.getLotId(), confirmation.getAmount(), true));
                      }

                      @Override
                      public void onDialogNegativeClick() {
                        //Do nothing.
                      }

                      @Override
                      public void onDialogNeutralClick() {
                        //Do nothing.
                      }
                    });

          } else {
            // Any other post_bid error data is treated as an ErrorResponse.
            ErrorResponse errResp = (ErrorResponse) data;
            processFailPostBid(slot, errResp);
          }
          break;
      }
    }
  }

  @Override
  protected void processFailPostBid(@NonNull Slot slot, @NonNull ErrorResponse errResp) {
    super.processFailPostBid(slot, errResp);
    // Redraws from the field, not the parameter, so the view shows whatever slot the fragment
    // holds after the base handling.
    mLotDetailSlotView.setSlot(this.slot);
  }

  @OnClick(R.id.lot_details_bid_btn)
  @Optional
  public void onSlotBidBtnClicked() {

    // Ignored in monkey mode and when no slot is held.
    if (!SharedPreferencesUtil.isMonkeyMode() && slot != null) {
      BidButtonElement cachedBtn = (BidButtonElement) slot.getElement("bid-button");
      if (cachedBtn != null) Logger.d(cachedBtn.getState().toString());

      if (cachedBtn == null) {
        AnalyticsUtil.logBreadcrumb("BidButton click failed due to NULL element");

      } else if (LoggedInUtils.isLoggedIn()) {
        // The bid takes two taps: Enabled becomes Confirm, then Confirm places the bid. Other
        // states such as Waiting ignore the tap.
        switch (cachedBtn.getState()) {
          case Enabled:
            if (!bidInProgress) {
              cachedBtn.setState(State.Confirm);
              mLotDetailSlotView.setSlot(slot);
            } else {
              placeBid(cachedBtn);
            }
            break;
          case Confirm:
            placeBid(cachedBtn);
            break;
        }

      } else {
        // A logged-out user sees Confirm while the registration flow is posted to the scroll
        // view's queue, so it starts after this click handler returns.
        cachedBtn.setState(State.Confirm);
        mLotDetailSlotView.setSlot(slot);
        mScrollView.post(new ShowEmbeddedFlow(slot, mViewFrame, mBidButton));
      }
    }
  }

  private void placeBid(BidButtonElement bbe) {
    // The element shows Waiting until a slot push or an error redraws it. The bid is posted
    // unconfirmed (false), so a confirmation request comes back through onError2.
    bidInProgress = true;
    bbe.setState(State.Waiting);
    mLotDetailSlotView.setSlot(slot);

    AnalyticsUtil.logAddToCart(getActivity(), slot.getProductParentId(), currency, bbe.getAmount());
    pendingUuids.add(restServiceManager.postBid(String.valueOf(bbe.getLotId()), String.valueOf(bbe.getAmount()), false));

    AnalyticsEvent bidEvent = new AnalyticsEvent("bid");
    // On the reminder path bidAnalyticsProperties is null.
    bidEvent.addProperties(bidAnalyticsProperties);
    TornerexAnalytics.track(bidEvent, getContext());
  }

  private void showAuctionClosedDialog(User user) {
    // Only new users see the auction-closed notice; for others this does nothing.
    if(user.isNewUser()) {
      AlertDialogFragment.builderWithResIds(R.string.auction_closed_title, R.string.auction_closed_body)
              .setPositiveBtnTextResId(R.string.ok_caps).show(getFragmentManager(), AlertDialogFragment.TAG);
    }
  }

  /**
   * Runs the embedded registration flow and, when it completes, bids only if the auction is still
   * as it was at click time.
   */
  private class ShowEmbeddedFlow implements Runnable {

    final private Slot slot;
    final private int amount;
    final private State state;
    final private long lotId;
    final private ViewGroup container;
    final private View button;
    final private int mode;

    /**
     * Reads the bid-button element without a check; onSlotBidBtnClicked has already confirmed that
     * it exists.
     */
    public ShowEmbeddedFlow(Slot slot, ViewGroup container, View button) {
      this.slot = slot;
      this.button = button;
      this.container = container;
      this.mode = 1;
      // The lot id, state and amount are captured now, so they can be compared with the live slot
      // after registration.
      BidButtonElement bbe = (BidButtonElement) this.slot.getElement("bid-button");
      this.amount = bbe.getAmount();
      this.state = bbe.getState();
      this.lotId = this.slot.getLotId();
    }

    @Override
    public void run() {
      // The callback receives the registered user. If the fragment's slot is gone, or its lot,
      // state or amount changed during registration, the user gets the closed-auction dialog
      // instead of a bid.
      EmbeddedRegistrationFlowController.getInstance().show(container, button, "anchored_btns", mode, user -> {
          if (slot != null) {
            if (LotDetailsSlotFragment.this.slot == null) {
              showAuctionClosedDialog(user);
            } else {
              BidButtonElement ole = (BidButtonElement) LotDetailsSlotFragment.this.slot.getElement("bid-button");
              if (slot.getLotId() == getLotId() && state == ole.getState() && amount == ole.getAmount()) {
                placeBid(ole);
              } else {
                showAuctionClosedDialog(user);
              }
            }
          } else {
          switch (mode) {
            case 3:
              onRemindersBtnClicked();
              break;
            case 5:
              onBNBtnClicked();
              break;
            default:
              showAuctionClosedDialog(user);
          }
        }
      });
    }
  }
}
