/*
 * Represents a shipping address in the payment flow and builds it from four sources. These are
 * Gson JSON keyed by the names in Fields, a database cursor using the same names as columns, a
 * wallet UserAddress through the Builder, and a Parcel. Equality and hashing use only the numeric
 * id, so addresses with no id compare equal. The selected flag is starred in both debug strings;
 * the default flag is set only from JSON or a parcel.
 */
package com.tornerex.payflow.model;

import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.android.gms.identity.intents.model.UserAddress;
import com.google.gson.annotations.SerializedName;
import com.tornerex.jewelry.R;

public class MailingAddress implements Parcelable {
  @SerializedName(Fields.ADDRESS_1) private String address1;
  @SerializedName(Fields.ADDRESS_2) private String address2;
  @SerializedName(Fields.CITY) private String city;
  @SerializedName(Fields.COUNTRY) private String country;
  @SerializedName(Fields.ID) private Long addressId;
  @SerializedName(Fields.NAME) private String name;
  @SerializedName(Fields.PHONE) private String phone;
  @SerializedName(Fields.STATE) private String state;
  @SerializedName(Fields.ZIP) private String zip;
  private boolean selected;
  @SerializedName("default") private boolean isDefault;

  /**
   * Key names shared by the JSON annotations and the cursor column lookups, so renaming one
   * changes both.
   */
  public interface Fields {
    String ADDRESS_1 = "address1";
    String ADDRESS_2 = "address2";
    String CITY = "city";
    String COUNTRY = "country";
    String ID = "id";
    String NAME = "name";
    String PHONE = "phone";
    String SELECTED = "selected";
    String STATE = "state";
    String ZIP = "zip";
  }

  /**
   * Expects the cursor to be on a row that has every column named in Fields; selected and default
   * are not read and stay false.
   */
  public static MailingAddress fromCursor(final Cursor cursor) {
    final MailingAddress mailingAddress = new MailingAddress();
    mailingAddress.setAddress1(cursor.getString(cursor.getColumnIndex(Fields.ADDRESS_1)));
    mailingAddress.setAddress2(cursor.getString(cursor.getColumnIndex(Fields.ADDRESS_2)));
    mailingAddress.setCity(cursor.getString(cursor.getColumnIndex(Fields.CITY)));
    mailingAddress.setCountry(cursor.getString(cursor.getColumnIndex(Fields.COUNTRY)));
    mailingAddress.setId(cursor.getLong(cursor.getColumnIndex(Fields.ID)));
    mailingAddress.setName(cursor.getString(cursor.getColumnIndex(Fields.NAME)));
    mailingAddress.setPhone(cursor.getString(cursor.getColumnIndex(Fields.PHONE)));
    mailingAddress.setState(cursor.getString(cursor.getColumnIndex(Fields.STATE)));
    mailingAddress.setZip(cursor.getString(cursor.getColumnIndex(Fields.ZIP)));

    return mailingAddress;
  }

  public String getAddress1() {
    return address1;
  }

  public void setAddress1(String address1) {
    this.address1 = address1;
  }

  public String getAddress2() {
    return address2;
  }

  public void setAddress2(String address2) {
    this.address2 = address2;
  }

  public String getCity() {
    return city;
  }

  public void setCity(String city) {
    this.city = city;
  }

  public String getCountry() {
    return country;
  }

  public void setCountry(String country) {
    this.country = country;
  }

  public Long getId() {
    return addressId;
  }

  public void setId(Long id) {
    this.addressId = id;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getPhone() {
    return phone;
  }

  public void setPhone(String phone) {
    this.phone = phone;
  }

  public String getState() {
    return state;
  }

  public void setState(String state) {
    this.state = state;
  }

  public String getZip() {
    return zip;
  }

  public void setZip(String zip) {
    this.zip = zip;
  }

  /**
   * Splits the name on single spaces: "X Y Z" gives X, and an empty name gives an empty string.
   */
  public String getFirstName() {
    return name.split(" ")[0];
  }

  /**
   * Returns only the second token, so "X Y Z" gives Y, and a one-word name gives null.
   */
  public String getLastName() {
    final String names[] = name.split(" ");
    return names.length <= 1 ? null : names[1];
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Writes ten values in a fixed order, and the Parcel constructor reads them back in the same
    // order.
    dest.writeString(this.address1);
    dest.writeString(this.address2);
    dest.writeString(this.city);
    dest.writeString(this.state);
    dest.writeString(this.zip);
    dest.writeString(this.country);
    dest.writeString(this.name);
    // writeValue keeps a null id for an address the server has not stored.
    dest.writeValue(this.addressId);
    // Booleans are written as ints 1 or 0 and read back by comparing with 1.
    dest.writeInt(this.selected ? 1 : 0);
    dest.writeInt(this.isDefault ? 1 : 0);
  }

  public MailingAddress(Parcel in) {
    this.address1 = in.readString();
    this.address2 = in.readString();
    this.city = in.readString();
    this.state = in.readString();
    this.zip = in.readString();
    this.country = in.readString();
    this.name = in.readString();
    this.addressId = (Long) in.readValue(Long.class.getClassLoader());
    this.selected = in.readInt() == 1;
    this.isDefault = in.readInt() == 1;
  }

  public static final Creator<MailingAddress> CREATOR = new Creator<MailingAddress>() {
    public MailingAddress createFromParcel(Parcel in) {
      return new MailingAddress(in);
    }

    public MailingAddress[] newArray(int size) {
      return new MailingAddress[size];
    }
  };

  public MailingAddress() {
  }

  public MailingAddress(String address1, String address2, String city, String state, String zip,
      String country, String name, Long id) {
    this.address1 = address1;
    this.address2 = address2;
    this.city = city;
    this.state = state;
    this.zip = zip;
    this.country = country;
    this.name = name;
    this.addressId = id;
  }

  /**
   * Copies every builder field through the setters; isDefault has no builder field and stays
   * false.
   */
  private MailingAddress(final Builder builder) {
    setAddress1(builder.address1);
    setAddress2(builder.address2);
    setCity(builder.city);
    setCountry(builder.country);
    setId(builder.addressId);
    setName(builder.name);
    setPhone(builder.phone);
    setState(builder.state);
    setZip(builder.zip);
    setSelected(builder.selected);
  }

  public static Builder builder() {
    return new Builder();
  }

  public boolean isSelected() {
    return selected;
  }

  public void setSelected(boolean selected) {
    this.selected = selected;
  }

  public boolean isDefault() {
    return isDefault;
  }

  /**
   * Address picked in the wallet. It has no id until the server has stored it.
   */
  public static MailingAddress from(final UserAddress userAddress) {
    return builder().name(userAddress.getName()).address1(userAddress.getAddress1())
        .address2(userAddress.getAddress2()).city(userAddress.getLocality())
        .state(userAddress.getAdministrativeArea()).zip(userAddress.getPostalCode())
        .country(userAddress.getCountryCode()).build();
  }

  /**
   * Picks the resource format with or without the second address line, depending on whether
   * address2 is empty.
   */
  public String getFullAddress(final Context context) {
    return TextUtils.isEmpty(address2) ?
      context.getResources().getString(R.string.formatted_address, address1, city, state, zip) :
      context.getResources().getString(R.string.formatted_address_with_address2, address1, address2, city, state, zip);
  }

  /**
   * Joins the address lines and the city, for example "1 Elm St, Springfield", or "1 Elm St Apt 2,
   * Springfield" when address2 is set.
   */
  public String getDisplayName(final Context context) {
    return TextUtils.isEmpty(address2) ? address1 + ", " + this.city :
        address1 + " " + address2 + ", " + city;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof MailingAddress)) return false;

    MailingAddress that = (MailingAddress) o;

    // Compares ids with null handling: two addresses with null ids are equal, and an address with
    // an id never equals one without.
    return addressId != null ? addressId.equals(that.addressId) : that.addressId == null;
  }

  @Override
  public int hashCode() {
    // A null id hashes to 0, matching equals, which treats null ids as equal.
    return addressId != null ? addressId.hashCode() : 0;
  }

  /**
   * Compact debug form: a selected address with id 7, name N and first line L prints "*** [7] N; L
   * ***", and a null id prints as [null].
   */
  public String shortString() {
    StringBuffer buffer = new StringBuffer();
    if (this.selected) {
      buffer.append("*** ");
    }

    buffer.append("[");
    buffer.append(addressId);
    buffer.append("] ");

    buffer.append(name);
    buffer.append("; ");
    buffer.append(address1);

    if (this.selected) {
      buffer.append(" ***");
    }

    return buffer.toString();
  }

  @Override
  public String toString() {
    // Longer debug form that adds address2 when it is non-empty, then state, zip and country; city
    // and phone are left out.
    StringBuffer buffer = new StringBuffer();
    if (this.selected) {
      buffer.append("*** ");
    }

    buffer.append("[");
    buffer.append(addressId);
    buffer.append("] ");

    buffer.append(name);
    buffer.append("; ");
    buffer.append(address1);

    if (!TextUtils.isEmpty(address2)) {
      buffer.append("; ");
      buffer.append(address2);
    }

    buffer.append("; ");
    buffer.append(state);

    buffer.append(", ");
    buffer.append(zip);

    buffer.append("; ");
    buffer.append(country);

    if (this.selected) {
      buffer.append(" ***");
    }

    return buffer.toString();
  }

  /**
   * Fluent builder used by from(UserAddress); each setter returns the same builder, and build
   * makes a new address from the current values.
   */
  public static final class Builder {
    private String address1;
    private String address2;
    private String city;
    private String country;
    private Long addressId;
    private String name;
    private String phone;
    private String state;
    private String zip;
    private boolean selected;

    private Builder() {
    }

    public Builder address1(String val) {
      address1 = val;
      return this;
    }

    public Builder address2(String val) {
      address2 = val;
      return this;
    }

    public Builder city(String val) {
      city = val;
      return this;
    }

    public Builder country(String val) {
      country = val;
      return this;
    }

    /**
     * Id, phone and selected take a "with" prefix, unlike the other setters; leaving the id unset
     * gives a null id.
     */
    public Builder withId(Long val) {
      addressId = val;
      return this;
    }

    public Builder name(String val) {
      name = val;
      return this;
    }

    public Builder withPhone(String val) {
      phone = val;
      return this;
    }

    public Builder state(String val) {
      state = val;
      return this;
    }

    public Builder zip(String val) {
      zip = val;
      return this;
    }

    public Builder withSelected(boolean val) {
      this.selected = val;
      return this;
    }

    public MailingAddress build() {
      return new MailingAddress(this);
    }
  }
}
