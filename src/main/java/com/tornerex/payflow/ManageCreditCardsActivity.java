/*
 * Opens the saved credit card screen. The intent carries the should-finish flag, and on first
 * creation the whole extras bundle goes to a ManageCreditCardsFragment placed in main_frame,
 * tagged with this class name. The title comes from a string resource unless app branding is shown
 * as the title, and getScreenTitle returns the same string.
 */
package com.tornerex.payflow;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.tornerex.activities.UpButtonAsBackActivity;
import com.tornerex.jewelry.R;
import com.tornerex.utils.VerticalUtil;

public class ManageCreditCardsActivity extends UpButtonAsBackActivity {
    static final String TAG = ManageCreditCardsActivity.class.getName();

    /**
     * This activity never reads the flag itself; it only forwards the extras to the fragment.
     */
    public static Intent createIntent(Context context, boolean shouldFinish) {
        Intent intent = new Intent(context, ManageCreditCardsActivity.class);
        intent.putExtra("com.tornerex.should_finish", shouldFinish);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Firebase Performance app-start hooks run before super here and in onStart and onResume.
        AppStartTrace.setLauncherActivityOnCreateTime("com.tornerex.payflow.ManageCreditCardsActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.toolbar_as_actionbar_simple_frame_layout);

        if (!VerticalUtil.shouldShowAppBrandingAsTitle()) {
            setTitle(getString(R.string.title_activity_manage_credit_cards));
        }

        // A recreated activity already holds the restored fragment, so one is added only on first
        // creation.
        if (savedInstanceState == null) {
            ManageCreditCardsFragment fragment = ManageCreditCardsFragment.newInstance(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.main_frame, fragment, TAG).commit();
        }
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.tornerex.payflow.ManageCreditCardsActivity");
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public String getScreenTitle() {
        return getResources().getString(R.string.title_activity_manage_credit_cards);
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.tornerex.payflow.ManageCreditCardsActivity");
        super.onStart();
    }




}
