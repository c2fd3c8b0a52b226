/*
 * Models one auction lot as Gson parses it from the server's JSON, and carries it between Android
 * components as a Parcelable. The lot's state comes from which timestamp strings are present
 * (activation, bidding start, bidding end), and a buyer id marks a sale. The buy-now checks build
 * on those state predicates and parse the price strings as floats. Facets can be held in three
 * linked forms: a list of string pairs, a JSONArray and a JSON string. The list is filled lazily
 * from whichever form exists when getFacetsList is first called. Identity is the numeric lot id
 * alone, used by both equals and hashCode.
 */
package com.tornerex.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.tornerex.jewelry.R;
import com.tornerex.models.product.SizingRatings;
import com.tornerex.payflow.model.Upsell;
import com.tornerex.payflow.model.Variation;
import com.tornerex.utils.AnalyticsUtil;
import com.tornerex.utils.GeneralUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class Lot implements Parcelable {
  /**
   * Marker for no lot id; hasValidId rejects it along with zero, since only ids above zero pass.
   */
  public static final long INVALID_ID = -1L;
  @SerializedName("activated_at") private String activatedAt;
  @SerializedName("alerts_count") private long alertsCount;
  @SerializedName("bidding_ended_at") private String biddingEndedAt;
  @SerializedName("bidding_started_at") private String biddingStartedAt;
  @SerializedName("buyer_id") private String buyerId;
  @SerializedName("id") private long lotId;
  @SerializedName("ships_to_user_country") private boolean shipsToUserCountry;
  @SerializedName("title") private String title;
  @SerializedName("user_id") private String userId;
  @SerializedName("main_image") private String mainImage;
  @SerializedName("main_image_width") private int mainImageWidth;
  @SerializedName("main_image_height") private int mainImageHeight;
  @SerializedName("seller_name") private String sellerName;
  @SerializedName("seller_positive_feedback_count") private Long sellerPositiveFeedbackCount;
  @SerializedName("alert") private boolean alert;
  @SerializedName("description") private String description;
  @SerializedName("image_urls") private List<String> imageUrls;
  @SerializedName("retail_price") private String retailPrice;
  @SerializedName("product_brand") private String productBrand;
  @SerializedName("product_model") private String productModel;
  @SerializedName("buy_now_price") private String buyNowPrice;
  @SerializedName("facets") private ArrayList<ArrayList<String>> facets;
  @SerializedName("when_starting_in_words") private String whenStartingInWords;
  @SerializedName("variations") private List<Variation> variations;
  @SerializedName("lot_upsells") private List<Upsell> lotUpsells;
  @SerializedName("time_to_ship") private String timeToShip;
  @SerializedName("expedited_time_to_ship") private String expeditedTimeToShip;
  @SerializedName("buy_now_price_with_symbol") private String buyNowPriceWithSymbol;
  @SerializedName("retail_price_with_symbol") private String retailPriceWithSymbol;
  @SerializedName("starting_bid_amount_with_symbol") private String startingBidAmountWithSymbol;
  @SerializedName("shipping_price_with_symbol") private String shippingPriceWithSymbol;
  @SerializedName("new_guarantee") private String newGuarantee;
  @SerializedName("sizes") private String sizes;
  @SerializedName("sizing_ratings") private SizingRatings sizingRatings;
  @SerializedName("colors") private String colors;
  @SerializedName("ratings_average") private float ratingsAverage;
  @SerializedName("ratings_total") private int ratingsTotal;
  @SerializedName("seller_lots_sold") private int sellerLotsSold;
  @SerializedName("product_parent_id") private long productParentId;

  /**
   * Intermediate array and string forms of the facets; they have no SerializedName key, and
   * ensureFacetsLoaded derives each form from the others.
   */
  private JSONArray facetsArray;
  private String facetsJson;

  public int getMainImageWidth() {
    return mainImageWidth;
  }

  public int getMainImageHeight() {
    return mainImageHeight;
  }

  /**
   * A lot counts as sold once the server supplies any buyer id, whatever the bidding timestamps
   * say.
   */
  public boolean isSold() {
    return buyerId != null;
  }

  /**
   * Active means activated and bidding not yet ended, so a lot that is activated but not yet
   * started is still active.
   */
  public boolean isActive() {
    return activatedAt != null && biddingEndedAt == null;
  }

  /**
   * Adds a started bidding time to the active test, so every open lot is also active.
   */
  public boolean isOpen() {
    return isActive() && biddingStartedAt != null && biddingEndedAt == null;
  }

  /**
   * Needs all three timestamps, so a lot whose bidding ended without an activation or start time
   * is neither active nor closed.
   */
  public boolean isClosed() {
    return activatedAt != null && biddingStartedAt != null && biddingEndedAt != null;
  }

  /**
   * Compares both prices as floats: retail "120.00" against buy-now "99.99" shows the retail
   * price, while equal prices or a missing price hide it.
   */
  public boolean shouldShowRetailPrice() {
    return retailPrice != null && getBuyNowPrice() != null &&
        Float.parseFloat(retailPrice) > Float.parseFloat(getBuyNowPrice());
  }

  /**
   * Buy-now is offered only for a price that parses above zero. "49.5" gives true and "0" gives
   * false; a non-numeric string is reported to analytics and also gives false.
   */
  public boolean canBuyNow() {
    if (!TextUtils.isEmpty(getBuyNowPrice())) {
      try {
        float price = Float.parseFloat(getBuyNowPrice());
        if (price > 0f) {
          return true;
        }
      } catch (NumberFormatException e) {
        AnalyticsUtil.reportException(e);
      }
    }

    return false;
  }

  public boolean isAlert() {
    return alert;
  }

  public void setAlert(boolean alert) {
    this.alert = alert;
  }

  /**
   * Adjusts only the local counter, with no bounds; the alert flag is a separate field changed
   * through setAlert.
   */
  public void incrementAlertCount() {
    alertsCount++;
  }

  public void decrementAlertCount() {
    alertsCount--;
  }

  public String getStartingBidAmountWithSymbol() {
    return startingBidAmountWithSymbol;
  }

  /**
   * True only outside every auction state and when unsold. For example, a lot with no activation
   * time, no buyer and buy-now price "20" returns true, while an activated lot whose bidding has
   * not ended returns false.
   */
  public boolean canCurrentlyBuyNow() {
    return !isActive() && !isOpen() && !isClosed() && !isSold() && canBuyNow();
  }

  /**
   * A null user counts as shippable, so with no user the normal shipping text is shown.
   */
  private boolean shipsToUser(final User user) {
    return user == null || shipsToCountry(user.getCountry());
  }

  /**
   * The answer comes from the server's ships_to_user_country flag.
   */
  private boolean shipsToCountry(final String country) {
    return shipsToUserCountry;
  }

  private String getShippingPriceWithSymbol() {
    return shippingPriceWithSymbol;
  }

  public String getSizes() {
    return sizes;
  }

  public String getColors() {
    return colors;
  }

  private String getBuyNowPrice() {
    return buyNowPrice;
  }

  public String getBuyNowPriceWithSymbol() {
    return buyNowPriceWithSymbol;
  }

  public boolean hasAlert() {
    return alert;
  }

  /**
   * Builds the list only when it is null; if no JSON string or array exists either, the result
   * stays null.
   */
  public ArrayList<ArrayList<String>> getFacetsList() {
    if (this.facets == null) {
      this.ensureFacetsLoaded();
    }
    return this.facets;
  }

  public long getProductParentId() {
    return this.productParentId;
  }

  public String getMainImage() {
    return mainImage;
  }

  public String getSellerName() {
    return sellerName;
  }

  public Long getSellerPositiveFeedbackCount() {
    return sellerPositiveFeedbackCount;
  }

  public String getDescription() {
    return description;
  }

  public List<String> getImageUrls() {
    return imageUrls;
  }

  public String getUserId() {
    return userId;
  }

  public long getAlertsCount() {
    return alertsCount;
  }

  public long getId() {
    return lotId;
  }

  public String getTitle() {
    return title;
  }

  public float getRatingsAverage() {
    return ratingsAverage;
  }

  public int getRatingsTotal() {
    return ratingsTotal;
  }

  public int getSellerLotsSold() {
    return sellerLotsSold;
  }

  public String getYouSavePercentage() {
    return GeneralUtils.calculateYouSavePercentage(this.retailPrice, this.buyNowPrice);
  }

  public SizingRatings getSizingRatings() {
    return sizingRatings;
  }

  public String getRetailPriceWithSymbol() {
    return retailPriceWithSymbol;
  }

  public String getWhenStartingInWords() {
    return whenStartingInWords;
  }

  public void setAlertsCount(final long alertsCount) {
    this.alertsCount = alertsCount;
  }

  public String getNewGuarantee() { return newGuarantee; }

  public List<Variation> getVariations() { return variations; }

  public List<Upsell> getUpsells() { return lotUpsells; }

  /**
   * Ids of zero or less, including INVALID_ID, are treated as absent.
   */
  public static boolean hasValidId(final long id) {
    return id > 0;
  }

  /**
   * With a null user or a shippable lot, fills the shipping template with the price and time to
   * ship, and appends the expedited note after a blank line when present. Otherwise it returns the
   * country-specific refusal if the user has a non-empty country, or else the generic refusal.
   */
  public String getShippingDescription(final User user, final Context context) {
    final String description;
    if (shipsToUser(user)) {
      final String shippingPrice = getShippingPriceWithSymbol();
      StringBuilder builder = new StringBuilder(
        String.format(
          context.getString(R.string.shipping_description), shippingPrice, timeToShip));
      if (!TextUtils.isEmpty(expeditedTimeToShip)) {
        builder.append("\n\n");
        builder.append(expeditedTimeToShip);
      }
      description = builder.toString();
    } else if (user != null && !TextUtils.isEmpty(user.getCountry())) {
      description = String.format(context.getString(R.string.does_not_ship_country1),
          user.getCountry());
    } else {
      description = context.getString(R.string.does_not_ship_default1);
    }
    return description;
  }

  /**
   * Runs when any of the three facet forms is missing. It rebuilds from the first source
   * available, in the order JSON string, then array, then list; with none available nothing is
   * set.
   */
  private void ensureFacetsLoaded() {
    if (this.facetsJson == null || this.facetsArray == null || this.facets == null) {
      // If there is json data, but we can't access it, parse the json data.
      if (this.facetsJson != null) {
        // The array must exist before parseFacetsArray can produce the list, so the JSON is parsed
        // first.
        this.parseFacetsJson();
        this.parseFacetsArray();
      } else if (this.facetsArray != null) {
        this.serializeFacets();
        this.parseFacetsArray();
      }
      // If there is a facets list, generate json from it.
      else if (this.facets != null) {
        // Here the list is the source, so the array is built from it first and then serialized to
        // JSON.
        this.convertFacetsToArray();
        this.serializeFacets();
      }
    }
  }

  /**
   * Keeps only the first two strings of each category, so every category needs at least two
   * entries; a null list yields an empty array.
   */
  private void convertFacetsToArray() {
    if (this.facets != null) {
      this.facetsArray = new JSONArray();
      for (final List<String> category : this.facets) {
        final JSONArray jsonCategory = new JSONArray();
        jsonCategory.put(category.get(0));
        jsonCategory.put(category.get(1));
        this.facetsArray.put(jsonCategory);
      }
    } else {
      this.facetsArray = new JSONArray();
    }
  }

  /**
   * Each entry is expected to be a two-element array. Entries that fail to read are logged and
   * skipped, so the list can end up shorter than the array.
   */
  private void parseFacetsArray() {
    if (this.facetsArray != null) {
      final int size = this.facetsArray.length();
      this.facets = new ArrayList<ArrayList<String>>(size);
      for (int i = 0; i < size; i++) {
        final ArrayList<String> category = new ArrayList<String>(2);
        try {
          category.add(facetsArray.getJSONArray(i).getString(0));
          category.add(facetsArray.getJSONArray(i).getString(1));
          facets.add(category);
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    } else {
      this.facets = new ArrayList<ArrayList<String>>(0);
    }
  }

  /**
   * Malformed JSON leaves an empty array instead of passing the error on.
   */
  private void parseFacetsJson() {
    if (this.facetsJson != null) {
      try {
        this.facetsArray = new JSONArray(this.facetsJson);
      } catch (JSONException e) {
        this.facetsArray = new JSONArray();
      }
    }
  }

  /**
   * With no array, both the JSON string and the list are reset to empty.
   */
  private void serializeFacets() {
    if (this.facetsArray != null) {
      this.facetsJson = this.facetsArray.toString();
    } else {
      this.facetsJson = "";
      this.facets = new ArrayList<>();
    }
  }

  /**
   * Joins the variation names with a comma and a space, skipping the separator after the last
   * item: names S, M and L give "S, M, L".
   */
  public String getVariationsText() {
    StringBuilder builder = new StringBuilder();
    List<Variation> items = this.variations;
    for (Variation item : items) {
      builder.append(item.getName());
      if (items.indexOf(item) != items.size() - 1) {
        builder.append(",");
        builder.append(" ");
      }
    }
    return builder.toString();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof Lot)) return false;

    Lot lot = (Lot) o;

    // Only the id decides equality, so two copies of the same lot in different bidding states are
    // equal.
    return lotId == lot.lotId;

  }

  @Override
  public int hashCode() {
    // Folds the 64-bit id into an int by XORing its high half onto its low half: id 5 gives 5, and
    // id 4294967297 (2^32 plus 1) gives 0.
    return (int) (lotId ^ (lotId >>> 32));
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Write order defines the parcel layout and must match the Parcel constructor field for field;
    // a new field goes at the same position in both.
    dest.writeString(activatedAt);
    dest.writeLong(alertsCount);
    dest.writeString(biddingEndedAt);
    dest.writeString(biddingStartedAt);
    dest.writeString(buyerId);
    dest.writeLong(lotId);
    dest.writeByte(shipsToUserCountry ? (byte) 1 : (byte) 0);
    dest.writeString(title);
    dest.writeString(userId);
    dest.writeString(mainImage);
    dest.writeString(timeToShip);
    dest.writeString(sellerName);
    // writeValue keeps a null feedback count, which a plain long write could not.
    dest.writeValue(sellerPositiveFeedbackCount);
    dest.writeByte(alert ? (byte) 1 : (byte) 0);
    dest.writeString(description);
    dest.writeStringList(imageUrls);
    dest.writeString(retailPrice);
    dest.writeString(productBrand);
    dest.writeString(productModel);
    dest.writeInt(mainImageWidth);
    dest.writeInt(mainImageHeight);
    dest.writeString(buyNowPrice);
    // Goes through getFacetsList so that facets held only as JSON or an array are turned into the
    // list before writing.
    dest.writeList(getFacetsList());
    dest.writeString(whenStartingInWords);
    dest.writeTypedList(variations);
    dest.writeTypedList(lotUpsells);
    dest.writeString(expeditedTimeToShip);
    dest.writeString(buyNowPriceWithSymbol);
    dest.writeString(retailPriceWithSymbol);
    dest.writeString(startingBidAmountWithSymbol);
    dest.writeString(shippingPriceWithSymbol);
    dest.writeString(newGuarantee);
    dest.writeString(sizes);
    dest.writeParcelable(sizingRatings, flags);
    dest.writeString(colors);
    dest.writeFloat(ratingsAverage);
    dest.writeInt(ratingsTotal);
    dest.writeInt(sellerLotsSold);
    dest.writeLong(productParentId);
  }

  /**
   * Every field keeps its default, so the id is 0, which hasValidId treats as absent.
   */
  public Lot() {
  }

  protected Lot(Parcel in) {
    this.activatedAt = in.readString();
    this.alertsCount = in.readLong();
    this.biddingEndedAt = in.readString();
    this.biddingStartedAt = in.readString();
    this.buyerId = in.readString();
    this.lotId = in.readLong();
    this.shipsToUserCountry = in.readByte() != 0;
    this.title = in.readString();
    this.userId = in.readString();
    this.mainImage = in.readString();
    this.timeToShip = in.readString();
    this.sellerName = in.readString();
    // Read back with readValue so that a null count written by writeValue stays null.
    this.sellerPositiveFeedbackCount = (Long) in.readValue(Long.class.getClassLoader());
    this.alert = in.readByte() != 0;
    this.description = in.readString();
    this.imageUrls = in.createStringArrayList();
    this.retailPrice = in.readString();
    this.productBrand = in.readString();
    this.productModel = in.readString();
    this.mainImageWidth = in.readInt();
    this.mainImageHeight = in.readInt();
    this.buyNowPrice = in.readString();
    // readList fills an existing list, so an empty one is created first; the ArrayList class
    // loader lets the nested pair lists be rebuilt.
    this.facets = new ArrayList();
    in.readList(this.facets, ArrayList.class.getClassLoader());
    this.whenStartingInWords = in.readString();
    this.variations = in.createTypedArrayList(Variation.CREATOR);
    this.lotUpsells = in.createTypedArrayList(Upsell.CREATOR);
    this.expeditedTimeToShip = in.readString();
    this.buyNowPriceWithSymbol = in.readString();
    this.retailPriceWithSymbol = in.readString();
    this.startingBidAmountWithSymbol = in.readString();
    this.shippingPriceWithSymbol = in.readString();
    this.newGuarantee = in.readString();
    this.sizes = in.readString();
    this.sizingRatings = in.readParcelable(SizingRatings.class.getClassLoader());
    this.colors = in.readString();
    this.ratingsAverage = in.readFloat();
    this.ratingsTotal = in.readInt();
    this.sellerLotsSold = in.readInt();
    this.productParentId = in.readLong();
  }

  public static final Creator<Lot> CREATOR = new Creator<Lot>() {
    @Override
    public Lot createFromParcel(Parcel source) {
      return new Lot(source);
    }

    @Override
    public Lot[] newArray(int size) {
      return new Lot[size];
    }
  };
}
