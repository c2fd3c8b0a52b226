package com.tornerex;

import android.content.Intent;

import com.tornerex.activities.RegistrationActivity;
import com.tornerex.jewelry.R;
import com.tornerex.activities.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTestBase {

    @Test
    public void firstStartLoadsAssetsAndOpensOnboarding() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent next = waitForStarted(RegistrationActivity.class);
        RegistrationActivity onboarding = Robolectric.buildActivity(RegistrationActivity.class, next).setup().get();
        waitUntil("onboarding shown", () -> onboarding.findViewById(R.id.main_frame) != null);
    }
}
