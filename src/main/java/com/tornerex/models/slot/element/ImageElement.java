/*
 * Image element that adds a source string, read from the JSON "src" field after the base Element
 * fields. The source is appended to the Parcel after the base fields and read back in the same
 * order by the Parcel constructor, which this class's CREATOR and Element.ElementCreator reach for
 * the image type.
 */
package com.tornerex.models.slot.element;

import android.os.Parcel;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tornerex.utils.GsonUtil;

public class ImageElement extends Element {

  private String source;

  public ImageElement(JsonElement imageElementJsonObject) {
    super(imageElementJsonObject);
    JsonObject obj = imageElementJsonObject.getAsJsonObject();
    if (GsonUtil.isPresent(obj)) {
      this.source = GsonUtil.getString(obj, "src");
    }
  }

  public String getSource() {
    return source;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeString(this.source);
  }

  protected ImageElement(Parcel in) {
    super(in);
    this.source = in.readString();
  }

  public static final Creator<ImageElement> CREATOR = new Creator<ImageElement>() {
    @Override
    public ImageElement createFromParcel(Parcel in) {
      return new ImageElement(in);
    }

    @Override
    public ImageElement[] newArray(int size) {
      return new ImageElement[size];
    }
  };
}
