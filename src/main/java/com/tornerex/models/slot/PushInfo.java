package com.tornerex.models.slot;

import com.google.gson.annotations.SerializedName;

/**
 * Filled by Gson. A missing push_id reads as 0 and a missing push_type as null.
 */
public class PushInfo {
    // id of the push
    @SerializedName("push_id")
    private int pushId;

    // type of the push
    @SerializedName("push_type")
    private String pushType;

    public int getPushId() {
        return pushId;
    }

    public String getPushType() {
        return pushType;
    }
}
