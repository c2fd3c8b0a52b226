/*
 * Banner description mapped by Gson from JSON: a type, a background colour, a position and an
 * ordered list of text lines. Each GenericBannerLine carries its own text and style plus link
 * text, href, action and category, all kept as raw strings that nothing here interprets. Neither
 * class is parcelable, and fields are package-private with getters only.
 */
package com.tornerex.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GenericBanner {

    @SerializedName(value = "type")
    String type;

    @SerializedName(value = "lines")
    List<GenericBannerLine> lines;

    @SerializedName(value = "background_color")
    String backgroundColor;

    @SerializedName(value = "position")
    String position;

    public String getType() {
        return type;
    }

    public List<GenericBannerLine> getLines() {
        return lines;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public String getPosition() {
        return position;
    }

    public static class GenericBannerLine {

        @SerializedName(value = "text")
        String text;

        @SerializedName(value = "style")
        String style;

        @SerializedName(value = "link_text")
        String linkText;

        @SerializedName(value = "href")
        String href;

        @SerializedName(value = "action")
        String action;

        @SerializedName(value = "category")
        String category;

        public String getText() {
            return text;
        }

        public String getStyle() {
            return style;
        }

        public String getLinkText() {
            return linkText;
        }

        public String getHref() {
            return href;
        }

        public String getAction() {
            return action;
        }

        /**
         * Returns the category field, despite the spelling of the method name.
         */
        public String getCatagory() {
            return category;
        }
    }

}
