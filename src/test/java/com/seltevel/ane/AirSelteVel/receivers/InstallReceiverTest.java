/*
 * Sends the store's INSTALL_REFERRER broadcast to InstallReceiver and checks two results. Exactly
 * one track URL must be logged under TutoAds, ending with this package, the platform, the app
 * version and the URL-encoded referrer. The same referrer must also reach the receiver class named
 * under the "next" meta-data key. NextReceiver records the referrers it gets in a static list,
 * which the test clears first.
 */
package com.seltevel.ane.AirSelteVel.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;

import com.seltevel.ane.AirSelteVel.utils.Logger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** The store's INSTALL_REFERRER broadcast is reported and handed on. */
@RunWith(RobolectricTestRunner.class)
public class InstallReceiverTest {
    /** Stands for another SDK's receiver named in InstallReceiver's meta-data. */
    public static class NextReceiver extends BroadcastReceiver {
        /**
         * Static, so that the receiver instance Android creates for the broadcast and the test
         * share one list.
         */
        static final List<String> received = new ArrayList<>();

        @Override
        public void onReceive(Context context, Intent intent) {
            received.add(intent.getStringExtra("referrer"));
        }
    }

    @After
    public void tearDown() {
        // Debug logging is static, so it is switched off again for later tests.
        Logger.print_debug_logs = false;
    }

    @Test
    public void referrerBroadcastIsReportedAndHandedToTheReceiversInItsMetaData() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Logger.print_debug_logs = true;
        NextReceiver.received.clear();
        ComponentName component = new ComponentName(app, InstallReceiver.class);
        // The receiver's info is read with GET_META_DATA, given a Bundle naming NextReceiver under
        // "next", and registered again, so a meta-data lookup for InstallReceiver returns it.
        ActivityInfo info = app.getPackageManager().getReceiverInfo(component, PackageManager.GET_META_DATA);
        info.metaData = new Bundle();
        info.metaData.putString("next", NextReceiver.class.getName());
        shadowOf(app.getPackageManager()).addOrUpdateReceiver(info);

        // The explicit component sends the broadcast straight to InstallReceiver.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setComponent(component)
                .putExtra("referrer", "utm_source=store&utm_medium=organic"));
        // Broadcasts are delivered on the main looper, so it is run until idle before the log and
        // NextReceiver are read.
        shadowOf(Looper.getMainLooper()).idle();

        List<String> urls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TutoAds")) {
            if (item.msg.startsWith("InstallReceiver:trackInstall - track url ")) {
                urls.add(item.msg);
            }
        }
        assertEquals(1, urls.size());
        // Encoding turns "=" into %3D and "&" into %26, so the whole referrer stays a single ref
        // parameter.
        assertTrue(urls.get(0), urls.get(0).endsWith("?id=" + app.getPackageName()
                + "&platform=android&app_version=1.0&ref=utm_source%3Dstore%26utm_medium%3Dorganic"));
        // NextReceiver got the broadcast exactly once, with the referrer unchanged.
        assertEquals("[utm_source=store&utm_medium=organic]", NextReceiver.received.toString());
    }
}
