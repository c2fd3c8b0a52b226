/*
 * Flattens nested translation JSON into one map of dotted keys, walking objects recursively and
 * storing each primitive leaf as a string under the path of keys that leads to it.
 */
package com.tornerex.deserializer;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.tornerex.exceptions.TornerexException;
import com.tornerex.models.containers.TranslationContainer;
import com.tornerex.utils.AnalyticsUtil;

import java.lang.reflect.Type;
import java.util.Map;

public final class TranslationContainerDeserializer implements JsonDeserializer {
	@Override
	public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
		return deserializeContainer(json, typeOfT, context);
	}

	public TranslationContainer deserializeContainer(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
		TranslationContainer container = new TranslationContainer();
		container.setTranslations(new ArrayMap<String, String>());

		return collectTranslations(container, "", json);
	}


	private String joinKey(String prefix, String key) {
		// An empty prefix leaves the key as it is, so top-level entries carry no leading dot: ("",
		// "bid") gives "bid" and ("bid", "button") gives "bid.button".
		return (TextUtils.isEmpty(prefix) ? "" : prefix+".") + key;
	}

	private TranslationContainer collectTranslations(TranslationContainer container, String key, JsonElement json) {
		// Any non-object, at the top or nested, arrays and JSON null values included, is reported
		// and skipped, while entries already collected stay in the container.
		if(!json.isJsonObject()) {
			AnalyticsUtil.reportException(new TranslationJsonException("Could not process JSON: " + json.toString()));
			return container;
		}

		// An empty object is reported, but processing goes on and nothing is added for it.
		if (json.getAsJsonObject().entrySet().size() == 0) {
			AnalyticsUtil.logBreadcrumb("Translation set is empty");
			AnalyticsUtil.reportException(new TranslationJsonException("Translation set is empty"));
		}

		for (Map.Entry<String, JsonElement> pair : json.getAsJsonObject().entrySet()) {
			if (pair.getValue().isJsonPrimitive()) {
				container.put(joinKey(key, pair.getKey()), pair.getValue().getAsString());
			} else {
				collectTranslations(container, joinKey(key, pair.getKey()), pair.getValue());
			}
		}

		return container;
	}

	/**
	 * Built directly by its constructor, so unlike the one in BaseDeserializer a new exception is
	 * created and reported on every occurrence.
	 */
	private static class TranslationJsonException extends TornerexException {
		public TranslationJsonException(String errorMessage) {
			super(errorMessage);
		}
	}
}
