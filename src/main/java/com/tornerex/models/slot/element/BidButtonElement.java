/*
 * Models a bid button element parsed from a JSON object. The base Element constructor first reads
 * the shared fields and parameters, then this constructor reads the button's state, texts, amount,
 * timer and lot fields. Display texts go through getElementValue for translation and parameter
 * substitution. Timer and expiry end times are not read from JSON; callers set them through
 * setupTimerStart, setupTimerEnd and setExpiresInSeconds, which store absolute wall-clock millis.
 * The whole object, those times included, is written to and read back from a Parcel in one fixed
 * field order.
 */
package com.tornerex.models.slot.element;

import android.os.Parcel;
import android.support.annotation.StringDef;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tornerex.models.slot.State;
import com.tornerex.utils.GsonUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Calendar;

public class BidButtonElement extends Element {

  private State state;
  private String title;
  private String subtitle;
  private String timer;
  private String confirmationTitle;
  private String confirmationSubtitle;
  private int wait;
  private String amount;
  private long timerEndMillis;
  private long timerStartMillis;
  private long expiresInEndMillis;
  private String timerColor;
  private long lotId;
  private int expiresInSeconds;

  /**
   * Runs after super(el), so the parameters map is already filled when getElementValue substitutes
   * %{name} placeholders in title, subtitle, confirmation texts and amount. Timer, wait, lot id
   * and expiry are read raw.
   */
  public BidButtonElement(JsonElement el) {
    super(el);
    JsonObject obj = el.getAsJsonObject();
    if (GsonUtil.isPresent(obj)) {
      this.state = GsonUtil.getGson().fromJson(obj.get("state"), State.class);
      this.title = getElementValue(obj, "title");
      this.subtitle = getElementValue(obj, "subtitle");
      this.timer = GsonUtil.getString(obj, "timer");
      this.confirmationTitle = getElementValue(obj,"confirmation_title");
      this.confirmationSubtitle = getElementValue(obj, "confirmation_subtitle");
      this.wait = GsonUtil.getInt(obj, "wait");
      this.amount = getElementValue(obj, "amount");
      this.timerColor = GsonUtil.getString(obj, "timer");
      this.lotId = GsonUtil.getLong(obj, "lot_id");
      this.expiresInSeconds = GsonUtil.getInt(obj, "expires_in_seconds");
    }
  }

  public State getState() {
    return state;
  }

  public String getTitle() {
    return title;
  }

  public String getSubTitle() {
    return subtitle;
  }

  public String getTimer() {
    return timer;
  }

  public String getConfirmationTitle() {
    return confirmationTitle;
  }

  public String getConfirmationSubTitle() {
    return confirmationSubtitle;
  }

  public int getWait() {
    return wait;
  }

  /**
   * Returns 0 when amount is empty or hasInValidAmount is true, otherwise parses it, e.g. "25"
   * gives 25. A non-numeric amount makes Integer.valueOf throw NumberFormatException.
   */
  public int getAmount() {
    if (TextUtils.isEmpty(amount) || hasInValidAmount()) {
      return 0;
    } else {
      return Integer.valueOf(amount);
    }
  }

  public String getAmountString() {
    return amount;
  }

  public String getTimerColor() {
    return timerColor;
  }

  /**
   * In the Confirm state the two confirmation texts are joined by a newline. Otherwise the title
   * is returned alone when the subtitle is empty, else title and subtitle on two lines.
   */
  public String getValueAsString() {
    if (State.Confirm == state) return getConfirmationTitle() + "\n" + getConfirmationSubTitle();
    else return TextUtils.isEmpty(getSubTitle()) ? getTitle() : getTitle() + "\n" + getSubTitle();
  }

  public long getLotId() {
    return lotId;
  }

  public int getExpiresInSeconds() {
    return expiresInSeconds;
  }

  /**
   * True only for a Disabled button whose timer string equals "closed"; getAmount then reports 0.
   */
  public boolean hasInValidAmount() {
    return state == State.Disabled && BidTimerType.CLOSED.equals(timer);
  }

  public long getTimerEndMillis() {
    return timerEndMillis;
  }

  public long getTimerStartMills() {
    return timerStartMillis;
  }

  public long getExpiresInEndMillis() {
    return expiresInEndMillis;
  }

  public void setState(State state) {
    this.state = state;
  }

  public void setAmount(String amount) {
    this.amount = amount;
  }

  /**
   * A positive value sets expiresInEndMillis to now plus that many seconds, e.g. 30 gives the
   * current time plus 30000 ms. Zero or a negative value clears it to 0.
   */
  public void setExpiresInSeconds(int expiresInSeconds) {
    this.expiresInSeconds = expiresInSeconds;
    if (this.expiresInSeconds > 0) {
      setupExpiresInEnd(this.expiresInSeconds);
    } else {
      this.expiresInEndMillis = 0;
    }
  }

  /**
   * Records the current wall-clock time in millis as the timer start.
   */
  public void setupTimerStart() {
      this.timerStartMillis = System.currentTimeMillis();
  }

  /**
   * Adds seconds to the current Calendar time, so 10 gives an end time 10000 ms from now;
   * setupExpiresInEnd computes the expiry end the same way.
   */
  public void setupTimerEnd(int seconds) {
    Calendar timerEnd = Calendar.getInstance();
    timerEnd.add(Calendar.SECOND, seconds);
    this.timerEndMillis = timerEnd.getTimeInMillis();
  }

  public void setupExpiresInEnd(int seconds) {
    Calendar timerEnd = Calendar.getInstance();
    timerEnd.add(Calendar.SECOND, seconds);
    this.expiresInEndMillis = timerEnd.getTimeInMillis();
  }

  /**
   * Reads fields in exactly the order writeToParcel writes them, after the base Element fields. A
   * state of -1 stands for null and any other value is an enum ordinal, so State's constant order
   * must match between writer and reader.
   */
  protected BidButtonElement(Parcel in) {
    super(in);
    int tmpState = in.readInt();
    this.state = tmpState == -1 ? null : State.values()[tmpState];
    this.title = in.readString();
    this.subtitle = in.readString();
    this.timer = in.readString();
    this.confirmationTitle = in.readString();
    this.confirmationSubtitle = in.readString();
    this.wait = in.readInt();
    this.amount = in.readString();
    this.timerColor = in.readString();
    this.lotId = in.readLong();
    this.expiresInSeconds = in.readInt();
    this.timerEndMillis = in.readLong();
    this.timerStartMillis = in.readLong();
    this.expiresInEndMillis = in.readLong();
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeInt(this.state == null ? -1 : this.state.ordinal());
    dest.writeString(this.title);
    dest.writeString(this.subtitle);
    dest.writeString(this.timer);
    dest.writeString(this.confirmationTitle);
    dest.writeString(this.confirmationSubtitle);
    dest.writeInt(this.wait);
    dest.writeString(this.amount);
    dest.writeString(this.timerColor);
    dest.writeLong(this.lotId);
    dest.writeInt(this.expiresInSeconds);
    dest.writeLong(this.timerEndMillis);
    dest.writeLong(this.timerStartMillis);
    dest.writeLong(this.expiresInEndMillis);
  }

  public static final Creator<BidButtonElement> CREATOR = new Creator<BidButtonElement>() {
    @Override
    public BidButtonElement createFromParcel(Parcel in) {
      return new BidButtonElement(in);
    }

    @Override
    public BidButtonElement[] newArray(int size) {
      return new BidButtonElement[size];
    }
  };

  @Retention(RetentionPolicy.SOURCE)
  @StringDef({BidTimerType.ACTIVE, BidTimerType.CLOSED, BidTimerType.GOING_ONCE, BidTimerType.GOING_TWICE, BidTimerType.OPEN, BidTimerType.RESET})
  public @interface BidTimerType {
    String ACTIVE= "active";
    // CLOSED is the value hasInValidAmount compares the timer string against.
    String CLOSED= "closed";
    String GOING_ONCE= "going_once";
    String GOING_TWICE= "going_twice";
    String OPEN= "open";
    String RESET= "reset";
  }
}
