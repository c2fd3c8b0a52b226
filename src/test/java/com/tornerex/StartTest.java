/*
 * Starts the app with no session and checks that SplashActivity opens RegistrationActivity, whose
 * sign-up form shows texts from the loaded assets.
 */
package com.tornerex;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.databinding.DataBindingUtil;

import com.tornerex.activities.RegistrationActivity;
import com.tornerex.databinding.FragmentRegistrationBinding;
import com.tornerex.jewelry.R;
import com.tornerex.activities.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTestBase {

    @Test
    public void firstStartLoadsAssetsAndOpensOnboarding() {
        // No one is signed in at this point, since the base class clears the cached User and
        // preferences before each test.
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent next = waitForStarted(RegistrationActivity.class);
        RegistrationActivity onboarding = Robolectric.buildActivity(RegistrationActivity.class, next).setup().get();
        waitUntil("onboarding shown", () -> onboarding.findViewById(R.id.main_frame) != null);
        // the sign-up form first (no one has signed in here), titled by the loaded assets
        FragmentRegistrationBinding form = DataBindingUtil.findBinding(onboarding.findViewById(R.id.email));
        assertEquals("Join the live auctions", form.slogan.getText().toString());
        assertEquals("Already have an account? Sign in", form.signInUpSwitch.getText().toString());
    }
}
