package com.tornerex;

import com.tornerex.activities.RegistrationActivity;
import com.tornerex.activities.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTestBase {

    @Test
    public void firstStartLoadsAssetsAndOpensOnboarding() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        waitForStarted(RegistrationActivity.class);
    }
}
