/*
 * Lists the user's mailing addresses in a RecyclerView and lets them pick, edit, add or swipe away
 * an address. The arguments carry chooser mode plus the activity's extras, including any passed
 * address list. onActivityCreated builds the adapter from that list and requests the stored
 * addresses, which arrive through the onMailingAddress subscriber and replace it. A swipe removes
 * the row at once, but the delete request is sent only when the undo snackbar closes without undo.
 * The editor is pushed on the back stack, and when the stack empties the list is requested again.
 */
package com.tornerex.payflow;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.support.v7.widget.helper.ItemTouchUIUtil;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemClick;
import butterknife.Optional;

import com.tornerex.fragments.BaseFragment;
import com.tornerex.jewelry.R;
import com.tornerex.network.TornerexRestApi;
import com.tornerex.payflow.model.MailingAddress;
import com.tornerex.services.rest.objects.ErrorResponse;
import com.tornerex.utils.Logger;
import com.tornerex.utils.VerticalUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ManageAddressesFragment extends BaseFragment implements FragmentManager.OnBackStackChangedListener, MailingAddressAdapter.AddressSelectedListener {
    public static final String TAG = ManageAddressesFragment.class.getName();
    private static final String CHOOSER_MODE_EXTRA = TAG + ".chooser_mode";
    @BindView(R.id.recycler_address)
    RecyclerView mRecyclerView;
    @BindView(R.id.progress_bar)
    ProgressBar mProgressBar;
    private List<MailingAddress> addresses;
    private boolean chooserMode;
    private ItemTouchHelper itemTouchHelper;
    /**
     * On success, setLoading(isVisible()) shows the spinner and refetches only while the fragment
     * is visible; when hidden it does nothing. On failure the spinner is hidden and the error
     * logged.
     */
    private Callback<List<MailingAddress>> deleteAddressCallback = new Callback<List<MailingAddress>>() {
        @Override
        public void onResponse(Call<List<MailingAddress>> call, Response<List<MailingAddress>> response) {
            setLoading(isVisible());
        }

        @Override
        public void onFailure(Call<List<MailingAddress>> call, Throwable t) {
            mProgressBar.setVisibility(View.GONE);
            Logger.error("Error deleting address", t);
        }
    };
    private MailingAddressAdapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Zero drag flags turn off reordering, and LEFT | RIGHT allows a swipe in either direction.
     */
    private ItemTouchHelper.Callback swipeCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            return false;
        }

        @Override
        public void onSwiped(final RecyclerView.ViewHolder viewHolder, int direction) {
            // The position and address are captured before removal, so the undo action can put the
            // same address back at the same index.
            final int position = viewHolder.getAdapterPosition();
            final MailingAddress removedAddress = adapter.getAddress(position);
            adapter.removeAddress(position);
            Snackbar.make(viewHolder.itemView, R.string.address_deleted, Snackbar.LENGTH_LONG)
                    .setAction(R.string.undo, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            adapter.insertAddress(position, removedAddress);
                        }
                    })
                    .setCallback(new Snackbar.Callback() {
                        @Override
                        public void onDismissed(Snackbar snackbar, int event) {
                            super.onDismissed(snackbar, event);
                            if (event == DISMISS_EVENT_ACTION) {
                                return;
                            }
                            TornerexRestApi.INSTANCE.deleteMailingAddress(removedAddress).enqueue(deleteAddressCallback);

                        }
                    })
                    .show();
        }

        // These four overrides apply the default swipe UI to the holder's main layout instead of
        // the whole item view, so only that inner layout slides. Each override casts to
        // AddressViewHolder, so the adapter must produce only that holder type.
        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            ItemTouchUIUtil uiUtil = getDefaultUIUtil();
            View view = ((MailingAddressAdapter.AddressViewHolder) viewHolder).getMainLayout();
            uiUtil.clearView(view);
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            // ItemTouchHelper passes null when a swipe ends, so only a newly selected row is
            // handed to onSelected.
            if (viewHolder != null) {
                View view = ((MailingAddressAdapter.AddressViewHolder) viewHolder).getMainLayout();
                ItemTouchUIUtil uiUtil = getDefaultUIUtil();
                uiUtil.onSelected(view);
            }
        }

        @Override
        public void onChildDraw(Canvas c, RecyclerView recyclerView,
                                RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
            ItemTouchUIUtil uiUtil = getDefaultUIUtil();
            View view = ((MailingAddressAdapter.AddressViewHolder) viewHolder).getMainLayout();
            uiUtil.onDraw(c, recyclerView, view, dX, dY, actionState, isCurrentlyActive);
        }

        @Override
        public void onChildDrawOver(Canvas c, RecyclerView recyclerView,
                                    RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState,
                                    boolean isCurrentlyActive) {
            ItemTouchUIUtil uiUtil = getDefaultUIUtil();
            View view = ((MailingAddressAdapter.AddressViewHolder) viewHolder).getMainLayout();
            uiUtil.onDrawOver(c, recyclerView, view, dX, dY, actionState, isCurrentlyActive);
        }
    };

    public ManageAddressesFragment() {
    }

    public static ManageAddressesFragment newInstance(boolean chooserMode, Bundle extraArgs) {
        ManageAddressesFragment fragment = new ManageAddressesFragment();
        Bundle arguments = new Bundle();
        arguments.putBoolean(CHOOSER_MODE_EXTRA, chooserMode);

        // The activity's intent extras are merged in here, which is how the address list and
        // payment summary reach onActivityCreated.
        if (extraArgs != null) {
            arguments.putAll(extraArgs);
        }

        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener is registered here and removed in onDestroy, so onBackStackChanged fires
        // for the fragment's whole lifetime, including while the editor has replaced this view.
        getFragmentManager().addOnBackStackChangedListener(this);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_manage_addresses, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle arguments = getArguments();

        ArrayList<MailingAddress> mailingAddresses = arguments.getParcelableArrayList("com.tornerex.mailing_ddresses");

        // A non-empty passed list means the user is choosing an address, so the title becomes
        // choose_address.
        int titleResId = mailingAddresses != null && !mailingAddresses.isEmpty() ?
                R.string.choose_address : R.string.manage_addresses;
        if (!VerticalUtil.shouldShowAppBrandingAsTitle()) {
            getActivity().setTitle(titleResId);
        }

        chooserMode = arguments.getBoolean(CHOOSER_MODE_EXTRA);

        // adapter is null on the first run and again after onDestroyView. A rebuilt view therefore
        // starts from the argument list and refetches, and addresses points at that list until the
        // fetch returns.
        if (adapter == null) {
            addresses = mailingAddresses;
            adapter = new MailingAddressAdapter(getActivity(), mailingAddresses);
            adapter.setAddressSelectedListener(this);
            mRecyclerView.setAdapter(adapter);
            setLoading(true);
        }

        if (layoutManager == null) {
            layoutManager = new LinearLayoutManager(getActivity());
            mRecyclerView.setLayoutManager(layoutManager);
        }

        mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        itemTouchHelper = new ItemTouchHelper(swipeCallback);
        itemTouchHelper.attachToRecyclerView(mRecyclerView);

    }

    @Override
    public void onDestroyView() {
        // Detaching and dropping these lets onActivityCreated create a fresh adapter and layout
        // manager for the next view.
        if (mRecyclerView != null) {
            mRecyclerView.setItemAnimator(null);
            mRecyclerView.setAdapter(null);
            mRecyclerView = null;
        }
        layoutManager = null;
        adapter = null;
        super.onDestroyView();

    }

    @Override
    public void onDestroy() {
        getFragmentManager().removeOnBackStackChangedListener(this);
        super.onDestroy();
    }

    /**
     * Only true does anything: it shows the spinner and requests the addresses. With false the
     * spinner is left as it is, and onMailingAddress or onError hide it.
     */
    private void setLoading(boolean isLoading) {
        if (isLoading) {
            mProgressBar.setVisibility(View.VISIBLE);
            restServiceManager.getMailingAddress();
        }
    }

    @OnClick(R.id.addShippingAddressButton)
    public void onAddShippingAddressClicked(View view) {
        // null opens the editor for a new address.
        showAddressEditor(null);
    }

    @Override
    public void onAddressSelected(MailingAddress address, int position) {
        // In chooser mode the tapped index and the list go back as the activity result, and
        // onBackPressed then leaves the screen. Otherwise the address opens in the editor.
        if (chooserMode) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("com.tornerex.mailing_ddress_selection_index", position);
            // addresses holds the passed-in list until onMailingAddress replaces it. It is copied
            // into an ArrayList so it can travel as a parcelable extra next to the selected index.
            returnIntent.putParcelableArrayListExtra("com.tornerex.mailing_ddresses", new ArrayList<MailingAddress>(addresses));
            getActivity().setResult(Activity.RESULT_OK, returnIntent);
            getActivity().onBackPressed();
        } else {
            showAddressEditor(address);
        }
    }

    @OnItemClick(android.R.id.list)
    @Optional
    public void onEditShippingAddressClicked(AdapterView<?> parent, View view, int position, long id) {
        // Same flow as onAddressSelected, but for an AdapterView with id android.R.id.list.
        // @Optional lets binding succeed when the layout has no such view, and then this is never
        // called.
        MailingAddress address = addresses.get(position);
        if (chooserMode) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("com.tornerex.mailing_ddress_selection_index", position);
            returnIntent.putParcelableArrayListExtra("com.tornerex.mailing_ddresses", new ArrayList<MailingAddress>(addresses));
            getActivity().setResult(Activity.RESULT_OK, returnIntent);
            getActivity().onBackPressed();
        } else {
            showAddressEditor(address);
        }
    }

    private void showAddressEditor(MailingAddress address) {
        // replace, not add, so this list's view is destroyed. addToBackStack lets back return to
        // the list, and popping the last entry triggers the refetch in onBackStackChanged.
        getFragmentManager()
                .beginTransaction()
                .replace(R.id.main_frame,
                        MailingAddressFragment.newInstance(address, true, null),
                        MailingAddressFragment.className)
                .addToBackStack(MailingAddressFragment.className)
                .commit();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onError(ErrorResponse error) {
        mProgressBar.setVisibility(View.GONE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMailingAddress(List<MailingAddress> mailingAddresses) {
        mProgressBar.setVisibility(View.GONE);
        // Replacing addresses makes the chooser result and the index lookup in
        // onEditShippingAddressClicked use the fetched list instead of the passed one.
        addresses = mailingAddresses;
        adapter.replaceAddresses(addresses);
    }

    @Override
    public void onBackStackChanged() {
        // A count of 0 means the editor was popped and this list is on top again, so the addresses
        // are requested to show any save. Pushing the editor (count 1) does not refetch.
        if (getFragmentManager().getBackStackEntryCount() == 0) {
            restServiceManager.getMailingAddress();
        }
    }
}
