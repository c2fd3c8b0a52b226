/*
 * Lets the signed-in user view and edit their name, email, country and time zone, and links to the
 * address, card and password reset flows. onCreate fills read-only labels from LoggedInUtils and
 * wires listeners. The edit button fades out the other options, then swaps in the editors. The
 * save button collects only the changed fields, posts them through restServiceManager, returns to
 * view mode and fades the options back in. Replies reach onSuccess2 and onError2 keyed by endpoint
 * name. profileUpdateDialog is shared by the click handlers and those callbacks: made in onResume,
 * replaced by a showing one while an update is sent, cleared in onPause.
 */
package com.tornerex.activities;

import android.animation.LayoutTransition;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Toast;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.tornerex.databinding.ActivityEditProfileBinding;
import com.tornerex.fragments.dialog.AlertDialogFragment;
import com.tornerex.jewelry.R;
import com.tornerex.models.TimeZone;
import com.tornerex.models.User;
import com.tornerex.payflow.ManageAddressesActivity;
import com.tornerex.payflow.ManageCreditCardsActivity;
import com.tornerex.services.RegistrationInfo;
import com.tornerex.services.rest.RestServiceManager;
import com.tornerex.services.rest.objects.ErrorResponse;
import com.tornerex.utils.AnalyticsUtil;
import com.tornerex.utils.CountryUtil;
import com.tornerex.utils.FormValidatorUtil;
import com.tornerex.utils.LoggedInUtils;
import com.tornerex.utils.TimezoneUtil;
import com.tornerex.utils.VerticalUtil;
import com.tornerex.validator.Validator;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class EditProfileActivity extends BaseNavDrawerActivity implements AdapterView.OnItemSelectedListener,
        RestServiceManager.ServiceResponseHandler {

    /**
     * Shared email validator that isEmailChangeValid applies to both new-email entries.
     */
    private static final Validator validator = FormValidatorUtil.createEmailValidator(true);

    private ActivityEditProfileBinding binding;
    private ProgressDialog profileUpdateDialog;
    /**
     * English country name last picked in the country spinner; while null, save leaves the country
     * unchanged.
     */
    private String selectedCountry;
    /**
     * Zone id last picked in the time zone spinner; while null, save leaves the time zone
     * unchanged.
     */
    private String selectedTimezoneId;
    private Animation fadeInAnimation;
    private Animation fadeOutAnimation;
    /**
     * The logged-in user whose values the labels show and that save compares against; replaced
     * after a successful update.
     */
    private User user;
    /**
     * Last edit field the user touched; save reads it only to decide whether to hide the keyboard,
     * then resets it to null.
     */
    private EditText focusedField;

    public static Intent createIntent(Context context) {
        return new Intent(context, EditProfileActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Records this screen's creation time for the Firebase Performance app start trace.
        AppStartTrace.setLauncherActivityOnCreateTime("com.tornerex.activities.EditProfileActivity");
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_edit_profile);

        fadeInAnimation = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        fadeOutAnimation = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);

        if (!VerticalUtil.shouldShowAppBrandingAsTitle()) {
            setTitle(getString(R.string.edit_profile_title));
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.action_toolbar);
        enableHomeAsUp();

        // With no user the error is reported and finish() is called, but onCreate keeps running
        // and still attaches the listeners below.
        user = LoggedInUtils.getUser();
        if (user != null) {
            binding.currentName.setText(user.getName());
            binding.currentEmail.setText(user.getEmail());
            binding.editEmailEntry1.addTextChangedListener(new NewEmailWatcher());
            binding.editEmailEntry2.addTextChangedListener(new ReenterEmailWatcher());

            ArrayAdapter<String> countryAdapter = new ArrayAdapter<>(this, R.layout.list_item_tornerex_text_view,
                    CountryUtil.INSTANCE.getCountryNameList());
            binding.countrySpinner.setAdapter(countryAdapter);
            // Converts the stored country name to its display name so it matches a row in the
            // adapter, then selects that row.
            binding.countrySpinner.setSelection(countryAdapter
                    .getPosition(CountryUtil.INSTANCE.getDisplayNameFromCountryName(user.getCountry())));

            binding.currentCountry.setText(CountryUtil.INSTANCE.getDisplayNameFromCountryName(user.getCountry()));
            binding.currentTimezone.setText(formatTimezone(user.getTimezone()));

            // The screen always opens in view mode, with the labels shown and the editors hidden.
            showViewMode();
        } else {
            AnalyticsUtil.reportException(new RuntimeException("User was null when trying to pull up User's info."));
            finish();
        }

        // Each touch listener only records the touched field and returns false, so the EditText
        // still handles the touch, takes focus and can open the keyboard.
        binding.editName.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                focusedField = binding.editName;
                return false;
            }
        });

        binding.editEmailEntry1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                focusedField = binding.editEmailEntry1;
                return false;
            }
        });

        binding.editEmailEntry2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                focusedField = binding.editEmailEntry2;
                return false;
            }
        });

        binding.editAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // profileUpdateDialog is only showing while a profile update is in flight, so taps are
                // ignored until the reply arrives.
                if (!profileUpdateDialog.isShowing()) {
                    // The listener is set before the fade starts so the editors appear only after
                    // the other options have faded out; each tap replaces the listener on the
                    // shared animation.
                    fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            showEditMode();
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    binding.otherEditOptions.startAnimation(fadeOutAnimation);
                    // The buttons swap at once, while the fade is still running.
                    binding.editAccountButton.setVisibility(View.GONE);
                    binding.saveAccountButton.setVisibility(View.VISIBLE);
                }
            }
        });

        binding.saveAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!profileUpdateDialog.isShowing()) {
                    // Must run before showViewMode, which empties both email entries; in the
                    // reverse order no new email could ever be sent.
                    saveChangedFields();
                    showViewMode();
                    // The other options fade back in once the time zone layout finishes animating
                    // its visibility changes; this needs timezoneLayout to have a
                    // LayoutTransition, since getLayoutTransition returns null otherwise.
                    binding.timezoneLayout.getLayoutTransition().addTransitionListener(new SaveAccountTransitionListener());

                    binding.editAccountButton.setVisibility(View.VISIBLE);
                    binding.saveAccountButton.setVisibility(View.GONE);

                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    if (focusedField != null) {
                        // HIDE_IMPLICIT_ONLY hides the keyboard only if it was opened implicitly,
                        // and this runs only when a field was touched since the last save.
                        imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
                        focusedField = null;
                    }
                }
            }
        });

        // Country picks go to this activity's own onItemSelected, which fills selectedCountry.
        binding.countrySpinner.setOnItemSelectedListener(this);

        binding.manageAddressesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(ManageAddressesActivity.createIntent(EditProfileActivity.this, false));
            }
        });

        binding.manageCardsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(ManageCreditCardsActivity.createIntent(EditProfileActivity.this, false));
            }
        });

        binding.resetPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPasswordResetDialog();
            }
        });

        // A tap anywhere on the toolbar acts like the back key, so it also leaves edit mode first.
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.tornerex.activities.EditProfileActivity");
        super.onResume();
        // The time zone list is fetched on every resume; the reply fills the spinner in onSuccess2
        // under "get_time_zones".
        restServiceManager.getTimeZones();

        // A fresh, unshown dialog, so the isShowing checks in the button handlers pass until an
        // update is sent.
        profileUpdateDialog = new ProgressDialog(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismissing here keeps a showing progress dialog from outliving the paused window.
        if (profileUpdateDialog != null) {
            profileUpdateDialog.dismiss();
            profileUpdateDialog = null;
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        // While editing, back discards the edits and returns to view mode, the same way save does
        // but without sending anything; otherwise it leaves the screen as usual.
        if (binding.saveAccountButton.getVisibility() == View.VISIBLE) {
            showViewMode();
            binding.timezoneLayout.getLayoutTransition().addTransitionListener(new SaveAccountTransitionListener());

            binding.editAccountButton.setVisibility(View.VISIBLE);
            binding.saveAccountButton.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // Holds the row's English name (rows follow Locale.getISOCountries()), which save compares
        // with user.getCountry().
        selectedCountry = new Locale("", Locale.getISOCountries()[i]).getDisplayCountry(Locale.ENGLISH);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override
    public String getActionBarTitle() {
        return getResources().getString(R.string.title_activity_edit_profile);
    }


    @Override
    public void onSuccess2(UUID id, String endpoint, Parcelable responseObject) {
        // Dispatches on the endpoint name the rest manager reports; other endpoints are ignored
        // here.
        switch (endpoint) {
            case "post_update_profile":
                if (responseObject != null) {
                    // Merges the returned user into the held one, then reloads the user from
                    // LoggedInUtils so later labels and comparisons use that copy.
                    user.updateFromUser((User) responseObject);
                    user = LoggedInUtils.getUser();
                }
                // Dismissing the dialog that updateProfile showed lets the edit and save buttons
                // react to taps again.
                profileUpdateDialog.dismiss();
                binding.profileScrollView.setVisibility(View.VISIBLE);
                refreshProfileViews();
                break;
            case "get_time_zones":
                binding.profileScrollView.setVisibility(View.VISIBLE);

                // The reply is a Bundle holding the list under "time_zones"; if it is missing or
                // empty, the spinner is left as it was.
                final List<TimeZone> timeZones = ((Bundle) responseObject).getParcelableArrayList("time_zones");
                if (timeZones != null && timeZones.size() > 0) {
                    // placeholder entry at the top of the list
                    final TimeZone nullTz = new TimeZone();
                    // Inserting at index 0 shifts every zone down by one so spinner rows and
                    // timeZones indexes stay aligned; for example, three zones from the server
                    // become four rows, with the placeholder as row 0.
                    timeZones.add(0, nullTz);

                    List<String> strings = new ArrayList<>();
                    for (TimeZone timeZone : timeZones) {
                        // A localized label is used when TimezoneUtil has a string resource for
                        // the id (-1 means none), otherwise the server's display text.
                        int id2 = TimezoneUtil.getTimezoneResId(timeZone.getId());
                        if (id2 != -1) {
                            strings.add(getString(id2));
                        } else {
                            strings.add(timeZone.getDisplay());
                        }

                    }
                    binding.timezoneSpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, strings));

                    if (user != null) {
                        // Selects the row whose id equals the user's zone; if none matches, row 0,
                        // the placeholder, is selected.
                        boolean userZoneIdNotFound = true;
                        for (int i = 0; i < timeZones.size(); i++) {
                            TimeZone tz = timeZones.get(i);
                            if (tz.getId().equals(user.getTimezone())) {
                                binding.timezoneSpinner.setSelection(i);
                                userZoneIdNotFound = false;
                                break;
                            }
                        }
                        if (userZoneIdNotFound) {
                            binding.timezoneSpinner.setSelection(0);
                        }

                        // Maps the chosen position back to a zone id (labels may be localized).
                        // The listener is only attached while a user is known.
                        binding.timezoneSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                selectedTimezoneId = timeZones.get(i).getId();
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> adapterView) {

                            }
                        });
                    }
                }
                break;
        }
    }

    @Override
    public void onError2(UUID id, String endpoint, Parcelable responseObject) {
        // Base handling runs first; then the progress dialog is dismissed and the profile is shown
        // again whatever request failed.
        super.onError2(id, endpoint, responseObject);
        profileUpdateDialog.dismiss();
        binding.profileScrollView.setVisibility(View.VISIBLE);

        // Only server errors show their body in an alert; network errors add nothing here beyond
        // the base handling.
        if (!((ErrorResponse) responseObject).isNetworkError()) {
            AlertDialogFragment.builderWithText(null, ((ErrorResponse) responseObject).getBody())
                    .setPositiveBtnTextResId(R.string.ok_caps)
                    .setTitle(getString(R.string.oops))
                    .show(getSupportFragmentManager(), AlertDialogFragment.TAG);
        }
    }

    /**
     * Nothing is sent without a user. Otherwise a showing indeterminate dialog replaces
     * profileUpdateDialog, blocking edit and save taps until onSuccess2 or onError2 dismisses it.
     */
    private void updateProfile(RegistrationInfo registrationInfo) {
        if (user != null) {
            profileUpdateDialog = ProgressDialog.show(this, null, getString(R.string.updating_profile_message), true);
            restServiceManager.postUpdateProfile(registrationInfo);
        }
    }

    private void sendPasswordReset(@NonNull String emailAddress) {
        restServiceManager.postResetPassword(emailAddress);
    }

    /**
     * The same notice the sign-in screen shows once a reset has been requested.
     */
    private void onPasswordResetRequested() {
        AlertDialogFragment.builderWithText(getString(R.string.btn_reset_password), getString(R.string.reset_password_dialog_text))
                .setPositiveBtnTextResId(R.string.ok_caps)
                .show(getSupportFragmentManager(), AlertDialogFragment.TAG);
    }

    private void showPasswordResetDialog() {
        // Fills the dialog text's format placeholder with the user's current email.
        String text = String.format(getResources().getString(R.string.edit_profile_reset_password_dialog_text), user.getEmail());
        AlertDialogFragment.Builder builder = AlertDialogFragment.builderWithText(getString(R.string.btn_reset_password), text);
        builder.setPositiveBtnTextResId(R.string.ok_caps);
        builder.setNegativeBtnTextResId(R.string.cancel);
        // The listener is attached to the dialog fragment that show() returns.
        builder.show(getSupportFragmentManager(), AlertDialogFragment.TAG).setListener(new AlertDialogFragment.AlertDialogListener() {
            @Override
            public void onDialogPositiveClick() {
                // The reset goes to the current email, and the confirmation appears at once
                // without waiting for the server's reply.
                sendPasswordReset(user.getEmail());
                onPasswordResetRequested();
            }

            @Override
            public void onDialogNegativeClick() {
            }

            @Override
            public void onDialogNeutralClick() {
            }
        });
    }

    /**
     * Each field stays null unless it changed, so RegistrationInfo carries only the changes; the
     * update is posted even when all four are null. For example, with the name changed and both
     * email entries blank, only newName is set.
     */
    private void saveChangedFields() {
        String newName = null;
        String newEmail = null;
        String newCountry = null;
        String newTimezoneId = null;

        // Compares the stored name with the edited text; the edit field was filled with the stored
        // name in showEditMode.
        if (!user.getName().equals(binding.editName.getText().toString())) {
            newName = binding.editName.getText().toString();
        }

        if (isEmailChangeValid(binding.editEmailEntry1.getText().toString(), binding.editEmailEntry2.getText().toString(),
                user.getEmail())) {
            newEmail = binding.editEmailEntry1.getText().toString();
        } else {
            // Only mismatched entries raise the toast; an unchanged email, or one the validator
            // rejects, is dropped silently. With both entries blank emailsMatch is true, so no
            // toast appears.
            if (!emailsMatch(binding.editEmailEntry1.getText().toString(), binding.editEmailEntry2.getText().toString())) {
                Toast.makeText(this, R.string.emails_do_not_match, Toast.LENGTH_SHORT).show();
            }

        }

        // A country is sent only when the spinner picked one that differs from the stored name.
        if (selectedCountry != null && !selectedCountry.equals(user.getCountry())) {
            newCountry = selectedCountry;
        }

        if (selectedTimezoneId != null && !selectedTimezoneId.equals(user.getTimezone())) {
            newTimezoneId = selectedTimezoneId;
        }

        updateProfile(new RegistrationInfo(newName, newEmail, null, newCountry, newTimezoneId, null, null, null));
    }

    /**
     * Both entries must differ from the current email, match each other, and pass the validator.
     * Since emailsMatch accepts one blank entry, the validator decides that case.
     */
    private boolean isEmailChangeValid(String email1, String email2, String currentEmail) {
        return !currentEmail.equals(email1) && !currentEmail.equals(email2) && emailsMatch(email1, email2) && validator.isValid(email1) && validator.isValid(email2);
    }

    private boolean emailsMatch(String email1, String email2) {
        return email1.equals(email2) || email1.equals("") || email2.equals("");
    }

    /**
     * Redraws the labels from the user after a successful update.
     */
    private void refreshProfileViews() {
        binding.currentName.setText(user.getName());
        binding.currentEmail.setText(user.getEmail());
        binding.currentCountry.setText(CountryUtil.INSTANCE.getDisplayNameFromCountryName(user.getCountry()));
        binding.currentTimezone.setText(formatTimezone(user.getTimezone()));
    }

    /**
     * Hides every editor and shows the labels, and empties both email entries so unsaved email
     * text is discarded. otherEditOptions is not touched here; SaveAccountTransitionListener fades
     * it back in.
     */
    private void showViewMode() {
        binding.timezoneSpinner.setVisibility(View.GONE);
        binding.timezoneLabel.setVisibility(View.VISIBLE);
        binding.countrySpinner.setVisibility(View.GONE);
        binding.currentTimezone.setVisibility(View.VISIBLE);
        binding.currentTimezone.setText(formatTimezone(user.getTimezone()));
        binding.currentCountry.setVisibility(View.VISIBLE);
        binding.currentCountry.setText(CountryUtil.INSTANCE.getDisplayNameFromCountryName(user.getCountry()));
        binding.emailsDoNotMatchAlert.setVisibility(View.GONE);
        binding.editEmailEntry2.setVisibility(View.GONE);
        binding.editEmailEntry2.setText("");
        binding.editEmailEntry1.setVisibility(View.GONE);
        binding.editEmailEntry1.setText("");
        binding.currentEmail.setText(user.getEmail());
        binding.currentEmail.setVisibility(View.VISIBLE);
        binding.editName.setVisibility(View.GONE);
        binding.currentName.setText(user.getName());
        binding.currentName.setVisibility(View.VISIBLE);
    }

    /**
     * Called when the fade-out ends. It reloads editName from the user so earlier unsaved edits
     * are gone. The confirmation entry stays hidden until NewEmailWatcher sees text in the first
     * entry.
     */
    private void showEditMode() {
        binding.otherEditOptions.setVisibility(View.GONE);
        binding.currentName.setText(user.getName());
        binding.currentName.setVisibility(View.GONE);
        binding.editName.setVisibility(View.VISIBLE);
        binding.editName.setText(user.getName());
        binding.currentEmail.setText(user.getEmail());
        binding.currentEmail.setVisibility(View.VISIBLE);
        binding.editEmailEntry1.setVisibility(View.VISIBLE);
        binding.currentCountry.setVisibility(View.GONE);
        binding.countrySpinner.setVisibility(View.VISIBLE);
        binding.currentTimezone.setVisibility(View.GONE);
        binding.timezoneLabel.setVisibility(View.VISIBLE);
        binding.timezoneSpinner.setVisibility(View.VISIBLE);
    }

    /**
     * Returns the localized label when TimezoneUtil has a resource for the id, otherwise the id
     * unchanged.
     */
    private String formatTimezone(@NonNull String id) {
        int timezoneStringResId = TimezoneUtil.getTimezoneResId(id);
        if (timezoneStringResId != -1) {
            return getString(timezoneStringResId);
        } else {
            return id;
        }
    }

    /**
     * Watches only the confirmation entry. It shows the mismatch alert while that entry differs
     * from the first one, but only if both entries are visible, and hides it once they are equal.
     * Later edits to the first entry do not update the alert.
     */
    private class ReenterEmailWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            //Not used
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (!s.toString().equals(binding.editEmailEntry1.getText().toString())) {
                if ((binding.editEmailEntry1.getVisibility() == View.VISIBLE && binding.editEmailEntry2.getVisibility() == View.VISIBLE)) {
                    binding.emailsDoNotMatchAlert.setVisibility(View.VISIBLE);

                }
            } else {
                binding.emailsDoNotMatchAlert.setVisibility(View.GONE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            //Not used
        }
    }

    /**
     * Shows the confirmation entry once the first entry has any text and hides it when the first
     * entry is emptied; the hidden entry keeps its text.
     */
    private class NewEmailWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            //Not used
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.length() > 0) {
                binding.editEmailEntry2.setVisibility(View.VISIBLE);
            } else {
                binding.editEmailEntry2.setVisibility(View.GONE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            //Not used
        }
    }

    /**
     * Attached on save or cancelled edit and removed after its first endTransition, so it fades
     * the other options back in exactly once per return to view mode.
     */
    private class SaveAccountTransitionListener implements LayoutTransition.TransitionListener {
        @Override
        public void startTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {

        }

        @Override
        public void endTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {
            fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // Visibility is restored as the fade starts, so the options are visible while
                    // they fade in.
                    binding.otherEditOptions.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            binding.otherEditOptions.startAnimation(fadeInAnimation);
            // Removing itself keeps later layout transitions on timezoneLayout from restarting the
            // fade.
            binding.timezoneLayout.getLayoutTransition().removeTransitionListener(this);
        }
    }

    @Override
    protected void onStart() {
        // Records this screen's start time for the Firebase Performance app start trace.
        AppStartTrace.setLauncherActivityOnStartTime("com.tornerex.activities.EditProfileActivity");
        super.onStart();
    }
}
