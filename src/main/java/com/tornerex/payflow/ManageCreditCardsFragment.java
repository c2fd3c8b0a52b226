/*
 * Shows the user's saved payment methods in a list where rows can be swiped away, and lets the
 * user add a card. Each onResume registers the fragment with restServiceManager and asks for the
 * methods. The PaymentMethodsInfo reply, delivered on the main thread, replaces the list, pushes
 * it into the adapter and attaches swipe handling. A swipe only asks the adapter to remove the
 * row. The delete requests go out in onPause, one for each method the adapter reports as removed.
 * The add button opens AddCreditCardActivity for a result.
 */
package com.tornerex.payflow;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tornerex.databinding.FragmentManageCreditCardsBinding;
import com.tornerex.fragments.BaseFragment;
import com.tornerex.jewelry.R;
import com.tornerex.payflow.model.PaymentMethod;
import com.tornerex.payflow.model.PaymentMethodsInfo;

import java.util.ArrayList;
import java.util.UUID;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ManageCreditCardsFragment extends BaseFragment {
    public static final String tag = ManageCreditCardsFragment.class.getName();
    FragmentManageCreditCardsBinding binding;
    ManageCreditCardsAdapter adapter;
    private ArrayList<PaymentMethod> paymentMethods;

    /**
     * The fragment's arguments are a new Bundle filled from the caller's entries, so a null bundle
     * simply gives empty arguments.
     */
    public static ManageCreditCardsFragment newInstance(Bundle bundle) {
        ManageCreditCardsFragment manageCreditCardsFragment = new ManageCreditCardsFragment();

        Bundle creatingBundle = new Bundle();
        if (bundle != null) {
            creatingBundle.putAll(bundle);
        }
        manageCreditCardsFragment.setArguments(creatingBundle);

        return manageCreditCardsFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts empty so createView can give the adapter a non-null list even before the first
        // server reply arrives.
        paymentMethods = new ArrayList<>();
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(
                inflater, R.layout.fragment_manage_credit_cards, container, false);
        View view = binding.getRoot();

        binding.creditCardsRecyclerView.setLayoutManager(
                new LinearLayoutManager(getContext()));

        // The adapter field outlives the view, so a rebuilt view reuses the same adapter and only
        // hands it the current list.
        if (adapter == null) {
            adapter = new ManageCreditCardsAdapter(getContext(), paymentMethods);
        } else {
            adapter.setPaymentMethods(paymentMethods);
        }
        binding.creditCardsRecyclerView.setAdapter(adapter);

        binding.addCreditCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the add-card screen with no payment summary attached.
                startActivityForResult(
                        AddCreditCardActivity
                                .newIntent(getActivity(), null),
                        42);
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering before the fetch lets the PaymentMethodsInfo reply reach
        // onPaymentMethodsInfo. Fetching on every resume means a card added on the add-card screen
        // shows up when the user returns.
        restServiceManager.registerHandler(this);
        restServiceManager.getPaymentMethods();
    }

    @Override
    public void onPause() {
        super.onPause();

        if (adapter != null) {
            // Payment methods the user swiped away and did not restore are deleted here
            ArrayList<PaymentMethod> paymentMethods = adapter.getRemovedMethods();

            // A null result deletes nothing; otherwise each removed method gets its own delete
            // request.
            if (paymentMethods != null) {
                for (int i = 0; i < paymentMethods.size(); i++) {
                    restServiceManager.deletePaymentMethod(paymentMethods.get(i));
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPaymentMethodsInfo(PaymentMethodsInfo paymentMethodsInfo) {
        // Copies the event's list so later changes made through the adapter do not touch the
        // event's own list.
        paymentMethods = new ArrayList<>(paymentMethodsInfo.getPaymentMethods());
        for (int i = 0; i < paymentMethods.size(); i++) {
            Log.d(tag, "Payment Methods: " + paymentMethods.get(i).getDescription());
        }
        // If the view is not built yet, the new list waits in the field and createView hands it to
        // the adapter.
        if (adapter != null) {
            adapter.setPaymentMethods(paymentMethods);
            Log.d(tag, "manageCreditcardsAdapter: " + adapter);
            adapter.notifyDataSetChanged();

            // Swipe handling is attached only after data has arrived, so rows cannot be swiped
            // before the first reply.
            CreditCardItemTouchHelper creditCardItemTouchHelper = new CreditCardItemTouchHelper(adapter);
            ItemTouchHelper itemTouchHelper = new ItemTouchHelper(creditCardItemTouchHelper);
            itemTouchHelper.attachToRecyclerView(binding.creditCardsRecyclerView);
        }
    }

    @Override
    public void onError2(UUID requestId, String url, Parcelable customData) {
        super.onError2(requestId, url, customData);
    }

    /**
     * The flags name up and down as drag directions, but onMove returns false, so no reordering
     * happens. A left or right swipe removes the row.
     */
    private class CreditCardItemTouchHelper extends ItemTouchHelper.SimpleCallback {
        ManageCreditCardsAdapter adapter;

        public CreditCardItemTouchHelper(ManageCreditCardsAdapter adapter) {
            super(ItemTouchHelper.UP | ItemTouchHelper.DOWN,
                    ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);

            this.adapter = adapter;
        }

        @Override
        public boolean onMove(
                RecyclerView recyclerView,
                RecyclerView.ViewHolder viewHolder,
                RecyclerView.ViewHolder target) {
            return false;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
            // Remove the swiped card from the adapter
            adapter.removeItem(viewHolder, binding.creditCardsRecyclerView);
        }
    }
}
