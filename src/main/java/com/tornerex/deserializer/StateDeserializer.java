/*
 * Maps a slot state string to its State constant; an unrecognised string is reported as an
 * exception and null is returned.
 */
package com.tornerex.deserializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.tornerex.models.slot.State;
import com.tornerex.utils.AnalyticsUtil;

import java.lang.reflect.Type;

/**
 * Deserializer for universal slot states.
 */
public class StateDeserializer implements JsonDeserializer {

	/**
	 * Called by the Gson library when parsing responses to transform
	 * them to the correct model object.
	 */
	@Override
	public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
		return deserializeState(json, typeOfT, context);
	}


	public State deserializeState(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
		State state;

		// Matching is exact and case-sensitive: "won" gives State.Won, while "Won" or an empty
		// string reaches the default branch. The input must be a JSON value Gson can read as a
		// string.
		switch(json.getAsString()) {
			case "confirm":
				state = State.Confirm;
				break;
			case "waiting":
				state = State.Waiting;
				break;
			case "bidding":
				state = State.Bidding;
				break;
			case "won":
				state = State.Won;
				break;
			case "winning":
				state = State.Winning;
				break;
			case "outbid":
				state = State.Outbid;
				break;
			case "disabled":
				state = State.Disabled;
				break;
			case "enabled":
				state = State.Enabled;
				break;
			default:
				AnalyticsUtil.reportException(new RuntimeException("Unknown State: " + json.getAsString()));
				state = null;
		}

		return state;
	}

}
