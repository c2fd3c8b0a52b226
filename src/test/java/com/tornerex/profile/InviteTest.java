/*
 * Opens the invite screen from the drawer and checks its referral link and the ways to share it.
 * The system chooser's share intent carries the text with the link and an image. Copying puts the
 * link on the clipboard with a toast, and the Facebook share's link differs only in its c
 * parameter. openInvite keeps the built activity in a field so the tests can click on it.
 */
package com.tornerex.profile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import com.tornerex.activities.InviteFriendsVariableActivity;
import com.tornerex.jewelry.R;
import com.tornerex.network.Hosts;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;

public class InviteTest extends HomeTestBase {

    private InviteFriendsVariableActivity invite;

    private String openInvite() {
        Intent intent = tapDrawerRow(openHome(), "Invite friends");
        invite = Robolectric.buildActivity(InviteFriendsVariableActivity.class, intent).setup().get();
        // The link view may not be there at once, so the test waits for it before reading.
        waitUntil("invite screen", () -> invite.findViewById(R.id.invite_friend_unique_link) != null);
        return ((TextView) invite.findViewById(R.id.invite_friend_unique_link)).getText().toString();
    }

    @Test
    public void inviteSharesLinkWithImage() throws Exception {
        assertEquals(Hosts.getWebUrl() + "sign_up?i=INV101&s=a&c=ot&ag=inv&z=z", openInvite());
        invite.findViewById(R.id.invite_friend_share).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Get $10 off your first win\n" + Hosts.getWebUrl() + "sign_up?i=INV101&s=a&c=ot&ag=inv&z=z",
                share.getStringExtra(Intent.EXTRA_TEXT));
        Uri image = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // left open: closing an asset's descriptor needs java.io opened to Robolectric on this JVM
        InputStream in = app.getContentResolver().openInputStream(image);
        byte[] head = new byte[4];
        in.read(head);
        // A PNG file begins with one non-text byte followed by the letters PNG, so bytes 1 to 3
        // are compared.
        assertEquals("PNG", new String(head, 1, 3, "US-ASCII"));
    }

    @Test
    public void inviteLinkCopiedAndSharedOnFacebook() {
        String link = openInvite();
        invite.findViewById(R.id.invite_friend_unique_link_copy).performClick();
        assertEquals(link, ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Link copied to clipboard.", ShadowToast.getTextOfLatestToast());
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        invite.findViewById(R.id.invite_friend_facebook_share).performClick();
        Intent facebook = shadowOf(app).getNextStartedActivity();
        assertEquals("com.facebook.FacebookActivity", facebook.getComponent().getClassName());
        Bundle args = facebook.getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS");
        // Same link with c=ot replaced by c=fb; every other parameter must match.
        assertEquals(link.replace("c=ot", "c=fb"), args.getBundle("params").getString("link"));
    }
}
