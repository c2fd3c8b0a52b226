package com.tornerex.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;

import com.tornerex.jewelry.R;

import java.util.UUID;

/**
 * Offers to sign in again with the account whose name and secret were stored at the last sign-in
 * (FileUtils.readStoredCredentials). Signing in re-authenticates with the secret and returns to
 * SplashActivity, which then finds the user logged in and goes on to the home screen. The other
 * button goes to sign in / sign up instead.
 */
public class OneTapLoginActivity extends BaseActivity {

    private View signInButton;

    public static Intent createIntent(Context context, String name, String secret) {
        Intent intent = new Intent(context, OneTapLoginActivity.class);
        intent.putExtra("name", name);
        intent.putExtra("secret", secret);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_one_tap_login);

        ((TextView) findViewById(R.id.one_tap_name)).setText(getIntent().getStringExtra("name"));
        signInButton = findViewById(R.id.one_tap_sign_in);
        signInButton.setOnClickListener(v -> {
            signInButton.setEnabled(false);
            getRestServiceManager().reAuth(getIntent().getStringExtra("secret"));
        });
        findViewById(R.id.one_tap_other_account).setOnClickListener(v -> {
            // Clears the task, SplashActivity included.
            startActivity(RegistrationActivity.createIntent(this, null));
            finish();
        });
    }

    @Override
    public void onSuccess2(UUID uuid, String tag, Parcelable response) {
        super.onSuccess2(uuid, tag, response);
        if ("post_re_auth".equals(tag)) {
            finish();
        }
    }

    @Override
    public void onError2(UUID uuid, String tag, Parcelable error) {
        super.onError2(uuid, tag, error);
        if ("post_re_auth".equals(tag)) {
            signInButton.setEnabled(true);
        }
    }

    /**
     * SplashActivity below would only open this screen again, so back leaves the app.
     */
    @Override
    public void onBackPressed() {
        finishAffinity();
    }
}
