/*
 * Builds a flat parameter map from the top-level entries of one JSON object and wraps it in a
 * TranslationParameterContainer through its builder. Nested objects are reduced to the single
 * value stored under the currency key that TranslationManager holds when this runs.
 */
package com.tornerex.deserializer;

import android.support.v4.util.ArrayMap;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.tornerex.assets.TranslationManager;
import com.tornerex.models.containers.TranslationParameterContainer;

import java.lang.reflect.Type;
import java.util.Map;

public final class TranslationParameterContainerDeserializer extends BaseDeserializer implements JsonDeserializer {

	@Override
	public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
		return deserializeParameterContainer(json, typeOfT, context);
	}


	public TranslationParameterContainer deserializeParameterContainer(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
		TranslationParameterContainer.TranslationParameterContainerBuilder builder = new TranslationParameterContainer.TranslationParameterContainerBuilder();
		Map<String, String> parentMap = new ArrayMap<>();
		final String currencyKey = TranslationManager.getInstance().getCurrencyKey();

		builder.setFlatMap(collectParameters(json, parentMap, currencyKey));

		return builder.build();
	}

	private Map<String, String> collectParameters(JsonElement json, Map<String, String> parentMap, String currencyKey) {
		// Missing, JSON null or non-object input yields an empty map.
		if(!hasContent(json) || !json.isJsonObject()) {
			return parentMap;
		}

		for(Map.Entry<String, JsonElement> pair : json.getAsJsonObject().entrySet()) {
			// Only one level is read. Primitives keep their string form, an empty object becomes
			// "", and a non-empty object contributes its currency-key value: with key "usd",
			// {"fee":{"usd":"5","eur":"4"}} gives fee=5. Arrays, nulls and objects without a
			// primitive currency value add no entry.
			if(pair.getValue().isJsonPrimitive()) {
				parentMap.put(pair.getKey(), pair.getValue().getAsString());
			} else if(pair.getValue().isJsonObject() && pair.getValue().getAsJsonObject().entrySet().isEmpty()) {
				parentMap.put(pair.getKey(), "");
			} else if(pair.getValue().isJsonObject()) {
				if(hasContent(pair.getValue().getAsJsonObject().get(currencyKey)) && pair.getValue().getAsJsonObject().get(currencyKey).isJsonPrimitive()) {
					parentMap.put(pair.getKey(), pair.getValue().getAsJsonObject().get(currencyKey).getAsString());
				}
			}
		}

		return parentMap;
	}
}
