/*
 * Translates layout identifiers into binding objects for inflated views, and translates layout tag
 * strings back into those identifiers. A caller can first turn a view's tag into a layout id with
 * getLayoutId, then pass that id with the view, or views, to getDataBinder to get the matching
 * ViewDataBinding subclass. Both lookups are fixed switch tables with no shared state, and each
 * tag handled by getLayoutId maps to an id that the single-view getDataBinder also handles.
 * Unknown input gives null from the binder lookups and 0 from the tag lookup.
 */
package android.databinding;

import android.view.View;

class DataBinderMapper {
    final static int TARGET_MIN_SDK = 19;

    public DataBinderMapper() {
    }

    /**
     * Picks the binding class for layoutId and attaches it to the given view together with
     * bindingComponent, so one call both chooses and builds the binding; the switch is the only
     * dispatch, so every layout that needs a binding must have its own case here. Because Java
     * case labels must be constant expressions, each R.layout value used must be a compile-time
     * constant or this class will not compile.
     */
    public ViewDataBinding getDataBinder(android.databinding.DataBindingComponent bindingComponent, View view, int layoutId) {
        // Stays null when no case matches, so an id outside the table, including 0 from a failed
        // tag lookup, comes back as null rather than throwing.
        android.databinding.ViewDataBinding binding = null;
        switch (layoutId) {
            // Most layouts are built through their class's static bind(view, component) method;
            // only view_auction_slot and view_product_rating use a constructor instead.
            case com.tornerex.jewelry.R.layout.activity_catalog_search_results: {
                binding = com.tornerex.databinding.ActivityCatalogSearchResultsBinding.bind(view, bindingComponent);
                break;
            }
            case com.tornerex.jewelry.R.layout.activity_edit_profile: {
                binding = com.tornerex.databinding.ActivityEditProfileBinding.bind(view, bindingComponent);
                break;
            }
            case com.tornerex.jewelry.R.layout.activity_lot_list_pager: {
                binding = com.tornerex.databinding.ActivityLotListPagerBinding.bind(view, bindingComponent);
                break;
            }
            case com.tornerex.jewelry.R.layout.activity_navigation: {
                binding = com.tornerex.databinding.ActivityNavigationBinding.bind(view, bindingComponent);
                break;
            }
            case com.tornerex.jewelry.R.layout.activity_registration: {
                binding = com.tornerex.databinding.ActivityRegistrationBinding.bind(view, bindingComponent);
                break;
            }
            case com.tornerex.jewelry.R.layout.fragment_dialog_dynamic: {
                binding = com.tornerex.databinding.FragmentDialogDynamicBinding.bind(view, bindingComponent);
                break;
            }
            case com.tornerex.jewelry.R.layout.fragment_filtered_slots: {
                binding = com.tornerex.databinding.FragmentFilteredSlotsBinding.bind(view, bindingComponent);
                break;
            }
            case com.tornerex.jewelry.R.layout.fragment_invite_a_friend_dialog: {
                binding = com.tornerex.databinding.FragmentInviteAFriendDialogBinding.bind(view, bindingComponent);
                break;
            }
            case com.tornerex.jewelry.R.layout.fragment_manage_credit_cards: {
                binding = com.tornerex.databinding.FragmentManageCreditCardsBinding.bind(view, bindingComponent);
                break;
            }
            case com.tornerex.jewelry.R.layout.fragment_rate_app_dialog: {
                binding = com.tornerex.databinding.FragmentRateAppDialogBinding.bind(view, bindingComponent);
                break;
            }
            case com.tornerex.jewelry.R.layout.fragment_registration: {
                binding = com.tornerex.databinding.FragmentRegistrationBinding.bind(view, bindingComponent);
                break;
            }
            case com.tornerex.jewelry.R.layout.fragment_reminder_confirmation_dialog: {
                binding = com.tornerex.databinding.FragmentReminderConfirmationDialogBinding.bind(view, bindingComponent);
                break;
            }
            case com.tornerex.jewelry.R.layout.list_item_manage_credit_card: {
                binding = com.tornerex.databinding.ListItemManageCreditCardBinding.bind(view, bindingComponent);
                break;
            }
            case com.tornerex.jewelry.R.layout.navigation_bar: {
                binding = com.tornerex.databinding.NavigationBarBinding.bind(view, bindingComponent);
                break;
            }
            case com.tornerex.jewelry.R.layout.popup_bid_confirmation: {
                binding = com.tornerex.databinding.PopupBidConfirmationBinding.bind(view, bindingComponent);
                break;
            }
            case com.tornerex.jewelry.R.layout.popup_signup: {
                binding = com.tornerex.databinding.PopupSignupBinding.bind(view, bindingComponent);
                break;
            }
            case com.tornerex.jewelry.R.layout.reminder_sliver_view: {
                binding = com.tornerex.databinding.ReminderSliverViewBinding.bind(view, bindingComponent);
                break;
            }
            case com.tornerex.jewelry.R.layout.view_auction_slot: {
                // This binding class is constructed from an array of root views, so the single
                // view is wrapped in a one-element array, letting the same constructor serve this
                // method and the array overload below.
                binding = new com.tornerex.databinding.ViewAuctionSlotBinding(bindingComponent, new View[]{view});
                break;
            }
            case com.tornerex.jewelry.R.layout.view_generic_banner: {
                binding = com.tornerex.databinding.ViewGenericBannerBinding.bind(view, bindingComponent);
                break;
            }
            case com.tornerex.jewelry.R.layout.view_product_rating: {
                binding = new com.tornerex.databinding.ViewProductRatingBinding(bindingComponent, new View[]{view});
                break;
            }
            case com.tornerex.jewelry.R.layout.view_product_size_chart: {
                binding = com.tornerex.databinding.ViewProductSizeChartBinding.bind(view, bindingComponent);
                break;
            }
            case com.tornerex.jewelry.R.layout.view_reminder_slot: {
                binding = com.tornerex.databinding.ViewReminderSlotBinding.bind(view, bindingComponent);
                break;
            }
        }
        return binding;
    }

    /**
     * Package-private overload for a layout handed over as several root views; the whole array
     * goes straight to the constructor, so its length and order are whatever the caller supplied.
     */
    android.databinding.ViewDataBinding getDataBinder(android.databinding.DataBindingComponent bindingComponent, View[] views, int layoutId) {
        android.databinding.ViewDataBinding binding = null;
        // Only the two layouts built from a View array in the single-view method appear here;
        // every other layout has no array-based path.
        switch(layoutId)  {
            case com.tornerex.jewelry.R.layout.view_auction_slot: {
                binding = new com.tornerex.databinding.ViewAuctionSlotBinding(bindingComponent, views);
                break;
            }
            case com.tornerex.jewelry.R.layout.view_product_rating: {
                binding = new com.tornerex.databinding.ViewProductRatingBinding(bindingComponent, views);
                break;
            }
        }
        // Returns null for any id not listed above, so passing activity_navigation's id with an
        // array gives null even though the single-view method handles that layout.
        return binding;
    }

    // Maps a layout tag to its layout id, or 0 when the tag is unknown
    int getLayoutId(String tag) {
        // Needed because a switch on a String throws NullPointerException when the value is null;
        // checking first turns a view with no tag into the same 0 result as an unknown tag.
        if (tag == null) {
            return 0;
        }
        // Matching is by exact, case-sensitive string equality, and each accepted tag has the form
        // "layout/" plus the layout name plus "_0". So "layout/popup_signup_0" yields
        // popup_signup's id, while "layout/popup_signup" or "Layout/popup_signup_0" match no case
        // and fall through to 0.
        switch (tag) {
            case "layout/activity_navigation_0":
                return com.tornerex.jewelry.R.layout.activity_navigation;
            case "layout/activity_catalog_search_results_0":
                return com.tornerex.jewelry.R.layout.activity_catalog_search_results;
            case "layout/reminder_sliver_view_0":
                return com.tornerex.jewelry.R.layout.reminder_sliver_view;
            case "layout/popup_signup_0":
                return com.tornerex.jewelry.R.layout.popup_signup;
            case "layout/fragment_dialog_dynamic_0":
                return com.tornerex.jewelry.R.layout.fragment_dialog_dynamic;
            case "layout/activity_edit_profile_0":
                return com.tornerex.jewelry.R.layout.activity_edit_profile;
            case "layout/activity_lot_list_pager_0":
                return com.tornerex.jewelry.R.layout.activity_lot_list_pager;
            case "layout/fragment_invite_a_friend_dialog_0":
                return com.tornerex.jewelry.R.layout.fragment_invite_a_friend_dialog;
            case "layout/fragment_manage_credit_cards_0":
                return com.tornerex.jewelry.R.layout.fragment_manage_credit_cards;
            case "layout/list_item_manage_credit_card_0":
                return com.tornerex.jewelry.R.layout.list_item_manage_credit_card;
            case "layout/fragment_rate_app_dialog_0":
                return com.tornerex.jewelry.R.layout.fragment_rate_app_dialog;
            case "layout/view_auction_slot_0":
                return com.tornerex.jewelry.R.layout.view_auction_slot;
            case "layout/navigation_bar_0":
                return com.tornerex.jewelry.R.layout.navigation_bar;
            case "layout/view_product_rating_0":
                return com.tornerex.jewelry.R.layout.view_product_rating;
            case "layout/fragment_filtered_slots_0":
                return com.tornerex.jewelry.R.layout.fragment_filtered_slots;
            case "layout/view_reminder_slot_0":
                return com.tornerex.jewelry.R.layout.view_reminder_slot;
            case "layout/fragment_reminder_confirmation_dialog_0":
                return com.tornerex.jewelry.R.layout.fragment_reminder_confirmation_dialog;
            case "layout/view_generic_banner_0":
                return com.tornerex.jewelry.R.layout.view_generic_banner;
            case "layout/fragment_registration_0":
                return com.tornerex.jewelry.R.layout.fragment_registration;
            case "layout/view_product_size_chart_0":
                return com.tornerex.jewelry.R.layout.view_product_size_chart;
            case "layout/activity_registration_0":
                return com.tornerex.jewelry.R.layout.activity_registration;
            case "layout/popup_bid_confirmation_0":
                return com.tornerex.jewelry.R.layout.popup_bid_confirmation;
        }
        // Reached for any non-null tag that matched no case above; 0 is the no-match value, and
        // getDataBinder turns it into a null binding.
        return 0;
    }
}
