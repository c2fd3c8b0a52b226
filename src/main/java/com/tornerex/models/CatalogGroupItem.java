/*
 * Single catalog entry inside a CatalogGroup, mapped from JSON by Gson and carried through Parcels
 * within the group's typed list. Besides plain getters it derives whether a deal is running by
 * asking DateUtil whether the stored deal end time lies in the future. The parcel write and read
 * sides list the seven fields in the same order, with promo images as a typed list of PromoImage.
 */
package com.tornerex.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.tornerex.utils.DateUtil;

import java.util.List;

public class CatalogGroupItem implements Parcelable {

    public static final Creator<CatalogGroupItem> CREATOR = new Creator<CatalogGroupItem>() {
        @Override
        public CatalogGroupItem createFromParcel(Parcel source) {
            return new CatalogGroupItem(source);
        }

        @Override
        public CatalogGroupItem[] newArray(int size) {
            return new CatalogGroupItem[size];
        }
    };

    @SerializedName(value = "id")
    protected String mId;

    @SerializedName(value = "key")
    protected String mKey;

    @SerializedName(value = "title")
    protected String mTitle;

    /**
     * Kept as the raw string from the JSON; only isDeal interprets it.
     */
    @SerializedName(value = "deal_until")
    protected String mDealUntil;

    @SerializedName(value = "promo_images")
    protected List<PromoImage> mPromoImages;

    @SerializedName(value = "auction_title")
    protected String mAuctionTitle;

    @SerializedName(value = "auction_starts_at")
    protected String mAuctionStartsAt;

    public String getId() {
        return mId;
    }

    public String getKey() {
        return mKey;
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * True only while DateUtil.isInFuture accepts mDealUntil as a future time; how that method
     * treats null or badly formed text decides the result when no date was sent.
     */
    public boolean isDeal() {
        return DateUtil.isInFuture(mDealUntil);
    }

    public List<PromoImage> getPromoImages() {
        return mPromoImages;
    }

    public String getAuctionTitle() {
        return mAuctionTitle;
    }

    public String getAuctionStartsAt() {
        return mAuctionStartsAt;
    }



    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeString(mKey);
        dest.writeString(mTitle);
        dest.writeString(mDealUntil);
        dest.writeTypedList(mPromoImages);
        dest.writeString(mAuctionTitle);
        dest.writeString(mAuctionStartsAt);
    }

    /**
     * Reads fields in the order writeToParcel writes them; createTypedArrayList builds a new list
     * of PromoImage values through PromoImage.CREATOR.
     */
    protected CatalogGroupItem(Parcel in) {
        mId = in.readString();
        mKey = in.readString();
        mTitle = in.readString();
        mDealUntil = in.readString();
        mPromoImages = in.createTypedArrayList(PromoImage.CREATOR);
        mAuctionTitle = in.readString();
        mAuctionStartsAt = in.readString();
    }
}
