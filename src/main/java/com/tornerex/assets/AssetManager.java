/*
 * A lazily created singleton that caches the parsed assets. The constructor restores the stored
 * JSON string through Gson, and update replaces both the parsed copy and the stored string. The
 * getters read straight from the parsed AssetsContainer, so every getter except getAssets requires
 * that assets exist, either stored earlier or passed to update.
 */
package com.tornerex.assets;

import com.google.gson.JsonObject;
import com.tornerex.models.containers.AssetsContainer;
import com.tornerex.utils.GsonUtil;
import com.tornerex.utils.SharedPreferencesUtil;

import java.util.Map;

/**
 * Holds the client assets from GET assets.json. The last ones received are kept in the
 * preferences and read back when the process starts again.
 */
public class AssetManager {

    /**
     * Created on the first getInstance call, so the constructor's preference read and JSON parse
     * happen then, on the caller's thread.
     */
    private static AssetManager sInstance;

    private AssetsContainer mAssets;

    private AssetManager() {
        String assets = SharedPreferencesUtil.getAssets();
        if (assets != null) {
            mAssets = GsonUtil.getGson().fromJson(assets, AssetsContainer.class);
        }
    }

    /**
     * synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized AssetManager getInstance() {
        if (sInstance == null) {
            sInstance = new AssetManager();
        }
        return sInstance;
    }

    public void update(JsonObject assets) {
        // Parsed before storing, so JSON that Gson cannot map throws here and leaves the stored
        // copy as it was.
        mAssets = GsonUtil.getGson().fromJson(assets, AssetsContainer.class);
        SharedPreferencesUtil.setAssets(assets.toString());
    }

    /**
     * Null until assets were received once.
     */
    public AssetsContainer getAssets() {
        return mAssets;
    }

    /**
     * Null when the assets have no "variants".
     */
    public AssetsContainer.Variants getVariants2() {
        return mAssets.getVariants();
    }

    public AssetsContainer.Variants getVariants() {
        return getVariants2();
    }

    public AssetsContainer.ClientConfig getClientConfig() {
        return mAssets.getClientConfig();
    }

    public AssetsContainer.InvitationsCopy getInvitationsCopy() {
        return mAssets.getInvitationsCopy();
    }

    public AssetsContainer.Onboarding getOnboarding() {
        return mAssets.getOnboarding();
    }

    public AssetsContainer.PaymentNag getPaymentNag() {
        return mAssets.getPaymentNag();
    }

    public AssetsContainer.Upgrades getUpgrades() {
        return mAssets.getUpgrades();
    }

    public String getPathToShareImage() {
        return mAssets.getPathToShareImage();
    }

    public String getYouWon() {
        return mAssets.getYouWon();
    }

    public String getYouWonTitle() {
        return mAssets.getYouWonTitle();
    }

    public String getYouWonCta() {
        return mAssets.getYouWonCTA();
    }

    /**
     * False for a feature the assets do not name.
     */
    public boolean isFeatureEnabled(String feature) {
        Map<String, Boolean> features = mAssets.getFeatures();
        // Boolean.TRUE.equals also gives false for a null features map or a null value, and it
        // never unboxes null. For example, {"chat": null} gives false for "chat".
        return features != null && Boolean.TRUE.equals(features.get(feature));
    }
}
