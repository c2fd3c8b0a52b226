/*
 * Builds a client config holding the difference between the server time sent in server_timestamp
 * and the device clock at parse time. It returns null when the input is not an object, when the
 * timestamp is missing or JSON null, or when it cannot be parsed; parse failures are logged as
 * handled.
 */
package com.tornerex.deserializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tornerex.exceptions.analytics.AnalyticsClientConfigException;
import com.tornerex.models.containers.AssetsContainer;
import com.tornerex.utils.AnalyticsUtil;
import com.tornerex.utils.DateUtil;

import java.lang.reflect.Type;
import java.text.ParseException;

/**
 * Deserializer for the client config, computing the offset to the server time.
 */
public class ClientConfigDeserializer implements JsonDeserializer {

	/**
	 * Called by the Gson library when parsing responses to transform
	 * them to the correct model object.
	 */
	@Override
	public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
		return deserializeClientConfig(json, typeOfT, context);
	}


	public AssetsContainer.ClientConfig deserializeClientConfig(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
		JsonObject jsonObject;

		if(!json.isJsonNull() && json.isJsonObject()) {
			jsonObject = json.getAsJsonObject();
		} else {
			jsonObject = null;
		}

		// Read once, before parsing, so the offset is measured against a single device time.
		long now = System.currentTimeMillis();

		if(jsonObject != null && jsonObject.has("server_timestamp")) {
			JsonElement serverTimestamp = jsonObject.get("server_timestamp");
			if(!serverTimestamp.isJsonNull()) {
				AssetsContainer.ClientConfig clientConfig = new AssetsContainer.ClientConfig();
				String serverTimestampString = serverTimestamp.getAsString();

				try {
					long offset = DateUtil.parseMillis(serverTimestampString) - now;
					// A server clock ahead by any amount, or behind by more than 1000 ms, sets the
					// offset: a server 5000 ms ahead stores 5000, while one 400 ms behind gives
					// -400 and leaves the config's offset unset.
					if(offset > 0 || -offset > 1000) {
						clientConfig.setTimeOffset(offset);
					}

					return clientConfig;
				} catch(ParseException e) {
					AnalyticsUtil.logHandledException(AnalyticsClientConfigException.fromThrowable(e));
				}
			}
		}

		return null;
	}

}
