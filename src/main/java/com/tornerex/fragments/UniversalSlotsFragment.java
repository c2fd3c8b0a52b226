/*
 * Shows live auction and reminder slots in a staggered grid and keeps them current from channel
 * updates, with bidding, reminders, banners and impression tracking built around that list. A
 * fetch arrives in onUniversalSlotsFetch, which rebuilds the slots list, queues banners,
 * subscribes to the slot channel and starts impression polling. Single slots then arrive in
 * onSlotReceived, which updates, replaces, appends or prepends list entries and notifies
 * SlotAdapter to match. Bids start in SlotAdapter.onSlotClick and go through the rest service;
 * pendingBidSlots maps each request id's hash to its slot so onSuccess2 and onError2 can find it.
 * The fragment and its inner classes share the slots list, reminderSlotCount and bidLotIds. The
 * handler, adapters and pendingBidSlots exist only after onActivityCreated, and onPause stops the
 * polling and timers that onResume or a fetch starts again.
 */
package com.tornerex.fragments;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.databinding.DataBindingUtil;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.support.v4.widget.PopupWindowCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.PopupWindow;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.squareup.picasso.Picasso;
import com.tornerex.activities.LotActivity;
import com.tornerex.activities.WebViewActivity;
import com.tornerex.analytics.AnalyticsEvent;
import com.tornerex.analytics.TornerexAnalytics;
import com.tornerex.assets.AssetManager;
import com.tornerex.databinding.FragmentFilteredSlotsBinding;
import com.tornerex.databinding.PopupBidConfirmationBinding;
import com.tornerex.databinding.ReminderSliverViewBinding;
import com.tornerex.event.slot.OnYouWon;
import com.tornerex.event.user.OnCountryChange;
import com.tornerex.exceptions.library.RecyclerViewLayoutManagerException;
import com.tornerex.exceptions.slots.UniversalSlotsException;
import com.tornerex.fragments.dialog.AlertDialogFragment;
import com.tornerex.fragments.dialog.DynamicPushDialog;
import com.tornerex.interfaces.NavigationFragment;
import com.tornerex.jewelry.R;
import com.tornerex.models.BidConfirmation;
import com.tornerex.models.GenericBanner;
import com.tornerex.models.User;
import com.tornerex.models.containers.AssetsContainer;
import com.tornerex.models.slot.FilteredLot;
import com.tornerex.models.slot.Slot;
import com.tornerex.models.slot.SlotMetadata;
import com.tornerex.models.slot.SlotMetadata.Reminder;
import com.tornerex.models.slot.State;
import com.tornerex.models.slot.UniversalSlots;
import com.tornerex.models.slot.element.BidButtonElement;
import com.tornerex.models.slot.element.ImageElement;
import com.tornerex.payflow.model.Invoice;
import com.tornerex.registration.EmbeddedRegistrationFlowController;
import com.tornerex.services.rest.objects.ErrorResponse;
import com.tornerex.utils.AnalyticsUtil;
import com.tornerex.utils.DialogUtils;
import com.tornerex.utils.ImageUtils;
import com.tornerex.utils.LoggedInUtils;
import com.tornerex.utils.Logger;
import com.tornerex.utils.PaymentsUtil;
import com.tornerex.utils.SharedPreferencesUtil;
import com.tornerex.widgets.GenericBannerView;
import com.tornerex.widgets.slot.AuctionSlotView;
import com.tornerex.widgets.slot.ReminderSlotView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UniversalSlotsFragment extends PubNubBoundFragment implements NavigationFragment {
    public static final String TAG2 = UniversalSlotsFragment.class.getName();
    /**
     * Timing values read from integer resources in onCreate. Being static, they are shared by
     * every instance and overwritten by each onCreate. bannerHideSeconds is in seconds, while the
     * banner display times are compared with millisecond differences in onSlotReceived.
     */
    private static int bannerHideSeconds;
    private static int pulseAnimationMilliseconds;
    private static int bannerTotalDisplayTime;
    private static int bannerFetchTime;
    private static int bannerDisplayTime;
    private static int bannerFadeMilliseconds;
    /**
     * Set when the class loads and shared across instances. onSlotReceived prunes off-screen
     * replaceable slots only when more than 30 seconds have passed since this value, then resets
     * it. Example: loaded at 1000 s, a slot arriving at 1031 s triggers pruning and stores 1031.
     */
    private static long lastSliverRefreshSeconds = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());

    private FragmentFilteredSlotsBinding binding;
    private Handler handler;
    private RecyclerView recyclerView;
    private RecyclerView reminderRecyclerView;
    private RemindersSliverAdapter remindersSliverAdapter;
    private SlotAdapter slotAdapter;
    private StaggeredGridLayoutManager staggeredLayoutManager;
    private PopupWindow bidPopupWindow;
    /**
     * Slot whose bid-warning popup is open. hideBidPopupIfStale compares incoming updates against
     * it, and dismissBidPopup clears it together with the popup.
     */
    private Slot bidConfirmationSlot;
    private UniversalSlots universalSlots;
    /**
     * Last channel subscribed to. It is saved under "last_channel" and restored in onCreate, and
     * it is used to build lot intents while universalSlots is still null.
     */
    private String channel;

    private int spanCount;

    /**
     * Maps the string hash of each bid request id to the slot that made it, so the success and
     * error callbacks can find the slot. Created in onActivityCreated, so it is null before that
     * runs.
     */
    private SparseArray<Slot> pendingBidSlots;
    /**
     * Lots the user has already bid on, or that the registration flow cleared for bidding. A tap
     * on such a lot skips the Enabled step and bids at once.
     */
    private final Set<Long> bidLotIds = new HashSet<>();

    private long lastFetchTime;
    /**
     * Time in milliseconds when showNextBanner last put a banner on screen. Banner rotation in
     * onSlotReceived is measured from it.
     */
    private long lastBannerShownTime;

    private GenericBannerView topBannerView;
    private GenericBannerView bottomBannerView;
    /**
     * Backing list for SlotAdapter once universalSlots is set. Every insert, removal and
     * replacement here is paired with the matching adapter notification.
     */
    private ArrayList<Slot> slots = new ArrayList<>();
    /**
     * Reminder slots keyed by lot id. onSlotReceived uses it to remove a reminder slot when an
     * auction slot for the same lot arrives. It is filled only when reminders are not anchored.
     */
    private Map<Long, Slot> reminderSlotsByLotId = new ArrayMap<>();
    /**
     * Number of reminder slots counted into slots. Reminder slots that arrive later are prepended,
     * so findReplaceableSlotIndex, getSlotPosition and the num_slots analytics value treat the
     * auction section as starting at this index.
     */
    private int reminderSlotCount = 0;
    /**
     * Maps each slot id to the time it was first seen completely visible without an impression.
     * recordVisibleImpressions drops ids that leave the view, which restarts their wait.
     */
    private Map<String, Date> impressionTimes = new HashMap<>();
    /**
     * Set on each fetch from the "no_slot_impressions" feature. trackImpression sends nothing
     * while it is false.
     */
    private boolean impressionsEnabled = true;
    /**
     * Queues of banner views not yet shown. createBannerViews appends to them and showNextBanner
     * takes from the front.
     */
    private ArrayList<GenericBannerView> topBanners = new ArrayList<>();
    private ArrayList<GenericBannerView> bottomBanners = new ArrayList<>();

    /**
     * Opens the lot screen for a tapped reminder slot, tagged "reminder-slot", after recording the
     * lot-details view. The channel falls back to the saved field when universalSlots is null.
     */
    private final ReminderSlotView.SlotClickListener reminderSlotClickListener = new ReminderSlotView.SlotClickListener() {
        @Override
        public void onSlotClicked(@NonNull Slot slot, long parentLotId) {
            trackLotDetailsView(slot);

            String channel = UniversalSlotsFragment.this.universalSlots == null ? UniversalSlotsFragment.this.channel : UniversalSlotsFragment.this.universalSlots.getChannel();
            HashMap<String, Object> params = buildBidParams(slot, "lot_modal");

            Intent intent = LotActivity.createSlotIntent(getContext(), channel, slot, UniversalSlotsFragment.this.universalSlots.getOverrideGroups(), UniversalSlotsFragment.this.universalSlots.getParameterKey(), null, parentLotId, "reminder-slot", params);
            ActivityCompat.startActivity(getActivity(), intent, null);
        }
    };

    /**
     * Closes the sliver from its close button and cancels the pending timed hide, so that hide
     * cannot fire later against newer content.
     */
    private final View.OnClickListener sliverCloseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hideReminderSliver();
            binding.reminderBannerContainer.removeCallbacks(hideSliverRunnable);
        }
    };

    /**
     * Posted two seconds after a fresh start. It checks that the activity is still alive because
     * it runs later and may land after the screen has started finishing.
     */
    private final Runnable showPaymentsRunnable = new Runnable() {
        @Override
        public void run() {
            if (getActivity() != null && !getActivity().isFinishing()) {
                PaymentsUtil.showPaymentNag(getActivity(), getChildFragmentManager(), null);
            }
        }
    };

    /**
     * Timed hide posted by showReminderSliver. It removes the sliver's click listener first, so a
     * tap during the exit animation opens nothing.
     */
    private final Runnable hideSliverRunnable = new Runnable() {
        @Override
        public void run() {
            binding.reminderBannerContainer.setOnClickListener(null);
            hideReminderSliver();
        }
    };
    /**
     * Records impressions and reposts itself every 500 ms, so polling continues until
     * stopImpressionPolling removes it from the handler.
     */
    private Runnable impressionPollRunnable = new Runnable() {
        @Override
        public void run() {
            recordVisibleImpressions();
            handler.postDelayed(impressionPollRunnable, 500);
        }
    };

    @Override
    public void onAttach(Context context) {
        Logger.d("SLOTS - [UniversalSlotsFragment#onAttach] " + this.hashCode());
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.d("SLOTS - [UniversalSlotsFragment#onCreate] " + this.hashCode());
        super.onCreate(savedInstanceState);

        // Loads the timing constants before any view work reads them.
        UniversalSlotsFragment.bannerHideSeconds = getResources().getInteger(R.integer.banner_hide_seconds);
        UniversalSlotsFragment.bannerFadeMilliseconds = getResources().getInteger(R.integer.banner_fade_milliseconds);
        UniversalSlotsFragment.pulseAnimationMilliseconds = getResources().getInteger(R.integer.pulse_animation_milliseconds);
        UniversalSlotsFragment.bannerDisplayTime = getResources().getInteger(R.integer.banner_display_time);
        UniversalSlotsFragment.bannerFetchTime = getResources().getInteger(R.integer.banner_fetch_time);
        UniversalSlotsFragment.bannerTotalDisplayTime = getResources().getInteger(R.integer.banner_total_display_time);

        // Restores the channel so lot intents have one even before the first fetch returns.
        if (savedInstanceState != null && savedInstanceState.containsKey("last_channel")) {
            channel = savedInstanceState.getString("last_channel");
        }
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        Logger.d("SLOTS - [UniversalSlotsFragment#getCreateView] " + this.hashCode());

        // Keeps the binding, through which most of the fragment reaches its views; recyclerView is
        // taken here so onActivityCreated can configure it.
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_filtered_slots, parent, false);
        recyclerView = binding.slotsList;

        setHasOptionsMenu(true);

        return binding.getRoot();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Logger.d("SLOTS - [UniversalSlotsFragment#onActivityCreated] " + this.hashCode());
        super.onActivityCreated(savedInstanceState);
        // The handler and pendingBidSlots are created here, so timers, polling and bid tracking
        // depend on this running before onResume.
        handler = new Handler();
        pendingBidSlots = new SparseArray<>();

        slotAdapter = new SlotAdapter(getActivity());

        spanCount = getResources().getInteger(R.integer.slots_span_count);
        staggeredLayoutManager = new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL);
        // The span count comes from resources. GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS lets the grid
        // move items between columns to close gaps as slots of different heights come and go.
        staggeredLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);
        recyclerView.setLayoutManager(staggeredLayoutManager);

        // The scroll listener keeps the adapter's scrolling flag and dismisses the bid popup once
        // it scrolls out of the list. With no item animator, the frequent per-item change
        // notifications redraw rows in place without animations.
        recyclerView.addOnScrollListener(slotAdapter.scrollListener);
        recyclerView.setItemAnimator(null);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(slotAdapter);

        // With anchored reminders, reminders appear in a separate vertical list instead of as
        // ReminderSlot items in the grid. Without that variant, reminderRecyclerView and
        // remindersSliverAdapter stay null.
        if (AssetManager.getInstance().getVariants().isAnchoredReminders()) {
            reminderRecyclerView = binding.remindersList;
            remindersSliverAdapter = new RemindersSliverAdapter(getContext(), this);

            LinearLayoutManager reminderLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
            // Auto-measure together with setHasFixedSize(false) lets the reminder list grow and
            // shrink with its item count, which RemindersSliverAdapter caps at three.
            reminderLayoutManager.setAutoMeasureEnabled(true);
            DividerItemDecoration itemDecoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
            reminderRecyclerView.addItemDecoration(itemDecoration);
            reminderRecyclerView.setLayoutManager(reminderLayoutManager);
            reminderRecyclerView.setAdapter(remindersSliverAdapter);
            reminderRecyclerView.setVisibility(View.VISIBLE);
            reminderRecyclerView.setHasFixedSize(false);
        }
        binding.closeButton.setOnClickListener(sliverCloseListener);

        // Show the payments prompt shortly after a fresh start
        if (savedInstanceState == null) {
            // onPause cancels this runnable, so leaving within the two seconds means the prompt is
            // not shown.
            handler.postDelayed(showPaymentsRunnable, TimeUnit.SECONDS.toMillis(2));
        }
    }

    @Override
    public void onResume() {
        Logger.d("SLOTS - [UniversalSlotsFragment#onResume] " + this.hashCode());
        super.onResume();
        if (getActivity() != null) {
            // Keeps the screen on while the live list is in front; onPause clears the flag.
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // With no data yet, a forced fetch is requested. With data, the list is redrawn and then
        // either refetched or resubscribed. The refetch path relies on onUniversalSlotsFetch to
        // subscribe and start polling, so only the other path does both here.
        if (universalSlots == null) {
            Logger.d("SLOTS - [UniversalSlotsFragment#onResume] No prior slots, calling getUniversalSlots(true)");
            restServiceManager.getFilteredSlots(true);
        } else {
            Logger.d("SLOTS - [UniversalSlotsFragment#onResume] We have " + slots.size() + " slots");
            slotAdapter.notifyDataSetChanged();
            if (universalSlots.getConfig().shouldRefresh()) {
                Logger.d("SLOTS - [UniversalSlotsFragment#onResume] Call to shouldRefreshWithTime said we should call getUniversalSlots(false)");
                restServiceManager.getFilteredSlots(false);
            } else {
                Logger.d("SLOTS - [UniversalSlotsFragment#onResume] Call to shouldRefreshWithTime said we should do nothing; just subscribing to PubNub");
                subscribeToChannel();
                startImpressionPolling();
            }
        }
        // The registration flow controller is bound to this activity while it is resumed and
        // cleared in onPause.
        EmbeddedRegistrationFlowController.getInstance().attach(getActivity());
    }

    @Override
    public void onPause() {
        Logger.d("SLOTS - [UniversalSlotsFragment#onPause] " + this.hashCode());
        super.onPause();
        // Stopping polling records one last pass of impressions before the poll runnable is
        // removed.
        stopImpressionPolling();
        handler.removeCallbacks(showPaymentsRunnable);

        // Cancels the timed hide and hides the sliver now, so no hide is left pending while the
        // fragment is paused.
        binding.reminderBannerContainer.removeCallbacks(hideSliverRunnable);

        hideReminderSliver();
        if (getActivity() != null) {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        EmbeddedRegistrationFlowController.getInstance().clearActivity();
    }

    @Override
    public void onStop() {
        Logger.d("SLOTS - [UniversalSlotsFragment#onStop] " + this.hashCode());
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        Logger.d("SLOTS - [UniversalSlotsFragment#onDestroyView] " + this.hashCode());
        // Resets the auction views that are still attached before the view hierarchy goes away.
        if (this.slotAdapter != null) {
            this.slotAdapter.unbindAuctionViews();
        }

        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        Logger.d("SLOTS - [UniversalSlotsFragment#onDestroy] " + this.hashCode());
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        Logger.d("SLOTS - [UniversalSlotsFragment#onDetach] " + this.hashCode());
        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Logger.d("SLOTS - [UniversalSlotsFragment#onSaveInstanceState] " + this.hashCode());

        // Only a non-empty channel is saved; onCreate restores it under the same key.
        if (!TextUtils.isEmpty(channel)) {
            outState.putString("last_channel", channel);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Logger.d("SLOTS - [UniversalSlotsFragment#onOptionsItemSelected] " + this.hashCode());

        switch (item.getItemId()) {
            // Triggers back navigation and still lets the superclass handle the item.
            case android.R.id.home:
                getActivity().onBackPressed();
                return super.onOptionsItemSelected(item);

            case R.id.action_help:
                WebViewActivity.start(getContext(), getString(R.string.tutorial_return_link), getString(R.string.tutorial_title));
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * subscribeToChannel needs both a bound service and fetched slots. It is called both here and
     * after a fetch, so whichever happens last performs the subscription.
     */
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Logger.d("SLOTS - [UniversalSlotsFragment#onServiceConnected]");
        subscribeToChannel();
    }

    @Override
    public void onSuccess2(UUID refId, String method, Parcelable response) {
        // Bid requests are tracked by the hash of their request id string. Responses for requests
        // with no entry are ignored here.
        int restMethodHashCode = refId.toString().hashCode();
        int pendingBidIndex = pendingBidSlots.indexOfKey(restMethodHashCode);
        if (pendingBidIndex >= 0) {
            switch (method) {
                case "post_bid":
                    Logger.d("SLOTS - RestServiceHelper.POST_BID " + pendingBidSlots.valueAt(pendingBidIndex));

                    // Clear bid_warning flag if exists
                    final User user = LoggedInUtils.getUser();
                    if (user != null) {
                        // After a successful bid the warning flag is turned off and saved, so
                        // onSlotClick stops showing the warning popup to this user.
                        if (user.getNeedsBidWarning()) {
                            user.setNeedsBidWarning(false);
                            user.save();
                        }
                    }
                    break;

                case "post_buy_now_step_now":
                    // This response is cast to Invoice. Its dialog is shown and the payment flow
                    // starts with it.
                    Invoice invoice = (Invoice) response;
                    Logger.d("SLOTS - RestServiceHelper.POST_BUY_NOW_STEP_ONE" + invoice);

                    DialogUtils.showDialog(getChildFragmentManager(), invoice.getDialog());
                    PaymentsUtil.startPaymentFlow(getActivity(), invoice, null);
                    break;
            }
            // The entry is removed whichever method matched, so each tracked request is handled
            // only once.
            pendingBidSlots.remove(pendingBidIndex);
        }
    }

    @Override
    public void onError2(UUID refId, String method, Parcelable response) {
        int restMethodHashCode = refId.toString().hashCode();
        final int pendingBidIndex = pendingBidSlots.indexOfKey(restMethodHashCode);
        if (pendingBidIndex >= 0) {
            switch (method) {
                case "post_bid":
                    Logger.d("SLOTS - [UniversalSlotsFragment#onServiceFail] Bid error: " + response);

                    // A BidConfirmation response gets a dialog showing its confirmation text. The
                    // positive button posts the same lot and amount again. The negative button
                    // puts the slot's bid button back to Enabled and redraws its row.
                    if (response instanceof BidConfirmation) {
                        String bidPositiveText;
                        // The positive button's label depends on the place-bid variant.
                        if (AssetManager.getInstance().getVariants().isPlaceBid()) {
                            bidPositiveText = getString(R.string.action_bid);
                        } else {
                            bidPositiveText = getString(R.string.bid_now);
                        }
                        final BidConfirmation bidConfirmation = (BidConfirmation) response;
                        AlertDialogFragment.AlertDialogListener listener = new AlertDialogFragment.AlertDialogListener() {
                            @Override
                            public void onDialogPositiveClick() {
                                Slot slot = pendingBidSlots.valueAt(pendingBidIndex);
                                // The retry is a new request, so the slot is stored again under
                                // the new request id's hash for the callbacks to find.
                                UUID requestId = restServiceManager.postBid(bidConfirmation.getLotId(), bidConfirmation.getAmount(), true);

                                // Put back in pendingBidSlots so it can be correctly handled
                                if (slot != null) {
                                    pendingBidSlots.put(requestId.toString().hashCode(), slot);
                                }
                            }

                            @Override
                            public void onDialogNegativeClick() {
                                Slot slot = pendingBidSlots.valueAt(pendingBidIndex);
                                if (slot != null) {
                                    ((BidButtonElement) slot.getElement("bid-button")).setState(State.Enabled);
                                    int slotIndex = indexOfSlot(slot);
                                    if (slotIndex >= 0) {
                                        slotAdapter.notifyItemChanged(slotIndex);
                                    }
                                }
                            }

                            @Override
                            public void onDialogNeutralClick() { }
                        };
                        AlertDialogFragment.builderWithText(getString(R.string.bid_confirmation_title), bidConfirmation.getConfirmation())
                            .setNegativeBtnText(getString(R.string.cancel)).setPositiveBtnText(bidPositiveText)
                            .show(getChildFragmentManager(), AlertDialogFragment.TAG).setListener(listener);
                    } else {
                        // Any other post_bid error is cast to ErrorResponse and passed to
                        // processFailPostBid with its slot. The slot's row is then redrawn if the
                        // slot is still in the list.
                        ErrorResponse errorResponse = (ErrorResponse) response;
                        Slot slot = pendingBidSlots.valueAt(pendingBidIndex);
                        processFailPostBid(slot, errorResponse);

                        int index = indexOfSlot(slot);
                        if (index >= 0) {
                            slotAdapter.notifyItemChanged(index);
                        }
                    }
                    break;

                default:
                    // Errors for other tracked methods go to the base class's generic error
                    // handling.
                    super.handleErrorResponse((ErrorResponse) response);
                    break;
            }

            pendingBidSlots.remove(pendingBidIndex);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUser(User user) {
        if (universalSlots != null) {
            // Adds the signed-in user's id to the override groups that slot updates and lot
            // intents are built with.
            universalSlots.getOverrideGroups().add(user.getId());
        }
    }

    // ////////////////////////////////////////////////////////////////////////
    // Event Bus Subscribed Methods
    // ///////////////////////////////////////////////////////////////////////

    /**
     * Called when an {@link UniversalSlots} object has been fetched.
     *
     * @param universalSlots An {@link UniversalSlots} object containing all our currently live slots.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUniversalSlotsFetch(@NonNull UniversalSlots universalSlots) {
        // Read again on every fetch, so the feature flag can turn impressions on or off between
        // fetches.
        impressionsEnabled = !AssetManager.getInstance().isFeatureEnabled("no_slot_impressions");

        List<Slot> slots = universalSlots.getSlots();

        this.universalSlots = universalSlots;
        // Stamps the refresh time on the config, which onResume later asks whether a refresh is
        // due.
        this.universalSlots.getConfig().setLastRefreshedAt();

        // A null or empty slot list leaves the current slots on screen. Only a non-empty list
        // replaces them and resets the reminder count.
        if (slots != null && !slots.isEmpty()) {
            this.slots.clear();
            reminderSlotCount = 0;

            for (Slot slot : slots) {
                slot.touchLastUpdatedAt();
                // In the anchored variant, each reminder attached to a slot is passed to the
                // sliver adapter with its filtered lot, which decides whether to list it.
                if (remindersSliverAdapter != null && AssetManager.getInstance().getVariants().isAnchoredReminders()) {
                    // Slots with reminders...
                    if (slot.getMetadata().getReminders() != null) {
                        for (SlotMetadata.Reminder reminder : slot.getMetadata().getReminders()) {
                            remindersSliverAdapter.updateReminder(reminder, UniversalSlotsFragment.this.universalSlots.getFilteredLotsMap().get(reminder.getLotId()));
                        }
                    }
                }

                // Only AuctionSlot entries and, without anchored reminders, ReminderSlot entries
                // are kept. Slots with any other template are dropped, though their images are
                // still preloaded.
                switch (slot.getTemplate()) {
                    case "AuctionSlot":
                        this.slots.add(slot);
                        break;

                    case "ReminderSlot":
                        if (!AssetManager.getInstance().getVariants().isAnchoredReminders()) {
                            reminderSlotsByLotId.put(slot.getLotId(), slot);
                            reminderSlotCount++;
                            this.slots.add(slot);
                        }
                        break;

                    default:
                        break;
                }
                preloadLotImage(slot);
            }

            Logger.d("SLOTS - [UniversalSlotsFragment#onUniversalSlotsFetch] fetch completed, got " + this.slots.size() + " slots");
            slotAdapter.notifyDataSetChanged();
        }

        // A push dialog is shown only when the push info has a non-empty type and a positive id.
        if (universalSlots.getPushInfo() != null && !TextUtils.isEmpty(universalSlots.getPushInfo().getPushType()) && universalSlots.getPushInfo().getPushId() > 0) {
            DynamicPushDialog.newBuilder()
                .setPushId((long) universalSlots.getPushInfo().getPushId())
                .setPushType(universalSlots.getPushInfo().getPushType())
                .show(getFragmentManager(), DynamicPushDialog.CLASS_NAME);
        }

        // Banners from this fetch are appended to the queues and the first of each is shown; the
        // bottom queue is shown only with the bottom-banner variant.
        createBannerViews();
        this.lastFetchTime = System.currentTimeMillis();
        showNextBanner(topBanners, topBannerView, binding.topBannerCard);
        if (AssetManager.getInstance().getVariants().isBottomBanner()) {
            showNextBanner(bottomBanners, bottomBannerView, binding.bottomBannerCard);
        }

        // Subscription and impression polling start only once data is present.
        subscribeToChannel();
        startImpressionPolling();
    }


    @Override
    public void onSlotReceived(@NonNull Slot slot) {
        // Slots from the channel are ignored until the first fetch has set universalSlots. They
        // are also ignored when their lot is missing from the filtered lots map.
        if (universalSlots == null) {
            Logger.d("SLOTS - [UniversalSlotsFragment#onSlotReceived] mUniversalSlotData isn't initialized, giving up");
            return;
        }

        FilteredLot filteredLot = universalSlots.getFilteredLotsMap().get(slot.getLotId());
        if (filteredLot == null) {
            return;
        }
        // With anchored reminders, only the sliver adapter is updated. Otherwise an auction slot
        // for a lot that had a reminder slot removes that reminder slot, and a reminder slot for a
        // lot not marked as a reminder is dropped.
        if (AssetManager.getInstance().getVariants().isAnchoredReminders()) {
            if (slot.getMetadata().getReminders() != null) {

                for (SlotMetadata.Reminder reminder : slot.getMetadata().getReminders()) {
                    remindersSliverAdapter.updateReminder(reminder, universalSlots.getFilteredLotsMap().get(reminder.getLotId()));
                }
            }
        } else {
            // an auction slot for a lot shown as a reminder replaces the reminder slot
            if ("AuctionSlot".equals(slot.getTemplate()) &&
                    reminderSlotsByLotId.containsKey(slot.getLotId())) {
                Slot reminderSlot = reminderSlotsByLotId.remove(slot.getLotId());
                if (reminderSlot != null) {
                    removeSlot(reminderSlot);
                }
            }

            // ignore reminder slots for lots that are not reminders
            else if ("ReminderSlot".equals(slot.getTemplate()) &&
                    !filteredLot.isReminder()) {
                return;
            }
        }


        // The config treats some lot ids as refresh triggers. An auction slot for one of them
        // requests a non-forced refetch, and the slot is still processed below.
        if ("AuctionSlot".equals(slot.getTemplate()) && universalSlots.getConfig().shouldRefreshWithId(slot.getLotId())) {
            Logger.d("SLOTS - [UniversalSlotsFragment#onSlotReceived] Got a sentinel lot ID, " + slot.getLotId() + ", triggering a refresh");
            restServiceManager.getFilteredSlots(false);
        }

        // A slot already in the list, matched by equals, is updated in place so its row keeps its
        // position. An open bid popup closes if that lot has left the Confirm state. The local
        // variable then points at the stored slot, so the win and sliver checks below see the
        // merged data.
        int index = indexOfSlot(slot);
        if (index >= 0) {
            // update properties received from the socket
            Slot oldSlot = slots.get(index);
            oldSlot.updateWithSlot(slot, universalSlots.getOverrideGroups());
            hideBidPopupIfStale(oldSlot);
            if (AssetManager.getInstance().getVariants().isAnchoredReminders()){
                if (oldSlot.getMetadata().getReminders() != null) {
                    for (SlotMetadata.Reminder reminder : oldSlot.getMetadata().getReminders()) {
                        remindersSliverAdapter.updateReminder(reminder, universalSlots.getFilteredLotsMap().get(reminder.getLotId()));
                    }
                }
            }


            slotAdapter.notifyItemChanged(index);
            slot = oldSlot;
        } else {
            // A new slot is merged with itself so the override groups are applied before it is
            // shown.
            slot.updateWithSlot(slot, universalSlots.getOverrideGroups());

            preloadLotImage(slot);
            switch (slot.getTemplate()) {
                case "AuctionSlot":
                    // find a replaceable slot
                    int replaceableSlotIndex = findReplaceableSlotIndex();
                    if (replaceableSlotIndex >= 0) {
                        // replace the old one
                        replaceSlot(getSlotAt(replaceableSlotIndex), slot);
                    } else {
                        // any other non-reminder lot gets appended at the end
                        appendSlot(slot);
                    }

                    // A new auction slot for a reminder lot announces itself through the sliver,
                    // but only when reminders are not anchored.
                    if (filteredLot.isReminder() && !AssetManager.getInstance().getVariants().isAnchoredReminders()) {
                        Logger.d("SLOTS - [UniversalSlotsFragment#onSlotReceived] New slot " + slot.getId() + " has an associated reminder - show the sliver!");

                        showReminderSliver(slot);
                    }
                    break;

                case "ReminderSlot":
                    // New reminder slots go to the front and raise reminderSlotCount, which keeps
                    // the auction section's start index in step for findReplaceableSlotIndex.
                    if (!AssetManager.getInstance().getVariants().isAnchoredReminders()) {
                        reminderSlotCount++;
                        reminderSlotsByLotId.put(slot.getLotId(), slot);
                        prependSlot(slot);
                    }
                    break;
                default:
                    break;
            }
        }
        // A won slot logs the win, refreshes invoices and posts a sticky OnYouWon, so subscribers
        // that register later still receive it.
        if (slot.isWin()) {
            AnalyticsUtil.logLotWon();
            restServiceManager.getInvoices();
            EventBus.getDefault().postSticky(new OnYouWon(slot.getLotId(), slot.getProductParentId()));
        }

        // The sliver's tag holds the slot it shows. When an update for that lot reports a "closed"
        // timer, the sliver is hidden.
        if (!AssetManager.getInstance().getVariants().isAnchoredReminders()) {
            Slot oldSlot = null;

            if (binding.reminderBannerContainer.getTag() != null) {
                oldSlot = (Slot) binding.reminderBannerContainer.getTag();
            }

            if (oldSlot != null && oldSlot.getLotId() == slot.getLotId()) {
                final BidButtonElement bidButton = (BidButtonElement) slot.getElement("bid-button");
                if (bidButton != null) {
                    if ("closed".equalsIgnoreCase(bidButton.getTimer())) {
                        hideReminderSliver();
                    }
                }
            }
        }

        // Banner rotation runs off channel traffic. While less than bannerTotalDisplayTime has
        // passed since the last banner, the next top banner appears once bannerDisplayTime has
        // passed, and the next bottom banner appears on any update. After that window, the top
        // card is hidden. Example with display 5000 and total 20000 ms: an update 7000 ms after
        // the last banner shows the next top banner, and one at 25000 ms hides the top card. The
        // clock resets only when a queue actually supplied a banner.
        if (System.currentTimeMillis() - lastBannerShownTime < bannerTotalDisplayTime) {
            if (System.currentTimeMillis() - lastBannerShownTime > bannerDisplayTime) {
                showNextBanner(topBanners, topBannerView, binding.topBannerCard);
            }
            if (AssetManager.getInstance().getVariants().isBottomBanner()) {
                showNextBanner(bottomBanners, bottomBannerView, binding.bottomBannerCard);
            }

        } else if (binding.topBannerCard.getVisibility() != View.GONE) {
            binding.topBannerCard.setVisibility(View.GONE);
        }

        // At most once every 30 seconds, replaceable slots below the visible area are pruned.
        if (TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()) - lastSliverRefreshSeconds > 30) {
            removeOffscreenReplaceableSlots();
            lastSliverRefreshSeconds = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
        }
    }

    @Subscribe(
        threadMode = ThreadMode.MAIN,
        sticky = true
    )
    public void onCountryChange(OnCountryChange event) {
        // The sticky event is removed once handled so it is not delivered again on the next
        // registration. A forced refetch then loads the slots for the new country.
        EventBus.getDefault().removeStickyEvent(event);
        restServiceManager.getFilteredSlots(true);
    }

    // ////////////////////////////////////////////////////////////////////////
    // Internal Methods
    // ////////////////////////////////////////////////////////////////////////
    private boolean prependSlot(@NonNull Slot slot) {
        // Inserting at 0 shifts every existing item down by one; the method always returns true.
        slots.add(0, slot);
        slotAdapter.notifyItemInserted(0);

        return true;
    }

    /**
     * Returns the index of the new item, which is the last one.
     */
    private int appendSlot(@NonNull Slot slot) {
        slots.add(slot);

        int index = slots.size() - 1;
        slotAdapter.notifyItemInserted(index);

        return index;
    }

    /**
     * Locates the slot by equals through indexOfSlot. It returns false and logs when the slot is
     * absent, leaving the list unchanged.
     */
    private boolean removeSlot(@NonNull Slot slot) {
        boolean result;
        int index = indexOfSlot(slot);
        if (index != -1) {
            slots.remove(index);
            slotAdapter.notifyItemRemoved(index);
            result = true;
        } else {
            Logger.d("SLOTS - [UniversalSlotsFragment#removeSlot] Failed to get index of old slot " + slot.getId() + " when attempting to delete it");
            result = false;
        }
        return result;
    }

    private boolean replaceSlot(@NonNull Slot oldSlot, @NonNull Slot newSlot) {
        boolean result;
        int index = indexOfSlot(oldSlot);
        if (index != -1) {
            // Replacing keeps the same position, so a change notification is enough.
            slots.set(index, newSlot);

            slotAdapter.notifyItemChanged(index);
            result = true;
        } else {
            Logger.d("SLOTS - [UniversalSlotsFragment#replaceSlot] Failed to get index of old slot " + oldSlot.getId() + " when attempting to replace " + oldSlot.getId() + " with " + newSlot.getId());
            result = false;
        }
        return result;
    }

    /**
     * Uses Slot.equals; onSlotReceived relies on this to find the stored slot for an incoming one.
     */
    private int indexOfSlot(@NonNull Slot slot) {
        return slots.indexOf(slot);
    }

    @Nullable
    private Slot getSlotAt(int index) {
        // Returns null instead of throwing for an index outside the list, such as a stale adapter
        // position.
        if (index >= 0 && index < this.slots.size()) {
            return slots.get(index);
        }
        return null;
    }

    /**
     * Returns every adapter position from the smallest first-visible position to the largest
     * last-visible position across all spans. Example with two spans: first positions {4, 5} and
     * last positions {9, 10} give 4 through 10. Negative first positions are skipped; if all are
     * negative, the minimum stays Integer.MAX_VALUE and the set is empty. A layout manager
     * exception or a detached window is reported and gives an empty set.
     */
    private Set<Integer> getVisibleSlotPositions() {
        Set<Integer> result = new HashSet<>();
        if (staggeredLayoutManager.isAttachedToWindow()) {
            try {
                int[] topVisibles = staggeredLayoutManager.findFirstVisibleItemPositions(null);
                int minimum = Integer.MAX_VALUE;
                for (int position : topVisibles) {
                    if (position < 0) {
                        continue;
                    }
                    minimum = minimum > position ? position : minimum;
                }

                int[] bottomVisibles = staggeredLayoutManager.findLastVisibleItemPositions(null);
                int maximum = 0;
                for (int position : bottomVisibles) {
                    maximum = maximum < position ? position : maximum;
                }

                for (int position = minimum; position <= maximum; position++) {
                    result.add(position);
                }
            } catch (Exception e) {
                AnalyticsUtil.reportException(RecyclerViewLayoutManagerException.withKnownIssue(e.getMessage()));
            }
        } else {
            AnalyticsUtil.reportException(RecyclerViewLayoutManagerException.withKnownIssue("LayoutManager is NOT attached to window"));
        }
        return result;
    }

    /**
     * Builds the same kind of range from completely visible positions, skipping
     * RecyclerView.NO_POSITION at both ends, so partly visible edge items are left out.
     * recordVisibleImpressions uses it.
     */
    private Set<Integer> getCompletelyVisiblePositions() {
        Set<Integer> result = new HashSet<>();
        if (staggeredLayoutManager.isAttachedToWindow()) {
            try {
                int[] topVisibles = staggeredLayoutManager.findFirstCompletelyVisibleItemPositions(null);
                int minimum = Integer.MAX_VALUE;

                for (int position : topVisibles) {
                    minimum = position == RecyclerView.NO_POSITION || minimum <= position ? minimum : position;
                }

                int[] bottomVisibles = staggeredLayoutManager.findLastCompletelyVisibleItemPositions(null);
                int maximum = 0;

                for (int position : bottomVisibles) {
                    maximum = position == RecyclerView.NO_POSITION || maximum >= position ? maximum : position;
                }

                for (int position = minimum; position <= maximum; position++) {
                    result.add(position);
                }
            } catch (Exception e) {
                AnalyticsUtil.reportException(RecyclerViewLayoutManagerException.withKnownIssue(e.getMessage()));
            }
        } else {
            AnalyticsUtil.reportException(RecyclerViewLayoutManagerException.withKnownIssue("LayoutManager is NOT attached to window"));
        }
        return result;
    }

    /**
     * Skips positions before reminderSlotCount, where prepended reminder slots sit, and returns
     * the first replaceable slot after them, or -1 when there is none.
     */
    private int findReplaceableSlotIndex() {
        for (int index = reminderSlotCount; index < slots.size(); index++) {
            Slot slot = slots.get(index);
            if (slot != null && slot.isReplaceable()) {
                return index;
            }
        }
        return -1;
    }

    /**
     * Finds the largest visible position and removes the replaceable slots after it. It walks from
     * the end so each removal does not shift indexes still to be visited. Nothing is removed when
     * no position is visible, and the result tells whether anything was removed.
     */
    private boolean removeOffscreenReplaceableSlots() {
        boolean result = false;
        int maximum = -1;
        for (int position : getVisibleSlotPositions()) {
            maximum = Math.max(maximum, position);
        }

        if (maximum >= 0) {
            for (int index = slots.size() - 1; index > maximum; --index) {
                Slot slot = slots.get(index);
                if (slot.isReplaceable()) {
                    removeSlot(slot);
                    result = true;
                }
            }
        }
        return result;
    }

    private void showReminderSliver(@NonNull Slot slot) {
        // Cancel any pending hide
        binding.reminderBannerContainer.removeCallbacks(hideSliverRunnable);

        // Remove any existing click listeners
        binding.reminderBannerContainer.setOnClickListener(null);

        // Open the slot when tapped
        binding.reminderBannerContainer.setOnClickListener(new ReminderSliverClickListener(slot));

        // Store the slot as a tag
        binding.reminderBannerContainer.setTag(slot);

        // Set text
        binding.bannerText.setText(R.string.up_now_tap_to_view);

        // Set image
        final ImageElement imageElement = (ImageElement) slot.getElement("lot-image");
        // Without a lot image the placeholder is set directly, so an image from a previously shown
        // slot does not linger.
        if (imageElement != null) {
            Picasso.with(getContext())
                .load(ImageUtils.toSquareImageUrl(ImageUtils.getImageSource(imageElement)))
                .placeholder(com.tornerex.R.drawable.lot_placeholder)
                .noFade()
                .config(ImageUtils.getBitmapConfig())
                .into(binding.bannerImage);
        } else {
            binding.bannerImage.setImageResource(com.tornerex.R.drawable.lot_placeholder);
        }

        // Animate
        if (binding.reminderBannerContainer.getVisibility() != View.VISIBLE) {
            Animator.AnimatorListener myAnimatorListener = new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    // Go off screen before we set visible - so it doesn't flicker onto the screen first
                    binding.reminderBannerContainer.setAlpha(0f);
                    binding.reminderBannerContainer.setY(binding.reminderBannerContainer.getY() - binding.reminderBannerContainer.getMeasuredHeight());

                    // Now set visible, start the animation
                    binding.reminderBannerContainer.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            };
            // Slides the sliver to y 0 while fading it in over bannerFadeMilliseconds. This only
            // runs when the sliver was not already visible, so a second call just swaps the
            // content and restarts the hide timer.
            binding.reminderBannerContainer.animate().alpha(1f).y(0f).setDuration(bannerFadeMilliseconds).setInterpolator(new AccelerateDecelerateInterpolator()).setListener(myAnimatorListener).start();
        }

        // Schedule it to be hidden
        binding.reminderBannerContainer.postDelayed(hideSliverRunnable, TimeUnit.SECONDS.toMillis(bannerHideSeconds));
    }

    private void hideReminderSliver() {
        // Remove stored slot (no longer shown)
        binding.reminderBannerContainer.setTag(null);

        // Moves the sliver up by its own height while fading it out, and sets it GONE on end or
        // cancel so an interrupted animation does not leave it half shown. A sliver that is
        // already gone only loses its tag.
        if (binding.reminderBannerContainer.getVisibility() != View.GONE) {
            Animator.AnimatorListener myAnimatorListener = new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    binding.reminderBannerContainer.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                    binding.reminderBannerContainer.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            };
            binding.reminderBannerContainer.animate().alpha(0f).y(binding.reminderBannerContainer.getY() - binding.reminderBannerContainer.getMeasuredHeight()).setDuration(bannerFadeMilliseconds).setInterpolator(new AccelerateDecelerateInterpolator()).setListener(myAnimatorListener).start();
        }
    }

    /**
     * Each banner becomes a view. A position of "bottom", in any case, goes to the bottom queue,
     * and anything else, including null, goes to the top queue. Repeated calls add to the queues
     * rather than replacing them.
     */
    public void createBannerViews() {
        if (universalSlots.getBanners() != null && !universalSlots.getBanners().isEmpty()) {
            for (GenericBanner banner : universalSlots.getBanners()) {
                if (banner.getPosition() != null && banner.getPosition().equalsIgnoreCase("bottom")) {
                    bottomBanners.add(new GenericBannerView(getContext()));
                    bottomBanners.get(bottomBanners.size() - 1).setGenericBanner(banner);
                }
                else {
                    topBanners.add(new GenericBannerView(getContext()));
                    topBanners.get(topBanners.size() - 1).setGenericBanner(banner);
                }
            }
        }
    }

    /**
     * Moves the first queued banner into the card and makes the card visible. An empty queue
     * leaves the card and lastBannerShownTime untouched.
     */
    public void showNextBanner(ArrayList<GenericBannerView> bannerList, GenericBannerView banner, CardView cardView) {
        if (bannerList.size() > 0) {
            banner = bannerList.get(0);
            bannerList.remove(0);
            cardView.addView(banner);
            cardView.setVisibility(View.VISIBLE);
            lastBannerShownTime = System.currentTimeMillis();
        }
    }

    /**
     * Shows the bid-warning popup anchored to the tapped bid view, closing any earlier popup
     * first.
     */
    private void showBidPopup(@NonNull Slot slot, @NonNull View view) {
        dismissBidPopup();

        this.bidConfirmationSlot = slot;
        PopupBidConfirmationBinding popupBidConfirmationBinding = DataBindingUtil.inflate(LayoutInflater.from(getActivity()), R.layout.popup_bid_confirmation, binding.slotsList, false);
        // Measures the popup with no constraints to get its natural size before placing it.
        popupBidConfirmationBinding.getRoot().measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        Rect anchorRect = new Rect();
        view.getGlobalVisibleRect(anchorRect);

        Rect containerRect = new Rect();
        binding.slotsList.getGlobalVisibleRect(containerRect);

        int width = popupBidConfirmationBinding.getRoot().getMeasuredWidth();
        int height = popupBidConfirmationBinding.getRoot().getMeasuredHeight();

        // Shifts the popup left of the anchor's x position by half its own width.
        int offsetX = (int) (view.getX() - (width / 2));
        int offsetY;


        // If the room above the anchor cannot hold the popup plus the anchor's height, the popup
        // opens below with the up pointer. Otherwise it is lifted above with the down pointer.
        // Example: anchor bottom 300, popup height 200, anchor height 150, list top 100; 300 - 350
        // = -50 is at or above 100, so it drops down.
        if (anchorRect.bottom - (height + view.getMeasuredHeight()) <= containerRect.top) {
            // Show drop down
            popupBidConfirmationBinding.pointerDownLayout.setVisibility(View.GONE);
            popupBidConfirmationBinding.pointerUpLayout.setVisibility(View.VISIBLE);
            offsetY = 0;
        } else {
            // Show pop up
            offsetY = (int) (view.getY() - (height + view.getMeasuredHeight()));
            popupBidConfirmationBinding.pointerUpLayout.setVisibility(View.GONE);
            popupBidConfirmationBinding.pointerDownLayout.setVisibility(View.VISIBLE);
        }

        // Kept only once shown: showing may scroll the list, whose listener dismisses a kept popup.
        PopupWindow popupWindow = new PopupWindow(popupBidConfirmationBinding.getRoot(), width, height);
        PopupWindowCompat.showAsDropDown(popupWindow, view, offsetX, offsetY, Gravity.CENTER);
        bidPopupWindow = popupWindow;
    }

    private void hideBidPopupIfStale(@NonNull Slot newSlot) {
        // Close the PopupWindow if the user is no longer in the "Confirm" state for the given lot
        if ("AuctionSlot".equalsIgnoreCase(newSlot.getTemplate()) &&
                newSlot.equals(this.bidConfirmationSlot) &&
                this.bidPopupWindow != null) {
            BidButtonElement bidButtonElement = (BidButtonElement) newSlot.getElement("bid-button");
            if (bidButtonElement.getState() != State.Confirm) {
                dismissBidPopup();
            }
        }
    }

    /**
     * Does nothing to the window when no popup is open, and always clears the tracked slot.
     */
    public void dismissBidPopup() {
        if (bidPopupWindow != null) {
            bidPopupWindow.dismiss();
            this.bidPopupWindow = null;
        }
        if (bidConfirmationSlot != null) {
            this.bidConfirmationSlot = null;
        }
    }

    /**
     * Records the channel before subscribing so onSaveInstanceState can store it. Failures from
     * the binder are reported rather than thrown.
     */
    private void subscribeToChannel() {
        if (isActivityBound() && universalSlots != null) {
            try {
                channel = universalSlots.getChannel();
                getBinder().subscribe(channel);
            } catch (Exception e) {
                AnalyticsUtil.reportException(e);
            }
        }
    }

    /**
     * Preloads the square lot image so rows and the sliver can show it; slots without a lot-image
     * element are skipped.
     */
    private void preloadLotImage(Slot slot) {
        final ImageElement imageElement = (ImageElement) slot.getElement("lot-image");
        if (imageElement != null) {
            ImageUtils.preloadImage(ImageUtils.toSquareImageUrl(ImageUtils.getImageSource(imageElement)));
        }
    }

    /**
     * Finds the first slot with the lot id and posts the scroll to the handler. ScrollRunnable
     * opens the lot screen instead when no slot matched or the scroll could not start. Without an
     * adapter the call is only reported.
     */
    public void scrollToLot(@NonNull Context context, long lotId) {
        if (this.slotAdapter != null) {
            Slot slot = null;
            for (int i = 0; i < slots.size(); i++) {
                if (slots.get(i).getLotId() == lotId) {
                    slot = slots.get(i);
                    break;
                }
            }
            handler.post(new ScrollRunnable(lotId, slot, context, this.slotAdapter));
            return;
        }
        AnalyticsUtil.reportException(UniversalSlotsException.createOnce("mAdapter is null - can not scroll to reminders"));
    }

    /**
     * Smooth-scrolls the grid back to position 0 once the list view exists.
     */
    public void scrollToTop() {
        if (recyclerView != null) {
            recyclerView.smoothScrollToPosition(0);
        }
    }

    // ////////////////////////////////////////////////////////////////////////
    // NavigationFragment Implementation
    // ////////////////////////////////////////////////////////////////////////
    @Override
    public boolean isTabVisible() {
        // These are fixed answers for the navigation host: a visible tab that is not refreshable,
        // not scrollable and not back-enabled.
        return true;
    }

    @Override
    public boolean isRefreshable() {
        return false;
    }

    @Override
    public boolean isScrollable() {
        return false;
    }

    @Override
    public boolean isBackEnabled() {
        return false;
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.live_now_fragment_title);
    }

    // ////////////////////////////////////////////////////////////////////////
    // Analytics
    // ////////////////////////////////////////////////////////////////////////
    private AnalyticsEvent buildAnalyticsEvent(String name, Slot slot) {
        // Builds a named event from the lot's analytics, the config's analytics and facts about
        // the slot. The timestamp is client time corrected by the configured offset and converted
        // to seconds. num_slots counts the slot's own section: with 12 slots of which 2 are
        // reminders, an auction slot reports 10 and a reminder slot 2. Without a filtered lot,
        // only the name is set.
        AnalyticsEvent event = new AnalyticsEvent(name);
        FilteredLot filteredLot = universalSlots.getFilteredLotsMap().get(slot.getLotId());
        if (filteredLot != null) {
            if (filteredLot.getAnalytics() != null) {
                event.putAll(filteredLot.getAnalytics());
            }
            event.putAll(universalSlots.getConfig().getAnalytics());
            event.put("lot_id", filteredLot.getLotId());
            event.put("product_parent_id", slot.getProductParentId());
            event.put("has_reminder", filteredLot.isReminder());
            event.put("slot_template", slot.getTemplate());
            AssetsContainer.ClientConfig clientConfig = AssetManager.getInstance().getClientConfig();
            if (clientConfig != null) {
                event.put("timestamp", (System.currentTimeMillis() + clientConfig.getTimeOffset()) / 1000L);
            }
            if (slot.getTemplate().equals("AuctionSlot")) {
                event.put("num_slots", this.slots.size() - reminderSlotCount);
            } else if (slot.getTemplate().equals("ReminderSlot")) {
                event.put("num_slots", reminderSlotCount);
            }
            event.put("slot_position", getSlotPosition(slot));
        } else {
            Logger.w("No FilteredLot for " + slot.getLotId() + " - generating empty event...");
        }
        return event;
    }

    /**
     * Sends at most one impression per slot, marked on the slot itself, and none while impressions
     * are disabled.
     */
    private void trackImpression(Slot slot) {
        if (impressionsEnabled && !slot.getHadImpression()) {
            slot.setHadImpression(true);
            TornerexAnalytics.track(buildAnalyticsEvent("slot_impression", slot), getContext());
        }
    }

    /**
     * Counts a lot-details view once per slot and makes sure an impression is recorded first.
     */
    private void trackLotDetailsView(Slot slot) {
        if (!slot.getHadLotDetailsView()) {
            slot.setHadLotDetailsView(true);
            trackImpression(slot);
            TornerexAnalytics.track(buildAnalyticsEvent("user_lot_view", slot), getContext());
        }
    }

    /**
     * Banner clicks are sent on every tap; the impression sent alongside is still deduplicated.
     */
    private void trackReminderBannerClick(Slot slot) {
        trackImpression(slot);
        TornerexAnalytics.track(buildAnalyticsEvent("reminder_banner_click", slot), getContext());
    }

    /**
     * Returns the properties of a user_bid event for this slot plus the given context as a new
     * map. LotActivity intents and trackBidEvent use it.
     */
    private HashMap<String, Object> buildBidParams(Slot slot, String context) {
        AnalyticsEvent event = buildAnalyticsEvent("user_bid", slot);
        event.put("context", context);
        return new HashMap<>(event.getProperties());
    }

    /**
     * Wraps the bid params in a fresh user_bid event and sends it.
     */
    private void trackBidEvent(Slot slot, String context) {
        AnalyticsEvent event = new AnalyticsEvent("user_bid");
        event.putAll(buildBidParams(slot, context));
        TornerexAnalytics.track(event, getContext());
    }

    // Auction slot positions are counted after the reminder slots
    private int getSlotPosition(Slot slot) {
        // Example: with 2 reminder slots, an auction slot at list index 5 is position 3, and a
        // reminder slot at index 1 stays 1.
        return slot.getTemplate().equals("AuctionSlot") ? indexOfSlot(slot) - reminderSlotCount : indexOfSlot(slot);
    }

    // Tracks an impression once a slot has been completely visible for more than 3 seconds
    private void recordVisibleImpressions() {
        // A slot enters impressionTimes on its first fully visible poll and is tracked on a later
        // poll more than 3000 ms later. With 500 ms polling, a slot first seen at 0 is tracked at
        // the 3500 ms poll. Slots that already had an impression are not entered.
        Date now = new Date();
        Set<String> visibleIds = new HashSet<>();
        for (Integer position : getCompletelyVisiblePositions()) {
            Slot slot = getSlotAt(position.intValue());
            if (slot != null) {
                String id = slot.getId();
                visibleIds.add(id);
                Date firstSeen = impressionTimes.get(id);
                if (firstSeen != null) {
                    if (now.getTime() - firstSeen.getTime() > 3000L) {
                        trackImpression(slot);
                    }
                    continue;
                }
                if (!slot.getHadImpression()) {
                    impressionTimes.put(id, now);
                }
            }
        }
        // Ids that are no longer fully visible are dropped, iterating over a copy of the keys so
        // removal does not disturb the loop. A slot that scrolls away starts its wait again.
        for (String id : new HashSet<>(impressionTimes.keySet())) {
            if (!visibleIds.contains(id)) {
                impressionTimes.remove(id);
            }
        }
    }

    /**
     * Runs one pass now and schedules the repeating poll half a second later.
     */
    private void startImpressionPolling() {
        recordVisibleImpressions();
        handler.postDelayed(impressionPollRunnable, 500L);
    }

    /**
     * Records one final pass before removing the pending poll.
     */
    private void stopImpressionPolling() {
        recordVisibleImpressions();
        handler.removeCallbacks(impressionPollRunnable);
    }

    // ////////////////////////////////////////////////////////////////////////
    // Inner Classes
    // ////////////////////////////////////////////////////////////////////////
    public static class SlotViewHolder extends RecyclerView.ViewHolder {
        /**
         * Only the view field that matches the constructor used is set, and the others stay null;
         * recycleSlotViewHolder checks each one for null.
         */
        private AuctionSlotView auctionView;
        private ReminderSlotView reminderView;
        private ShimmerFrameLayout shimmerLayout;

        // fallback for templates we can't show
        public SlotViewHolder(View itemView) {
            super(itemView);

            // A full-span item of 0 by 0 takes no room in the grid, so slots with unknown
            // templates are hidden.
            StaggeredGridLayoutManager.LayoutParams params = new StaggeredGridLayoutManager.LayoutParams(0, 0);
            params.setFullSpan(true);
            itemView.setLayoutParams(params);
        }

        public SlotViewHolder(CardView cardView, ShimmerFrameLayout shimmerLayout) {
            super(cardView);
            this.shimmerLayout = shimmerLayout;
            // Placeholder cards fill their column's width and wrap their height.
            StaggeredGridLayoutManager.LayoutParams params = new StaggeredGridLayoutManager.LayoutParams(StaggeredGridLayoutManager.LayoutParams.MATCH_PARENT, StaggeredGridLayoutManager.LayoutParams.WRAP_CONTENT);
            params.setFullSpan(false);
            cardView.setLayoutParams(params);
        }

        public SlotViewHolder(ReminderSlotView view) {
            super(view);
            this.reminderView = view;
            // Copies the inflated layout params into staggered ones, so the view must already have
            // params from being inflated with a parent.
            StaggeredGridLayoutManager.LayoutParams params = new StaggeredGridLayoutManager.LayoutParams(reminderView.getLayoutParams());
            params.setFullSpan(false);
            reminderView.setLayoutParams(params);
        }

        public SlotViewHolder(AuctionSlotView view) {
            super(view);
            this.auctionView = view;
            StaggeredGridLayoutManager.LayoutParams params = new StaggeredGridLayoutManager.LayoutParams(auctionView.getLayoutParams());
            params.setFullSpan(false);
            auctionView.setLayoutParams(params);
        }
    }

    /**
     * Adapts the fragment's slots list, or 15 placeholder slots until universalSlots is set. View
     * types are template name hash codes. It also handles auction card clicks and runs the
     * bid-button state machine for them.
     */
    private class SlotAdapter extends RecyclerView.Adapter<SlotViewHolder> implements View.OnClickListener, AuctionSlotView.OnSlotEventListener {
        /**
         * Tracks whether the user is dragging, and closes the bid popup once its content scrolls
         * out of the list's visible bounds.
         */
        public final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
            private final Rect bounds = new Rect();
            private final int[] location = new int[2];

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Only IDLE and DRAGGING change the flag. During SETTLING after a fling it keeps
                // its last value, so rows bound then still see scrolling as true.
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        scrolling = false;
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        scrolling = true;
                        break;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);


                if (bidPopupWindow != null) {
                    binding.slotsList.getGlobalVisibleRect(bounds);
                    bidPopupWindow.getContentView().getLocationOnScreen(location);
                    // The popup's top y must lie strictly between the list's top and bottom on
                    // screen; otherwise the popup is dismissed.
                    if (!(location[1] > bounds.top && location[1] < bounds.bottom)) {
                        dismissBidPopup();
                    }
                }
            }
        };


        /**
         * This list is used to show placeholder views while we're waiting for real slot data.
         */
        private final List<Slot> placeholderSlots;
        private final LayoutInflater inflater;
        /**
         * Passed negated to AuctionSlotView.bind, so rows bound while dragging are told not to run
         * their live effects.
         */
        private boolean scrolling = false;

        SlotAdapter(Context context) {
            placeholderSlots = new ArrayList<>();
            // Fifteen EmptySlot placeholders with no id fill the grid while the first fetch is
            // pending.
            for (int i = 0; i < 15; ++i) {
                placeholderSlots.add(new Slot(null, "EmptySlot"));
            }
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getItemViewType(int position) {
            // Returns the template's hash code, which inflateSlotViewHolder matches again. A
            // missing slot gives 0, and every type is EmptySlot until data arrives.
            if (universalSlots != null) {
                Slot slot = getSlotAt(position);
                if (slot != null) {
                    return slot.getTemplate().hashCode();
                } else {
                    return 0;
                }
            } else {
                return "EmptySlot".hashCode();
            }
        }

        @Override
        public SlotViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateSlotViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(SlotViewHolder holder, int position) {
            bindSlot(holder, position);
        }

        @Override
        public void onViewRecycled(SlotViewHolder holder) {
            recycleSlotViewHolder(holder);
        }

        @Override
        public int getItemCount() {
            // The count switches from placeholders to real slots when universalSlots is set, so
            // the views need a refresh after that switch.
            return universalSlots != null ? slots.size() : placeholderSlots.size();
        }

        @Nullable
        public Slot getSlot(int position) {
            return universalSlots != null ? getSlotAt(position) : placeholderSlots.get(position);
        }

        /**
         * Resets each attached auction view by asking the RecyclerView for the holder at each
         * position. Positions without a laid-out holder are skipped.
         */
        private void unbindAuctionViews() {
            for (int i = 0; i < slots.size(); i++) {
                final RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);
                if (holder != null && holder instanceof SlotViewHolder) {
                    SlotViewHolder slotHolder = (SlotViewHolder) holder;
                    if (slotHolder.auctionView != null) {
                        slotHolder.auctionView.reset();
                    }
                }
            }
        }

        /**
         * Starts a centring scroll that blinks the card at the end. It returns false and reports
         * when the slot is not in the list, which lets ScrollRunnable fall back to opening the
         * lot.
         */
        public boolean smoothScrollTo(@NonNull Slot slot) {
            boolean result = true;
            SlotSmoothScroller smoothScroller = new SlotSmoothScroller(getActivity(), slot, true);
            if (smoothScroller.getTargetPosition() < 0) {
                String message = "Failed to find slot " + slot.getId() + " before starting smooth scrolling";
                AnalyticsUtil.reportException(UniversalSlotsException.createOnce(message));
                result = false;
            } else {
                staggeredLayoutManager.startSmoothScroll(smoothScroller);
            }
            return result;
        }

        /**
         * Posts the change notification to the RecyclerView, so it runs on a later main-loop turn,
         * outside the click or bind in progress.
         */
        private void notifyItemAt(final int index) {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    notifyItemChanged(index);
                }
            });
        }

        /**
         * Only touches auction slots whose button is not Disabled and whose lot is not in
         * bidLotIds, and only a change to Enabled is applied. A Confirm left by an earlier tap is
         * reset when the card itself is tapped.
         */
        private void updateBidState(Slot slot, State newState) {
            if (slot != null && "AuctionSlot".equals(slot.getTemplate())) {
                int index = indexOfSlot(slot);
                long lotId = slot.getLotId();

                BidButtonElement bidElement = (BidButtonElement) slot.getElement("bid-button");
                State oldState = bidElement.getState();
                if (oldState != State.Disabled && !bidLotIds.contains(lotId)) {
                    bidLotIds.remove(lotId);
                    if (newState == State.Enabled) {
                        bidElement.setState(newState);
                        notifyItemAt(index);
                    }
                }
            }
        }

        /**
         * Card taps reset the bid button to Enabled and open the lot screen, using the slot's own
         * lot id as the parent.
         */
        @Override
        public void onClick(View v) {
            Slot slot = ((AuctionSlotView) v).getSlot();
            if (slot != null) {
                Logger.d("SLOTS - Click on slot " + slot);
                updateBidState(slot, State.Enabled);
                openLotActivity(slot, null, slot.getLotId());
            }
        }

        /**
         * Records a lot-details view, builds bid params with the context "lot_modal" and starts
         * LotActivity tagged "auction-slot".
         */
        public void openLotActivity(@NonNull Slot slot, @NonNull String scrollToTab, long parentLotId) {
            trackLotDetailsView(slot);

            String channel = UniversalSlotsFragment.this.universalSlots == null ? UniversalSlotsFragment.this.channel : UniversalSlotsFragment.this.universalSlots.getChannel();
            HashMap<String, Object> params = buildBidParams(slot, "lot_modal");

            // open the lot activity
            Intent intent = LotActivity.createSlotIntent(getContext(),
                    channel,
                    slot,
                    UniversalSlotsFragment.this.universalSlots.getOverrideGroups(),
                    UniversalSlotsFragment.this.universalSlots.getParameterKey(),
                    null,
                    parentLotId,
                    "auction-slot",
                    params);
            ActivityCompat.startActivity(getActivity(), intent, null);
        }

        /**
         * Bid button taps on auction slots run a two-tap flow. For a logged-in user, Enabled goes
         * to Confirm. Confirm goes to Waiting, posts the bid, records the request in
         * pendingBidSlots and the lot in bidLotIds, tracks the bid and closes any warning popup. A
         * lot already in bidLotIds is treated as Confirm, so one tap bids. A user who needs the
         * bid warning sees the popup on a lot not yet bid on. Other states do nothing. For a
         * logged-out user, the button goes to Confirm and the slot scrolls to the top before
         * registration opens.
         */
        @Override
        public void onSlotClick(@NonNull View view, @NonNull Slot slot) {
            if (slot != null && "AuctionSlot".equals(slot.getTemplate())) {
                if (!SharedPreferencesUtil.isMonkeyMode()) { // do not allow any bidding state changes
                    final long lotId = slot.getLotId();
                    int index = indexOfSlot(slot);
                    BidButtonElement bidElement = (BidButtonElement) slot.getElement("bid-button");

                    if (LoggedInUtils.isLoggedIn()) {
                        State state = bidElement.getState();
                        if (bidLotIds.contains(lotId)) {
                            state = State.Confirm;
                        } else {
                            final User user = LoggedInUtils.getUser();
                            if (user != null && user.getNeedsBidWarning()) {
                                UniversalSlotsFragment.this.showBidPopup(slot, view);
                            }
                        }

                        switch (state) {
                            case Enabled:
                                Logger.d("SLOTS - [SlotAdapter#onClick] Confirming bid of " + bidElement.getAmount() + " for " + slot.getId());
                                bidElement.setState(State.Confirm);
                                bidElement.setPulse(false);
                                this.notifyItemAt(index);
                                break;

                            case Confirm:
                                Logger.d("SLOTS - [SlotAdapter#onClick] Bidding " + bidElement.getAmount() + " for " + slot.getId());
                                bidElement.setState(State.Waiting);
                                bidElement.setPulse(false);
                                this.notifyItemAt(index);

                                AnalyticsUtil.logAddToCart(getActivity(), slot.getProductParentId(), UniversalSlotsFragment.this.universalSlots.getParameterKey(), bidElement.getAmount());

                                UUID refId;
                                refId = restServiceManager.postBid(String.valueOf(lotId), String.valueOf(bidElement.getAmount()), true);
                                UniversalSlotsFragment.this.pendingBidSlots.put(refId.toString().hashCode(), slot);
                                UniversalSlotsFragment.this.bidLotIds.add(lotId);

                                UniversalSlotsFragment.this.trackBidEvent(slot, "live_now");
                                UniversalSlotsFragment.this.dismissBidPopup();
                                break;
                        }
                    } else {
                        // set new state
                        bidElement.setState(State.Confirm);
                        bidElement.setPulse(false);
                        notifyItemAt(index);

                        // perform scroll, listen for it to finish
                        SlotSmoothScroller scroller = new SlotSmoothScroller(getActivity(), slot, false, LinearSmoothScroller.SNAP_TO_START);
                        // EmbeddedFlowScrollListener runs after SlotSmoothScroller stops and its
                        // delay passes; SNAP_TO_START places the slot at the top of the list.
                        scroller.setDoneListener(new EmbeddedFlowScrollListener(slot, view));
                        staggeredLayoutManager.startSmoothScroll(scroller);
                    }
                }
            }
        }

        /**
         * An expired auction slot only has its row redrawn.
         */
        @Override
        public void onSlotExpired(@NonNull Slot slot) {
            if ("AuctionSlot".equals(slot.getTemplate())) {
                int index = indexOfSlot(slot);
                notifyItemAt(index);
            }
        }

        /**
         * Only new users see the auction-closed dialog; other users see nothing.
         */
        private void showAuctionClosedDialog(final User user) {
            if (user.isNewUser()) {
                AlertDialogFragment.builderWithResIds(R.string.auction_closed_title, R.string.auction_closed_body)
                    .setPositiveBtnTextResId(R.string.ok_caps)
                    .show(UniversalSlotsFragment.this.getFragmentManager(), AlertDialogFragment.TAG);
            }
        }

        /**
         * Builds the placeholder card with its shimmer in code, inflates the auction and reminder
         * layouts, and uses a bare zero-size view for any other type. Shimmer auto-start is
         * enabled only from API 22 (LOLLIPOP_MR1).
         */
        public SlotViewHolder inflateSlotViewHolder(ViewGroup parent, int viewType) {
            SlotViewHolder holder;
            if ("EmptySlot".hashCode() == viewType) {
                Resources res = parent.getResources();
                CardView cardView = new CardView(parent.getContext());
                ShimmerFrameLayout shimmerLayout = new ShimmerFrameLayout(parent.getContext());
                cardView.setUseCompatPadding(true);
                cardView.setRadius(res.getDimension(R.dimen.default_round_corners_radius));
                shimmerLayout.setAutoStart(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1);
                cardView.setCardBackgroundColor(ContextCompat.getColor(parent.getContext(), R.color.white));
                inflater.inflate(R.layout.list_item_empty_slot, shimmerLayout, true);
                cardView.addView(shimmerLayout);
                holder = new SlotViewHolder(cardView, shimmerLayout);

            } else if ("AuctionSlot".hashCode() == viewType) {
                AuctionSlotView auctionView = (AuctionSlotView) inflater.inflate(R.layout.list_item_auction_slot, parent, false);
                holder = new SlotViewHolder(auctionView);

            } else if ("ReminderSlot".hashCode() == viewType) {
                ReminderSlotView reminderView = (ReminderSlotView) inflater.inflate(R.layout.list_item_reminder_slot, parent, false);
                holder = new SlotViewHolder(reminderView);

            } else {
                holder = new SlotViewHolder(new View(parent.getContext()));
            }
            return holder;
        }

        /**
         * Marks the slot as having been on screen, then binds it by template. Auction views get
         * this adapter as their click and slot-event listener and run live effects only while the
         * user is not dragging. Reminder views get the fragment's reminder click listener.
         * Placeholders start shimmering on API 22 and above. A missing slot is logged and the
         * holder is left as it was.
         */
        public void bindSlot(SlotViewHolder holder, int position) {
            Slot slot = getSlot(position);
            if (slot == null) {
                Logger.d("SLOTS - [SlotAdapter#onBindViewHolder] Failed to get slot at index " + position + ", slot count is " + slots.size());
            } else {
                slot.setWasOnScreen(true);
                String template = slot.getTemplate();
                switch (template) {
                    case "AuctionSlot":
                        holder.auctionView.setClickable(true);
                        holder.auctionView.setOnClickListener(this);
                        holder.auctionView.bind(slot, !scrolling, this);
                        break;

                    case "ReminderSlot":
                        holder.reminderView.setClickable(true);
                        holder.reminderView.setSlot(slot);
                        holder.reminderView.setSlotClickListener(reminderSlotClickListener);
                        break;

                    case "EmptySlot":
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                            holder.shimmerLayout.setAutoStart(true);
                            holder.shimmerLayout.startShimmerAnimation();
                        }
                        break;

                }
            }
        }

        /**
         * Clears whichever view the holder carries, so no stale slot or animation carries over
         * into the next bind.
         */
        public void recycleSlotViewHolder(SlotViewHolder holder) {
            super.onViewRecycled(holder);
            if (holder.auctionView != null) {
                holder.auctionView.reset();
            }

            if (holder.reminderView != null) {
                holder.reminderView.clear();
            }
            if (holder.shimmerLayout != null) {
                holder.shimmerLayout.useDefaults();
            }
        }
    }

    /**
     * Lists up to three reminders for the anchored-reminders variant. reminders holds the entries
     * in sorted order, and lotIds holds the lot ids that have been accepted; updateReminder is the
     * only place entries are added.
     */
    private class RemindersSliverAdapter extends RecyclerView.Adapter<RemindersSliverAdapter.ReminderSliverViewHolder> {
        private Context context;
        private List<SlotMetadata.Reminder> reminders;
        private HashSet<Long> lotIds;
        private UniversalSlotsFragment owner;

        public RemindersSliverAdapter(Context context, UniversalSlotsFragment owner) {
            this.context = context;
            this.reminders = new ArrayList<>();
            this.lotIds = new HashSet<>();
            this.owner = owner;
        }

        @Override
        public ReminderSliverViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateViewHolder(parent, viewType);
        }

        public ReminderSliverViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());

            View newView = inflater.inflate(R.layout.reminder_sliver_view, parent, false);
            return new ReminderSliverViewHolder(newView);
        }

        @Override
        public void onBindViewHolder(ReminderSliverViewHolder holder, int position) {
            bindReminder(holder, position);
        }

        /**
         * Loads the square image when there is one, with no placeholder, so a reused row may keep
         * its previous image when there is none. Text is set only when it differs. Live reminders
         * of tracked lots get an orange row with white text, and others a white row with default
         * text. The reminder is stored as the row's tag for the click listener.
         */
        public void bindReminder(ReminderSliverViewHolder holder, int position) {
            Reminder reminder = reminders.get(position);

            if (reminder.getImages() != null && !TextUtils.isEmpty(reminder.getImages().getSquare())) {
                Picasso.with(context)
                    .load(reminder.getImages().getSquare())
                    .config(ImageUtils.getBitmapConfig())
                    .noPlaceholder()
                    .into(holder.binding.lotImage);
            }

            if (!holder.binding.reminderText.getText().equals(reminder.getText())) {
                holder.binding.reminderText.setText(reminder.getText());
            }

            if (lotIds.contains(reminder.getLotId())) {
                if (reminder.getState().equals("live")) {
                    holder.binding.getRoot().setBackgroundResource(R.color.alert_orange);
                    holder.binding.reminderText.setTextColor(ContextCompat.getColor(context, R.color.white));
                } else {
                    holder.binding.getRoot().setBackgroundResource(R.color.white);
                    holder.binding.reminderText.setTextColor(ContextCompat.getColor(context, R.color.default_text));
                }
            }
            holder.binding.getRoot().setTag(reminder);

            // Tapping a live tracked reminder scrolls to its lot, falling back to opening the lot
            // screen, and removes the reminder from the list. Tapping a tracked reminder that is
            // not live opens the lot screen from the reminder. When universalSlots is null, the
            // saved channel serves as both channel and parameter key, with an empty group list.
            holder.binding.getRoot().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Reminder reminder = (Reminder) v.getTag();
                    if (lotIds.contains(reminder.getLotId())) {
                        if (reminder.getState().equals("live")) {
                            owner.scrollToLot(context, reminder.getLotId());
                            removeReminder(reminder);
                        } else {
                            String channel = universalSlots == null ? UniversalSlotsFragment.this.channel : universalSlots.getChannel();
                            String parameterKey = universalSlots == null ? UniversalSlotsFragment.this.channel : universalSlots.getParameterKey();
                            List listOfGroups = universalSlots == null ? new LinkedList<String>() : universalSlots.getOverrideGroups();

                            Intent intent = LotActivity.createReminderIntent(
                                context,
                                channel,
                                parameterKey,
                                reminder,
                                listOfGroups,
                                "reminder_sliver");
                            ActivityCompat.startActivity(context, intent, null);
                        }
                    }
                }
            });


            // The listener makes the heart icon clickable, so taps on it are consumed there and do
            // not reach the row's listener.
            holder.binding.heartIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }

        @Override
        public int getItemCount() {
            // Shows at most three rows: the first three after sorting.
            return Math.min(reminders.size(), 3);
        }

        /**
         * Adds a reminder once per lot, and only when its filtered lot is a reminder. A "closed"
         * state then removes it, and any other state replaces the stored entry for that lot, so
         * updates only change lots already accepted. The list is re-sorted and fully refreshed on
         * each call. Example: a "live" update for an accepted lot replaces its entry, and a
         * "closed" one removes it from both collections.
         */
        public void updateReminder(@NonNull Reminder reminder, @Nullable FilteredLot filteredLot) {
            if (filteredLot != null && filteredLot.isReminder() && !lotIds.contains(reminder.getLotId())) {
                this.reminders.add(reminder);
                this.lotIds.add(reminder.getLotId());
            }

            if (reminder.getState().equals("closed")) {
                removeReminder(reminder);
            } else {
                replaceReminder(reminder);
            }
            Collections.sort(reminders);
            this.notifyDataSetChanged();
        }

        /**
         * Swaps in the updated reminder at every position with its lot id, but only when that lot
         * has been accepted.
         */
        public void replaceReminder(Reminder updatedReminder) {
            for (int i = 0; i < this.reminders.size(); i++) {
                if (lotIds.contains(updatedReminder.getLotId()) && reminders.get(i).getLotId() == updatedReminder.getLotId()) {
                    reminders.set(i, updatedReminder);
                }
            }
        }

        /**
         * Removes entries with the reminder's lot id and forgets the lot id, so a later update for
         * that lot can add it again.
         */
        public void removeReminder(Reminder removedReminder) {
            for (int i = 0; i < this.reminders.size(); i++) {
                if (reminders.get(i).getLotId() == removedReminder.getLotId()) {
                    reminders.remove(i);
                    lotIds.remove(removedReminder.getLotId());
                }
            }
        }

        /**
         * Binds the inflated row with data binding when the holder is created.
         */
        public class ReminderSliverViewHolder extends RecyclerView.ViewHolder {
            ReminderSliverViewBinding binding;

            public ReminderSliverViewHolder(View itemView) {
                super(itemView);
                binding = DataBindingUtil.bind(itemView);
            }
        }
    }

    /**
     * Opens the slot behind the up-now sliver: hides the sliver, smooth-scrolls to the slot,
     * cancels the timed hide and tracks the click.
     */
    private class ReminderSliverClickListener implements View.OnClickListener {
        private final Slot slot;

        ReminderSliverClickListener(Slot slot) {
            this.slot = slot;
        }

        @Override
        public void onClick(View v) {
            hideReminderSliver();
            slotAdapter.smoothScrollTo(slot);
            binding.reminderBannerContainer.removeCallbacks(hideSliverRunnable);

            trackReminderBannerClick(slot);
        }
    }

    /**
     * Notified by SlotSmoothScroller when a scroll, and its blink if any, has finished.
     */
    private interface OnScrollerDoneListener {
        void onScrollerDone();
    }

    /**
     * Scrolls the staggered grid to a slot's position and, when asked to, blinks the target card
     * afterwards before notifying its done listener.
     */
    private class SlotSmoothScroller extends LinearSmoothScroller {
        // 2 snaps the target to the center
        private int snapPreference = 2;
        /**
         * Distance from the last calculateDtToFit call, which onStop reuses to estimate how long
         * the final scroll took.
         */
        private int dtToFit;
        private CardView targetCard;
        private OnScrollerDoneListener doneListener;
        private boolean centerAfterScroll;

        SlotSmoothScroller(Context context, Slot slot, boolean centerAfterScroll) {
            super(context);
            this.centerAfterScroll = centerAfterScroll;
            // The target position is the slot's current index, or -1 when the slot is absent;
            // smoothScrollTo checks for -1 before starting.
            setTargetPosition(indexOfSlot(slot));
        }

        SlotSmoothScroller(@NonNull Context context, @NonNull Slot slot, boolean centerAfterScroll, int snapPreference) {
            this(context, slot, centerAfterScroll);
            this.snapPreference = snapPreference;
        }

        /**
         * Points toward earlier positions (-1) when the target is before the first attached child
         * and toward later ones otherwise, with the sign flipped for a reversed layout. With no
         * children it uses -1, or 1 when reversed. Example: first child at position 20, target 5,
         * not reversed: a vertical grid gets (0, -1).
         */
        @Override
        public PointF computeScrollVectorForPosition(int targetPosition) {
            boolean layoutReversed = staggeredLayoutManager.getReverseLayout();
            int inSameVector;
            if (staggeredLayoutManager.getChildCount() == 0) {
                inSameVector = layoutReversed ? 1 : -1;
            } else {
                inSameVector = targetPosition < getFirstVisiblePosition() != layoutReversed ? -1 : 1;
            }
            return staggeredLayoutManager.getOrientation() == StaggeredGridLayoutManager.HORIZONTAL ? new PointF((float) inSameVector, 0.0F) : new PointF(0.0F, (float) inSameVector);
        }

        @Override
        protected int getVerticalSnapPreference() {
            return snapPreference;
        }

        @Override
        protected void onTargetFound(View targetView, RecyclerView.State state, Action action) {
            super.onTargetFound(targetView, state, action);
            // Keeps the target view for the blink; the cast requires the target to be a CardView.
            this.targetCard = (CardView) targetView;
        }

        /**
         * Preference 2 centres the view in the box: dt = boxStart - viewStart + (boxEnd -
         * viewHeight) / 2. Example: box 0 to 1000 and view 600 to 800 give 0 - 600 + 800 / 2 =
         * -200, which moves the view to 400 to 600. Other preferences use the standard
         * calculation. The result is kept in dtToFit.
         */
        @Override
        public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
            switch (snapPreference) {
                case 2:
                    this.dtToFit = boxStart - viewStart + (boxEnd - (viewEnd - viewStart)) / 2;
                    break;
                default:
                    this.dtToFit = super.calculateDtToFit(viewStart, viewEnd, boxStart, boxEnd, snapPreference);
                    break;
            }
            return this.dtToFit;
        }

        @Override
        protected void onStop() {
            super.onStop();

            // Once a target is found, waits for the time the final scroll distance takes plus 250
            // ms. Then it either blinks the card from white to orange to white over
            // pulseAnimationMilliseconds and notifies the listener at the end, or notifies at
            // once. If no target view was found, the listener is not called.
            if (targetCard != null) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (SlotSmoothScroller.this.centerAfterScroll) {
                            int whiteColor = ContextCompat.getColor(UniversalSlotsFragment.this.getContext(), R.color.background_white);
                            int alertColor = ContextCompat.getColor(UniversalSlotsFragment.this.getContext(), R.color.alert_orange);
                            ObjectAnimator blinkAnimator = ObjectAnimator.ofObject(targetCard, "cardBackgroundColor", new ArgbEvaluator(), whiteColor, alertColor, whiteColor);
                            blinkAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                            blinkAnimator.addListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animator) { }

                                @Override
                                public void onAnimationEnd(Animator animator) {
                                    if (doneListener != null) {
                                        doneListener.onScrollerDone();
                                    }
                                }

                                @Override
                                public void onAnimationCancel(Animator animator) { }

                                @Override
                                public void onAnimationRepeat(Animator animator) { }
                            });
                            blinkAnimator.setDuration(pulseAnimationMilliseconds).start();
                        } else if (doneListener != null) {
                            doneListener.onScrollerDone();
                        }
                    }
                }, calculateTimeForScrolling(dtToFit) + 250);
            }
        }

        private void setDoneListener(OnScrollerDoneListener listener) {
            this.doneListener = listener;
        }

        /**
         * Returns the adapter position of the first attached child, or 0 when no child is
         * attached.
         */
        private int getFirstVisiblePosition() {
            return getChildCount() == 0 ? 0 : staggeredLayoutManager.getPosition(staggeredLayoutManager.getChildAt(0));
        }
    }

    /**
     * Static, so it holds only what it was given. It runs the scroll posted by scrollToLot and
     * opens the lot by id, marked "push", when there is no slot or smoothScrollTo returns false.
     */
    private static class ScrollRunnable implements Runnable {
        private long lotId;
        private Slot slot;
        private Context context;
        private SlotAdapter adapter;

        private ScrollRunnable(long lotId, Slot slot, Context context, SlotAdapter adapter) {
            this.lotId = lotId;
            this.slot = slot;
            this.context = context;
            this.adapter = adapter;
        }

        @Override
        public void run() {
            if (slot == null || !adapter.smoothScrollTo(slot)) {
                context.startActivity(LotActivity.createIntent(context, lotId, null, "push", 0, false));
            }
        }
    }

    /**
     * Connects the end of the sign-up scroll to the registration flow by posting ShowEmbeddedFlow
     * to the handler.
     */
    private class EmbeddedFlowScrollListener implements OnScrollerDoneListener {
        private final Slot slot;
        private final View view;

        public EmbeddedFlowScrollListener(Slot slot, View view) {
            this.slot = slot;
            this.view = view;
        }

        @Override
        public void onScrollerDone() {
            handler.post(new ShowEmbeddedFlow(slot, view));
        }
    }

    /**
     * Captures the bid amount, button state and lot id when the scroll ends, so the flow's result
     * can be checked against the slot as it stands after registration.
     */
    private class ShowEmbeddedFlow implements Runnable {
        private final Slot slot;
        private final View view;
        private final int amount;
        private final State bidState;
        private final long lotId;

        public ShowEmbeddedFlow(Slot slot, View view) {
            this.slot = slot;
            this.view = view;
            BidButtonElement bidButton = (BidButtonElement) slot.getElement("bid-button");
            amount = bidButton.getAmount();
            bidState = bidButton.getState();
            lotId = slot.getLotId();
        }

        @Override
        public void run() {
            // Shows the registration flow over the root layout, anchored to the tapped view. When
            // it finishes, the bid goes ahead only if the slot is still listed with the same lot,
            // state and amount; otherwise new users see the auction-closed dialog.
            EmbeddedRegistrationFlowController.getInstance().show(binding.rootLayout, view, "slot", 1, new EmbeddedRegistrationFlowController.OnFlowDoneListener() {
                @Override
                public void onFlowDone(User user) {
                    final int index = slots.indexOf(slot);
                    if (index == -1) {
                        // removed from the ui while the flow was in progress
                        slotAdapter.showAuctionClosedDialog(user);
                    } else {
                        final Slot updatedLotSlot = slots.get(index);
                        BidButtonElement bidButton = (BidButtonElement) updatedLotSlot.getElement("bid-button");

                        // verify all the states/values have not changed
                        if (lotId != updatedLotSlot.getLotId() || bidState != bidButton.getState() || amount != bidButton.getAmount()) {
                            slotAdapter.showAuctionClosedDialog(user);
                            return;
                        }

                        // mark the lot so the click goes straight to bidding
                        bidLotIds.add(lotId);
                        // Calls onSlotClick again. With the lot now in bidLotIds and a logged-in
                        // user, that tap takes the Confirm path and posts the bid.
                        slotAdapter.onSlotClick(view, slot);
                    }
                }
            });
        }
    }
}
