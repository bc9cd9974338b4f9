/*
 * Acts as another app's referrers provider that the "install" command puts on the device. install
 * registers a package whose single exported provider has the authority <bundle>.tutoprovider, and
 * binds a new instance to that authority. addReferrer then writes rows straight into that
 * instance's in-memory table. Queries and deletes through the content resolver run against the
 * same table, ignoring the Uri. The resolver cannot add rows or change them.
 */
package com.seltevel.example;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.seltevel.ane.AirSelteVel.providers.TutoProvider;

import org.robolectric.android.controller.ContentProviderController;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the TutoProvider of another of the maker's apps, which "install" puts on the device: an
 * in-memory referrers table holding the row that app wrote when its ad for this app was clicked.
 */
public class OtherAppProvider extends ContentProvider {
    /**
     * Each instance gets its own in-memory database, so every installed bundle has a separate
     * table, and all rows are lost when the run ends.
     */
    private final SQLiteDatabase database = SQLiteDatabase.create(null);

    public OtherAppProvider() {
        // Column names come from TutoProvider, so the app's queries against this table use the
        // same names as against its own provider.
        database.execSQL("CREATE TABLE " + TutoProvider.TABLE_NAME_REFERRERS + " ("
                + TutoProvider.TABLE_REFERRERS_ROW_BUNDLE_ID + " TEXT, "
                + TutoProvider.TABLE_REFERRERS_ROW_PRODUCTION_APP_ID + " INT, "
                + TutoProvider.TABLE_REFERRERS_ROW_REFERRER + " TEXT, "
                + TutoProvider.TABLE_REFERRERS_ROW_TIMESTAMP + " BIGINT)");
    }

    /** Puts the app on the device: a package with a provider "<bundle>.tutoprovider" served by a new stand-in. */
    public static OtherAppProvider install(Context app, String bundle) {
        // Only the fields that package lookups and provider resolution read are filled in: package
        // name, version, application info and the one provider.
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = bundle;
        packageInfo.versionName = "1.0";
        packageInfo.applicationInfo = new ApplicationInfo();
        packageInfo.applicationInfo.packageName = bundle;
        ProviderInfo provider = new ProviderInfo();
        provider.authority = bundle + ".tutoprovider";
        provider.name = OtherAppProvider.class.getName();
        provider.packageName = bundle;
        // Exported, so the app under test, which is a different package, may query it.
        provider.exported = true;
        provider.applicationInfo = packageInfo.applicationInfo;
        packageInfo.providers = new ProviderInfo[]{provider};
        // After this call, lookups such as getPackageInfo(bundle) find the package.
        shadowOf(app.getPackageManager()).installPackage(packageInfo);
        // The returned instance is the one bound to the authority, so rows added through it are
        // what the app's queries see. A second install of the same bundle binds a new, empty
        // instance.
        return ContentProviderController.of(new OtherAppProvider()).create(provider.authority).get();
    }

    public void addReferrer(String bundleId, int productionAppId, String referrer) {
        ContentValues row = new ContentValues();
        row.put(TutoProvider.TABLE_REFERRERS_ROW_BUNDLE_ID, bundleId);
        row.put(TutoProvider.TABLE_REFERRERS_ROW_PRODUCTION_APP_ID, productionAppId);
        row.put(TutoProvider.TABLE_REFERRERS_ROW_REFERRER, referrer);
        // The timestamp is stored in whole seconds, not milliseconds.
        row.put(TutoProvider.TABLE_REFERRERS_ROW_TIMESTAMP, System.currentTimeMillis() / 1000);
        database.insert(TutoProvider.TABLE_NAME_REFERRERS, null, row);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The Uri is ignored, and the selection, arguments and sort order go straight to the
        // single table, with no grouping.
        return database.query(TutoProvider.TABLE_NAME_REFERRERS, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Returns the number of rows removed by the selection; a null selection removes every row.
        return database.delete(TutoProvider.TABLE_NAME_REFERRERS, selection, selectionArgs);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Inserts through the resolver add nothing and return null; rows come only from
        // addReferrer.
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Updates change no rows and always report 0.
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
