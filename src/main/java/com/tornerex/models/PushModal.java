/*
 * Describes a modal opened from a push notification, as Gson fills it: title, description, image
 * URLs in four sizes, a list of actions and a raw map of event properties. Each action has its own
 * title, event and action strings, a primary flag, and metadata holding a deep link, a lot id and
 * a product parent id. getEventProperties wraps the raw map on first use and returns the same
 * wrapper on later calls.
 */
package com.tornerex.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

public class PushModal {
  public static final String UNSUBSCRIBE_REMINDER = "unsubscribe_reminder";
  public static final String REMIND_ACTION = "remind";

  @SerializedName("title") private String title;
  @SerializedName("description") private String description;
  @SerializedName("image") private Images images;
  @SerializedName("actions") private List<Action> actions;
  /**
   * Raw map from the payload, null when event_properties is absent; getEventProperties wraps this
   * same map rather than copying it.
   */
  @SerializedName("event_properties") private Map<String, Object> eventPropertiesSource;
  /**
   * Cached wrapper with no SerializedName key, built on the first getEventProperties call.
   */
  private EventProperties eventProperties;

  public String getTitle() {
    return title;
  }

  public String getDescription() {
    return description;
  }

  public Images getImages() {
    return images;
  }

  public List<Action> getActions() {
    return actions;
  }

  public EventProperties getEventProperties() {
    if (eventProperties == null) {
      eventProperties = new EventProperties(eventPropertiesSource);
    }
    return eventProperties;
  }

  public static class EventProperties {

    private Map<String, Object> properties;

    /**
     * Stores the given map as it is, so a payload without event properties yields a wrapper whose
     * map is null.
     */
    EventProperties(Map<String, Object> map) {
      if (this.properties == null) {
        this.properties = map;
      }
    }

    public Map<String, Object> getEventPropertiesMap() {
      return properties;
    }
  }

  public static class Images {
    @SerializedName("thumbnail") private String thumbnail;
    @SerializedName("square") private String square;
    @SerializedName("medium") private String medium;
    @SerializedName("large") private String large;

    public String getThumbnail() {
      return thumbnail;
    }

    public String getSquare() {
      return square;
    }

    public String getMedium() {
      return medium;
    }

    public String getLarge() {
      return large;
    }
  }

  public static class Action {
    @SerializedName("title") private String title;
    @SerializedName("event") private String event;
    @SerializedName("action") private String action;
    @SerializedName("primary") private boolean primary;
    @SerializedName("metadata") private Metadata metadata;

    public String getTitle() {
      return title;
    }

    public String getEvent() {
      return event;
    }

    public String getAction() {
      return action;
    }

    public boolean isPrimary() {
      return primary;
    }

    public Metadata getMetadata() {
      return metadata;
    }

    public static class Metadata {
      @SerializedName("deep_link") private String deepLink;
      /**
       * Stays 0 when the payload omits the key.
       */
      @SerializedName("lot_id") private long lotId;
      @SerializedName("product_parent_id") private long productParentId;

      public String getDeepLink() {
        return deepLink;
      }

      public long getLotId() {
        return lotId;
      }

      public long getProductParentId() {
        return productParentId;
      }
    }
  }
}
