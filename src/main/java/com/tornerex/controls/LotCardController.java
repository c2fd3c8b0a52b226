/*
 * Handles taps on lot cards: a tap toggles the lot's alert through the REST API, and a long tap
 * starts buy-now behind a blocking progress dialog. Every action is skipped while
 * SharedPreferencesUtil reports monkey mode. The activity and the card views are held through weak
 * references. A lot's alert flag and count change only after the server answers with HTTP 200.
 */
package com.tornerex.controls;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;
import android.util.LongSparseArray;
import android.view.View;

import com.tornerex.fragments.dialog.ProgressDialogFragment;
import com.tornerex.interfaces.ILotCardView;
import com.tornerex.interfaces.LotCardOnClickListener;
import com.tornerex.jewelry.R;
import com.tornerex.models.CatalogAlert;
import com.tornerex.models.Lot;
import com.tornerex.network.TornerexRestApi;
import com.tornerex.services.rest.RestServiceManager;
import com.tornerex.utils.AnalyticsUtil;
import com.tornerex.utils.Logger;
import com.tornerex.utils.SharedPreferencesUtil;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LotCardController implements LotCardOnClickListener {

    /**
     * Weak, so the controller does not keep a finished activity alive; getActivity and buyNow then
     * see null.
     */
    private WeakReference<AppCompatActivity> activityRef;
    /**
     * Card views keyed by lot id, filled in buyNow; a second buy-now for the same lot replaces the
     * entry.
     */
    private LongSparseArray<WeakReference<ILotCardView>> viewsByLotId;

    public LotCardController(AppCompatActivity activity) {
        activityRef = new WeakReference<>(activity);
        viewsByLotId = new LongSparseArray<>();
    }

    public Activity getActivity() {
        return activityRef != null ? activityRef.get() : null;
    }

    @Override
    public void onLotCardClick(View sharedElementView, ILotCardView lotCardView, Lot lot) {
        if (!SharedPreferencesUtil.isMonkeyMode()) {
            // A plain tap carries no event data, so createAlert builds the request map itself.
            toggleAlert(sharedElementView, lotCardView, lot, null, null);
        }
    }

    @Override
    public void onLotCardLongClick(View sharedElementView, ILotCardView lotCardView, Lot lot) {
        if (!SharedPreferencesUtil.isMonkeyMode()) {
            buyNow(sharedElementView, lotCardView, lot, null);
        }
    }

    public void buyNow(View transitionView, ILotCardView lotCardView, Lot lot, String transitionKey) {
        if (!SharedPreferencesUtil.isMonkeyMode()) {
            AppCompatActivity activity = activityRef.get();
            // Without a live activity, or when the lot can't be bought now, the long tap does
            // nothing.
            if (activity != null && lot.canBuyNow()) {
                // Shown as not cancelable, so the user can't dismiss it; this class does not close
                // it.
                ProgressDialogFragment
                        .withMessage(R.string.loading)
                        .setCancelable(false)
                        .showDialog(activity.getSupportFragmentManager(), ProgressDialogFragment.TAG);
                viewsByLotId.put(lotCardView.getLotId(), new WeakReference<>(lotCardView));
                // Sends the lot id and the transition key, which is null for a long tap.
                new RestServiceManager(activity).postBuyNowStepNow(lot.getId(), transitionKey);
            }
        }
    }

    public void toggleAlert(View sharedElementView, final ILotCardView lotCardView, final Lot item,  final String eventType, Map<String, String> eventParams) {
        AnalyticsUtil.logBreadcrumb("set alert: " + item.getId());
        // Stays disabled until the request's callback runs, so repeated taps can't send
        // overlapping requests.
        lotCardView.setReminderButtonEnabled(false);

        // The lot's local alert flag, which is updated only on success, decides between creating
        // and deleting the alert.
        if (!item.hasAlert()) {
            createAlert(item, lotCardView, eventType, eventParams);
        } else {
            destroyAlert(item, lotCardView);
        }
    }

    @Override
    public void onReminderClick(ILotCardView lotCardView, Lot lot) {
    }

    /**
     * Event labels are eventType + "-card", so a click from onLotCardClick, which passes null,
     * logs "null-card". The lot id is always added to the request.
     */
    private void createAlert(final Lot lot, final ILotCardView lotCardView, final String eventType, Map<String, String> trackingParams) {
        if (!SharedPreferencesUtil.isMonkeyMode()) {
            AnalyticsUtil.logSetAlert(eventType + "-card");
            if (trackingParams == null) {
                trackingParams = new HashMap<>();
            }
            // When a caller passes its own map, the lot id is written into that same map.
            trackingParams.put("alert[lot_id]", String.valueOf(lot.getId()));
            Call<CatalogAlert> c = TornerexRestApi.INSTANCE.createAlert(trackingParams);
            c.enqueue(new Callback<CatalogAlert>() {
                @Override
                public void onResponse(Call<CatalogAlert> call, Response<CatalogAlert> response) {
                    // Only 200 counts as success; any other status, even another 2xx, is logged
                    // and leaves the lot unchanged.
                    if (response.code() == HttpURLConnection.HTTP_OK)  {
                        AnalyticsUtil.logAlertSetSucceed(eventType + "-card");
                        lot.setAlert(true);
                        lot.incrementAlertCount();
                        // The card may show a different lot by the time the answer arrives, so it
                        // is dimmed only if it still shows this one.
                        if (lot.getId() == lotCardView.getLotId()) {
                            lotCardView.setLotDimmed(true);
                        }
                    } else {
                        Logger.e("success(), status = " + response.code());
                    }
                    // Re-enabled on every answer and on failure, matching the disable in
                    // toggleAlert.
                    lotCardView.setReminderButtonEnabled(true);
                }

                @Override
                public void onFailure(Call<CatalogAlert> call, Throwable t) {
                    lotCardView.setReminderButtonEnabled(true);
                    Logger.logException("Error creating alert", t);
                }
            });
        }
    }

    private void destroyAlert(final Lot lot, final ILotCardView lotCardView) {
        if (!SharedPreferencesUtil.isMonkeyMode()) {
            // Deletes by lot id only; unlike createAlert, there are no analytics or extra params
            // here.
            Call<CatalogAlert> c = TornerexRestApi.INSTANCE.deleteAlert(lot.getId());
            c.enqueue(new Callback<CatalogAlert>() {
                @Override
                public void onResponse(Call<CatalogAlert> call, Response<CatalogAlert> response) {
                    if (response.code() == HttpURLConnection.HTTP_OK)  {
                        // Mirror of createAlert's success path: clear the flag, lower the count,
                        // and undim the card if it still shows this lot.
                        lot.setAlert(false);
                        lot.decrementAlertCount();
                        if (lot.getId() == lotCardView.getLotId()) {
                            lotCardView.setLotDimmed(false);
                        }
                    } else {
                        Logger.e("success(), status = " + response.code());
                    }
                    lotCardView.setReminderButtonEnabled(true);
                }

                @Override
                public void onFailure(Call<CatalogAlert> call, Throwable t) {
                    lotCardView.setReminderButtonEnabled(true);
                    Logger.logException("Error destroying alert", t);
                }
            });
        }
    }
}
