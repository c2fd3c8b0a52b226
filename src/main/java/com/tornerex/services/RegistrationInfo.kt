/*
 * Carries the fields of an account registration, with a Gson name for each JSON key and Parcelable
 * support so it can travel in Intents or Bundles. Every field is a nullable string, and the fields
 * are written and read as eight strings in a fixed order.
 */
package com.tornerex.services

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class RegistrationInfo(
        @field:SerializedName("name") val name: String?,
        @field:SerializedName("email") val email: String?,
        @field:SerializedName("password") val password: String?,
        @field:SerializedName("country") val country: String?,
        @field:SerializedName("time_zone") val timeZone: String?,
        @field:SerializedName("auth_vector") val authVector: String?,
        @field:SerializedName("ad_hash") val adHash: String?,
        @field:SerializedName("ad_product_parent_id") val adProductParentId: String?
) : Parcelable {

    /**
     * Zero, since the parcel holds only strings and no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The order here must match the reads in the secondary constructor exactly; swapping two
     * writes would silently swap those fields on the receiving side.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        dest.writeString(email)
        dest.writeString(password)
        dest.writeString(country)
        dest.writeString(timeZone)
        dest.writeString(authVector)
        dest.writeString(adHash)
        dest.writeString(adProductParentId)
    }

    constructor(source: Parcel) : this(name = source.readString(), email = source.readString(),
            password = source.readString(), country = source.readString(),
            timeZone = source.readString(), authVector = source.readString(),
            adHash = source.readString(), adProductParentId = source.readString())

    companion object {
        // @JvmField exposes CREATOR as a plain static field, which Android's Parcelable lookup
        // requires.
        @JvmField
        val CREATOR: Parcelable.Creator<com.tornerex.services.RegistrationInfo> = object : Parcelable.Creator<com.tornerex.services.RegistrationInfo> {
            override fun createFromParcel(source: Parcel): com.tornerex.services.RegistrationInfo {
                return com.tornerex.services.RegistrationInfo(source)
            }

            override fun newArray(size: Int): Array<com.tornerex.services.RegistrationInfo?> {
                return arrayOfNulls(size)
            }
        }
    }
}
