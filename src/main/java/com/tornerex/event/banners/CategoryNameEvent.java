/*
 * Event holding one category name, set at construction and read back through its getter.
 */
package com.tornerex.event.banners;

public class CategoryNameEvent {

    String categoryName;

    public CategoryNameEvent(String name) {
        this.categoryName = name;
    }

    public String getCategoryName() {
        return categoryName;
    }
}
