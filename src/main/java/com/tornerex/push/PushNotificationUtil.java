/*
 * Derives notification ids and sound URIs from push extras. getIdBase picks a base from the first
 * key present, lot, auction, catalog or view, and getNotificationId adds a value taken from that
 * key, so pushes about the same item get the same id and different kinds of item land in separate
 * ranges. getSoundUri picks a raw sound resource by the kind of push.
 */
package com.tornerex.push;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.tornerex.application.TornerexApplication;
import com.tornerex.jewelry.R;

public class PushNotificationUtil {
    /**
     * Used as the id for every view push, so all of them share id 400000099.
     */
    private static int defaultId = 99;
    public static int getNotificationId(Bundle bundle) {
        int idBase = getIdBase(bundle);
        return idBase > 0 ? getIdSource(idBase, bundle) : -1;
    }

    /**
     * Returns -1 when the bundle is null or carries none of the keys; lot_id is checked first, so
     * a push with both lot_id and auction_id counts as a lot.
     */
    public static int getIdBase(Bundle bundle) {
        int idBase = -1;
        if (bundle != null) {
            String lotId = bundle.getString("lot_id");

            if (!TextUtils.isEmpty(lotId)) {
                idBase = 300000000;
            } else {
                String auctionId = bundle.getString("auction_id");
                if (!TextUtils.isEmpty(auctionId)) {
                    idBase = 100000000;
                } else {
                    String catalogId = bundle.getString("catalog_id");
                    if (!TextUtils.isEmpty(catalogId)) {
                        idBase = 200000000;
                    } else {
                        String categoryName = bundle.getString("view");
                        if (!TextUtils.isEmpty(categoryName)) {
                            idBase = 400000000;
                        }
                    }
                }
            }
        }
        return idBase;
    }

    public static boolean isLotNotification(Bundle bundle) {
        return 300000000 == getIdBase(bundle);
    }

    /**
     * Keeps at most the last eight characters, so a numeric id stays below 100000000 and within
     * its base's range: base 300000000 with "123456789012" uses "56789012" and gives 356789012. A
     * non-numeric id such as "A-17" falls back to its string hash with the sign dropped, reduced
     * modulo 100000000.
     */
    private static int hashToId(int idBase, String id) {
        int length = id.length();

        if (length > 8)
        {
            id = id.substring(length - 8);
        }

        try {
            return idBase + Integer.parseInt(id);
        } catch (NumberFormatException e) {
            int hashCode = id.hashCode();
            int absHashCode;
            if (hashCode < 0) {
                absHashCode = -hashCode;
            } else {
                absHashCode = hashCode;
            }
            return idBase + (absHashCode % 100000000);
        }
    }

    /**
     * Builds the notification ID from the bundle value that matches the base ID.
     *
     * @param idBase The base notification ID.
     */
    private static int getIdSource(int idBase, Bundle extras) {
        String id = null;

        // The cases must match the bases getIdBase returns; getNotificationId calls this only with
        // a positive base, so the default case is not reached from there.
        switch (idBase) {
            case 100000000:
                id = extras.getString("auction_id");
                break;

            case 200000000:
                id = extras.getString("catalog_id");
                break;

            case 300000000:
                id = extras.getString("lot_id");
                break;

            case 400000000:
                id = String.valueOf(defaultId);
                break;

            default:
                break;
        }

        return hashToId(idBase, id);
    }

    public static Uri getSoundUri(Bundle extras) {

        int resId = 0;

        // Keys are checked in this order, so a push with both tracking_number and lot_id plays the
        // lifecycle sound. A url without "feedback" and a push matching none of the keys get no
        // sound.
        if (extras.containsKey("tracking_number")) {
            // Notification #1: tracking number.
            resId = R.raw.notify_lifecycle_event;
        } else if (extras.containsKey("url")) {
            // Notification #2: url.
            String url = extras.getString("url");
            if (url != null && -1 != url.indexOf("feedback")) {
                resId = R.raw.notify_lifecycle_event;
            }
        } else if (extras.containsKey("invoice_id")) {
            // Notification #3: invoice ID.
            resId = R.raw.notice;
        } else if (extras.containsKey("lot_id") || extras.containsKey("auction_id")) {
            // Notification #4: lot or auction ID.
            if (extras.containsKey("source")) {
                // A lot or auction push that carries a source uses the marketing sound; without
                // one, the watched-lot sound.
                resId = R.raw.notify_marketing;
            } else {
                resId = R.raw.notify_watched_lot;
            }
        }

        // The URI names the raw resource by its numeric id inside this app's package.
        return (0 != resId) ?
                Uri.parse("android.resource://" +
                        TornerexApplication.getAppContext().getPackageName() + "/" + resId) : null;
    }
}
