/*
 * Turns each incoming Airship push into an Android notification. createNotification first copies
 * the source, campaign and ad group extras into TrackingUtil, then either returns null when
 * DeviceUtil says notifications are suppressed or hands the alert and extras to buildNotification.
 * getNextId derives a stable id from the extras through PushNotificationUtil and falls back to
 * Airship's generator only when no known key is present. buildNotification downloads the banner
 * image twice, as a square large icon and as a large picture, and picks title, text, channel,
 * lock-screen visibility and sound from the extras.
 */
package com.tornerex.push;

import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.squareup.picasso.Picasso;
import com.tornerex.exceptions.push.NotificationChannelNotAvailableException;
import com.tornerex.jewelry.R;
import com.tornerex.utils.AnalyticsUtil;
import com.tornerex.utils.DeviceUtil;
import com.tornerex.utils.ImageUtils;
import com.tornerex.utils.Logger;
import com.tornerex.utils.TrackingUtil;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushMessage;
import com.urbanairship.push.notifications.NotificationFactory;
import com.urbanairship.util.NotificationIdGenerator;

import java.io.IOException;

public class PushNotificationBuilder extends NotificationFactory {

    public PushNotificationBuilder(Context context) {
        super(context);
    }

    @Override
    public Notification createNotification(PushMessage message, int id) {

        Logger.info("received notification id: " + id);
        String alert = message.e();
        Bundle extras = message.getPushBundle();

        // Tracking Params
        String source = extras.getString("source");
        // Each tracking value is passed on only when it is present, so empty or missing extras
        // never reach TrackingUtil.
        String adGroupName = extras.getString("ad_group");
        String campaignName = extras.getString("campaign");
        if (!TextUtils.isEmpty(source)) {
            TrackingUtil.INSTANCE.addTrackingParam("source", source);
        }
        if (!TextUtils.isEmpty(campaignName)) {
            TrackingUtil.INSTANCE.addTrackingParam("campaign", campaignName);
        }
        if (!TextUtils.isEmpty(adGroupName)) {
            TrackingUtil.INSTANCE.addTrackingParam("ad_group", adGroupName);
        }
        // Tracking params are recorded before this check, so they are kept even when the
        // notification is suppressed and null is returned in place of a Notification.
        if (DeviceUtil.shouldSuppressNotifications()) {
            return null;
        } else {
            return buildNotification(alert, extras);
        }
    }

    @Override
    public int getNextId(PushMessage message) {
        Bundle extras = message.getPushBundle();
        // Ids are deterministic per lot, auction, catalog or view, e.g. lot_id "1234" gives
        // 300001234, so a later push about the same item reuses that id; -1 means none of those
        // keys is present, and the generator supplies a fresh id.
        int id = PushNotificationUtil.getNotificationId(extras);
        if (id < 0) {
            id = NotificationIdGenerator.nextID();
        }
        Logger.debug("getNextId returning " + id);
        return id;
    }

    /**
     * Downloads the banner as a square image, sized to the system large-icon width in both
     * dimensions; Picasso get() blocks the calling thread until the bitmap is ready. IO failures
     * and running out of memory are logged and yield null, which makes buildNotification skip the
     * big-picture style.
     */
    private Bitmap loadLargeIcon(Context context, Bundle extras) {
        Bitmap largeIcon = null;
        if (extras != null) {
            String bannerImageUrl = extras.getString("push_image_url");
            if (!TextUtils.isEmpty(bannerImageUrl)) {
                try {
                    largeIcon = Picasso.with(context)
                            .load(ImageUtils.toSquareImageUrl(bannerImageUrl))
                            .config(ImageUtils.getBitmapConfig())
                            .resizeDimen(android.R.dimen.notification_large_icon_width,
                                    android.R.dimen.notification_large_icon_width)
                            .get();
                } catch (IOException e) {
                    AnalyticsUtil.logException(e);
                } catch (OutOfMemoryError e) {
                    // Catching OutOfMemoryError lets the notification still be built as plain text
                    // when the bitmap is too large to decode.
                    AnalyticsUtil.logAnalyticsError(e.getMessage());
                }
            }
        }
        return largeIcon;
    }

    /**
     * Same download as loadLargeIcon, but through toLargeImageUrl and without resizing, so the
     * picture keeps its served size; any failure yields null.
     */
    private Bitmap loadBigPicture(Context context, Bundle extras) {
        Bitmap bmpPicture = null;
        if (extras != null) {
            String bannerImageUrl = extras.getString("push_image_url");
            if (!TextUtils.isEmpty(bannerImageUrl)) {
                try {
                    bmpPicture = Picasso.with(context)
                            .load(ImageUtils.toLargeImageUrl(bannerImageUrl))
                            .config(ImageUtils.getBitmapConfig())
                            .get();
                } catch (IOException e) {
                    AnalyticsUtil.logException(e);
                } catch (OutOfMemoryError e) {
                    AnalyticsUtil.logAnalyticsError(e.getMessage());
                }
            }
        }
        return bmpPicture;
    }

    /**
     * Builds a notification from the alert text and the push extras.
     */
    @SuppressWarnings("ChainedMethodCall")
    private Notification buildNotification(String alert, Bundle extras) {

        Logger.info("buildNotification " + alert);

        UAirship uAirship = UAirship.shared();
        Context context = UAirship.getApplicationContext();
        // An empty alert is replaced by the default reminder text, so the text fallbacks below
        // always have something to show.
        if (TextUtils.isEmpty(alert)) {
            alert = context.getResources().getString(R.string.lot_reminder_alert_default);
        }

        String title = extras.getString("title");
        String bannerImageUrl = extras.getString("push_image_url");

        String summary = extras.getString("push_summary");

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        // The big-picture style is applied only when both downloads succeed; if either fails, the
        // notification is built as a text one with the same title and text.
        if (!TextUtils.isEmpty(bannerImageUrl)) {
            Bitmap bmpPicture = loadBigPicture(context, extras);
            Bitmap largeIcon = loadLargeIcon(context, extras);
            if (largeIcon != null && bmpPicture != null) {
                NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle()
                        .bigPicture(bmpPicture)
                        .bigLargeIcon(largeIcon)
                        .setSummaryText(summary);

                builder.setStyle(bigPictureStyle);
            }
        }

        // Title and text follow a priority order: with a title, it is shown over the summary; with
        // only a summary, the alert becomes the title; with neither, the app name is shown over
        // the alert. Example: empty title, summary "Ends tonight" and alert "Your watched lot"
        // give title "Your watched lot" and text "Ends tonight".
        if (!TextUtils.isEmpty(title)) {
            builder.setContentTitle(title).setContentText(summary);
        } else if(!TextUtils.isEmpty(summary)){
            builder.setContentTitle(alert).setContentText(summary);
        } else {
            builder.setContentTitle(context.getString(R.string.app_name)).setContentText(alert);
        }

        // Auto-cancel removes the notification once the user taps it.
        builder.setAutoCancel(true)
            .setSmallIcon(com.tornerex.R.drawable.ic_notification);

        builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);

        // On API 26 and later the channel id comes from the Airship config options, the same value
        // THAutoPilot uses to create the channel; when it is empty the problem is reported and the
        // builder is left without a channel.
        if (Build.VERSION.SDK_INT >= 26) {
            String channelId = uAirship.getAirshipConfigOptions().w;
            if (TextUtils.isEmpty(channelId)) {
                AnalyticsUtil.reportException(NotificationChannelNotAvailableException.create());
            }else{
                builder.setChannelId(channelId);
            }
        }

        // Lot notifications are marked private, so their content is hidden on a secure lock
        // screen; all others are public. Visibility exists only from API 21.
        if (Build.VERSION.SDK_INT >= 21) {
            builder.setVisibility(PushNotificationUtil.isLotNotification(extras) ? NotificationCompat.VISIBILITY_PRIVATE:NotificationCompat.VISIBILITY_PUBLIC);
        }

        Uri whichNotificationSound = PushNotificationUtil.getSoundUri(extras);

        // Vibrate and flash the lights; the sound is set separately below
        builder.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
        // DEFAULT_SOUND is not among the defaults, so the sound picked per push type is the only
        // one; when getSoundUri returns null the notification plays no sound.
        if (null != whichNotificationSound) {
            builder.setSound(whichNotificationSound);
        }

        return builder.build();
    }

}
