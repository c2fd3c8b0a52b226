/*
 * An immutable holder of four strings fixed at construction; the key getters feed the search
 * request and the text getters the display. No equals or hashCode is defined, so two filters with
 * the same keys are still different objects in collections.
 */
package com.tornerex.models;

/**
 * A refine filter: the facet it belongs to and the value chosen for it, each as a key sent with
 * the search and a text shown to the user.
 */
public class Filter {

    private String facetKey;

    private String facetText;

    private String valueKey;

    private String valueText;

    public Filter(String facetKey, String facetText, String valueKey, String valueText) {
        this.facetKey = facetKey;
        this.facetText = facetText;
        this.valueKey = valueKey;
        this.valueText = valueText;
    }

    public String getFacetKey() {
        return facetKey;
    }

    public String getFacetText() {
        return facetText;
    }

    public String getValueKey() {
        return valueKey;
    }

    public String getValueText() {
        return valueText;
    }
}
