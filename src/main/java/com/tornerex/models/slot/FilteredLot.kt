/*
 * Describes one lot entry from the slots JSON: its id, a reminder flag and optional analytics
 * values.
 */
package com.tornerex.models.slot

import com.google.gson.annotations.SerializedName

data class FilteredLot(
    @SerializedName("id") val lotId: Long,
    @SerializedName("reminder") val isReminder: Boolean = false,
    @SerializedName("analytics") val analytics: Map<String, Any>?
)
