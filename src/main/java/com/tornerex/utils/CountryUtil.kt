package com.tornerex.utils

import android.util.ArrayMap
import java.util.LinkedList
import java.util.Locale

/**
 * Helper class for looking up country names.
 */
object CountryUtil {

    /**
     * Built once when the object is first used, with the default locale at that moment. Display
     * names do not follow later locale changes.
     */
    private val countryNames: List<String>
    //Map between ISO-3 codes and locales.
    private val localesByIso3: MutableMap<String, Locale>
    //Map between the English name of the country and country locales.
    private val localesByEnglishName: MutableMap<String, Locale>

    init {
        localesByIso3 = ArrayMap()
        localesByEnglishName = ArrayMap()

        val countries = LinkedList<String>()
        val countryCodes = Locale.getISOCountries()

        for (code in countryCodes) {
            // An empty language with a country code gives a country-only locale, so displayName is
            // just the country's name.
            val locale = Locale("", code)

            // Names stay in Locale.getISOCountries() order, not sorted by displayed name.
            countries.add(locale.displayName)
            localesByIso3[locale.isO3Country] = locale
            // Keyed by English name, so lookups work whatever the device language is.
            localesByEnglishName[locale.getDisplayCountry(Locale.ENGLISH)] = locale
        }

        countryNames = countries.toList()
    }

    fun getCountryNames(): List<String> {
        return countryNames
    }

    /**
     * Returns the same list as getCountryNames.
     */
    fun getCountryNameList(): List<String> {
        return countryNames
    }

    /**
     * Gets the ISO-3 country code from a country's name in English. For example, this converts
     * "United States" to "USA"
     *
     * @param countryName the English name of the country, e.g. "United States"
     * @return the ISO-3 code of the country, e.g. "USA"
     */
    fun getIso3FromCountryName(countryName: String): String? {
        return localesByEnglishName[countryName]?.isO3Country
    }

    /**
     * @param countryISO3 3 letter country code.
     *
     * @return Display name for country corresponding to given code, or null if the argument is invalid.
     */
    fun getDisplayNameFromIso3(countryISO3: String): String? {
        return localesByIso3[countryISO3]?.displayName
    }

    /**
     * @param countryName Country's name in English.
     *
     * @return Display name in the current locale for country corresponding to given name in English,
     * or null if the argument is invalid.
     */
    fun getDisplayNameFromCountryName(countryName: String): String? {
        return localesByEnglishName[countryName]?.displayName
    }

    /**
     * Matches the English name or ISO-3 code, ignoring case. Null gives false.
     */
    fun isAustralia(countryName: String?): Boolean {
        return when (countryName?.uppercase()) {
            "AUSTRALIA", "AUS" -> true
            else -> false
        }
    }

    fun isUnitedStates(countryName: String?): Boolean {
        return when (countryName?.uppercase()) {
            "UNITED STATES", "USA" -> true
            else -> false
        }
    }

    fun isCanada(countryName: String?): Boolean {
        return when (countryName?.uppercase()) {
            "CAN", "CANADA" -> true
            else -> false
        }
    }

}
