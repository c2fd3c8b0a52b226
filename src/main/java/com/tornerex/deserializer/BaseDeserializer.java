/*
 * Gives Gson deserializers a List<String> type token, a check that treats both Java null and JSON
 * null as absent, and an exception factory that returns an exception only on its first call in the
 * process and null on every later call, because alreadyReported is never reset.
 */
package com.tornerex.deserializer;

import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.tornerex.exceptions.TornerexException;

import java.lang.reflect.Type;
import java.util.List;

public abstract class BaseDeserializer {
	protected static final Type LIST_STRING_TYPE = new TypeToken<List<String>>() {
	}.getType();
	protected boolean hasContent(JsonElement jsonElement) {
		return jsonElement != null && !jsonElement.isJsonNull();
	}

	protected static class TranslationJsonException extends TornerexException {
		public static TranslationJsonException create(final String errorMessage) {
			if(alreadyReported) {
				return null;
			} else {
				alreadyReported = true;
				return new TranslationJsonException(errorMessage);
			}
		}

		private TranslationJsonException(String detailMessage) {
			super(detailMessage);
		}

		private static boolean alreadyReported = false;
	}
}
