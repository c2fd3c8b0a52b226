/*
 * Exercises the edit-profile screen against the backend. Each test opens the profile from the
 * drawer, edits fields and saves, then compares what the screen shows with the user record read
 * back from the backend state as JSON. save waits for the progress dialog of the update. The
 * dialog and toast helpers read the latest ones Robolectric recorded, so checks must follow the
 * action whose dialog they inspect.
 */
package com.tornerex.profile;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tornerex.activities.EditProfileActivity;
import com.tornerex.jewelry.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ProfileTest extends HomeTestBase {

    private EditProfileActivity profile;

    private void openProfile() {
        Intent intent = tapDrawerRow(openHome(), "Profile");
        profile = Robolectric.buildActivity(EditProfileActivity.class, intent).setup().get();
        Spinner zones = profile.findViewById(R.id.timezone_edit_profile);
        // The time-zone spinner gets its adapter only once its list has loaded, and select needs
        // that adapter.
        waitUntil("time zones", () -> zones.getAdapter() != null);
    }

    private String text(int id) {
        return ((TextView) profile.findViewById(id)).getText().toString();
    }

    private void select(int spinnerId, String label) {
        Spinner spinner = profile.findViewById(spinnerId);
        @SuppressWarnings("unchecked")
        ArrayAdapter<String> adapter = (ArrayAdapter<String>) spinner.getAdapter();
        // Looks up the label's position in the adapter so a test can choose an entry by its shown
        // text.
        spinner.setSelection(adapter.getPosition(label));
    }

    private static JsonObject state() {
        try {
            // Parses the backend state on each call, so every read reflects the latest saves.
            // Checked exceptions become IllegalStateException so it can be used inside waitUntil
            // lambdas.
            return new JsonParser().parse(control("state")).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonObject ann() {
        // The first entry of the users array is the signed-in user in these tests.
        return state().getAsJsonArray("users").get(0).getAsJsonObject();
    }

    private void editEmails(String first, String second) {
        profile.findViewById(R.id.edit_account_button).performClick();
        // Email fields are edited only after edit mode shows the name field.
        waitUntil("edit mode", () -> profile.findViewById(R.id.edit_name).getVisibility() == View.VISIBLE);
        ((EditText) profile.findViewById(R.id.edit_email_entry_1)).setText(first);
        ((EditText) profile.findViewById(R.id.edit_email_entry_2)).setText(second);
    }

    /** Saves, and waits for the update's progress dialog to go. */
    private void save() {
        profile.findViewById(R.id.save_account_button).performClick();
        // Taken straight after the click, while the progress dialog is still the latest one; a
        // dialog opened later would replace it.
        Dialog progress = ShadowDialog.getLatestDialog();
        waitUntil("update answered", () -> !progress.isShowing());
    }

    private static String latestDialogMessage() {
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.message);
        // Null when the latest dialog has no message view, which lets wait conditions poll until
        // the right dialog is up.
        return message == null ? null : message.getText().toString();
    }

    @Test
    public void editProfileSavesChangedFields() {
        openProfile();
        assertEquals("Ann Buyer", text(R.id.current_name));
        assertEquals("United States", text(R.id.current_country));
        assertEquals("Eastern Time (US & Canada)", text(R.id.current_timezone));
        editEmails("annb@example.com", "annb@example.com");
        ((EditText) profile.findViewById(R.id.edit_name)).setText("Ann B. Buyer");
        select(R.id.country_edit_profile, "Canada");
        select(R.id.timezone_edit_profile, "Central Time (US & Canada)");
        save();
        assertEquals("Ann B. Buyer", text(R.id.current_name));
        assertEquals("annb@example.com", text(R.id.current_email));
        assertEquals("Canada", text(R.id.current_country));
        assertEquals("Central Time (US & Canada)", text(R.id.current_timezone));
        JsonObject ann = ann();
        // Joins the four stored fields with spaces so one comparison checks name, email, country
        // and time zone together.
        assertEquals("Ann B. Buyer annb@example.com Canada Central Time (US & Canada)", ann.get("name").getAsString() + " "
                + ann.get("email").getAsString() + " " + ann.get("country").getAsString() + " " + ann.get("time_zone").getAsString());
    }

    @Test
    public void resetPasswordFromProfileIsSent() {
        openProfile();
        profile.findViewById(R.id.reset_password).performClick();
        // The confirmation text is the dialog string formatted with the account's current email.
        String confirm = String.format(profile.getString(R.string.edit_profile_reset_password_dialog_text), "ann@example.com");
        waitUntil("confirmation", () -> ShadowDialog.getLatestDialog() != null && confirm.equals(latestDialogMessage()));
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
        waitUntil("reset sent", () -> state().has("_password_resets"));
        // The backend records each reset as an email in the _password_resets array; exactly one
        // was sent.
        assertEquals("[\"ann@example.com\"]", state().get("_password_resets").toString());
        assertEquals(profile.getString(R.string.reset_password_dialog_text), latestDialogMessage());
    }

    @Test
    public void mismatchedEmailsAreNotSent() {
        openProfile();
        editEmails("new@example.com", "other@example.com");
        // Different entries show the mismatch alert while the user is still editing.
        assertEquals(View.VISIBLE, profile.findViewById(R.id.emails_do_not_match_alert).getVisibility());
        save();
        assertEquals(profile.getString(R.string.emails_do_not_match), ShadowToast.getTextOfLatestToast());
        assertEquals("ann@example.com", text(R.id.current_email));
        // Neither the screen nor the backend record changes when the entries differ.
        assertEquals("ann@example.com", ann().get("email").getAsString());
    }

    @Test
    public void backendRefusalIsShown() {
        openProfile();
        editEmails("ben@example.com", "ben@example.com");
        save();
        // When the new email belongs to another account, the backend's error text is shown as the
        // dialog message, and the stored email stays the same.
        assertEquals("Email has already been taken", latestDialogMessage());
        assertEquals("ann@example.com", ann().get("email").getAsString());
    }
}
