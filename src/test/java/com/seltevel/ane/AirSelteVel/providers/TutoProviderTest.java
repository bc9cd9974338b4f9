/*
 * Drives TutoProvider under Robolectric. An ad click stored through DataManager must come back as
 * one referrer row. Creating the provider must report the referrer rows another app's provider
 * holds for this package, as one track URL in the TutoAds log, then empty those rows and close the
 * cursor it read them with. startApp imitates a process start by clearing the static
 * install_tracked flag by reflection before creating the provider. trackedUrls collects the
 * reported URLs from ShadowLog.
 */
package com.seltevel.ane.AirSelteVel.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.net.Uri;

import com.seltevel.ane.AirSelteVel.utils.Logger;
import com.seltevel.example.OtherAppProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ContentProviderController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** The ad click's referrer row, and the first start reporting the rows other apps hold. */
@RunWith(RobolectricTestRunner.class)
public class TutoProviderTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The tracked URLs are found in the debug log, so debug logging is on for each test and
        // off after it.
        Logger.print_debug_logs = true;
    }

    @After
    public void tearDown() {
        Logger.print_debug_logs = false;
    }

    @Test
    public void adClickStoresItsReferrerRow() {
        // The provider is created before DataManager writes the click, so the write and the query
        // below have a provider to reach.
        startApp();
        DataManager.setAdClick(app, "com.example.advertised", "utm_source=ad", 42);

        // Exactly one row is expected because Robolectric gives each test a fresh application;
        // try-with-resources closes the cursor.
        try (Cursor row = app.getContentResolver().query(TutoProvider.CONTENT_URI_AD_CLICKS, null, null, null, null)) {
            assertEquals(1, row.getCount());
            row.moveToFirst();
            assertEquals("com.example.advertised", row.getString(row.getColumnIndex(TutoProvider.TABLE_REFERRERS_ROW_BUNDLE_ID)));
            assertEquals(42, row.getInt(row.getColumnIndex(TutoProvider.TABLE_REFERRERS_ROW_PRODUCTION_APP_ID)));
            assertEquals("utm_source=ad", row.getString(row.getColumnIndex(TutoProvider.TABLE_REFERRERS_ROW_REFERRER)));
        }
    }

    @Test
    public void firstStartReportsTheRowsOtherAppsHoldForThisAppOnce() throws Exception {
        // The other app holds a row naming this package, production app id 1011 and a referrer,
        // the data the first start must report.
        OtherAppProvider other = OtherAppProvider.install(app, "com.example.othergame");
        other.addReferrer(app.getPackageName(), 1011, "utm_source=othergame");
        startApp();

        assertEquals(1, trackedUrls().size());
        // The referrer is URL-encoded in the query, so "=" becomes %3D and utm_source=othergame
        // reads utm_source%3Dothergame.
        assertTrue(trackedUrls().get(0), trackedUrls().get(0).contains("?id=" + app.getPackageName()
                + "&platform=android&app_version=1.0&production_app_id=1011&ref=utm_source%3Dothergame"));
        // The reported rows are removed from the other app's provider.
        try (Cursor left = other.query(Uri.EMPTY, null, null, null, null)) {
            assertEquals(0, left.getCount());
        }

        // Even with a new row and install_tracked cleared again, the second start adds no URL, so
        // the total stays at one.
        other.addReferrer(app.getPackageName(), 1012, "utm_source=later");
        startApp();
        assertEquals(1, trackedUrls().size());
    }

    @Test
    public void firstStartClosesTheCursorsItReadsOtherAppsRowsWith() {
        OtherAppProvider.install(app, "com.example.othergame");
        List<Cursor> cursors = new ArrayList<>();
        // Overriding query records every cursor the provider hands out, so the test can check that
        // each one read was closed.
        OtherAppProvider other = ContentProviderController.of(new OtherAppProvider() {
            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
                cursors.add(super.query(uri, projection, selection, selectionArgs, sortOrder));
                return cursors.get(cursors.size() - 1);
            }
        }).create("com.example.othergame.tutoprovider").get();
        other.addReferrer(app.getPackageName(), 1011, "utm_source=othergame");

        startApp();

        assertEquals(1, trackedUrls().size());
        assertEquals(1, cursors.size());
        assertTrue(cursors.get(0).isClosed());
    }

    /** As Android starts the app's process: its static state fresh, then the provider created. */
    private void startApp() {
        try {
            // install_tracked is static and outlives a provider instance in one JVM; resetting it
            // makes each call start with the value a fresh process has.
            Field tracked = TutoProvider.class.getDeclaredField("install_tracked");
            tracked.setAccessible(true);
            tracked.setBoolean(null, false);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // Creating the provider under "<package>.tutoprovider" runs its onCreate, where the
        // first-start report is made.
        Robolectric.buildContentProvider(TutoProvider.class).create(app.getPackageName() + ".tutoprovider");
    }

    private static List<String> trackedUrls() {
        List<String> urls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TutoAds")) {
            if (item.msg.startsWith("InstallReceiver:trackInstall - track url ")) {
                urls.add(item.msg);
            }
        }
        return urls;
    }
}
