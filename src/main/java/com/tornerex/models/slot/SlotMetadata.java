/*
 * Carries per-slot metadata from JSON: a lot id, a product parent id and a list of reminders. Each
 * reminder holds its own ids, image strings, text, state and priority. All three classes are
 * Parcelable and write and read their fields in matching order. Nested parcelables go through
 * writeParcelable or writeList and are restored with their own class loader. Reminders sort by
 * ascending priority through compareTo.
 */
package com.tornerex.models.slot;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class SlotMetadata implements Parcelable {
    @SerializedName("lot_id")
    private long lotId;

    @SerializedName("product_parent_id")
    private long productParentId;

    /**
     * Null when the JSON has no reminders field. After unparceling, the constructor always
     * supplies a non-null list.
     */
    @SerializedName("reminders")
    private List<Reminder> reminders;

    public long getLotId() {
        return lotId;
    }

    public long getProductParentId() {
        return productParentId;
    }

    public List<Reminder> getReminders() {
        return reminders;
    }

    protected SlotMetadata(Parcel in) {
        this.lotId = in.readLong();
        this.productParentId = in.readLong();
        this.reminders = new ArrayList<>();
        // readList fills the list passed in. The Reminder class loader is needed to rebuild each
        // Reminder from the parcel.
        in.readList(this.reminders, Reminder.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.lotId);
        dest.writeLong(this.productParentId);
        // writeList writes each reminder through the parcel's generic value writer, in the order
        // the Parcel constructor reads.
        dest.writeList(this.reminders);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses getClass rather than instanceof, so a subclass never equals a SlotMetadata.
        // Reminders are ignored: two objects with the same lot and parent ids are equal.
        if (o == null || getClass() != o.getClass()) return false;

        SlotMetadata metadata = (SlotMetadata) o;

        if (lotId != metadata.lotId) return false;
        return productParentId == metadata.productParentId;
    }

    @Override
    public int hashCode() {
        // Folds each 64-bit id into 32 bits by XOR of its high and low halves, as Long.hashCode
        // does. For example, lotId 5 gives 5. Equal ids always give equal hashes, which keeps this
        // consistent with equals.
        int result = (int) (lotId ^ (lotId >>> 32));
        result = 31 * result + (int) (productParentId ^ (productParentId >>> 32));
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<SlotMetadata> CREATOR =
        new Parcelable.Creator<SlotMetadata>() {
            @Override
            public SlotMetadata createFromParcel(Parcel source) {
                return new SlotMetadata(source);
            }

            @Override
            public SlotMetadata[] newArray(int size) {
                return new SlotMetadata[size];
            }
        };

    /**
     * A reminder entry. compareTo orders by priority only, so reminders with equal priority
     * compare as equal even when their other fields differ.
     */
    public static class Reminder implements Parcelable, Comparable<Reminder> {
        @SerializedName("lot_id")
        private long lotId;

        @SerializedName("product_parent_id")
        private long productParentId;

        @SerializedName("images")
        private Images images;

        @SerializedName("text")
        private String text;

        @SerializedName("state")
        private String state;

        /**
         * The ordering key, read only by compareTo; it has no getter.
         */
        @SerializedName("priority")
        private int priority;

        public Reminder() {
        }

        public long getLotId() {
            return lotId;
        }

        public long getProductParentId() {
            return productParentId;
        }

        public Images getImages() {
            return images;
        }

        public String getText() {
            return text;
        }

        public String getState() {
            return state;
        }

        @Override
        public int compareTo(@NonNull Reminder another) {
            // Ascending order: priority 1 sorts before priority 3. Integer.compareTo returns -1, 0
            // or 1 without the overflow that subtracting two ints could cause.
            return Integer.valueOf(this.priority).compareTo(another.priority);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(this.lotId);
            dest.writeLong(this.productParentId);
            dest.writeParcelable(this.images, flags);
            dest.writeString(this.text);
            dest.writeString(this.state);
            dest.writeInt(this.priority);
        }

        /**
         * Field order mirrors writeToParcel: two longs, the images parcelable, two strings, then
         * the priority int.
         */
        protected Reminder(Parcel in) {
            this.lotId = in.readLong();
            this.productParentId = in.readLong();
            this.images = in.readParcelable(Images.class.getClassLoader());
            this.text = in.readString();
            this.state = in.readString();
            this.priority = in.readInt();
        }

        public static final Parcelable.Creator<Reminder> CREATOR =
            new Parcelable.Creator<Reminder>() {
                @Override
                public Reminder createFromParcel(Parcel source) {
                    return new Reminder(source);
                }

                @Override
                public Reminder[] newArray(int size) {
                    return new Reminder[size];
                }
            };

        /**
         * Five image strings for a reminder, parceled in declaration order.
         */
        public static class Images implements Parcelable {
            @SerializedName("thumbnail")
            String thumbnail;

            @SerializedName("square")
            String square;

            @SerializedName("medium")
            String medium;

            @SerializedName("large")
            String large;

            @SerializedName("original")
            String original;

            public Images() {
            }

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

            public String getOriginal() {
                return original;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(this.thumbnail);
                dest.writeString(this.square);
                dest.writeString(this.medium);
                dest.writeString(this.large);
                dest.writeString(this.original);
            }

            /**
             * Reads the five strings in the order writeToParcel writes them. A null string written
             * out comes back as null.
             */
            protected Images(Parcel in) {
                this.thumbnail = in.readString();
                this.square = in.readString();
                this.medium = in.readString();
                this.large = in.readString();
                this.original = in.readString();
            }

            public static final Creator<Images> CREATOR = new Creator<Images>() {
                @Override
                public Images createFromParcel(Parcel source) {
                    return new Images(source);
                }

                @Override
                public Images[] newArray(int size) {
                    return new Images[size];
                }
            };
        }
    }
}
