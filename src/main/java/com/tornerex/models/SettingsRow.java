/*
 * Describes one row of a settings menu: identifier, title, action, optional url and icon, plus
 * count and unseen numbers. Rows are filled from JSON by Gson or built as the preset static rows.
 * getViewType decides how a row is drawn, using an explicitly set view type first and otherwise
 * mapping the action string. The class is Parcelable and stores the view type as its enum ordinal.
 * The preset rows are set up when the class is first initialised and take their titles from string
 * resources through the application context.
 */
package com.tornerex.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.tornerex.application.TornerexApplication;
import com.tornerex.jewelry.R;

import java.util.Locale;

public class SettingsRow implements Parcelable {

    /**
     * Keys for the preset rows, which the static block uses as both action and identifier. The
     * login, logout, help and settings values equal the matching Action strings.
     */
    public class Identifier {
        public static final String LOG_IN = "log_in";
        public static final String LOG_OUT = "log_out";
        public static final String SETTINGS = "settings";
        public static final String HELP = "help";
    }

    /**
     * Strings that getViewType compares against the row's action. TUTORIAL's value differs from
     * its name, so JSON must carry "settings_show_help" for that action.
     */
    public interface Action {
        String LINK = "link";
        String URL = "url";
        String SWITCH = "switch";
        String LOG_IN = "log_in";
        String LOG_OUT = "log_out";
        String HELP = "help";
        String SETTINGS = "settings";
        String INVITE = "invite";
        String CREDITS = "credits";
        String INVOICES = "invoices";
        String GO_TO_CATALOGS = "go_to_catalogs";
        String GO_TO_AUCTION_LIST = "go_to_auction_list";
        String GO_TO_AUCTION = "go_to_auction";
        String GO_TO_REMINDERS = "go_to_reminders";
        String PROFILE = "profile";
        String TUTORIAL = "settings_show_help";
        String SYSTEM = "system";
        String WALLET = "wallet";
        String GO_TO_LIVE_NOW = "go_to_livenow";
        String GO_TO_BROWSE = "go_to_browse";
    }

    /**
     * The parcel stores ordinals of these constants, so writer and reader must use the same
     * constant order.
     */
    public enum ViewType {
        SECTION, ROW, SMALL_ROW, CHECKBOX, EMPTY_VIEW, USER_VIEW
    }

    @SerializedName("identifier")
    private String identifier;
    @SerializedName("title")
    private String title;
    @SerializedName("action")
    private String action;
    @SerializedName("url")
    private String url;
    @SerializedName("resource")
    private String icon;

    @SerializedName("count")
    private int count;

    @SerializedName("unseen")
    private int unseen;

    /**
     * iconSelected and viewType carry no SerializedName, so Gson would bind them by their Java
     * field names; the preset rows set viewType directly in code.
     */
    private int iconSelected;

    private ViewType viewType;

    public SettingsRow() {
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getTitle() {
        return title;
    }

    public String getAction() {
        return action;
    }

    public String getUrl() {
        return url;
    }

    public int getCount() {
        return count;
    }

    public int getUnseen() {
        return unseen;
    }

    /**
     * Resets only the in-memory count; nothing here persists the change.
     */
    public void clearUnseen() {
        unseen = 0;
    }

    public String getIcon() {
        return icon;
    }

    public int getIconSelected() {
        return iconSelected;
    }

    /**
     * Resolves the type in a fixed priority: an explicit viewType wins, then the action chain from
     * top to bottom, then an identifier of "SECTION", and EMPTY_VIEW when nothing matches. For
     * example, a JSON row with action "switch" and no viewType gives CHECKBOX, and action
     * "profile" gives USER_VIEW. An action the chain does not test, such as "go_to_browse", falls
     * through to the identifier check and then to EMPTY_VIEW.
     */
    public ViewType getViewType() {
        ViewType type = ViewType.EMPTY_VIEW;

        // If view type is already set, return that
        if (viewType != null) {
            type = viewType;
        } else if (Action.URL.equals(action)) {
            type = ViewType.ROW;
        } else if (Action.LINK.equals(action)) {
            type = ViewType.ROW;
        } else if (Action.SWITCH.equals(action)) {
            type = ViewType.CHECKBOX;
        } else if (Action.LOG_IN.equals(action)) {
            type = ViewType.ROW;
        } else if (Action.LOG_OUT.equals(action)) {
            type = ViewType.ROW;
        } else if (Action.INVITE.equals(action)) {
            type = ViewType.ROW;
        } else if (Action.CREDITS.equals(action)) {
            type = ViewType.ROW;
        } else if (Action.INVOICES.equals(action)) {
            type = ViewType.ROW;
        } else if (Action.TUTORIAL.equals(action)) {
            type = ViewType.ROW;
        } else if (Action.GO_TO_AUCTION_LIST.equals(action)) {
            type = ViewType.ROW;
        } else if (Action.GO_TO_CATALOGS.equals(action)) {
            type = ViewType.ROW;
        } else if (Action.GO_TO_REMINDERS.equals(action)) {
            type = ViewType.ROW;
        } else if (Action.GO_TO_AUCTION.equals(action)) {
            type = ViewType.ROW;
        } else if (Action.PROFILE.equals(action)) {
            type = ViewType.USER_VIEW;
        } else if (Action.SYSTEM.equals(action)) {
            type = ViewType.ROW;
        }
        else if (Action.WALLET.equals(action)) {
            type = ViewType.ROW;
        }
        else if ("SECTION".equals(identifier)) {
            type = ViewType.SECTION;
        }

        return type;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // getViewType never returns null, so name() always has a constant to print; the output
        // reads identifier :: action :: title :: type.
        builder.append(getIdentifier())
                .append(" :: ")
                .append(getAction())
                .append(" :: ")
                .append(getTitle())
                .append(" :: ")
                .append(getViewType().name());
        // The url segment is added only when the url is neither null nor empty.
        if (!TextUtils.isEmpty(getUrl())) {
            builder.append(" :: ").append(getUrl());
        }
        return builder.toString();
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; a viewType slot of -1
     * restores null, so getViewType falls back to mapping the action.
     */
    private SettingsRow(Parcel in) {
        this.identifier = in.readString();
        this.title = in.readString();
        this.action = in.readString();
        this.url = in.readString();
        int tmpViewType = in.readInt();
        // Any value other than -1 indexes ViewType.values(), so it must be an ordinal that
        // writeToParcel wrote.
        this.viewType = tmpViewType == -1 ? null : ViewType.values()[tmpViewType];
        this.icon = in.readString();
        this.iconSelected = in.readInt();
        this.count = in.readInt();
        this.unseen = in.readInt();
    }

    /**
     * Preset instances configured in the static block below; every caller receives the same
     * object.
     */
    public static final SettingsRow LOG_IN_ROW = new SettingsRow();
    public static final SettingsRow LOG_OUT_ROW = new SettingsRow();
    public static final SettingsRow EMPTY_SETTINGS_ROW = new SettingsRow();
    public static final SettingsRow SETTINGS_ACTIVITY_ROW = new SettingsRow();
    public static final SettingsRow HELP_ROW = new SettingsRow();

    static {
        // Runs when the class is first initialised, so the application context must already be
        // available for the getString calls.
        Context context = TornerexApplication.getAppContext();
        LOG_IN_ROW.title = context.getString(R.string.sign_in);
        LOG_IN_ROW.viewType = SettingsRow.ViewType.ROW;
        LOG_IN_ROW.action = SettingsRow.Identifier.LOG_IN;
        LOG_IN_ROW.identifier = SettingsRow.Identifier.LOG_IN;

        // Only the view type is set here; title, action and identifier stay null, and getViewType
        // returns EMPTY_VIEW from the explicit field.
        EMPTY_SETTINGS_ROW.viewType = SettingsRow.ViewType.EMPTY_VIEW;

        SETTINGS_ACTIVITY_ROW.title = context.getString(R.string.settingsUpperCase);
        SETTINGS_ACTIVITY_ROW.viewType = SettingsRow.ViewType.SMALL_ROW;
        SETTINGS_ACTIVITY_ROW.action = SettingsRow.Identifier.SETTINGS;
        SETTINGS_ACTIVITY_ROW.identifier = SettingsRow.Identifier.SETTINGS;

        HELP_ROW.title = context.getString(R.string.helpUpperCase);
        HELP_ROW.viewType = SettingsRow.ViewType.SMALL_ROW;
        HELP_ROW.action = SettingsRow.Identifier.HELP;
        HELP_ROW.identifier = SettingsRow.Identifier.HELP;

        // Only the logout title is upper-cased in code, using the device's default locale; the
        // other titles are used exactly as they come from resources.
        LOG_OUT_ROW.title = context.getString(R.string.sign_out).toUpperCase(Locale.getDefault());
        LOG_OUT_ROW.viewType = SettingsRow.ViewType.SMALL_ROW;
        LOG_OUT_ROW.action = SettingsRow.Identifier.LOG_OUT;
        LOG_OUT_ROW.identifier = SettingsRow.Identifier.LOG_OUT;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.identifier);
        dest.writeString(this.title);
        dest.writeString(this.action);
        dest.writeString(this.url);
        // A null viewType is stored as -1 so the reader can tell it apart from ordinal 0, which is
        // SECTION.
        dest.writeInt(this.viewType == null ? -1 : this.viewType.ordinal());
        dest.writeString(this.icon);
        dest.writeInt(this.iconSelected);
        dest.writeInt(this.count);
        dest.writeInt(this.unseen);
    }

    public static final Parcelable.Creator<SettingsRow> CREATOR = new Parcelable.Creator<SettingsRow>() {
        @Override
        public SettingsRow createFromParcel(Parcel source) {
            return new SettingsRow(source);
        }

        @Override
        public SettingsRow[] newArray(int size) {
            return new SettingsRow[size];
        }
    };
}
