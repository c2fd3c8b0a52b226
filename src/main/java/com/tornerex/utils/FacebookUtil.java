/*
 * Wraps the Facebook SDK for three jobs: sign-in permissions, a check of the current token's
 * publish permission, and link sharing through the SDK's share dialog. Everything reads the SDK's
 * current AccessToken or builds on the caller's fragment, and nothing is kept here.
 */
package com.tornerex.utils;

import android.net.Uri;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.util.Arrays;
import java.util.List;

public final class FacebookUtil {

    private static final String PUBLISH_PERMISSION = "publish_actions";

    private FacebookUtil() {
    }

    /**
     * What sign-in reads: the profile (name, id) and the email the account is matched on.
     */
    public static List<String> getReadPermissions() {
        return Arrays.asList("public_profile", "email");
    }

    public static boolean hasPublishPermission() {
        AccessToken token = AccessToken.getCurrentAccessToken();
        // When no one is signed in to Facebook the current token is null, which reads as no
        // permission.
        return token != null && token.getPermissions().contains(PUBLISH_PERMISSION);
    }

    /**
     * Opens Facebook's share dialog for the link. Its result reaches the callback through
     * callbackManager, to which the fragment hands its activity results.
     */
    public static void shareLink(Fragment fragment, String message, String link, String picture, String image,
                                 CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        ShareLinkContent.Builder builder = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(link))
                .setQuote(message)
                .setContentDescription(picture);
        // The image is optional: a null or empty URL leaves the share without one.
        if (!TextUtils.isEmpty(image)) {
            builder.setImageUrl(Uri.parse(image));
        }

        ShareDialog shareDialog = new ShareDialog(fragment);
        // The callback is registered before show, so the dialog's result has a listener when it
        // comes back.
        shareDialog.registerCallback(callbackManager, callback);
        shareDialog.show(builder.build());
    }
}
