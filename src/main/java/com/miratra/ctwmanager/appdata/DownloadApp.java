/*
 * Downloads a zipped app bundle from a URL and unpacks it into a per-app folder under
 * Data.GetAppsPath, reporting the outcome through EventDispatcher. Download starts a background
 * thread that clears any previous copy, reads the whole archive into memory, writes it to tmp.zip
 * inside the app folder and calls ExtractZip. On success the archive is deleted; on failure the
 * folder is removed. IsAppDownloaded only checks that the folder exists, so it returns true while
 * a download into that folder is still running.
 */
package com.miratra.ctwmanager.appdata;

import android.content.Context;

import com.miratra.ctwmanager.events.EventDispatcher;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

public class DownloadApp
{  
    public static boolean Download(final Context context, final String appName, final String appUrl)
    {
        // The app folder is the apps path plus appName; for example, apps path /data/x/apps and
        // appName game give /data/x/apps/game.
        final String path = Data.GetAppsPath(context) + "/" +  appName;
        final File appDir = new File(path);

        Thread thread = new Thread(new Runnable() {
            public void run() {
                // Any existing copy is deleted first so files from an earlier extraction do not
                // mix with the new one.
                if (IsAppDownloaded(context, appName))
                {
                    DeleteRecursive(appDir);
                }

                if (!appDir.exists())
                {
                    appDir.mkdir();
                }

                try
                {
                    URL url = new URL(appUrl);
                    URLConnection connection = url.openConnection();
                    byte[] binaryData;
                    try (InputStream inputStream = connection.getInputStream())
                    {
                        // The whole response body is held in memory as one byte array before
                        // anything is written to disk.
                        binaryData = IOUtils.toByteArray(inputStream);
                    }

                    File tmpFile = new File(path + "/tmp.zip");

                    FileUtils.writeByteArrayToFile(tmpFile, binaryData);

                    // The completion event is sent before tmp.zip is deleted, so a listener
                    // reacting at once may still see the archive in the folder.
                    if(ExtractZip(tmpFile, appDir))
                    {
                        EventDispatcher.DownloadAppComplete(appName);
                        tmpFile.delete();
                    }
                    else
                    {
                        EventDispatcher.DownloadAppFailed(appName);

                        // Removing the folder also removes partly extracted files and tmp.zip, so
                        // IsAppDownloaded reports false once the delete succeeds.
                        DeleteRecursive(appDir);
                    }
                }
                catch (IOException e)
                {
                    EventDispatcher.DownloadAppFailed(appName);

                    DeleteRecursive(appDir);
                }
                catch(Exception e)
                {
                    EventDispatcher.DownloadAppFailed(appName);

                    DeleteRecursive(appDir);
                }
            }
        });

        thread.setPriority(Thread.MAX_PRIORITY);
        thread.start();

        // Returns true as soon as the thread starts; the real outcome arrives only as a
        // DOWNLOAD_COMPLETED or DOWNLOAD_FAILED event carrying appName.
        return true;
    }

    public static boolean IsAppDownloaded(Context context, String appName)
    {
        String path = Data.GetAppsPath(context) + "/" +  appName;
        File appDir = new File(path);

        if(appDir.exists())
        {
            return true;
        }

        return false;
    }

    /**
     * Unpacks each entry of zipFile under targetDirectory. It returns false instead of throwing
     * when reading, the path check or directory creation fails, and files already written stay on
     * disk for the caller to delete.
     */
    private static boolean ExtractZip(File zipFile, File targetDirectory)
    {
        try
        {
            try (ZipInputStream zi = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile))))
            {
                ZipEntry ze;
                byte[] buffer = new byte[8192];
                // The canonical form resolves .. segments and symbolic links, so the prefix test
                // below compares real locations.
                String targetPath = targetDirectory.getCanonicalPath();

                while ((ze = zi.getNextEntry()) != null)
                {
                    File file = new File(targetDirectory, ze.getName());
                    // Reject entries that would be written outside the target directory
                    String filePath = file.getCanonicalPath();
                    // Appending the separator stops a sibling such as /apps/game2 from passing as
                    // inside /apps/game. An entry named ../x resolves outside the target and
                    // aborts the whole extraction.
                    if (!filePath.equals(targetPath) && !filePath.startsWith(targetPath + File.separator))
                        throw new IOException("Zip entry outside target directory: " + ze.getName());
                    // For a file entry, its parent folder is created here, because an archive need
                    // not list directory entries before the files inside them.
                    File dir = ze.isDirectory() ? file : file.getParentFile();

                    if (!dir.isDirectory() && !dir.mkdirs())
                        throw new FileNotFoundException("Failed to ensure directory: " + dir.getAbsolutePath());
                    if (ze.isDirectory())
                        continue;
                    try (FileOutputStream fout = new FileOutputStream(file))
                    {
                        int count;

                        // zi.read returns -1 at the end of the current entry, not of the archive,
                        // so each pass of this loop copies exactly one file.
                        while ((count = zi.read(buffer)) != -1) {
                            fout.write(buffer, 0, count);
                        }
                    }
                }
            }


            return true;
        }
        catch(IOException e)
        {
            return false;
        }
        catch(Exception e)
        {
            return false;
        }
    }

    /**
     * Deletes children before the folder itself, because File.delete fails on a non-empty
     * directory. For a plain file, only the final delete runs.
     */
    private static void DeleteRecursive(File path)
    {
        if (path.isDirectory())
            for (File child : path.listFiles())
                DeleteRecursive(child);

        path.delete();
    }
}
