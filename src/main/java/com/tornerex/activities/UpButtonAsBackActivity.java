/*
 * Makes the toolbar's home button act as back and lets subclasses control its visibility and
 * title. setupToolbar runs the base setup and then refreshUpButton, and onOptionsItemSelected
 * turns the home item into onBackPressed.
 */
package com.tornerex.activities;

import android.support.v7.app.ActionBar;
import android.view.MenuItem;

/**
 * A screen whose up button acts as back. Subclasses may hide the up button (shouldShowUpButton,
 * re-read by refreshUpButton) and name the toolbar title (getScreenTitle).
 */
public abstract class UpButtonAsBackActivity extends BaseActivity {

    /**
     * BaseActivity always shows the up button; this applies shouldShowUpButton on top.
     */
    @Override
    protected void setupToolbar() {
        super.setupToolbar();
        refreshUpButton();
    }

    /**
     * Call it again whenever the answer of shouldShowUpButton changes. It does nothing while there
     * is no support action bar.
     */
    protected void refreshUpButton() {
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(shouldShowUpButton());
        }
    }

    protected boolean shouldShowUpButton() {
        return true;
    }

    /**
     * Title for the toolbar; an empty title leaves the current one unchanged.
     */
    public String getScreenTitle() {
        // This must call the super version: getActionBarTitle below delegates here, so calling the
        // overridden one would recurse without end.
        return super.getActionBarTitle();
    }

    @Override
    protected String getActionBarTitle() {
        return getScreenTitle();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            // Returning true marks the home item as handled, so the base class does not also act
            // on it.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
