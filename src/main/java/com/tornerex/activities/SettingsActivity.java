/*
 * Hosts the settings fragment in the activity's container. It titles the screen with the settings
 * string unless app branding is used as the title, and it closes when the toolbar home button is
 * pressed.
 */
package com.tornerex.activities;

import android.os.Bundle;
import android.view.MenuItem;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.tornerex.fragments.SettingsFragment;
import com.tornerex.jewelry.R;
import com.tornerex.utils.VerticalUtil;

public class SettingsActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.tornerex.activities.SettingsActivity");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);

        if (!VerticalUtil.shouldShowAppBrandingAsTitle()) {
            setTitle(getString(R.string.settings));
        }

        // Adds the fragment only on first creation; after a recreation the fragment manager
        // restores the existing one, so adding it again would stack a second copy.
        if(savedInstanceState == null){
            getFragmentManager().beginTransaction()
                    .add(R.id.fragment_settings, new SettingsFragment(), SettingsFragment.TAG)
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isConsumed = true;

        int i = item.getItemId();
        // Home closes the screen and counts as consumed; every other item is left to the base
        // class.
        if (android.R.id.home == i) {
            finish();
        } else {
            isConsumed = super.onOptionsItemSelected(item);
        }

        return isConsumed;
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.tornerex.activities.SettingsActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.tornerex.activities.SettingsActivity");
        super.onStart();
    }
}
