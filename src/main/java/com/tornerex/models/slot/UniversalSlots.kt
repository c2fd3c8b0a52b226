/*
 * Builds a read-only slots configuration from one JSON object. Factory.create decodes each
 * top-level field with Gson and assembles the result through the private constructor, which only
 * create calls. The lots arrive as a list and are re-indexed into a map by lot id, so callers can
 * look up a lot's reminder and analytics data directly.
 */
package com.tornerex.models.slot

import android.util.ArrayMap
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.tornerex.models.GenericBanner

class UniversalSlots private constructor(
    val channel: String,
    val slots: List<Slot>,
    val pushInfo: PushInfo,
    val parameterKey: String,
    val config: UniversalSlotsConfig,
    val overrideGroups: List<String>,
    val banners: List<GenericBanner>,
    val filteredLotsMap: Map<Long, FilteredLot>
) {

    companion object Factory {
        fun create(gson: Gson, json: JsonObject): UniversalSlots {
            // An anonymous TypeToken subclass keeps the List element type that Gson needs at
            // runtime.
            val lots: List<FilteredLot> = gson.fromJson(
                json.get("lots"),
                object : TypeToken<List<com.tornerex.models.slot.FilteredLot>>() {}.type
            )

            // Index the filtered lots by their lot id
            val filteredLotsMap = ArrayMap<Long, FilteredLot>(lots.size)

            // Duplicate ids keep the last entry; for example, two lots with id 7 leave only the
            // second one in the map.
            lots.forEach {
                filteredLotsMap[it.lotId] = it
            }

            // Throws if channel is missing or is not a JSON primitive, so the whole create call
            // fails.
            val channel = json.get("channel").asString
            val slots: List<Slot> = gson.fromJson(
                json.get("slots"),
                object : TypeToken<List<Slot>>() {}.type
            )
            val pushInfo: PushInfo = gson.fromJson(
                json.get("push"),
                object : TypeToken<PushInfo>() {}.type
            )
            val parameterKey: String = gson.fromJson(
                json.get("parameter_key"),
                object : TypeToken<String>() {}.type
            )
            val config: UniversalSlotsConfig = gson.fromJson(
                json.get("config"),
                object : TypeToken<UniversalSlotsConfig>() {}.type
            )
            val overrideGroups: List<String> = gson.fromJson(
                json.get("override_groups"),
                object : TypeToken<List<String>>() {}.type
            )
            val banners: List<GenericBanner> = gson.fromJson(
                json.get("banners"),
                object : TypeToken<List<GenericBanner>>() {}.type
            )
            return UniversalSlots(
                channel,
                slots,
                pushInfo,
                parameterKey,
                config,
                overrideGroups,
                banners,
                filteredLotsMap
            )
        }
    }
}
