package com.tornerex.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tornerex.datasets.SearchParameterManager;
import com.tornerex.fragments.LotsCatalogGridFragment;
import com.tornerex.jewelry.R;

/**
 * One catalog's lots (LotsCatalogGridFragment) in R.id.main_frame, outside the home screen's
 * Browse tab, e.g. from a push with a catalog_id.
 */
public class CatalogActivity extends UpButtonAsBackActivity {

    /**
     * Category and position go to the grid's arguments and may be null; analyticsSource is taken
     * as callers pass it, the grid names its own source.
     */
    public static Intent createIntent(Context context, String catalogId, String catalogTitle,
                                      String catalogCategory, Integer categoryPosition, String analyticsSource) {
        Intent intent = new Intent(context, CatalogActivity.class);
        intent.putExtra("catalog_id", catalogId);
        intent.putExtra("title", catalogTitle);
        intent.putExtra("category", catalogCategory);
        intent.putExtra("position", categoryPosition);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.toolbar_as_actionbar_simple_frame_layout);

        // After recreation the fragment manager restores the grid.
        if (savedInstanceState == null) {
            String catalogId = getIntent().getStringExtra("catalog_id");
            String catalogTitle = getIntent().getStringExtra("title");
            // As when a catalog is opened in the Browse tab: the grid's refine works on this
            // catalog only.
            SearchParameterManager.getInstance().destroy();
            SearchParameterManager.getInstance().addCatalogParameter("catalog_id", catalogId, catalogTitle);

            getSupportFragmentManager().beginTransaction()
                    .add(R.id.main_frame, LotsCatalogGridFragment.newInstance(catalogId, catalogTitle,
                            getIntent().getStringExtra("category"), (Integer) getIntent().getSerializableExtra("position")),
                            LotsCatalogGridFragment.CLASS_NAME)
                    .commit();
        }
    }

    @Override
    public String getScreenTitle() {
        return getIntent().getStringExtra("title");
    }
}
