/*
 * Plain Gson-mapped record of three string ids taken from the keys id, user_id and lot_id.
 */
package com.tornerex.models;

import com.google.gson.annotations.SerializedName;

public class CatalogAlert {
  @SerializedName(value = "id")
  public String id;

  @SerializedName(value = "user_id")
  public String userId;

  @SerializedName(value = "lot_id")
  public String lotId;
}
