/*
 * Receives AppsFlyer attribution callbacks, keeps only the install conversion map and exposes two
 * of its values; install conversion failures are logged as breadcrumbs, and the other callbacks do
 * nothing.
 */
package com.tornerex.conversion

import com.appsflyer.AppsFlyerConversionListener
import com.tornerex.utils.AnalyticsUtil

// Holds the latest AppsFlyer conversion data for the app.
object THConversionListener : AppsFlyerConversionListener {
    private var conversionData: Map<String, String>? = null

    override fun onInstallConversionDataLoaded(data: Map<String, String>?) {
        // Replaces any earlier map wholesale, so the getters read only the latest delivery.
        conversionData = data
    }

    override fun onAppOpenAttribution(data: Map<String, String>?) {}

    override fun onInstallConversionFailure(error: String?) {
        AnalyticsUtil.logBreadcrumb(error)
    }

    override fun onAttributionFailure(error: String?) {}

    /**
     * Null before conversion data arrives or when the key is absent.
     */
    fun getAdHash(): String? {
       return conversionData?.get("ad_hash")
    }

    fun getAfSub1(): String? {
        return conversionData?.get("af_sub1")
    }
}
