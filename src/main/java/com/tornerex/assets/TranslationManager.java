/*
 * A lazily created singleton that holds the latest TranslationContainer in memory only.
 * setTranslations replaces it, and the readers consult it. Nothing is persisted, so a new process
 * has no translations until they are set again.
 */
package com.tornerex.assets;

import com.tornerex.models.containers.TranslationContainer;

/**
 * The server's translations, replaced on every GET slots/universal.json.
 */
public class TranslationManager {

    private static TranslationManager sInstance;

    private TranslationContainer mTranslations;

    public static synchronized TranslationManager getInstance() {
        if (sInstance == null) {
            sInstance = new TranslationManager();
        }
        return sInstance;
    }

    public void setTranslations(TranslationContainer translations) {
        mTranslations = translations;
    }

    public boolean hasTranslations() {
        return mTranslations != null;
    }

    /**
     * False while no translations were received.
     */
    public boolean containsTranslation(String translationId) {
        return mTranslations != null && mTranslations.containsTranslation(translationId);
    }

    public String getTranslation(String translationId) {
        // Unlike containsTranslation, this does not check for null, so it needs hasTranslations()
        // to be true first; getCurrencyKey likewise.
        return mTranslations.getTranslation(translationId);
    }

    public String getCurrencyKey() {
        return mTranslations.getCurrencyKey();
    }
}
