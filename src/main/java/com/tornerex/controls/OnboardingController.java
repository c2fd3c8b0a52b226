/*
 * Receives what each onboarding step collects: credentials, registration data, an email, a phone
 * number, or a connected Google client together with a beta code.
 */
package com.tornerex.controls;

import android.support.annotation.NonNull;

import com.google.android.gms.common.api.GoogleApiClient;
import com.tornerex.services.RegistrationInfo;

public interface OnboardingController {
    void onCredentialsEntered(String email, String password);
    void onRegistrationInfo(RegistrationInfo data);
    void onEmailEntered(String email);
    void onGooglePlusConnected(GoogleApiClient googleApiClient, String betaCode);
    void onPhoneEntered(@NonNull String phone);
}
