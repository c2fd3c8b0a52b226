/*
 * Hosts the payment flow's address screens in one frame. On first creation it chooses between the
 * address editor (MailingAddressFragment) and the address list (ManageAddressesFragment), based on
 * the should-finish flag and any address list in the launching intent. The static factories build
 * that intent, onCreate reads it, and the saved-state bundle keeps the address list across
 * recreation. manageMode decides whether the toolbar shows an up button. It starts from the
 * fragment choice, can be changed later through setManageMode, and the up button is routed to
 * onBackPressed.
 */
package com.tornerex.payflow;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.view.MenuItem;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.tornerex.activities.UpButtonAsBackActivity;
import com.tornerex.fragments.BaseFragment;
import com.tornerex.jewelry.R;
import com.tornerex.payflow.model.MailingAddress;
import com.tornerex.payflow.model.PaymentSummary;
import com.tornerex.utils.VerticalUtil;

import java.util.ArrayList;
import java.util.List;

public class ManageAddressesActivity extends UpButtonAsBackActivity {

    private static final String TAG = ManageAddressesActivity.class.getName();
    public static final String EXTRA_PAYMENT_SUMMARY = TAG + ".extra." + "payment_summary";
    private boolean manageMode;
    private ArrayList<MailingAddress> addresses;

    public static Intent createIntent(@NonNull Context context, boolean shouldFinish) {
        return createIntentWithAddresses(context, shouldFinish, null, null);
    }

    public static Intent createIntentWithSummary(@NonNull Context context,
                                                 boolean shouldFinish,
                                                 @NonNull PaymentSummary paymentSummary) {
        return createIntentWithAddresses(context, shouldFinish, paymentSummary, null);
    }

    /**
     * Shared builder for both public factories. The address list is written only when one is
     * given, and it must be an ArrayList at run time, because the cast throws ClassCastException
     * for any other List.
     */
    private static Intent createIntentWithAddresses(@NonNull Context context,
                                                    boolean shouldFinish,
                                                    @NonNull PaymentSummary paymentSummary,
                                                    @NonNull List<MailingAddress> addresses) {
        Intent intent = new Intent(context, ManageAddressesActivity.class);
        intent.putExtra(EXTRA_PAYMENT_SUMMARY, paymentSummary);
        intent.putExtra("com.tornerex.should_finish", shouldFinish);
        if (addresses != null) {
            intent.putParcelableArrayListExtra("com.tornerex.mailing_ddresses", (ArrayList<? extends Parcelable>) addresses);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Firebase Performance app-start hooks run before super here and in onStart and onResume.
        AppStartTrace.setLauncherActivityOnCreateTime("com.tornerex.payflow.ManageAddressesActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.toolbar_as_actionbar_simple_frame_layout);

        if (!VerticalUtil.shouldShowAppBrandingAsTitle()) {
            setTitle(getString(R.string.manage_addresses));
        }

        // This is read from the intent on every creation. After recreation, onRestoreInstanceState
        // runs later and overwrites it with the saved list.
        if (getIntent().hasExtra("com.tornerex.mailing_ddresses")) {
            addresses = getIntent().getParcelableArrayListExtra("com.tornerex.mailing_ddresses");
        }

        boolean shouldFinish = getIntent().getBooleanExtra("com.tornerex.should_finish", false);

        // On recreation the FragmentManager restores the fragment it already holds, so adding one
        // only on first creation avoids stacking a second copy in main_frame.
        if (savedInstanceState == null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            Bundle extras = getIntent().getExtras();

            BaseFragment fragment;
            String tag;

            // Example: shouldFinish true with a null or empty list opens the editor directly with
            // no up button. shouldFinish true with two addresses opens the list in chooser mode.
            // shouldFinish false always opens the list with chooserMode false.
            if (shouldFinish && (addresses == null || addresses.isEmpty())) {
                manageMode = false;
                tag = MailingAddressFragment.className;
                fragment = MailingAddressFragment.newInstance(extras);
            } else {
                manageMode = true;
                tag = ManageAddressesFragment.TAG;
                fragment = ManageAddressesFragment.newInstance(shouldFinish, extras);
            }

            fragmentManager.beginTransaction().add(R.id.main_frame, fragment, tag).commit();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Passing 0 for both animations suppresses the window transition that accompanies leaving
        // this screen.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The list may be null here. It is saved so onRestoreInstanceState can put it back after
        // recreation.
        outState.putParcelableArrayList("com.tornerex.mailing_ddresses", addresses);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        addresses = savedInstanceState.getParcelableArrayList("com.tornerex.mailing_ddresses");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal;
        switch (item.getItemId()) {
            // Up is treated as back, so while the editor is on the fragment back stack it is
            // popped first instead of the activity finishing.
            case android.R.id.home:
                onBackPressed();
                retVal = true;
                break;

            default:
                retVal = super.onOptionsItemSelected(item);
        }
        return retVal;
    }

    @Override
    protected boolean shouldShowUpButton() {
        return manageMode;
    }

    public void setManageMode(boolean manageMode) {
        this.manageMode = manageMode;
        refreshUpButton();
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.tornerex.payflow.ManageAddressesActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.tornerex.payflow.ManageAddressesActivity");
        super.onStart();
    }


}
