/*
 * Keeps the current search state for the whole process in one shared instance: request parameters,
 * applied filters keyed by facet key in insertion order, a catalog display name and the last
 * search result. addFilter and addCatalogParameter both write through addParameter, so filters and
 * the catalog land in the parameter map that takeParameters copies out, while their readable text
 * feeds getParameterPairs and getTitle. destroy empties and nulls both maps and drops the shared
 * instance, so callers must fetch a fresh one through getInstance rather than keep an old
 * reference.
 */
package com.tornerex.datasets;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Pair;

import com.tornerex.exceptions.search.SearchException;
import com.tornerex.models.Filter;
import com.tornerex.models.SearchResultV2;
import com.tornerex.utils.AnalyticsUtil;
import com.tornerex.utils.TextUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class SearchParameterManager {

	private static SearchParameterManager instance = null;
	private static final Object instanceLock = new Object();

	@Nullable private SearchResultV2 searchResult = null;

	@Nullable private HashMap<String, String> parameters = null;
	@Nullable private LinkedHashMap<String, Filter> filters = null;
	@Nullable private String catalogName;

	public static SearchParameterManager getInstance() {
		if (instance == null) {
			synchronized (instanceLock) {
				instance = new SearchParameterManager();
			}
		}
		return instance;
	}

	private SearchParameterManager() {
		parameters = new HashMap<>();
		filters = new LinkedHashMap<>();
		AnalyticsUtil.logBreadcrumb("Search ParameterManager Created");
	}

	//region Search Result

	public SearchResultV2 getSearchResult() {
		return searchResult;
	}

	public void setSearchResult(SearchResultV2 searchResult) {
		this.searchResult = searchResult;
	}

	//endregion


	//region Parameters, Actions

	public boolean equalsParameters(HashMap<String, String> newParams) {
		// True when destroy has nulled the map, or when both maps hold the same entries regardless
		// of order.
		return parameters == null || parameters.equals(newParams);
	}

	public HashMap<String, String> takeParameters() {
		// Clears the cached result each time parameters are taken; the returned map is a new
		// mutable copy, so changing it leaves the stored parameters alone.
		searchResult = null;
		return new HashMap<>(Collections.unmodifiableMap(parameters));
	}

	public void addParameter(String key, String value) {
		// An empty key or value is reported and not stored; a repeated key overwrites its earlier
		// value.
		if (TextUtils.isEmpty(key)) {
			AnalyticsUtil.reportException(SearchException.withSearchState("Trying to add empty key", this));
		} else if (TextUtils.isEmpty(value)) {
			AnalyticsUtil.reportException(SearchException.withSearchState("Trying to add empty value for key: " + key, this));
		} else {
			parameters.put(key, value);
		}
	}

	public void removeParameter(@Nullable String key) {
		if (TextUtils.isEmpty(key)) {
			AnalyticsUtil.reportException(SearchException.withSearchState("Trying to remove empty key", this));
		} else {
			// The same key is dropped from the filters too; removing catalog_id also blanks the
			// catalog name, so getTitle stops falling back to it.
			parameters.remove(key);
			filters.remove(key);
			if (key.equals("catalog_id")) {
				catalogName = "";
			}
		}
	}

	public String getParameter(String key) {
		return parameters.get(key);
	}

	//endregion

	//region Catalog

	public void addCatalogParameter(String catalogId, String query, String catalogName) {
		// The name is set even when addParameter rejects an empty id or query.
		this.catalogName = catalogName;
		addParameter(catalogId, query);
	}

	//endregion

	//region Filters

	public void addFilter(Filter filter) {
		// A second filter for the same facet replaces the first but keeps its original position in
		// the ordered map.
		filters.put(filter.getFacetKey(), filter);
		addParameter(filter.getFacetKey(), filter.getValueKey());
	}

	public List<Filter> getFilters() {
		return Collections.unmodifiableList(new ArrayList<>(filters.values()));
	}

	public void clearFilters() {
		filters.clear();
	}

	//endregion


	// region Tracking

	/**
	 * Returns the parameters as key/value pairs, using the catalog name or the
	 * filter's display text as value where one is known.
	 */
	public List<Pair<String, String>> getParameterPairs() {
		// Order follows HashMap iteration and is unspecified. With catalog_id=12 and color=r,
		// catalog name "Rings" and a color filter whose value text is "Red", the pairs are
		// (catalog_id, Rings) and (color, Red); a key with no known text keeps its raw value.
		List<Pair<String, String>> parameterList = new ArrayList<>(parameters.size());
		for (String key : parameters.keySet()) {
			String valueString = null;

			if ("catalog_id".equals(key)) {
				valueString = catalogName;

			} else {
				Filter filter = filters.get(key);
				if (filter != null) {
					valueString = filter.getValueText();
				}
			}

			if (valueString != null) {
				parameterList.add(new Pair<>(key, valueString));
			} else {
				parameterList.add(new Pair<>(key, parameters.get(key)));
			}
		}
		return parameterList;
	}


	public String getTitle() {
		String title;

		// Takes the first non-empty of query, category, navigation_category and catalog name, in
		// that order, capitalizing only the two category values.
		if (!TextUtils.isEmpty(parameters.get("query"))) {
			title = parameters.get("query");
		} else if (!TextUtils.isEmpty(parameters.get("category"))) {
			title = TextUtil.capitalize(parameters.get("category"));
		} else if (!TextUtils.isEmpty(parameters.get("navigation_category"))) {
			title = TextUtil.capitalize(parameters.get("navigation_category"));
		} else if (!TextUtils.isEmpty(catalogName)) {
			title = catalogName;
		} else {
			title = "";
		}

		AnalyticsUtil.logBreadcrumb("SearchParamManager Showing title as: " + title);
		return title;
	}

	public void destroy() {
		AnalyticsUtil.logBreadcrumb("SearchParamManager destroying itself");

		searchResult = null;

		instance = null;

		if (parameters != null) {
			parameters.clear();
		}
		parameters = null;
		if (filters != null) {
			filters.clear();
		}
		filters = null;
	}

	@Override
	public String toString() {
		return "SearchParameterManager{" +
			"mParameters=" + parameters +
			", mFilters=" + filters + ", mCatalogName='" + catalogName + '\'' + '}';
	}

	//endregion
}
