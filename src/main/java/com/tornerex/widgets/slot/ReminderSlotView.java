/*
 * Shows a reminder card for a slot: its lot image, loaded through Picasso as a square image, and
 * its body text. setSlot fills the views from the slot's named elements. Clicks on the card are
 * forwarded, with the slot and its lot id, to a SlotClickListener. clear drops both the slot and
 * the listener, after which clicks do nothing until they are set again.
 */
package com.tornerex.widgets.slot;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.squareup.picasso.Picasso;
import com.tornerex.databinding.ViewReminderSlotBinding;
import com.tornerex.jewelry.R;
import com.tornerex.models.slot.Slot;
import com.tornerex.models.slot.element.ImageElement;
import com.tornerex.models.slot.element.TextElement;
import com.tornerex.utils.ImageUtils;

public class ReminderSlotView extends CardView implements View.OnClickListener {
    public static final String TAG = ReminderSlotView.class.getName();

    private Slot slot;

    private ViewReminderSlotBinding binding;

    private SlotClickListener slotClickListener;

    public ReminderSlotView(Context context) {
        super(context);
        initView(context);
    }

    public ReminderSlotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ReminderSlotView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // Inflates the data-bound layout with this card as parent and keeps the binding for
        // setSlot.
        binding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.view_reminder_slot, this, true);
    }

    public void clear() {
        this.slot = null;
        this.slotClickListener = null;
    }

    /**
     * The card's own click listener is installed only here, and this runs when the view is
     * inflated from layout XML.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored without a listener, a slot or slot metadata.
        if (slotClickListener != null && slot != null && slot.getMetadata() != null) {
            slotClickListener.onSlotClicked(slot, slot.getLotId());
        }
    }

    /**
     * Expects a non-null slot; the body and lot-image elements are both optional.
     */
    public void setSlot(Slot slot) {
        this.slot = slot;

        TextElement textElement = (TextElement) this.slot.getElement("body");
        ImageElement imageElement = (ImageElement) this.slot.getElement("lot-image");

        if (imageElement != null) {
            // Shows the placeholder until the square image loads, with no fade-in; the bitmap
            // config comes from ImageUtils.
            Picasso.with(getContext())
                    .load(ImageUtils.toSquareImageUrl(imageElement.getSource()))
                    .placeholder(com.tornerex.R.drawable.lot_placeholder)
                    .noFade()
                    .config(ImageUtils.getBitmapConfig())
                    .into(binding.lotImage);
        } else {
            binding.lotImage.setImageResource(com.tornerex.R.drawable.lot_placeholder);
        }

        // An absent body element blanks the text, so nothing is left over from a slot shown
        // earlier.
        if (textElement != null) {
            binding.upcomingText.setText(textElement.getText());
        } else {
            binding.upcomingText.setText("");
        }

    }

    public void setSlotClickListener(SlotClickListener slotClickListener) {
        this.slotClickListener = slotClickListener;
    }

    public interface SlotClickListener {
        void onSlotClicked(@NonNull Slot slot, long lotId);
    }
}
