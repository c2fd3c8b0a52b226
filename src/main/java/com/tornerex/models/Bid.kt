/*
 * Represents a bid that Gson decodes from JSON fields and that Android components pass around as a
 * Parcelable. The Parcel constructor reads the fields in exactly the order writeToParcel writes
 * them, and CREATOR rebuilds instances through that constructor.
 */
package com.tornerex.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Bid(
        @SerializedName("id") val id: String,
        @SerializedName("amount") val amount: Long?,
        @SerializedName("lot_id") val lotId: String?,
        @SerializedName("user_id") val userId: String?,
        @SerializedName("created_at") val createdAt: String,
        @SerializedName("updated_at") val updatedAt: String,
        @SerializedName("recognized") val recognized: Boolean?
) : Parcelable {

    /**
     * The reads must stay in the same order as the writes in writeToParcel; reordering either side
     * misaligns every later field.
     */
    constructor(source: Parcel) : this(
            source.readString(),
            source.readValue(Long::class.java.classLoader) as Long?,
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readValue(Boolean::class.java.classLoader) as Boolean?
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(id)
        writeValue(amount)
        writeString(lotId)
        writeString(userId)
        writeString(createdAt)
        writeString(updatedAt)
        writeValue(recognized)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Bid> = object : Parcelable.Creator<Bid> {
            override fun createFromParcel(source: Parcel): Bid = Bid(source)
            override fun newArray(size: Int): Array<Bid?> = arrayOfNulls(size)
        }
    }
}
