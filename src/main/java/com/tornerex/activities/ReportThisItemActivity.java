/*
 * Lets the user report a lot. It requests the list of report reasons and shows them as radio
 * buttons. It then posts the chosen reason's key and the free-text comment for the lot id passed
 * in the intent. The reasons arrive on the main thread through an event-bus subscriber, which
 * stores them in the reasons field. The submit handler later maps the checked button's position in
 * the group back to that same list, so the button order must match the list order. A spinner
 * replaces the form while either request is pending, and the success callback for the report post
 * closes the screen.
 */
package com.tornerex.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.tornerex.exceptions.lot.ReportItemException;
import com.tornerex.jewelry.R;
import com.tornerex.models.lot.ReportReasons;
import com.tornerex.utils.AnalyticsUtil;

import java.util.AbstractMap;
import java.util.Locale;
import java.util.UUID;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ReportThisItemActivity extends BaseActivity {

    /**
     * Intent extra key for the lot id, stored as a long; the submit handler reads it back with a
     * default of 0.
     */
    public static String EXTRA_LOT_ID = "lot_id";

    @BindView(R.id.report_item_button)
    Button mReportItemButton;

    @BindView(R.id.reasons_text_box)
    EditText mReasonsTextBox;

    @BindView(R.id.report_this_item_reasons)
    RadioGroup mReportReasonGroup;

    @BindView(R.id.progress_circle)
    ProgressBar mProgressCircle;

    @BindView(R.id.report_item_container)
    ScrollView mReportItemContainer;

    /**
     * Reasons from the most recent delivery; null until the first one arrives. The radio buttons
     * are created in this list's order, which is what lets a button's position select its key.
     */
    private ReportReasons reasons;

    /**
     * Puts the lot id under EXTRA_LOT_ID as a long, which is the type reportThitItem reads it back
     * as.
     */
    public static Intent createIntent(Context context, long lotId) {
        Intent intent = new Intent(context, ReportThisItemActivity.class);
        intent.putExtra(EXTRA_LOT_ID, lotId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Records this activity's onCreate time with the Firebase Performance app-start trace
        // before any other work; onStart and onResume do the same for their own times.
        AppStartTrace.setLauncherActivityOnCreateTime("com.tornerex.activities.ReportThisItemActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_this_item);
        ButterKnife.bind(this);

        // The request is fired and the spinner shown at once; the form only comes back when
        // onReportReasonsReceived calls hideProgress.
        getRestServiceManager().getReportReasons();
        showProgress();

        // Enables the report button on any checked change; which reason is checked is only read at
        // submit time.
        mReportReasonGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                mReportItemButton.setEnabled(true);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Delivered on the main thread, so views can be changed directly. Existing buttons are removed
     * first, so a repeat delivery rebuilds the group instead of adding duplicates. Each button
     * shows only the entry's value; the key is found by position at submit time, e.g. the third
     * button maps to getReasons().get(2).getKey().
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReportReasonsReceived(ReportReasons reasons) {
        hideProgress();
        this.reasons = reasons;
        if (this.reasons != null) {
            mReportReasonGroup.removeAllViews();
            for (AbstractMap.SimpleEntry<String, String> reason : this.reasons.getReasons()) {
                RadioButton radioButton = new RadioButton(this);
                radioButton.setText(reason.getValue());
                mReportReasonGroup.addView(radioButton);
            }
        }
    }

    /**
     * Only the report post is handled; responses under any other request name are ignored here.
     */
    @Override
    public void onSuccess2(@NonNull UUID requestId, @NonNull String request, @Nullable Parcelable data) {
        switch (request) {

            case "post_report_this_item":
                finish();
                hideProgress();
                Toast.makeText(this, getString(R.string.item_reporting_confirmation), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Turns the checked button into its index among the group's children. With nothing checked the
     * id is -1, findViewById returns null for that id, and indexOfChild gives -1, which takes the
     * else branch.
     */
    @OnClick(R.id.report_item_button)
    public void reportThitItem() {
        final int radioButtonID = mReportReasonGroup.getCheckedRadioButtonId();
        final View radioButton = mReportReasonGroup.findViewById(radioButtonID);
        final int index = mReportReasonGroup.indexOfChild(radioButton);
        // An index outside the reasons list posts nothing; it is sent to analytics as a
        // ReportItemException with the index and the reasons in the message, and the form stays
        // visible.
        if (index >= 0 && index < reasons.getReasons().size()) {
            showProgress();
            // The lot id falls back to 0 if the extra is missing; the comment text may be empty.
            getRestServiceManager().postReportThisItem(getIntent().getLongExtra(EXTRA_LOT_ID, 0), reasons.getReasons().get(index).getKey(), mReasonsTextBox.getText().toString());
        } else {
            String msg = String.format(Locale.US, "Invalid reason selected. Index: %d - Reasons: %s", index, this.reasons);
            AnalyticsUtil.reportException(ReportItemException.create(msg));
        }
    }

    /**
     * Swaps the form for the spinner; hideProgress does the reverse. Both the reasons fetch and
     * the report post use this pair.
     */
    private void showProgress() {
        mProgressCircle.setVisibility(View.VISIBLE);
        mReportItemContainer.setVisibility(View.GONE);
    }

    private void hideProgress() {
        mProgressCircle.setVisibility(View.GONE);
        mReportItemContainer.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.tornerex.activities.ReportThisItemActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.tornerex.activities.ReportThisItemActivity");
        super.onStart();
    }
}
