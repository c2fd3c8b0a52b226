/*
 * Text element holding a display text and a color, read from JSON after the base Element fields.
 * The text goes through getElementValue, so it may be a translation chosen by text_key, with
 * %{name} placeholders filled from the element's parameters. The color is copied as is. Both
 * strings are appended to the Parcel after the base fields and read back in the same order.
 */
package com.tornerex.models.slot.element;

import android.os.Parcel;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tornerex.utils.GsonUtil;

public class TextElement extends Element {

  private String text;
  private String color;

  public TextElement(JsonElement el) {
    super(el);
    JsonObject obj = el.getAsJsonObject();
    if (GsonUtil.isPresent(obj)) {
      this.text = getElementValue(obj, "text");
      this.color = GsonUtil.getString(obj, "color");
    }
  }

  public String getText() {
    return text;
  }

  public String getColor() {
    return color;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeString(this.text);
    dest.writeString(this.color);
  }

  protected TextElement(Parcel in) {
    super(in);
    this.text = in.readString();
    this.color = in.readString();
  }

  public static final Creator<TextElement> CREATOR = new Creator<TextElement>() {
    @Override
    public TextElement createFromParcel(Parcel in) {
      return new TextElement(in);
    }

    @Override
    public TextElement[] newArray(int size) {
      return new TextElement[size];
    }
  };
}
