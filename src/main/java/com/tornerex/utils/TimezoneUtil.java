/*
 * Maps a timezone display name to the id of its string resource, using a static map filled once
 * when the class loads. Lookups must match a key exactly, including case, punctuation and any
 * parenthetical part. A name with no entry gives -1 instead of null.
 */
package com.tornerex.utils;

import android.support.annotation.NonNull;

import com.tornerex.jewelry.R;

import java.util.HashMap;
import java.util.Map;

public class TimezoneUtil {
    /**
     * The constructor argument is only a sizing hint; the map holds exactly the entries put in the
     * static initializer below.
     */
    private final static Map<String, Integer> timezoneResIds = new HashMap<>(249);

    static {
        // The order of these puts has no effect on lookups, since a HashMap does not keep
        // insertion order. American Samoa and Samoa are separate keys with separate resources.
        timezoneResIds.put("American Samoa", R.string.american_samoa);
        timezoneResIds.put("International Date Line West", R.string.international_date_line_west);
        timezoneResIds.put("Midway Island", R.string.midway_island);
        timezoneResIds.put("Hawaii", R.string.hawaii);
        timezoneResIds.put("Alaska", R.string.alaska);
        // The key includes the parenthetical and the ampersand, so passing Pacific Time alone
        // returns -1.
        timezoneResIds.put("Pacific Time (US & Canada)", R.string.pacific_time_us_canada);
        timezoneResIds.put("Tijuana", R.string.tijuana);
        timezoneResIds.put("Arizona", R.string.arizona);
        timezoneResIds.put("Chihuahua", R.string.chihuahua);
        timezoneResIds.put("Mazatlan", R.string.mazatlan);
        timezoneResIds.put("Mountain Time (US & Canada)", R.string.mountain_time_us_canada);
        timezoneResIds.put("Central America", R.string.central_america);
        timezoneResIds.put("Central Time (US & Canada)", R.string.central_time_us_canada);
        timezoneResIds.put("Guadalajara", R.string.guadalajara);
        timezoneResIds.put("Mexico City", R.string.mexico_city);
        timezoneResIds.put("Monterrey", R.string.monterrey);
        timezoneResIds.put("Saskatchewan", R.string.saskatchewan);
        timezoneResIds.put("Bogota", R.string.bogota);
        timezoneResIds.put("Eastern Time (US & Canada)", R.string.eastern_time_us_canada);
        // The parentheses are part of the key; Indiana East without them does not match.
        timezoneResIds.put("Indiana (East)", R.string.indiana_east);
        timezoneResIds.put("Lima", R.string.lima);
        timezoneResIds.put("Quito", R.string.quito);
        timezoneResIds.put("Atlantic Time (Canada)", R.string.atlantic_time_canada);
        timezoneResIds.put("Caracas", R.string.caracas);
        timezoneResIds.put("Georgetown", R.string.georgetown);
        timezoneResIds.put("La Paz", R.string.la_paz);
        timezoneResIds.put("Santiago", R.string.santiago);
        timezoneResIds.put("Newfoundland", R.string.newfoundland);
        timezoneResIds.put("Brasilia", R.string.brasilia);
        timezoneResIds.put("Buenos Aires", R.string.buenos_aires);
        timezoneResIds.put("Greenland", R.string.greenland);
        timezoneResIds.put("Montevideo", R.string.montevideo);
        timezoneResIds.put("Mid-Atlantic", R.string.mid_atlantic);
        timezoneResIds.put("Azores", R.string.azores);
        // The trailing period belongs to the key, so Cape Verde Is without it does not match; the
        // same holds for the other Is. entries.
        timezoneResIds.put("Cape Verde Is.", R.string.cape_verde_is);
        timezoneResIds.put("Casablanca", R.string.casablanca);
        timezoneResIds.put("Dublin", R.string.dublin);
        timezoneResIds.put("Edinburgh", R.string.edinburgh);
        timezoneResIds.put("Lisbon", R.string.lisbon);
        timezoneResIds.put("London", R.string.london);
        timezoneResIds.put("Monrovia", R.string.monrovia);
        // UTC is stored in upper case, and the lookup does not ignore case, so utc returns -1.
        timezoneResIds.put("UTC", R.string.utc);
        timezoneResIds.put("Amsterdam", R.string.amsterdam);
        timezoneResIds.put("Belgrade", R.string.belgrade);
        timezoneResIds.put("Berlin", R.string.berlin);
        timezoneResIds.put("Bern", R.string.bern);
        timezoneResIds.put("Bratislava", R.string.bratislava);
        timezoneResIds.put("Brussels", R.string.brussels);
        timezoneResIds.put("Budapest", R.string.budapest);
        timezoneResIds.put("Copenhagen", R.string.copenhagen);
        timezoneResIds.put("Ljubljana", R.string.ljubljana);
        timezoneResIds.put("Madrid", R.string.madrid);
        timezoneResIds.put("Paris", R.string.paris);
        timezoneResIds.put("Prague", R.string.prague);
        timezoneResIds.put("Rome", R.string.rome);
        timezoneResIds.put("Sarajevo", R.string.sarajevo);
        timezoneResIds.put("Skopje", R.string.skopje);
        timezoneResIds.put("Stockholm", R.string.stockholm);
        timezoneResIds.put("Vienna", R.string.vienna);
        timezoneResIds.put("Warsaw", R.string.warsaw);
        timezoneResIds.put("West Central Africa", R.string.west_central_africa);
        timezoneResIds.put("Zagreb", R.string.zagreb);
        timezoneResIds.put("Athens", R.string.athens);
        timezoneResIds.put("Bucharest", R.string.bucharest);
        timezoneResIds.put("Cairo", R.string.cairo);
        timezoneResIds.put("Harare", R.string.harare);
        timezoneResIds.put("Helsinki", R.string.helsinki);
        timezoneResIds.put("Jerusalem", R.string.jerusalem);
        timezoneResIds.put("Kaliningrad", R.string.kaliningrad);
        timezoneResIds.put("Kyiv", R.string.kyiv);
        timezoneResIds.put("Pretoria", R.string.pretoria);
        timezoneResIds.put("Riga", R.string.riga);
        timezoneResIds.put("Sofia", R.string.sofia);
        timezoneResIds.put("Tallinn", R.string.tallinn);
        timezoneResIds.put("Vilnius", R.string.vilnius);
        timezoneResIds.put("Baghdad", R.string.baghdad);
        timezoneResIds.put("Istanbul", R.string.istanbul);
        timezoneResIds.put("Kuwait", R.string.kuwait);
        timezoneResIds.put("Minsk", R.string.minsk);
        timezoneResIds.put("Moscow", R.string.moscow);
        timezoneResIds.put("Nairobi", R.string.nairobi);
        timezoneResIds.put("Riyadh", R.string.riyadh);
        timezoneResIds.put("St. Petersburg", R.string.st_petersburg);
        timezoneResIds.put("Volgograd", R.string.volgograd);
        timezoneResIds.put("Tehran", R.string.tehran);
        timezoneResIds.put("Abu Dhabi", R.string.abu_dhabi);
        timezoneResIds.put("Baku", R.string.baku);
        timezoneResIds.put("Muscat", R.string.muscat);
        timezoneResIds.put("Samara", R.string.samara);
        timezoneResIds.put("Tbilisi", R.string.tbilisi);
        timezoneResIds.put("Yerevan", R.string.yerevan);
        timezoneResIds.put("Kabul", R.string.kabul);
        timezoneResIds.put("Ekaterinburg", R.string.ekaterinburg);
        timezoneResIds.put("Islamabad", R.string.islamabad);
        timezoneResIds.put("Karachi", R.string.karachi);
        timezoneResIds.put("Tashkent", R.string.tashkent);
        timezoneResIds.put("Chennai", R.string.chennai);
        timezoneResIds.put("Kolkata", R.string.kolkata);
        timezoneResIds.put("Mumbai", R.string.mumbai);
        timezoneResIds.put("New Delhi", R.string.new_delhi);
        timezoneResIds.put("Sri Jayawardenepura", R.string.sri_jayawardenepura);
        timezoneResIds.put("Kathmandu", R.string.kathmandu);
        timezoneResIds.put("Almaty", R.string.almaty);
        timezoneResIds.put("Astana", R.string.astana);
        timezoneResIds.put("Dhaka", R.string.dhaka);
        timezoneResIds.put("Urumqi", R.string.urumqi);
        timezoneResIds.put("Rangoon", R.string.rangoon);
        timezoneResIds.put("Bangkok", R.string.bangkok);
        timezoneResIds.put("Hanoi", R.string.hanoi);
        timezoneResIds.put("Jakarta", R.string.jakarta);
        timezoneResIds.put("Krasnoyarsk", R.string.krasnoyarsk);
        timezoneResIds.put("Novosibirsk", R.string.novosibirsk);
        timezoneResIds.put("Beijing", R.string.beijing);
        timezoneResIds.put("Chongqing", R.string.chongqing);
        timezoneResIds.put("Hong Kong", R.string.hong_kong);
        timezoneResIds.put("Irkutsk", R.string.irkutsk);
        timezoneResIds.put("Kuala Lumpur", R.string.kuala_lumpur);
        timezoneResIds.put("Perth", R.string.perth);
        timezoneResIds.put("Singapore", R.string.singapore);
        timezoneResIds.put("Taipei", R.string.taipei);
        timezoneResIds.put("Ulaanbaatar", R.string.ulaanbaatar);
        timezoneResIds.put("Osaka", R.string.osaka);
        timezoneResIds.put("Sapporo", R.string.sapporo);
        timezoneResIds.put("Seoul", R.string.seoul);
        timezoneResIds.put("Tokyo", R.string.tokyo);
        timezoneResIds.put("Yakutsk", R.string.yakutsk);
        timezoneResIds.put("Adelaide", R.string.adelaide);
        timezoneResIds.put("Darwin", R.string.darwin);
        // This key contains a slash, while its resource name uses an underscore, because resource
        // names allow only letters, digits and underscores.
        timezoneResIds.put("Australia/NSW", R.string.australia_nsw);
        timezoneResIds.put("Brisbane", R.string.brisbane);
        timezoneResIds.put("Canberra", R.string.canberra);
        timezoneResIds.put("Guam", R.string.guam);
        timezoneResIds.put("Hobart", R.string.hobart);
        timezoneResIds.put("Melbourne", R.string.melbourne);
        timezoneResIds.put("Port Moresby", R.string.port_moresby);
        timezoneResIds.put("Sydney", R.string.sydney);
        timezoneResIds.put("Vladivostok", R.string.vladivostok);
        timezoneResIds.put("Magadan", R.string.magadan);
        timezoneResIds.put("New Caledonia", R.string.new_caledonia);
        timezoneResIds.put("Solomon Is.", R.string.solomon_is);
        timezoneResIds.put("Srednekolymsk", R.string.srednekolymsk);
        timezoneResIds.put("Auckland", R.string.auckland);
        timezoneResIds.put("Fiji", R.string.fiji);
        timezoneResIds.put("Kamchatka", R.string.kamchatka);
        timezoneResIds.put("Marshall Is.", R.string.marshall_is);
        timezoneResIds.put("Wellington", R.string.wellington);
        timezoneResIds.put("Chatham Is.", R.string.chatham_is);
        // The apostrophe is kept in the key, while the resource name replaces it with an
        // underscore.
        timezoneResIds.put("Nuku'alofa", R.string.nuku_alofa);
        timezoneResIds.put("Samoa", R.string.samoa);
        timezoneResIds.put("Tokelau Is.", R.string.tokelau_is);
    }

    /**
     * Retrieve a resource id for a given timezone.
     *
     * @param timezone the name of the timezone to look up
     * @return the resource id for the timezone, or -1 if no resource id is found
     */
    public static int getTimezoneResId(@NonNull String timezone) {
        // Checking containsKey first keeps a missing entry from unboxing a null Integer, which
        // would throw NullPointerException.
        if (timezoneResIds.containsKey(timezone)) {
            return timezoneResIds.get(timezone);
        }
        // -1 marks an unmatched name; callers should check for it before passing the result to a
        // resource lookup.
        return -1;
    }
}
