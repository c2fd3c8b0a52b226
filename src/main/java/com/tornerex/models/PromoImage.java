/*
 * Holds one promotional image record (its id, URL and base string) as Gson reads it and as it
 * travels in a Parcel; the getters and setters give plain field access.
 */
package com.tornerex.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PromoImage implements Parcelable {
  @SerializedName("id") private String promoImageId;
  @SerializedName("url") private String promoImageUrl;
  @SerializedName("base") private String promoImageBase;

  public String getId() {
    return promoImageId;
  }

  public void setId(String id) {
    this.promoImageId = id;
  }

  public String getUrl() {
    return promoImageUrl;
  }

  public void setUrl(String url) {
    this.promoImageUrl = url;
  }

  public String getBase() {
    return promoImageBase;
  }

  public void setBase(String base) {
    this.promoImageBase = base;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Writes id, URL and base in that order, and the Parcel constructor must read them back in the
    // same order.
    dest.writeString(this.promoImageId);
    dest.writeString(this.promoImageUrl);
    dest.writeString(this.promoImageBase);
  }

  public PromoImage(Parcel in) {
    this.promoImageId = in.readString();
    this.promoImageUrl = in.readString();
    this.promoImageBase = in.readString();
  }

  /**
   * Lets Android rebuild single instances and arrays from a parcel.
   */
  public static final Creator<PromoImage> CREATOR = new Creator<PromoImage>() {
    public PromoImage createFromParcel(Parcel in) {
      return new PromoImage(in);
    }

    public PromoImage[] newArray(int size) {
      return new PromoImage[size];
    }
  };
}
