package com.tornerex.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MenuItem;

import com.tornerex.fragments.lotdetails.LotDetailsFragment;
import com.tornerex.fragments.lotdetails.LotDetailsSlotFragment;
import com.tornerex.jewelry.R;
import com.tornerex.models.slot.Slot;
import com.tornerex.models.slot.SlotMetadata;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A lot's details in R.id.main_frame: LotDetailsFragment for a lot id, or LotDetailsSlotFragment
 * for a live slot or a reminder sliver, which then follows the slot's PubNub channel.
 */
public class LotActivity extends PubNubBoundActivity {

    private static final String TAG = LotActivity.class.getName();

    public static Intent createIntent(Context context, long lotId, String title, String source, int thumbnailPosition) {
        return createIntent(context, lotId, title, source, thumbnailPosition, false);
    }

    /**
     * The arguments after the title go to LotDetailsFragment.newInstance in its own order.
     */
    public static Intent createIntent(Context context, long lotId, String title, String source,
                                      int thumbnailPosition, boolean lotAlreadyFetched) {
        Intent intent = new Intent(context, LotActivity.class);
        intent.putExtra("lot_id", lotId);
        intent.putExtra("title", title);
        intent.putExtra("source", source);
        intent.putExtra("thumbnail_position", thumbnailPosition);
        intent.putExtra("lot_already_fetched", lotAlreadyFetched);
        return intent;
    }

    /**
     * scrollToTab and parentLotId are taken as the slot list passes them; LotDetailsSlotFragment
     * has no use for them.
     */
    public static Intent createSlotIntent(Context context, String channel, Slot slot, List<String> groups,
                                          String currency, String scrollToTab, long parentLotId,
                                          String source, HashMap<String, Object> params) {
        Intent intent = slotIntent(context, channel, groups, currency, source);
        intent.putExtra("slot", slot);
        intent.putExtra("params", params);
        return intent;
    }

    public static Intent createReminderIntent(Context context, String channel, String currency,
                                              SlotMetadata.Reminder reminder, List<String> groups,
                                              String source) {
        Intent intent = slotIntent(context, channel, groups, currency, source);
        intent.putExtra("reminder", reminder);
        return intent;
    }

    private static Intent slotIntent(Context context, String channel, List<String> groups,
                                     String currency, String source) {
        Intent intent = new Intent(context, LotActivity.class);
        intent.putExtra("channel", channel);
        intent.putStringArrayListExtra("groups", new ArrayList<>(groups));
        intent.putExtra("currency", currency);
        intent.putExtra("source", source);
        return intent;
    }

    public static void start(Context context, long lotId, String title, String source, int thumbnailPosition) {
        context.startActivity(createIntent(context, lotId, title, source, thumbnailPosition));
    }

    public static void start(Context context, long lotId, String title, String source,
                             int thumbnailPosition, boolean lotAlreadyFetched) {
        context.startActivity(createIntent(context, lotId, title, source, thumbnailPosition, lotAlreadyFetched));
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.toolbar_as_actionbar_simple_frame_layout);
        // A drawer rebuilt after a sign-in on this screen keeps the up button.
        enableHomeAsUp();

        // After recreation the fragment manager restores the fragment.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            Slot slot = intent.getParcelableExtra("slot");
            SlotMetadata.Reminder reminder = intent.getParcelableExtra("reminder");
            LotDetailsFragment fragment;
            if (slot != null) {
                fragment = LotDetailsSlotFragment.newInstance(intent.getStringExtra("channel"),
                        intent.getStringArrayListExtra("groups"), intent.getStringExtra("currency"), slot,
                        intent.getStringExtra("source"), (HashMap<String, Object>) intent.getSerializableExtra("params"));
            } else if (reminder != null) {
                fragment = LotDetailsSlotFragment.newInstance(intent.getStringExtra("channel"),
                        intent.getStringArrayListExtra("groups"), intent.getStringExtra("currency"), reminder,
                        intent.getStringExtra("source"));
            } else {
                fragment = LotDetailsFragment.newInstance(null, intent.getLongExtra("lot_id", -1), null,
                        intent.getStringExtra("source"), intent.getIntExtra("thumbnail_position", 0), true,
                        intent.getBooleanExtra("lot_already_fetched", false));
            }
            getSupportFragmentManager().beginTransaction().add(R.id.main_frame, fragment, TAG).commit();
        }
    }

    @Override
    protected String getActionBarTitle() {
        return getIntent().getStringExtra("title");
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
     * passed on here; the fragment matches its own request code.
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
}
