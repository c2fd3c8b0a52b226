/*
 * Deserializes the universal slots payload in two steps: it first parses the "translations" object
 * into a TranslationContainer, tags it with the currency key from "parameter_key" and stores it in
 * TranslationManager, then builds the slots through UniversalSlots.Factory from the same object.
 */
package com.tornerex.deserializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tornerex.assets.TranslationManager;
import com.tornerex.models.containers.TranslationContainer;
import com.tornerex.models.slot.UniversalSlots;
import com.tornerex.utils.AnalyticsUtil;
import com.tornerex.utils.GsonUtil;

import java.lang.reflect.Type;

/**
 * Deserializer for universal slots.
 */
public class UniversalSlotsDeserializer implements JsonDeserializer {
	/**
	 * Called by the Gson library when parsing responses to transform
	 * them to the correct model object.
	 */
	@Override
	public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
		return deserializeSlots(json, typeOfT, context);
	}

	private void storeTranslations(JsonElement parameterKeyElement, JsonElement translationElement) {
		TranslationContainer container = GsonUtil.getGson().fromJson(translationElement, TranslationContainer.class);
		// Both keys are required; a missing parameter_key gives a null element here and a
		// NullPointerException.
		container.setCurrencyKey(parameterKeyElement.getAsString());
		TranslationManager.getInstance().setTranslations(container);
	}

	public UniversalSlots deserializeSlots(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
		JsonObject jsonObject = json.getAsJsonObject();
		if(!jsonObject.isJsonObject()) {
			AnalyticsUtil.logBreadcrumb("Universal slot isn't an object");
		}

		// Runs before the factory call, so the translations are already stored when the slots are
		// built.
		storeTranslations(jsonObject.get("parameter_key"), jsonObject.get("translations"));

		return UniversalSlots.Factory.create(GsonUtil.getGson(), jsonObject);
	}
}
