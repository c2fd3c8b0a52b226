/*
 * Call initAdapters first, which builds one adapter for countries and one each for US, Canadian
 * and Australian states and keeps the activity as context. Then call bind, which hooks up the
 * country spinner and shows the right state field for the user's country. After that, picking a
 * country runs onItemSelected, which swaps the state field and reapplies the last state given to
 * setState. release drops every view and adapter reference.
 */
package com.tornerex.controls;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.tornerex.jewelry.R;
import com.tornerex.utils.CountryUtil;
import com.tornerex.utils.LoggedInUtils;
import com.tornerex.utils.StateUtil;

/**
 * This class manages the country and state fields of an address form. It changes the state field
 * depending on which country is selected, and shows/hides state spinners and edittexts.
 */
public class CountryStateSpinnerController implements AdapterView.OnItemSelectedListener {

    private EditText stateEditText;
    private Spinner stateSpinner;
    private Spinner countrySpinner;

    private ArrayAdapter<String> countryAdapter;
    private ArrayAdapter<String> usStatesAdapter;
    private ArrayAdapter<String> canadaProvincesAdapter;
    private ArrayAdapter<String> australianStatesAdapter;

    /**
     * Country code last passed to updateStateField; setState uses it to pick the adapter in which
     * to look up the state.
     */
    private String selectedCountry;
    /**
     * Raw value last passed to setState, before any code-to-name conversion, so it can be
     * converted again for a new country.
     */
    private String selectedState;
    private Context context;

    /**
     * Must run before bind, which puts countryAdapter on the spinner; all four adapters use the
     * platform's simple spinner item and dropdown layouts.
     */
    public void initAdapters(Activity activity) {
        context = activity;
        Resources res = activity.getResources();
        countryAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item,
                CountryUtil.INSTANCE.getCountryNames());
        countryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        usStatesAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item,
                res.getStringArray(R.array.us_states));
        usStatesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        canadaProvincesAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item,
                res.getStringArray(R.array.canada_provinces));
        canadaProvincesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        australianStatesAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item,
                res.getStringArray(R.array.australian_states));
        australianStatesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    public void bind(Spinner countrySpinner, Spinner stateSpinner, EditText stateEditText) {
        // Setting up the UI components
        this.stateEditText = stateEditText;
        this.stateSpinner = stateSpinner;
        this.countrySpinner = countrySpinner;
        this.countrySpinner.setAdapter(countryAdapter);
        this.countrySpinner.setOnItemSelectedListener(this);
        // Used right away both to place the country spinner and to set up the state field, without
        // waiting for onItemSelected.
        String currentCountry = LoggedInUtils.getUserCountry();
        countrySpinner.setSelection(countryAdapter.getPosition(currentCountry));
        // Update the view once based on the current country
        updateStateField(currentCountry);
    }

    public void release() {
        usStatesAdapter = null;
        canadaProvincesAdapter = null;
        australianStatesAdapter = null;
        countryAdapter = null;
        stateSpinner = null;
        countrySpinner = null;
        stateEditText = null;
        context = null;
        selectedCountry = null;
    }

    public void selectCountry(String countryISO) {
        // The adapter holds display names, so the ISO3 code is turned into a name to find its
        // position, while updateStateField receives the code itself.
        String countryIso = CountryUtil.INSTANCE.getDisplayNameFromIso3(countryISO);
        countrySpinner.setSelection(countryAdapter.getPosition(countryIso));
        updateStateField(countryISO);
    }

    public void setState(String state) {
        selectedState = state;
        // convert the state ISO to its full name, if necessary
        if (!TextUtils.isEmpty(state) && state.length() <= 3) {
            // Values of at most three characters are treated as codes and turned into full names
            // by StateUtil. For example, "NSW" (three letters) is converted, while "Queensland"
            // (ten letters) is used as is; empty or null values skip this step.
            state = StateUtil.getStateName(context, state);
        }
        // The visibility set by updateStateField decides the branch: free text goes into the edit
        // text, otherwise the name's position is looked up in the adapter that matches
        // selectedCountry.
        if (stateEditText.getVisibility() == View.VISIBLE) {
            stateEditText.setText(state);
        } else if (CountryUtil.INSTANCE.isUnitedStates(selectedCountry)) {
            stateSpinner.setSelection(usStatesAdapter.getPosition(state));
        } else if (CountryUtil.INSTANCE.isCanada(selectedCountry)) {
            stateSpinner.setSelection(canadaProvincesAdapter.getPosition(state));
        } else if (CountryUtil.INSTANCE.isAustralia(selectedCountry)) {
            stateSpinner.setSelection(australianStatesAdapter.getPosition(state));
        }
    }

    /**
     * Only the US, Canada and Australia get a spinner with their own adapter; every other code
     * hides the spinner, leaves its previous adapter in place and shows the edit text.
     */
    private void updateStateField(String iso) {
        this.selectedCountry = iso;
        // Depending on which country the user selected, set up the state field accordingly
        if (CountryUtil.INSTANCE.isUnitedStates(iso)) {
            stateSpinner.setAdapter(usStatesAdapter);
            stateEditText.setVisibility(View.GONE);
            stateSpinner.setVisibility(View.VISIBLE);
        } else if (CountryUtil.INSTANCE.isCanada(iso)) {
            stateEditText.setVisibility(View.GONE);
            stateSpinner.setAdapter(canadaProvincesAdapter);
            stateSpinner.setVisibility(View.VISIBLE);
        } else if (CountryUtil.INSTANCE.isAustralia(iso)) {
            stateEditText.setVisibility(View.GONE);
            stateSpinner.setVisibility(View.VISIBLE);
            stateSpinner.setAdapter(australianStatesAdapter);
        } else {
            stateSpinner.setVisibility(View.GONE);
            stateEditText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Items are display names, so the name is mapped back to an ISO3 code for
        // updateStateField.
        String countryName = (String) parent.getItemAtPosition(position);
        updateStateField(CountryUtil.INSTANCE.getIso3FromCountryName(countryName));
        // Re-apply the previously set state to the state field of the new country
        if (selectedState != null) {
            // For example, after setState("Ontario") and a switch from the US to Canada, the
            // spinner now holds the Canadian list and "Ontario" is looked up there; switching to a
            // country without a list puts the text into the edit text instead.
            setState(selectedState);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // do nothing
    }
}
