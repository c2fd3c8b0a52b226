/*
 * Shows a modal whose content is fetched by push id and type and arrives on the default EventBus.
 * The Builder packs id and type into the arguments. showPushDialog clears any stale sticky
 * PushModal, replaces a dialog under the same tag and shows the new one, and onCreate reads the
 * arguments back. onCreateDialog inflates the binding before onActivityCreated may request data
 * and before onResume registers, so the subscribers always have views to fill. A PushModal fills
 * text, image and one button per action; an ErrorResponse logs and closes, and each button press
 * sends an analytics event carrying the modal's properties.
 */
package com.tornerex.fragments.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;
import com.tornerex.analytics.AnalyticsEvent;
import com.tornerex.analytics.TornerexAnalytics;
import com.tornerex.databinding.FragmentDialogDynamicBinding;
import com.tornerex.exceptions.TornerexException;
import com.tornerex.jewelry.R;
import com.tornerex.models.PushModal;
import com.tornerex.services.rest.RestServiceManager;
import com.tornerex.services.rest.objects.ErrorResponse;
import com.tornerex.utils.AnalyticsUtil;
import com.tornerex.utils.DialogUtils;
import com.tornerex.utils.ImageUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DynamicPushDialog extends AlertDialogFragment {

    public static final String CLASS_NAME = DynamicPushDialog.class.getName();
    private static final String PUSH_ID_ARG = CLASS_NAME + ".PUSHID";
    private static final String PUSH_TYPE_ARG = CLASS_NAME + ".PUSHTYPE";

    /**
     * Event name tracked by the back key. It stays null until a secondary button has been built,
     * so back is swallowed without closing until then.
     */
    private String pendingEvent = null;
    private RestServiceManager restServiceManager;
    private PushModal pushModal;
    private long pushId;
    private String pushType;
    private FragmentDialogDynamicBinding binding;

    /**
     * Removing the leftover sticky PushModal keeps the new dialog from rendering the previous push
     * on registration, and it makes onActivityCreated see no sticky event and fetch fresh data.
     */
    private static DynamicPushDialog newInstance(Bundle args) {
        PushModal pushModal = EventBus.getDefault().getStickyEvent(PushModal.class);
        if (pushModal != null) {
            EventBus.getDefault().removeStickyEvent(pushModal);
        }
        DynamicPushDialog dialog = new DynamicPushDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // The Builder always writes both keys, so the id is present; the type may still be null if
        // it was never set.
        pushId = args.getLong(PUSH_ID_ARG);
        pushType = args.getString(PUSH_TYPE_ARG);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity());
        binding = DataBindingUtil.inflate(LayoutInflater.from(getContext()), R.layout.fragment_dialog_dynamic, null, false);
        mBuilder.setView(binding.getRoot());
        AlertDialog alert = mBuilder.create();
        alert.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only the BACK up event acts, and it is consumed even when nothing is pending, so
                // the dialog never cancels itself on back. It closes here only once pendingEvent
                // exists.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    if (pendingEvent != null && getContext() != null) {
                        trackEvent(pendingEvent);
                        dismissAllowingStateLoss();
                    }
                    return true;
                }
                return false;
            }
        });
        // Outside taps do nothing, so the dialog closes only through a button, the back handler or
        // an error.
        alert.setCanceledOnTouchOutside(false);
        return alert;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        restServiceManager = new RestServiceManager(getContext());
        // Skips the request when a sticky PushModal is waiting or one was already received; the
        // sticky subscriber fills the view on registration instead.
        if (EventBus.getDefault().getStickyEvent(PushModal.class) == null && pushModal == null) {
            restServiceManager.getPushModal(pushId, pushType);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration lasts only while resumed. A PushModal posted while paused is sticky and
        // still arrives on the next resume, but an ErrorResponse posted then is missed.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Sticky delivery can repeat on every resume, which is why the button row is cleared before it
     * is rebuilt; without that, buttons would pile up.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void pushModalData(final PushModal pushModalData) {
        this.pushModal = pushModalData;
        binding.progress.setVisibility(View.GONE);
        binding.mainLayout.setVisibility(View.VISIBLE);
        binding.title.setText(pushModalData.getTitle());
        binding.message.setText(pushModalData.getDescription());
        if (pushModalData.getImages() != null && !TextUtils.isEmpty(pushModalData.getImages().getSquare())) {
            Picasso.with(getActivity())
                    .load(pushModalData.getImages().getSquare())
                    .config(ImageUtils.getBitmapConfig())
                    .noPlaceholder()
                    .into(binding.lotImage);
        }
        binding.buttonsLayout.removeAllViews();
        if(pushModalData.getActions() != null) {
            for (int i = 0; i < pushModalData.getActions().size(); i++) {
                final PushModal.Action action = pushModalData.getActions().get(i);
                // Example: actions [primary "remind", secondary "unsubscribe_reminder"] give a
                // heart-icon primary button, then a secondary button that also sets pendingEvent.
                if (pushModalData.getActions().get(i).isPrimary()) {
                    addPrimaryButton(action);
                } else {
                    addSecondaryButton(action);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleError(ErrorResponse errorResponse) {
        // Wraps the server error text so it can be logged as an exception, then closes without an
        // analytics event.
        AnalyticsUtil.logException(new DynamicPushDialogException(errorResponse.getError()));
        dismissAllowingStateLoss();
    }

    private void addPrimaryButton(final PushModal.Action action) {
        LinearLayout.LayoutParams params;
        Button bid;

        // Full width with zero weight, so buttons stack at their natural height in the row.
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0f);
        bid = (Button) LayoutInflater.from(getContext()).inflate(R.layout.primary_button, binding.buttonsLayout, false);
        bid.setLayoutParams(params);
        bid.setVisibility(View.VISIBLE);
        bid.setText(action.getTitle());
        // getAction must not be null here or in the click handler, since equalsIgnoreCase is
        // called on it.
        if (action.getAction().equalsIgnoreCase("remind")) {
            Drawable drawable = ContextCompat.getDrawable(getContext(), com.tornerex.R.drawable.ic_heart_selected);
            bid.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }
        bid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-empty deep link is opened with ACTION_VIEW first; the remind request,
                // tracking and dismiss follow in the same click.
                if (!TextUtils.isEmpty(action.getMetadata().getDeepLink())) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(action.getMetadata().getDeepLink()));
                    startActivity(intent);
                }
                if (action.getAction().equalsIgnoreCase("remind")) {
                    // Registers a reminder for the lot, keyed by lot id and product parent id from
                    // the action metadata.
                    restServiceManager.postAlertShort(action.getMetadata().getLotId(), action.getMetadata().getProductParentId());
                }
                trackEvent(action.getEvent());
                dismissAllowingStateLoss();
            }
        });
        binding.buttonsLayout.addView(bid);
    }

    private void addSecondaryButton(final PushModal.Action action) {
        LinearLayout.LayoutParams params;
        Button bid;

        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0f);
        bid = (Button) LayoutInflater.from(getContext()).inflate(R.layout.secondary_button, binding.buttonsLayout, false);
        bid.setLayoutParams(params);
        bid.setVisibility(View.VISIBLE);
        bid.setText(action.getTitle());
        if (action.getAction().equalsIgnoreCase("unsubscribe_reminder")) {
            Drawable drawable = ContextCompat.getDrawable(getContext(), com.tornerex.R.drawable.ic_heart_white);
            bid.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }
        bid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(action.getAction().equalsIgnoreCase("unsubscribe_reminder")) {
                    // Removes the lot alert by lot id before the click is tracked and the dialog
                    // closes.
                    restServiceManager.postLotAlertDestroy(action.getMetadata().getLotId());
                }
                trackEvent(action.getEvent());
                dismissAllowingStateLoss();
            }
        });
        binding.buttonsLayout.addView(bid);
        // Each secondary button overwrites this, so with several the last one wins. Example: event
        // "modal_close" makes back track "modal_close_android", while the click tracks
        // "modal_close".
        pendingEvent = action.getEvent() + "_android";
    }

    /**
     * Needs pushModal and its event properties to be set. Callers run only from buttons or a
     * pendingEvent that exist after pushModalData has stored the modal.
     */
    private void trackEvent(String event) {
        AnalyticsEvent analyticsEvent = new AnalyticsEvent(event);
        analyticsEvent.mergeProperties(pushModal.getEventProperties().getEventPropertiesMap());
        TornerexAnalytics.track(analyticsEvent, getContext());
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Overriding show sends base-class callers through showPushDialog, so they get this subclass
     * with push arguments.
     */
    public static final class Builder extends AlertDialogFragment.Builder {

        private long pushId;
        private String pushType;

        @Override
        public AlertDialogFragment show(FragmentManager fm, String tag) {
            return showPushDialog(fm, tag);
        }

        public Builder setPushId(long pushId) {
            this.pushId = pushId;
            return this;
        }

        public Builder setPushType(String pushType) {
            this.pushType = pushType;
            return this;
        }

        @Override
        public Bundle toBundle() {
            // Adds push id and type to the base arguments; both are always written, so onCreate
            // can read them without a presence check.
            final Bundle b = super.toBundle();
            b.putLong(PUSH_ID_ARG, pushId);
            b.putString(PUSH_TYPE_ARG, pushType);
            return b;
        }

        public DynamicPushDialog showPushDialog(FragmentManager fm, String tag) {
            DynamicPushDialog dialog = null;
            // A null or destroyed manager returns null and shows nothing. Otherwise any dialog
            // under the same tag is dismissed before the new one is shown with that tag.
            if (fm != null && !fm.isDestroyed()) {
                dialog = DynamicPushDialog.newInstance(toBundle());
                DialogUtils.dismissByTag(fm, tag);
                dialog.show(fm, tag);
            }
            return dialog;
        }
    }

    /**
     * Carries the server error message so handleError can log it as an exception.
     */
    public static final class DynamicPushDialogException extends TornerexException {

        public DynamicPushDialogException(String message) {
            super(message);
        }
    }
}
