package com.tornerex.activities;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.ViewGroup;

import com.tornerex.databinding.ActivityNavigationBinding;
import com.tornerex.fragments.GroupedCatalogListFragment;
import com.tornerex.fragments.LotsCatalogGridFragment;
import com.tornerex.fragments.LotsReminderGridFragment;
import com.tornerex.fragments.UniversalSlotsFragment;
import com.tornerex.interfaces.NavigationFragment;
import com.tornerex.jewelry.R;
import com.tornerex.push.PushNotificationHandler;
import com.tornerex.utils.VerticalUtil;

/**
 * The home screen: the Live Now, Browse and Reminders tabs in a pager above the navigation bar,
 * with the server-supplied drawer. A push bundle in the launch extras (from a push or a deep link)
 * is handed to PushNotificationHandler by BaseActivity, except a push modal (push_type and
 * push_id), which is shown here.
 */
public class NavigationActivity extends PubNubBoundActivity {

    private static final String EXTRA_TAB = NavigationActivity.class.getName() + ".extra.tab";
    private static final int TAB_LIVE_NOW = 0;
    private static final int TAB_BROWSE = 1;
    private static final int TAB_REMINDERS = 2;

    private ActivityNavigationBinding binding;
    private final Fragment[] tabFragments = new Fragment[3];

    public static Intent getAuctionListIntent(Context context, Uri uri, Bundle extras) {
        return createIntent(context, uri, extras, TAB_LIVE_NOW);
    }

    /**
     * A "category" in the extras selects that catalog group.
     */
    public static Intent getCatalogIntent(Context context, Uri uri, Bundle extras) {
        return createIntent(context, uri, extras, TAB_BROWSE);
    }

    public static Intent getRemindersIntent(Context context, Uri uri, Bundle extras) {
        return createIntent(context, uri, extras, TAB_REMINDERS);
    }

    /**
     * CLEAR_TOP with SINGLE_TOP brings a running home screen back to the front (onNewIntent)
     * instead of stacking another one.
     */
    private static Intent createIntent(Context context, Uri uri, Bundle extras, int tab) {
        Intent intent = new Intent(context, NavigationActivity.class);
        intent.setData(uri);
        if (extras != null) {
            intent.putExtras(extras);
        }
        intent.putExtra(EXTRA_TAB, tab);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_navigation);
        initializeNavigationDrawer(false);

        binding.pager.setAdapter(new TabsAdapter(getSupportFragmentManager()));
        binding.pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                checkTabButton(position);
                invalidateOptionsMenu();
            }
        });
        binding.navigationBar.liveNowButton.setOnClickListener(v -> binding.pager.setCurrentItem(TAB_LIVE_NOW));
        binding.navigationBar.browseCatalogsButton.setOnClickListener(v -> binding.pager.setCurrentItem(TAB_BROWSE));
        binding.navigationBar.remindersButton.setOnClickListener(v -> binding.pager.setCurrentItem(TAB_REMINDERS));

        // After recreation the pager restores its own page.
        if (savedInstanceState == null) {
            binding.pager.setCurrentItem(getIntent().getIntExtra(EXTRA_TAB, TAB_LIVE_NOW));
        }
        checkTabButton(binding.pager.getCurrentItem());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        binding.pager.setCurrentItem(intent.getIntExtra(EXTRA_TAB, TAB_LIVE_NOW));
        String category = intent.getStringExtra("category");
        if (!TextUtils.isEmpty(category) && tabFragments[TAB_BROWSE] != null) {
            ((GroupedCatalogListFragment) tabFragments[TAB_BROWSE]).selectCategory(category);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // BaseActivity leaves push modals to this screen. The push bundle is dropped once
        // handled, so the modal is not shown again on the next resume.
        final Intent intent = getIntent();
        final Bundle pushBundle = PushNotificationHandler.getPushBundle(intent);
        if (pushBundle != null && !TextUtils.isEmpty(pushBundle.getString("push_type"))
                && !TextUtils.isEmpty(pushBundle.getString("push_id"))) {
            getPushNotificationHandler().handlePushIntent(intent);
            intent.removeExtra("push_bundle");
            intent.removeExtra("extra");
        }

        // A "lot_id" (ReminderDialogFragment) scrolls Live Now to that lot, or opens it when it is
        // not in the list. It waits for the pager to lay out its pages.
        final long lotId = intent.getLongExtra("lot_id", -1);
        if (lotId > 0) {
            intent.removeExtra("lot_id");
            binding.pager.post(() -> {
                if (tabFragments[TAB_LIVE_NOW] != null) {
                    ((UniversalSlotsFragment) tabFragments[TAB_LIVE_NOW]).scrollToLot(this, lotId);
                }
            });
        }
    }

    /**
     * Help is Live Now's item (UniversalSlotsFragment handles it), shown on that tab only. Search
     * is Browse's and Reminders'; Browse refines all catalogs, or the one open (LotsCatalogGridFragment).
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        int tab = binding.pager.getCurrentItem();
        boolean catalogOpen = getSupportFragmentManager().findFragmentByTag(LotsCatalogGridFragment.CLASS_NAME) != null;
        menu.findItem(R.id.action_help).setVisible(tab == TAB_LIVE_NOW);
        menu.findItem(R.id.action_search).setVisible(tab != TAB_LIVE_NOW);
        menu.findItem(R.id.action_filter).setVisible(tab == TAB_BROWSE && !catalogOpen);
        menu.findItem(R.id.action_filter_catalog).setVisible(tab == TAB_BROWSE && catalogOpen);
        return super.onPrepareOptionsMenu(menu);
    }

    private void checkTabButton(int position) {
        switch (position) {
            case TAB_LIVE_NOW:
                binding.navigationBar.liveNowButton.setChecked(true);
                break;
            case TAB_BROWSE:
                binding.navigationBar.browseCatalogsButton.setChecked(true);
                break;
            case TAB_REMINDERS:
                binding.navigationBar.remindersButton.setChecked(true);
                break;
        }
    }

    private class TabsAdapter extends FragmentPagerAdapter {

        TabsAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case TAB_BROWSE:
                    GroupedCatalogListFragment browseFragment = new GroupedCatalogListFragment();
                    Bundle args = new Bundle();
                    args.putString("category", getIntent().getStringExtra("category"));
                    browseFragment.setArguments(args);
                    return browseFragment;
                case TAB_REMINDERS:
                    return new LotsReminderGridFragment();
                default:
                    return new UniversalSlotsFragment();
            }
        }

        /**
         * Keeps the instance the pager uses, also one the fragment manager restored.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            tabFragments[position] = (Fragment) super.instantiateItem(container, position);
            return tabFragments[position];
        }

        /**
         * Called for the current page each time the pager settles; its fragment names the title.
         */
        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            if (!VerticalUtil.shouldShowAppBrandingAsTitle()) {
                setTitle(((NavigationFragment) object).getTitle(NavigationActivity.this));
            }
        }

        @Override
        public int getCount() {
            return tabFragments.length;
        }
    }
}
