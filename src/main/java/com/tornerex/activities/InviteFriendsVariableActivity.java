/*
 * Hosts InviteFriendsVariableFragment in a toolbar frame layout and passes it a source tag from
 * the launching intent, "inv" when none is given. Activity results are forwarded to a Facebook
 * CallbackManager, and the screen always finishes with RESULT_OK. The toolbar title comes from the
 * invitations copy held by AssetManager.
 */
package com.tornerex.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;

import com.facebook.CallbackManager;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.tornerex.assets.AssetManager;
import com.tornerex.fragments.InviteFriendsVariableFragment;
import com.tornerex.jewelry.R;
import com.tornerex.models.containers.AssetsContainer;
import com.tornerex.utils.VerticalUtil;

public class InviteFriendsVariableActivity extends BaseNavDrawerActivity {

    /**
     * Receives Facebook SDK results forwarded from onActivityResult.
     */
    private CallbackManager callbackManager;

    public static Intent createIntent(Context context) {
        return createIntentWithSource(context, "inv");
    }

    public static Intent createIntentWithSource(Context context, String source) {
        Intent intent = new Intent(context, InviteFriendsVariableActivity.class);
        // A null or empty source falls back to "inv", the same default createIntent uses.
        intent.putExtra("source", TextUtils.isEmpty(source) ? "inv" : source);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.tornerex.activities.InviteFriendsVariableActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.toolbar_as_actionbar_simple_frame_layout);
        callbackManager = CallbackManager.Factory.create();

        String source = getIntent().getStringExtra("source");

        // After recreation the fragment manager restores the existing fragment, so it is added
        // only on first creation to avoid a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.main_frame, InviteFriendsVariableFragment.newInstance(source)).commit();
        }
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.tornerex.activities.InviteFriendsVariableActivity");
        super.onResume();
        // onActivityResult is delivered before onResume, so results go to the manager created on
        // the previous resume, or in onCreate after recreation.
        callbackManager = CallbackManager.Factory.create();
        if (!VerticalUtil.shouldShowAppBrandingAsTitle()) {
            setTitle(getString(R.string.share_and_earn_title));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up finishes the screen through the finish override below, so it also returns
                // RESULT_OK.
                finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public String getActionBarTitle() {
        AssetManager sharedInstance = AssetManager.getInstance();
        // Gives null while AssetManager has no instance, and an empty string when the copy or its
        // title is missing.
        return sharedInstance != null ? getViewTitle(sharedInstance.getInvitationsCopy()) : null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void finish() {
        // Every finish reports RESULT_OK with an empty intent, however the screen was left.
        setResult(RESULT_OK, new Intent());
        super.finish();
    }

    private final String getViewTitle(AssetsContainer.InvitationsCopy invitationsCopy) {
        if (invitationsCopy != null) {
            if (invitationsCopy.viewTitle != null) {
                return invitationsCopy.viewTitle;
            }
        }
        return "";
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.tornerex.activities.InviteFriendsVariableActivity");
        super.onStart();
    }
}
