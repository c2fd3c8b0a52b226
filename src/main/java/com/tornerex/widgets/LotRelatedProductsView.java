/*
 * Shows a horizontal strip of related lots under a title. The constructors inflate the layout into
 * this vertical LinearLayout, and onFinishInflate binds the title, list and progress bar and gives
 * the list a horizontal layout manager. Callers then supply an adapter and call updateVisibility
 * once it has items, while bindLot stores a key that always ends up carrying a "-related" marker.
 */
package com.tornerex.widgets;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tornerex.adapters.SourcedLotCardArrayAdapter;
import com.tornerex.fragments.lotdetails.LotDetailsFragment;
import com.tornerex.jewelry.R;
import com.tornerex.models.Lot;

public class LotRelatedProductsView extends LinearLayout {
    @BindView(R.id.title)
    TextView mTitle;
    @BindView(R.id.lot_list)
    RecyclerView mLotList;
    @BindView(R.id.progress_bar)
    ProgressBar mProgressBar;

    protected SourcedLotCardArrayAdapter adapter;

    private Lot lot;
    private String relatedKey;

    public LotRelatedProductsView(Context context) {
        super(context);
        initView(context);
    }

    public LotRelatedProductsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LotRelatedProductsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // Inflating with attachToRoot true adds the layout's children directly under this view,
        // which is where the ids bound later are searched.
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.lot_related_products_view, this, true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);

        // Set list view
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        // A fixed size lets the RecyclerView skip re-measuring itself when the adapter's contents
        // change.
        mLotList.setHasFixedSize(true);
        mLotList.setLayoutManager(layoutManager);
    }

    public void bindLot(@NonNull Lot lot, @NonNull String relatedKey) {
        this.lot = lot;

        // An empty key leaves any earlier relatedKey in place. Otherwise the suffix is appended
        // only when it appears nowhere in the key: "rings" becomes "rings-related", and
        // "rings-related" is kept as is.
        if (!TextUtils.isEmpty(relatedKey)) {
            if (relatedKey.contains("-related"))
                this.relatedKey = relatedKey;
            else
                this.relatedKey = new StringBuilder(relatedKey).append("-related").toString();
        }
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void setTitle(int resId) {
        mTitle.setText(resId);
    }

    public void setAdapter(LotDetailsFragment.RelatedProductsListAdapter adapter) {
        this.adapter = adapter;
        mLotList.setAdapter(this.adapter);
    }

    public void updateVisibility() {
        // setAdapter must have run first, because the count comes from the adapter. With 2 items
        // the whole view is hidden; with 3 or more it is shown, the list is revealed and the
        // progress bar is hidden. The hidden branch leaves the child views as they were.
        if (adapter.getItemCount() < 3) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            mLotList.setVisibility(VISIBLE);
            mProgressBar.setVisibility(GONE);
        }
    }
}
