package com.tornerex.activities;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.MenuItem;

import com.tornerex.databinding.ActivityLotListPagerBinding;
import com.tornerex.fragments.lotdetails.LotDetailsFragment;
import com.tornerex.jewelry.R;
import com.tornerex.models.Lot;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Pages through the lots a catalog grid has loaded, one LotDetailsFragment per lot, starting at
 * the tapped one. A lot opened from a page (related products) is put right after that page.
 */
public class LotListPagerActivity extends PubNubBoundActivity {

    private ActivityLotListPagerBinding binding;
    private LotPagerAdapter adapter;
    private ArrayList<Lot> lots;
    /**
     * View sources of the lots opened through openLot; the catalog's own lots use "catalog".
     */
    private final Map<Long, String> lotSources = new HashMap<>();

    /**
     * catalogId is taken as the catalog grid passes it; the pager only shows the lots it is given.
     */
    public static Intent createIntent(Context context, long lotId, List<Lot> lots, long catalogId) {
        Intent intent = new Intent(context, LotListPagerActivity.class);
        intent.putExtra("lot_id", lotId);
        intent.putParcelableArrayListExtra("lots", new ArrayList<>(lots));
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_lot_list_pager);
        // A drawer rebuilt after a sign-in on this screen keeps the up button.
        enableHomeAsUp();

        if (savedInstanceState != null) {
            lots = savedInstanceState.getParcelableArrayList("lots");
            @SuppressWarnings("unchecked")
            Map<Long, String> savedSources = (Map<Long, String>) savedInstanceState.getSerializable("lot_sources");
            lotSources.putAll(savedSources);
        } else {
            lots = getIntent().getParcelableArrayListExtra("lots");
        }
        adapter = new LotPagerAdapter(getSupportFragmentManager());
        binding.lotListPager.setAdapter(adapter);

        // After recreation the pager restores its own page.
        if (savedInstanceState == null) {
            long lotId = getIntent().getLongExtra("lot_id", -1);
            for (int i = 0; i < lots.size(); i++) {
                if (lots.get(i).getId() == lotId) {
                    binding.lotListPager.setCurrentItem(i, false);
                    break;
                }
            }
        }
    }

    public void openLot(Lot lot, String source) {
        int position = binding.lotListPager.getCurrentItem() + 1;
        lots.add(position, lot);
        lotSources.put(lot.getId(), source);
        adapter.notifyDataSetChanged();
        binding.lotListPager.setCurrentItem(position);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList("lots", lots);
        outState.putSerializable("lot_sources", new HashMap<>(lotSources));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * LotDetailsFragment starts the gallery from this activity, so the gallery's result (21) is
     * passed on here; each page matches its own request code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == LotGalleryActivity.RESULT_CURRENT_IMAGE) {
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    private class LotPagerAdapter extends FragmentStatePagerAdapter {

        LotPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Lot lot = lots.get(position);
            String source = lotSources.get(lot.getId());
            return LotDetailsFragment.newInstance(null, lot, source != null ? source : "catalog");
        }

        /**
         * openLot inserts a page, so every page is built again for its new position.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return lots.size();
        }
    }
}
