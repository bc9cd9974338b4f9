/*
 * Exercises native calls through Air against an AppEntry activity that Robolectric builds: package
 * lookup, local notifications scheduled on the shadow AlarmManager, and the stats and Google
 * Analytics hits that shown or tapped notifications send. setUp starts a loopback HttpServer whose
 * handler inflates each POST body into the hits list. The tests poll that list with await, because
 * the tracker posts from its own thread.
 */
package com.seltevel.ane.AirSelteVel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.util.Log;

import com.seltevel.ane.AirSelteVel.utils.Data;
import com.seltevel.ane.AirSelteVel.utils.Logger;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;
import java.util.zip.Inflater;

import testsupport.Air;

/** IsInstalled, local notifications, SetGoogleAnalyticsId. */
@RunWith(RobolectricTestRunner.class)
public class NativeCallsTest {
    private Application app;
    private Air air;
    private HttpServer stats;
    /** The stats tracker's events, inflated from its POSTs. */
    private final List<String> hits = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        air = new Air(new AirSelteVelExtension(), Robolectric.buildActivity(AppEntry.class).setup().get());
        // Port 0 lets the system pick a free port. Tests read it back through
        // getAddress().getPort() to build the tracker path.
        stats = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        stats.createContext("/", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            // ISO-8859-1 maps each byte to one char, so an offset found in the text is also a byte
            // offset into body.
            String text = new String(body, StandardCharsets.ISO_8859_1);
            // The compressed event starts just after the first ';' that follows "zsize=". For a
            // body ending in "zsize=42;" plus deflate bytes, start points at the first deflate
            // byte.
            int start = text.indexOf(';', text.indexOf("zsize=")) + 1;
            Inflater inflater = new Inflater();
            inflater.setInput(body, start, body.length - start);
            byte[] event = new byte[500];
            try {
                // Up to 500 inflated bytes are kept. A failure to inflate is recorded as a hit as
                // well, so the assertion prints it rather than timing out.
                hits.add(new String(event, 0, inflater.inflate(event), StandardCharsets.UTF_8));
            } catch (Exception e) {
                hits.add("not inflated: " + e);
            }
            // A length of -1 sends the 200 with no response body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        stats.start();
    }

    @After
    public void tearDown() {
        stats.stop(0);
        // print_debug_logs is static, so it is switched off again after the test that turns it on.
        Logger.print_debug_logs = false;
    }

    @Test
    public void isInstalledAnswersForInstalledAndUnknownPackages() throws Exception {
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.othergame";
        shadowOf(app.getPackageManager()).installPackage(other);

        assertTrue(air.call("IsInstalled", "com.example.othergame").getAsBool());
        assertFalse(air.call("IsInstalled", "com.example.notthere").getAsBool());
    }

    @Test
    public void scheduledNotificationIsShownReportedAndOpensTheAppWhenTapped() throws Exception {
        // Reset to 0 so that the later GetNotificationID answer of "3" can only come from this
        // test's tap.
        Data.notification_id = 0;
        String path = "http://127.0.0.1:" + stats.getAddress().getPort() + "/stats";
        long now = System.currentTimeMillis();
        assertTrue(air.call("ScheduleNotification", "Weekly", "New levels", 1, 5, "", "",
                "id;cid;tracker_path;tracker_prefix", "3;c1;" + path + ";P3").getAsBool());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getScheduledAlarms().get(0);
        // The alarm is expected 3,605,000 ms, one hour and five seconds, after the call, with 2 s
        // of slack.
        assertEquals(now + 3605000, alarm.getTriggerAtMs(), 2000);

        alarms().fireAlarm(alarm);
        idle();
        Notification shown = shadowOf(notifications()).getNotification(3);
        assertEquals("Weekly", shown.extras.getString(Notification.EXTRA_TITLE));
        await(() -> hits.size() == 1);
        // A hit is the prefix, a timestamp made of digits, '-', 'T' and ':', the event name and
        // the notification id, with each field ended by ';'.
        assertTrue(hits.toString(), hits.size() == 1 && hits.get(0).matches("P3;t=[-0-9T:]+;e=notification_shown;notification_id=3;"));

        // The tap starts NotificationAction. Building that activity starts AppEntry and sends the
        // clicked hit.
        shown.contentIntent.send();
        Intent tap = shadowOf(app).getNextStartedActivity();
        assertEquals(NotificationAction.class.getName(), tap.getComponent().getClassName());
        Robolectric.buildActivity(NotificationAction.class, tap).setup();
        assertEquals(AppEntry.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals("3", air.call("GetNotificationID").getAsString());
        await(() -> hits.size() == 2);
        assertTrue(hits.toString(), hits.size() == 2 && hits.get(1).matches("P3;t=[-0-9T:]+;e=notification_clicked;notification_id=3;"));
    }

    @Test
    public void statsEventWhoseCompressedFormPassesOneHundredBytesArrivesWhole() throws Exception {
        StringBuilder prefix = new StringBuilder("P3");
        // Sixty squares make the prefix long, running from "P3-1-4-9" to "-3600", so the deflated
        // event passes 100 bytes. The whole prefix must come back intact.
        for (int i = 1; i <= 60; i++) {
            prefix.append('-').append(i * i);
        }
        TutoStatsTracker.onNotificationShown("http://127.0.0.1:" + stats.getAddress().getPort() + "/stats", prefix.toString(), 3);
        await(() -> hits.size() == 1);
        assertTrue(hits.toString(), hits.size() == 1 && hits.get(0).matches(prefix + ";t=[-0-9T:]+;e=notification_shown;notification_id=3;"));
    }

    @Test
    public void activeNotificationsAreCountedListedAndCancelledWithTheirAlarms() throws Exception {
        schedule(1);
        schedule(3);
        // The scheduled alarms are copied before firing, so firing cannot disturb the loop over
        // them.
        for (ShadowAlarmManager.ScheduledAlarm alarm : new ArrayList<>(alarms().getScheduledAlarms())) {
            alarms().fireAlarm(alarm);
        }
        idle();
        // Ids 1 and 3 are scheduled again after their first notifications were shown, which leaves
        // two active notifications and two pending alarms.
        schedule(1);
        schedule(3);
        assertEquals(2, air.call("GetActiveNotificationCount").getAsInt());
        // The list's order is not fixed, so both sides are compared as sorted sets.
        assertEquals(new TreeSet<>(Arrays.asList("1", "3")),
                new TreeSet<>(Arrays.asList(air.call("GetActiveNotificationList").getAsString().split(";"))));
        assertEquals(2, alarms().getScheduledAlarms().size());

        // Cancelling id 3 removes both its notification and its alarm, leaving only id 1 in each.
        assertTrue(air.call("CancelNotificationById", 3).getAsBool());
        assertEquals("1", air.call("GetActiveNotificationList").getAsString());
        assertEquals(1, alarms().getScheduledAlarms().size());

        assertTrue(air.call("CancelAllNotifications").getAsBool());
        assertEquals(0, air.call("GetActiveNotificationCount").getAsInt());
        assertEquals(0, alarms().getScheduledAlarms().size());
    }

    @Test
    public void googleAnalyticsIdIsTheTrackingIdOfNotificationHits() throws Exception {
        // Debug logging puts the analytics URL under the AirSelteVel tag, where the test reads it
        // back.
        Logger.print_debug_logs = true;
        assertTrue(air.call("SetGoogleAnalyticsId", "UA-777-1").getAsBool());
        air.call("ScheduleNotification", "Come back", "", 0, 0, "", "", "id;cid", "1;client-9");
        alarms().fireAlarm(alarms().getScheduledAlarms().get(0));
        idle();

        List<String> urls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AirSelteVel")) {
            if (item.type == Log.DEBUG && item.msg.startsWith("GoogleAnalytics:Url=")) {
                urls.add(item.msg);
            }
        }
        assertEquals(1, urls.size());
        // tid comes from SetGoogleAnalyticsId and cid from the notification's cid value. %3A%20 is
        // the URL-encoded ": " in the action.
        assertTrue(urls.get(0), urls.get(0).matches(".*\\?v=1&tid=UA-777-1&cid=client-9&t=event&ec=Notifications"
                + "&ea=Notification%3A%20\\w+&el=Shown"));
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private void schedule(int id) throws Exception {
        air.call("ScheduleNotification", "Title " + id, "", 0, 0, "", "", "id", String.valueOf(id));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Polls up to 10 s for the stats tracker's thread, running the main looper's due work between polls. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // On timeout it returns without failing, and the assertion that follows reports the
        // failure.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            idle();
        }
    }
}
