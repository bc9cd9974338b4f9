/*
 * Checks the mini-app manager's download, lookup and removal functions against a local AdServer
 * serving stub inventory. It also checks that failing or escaping zips leave the apps folder
 * empty. Each test gets a fresh Air on an AppEntry activity and a new server, which is stopped
 * afterwards. Results come as status events from other threads, so they are awaited by polling the
 * event list.
 */
package com.miratra.ctwmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.seltevel.adserver.AdServer;
import com.seltevel.ane.AirSelteVel.AppEntry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import testsupport.Air;

/** Mini-app downloads, and zip extraction refusing entries outside the app's folder. */
@RunWith(RobolectricTestRunner.class)
public class CTWManagerTest {
    private Application app;
    private Air air;
    private AdServer server;
    private File apps;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        air = new Air(new CTWManager(), Robolectric.buildActivity(AppEntry.class).setup().get());
        server = AdServer.start(new File("stubs/adserver-inventory"), 0);
        // The folder where apps are expected to land, compared with GetAppsPath below.
        apps = new File(app.getFilesDir(), "apps");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void downloadedAppIsUnpackedFoundAndRemoved() throws Exception {
        // Canonical paths keep a differently spelled but equal path from failing the match.
        assertEquals(apps.getCanonicalPath(), new File(air.call("GetAppsPath").getAsString()).getCanonicalPath());
        // The call's own return value is checked separately from the completion event awaited
        // next.
        assertTrue(air.call("DownloadApp", "sample", server.baseUrl() + "/apps/sample.zip").getAsBool());
        assertEquals("DOWNLOAD_COMPLETED sample", awaitEvent());
        // The zip's entries are unpacked into apps/sample with their folders kept.
        assertEquals(Arrays.asList("data", "index.txt"), sorted(new File(apps, "sample").list()));
        assertTrue(new File(apps, "sample/data/level1.txt").isFile());
        assertTrue(air.call("IsAppDownloaded", "sample").getAsBool());
        assertFalse(air.call("IsAppDownloaded", "other").getAsBool());

        assertTrue(air.call("RemoveApp", "sample").getAsBool());
        assertEquals("REMOVE_COMPLETED sample", awaitEvent());
        assertFalse(air.call("IsAppDownloaded", "sample").getAsBool());
    }

    @Test
    public void failedDownloadsAndEntriesOutsideTheAppFolderLeaveNothingBehind() throws Exception {
        // apps/evil2 starts with the text apps/evil but lies outside that folder.
        File sibling = zip("sibling.zip", "index.txt", "../evil2/x.txt");
        // Three downloads that must fail: a zip the server lacks, the server's evil.zip, and the
        // sibling zip opened through a local file URL. Each must report DOWNLOAD_FAILED and leave
        // no app.
        String[][] downloads = {
                {"missing", server.baseUrl() + "/apps/missing.zip"},
                {"evil", server.baseUrl() + "/apps/evil.zip"},
                {"evil", sibling.toURI().toString()}};
        for (String[] download : downloads) {
            air.call("DownloadApp", download[0], download[1]);
            assertEquals("DOWNLOAD_FAILED " + download[0], awaitEvent());
            assertFalse(download[1], air.call("IsAppDownloaded", download[0]).getAsBool());
        }
        // Entries that might have been written before the bad one, such as index.txt, must also be
        // gone, so the folder ends up empty.
        assertEquals(Arrays.asList(), sorted(apps.list()));
    }

    private File zip(String name, String... entries) throws Exception {
        File file = new File(app.getCacheDir(), name);
        // Closing the stream writes the zip's central directory, which it needs before it can be
        // read.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (String entry : entries) {
                out.putNextEntry(new ZipEntry(entry));
                // Each entry's content is its own name.
                out.write(entry.getBytes("UTF-8"));
            }
        }
        return file;
    }

    /** The next status event, waiting up to 10 s for the download or removal thread. */
    private String awaitEvent() throws InterruptedException {
        for (int i = 0; i < 100 && air.events.isEmpty(); i++) {
            Thread.sleep(100);
        }
        // On timeout this returns "no event", so the assertion fails showing that text instead of
        // throwing.
        return air.events.isEmpty() ? "no event" : air.events.remove(0);
    }

    private static List<String> sorted(String[] names) {
        // Arrays.asList is fixed-size but can be sorted in place.
        List<String> list = Arrays.asList(names);
        Collections.sort(list);
        return list;
    }
}
