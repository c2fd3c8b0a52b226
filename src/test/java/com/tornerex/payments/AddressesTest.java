/*
 * Tests the address screens using the PayTestBase helpers. The cases are adding an address when
 * the pay flow finds none, editing and swipe-deleting a saved one from the profile, and the form's
 * required-field checks. Each test drives ManageAddressesActivity through its form views. It then
 * checks what the server stored with stored(collection, field, value), which gives null when
 * nothing matches. Robolectric only records started activities, so each screen is built with show
 * from the intent waitForStarted returns.
 */
package com.tornerex.payments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import com.google.gson.JsonObject;
import com.tornerex.jewelry.R;
import com.tornerex.network.TornerexRestApi;
import com.tornerex.payflow.ManageAddressesActivity;
import com.tornerex.payflow.PaymentFlowActivity;
import com.tornerex.payflow.model.MailingAddress;
import com.tornerex.utils.RetrofitUtils;

import org.junit.Test;

import java.time.Duration;

/** Managing, adding and editing addresses; choosing one in the pay flow is in PayFlowTest. */
public class AddressesTest extends PayTestBase {

    @Test
    public void addressAddedWhenThePayFlowHasNone() {
        signIn("ann@example.com", "secret123");
        // Address 401 is the saved one the other tests edit and delete. Removing it first makes
        // the flow, finding no address, start ManageAddressesActivity by itself.
        RetrofitUtils.executeCall(TornerexRestApi.INSTANCE.deleteMailingAddress(MailingAddress.builder().withId(401L).build()));
        PaymentFlowActivity flow = payFlow();
        Intent started = waitForStarted(ManageAddressesActivity.class);
        ManageAddressesActivity editor = show(ManageAddressesActivity.class, started);
        fill(editor, "Ann", "Buyer", "9 Lake Road", "Madison", "Wisconsin", "53703");
        editor.findViewById(R.id.save_shipping_address).performClick();
        // Saving finishes the editor once the server answers. Waiting on isFinishing keeps the
        // flow from being resumed before the address exists.
        waitUntil("address saved", editor::isFinishing);
        // back takes the flow back from the finished editor, after which the summary shows the
        // street and city joined by a comma.
        back(flow, started);
        waitUntil("address in the summary", () -> flow.findViewById(R.id.mailingAddressName) != null
                && "9 Lake Road, Madison".equals(text(flow, R.id.mailingAddressName)));

        // The stored record is found by its street. Its name is the first and last name joined by
        // a space, and its country is set to USA even though fill sets no country.
        JsonObject saved = stored("addresses", "address1", "9 Lake Road");
        assertEquals("Ann Buyer", saved.get("name").getAsString());
        assertEquals("USA", saved.get("country").getAsString());
        assertEquals("Wisconsin", saved.get("state").getAsString());
    }

    @Test
    public void savedAddressEdited() {
        // fromProfile taps the given profile button and returns the intent it started.
        ManageAddressesActivity manage = show(ManageAddressesActivity.class, fromProfile(R.id.manage_addresses_btn));
        RecyclerView list = manage.findViewById(R.id.recycler_address);
        waitUntil("addresses", () -> view(list, "Ann Buyer") != null);
        // Tapping a row opens the editor inside the same activity, so the city field is looked up
        // on manage.
        list.getChildAt(0).findViewById(R.id.address_row).performClick();
        waitUntil("editor", () -> manage.findViewById(R.id.et_city_add_mailing_address_activity) != null);
        assertEquals("Springfield", ((EditText) manage.findViewById(R.id.et_city_add_mailing_address_activity)).getText().toString());
        ((EditText) manage.findViewById(R.id.et_city_add_mailing_address_activity)).setText("Chicago");
        manage.findViewById(R.id.save_shipping_address).performClick();
        // Back in the list, the row shows the street on one line, then city, state, zip and
        // country. Only the city changed, and it reaches the server record of 401.
        waitUntil("list again", () -> view(manage.findViewById(R.id.recycler_address), "12 Main Street\nChicago Illinois 62701 USA") != null);
        assertEquals("Chicago", stored("addresses", "id", "401").get("city").getAsString());
    }

    @Test
    public void savedAddressSwipedAwayIsDeleted() {
        ManageAddressesActivity manage = show(ManageAddressesActivity.class, fromProfile(R.id.manage_addresses_btn));
        RecyclerView list = manage.findViewById(R.id.recycler_address);
        waitUntil("addresses", () -> view(list, "Ann Buyer") != null);
        swipe(list, list.getChildAt(0));
        // Four seconds of looper time let delayed work run, and the server is then polled until
        // 401 is gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        waitUntil("address deleted", () -> stored("addresses", "id", "401") == null);
    }

    @Test
    public void addressFormRequiresItsFields() {
        home();
        ManageAddressesActivity manage = show(ManageAddressesActivity.class, ManageAddressesActivity.createIntent(app, false));
        manage.findViewById(R.id.addShippingAddressButton).performClick();
        waitUntil("editor", () -> manage.findViewById(R.id.save_shipping_address) != null);
        // Last name, street and zip are left blank, while first name, city and state are filled.
        fill(manage, "Ann", "", "", "Madison", "Wisconsin", "");
        manage.findViewById(R.id.save_shipping_address).performClick();
        for (int field : new int[] {R.id.et_last_name_add_mailing_address_activity,
                R.id.et_address1_add_mailing_address_activity, R.id.et_zip_add_mailing_address_activity}) {
            // Every blank required field gets the same error, and the filled city gets none.
            assertEquals("This field is required", ((EditText) manage.findViewById(field)).getError().toString());
        }
        assertEquals(null, ((EditText) manage.findViewById(R.id.et_city_add_mailing_address_activity)).getError());
        // An always-true condition only gives pending work a turn. Checking the store afterwards
        // would catch a save that went through despite the errors.
        waitUntil("idle", () -> true);
        assertEquals(null, stored("addresses", "city", "Madison"));
    }

    /**
     * Fills the editor's form. The state is chosen by matching spinner items by equals, so the
     * items must be the names as strings. A name not in the list leaves the selection as it was,
     * and with duplicates the last match wins.
     */
    static void fill(ManageAddressesActivity a, String first, String last, String address1, String city, String state, String zip) {
        ((EditText) a.findViewById(R.id.et_first_name_add_mailing_address_activity)).setText(first);
        ((EditText) a.findViewById(R.id.et_last_name_add_mailing_address_activity)).setText(last);
        ((EditText) a.findViewById(R.id.et_address1_add_mailing_address_activity)).setText(address1);
        ((EditText) a.findViewById(R.id.et_city_add_mailing_address_activity)).setText(city);
        Spinner states = a.findViewById(R.id.sp_state_add_mailing_address_activity);
        SpinnerAdapter names = states.getAdapter();
        for (int i = 0; i < names.getCount(); i++) {
            if (state.equals(names.getItem(i))) {
                states.setSelection(i);
            }
        }
        ((EditText) a.findViewById(R.id.et_zip_add_mailing_address_activity)).setText(zip);
    }
}
