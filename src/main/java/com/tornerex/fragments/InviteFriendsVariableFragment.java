/*
 * Shows an invite screen with two ways to invite friends: a system share sheet and a Facebook link
 * share. The source value from the arguments is built into every invite link, with "ot" for the
 * share sheet and the on-screen link and "fb" for Facebook. Facebook results come back through
 * onActivityResult to the CallbackManager made in onCreate. An access token tracker that lives
 * from onResume to onPause retries the share when the token changes and carries publish
 * permission.
 */
package com.tornerex.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.tornerex.assets.AssetManager;
import com.tornerex.jewelry.R;
import com.tornerex.models.User;
import com.tornerex.models.containers.AssetsContainer;
import com.tornerex.providers.ShareImageProvider;
import com.tornerex.utils.AnalyticsUtil;
import com.tornerex.utils.FacebookUtil;
import com.tornerex.utils.GeneralUtils;
import com.tornerex.utils.LoggedInUtils;
import com.tornerex.utils.Logger;
import com.tornerex.utils.VerticalUtil;
import com.tornerex.widgets.InviteFriendsVariableView;

import java.util.ArrayList;

/**
 * Invitation fragment to give more information about why users should invite their friends
 */
public class InviteFriendsVariableFragment extends BaseFragment {
    public static final String TAG = InviteFriendsVariableFragment.class.getName();

    private static final String ARG_SOURCE = TAG + ".arg.source";

    private String source;
    private CallbackManager callbackManager;
    private boolean publishPending = false;
    private AccessTokenTracker accessTokenTracker;

    /**
     * The argument is stored under ARG_SOURCE and read back in onCreate as source for the invite
     * links.
     */
    public static final InviteFriendsVariableFragment newInstance(String titleValue) {
        InviteFriendsVariableFragment fragment = new InviteFriendsVariableFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_SOURCE, titleValue);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments come only from newInstance, and without them this call fails. The
        // CallbackManager is created here so it exists before any Facebook result reaches
        // onActivityResult.
        source = getArguments().getString(ARG_SOURCE);
        callbackManager = CallbackManager.Factory.create();
    }

    @Override
    public View createView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_invite_friends_variable, container, false);
        return view;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The layout's container view must be an InviteFriendsVariableView for this cast to
        // succeed.
        InviteFriendsVariableView inviteView = (InviteFriendsVariableView) view.findViewById(R.id.container);
        inviteView.setFacebookOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                publishToFacebook();
            }
        });

        TextView inviteLinkTextView = (TextView) view.findViewById(R.id.invite_friend_unique_link);
        // Shows the same "ot" link that shareInvite sends.
        inviteLinkTextView.setText(GeneralUtils.getInviteLink(getActivity(), source, "ot"));

        inviteView.setShareOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                shareInvite();
            }
        });
    }

    private void shareInvite() {
        AssetsContainer.InvitationsCopy invitationsCopy = AssetManager.getInstance().getInvitationsCopy();
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        User user = LoggedInUtils.getUser();
        String appName = getString(R.string.app_name);
        // Without a logged-in user the title names only the app; with one it names the user and
        // the app.
        String shareTitle = user == null ? getString(R.string.check_out_app, appName) : getString(R.string.check_out_app_user, user.getName(), appName);

        shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
        shareIntent.putExtra(Intent.EXTRA_TITLE, shareTitle);
        // The text is the invitation hook, a newline and the link; when no invitation copy is
        // loaded the hook is empty, so the text starts with the newline.
        shareIntent.putExtra(Intent.EXTRA_TEXT, (invitationsCopy != null ? invitationsCopy.hook : "") + "\n" + GeneralUtils.getInviteLink(getActivity(), source, "ot"));

        if (VerticalUtil.shouldIncludeInviteImage()) {
            shareIntent.setType("image/png");
            // The image URI comes from a content provider, so the read-permission flag lets the
            // receiving app open it.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.putExtra(Intent.EXTRA_STREAM, ShareImageProvider.getShareImageUri());
        } else {
            shareIntent.setType("text/*");
        }

        // createChooser lists every app that accepts this intent under the chooser title instead
        // of going straight to a default app.
        getActivity().startActivity(Intent.createChooser(shareIntent, getString(R.string.share_chooser_title)));
    }

    @Override
    public void onResume() {
        super.onResume();

        // The Facebook SDK tracker starts listening when constructed, so a new one begins here on
        // each resume.
        accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(final AccessToken oldAccessToken, final AccessToken newAccessToken) {
                onFacebookTokenChanged();
            }
        };
    }

    @Override
    public void onPause() {
        if (accessTokenTracker != null) {
            // Stopping and dropping the tracker here means token changes while paused do not
            // trigger a share, and each resume starts with one fresh tracker.
            accessTokenTracker.stopTracking();
            accessTokenTracker = null;
        }
        super.onPause();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Facebook dialogs return here; passing the result on lets the callback given to
        // FacebookUtil.shareLink run.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    private void onFacebookTokenChanged() {
        // Publish now if the publish permission has been granted.
        if (FacebookUtil.hasPublishPermission()) {
            publishPending = false;
            publishToFacebook();
        }
    }

    private void publishToFacebook() {
        // Only publish while the fragment is resumed
        if (isResumed()) {
            ArrayList<String> publishPermissions = new ArrayList<>();
            publishPermissions.add("publish_actions");
            AssetsContainer.InvitationsCopy invitationsCopy = AssetManager.getInstance().getInvitationsCopy();

            // With no invitation copy loaded nothing is shared and no error is reported.
            if (invitationsCopy != null) {
                String facebookMessage = getString(R.string.check_out_app, getString(R.string.app_name));
                String facebookLink = GeneralUtils.getInviteLink(getActivity(), source, "fb");
                String facebookPicture = invitationsCopy.hook;
                String facebookImage = AssetManager.getInstance().getPathToShareImage();

                // A missing share image is only reported; the share still goes ahead with the
                // empty path.
                if(TextUtils.isEmpty(facebookImage)) {
                    logError("Failed to get pathToShareImage: brandco_share");
                }

                FacebookUtil.shareLink(this, facebookMessage, facebookLink, facebookPicture, facebookImage, callbackManager, new FacebookCallback<Sharer.Result>() {

                    @Override
                    public void onSuccess(final Sharer.Result result) {
                        Logger.d("Success");
                    }

                    @Override
                    public void onCancel() {
                        Logger.d("Cancel");
                    }

                    @Override
                    public void onError(final FacebookException error) {
                        // Share errors are reported to analytics, while success and cancel are
                        // only logged at debug level.
                        logError(error.getMessage());
                    }
                });
            }
        }
    }

    private void logError(String message) {
        // Wraps the message in an exception only for reporting; nothing is thrown, so callers
        // carry on.
        AnalyticsUtil.reportException(new RuntimeException(message));
    }

}
