/*
 * Models one server-sent slot: a template name, metadata, a list of display elements and a list of
 * conditional override elements, plus client-side timing and view-tracking flags. updateWithSlot
 * merges a newer slot into an existing one. It rejects template mismatches and older sequence
 * numbers, applies the incoming slot's overrides, recomputes expected-message and abandonment
 * times, and carries bid-button state across. isReplaceable then uses those timestamps, the win
 * flag and the bid-button timer to decide whether the slot may be swapped out. getElement keeps a
 * lazily built id-to-element map, and putElement keeps that map in step with the list.
 */
package com.tornerex.models.slot;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;

import com.google.gson.annotations.SerializedName;
import com.tornerex.models.slot.element.BidButtonElement;
import com.tornerex.models.slot.element.Element;
import com.tornerex.utils.Logger;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class Slot implements Parcelable {
    @Retention(RetentionPolicy.SOURCE)
    public @interface Template {
        String AUCTION_SLOT = "AuctionSlot";
        String EMPTY_SLOT = "EmptySlot";
        String REMINDER_SLOT = "ReminderSlot";
    }

    @SerializedName("id")
    private String id;

    @SerializedName("template")
    private String template;

    @SerializedName("metadata")
    private SlotMetadata metadata;

    /**
     * Seconds until the server's next message for this slot, or null when none is announced.
     * updateWithSlot turns it into nextMessageExpectedAt and abandonmentAt.
     */
    @SerializedName("next_message_in")
    private Integer nextMessageIn;

    /**
     * updateWithSlot drops incoming slots whose number is lower than this one; equal numbers are
     * accepted.
     */
    @SerializedName("sequence_number")
    private long sequenceNumber;

    @SerializedName("elements")
    private List<Element> elements;

    /**
     * Candidate elements that replace or adjust entries in elements when one of their override
     * groups is active. Only applyOverrideGroups reads them, through getOverrides.
     */
    @SerializedName("overrides")
    private List<Element> overrides;

    /**
     * Id index over elements, built on the first getElement call. It is not parceled, so it is
     * rebuilt after a round trip.
     */
    private transient Map<String, Element> elementMap;

    /**
     * Epoch seconds when the next message is due. It is set only by updateWithSlot, and only when
     * nextMessageIn is present.
     */
    private Long nextMessageExpectedAt;

    /**
     * Epoch seconds after which isReplaceable treats the slot as abandoned.
     */
    private Long abandonmentAt;

    /**
     * These three tracking flags are not written to the parcel, so they come back false after a
     * round trip.
     */
    private boolean wasOnScreen;

    private boolean hadImpression;

    private boolean hadLotDetailsView;

    /**
     * {@link System#currentTimeMillis()} when {@link Slot#updateWithSlot(Slot, List)} is last
     * called.
     * In seconds.
     */
    private Long lastUpdatedAt;

    /**
     * Copied from the incoming slot in updateWithSlot, or set to true when an applied bid-button
     * override is in the Won state.
     */
    private boolean win;

    /**
     * Must read fields in the same order writeToParcel writes them. Nullable boxed fields go
     * through readValue so that null survives the round trip.
     */
    protected Slot(Parcel in) {
        this.id = in.readString();
        this.template = in.readString();
        this.metadata = in.readParcelable(SlotMetadata.class.getClassLoader());
        this.elements = new ArrayList<>();
        in.readTypedList(this.elements, new Element.ElementCreator());
        this.overrides = new ArrayList<>();
        in.readTypedList(this.overrides, new Element.ElementCreator());
        this.nextMessageIn = (Integer) in.readValue(Integer.class.getClassLoader());
        this.sequenceNumber = in.readLong();
        this.nextMessageExpectedAt = (Long) in.readValue(Long.class.getClassLoader());
        this.abandonmentAt = (Long) in.readValue(Long.class.getClassLoader());
        this.lastUpdatedAt = (Long) in.readValue(Long.class.getClassLoader());
        this.win = in.readByte() != 0;
    }

    /**
     * Starts with empty element and override lists plus one GroupName text element. Metadata and
     * the timing fields stay null until an update.
     */
    public Slot(String id, String template) {
        this.elements = new ArrayList<>();
        this.overrides = new ArrayList<>();
        this.id = id;
        this.template = template;
        this.elements.add(new Element("GroupName", "text"));
    }

    public String getId() {
        return id;
    }

    @Nullable
    private Integer getNextMessageIn() {
        return nextMessageIn;
    }

    public List<Element> getElements() {
        return elements;
    }

    public String getTemplate() {
        return template;
    }

    /**
     * Returns possible overrides. Only for internal use.
     *
     * @return Non-nullable {@link List}, may be empty.
     */
    private List<Element> getOverrides() {
        // Falls back to a fresh empty list so callers can iterate or sort without a null check.
        // Sorting that fallback does not affect this slot.
        return overrides == null ? new ArrayList<Element>(0) : overrides;
    }

    public SlotMetadata getMetadata() {
        return metadata;
    }

    public long getLotId() {
        // -1 signals missing metadata, for example on a slot built with the two-argument
        // constructor.
        return metadata != null ? metadata.getLotId() : -1;
    }

    public long getProductParentId() {
        return metadata != null ? metadata.getProductParentId() : -1;
    }

    public boolean getWasOnScreen() {
        return wasOnScreen;
    }

    public boolean getHadImpression() {
        return hadImpression;
    }

    public boolean getHadLotDetailsView() {
        return hadLotDetailsView;
    }

    public void setWasOnScreen(boolean wasOnScreen) {
        this.wasOnScreen = wasOnScreen;
    }

    public void setHadImpression(boolean hasImpression) {
        this.hadImpression = hasImpression;
    }

    public void setHadLotDetailsView(boolean hadLotDetailsView) {
        this.hadLotDetailsView = hadLotDetailsView;
    }

    /**
     * The index is built once from elements, so later changes must go through putElement or the
     * map falls out of step with the list. With duplicate ids, the last element in list order wins
     * in the map.
     */
    public Element getElement(String id) {
        if (elementMap == null) {
            elementMap = new ArrayMap<>();
            for (Element element : elements) {
                elementMap.put(element.getId(), element);
            }
        }
        return elementMap.get(id);
    }

    /**
     * Replaces the element that has the same id in place, keeping its list position, or appends it
     * when the id is new, then records it in the map. Calling getElement first ensures the map
     * exists before the final put.
     */
    private void putElement(String id, Element element) {
        Element oldElement = getElement(id);
        if (oldElement == null) {
            elements.add(element);
        } else {
            int index = elements.indexOf(oldElement);
            // If indexOf finds no match in the list, the new element is appended rather than lost.
            if (index == -1) {
                elements.add(element);
            } else {
                elements.set(index, element);
            }
        }
        elementMap.put(id, element);
    }

    // Updates the last updated at field
    public void touchLastUpdatedAt() {
        // Stores epoch seconds, the same unit as the other timestamps compared in isReplaceable.
        lastUpdatedAt = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
    }

    private boolean isBidButtonClosed() {
        // The cast assumes any element with id bid-button is a BidButtonElement. A missing element
        // counts as not closed.
        BidButtonElement element = (BidButtonElement) getElement("bid-button");
        return element != null && "closed".equals(element.getTimer());
    }

    public boolean isWin() {
        return win;
    }

    /**
     * Checks whether this slot is replaceable by another slot.
     */
    @SuppressWarnings({"RedundantIfStatement", "SimplifiableIfStatement"})
    public boolean isReplaceable() {
        // Reminder slots are never replaceable, whatever their timers say.
        if (Template.REMINDER_SLOT.equalsIgnoreCase(getTemplate())) {
            return false;
        }
        long currentTime = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
        // 1. The expected next message is overdue or unknown.
        final boolean pastNextMessageExpected =
            nextMessageExpectedAt == null || currentTime > nextMessageExpectedAt;

        // 2. The abandonment deadline has passed.
        final boolean pastAbandonment = abandonmentAt != null && currentTime > abandonmentAt;

        // 3. Not updated for a while.
        final boolean pastLastResort =
            lastUpdatedAt != null && currentTime > lastUpdatedAt + 120;

        // 4. Lot is neither won nor closed, or the next message is not overdue yet.
        if ((!isWin() && !isBidButtonClosed()) || !pastNextMessageExpected) {
            // Reached when the slot is neither won nor closed, or when its next message is not yet
            // overdue. Here only abandonment, or 120 seconds without an update, makes it
            // replaceable. Example: with abandonmentAt 1000 and now 1001, the result is true. With
            // abandonmentAt 1000, now 999 and lastUpdatedAt 900, the check is 999 > 1020, which is
            // false, so the result is false.
            if (pastAbandonment) {
                Logger.c("SLOTS - [Slot#isClosed] pastAbandonment is true for " + toString());
                return true;
            }

            if (pastLastResort) {
                Logger.c("SLOTS - [Slot#isClosed] pastLastResort is true for " + toString());
                return true;
            }
            return false;
        }
        // A won or closed slot whose next message is overdue or was never announced is replaceable
        // at once.
        return true;
    }

    @Override
    public String toString() {
        // Times are printed in seconds relative to now. The expected-in value goes negative once
        // the message is overdue, and N/A marks a null timestamp.
        long currentTime = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
        Long nextMessageExpectedIn = nextMessageExpectedAt == null ?
            null : nextMessageExpectedAt - currentTime;

        String expectedIn = nextMessageExpectedIn == null ? "N/A" :
            String.valueOf(nextMessageExpectedIn);
        String lastUpdatedIn = lastUpdatedAt == null ? "N/A" :
            String.valueOf(currentTime - lastUpdatedAt);
        StringBuilder builder = new StringBuilder();
        return builder
            .append(this.getId())
            .append(", lastUpdatedAt = ")
            .append(lastUpdatedIn)
            .append(", nextMessageIn = ")
            .append(nextMessageIn)
            .append(", nextMessageExpectedIn = ")
            .append(expectedIn)
            .toString();
    }

    /**
     * Returns false and changes nothing when the templates differ or the incoming sequence number
     * is lower. Otherwise it takes the incoming metadata, sequence number, timing and win flag,
     * and merges the incoming elements by id. This slot's template and overrideGroups must be
     * non-null, since equals and size() are called on them.
     */
    public boolean updateWithSlot(@NonNull Slot slot, List<String> overrideGroups) {
        if (!template.equals(slot.getTemplate())) {
            Logger.c("SLOTS - [Slot#updateWithSlot] Bailing out due template type "
                + getTemplate() + " versus " + slot.getTemplate());
            return false;
        }

        if (sequenceNumber > slot.sequenceNumber) {
            Logger.c("SLOTS - [Slot#updateWithSlot] Bailing out due to sequence, "
                + sequenceNumber + " > " + slot.sequenceNumber + " for " + slot.getTemplate());
            Logger.c("SLOTS - [Slot#updateWithSlot] Current: " + this.toString());
            Logger.c("SLOTS - [Slot#updateWithSlot] New: " + slot.toString());
            return false;
        }

        touchLastUpdatedAt();

        // Overrides are applied to the incoming slot before its elements are merged, so any
        // applied override arrives through the loop below. Its win flag is read after this call,
        // so a Won override carries over.
        slot.applyOverrideGroups(overrideGroups);

        Long currentTimeInSeconds = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
        metadata = slot.metadata;
        sequenceNumber = slot.sequenceNumber;
        nextMessageIn = slot.getNextMessageIn();
        // Without nextMessageIn, the slot is abandoned 120 seconds from now and
        // nextMessageExpectedAt keeps its old value. With it, for example at now 1000 with
        // nextMessageIn 30, the expected time is 1030 and abandonment is 1000 + 61 = 1061, one
        // second past twice the interval.
        abandonmentAt = currentTimeInSeconds + 120;
        if (nextMessageIn != null) {
            nextMessageExpectedAt = currentTimeInSeconds + nextMessageIn;
            abandonmentAt = currentTimeInSeconds + nextMessageIn * 2 + 1;
        }
        win = slot.isWin();

        for (Element element : slot.getElements()) {
            if ("bid-button".equals(element.getId())) {
                // Without an existing bid-button, the state checks below are skipped.
                BidButtonElement oldElement = (BidButtonElement) getElement("bid-button");
                BidButtonElement newElement = (BidButtonElement) element;

                // If a bid was being confirmed and the amount is unchanged, the new button keeps
                // the Confirm state, stops pulsing and keeps the old amount text.
                if (oldElement != null && oldElement.getState() == State.Confirm
                    && newElement.getAmount() == oldElement.getAmount()) {
                    newElement.setPulse(false);
                    newElement.setState(State.Confirm);
                    newElement.setAmount(oldElement.getAmountString());

                    Logger.d("Confirming bid, got slot update, but not outbid");
                }

                // A higher amount while confirming, bidding or waiting means another bid arrived,
                // so the new button gets a 2-second expiry.
                if (oldElement != null && (oldElement.getState() == State.Confirm
                    || oldElement.getState() == State.Bidding
                    || oldElement.getState() == State.Waiting)
                    && newElement.getAmount() > oldElement.getAmount()) {
                    newElement.setExpiresInSeconds(2);
                    Logger.d("Trying to bid, got outbid");
                }

                // If we have a slot update with server timer, we'll want to restart ours.
                if (newElement.getTimer() != null && nextMessageIn != null) {
                    newElement.setupTimerStart();
                    newElement.setupTimerEnd(nextMessageIn);
                } else {
                    Logger.d("SLOTS - [Slot#updateWithSlot] Can't set the timer for the bid button!"
                        + newElement);
                }
            }
            // Every incoming element, changed or not, replaces the element with the same id or is
            // appended.
            putElement(element.getId(), element);
        }
        return true;
    }

    /**
     * Returns whether an override was applied, and does nothing for an empty group list. It sorts
     * this slot's overrides list in place, so the stored order changes. The first override in
     * sorted order that belongs to any active group ends the search. The exception is when the
     * current element with that id has higher priority: that override is skipped and the next one
     * is checked.
     */
    private synchronized boolean applyOverrideGroups(List<String> overrideGroups) {
        List<Element> overrides = getOverrides();
        if (overrideGroups.size() == 0) {
            return false;
        }

        // Applies the first matching override, in sorted order, and stops.
        boolean hasApplied = false;
        Collections.sort(overrides);

        for (int i = 0; i < overrides.size(); i++) {
            Element override = overrides.get(i);
            List<String> groups = override.getOverrideGroups();

            for (int j = 0; j < groups.size(); j++) {
                if (overrideGroups.contains(groups.get(j))) {
                    Element oldE = getElement(override.getId());
                    // Skip when the existing element has a higher priority.
                    if (oldE != null && oldE.getPriority() > override.getPriority()) {
                        continue;
                    }
                    if ("bid-button".equals(override.getType())) {
                        BidButtonElement setNew = (BidButtonElement) override;
                        BidButtonElement oldBid = (BidButtonElement) oldE;
                        if (setNew.getState() == State.Won) {
                            // A won bid button marks the slot as a win.
                            win = true;
                        } else if (oldBid != null) {
                            // Only copy the new expiry onto the existing bid button.
                            if (setNew.getExpiresInSeconds() > 0) {
                                oldBid.setExpiresInSeconds(setNew.getExpiresInSeconds());
                                hasApplied = true;
                            }
                        }
                    }
                    // Reached with hasApplied false for a Won override, a bid button with no
                    // existing one, a non-positive expiry, or any other type. In each of these
                    // cases the override replaces the element by id. Only the positive-expiry
                    // bid-button case leaves the old element in place.
                    if (!hasApplied) {
                        putElement(override.getId(), override);
                        hasApplied = true;
                    }
                    // Returns after the first matching group, so later overrides are never
                    // considered.
                    return hasApplied;
                }
            }
        }
        return hasApplied;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Slot)) return false;

        Slot slot = (Slot) o;

        // Equality and hashCode use only id, so two versions of the same slot compare equal
        // whatever their contents.
        return id != null ? id.equals(slot.id) : slot.id == null;
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor. The tracking flags and the element index
        // are not written.
        dest.writeString(this.id);
        dest.writeString(this.template);
        dest.writeParcelable(this.metadata, flags);
        dest.writeTypedList(this.elements);
        dest.writeTypedList(this.overrides);
        dest.writeValue(this.nextMessageIn);
        dest.writeLong(this.sequenceNumber);
        dest.writeValue(this.nextMessageExpectedAt);
        dest.writeValue(this.abandonmentAt);
        dest.writeValue(this.lastUpdatedAt);
        dest.writeByte(this.win ? (byte) 1 : (byte) 0);
    }

    public static final Creator<Slot> CREATOR = new Creator<Slot>() {
        @Override
        public Slot createFromParcel(Parcel source) {
            return new Slot(source);
        }

        @Override
        public Slot[] newArray(int size) {
            return new Slot[size];
        }
    };
}
