/*
 * A search screen for choosing one brand from a list passed in the launch intent, using an
 * auto-complete field that shows suggestions after one character. Tapping a suggestion returns the
 * matching FacetValue under "selected_brand". Pressing Done returns the typed text under
 * "selected_brand_by_typing". Both finish with RESULT_OK, while the home button finishes with no
 * result set. The screen turns invoice support off, so the base class keeps the invoice bell
 * hidden.
 */
package com.tornerex.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.tornerex.adapters.RefineAutoCompleteTextViewAdapter;
import com.tornerex.jewelry.R;
import com.tornerex.models.FacetValue;
import com.tornerex.utils.VerticalUtil;

import java.util.ArrayList;
import java.util.List;

public class BrandSelectionActivity extends BaseActivity {
    /**
     * Filled in by ButterKnife.bind in onCreate; the field is public so that binding can assign
     * it.
     */
    @BindView(R.id.brand_search_field) public AutoCompleteTextView mBrandSearchField;
    private String brandSearchTitle;
    private ArrayList<FacetValue> brands;

    /**
     * The list is cast to ArrayList, so callers must pass an ArrayList or the cast throws.
     */
    public static Intent createIntent(Context context, String brandsTitle, List<FacetValue> brands) {
        Intent intent = new Intent(context, BrandSelectionActivity.class);
        intent.putExtra("title", brandsTitle);
        intent.putExtra("brands", (ArrayList<FacetValue>)brands);
        return intent;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // The start time is recorded before the base onCreate runs.
        AppStartTrace.setLauncherActivityOnCreateTime("com.tornerex.activities.BrandSelectionActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brand_selection);

        // Binding must follow setContentView, because the search field has to be in the view tree.
        ButterKnife.bind(this);

        final String brandsTitle = getIntent().getStringExtra("title");
        // An empty or missing title leaves the hint and the title unset; branding mode also keeps
        // the title unchanged.
        if (!TextUtils.isEmpty(brandsTitle)) {
            brandSearchTitle = String.format(getString(R.string.refine_detail_title_template), brandsTitle);
            mBrandSearchField.setHint(String.format(getString(R.string.refine_hint_text), brandSearchTitle));

            if(!VerticalUtil.shouldShowAppBrandingAsTitle()) {
                setTitle(brandSearchTitle);
            }
        }

        // The "brands" extra must be present, because its size is read next.
        brands = getIntent().getParcelableArrayListExtra("brands");

        final List<String> newBrandsArray = new ArrayList<>(brands.size());
        for (final FacetValue brand : brands) {
            newBrandsArray.add(brand.getText());
        }

        final RefineAutoCompleteTextViewAdapter brandAutoCompleteAdapter = new RefineAutoCompleteTextViewAdapter(
            this, R.layout.list_item_refine_auto_complete, brands);

        mBrandSearchField.setAdapter(brandAutoCompleteAdapter);
        // A threshold of 1 makes suggestions appear after one typed character.
        mBrandSearchField.setThreshold(1);
        mBrandSearchField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View v, final boolean hasFocus) {
                // savedInstanceState is captured from onCreate, so the keyboard and drop-down open
                // only on a fresh start, not after recreation.
                if (hasFocus && savedInstanceState == null) {
                    final InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(mBrandSearchField, InputMethodManager.SHOW_IMPLICIT);
                    mBrandSearchField.showDropDown();
                }
            }
        });

        mBrandSearchField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                mBrandSearchField.showDropDown();
            }
        });

        mBrandSearchField.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> adapterView, final View view, final int position,  final long id) {
                final Intent intent = new Intent();
                // The chosen brand is found by comparing the row's displayed name with each
                // FacetValue's text. The first match wins, and with no match the result carries no
                // "selected_brand" extra.
                final String brandName = ((TextView)view.findViewById(R.id.refine_detail_item_name)).getText().toString();
                for (int i = 0; i < brands.size(); i++) {
                    if (brands.get(i).getText().equals(brandName)) {
                        intent.putExtra("selected_brand", brands.get(i));
                        break;
                    }
                }
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        mBrandSearchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
                boolean handled = false;
                // Only the Done action finishes the screen; other editor actions return false.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    final Intent intent = new Intent();
                    intent.putExtra("selected_brand_by_typing", mBrandSearchField.getText().toString());
                    setResult(RESULT_OK, intent);
                    finish();
                    handled = true;
                }
                return handled;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Finishing here without setResult leaves the default result, RESULT_CANCELED.
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean supportsInvoices() {
        return false;
    }

    @Override
    protected void onStart()
    {
        AppStartTrace.setLauncherActivityOnStartTime("com.tornerex.activities.BrandSelectionActivity");
        super.onStart();
    }

    @Override
    protected void onResume()
    {
        AppStartTrace.setLauncherActivityOnResumeTime("com.tornerex.activities.BrandSelectionActivity");
        super.onResume();
    }
}
