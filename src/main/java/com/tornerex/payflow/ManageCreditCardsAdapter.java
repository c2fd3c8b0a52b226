/*
 * Shows payment cards in a RecyclerView, each row with the card description and a brand icon
 * chosen from the card type. The adapter works on the list it was given, not a copy, so
 * setPaymentMethods and removeItem change that list in place. A removed card goes into
 * removedMethods at once, and a snackbar offers undo. Undo puts the card back at its old index and
 * takes it out of removedMethods, and getRemovedMethods returns that pending list.
 */
package com.tornerex.payflow;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.graphics.Color;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tornerex.databinding.ListItemManageCreditCardBinding;
import com.tornerex.jewelry.R;
import com.tornerex.payflow.model.PaymentMethod;

import java.util.ArrayList;

public class ManageCreditCardsAdapter extends RecyclerView.Adapter {

    private static final String TAG = ManageCreditCardsAdapter.class.getName();
    private Context context;
    private ArrayList<PaymentMethod> paymentMethods;
    private LayoutInflater inflater;
    private ListItemManageCreditCardBinding binding;
    private ArrayList<PaymentMethod> removedMethods;

    public ManageCreditCardsAdapter(Context context, ArrayList<PaymentMethod> paymentMethods) {
        this.context = context;
        this.paymentMethods = paymentMethods;
        inflater = LayoutInflater.from(this.context);
        removedMethods = new ArrayList<>();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCreditCardViewHolder(parent, viewType);
    }

    public CreditCardViewHolder createCreditCardViewHolder(ViewGroup parent, int viewType) {
        // This field keeps only the most recently inflated row; each holder binds its own root
        // again and uses that binding.
        binding = DataBindingUtil.inflate(inflater, R.layout.list_item_manage_credit_card, parent, false);
        return new CreditCardViewHolder(binding.getRoot());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((CreditCardViewHolder) holder, position);
    }

    public void bindViewHolder(CreditCardViewHolder holder, int position) {
        holder.binding.descriptionText.setText(paymentMethods.get(position).getDescription());

        // Type strings must match exactly, in lower case. A type outside the five cases leaves the
        // icon as it was, and a null type throws NullPointerException from the string switch.
        switch (paymentMethods.get(position).getCardType()) {
            case "visa":
                holder.binding.cardTypeIcon.setImageResource(com.tornerex.R.drawable.card_visa);
                break;
            case "mastercard":
                holder.binding.cardTypeIcon.setImageResource(com.tornerex.R.drawable.card_mastercard);
                break;
            case "american express":
                holder.binding.cardTypeIcon.setImageResource(com.tornerex.R.drawable.card_amex);
                break;
            case "discover":
                holder.binding.cardTypeIcon.setImageResource(com.tornerex.R.drawable.card_discover);
                break;
            case "jcb":
                holder.binding.cardTypeIcon.setImageResource(com.tornerex.R.drawable.card_jcb);
                break;
        }

    }

    @Override
    public int getItemCount() {
        return paymentMethods.size();
    }

    public void setPaymentMethods(ArrayList<PaymentMethod> paymentMethods) {
        // null is ignored. Otherwise the held list is emptied and refilled in place, so a list
        // shared with the constructor's caller changes too.
        if (paymentMethods != null) {
            this.paymentMethods.clear();
            this.paymentMethods.addAll(paymentMethods);
            notifyDataSetChanged();
        }
    }

    public ArrayList<PaymentMethod> getRemovedMethods() {
        return removedMethods;
    }

    public void removeItem(final RecyclerView.ViewHolder viewHolder, RecyclerView recyclerView) {

        // Example: with [A, B, C, D] and C swiped at 2, the snackbar text is read from the row
        // before removal, the list becomes [A, B, D] and removedMethods [C]. Undo then inserts C
        // back at 2 and empties removedMethods.
        int pos = viewHolder.getAdapterPosition();
        CreditCardViewHolder creditCardViewHolder = (CreditCardViewHolder) viewHolder;
        final PaymentMethod removedItem = paymentMethods.get(viewHolder.getAdapterPosition());

        // showing snack bar with Undo option
        Snackbar snackbar = Snackbar
                .make(recyclerView, context.getString(R.string.deleting) + " " + creditCardViewHolder.binding.descriptionText.getText().toString(), Snackbar.LENGTH_LONG);
        snackbar.setAction(R.string.undo, new UndoClickListener(pos, removedItem));
        snackbar.setActionTextColor(Color.CYAN);
        snackbar.show();

        // remove the item from recycler view
        paymentMethods.remove(pos);
        removedMethods.add(removedItem);
        notifyItemRemoved(pos);

    }

    public class CreditCardViewHolder extends RecyclerView.ViewHolder {

        ListItemManageCreditCardBinding binding;

        public CreditCardViewHolder(View itemView) {
            super(itemView);
            binding = DataBindingUtil.bind(itemView);
        }
    }

    /**
     * Keeps the index and card captured at removal time, so undo restores that exact pair.
     */
    private class UndoClickListener implements View.OnClickListener {

        private int position;
        private PaymentMethod paymentMethod;

        private UndoClickListener(int position, PaymentMethod paymentMethod) {
            this.position = position;
            this.paymentMethod = paymentMethod;
        }

        @Override
        public void onClick(View view) {
            // reinsert the card back at the position from which it was deleted.
            paymentMethods.add(position, paymentMethod);
            // remove the card from the removedMethods list.
            removedMethods.remove(paymentMethod);
            notifyItemInserted(position);
        }
    }

}
