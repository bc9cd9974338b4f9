package testsupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.seltevel.adserver.AdServer;
import com.seltevel.ane.AirSelteVel.AirSelteVelExtension;
import com.seltevel.ane.AirSelteVel.AppEntry;
import com.seltevel.ane.AirSelteVel.ads.TutoAds;
import com.seltevel.ane.AirSelteVel.ads.TutoAdsBase;
import com.seltevel.ane.AirSelteVel.ads.capping.Capping;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Ad tests' plumbing: the stand-in ad server in-process, an AIR session pointed at it, waits. */
public final class Ads {
    private static AdServer server;

    /** The stand-in ad server serving stubs/adserver-inventory on a free port, started once per class loader. */
    public static String server() throws Exception {
        if (server == null) {
            server = AdServer.start(new File("stubs/adserver-inventory"), 0);
        }
        return server.baseUrl();
    }

    /**
     * AIR on a new AppEntry, ads set to the stand-in server and initialised. The ad caches and the capping
     * history, static and so left by earlier tests, are emptied first; capping by campaign and creative is off.
     */
    public static Air start() throws Exception {
        for (Class<?> type : new Class<?>[]{TutoAds.class, TutoAdsBase.class, Capping.class}) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && List.class.isAssignableFrom(field.getType())) {
                    field.setAccessible(true);
                    ((List<?>) field.get(null)).clear();
                }
            }
        }
        // Otherwise each animation frame comes at once with the clock moved on, and the ad screens' endless
        // pulse never lets the looper go idle.
        ShadowChoreographer.setPaused(true);
        Air air = new Air(new AirSelteVelExtension(), Robolectric.buildActivity(AppEntry.class).setup().get());
        assertEquals("true", String.valueOf(air.call("SetConfigUrl", server())));
        assertEquals("true", String.valueOf(air.call("InitAdolf")));
        air.call("SetCampaignCappingState", false);
        air.call("SetCreativeCappingState", false);
        return air;
    }

    /** Moves the main looper's clock by 100 ms every 10 ms of real time until code is among the events (10 s at most). */
    public static void await(Air air, String code) throws InterruptedException {
        await(code + " expected, got " + air.events, () -> air.codes().contains(code));
    }

    public static void await(String what, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            run(100);
        }
        assertTrue(what, done.getAsBoolean());
    }

    /** Moves the main looper's clock by millis (in steps of 100 ms every 10 ms of real time). */
    public static void run(long millis) throws InterruptedException {
        for (long done = 0; done < millis; done += 100) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** A store app that takes market:// links, so that the ads' store links open. */
    public static void installStore() throws Exception {
        ComponentName store = new ComponentName("com.example.store", "com.example.store.Details");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("market");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(store);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(store, filter);
    }

    /** Launches the activity the code started last, as Android would. */
    public static <T extends Activity> ActivityController<T> launch(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue("started " + intent, intent != null && intent.getComponent().getClassName().equals(type.getName()));
        return Robolectric.buildActivity(type, intent).setup();
    }
}
