/*
 * Maps a JSON configuration response onto nested plain objects with Gson. The objects cover
 * experiment flags, payment and upgrade prompts, onboarding and invitation copy, "you won"
 * strings, a share image path, a client time offset and a map of named features. Values are only
 * stored and exposed, never checked. When a key is absent, Gson leaves an object field null and a
 * primitive field false or 0. The nested classes do not refer to one another, so each can be read
 * on its own.
 */
package com.tornerex.models.containers;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

public final class AssetsContainer {

    @SerializedName("variants")
    private Variants variants;

    @SerializedName("payment_nag")
    private PaymentNag paymentNag;

    @SerializedName("onboarding")
    private Onboarding onboarding;

    @SerializedName("invitations")
    private InvitationsCopy invitations;

    @SerializedName("you_won")
    private String youWon;

    @SerializedName("you_won_cta")
    private String youWonCta;

    @SerializedName("you_won_title")
    private String youWonTitle;

    /**
     * The JSON key "tornerex_share" maps to a field with a different name, so keep the annotation
     * if the field is renamed.
     */
    @SerializedName("tornerex_share")
    private String pathToShareImage;

    @SerializedName("client_config")
    private ClientConfig clientConfig;

    /**
     * Looking up a feature name that the JSON lacked returns null rather than false, and unboxing
     * that null into a boolean throws NullPointerException.
     */
    @SerializedName("features")
    private Map<String, Boolean> features;

    @SerializedName("upgrades")
    private Upgrades upgrades;

    public Variants getVariants() {
        return variants;
    }

    public Onboarding getOnboarding() {
        return onboarding;
    }

    public PaymentNag getPaymentNag() {
        return paymentNag;
    }

    public InvitationsCopy getInvitationsCopy() {
        return invitations;
    }

    public String getYouWon() {
        return youWon;
    }

    public String getYouWonCTA() {
        return youWonCta;
    }

    public String getYouWonTitle() {
        return youWonTitle;
    }

    public String getPathToShareImage() {
        return pathToShareImage;
    }

    public ClientConfig getClientConfig() {
        return clientConfig;
    }

    public Map<String, Boolean> getFeatures() {
        return features;
    }

    public Upgrades getUpgrades() {
        return upgrades;
    }

    public static class ClientConfig {
        private long timeOffset;

        public void setTimeOffset(long offset) {
            timeOffset = offset;
        }

        public long getTimeOffset() {
            return timeOffset;
        }
    }

    public static class PaymentNag {
        @SerializedName("title")
        private String title;

        @SerializedName("text")
        private String text;

        @SerializedName("action")
        private String action;

        public String getTitle() {
            return title;
        }

        public String getText() {
            return text;
        }

        public String getAction() {
            return action;
        }
    }

    public static class Onboarding {
        @SerializedName("register")
        private Register register;

        /**
         * Unlike register, invite is public and has no getter, and Invite's fields are public too,
         * so callers read them directly.
         */
        @SerializedName("invite")
        public Invite invite;

        public Register getRegister() {
            return register;
        }

        public static class Register {
            @SerializedName("title")
            private String title;

            public String getTitle() {
                return title;
            }
        }

        public static class Invite {
            @SerializedName("title")
            public String title;

            @SerializedName("subtitle")
            public String subtitle;

            @SerializedName("header")
            public String header;

            @SerializedName("text")
            public String text;

            @SerializedName("button")
            public String button;
        }
    }

    public static class Variants {
        /**
         * The flags are protected rather than private, so subclasses and classes in this package
         * can read or change them without going through the getters.
         */
        @SerializedName("place_bid")
        protected boolean mPlaceBid;

        @SerializedName("android_pay")
        protected boolean mAndroidPay;

        @SerializedName("hide_variations_lot")
        protected boolean mHideVariationsLot;

        /**
         * The JSON key contains a hyphen, which no Java identifier can hold, so this annotation is
         * the only thing linking the key to the field.
         */
        @SerializedName("material-design")
        protected boolean mMaterialDesign;

        /**
         * The key "cache_catalog" differs from the field name, so the mapping depends on this
         * annotation.
         */
        @SerializedName("cache_catalog")
        protected boolean mCacheCatalogImages;

        @SerializedName("dismiss_pay_nag")
        protected boolean mDismissPayNag;

        @SerializedName("registration_email_only")
        protected boolean mRegistrationEmailOnly;

        @SerializedName("embedded_registration_flow_only")
        protected boolean mEmbeddedRegistrationFlowOnly;

        @SerializedName("embedded_registration_flow_skip")
        protected boolean mEmbeddedRegistrationFlowSkip;
        
        @SerializedName("anchored_reminders")
        protected boolean mAnchoredReminders;

        @SerializedName("first_bid_confirmation_popup")
        protected boolean mIsFirstBidConfirmationPopup;

        @SerializedName("bottom_banner")
        protected boolean mBottomBanner;

        @SerializedName("hide_msrp")
        protected boolean mHideMSRP;

        public boolean isDismissPayNag() {
            return mDismissPayNag;
        }

        public boolean isAndroidPay() {
            return mAndroidPay;
        }

        public boolean isHideVariationsLot() {
            return mHideVariationsLot;
        }

        public boolean isMaterialDesign() {
            return mMaterialDesign;
        }

        public boolean isCacheCatalogImages() {
            return mCacheCatalogImages;
        }

        public boolean isPlaceBid() {
            return mPlaceBid;
        }

        public boolean isAnchoredReminders() {
            return mAnchoredReminders;
        }

        /**
         * Returns true when any of the three flags is set. For example, registration_email_only
         * false with embedded_registration_flow_skip true gives true, so turning on either
         * embedded-flow flag also turns on email-only registration.
         */
        public boolean isRegistrationEmailOnly() {
            return mRegistrationEmailOnly || mEmbeddedRegistrationFlowSkip || mEmbeddedRegistrationFlowOnly;
        }
        
        public boolean isEmbeddedRegistrationFlowOnly() {
            return mEmbeddedRegistrationFlowOnly;
        }
        
        public boolean isEmbeddedRegistrationFlowSkip() {
            return mEmbeddedRegistrationFlowSkip;
        }

        public boolean isBottomBanner() {
            return mBottomBanner;
        }

        public boolean isHideMSRP() {
            return mHideMSRP;
        }
    }

    /**
     * should_prompt and must_update are separate booleans and both read false when absent. The
     * four strings are null when their keys are missing.
     */
    public static class Upgrades {
        @SerializedName("should_prompt")
        private boolean shouldPrompt;
        @SerializedName("must_update")
        private boolean mustUpdate;
        @SerializedName("title")
        private String title;
        @SerializedName("message")
        private String message;
        @SerializedName("accept_text")
        private String acceptText;
        @SerializedName("reject_text")
        private String rejectText;

        public boolean getShouldPrompt() {
            return shouldPrompt;
        }

        public boolean getMustUpdate() {
            return mustUpdate;
        }

        public String getTitle() {
            return title;
        }

        public String getMessage() {
            return message;
        }

        public String getAcceptText() {
            return acceptText;
        }

        public String getRejectText() {
            return rejectText;
        }
    }

    /**
     * Invitation copy is read through public fields with no getters. steps keeps the order of the
     * JSON array and is null when the key is missing.
     */
    public static class InvitationsCopy {
        @SerializedName("hook")
        public String hook;
        @SerializedName("twitter_hook")
        public String twitterHook;
        @SerializedName("title")
        public String title;
        @SerializedName("description")
        public String description;
        @SerializedName("view_title")
        public String viewTitle;
        @SerializedName("steps")
        public List<Step> steps;
        @SerializedName("modal_title")
        public String modalTitle;
        @SerializedName("modal_description")
        public String modalDescription;

        public static class Step {
            @SerializedName("header")
            public String header;
            @SerializedName("body")
            public String body;
        }
    }
}
