/*
 * Base model for a slot element built from a JSON object or a Parcel, holding type, id, priority,
 * pulse flag, override groups and a map of translation parameters. Subclasses call the JSON
 * constructor first, so the parameters map exists before they resolve their own display texts
 * through getElementValue. That method picks a translated string or the raw field value and fills
 * %{name} placeholders from the map. writeToParcel writes the type twice: ElementCreator reads one
 * copy to choose the subclass creator, whose constructor then reads the full field sequence
 * starting with the second copy. Elements order by ascending priority.
 */
package com.tornerex.models.slot.element;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.StringDef;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tornerex.assets.TranslationManager;
import com.tornerex.exceptions.slots.ElementDeserializeException;
import com.tornerex.models.containers.TranslationParameterContainer;
import com.tornerex.utils.AnalyticsUtil;
import com.tornerex.utils.GsonUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Element implements Parcelable, Comparable<Element> {
  /**
   * Captures the name inside a %{name} placeholder, e.g. %{count} yields count.
   */
  private static final Pattern PARAMETER_PATTERN = Pattern.compile("%\\{([A-z0-9_\\-]+)\\}");

  private String type;
  private String elementId;
  private List<String> overrideGroups;
  private int priority;
  private boolean pulse;
  /**
   * Placeholder values for getElementValue. The map is null after JSON parsing when no parameters
   * are given, but is always a map, possibly empty, after reading from a Parcel.
   */
  private Map<String, String> parameters;

  /**
   * Reads the common fields. Parameters come from a TranslationParameterContainer parsed from the
   * parameters object, and stay null when that object is absent or parses to null.
   */
  public Element(JsonElement JsonElement) {
    final JsonObject obj = JsonElement.getAsJsonObject();
    if (GsonUtil.isPresent(obj)) {
      this.type = GsonUtil.getString(obj, "type");
      this.elementId = GsonUtil.getString(obj, "id");
      this.priority = GsonUtil.getInt(obj, "priority");
      this.pulse = GsonUtil.getBoolean(obj, "pulse");
      this.overrideGroups = (List<String>) GsonUtil.getObject(obj, "override_groups", GsonUtil.listOfStringType);
      final JsonElement parametersEl = obj.get("parameters");
      if (GsonUtil.isPresent(parametersEl)) {
        final TranslationParameterContainer paramsContainer = GsonUtil.getGson().fromJson(parametersEl, TranslationParameterContainer.class);
        if (paramsContainer != null) {
          this.parameters = paramsContainer.getParams();
        } else {
          this.parameters = null;
        }
      } else {
        this.parameters = null;
      }
    }
  }

  /**
   * Builds an element from id and type only; priority stays 0, pulse false, and override groups
   * and parameters null.
   */
  public Element(String elementId, String elementType) {
    this.elementId = elementId;
    this.type = elementType;
  }

  /**
   * Resolves field in one of three ways: a translation when field_key names a known key, otherwise
   * the raw field value, otherwise "" returned at once with no substitution. A JSON null field
   * value gives "". Any exception during lookup or substitution is reported to analytics and
   * yields "", so callers never see it thrown.
   */
  protected String getElementValue(JsonObject obj, String field) {
    try {
      String value;

      final JsonElement translationEl = obj.get(field + "_key");

      if (GsonUtil.isPresent(translationEl) && TranslationManager.getInstance().containsTranslation(translationEl.getAsString())) {
        String translationKey = translationEl.getAsString();

        // Plural keys ending in .other choose a form from field_count, which is itself resolved
        // recursively. With title_key "lots.other" and title_count "1" the key becomes "lots.one",
        // with "0" it becomes "lots.zero", and any other count keeps "lots.other".
        if (translationKey.endsWith(".other")) {
          String count = getElementValue(obj, field + "_count");
          if (!TextUtils.isEmpty(count)) {
            String translation;
            switch (count) {
              case "0":
                translation = translationKey.replace(".other", ".zero");
                value = TranslationManager.getInstance().getTranslation(translation);
                break;
              case "1":
                translation = translationKey.replace(".other", ".one");
                value = TranslationManager.getInstance().getTranslation(translation);
                break;
              default:
                value = TranslationManager.getInstance().getTranslation(translationKey);
            }
            // Falls back to the .other translation when the zero or one form is missing or empty.
            if (TextUtils.isEmpty(value)) {
              value = TranslationManager.getInstance().getTranslation(translationKey);
            }

          } else {
            value = TranslationManager.getInstance().getTranslation(translationKey);
          }
        } else {
          value = TranslationManager.getInstance().getTranslation(translationKey);
        }
      } else if (obj.has(field)) {
        final JsonElement valueEl = obj.get(field);
        if (GsonUtil.isPresent(valueEl)) {
          value = valueEl.getAsString();
        } else {
          value = "";
        }
      } else {
        return "";
      }

      // Try and replace any paramaters found in the value string
      if (parameters != null && value != null) {
        Matcher m = PARAMETER_PATTERN.matcher(value);

        while (m.find()) {
          String fullMatch = m.group(); // %{whatever}
          String param = m.group(1); // whatever

          if (fullMatch == null || param == null) {
            // If either or both param and fullMatch are null then something went wrong matching
            AnalyticsUtil.reportException(ElementDeserializeException.fromMessage("Unable to replace value. \nfullMatch: " + fullMatch + " / parameter: " + param));
            value = "";
            break;
          }

          // Default the replacement value to an empty string
          String replacement = "";

          // Check if a value has been provided in the lookup table
          if (parameters.containsKey(param)) {
            replacement = parameters.get(param);
            if (replacement == null) {
              replacement = "";
            }
          }

          value = value.replace(fullMatch, replacement);
        }
      }

      return value;
    } catch (Exception e) {
      AnalyticsUtil.reportException(ElementDeserializeException.fromMessage("Unable to get value for field: " + field + ".\nElement Payload: " + obj + "\nException: " + e));
      return "";
    }
  }

  @ElementType
  public String getType() {
    return type;
  }

  @ElementId
  public String getId() {
    return elementId;
  }

  public boolean getPulse() {
    return this.pulse;
  }

  /**
   * Never returns null; an absent list becomes a new empty list that is not stored.
   */
  public List<String> getOverrideGroups() {
    return overrideGroups == null ? new ArrayList<String>(0) : overrideGroups;
  }

  public void setPulse(boolean pulse) {
    this.pulse = pulse;
  }

  public int getPriority() {
    return this.priority;
  }

  /**
   * Sorts ascending by priority, e.g. priority 1 comes before 5.
   */
  @Override public int compareTo(@NonNull Element o) {
    return this.priority - o.getPriority();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Subclasses call this first and append their own fields after it, matching the order their
   * Parcel constructors read them.
   */
  @CallSuper
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(type);
    // The type is written twice: ElementCreator consumes the first copy to pick the subclass.
    dest.writeString(this.type);
    dest.writeString(this.elementId);
    dest.writeStringList(this.overrideGroups);
    dest.writeInt(this.priority);
    dest.writeByte(this.pulse ? (byte) 1 : (byte) 0);
    // A null map is written as size 0, so it reads back as an empty map rather than null.
    if (parameters != null) {
      dest.writeInt(parameters.size());
      for (Map.Entry<String, String> entry : parameters.entrySet()) {
        dest.writeString(entry.getKey());
        dest.writeString(entry.getValue());
      }
    } else {
      dest.writeInt(0);
    }
  }

  /**
   * Starts at the second copy of the type written by writeToParcel. The first copy must already
   * have been consumed by ElementCreator, or every field after it shifts by one.
   */
  protected Element(Parcel in) {
    this.type = in.readString();
    this.elementId = in.readString();
    this.overrideGroups = in.createStringArrayList();
    this.priority = in.readInt();
    this.pulse = in.readByte() != 0;
    int parametersSize = in.readInt();
    this.parameters = new HashMap<>(parametersSize);
    for (int i = 0; i < parametersSize; i++) {
      this.parameters.put(in.readString(), in.readString());
    }
  }

  /**
   * Reads the leading type string and hands the rest of the Parcel to the matching subclass
   * CREATOR, falling back to a plain Element for unknown types. A null type string makes the
   * switch throw NullPointerException.
   */
  public static class ElementCreator implements Creator<Element> {

    @Override
    public Element createFromParcel(Parcel source) {
      String elementType = source.readString();
      Element element;
      switch (elementType) {
        case ElementType.BID_BUTTON:
          element = BidButtonElement.CREATOR.createFromParcel(source);
          break;
        case ElementType.IMAGE:
          element = ImageElement.CREATOR.createFromParcel(source);
          break;
        case ElementType.TEXT:
          element = TextElement.CREATOR.createFromParcel(source);
          break;
        default:
          element = Element.CREATOR.createFromParcel(source);
      }
      return element;
    }

    @Override
    public Element[] newArray(int size) {
      return new Element[size];
    }
  }

  /* ELEMENT TYPES */
  @Retention(RetentionPolicy.SOURCE)
  @StringDef({ElementType.TEXT, ElementType.BID_BUTTON, ElementType.IMAGE})
  public @interface ElementType {
    // These type strings are what ElementCreator maps to TextElement, BidButtonElement and
    // ImageElement.
    String TEXT = "text";
    String BID_BUTTON = "bid-button";
    String IMAGE = "image";
  }

  /* ELEMENT IDS */
  @Retention(RetentionPolicy.SOURCE)
  @StringDef ({ElementId.LOT_IMAGE, ElementId.BID_BUTTON, ElementId.AUCTION_NAME, ElementId.LOT_SIZE, ElementId.BODY, ElementId.BID_COUNT, ElementId.HIGH_BIDDER, ElementId.GROUP_NAME, ElementId.REMINDER, ElementId.DISCOUNT, ElementId.RETAIL})
  public @interface ElementId {
    String LOT_IMAGE = "lot-image";
    String BID_BUTTON = "bid-button";
    String AUCTION_NAME = "auction-name";
    String LOT_SIZE = "lot-size";
    String BODY = "body";
    String BID_COUNT = "bid-count";
    String HIGH_BIDDER = "high-bidder";
    String GROUP_NAME = "GroupName";
    String REMINDER = "reminder";
    String DISCOUNT = "discount";
    String RETAIL = "retail";
  }

  /**
   * Reads a plain Element directly from the Parcel; ElementCreator uses it after consuming the
   * type prefix.
   */
  public static final Creator<Element> CREATOR = new Creator<Element>() {
    @Override
    public Element createFromParcel(Parcel in) {
      return new Element(in);
    }

    @Override
    public Element[] newArray(int size) {
      return new Element[size];
    }
  };
}
