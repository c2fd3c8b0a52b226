/*
 * Hosts a WebViewFragment that shows a web page whose URL and title arrive as intent extras.
 * createIntent builds the launching intent, and start wraps it. onCreate copies the extras into
 * the fragment's arguments under the keys "URL" and "TITLE". It adds the fragment only on first
 * creation. The action bar title falls back to the app name when the title extra is null or empty.
 * The lifecycle overrides record their timestamps with Firebase Performance's AppStartTrace before
 * calling the superclass.
 */
package com.tornerex.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.tornerex.fragments.WebViewFragment;
import com.tornerex.jewelry.R;
import com.tornerex.utils.VerticalUtil;

/**
 * Activity for presenting a webpage in a WebView.
 */
public class WebViewActivity extends BaseActivity {

    /**
     * The extras are stored under the lowercase keys "title" and "url". onCreate and
     * getActionBarTitle read them back under exactly these keys.
     */
    public static Intent createIntent(Context context, String url, String title) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        return intent;
    }

    /**
     * context needs to be able to start an activity directly. From a non-activity context, the
     * platform normally requires FLAG_ACTIVITY_NEW_TASK, which this intent does not set.
     */
    public static void start(Context context, String url, String title) {
        Intent intent = createIntent(context, url, title);
        context.startActivity(intent);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.tornerex.activities.WebViewActivity");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web_view);
        // The title is applied only when it is non-null, non-empty, and
        // VerticalUtil.shouldShowAppBrandingAsTitle() returns false. Otherwise the window keeps
        // its existing title.
        if (getIntent().getStringExtra("title") != null
                && getIntent().getStringExtra("title").length() > 0
                && !VerticalUtil.shouldShowAppBrandingAsTitle()) {
            setTitle(getIntent().getStringExtra("title"));
        }

        // The fragment reads the same values under the uppercase keys "URL" and "TITLE", not the
        // activity's lowercase extra keys.
        WebViewFragment fragment = new WebViewFragment();
        Bundle bundle = new Bundle();
        bundle.putString("URL", getIntent().getStringExtra("url"));
        bundle.putString("TITLE", getIntent().getStringExtra("title"));
        fragment.setArguments(bundle);
        // After recreation the fragment manager restores the fragment already added.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_webview_container, fragment).commit();
        }

    }

    /**
     * A null or empty "title" extra yields the app_name string. A title such as "Rings" is
     * returned unchanged.
     */
    @Override
    protected String getActionBarTitle() {
        String title = getIntent().getStringExtra("title");
        if (TextUtils.isEmpty(title)) {
            title = getString(R.string.app_name);
        }
        return title;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        boolean flag;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The Up button runs the same back handling as the hardware Back key, then still
                // passes the item to the superclass for its return value.
                onBackPressed();
                flag = super.onOptionsItemSelected(item);
                break;
            default:
                flag = super.onOptionsItemSelected(item);
                break;
        }
        return flag;
    }

    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.tornerex.activities.WebViewActivity");
        super.onResume();
    }

    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.tornerex.activities.WebViewActivity");
        super.onStart();
    }
}
