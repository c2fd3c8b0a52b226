package scratchh;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.tornerex.activities.*;
import com.tornerex.assets.AssetManager;
import com.tornerex.models.Lot;
import com.tornerex.network.TornerexRestApi;
import com.tornerex.utils.SharedPreferencesUtil;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;

import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HSmokeTest {
    static StandInServer server;

    @BeforeClass public static void up() throws Exception { server = StandInServer.start(0); }
    @AfterClass public static void down() { server.stop(); }

    private void init() {
        SharedPreferencesUtil.setHost("127.0.0.1:" + server.port());
        SharedPreferencesUtil.setConnectionScheme("http");
        com.tornerex.network.NetworkUtils.initialize();
        com.tornerex.utils.AnalyticsUtil.initAppEventsLogger(RuntimeEnvironment.getApplication());
        AssetManager.getInstance().update(TornerexRestApi.INSTANCE.getExperiments());
    }

    private <T extends Activity> T run(Class<T> c, Intent i) {
        ActivityController<T> ctl = Robolectric.buildActivity(c, i).setup();
        shadowOf(Looper.getMainLooper()).idle();
        T a = ctl.get();
        System.out.println("H: " + c.getSimpleName() + " finishing=" + a.isFinishing() + " title=" + a.getTitle());
        return a;
    }

    @Test public void all() {
        init();
        android.content.Context ctx = RuntimeEnvironment.getApplication();
        NavigationActivity nav = run(NavigationActivity.class, NavigationActivity.getAuctionListIntent(ctx, null, null));
        nav.findViewById(com.tornerex.jewelry.R.id.btn_browse_catalogs).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("H: nav after browse title=" + nav.getTitle());
        nav.findViewById(com.tornerex.jewelry.R.id.btn_reminders).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("H: nav after reminders title=" + nav.getTitle());
        run(NavigationActivity.class, NavigationActivity.getCatalogIntent(ctx, null, null));
        run(LotActivity.class, LotActivity.createIntent(ctx, 1001, "Gold", "push", 0, false));
        Lot lot = new Lot();
        run(LotListPagerActivity.class, LotListPagerActivity.createIntent(ctx, 0, Arrays.asList(lot), 1));
        run(LotGalleryActivity.class, LotGalleryActivity.createIntent(nav, "t", 1001, new ArrayList<>(Arrays.asList("http://127.0.0.1/a.jpg")), 0));
        run(CatalogActivity.class, CatalogActivity.createIntent(ctx, "1", "Cat", null, null, null));
        run(CatalogSearchResultsActivity.class, new Intent(ctx, CatalogSearchResultsActivity.class));
        run(OneTapLoginActivity.class, OneTapLoginActivity.createIntent(ctx, "Ann Buyer", "secret-ann"));
    }
}
