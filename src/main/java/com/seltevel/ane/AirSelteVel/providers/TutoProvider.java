package com.seltevel.ane.AirSelteVel.providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.Log;

import com.seltevel.ane.AirSelteVel.utils.Data;
import com.seltevel.ane.AirSelteVel.utils.InstallTracker;

public class TutoProvider extends ContentProvider{
    /**
     * Static and null until onCreate runs; DataManager.setAdClick inserts through it.
     */
    public static Uri CONTENT_URI_AD_CLICKS;
    private SQLiteDatabase database;
    /**
     * Static, so install tracking runs at most once per process even if a provider instance is
     * created again.
     */
    private static boolean install_tracked = false;

    public static final String TABLE_NAME_REFERRERS = "referrers";
    public static final String TABLE_REFERRERS_ROW_BUNDLE_ID = "bundle_id";
    public static final String TABLE_REFERRERS_ROW_PRODUCTION_APP_ID = "production_app_id";
    public static final String TABLE_REFERRERS_ROW_REFERRER = "referrer";
    public static final String TABLE_REFERRERS_ROW_TIMESTAMP = "timestamp";

    private static final String DATABASE_NAME = "seltevel";
    private static String PROVIDER_NAME;
    private static String URL_BASE;

    /**
     * Match code for the referrers path; every other URI yields UriMatcher.NO_MATCH.
     */
    private static final int INDEX_REFERRER = 1;

    private static final int DATABASE_VERSION = 1;
    /**
     * SQLite does not enforce the sizes in parentheses. TEXT (256) and TEXT (512) get TEXT
     * affinity, and INT (10) and BIGINT (15) get INTEGER affinity.
     */
    private static final String CREATE_DB_TABLE_AD_CLICKS =
            "CREATE TABLE "+ TABLE_NAME_REFERRERS +" ("+TABLE_REFERRERS_ROW_BUNDLE_ID+" TEXT (256)  NOT NULL, "+TABLE_REFERRERS_ROW_PRODUCTION_APP_ID+" INT (10)  NOT NULL, "+TABLE_REFERRERS_ROW_REFERRER+"  TEXT (512)  NOT NULL, "+TABLE_REFERRERS_ROW_TIMESTAMP+" BIGINT (15) NOT NULL);";

    private static UriMatcher uri_matcher;

    @Override
    public boolean onCreate() {
        // A leading "air." is dropped, e.g. bundle id air.com.x.game gives authority
        // com.x.game.tutoprovider.
        PROVIDER_NAME = getProcessedBundleId(getContext())+".tutoprovider";
        URL_BASE = "content://"+PROVIDER_NAME+"/";
        uri_matcher = new UriMatcher(UriMatcher.NO_MATCH);
        uri_matcher.addURI(PROVIDER_NAME, TABLE_NAME_REFERRERS, INDEX_REFERRER);
        CONTENT_URI_AD_CLICKS = Uri.parse(URL_BASE+TABLE_NAME_REFERRERS);
        try{
            Context context = getContext();
            // getWritableDatabase runs databaseManager.onCreate to create the table on first use.
            database = new databaseManager(context).getWritableDatabase();
        }
        catch(SQLiteException e){
        }
        // Returning false reports a failed start. install_tracked stays false, so tracking is left
        // for a later onCreate that succeeds.
        if(database==null){return false;}
        if(!install_tracked) {
            install_tracked = true;
            Data.initSharedPreferences(this.getContext());
            InstallTracker.track(this.getContext());
        }
        return true;
    }

    ///////////////////DATA MANIPULATION
    //Insert data
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long row;
        switch(uri_matcher.match(uri)){
            case INDEX_REFERRER:
                // SQLiteDatabase.insert returns -1 on failure, for example when a NOT NULL column
                // is missing. In that case no URI is built and the method returns null.
                row = database.insert(TABLE_NAME_REFERRERS, null, values);
                //If record is added successfully
                if (row > 0)
                {
                    Uri _uri = ContentUris.withAppendedId(CONTENT_URI_AD_CLICKS, row);
                    // Observers registered on the new row's URI are told it changed.
                    getContext().getContentResolver().notifyChange(_uri, null);
                    return _uri;
                }
                break;
            default:
                Log.d("TutoAds", "Insert DEFAULT");
        }
        return null;
    }

    //Reading data
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int uriInt = uri_matcher.match(uri);
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        switch(uriInt){
            case INDEX_REFERRER:
                qb.setTables(TABLE_NAME_REFERRERS);
                break;
            default:
                return null;
        }
        // Selection and arguments from the caller pass straight to SQLite; a null selection
        // returns every row.
        Cursor c = qb.query(database, projection, selection, selectionArgs, null, null, sortOrder);
        // A cursor registered on this URI is refreshed by the notifyChange calls in insert and
        // delete.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    //Updating records is not supported
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Always reports zero rows changed.
        return 0;
    }

    //Delete rows
    //@param uri Original uri
    //@param where key to find
    @Override
    public int delete(Uri uri, String where, String[] selectionArgs) {
        int count = 0;
        switch(uri_matcher.match(uri)){
            case INDEX_REFERRER:
                // A null where clause deletes all rows in the table.
                count = database.delete(TABLE_NAME_REFERRERS, where, selectionArgs);
                break;
            default:
                break;
        }
        // Change notification is sent even when the URI did not match and nothing was deleted.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    //No MIME type is reported for any URI
    @Override
    public String getType(Uri uri) {
        // Every call throws, whatever the URI, and the match result is discarded.
        uri_matcher.match(uri);
        throw new IllegalArgumentException("Unsupported URI: " + uri);
    }
    //////////////////////////////////////END DATA

    //////////////////SETUP DATABASE
    private static class databaseManager extends SQLiteOpenHelper{

        databaseManager(Context context){
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db){
            db.execSQL(CREATE_DB_TABLE_AD_CLICKS);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // An upgrade drops the table together with every stored referrer, then recreates it
            // empty.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_REFERRERS);
            onCreate(db);
        }

    }
    //////////////////////////////////////END DATABASE

    private String getProcessedBundleId(Context p_context){
        String bundle_id = Data.getBundleID(p_context);
        // Only a prefix at index 0 is stripped, and exactly four characters are removed.
        if(bundle_id.indexOf("air.")==0){
            bundle_id = bundle_id.substring(4);
        }
        return bundle_id;
    }
}
