/*
 * Shows the preference screen inflated from R.xml.preferences and, on each resume, sets the
 * build-version preference's summary from the stored version name.
 */
package com.tornerex.fragments;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.tornerex.jewelry.R;
import com.tornerex.utils.SharedPreferencesUtil;

public class SettingsFragment extends PreferenceFragment {
    public static final String TAG = SettingsFragment.class.getName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The lookup is repeated on every resume, and the summary is only set when the preferences
        // resource defines this key.
        Preference prefVersion = findPreference("prefBuildVersion");
        if (prefVersion != null) {
            prefVersion.setSummary(SharedPreferencesUtil.getPrefVersionName());
        }
    }
}
