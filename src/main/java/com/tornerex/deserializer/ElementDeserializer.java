/*
 * Turns one slot element JSON object into the Element subclass named by its "type" string, passing
 * the whole object to that subclass's constructor.
 */
package com.tornerex.deserializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tornerex.models.slot.element.BidButtonElement;
import com.tornerex.models.slot.element.Element;
import com.tornerex.models.slot.element.ImageElement;
import com.tornerex.models.slot.element.TextElement;
import com.tornerex.utils.AnalyticsUtil;

import java.lang.reflect.Type;

/**
 * Deserializer for universal slot elements.
 */
public class ElementDeserializer extends BaseDeserializer implements JsonDeserializer {

	/**
	 * Called by the Gson library when parsing responses to transform
	 * them to the correct model object.
	 */
	@Override
	public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
		return deserializeElement(json, typeOfT, context);
	}


	public Element deserializeElement(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
		String typeString = "";

		// Non-object input yields null and goes through the report-once factory, so only the first
		// such failure in the process produces an exception to report.
		if(!json.isJsonObject()) {
			AnalyticsUtil.reportException(TranslationJsonException.create(json.toString()));
			return null;
		}

		JsonObject jsonObject = json.getAsJsonObject();
		JsonElement typeJson = jsonObject.get("type");
		if(hasContent(typeJson)) {
			typeString = typeJson.getAsString();
		}

		// A missing, JSON null or unknown type falls to the base Element; matching is exact, so
		// "Text" also becomes a base Element.
		switch(typeString) {
			case "text":
				return new TextElement(json);
			case "image":
				return new ImageElement(json);
			case "bid-button":
				return new BidButtonElement(json);
			default:
				return new Element(json);
		}
	}

}
