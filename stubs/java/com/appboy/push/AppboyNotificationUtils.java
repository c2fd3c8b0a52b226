// Stand-in for Appboy's (Braze) AppboyNotificationUtils, which is not served by any registry.
// AppboyBroadcastReceiver.kt hands it an opened notification's intent: with a "uri" extra the
// user is sent to that link, otherwise the app is launched with the intent's "extra" bundle as
// its extras (the receiver nests its own extras there under "push_bundle").
package com.appboy.push;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class AppboyNotificationUtils {

    public static void routeUserWithNotificationOpenedIntent(Context context, Intent intent) {
        Intent target;
        String uri = intent.getStringExtra("uri");
        if (uri != null) {
            target = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        } else {
            target = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            Bundle extras = intent.getBundleExtra("extra");
            if (extras != null) {
                target.putExtras(extras);
            }
        }
        target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(target);
    }
}
