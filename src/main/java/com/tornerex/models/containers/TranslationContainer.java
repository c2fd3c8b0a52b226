/*
 * Stores translation strings keyed by id, along with a currency key. The map is never created here
 * and must be supplied through setTranslations. The getters tolerate a missing map, but put does
 * not. Equality and the hash code depend only on the translations, so currencyKey plays no part in
 * either.
 */
package com.tornerex.models.containers;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Map;

public final class TranslationContainer {

    private String currencyKey;

    private Map<String, String> translations;

    /**
     * This writes into the map that was passed to setTranslations. Before that call translations
     * is null, and put throws NullPointerException.
     */
    public void put(String id, String translation) {
        translations.put(id, translation);
    }

    @Nullable
    public String getTranslation(String translationId) {
        return translations == null ? null : translations.get(translationId);
    }

    public boolean containsTranslation(@NonNull String translationId) {
        return translations != null && translations.containsKey(translationId);
    }

    public void setTranslations(Map<String, String> translations) {
        this.translations = translations;
    }

    @Nullable
    public String getCurrencyKey() {
        return currencyKey;
    }

    public void setCurrencyKey(String currencyKey) {
        this.currencyKey = currencyKey;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TranslationContainer that = (TranslationContainer) o;

        // currencyKey is ignored here, so two containers with the same translations but different
        // currency keys are equal.
        return translations != null ? translations.equals(that.translations) : that.translations == null;

    }

    @Override
    public int hashCode() {
        return translations != null ? translations.hashCode() : 0;
    }


    @Override
    public String toString() {
        StringBuilder kvs = new StringBuilder();
        kvs.append("{");
        // Unlike the getters, this loop has no null check, so it throws NullPointerException when
        // no map has been set.
        for (String key : translations.keySet()) {
            kvs.append(key).append(": ").append(translations.get(key)).append("\n");
        }
        kvs.append("}");
        return "TranslationContainer{" +
                "mTranslations=" + kvs.toString() +
                '}';
    }
}
