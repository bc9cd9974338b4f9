package com.seltevel.ane.AirSelteVel.providers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import com.seltevel.ane.AirSelteVel.utils.Data;
import com.seltevel.ane.AirSelteVel.utils.DataStructures.AppData;
import com.seltevel.ane.AirSelteVel.utils.DataStructures.Referrer;
import com.seltevel.ane.AirSelteVel.utils.Logger;

import java.util.ArrayList;

public class DataManager {

    public static void setAdClick(Context p_app_context, String p_bundle_id, String p_referrer, int p_ads_current_prod_id){
        ContentValues av = new ContentValues();
        av.put(TutoProvider.TABLE_REFERRERS_ROW_BUNDLE_ID, p_bundle_id);
        av.put(TutoProvider.TABLE_REFERRERS_ROW_PRODUCTION_APP_ID, p_ads_current_prod_id);
        av.put(TutoProvider.TABLE_REFERRERS_ROW_REFERRER, p_referrer);
        // Timestamp is stored in whole seconds by integer division, e.g. 12345 ms becomes 12.
        av.put(TutoProvider.TABLE_REFERRERS_ROW_TIMESTAMP, System.currentTimeMillis()/1000);
        Logger.d("TutoAds", "DataManager:setAdClick with bundle_id " + p_bundle_id + " prod_app_id " + p_ads_current_prod_id + " referrer " + p_referrer);
        // Any insert failure, including an authority that cannot be resolved, is logged and
        // dropped, and the caller gets no result or signal.
        try {
            p_app_context.getContentResolver().insert(TutoProvider.CONTENT_URI_AD_CLICKS, av);
        }
        catch(Exception e){
            Logger.d("TutoAds", "DataManager:setAdClick Invalid authority exception");
        }
    }

    public static ArrayList<Referrer> getReferrers(Context p_ads_app_context){
        ArrayList<Referrer> referrers = new ArrayList<Referrer>();
        ArrayList<AppData> app_list = Data.getAppList(p_ads_app_context);

        // An app whose provider is missing or throws is skipped by the outer catch, and the loop
        // goes on to the next app.
        for (AppData app: app_list) {
            try {
                // LIKE treats '_' as a single-character wildcard and ignores ASCII case, so it can
                // match more than this package name; the exact equals check below removes loose
                // matches.
                String where = TutoProvider.TABLE_REFERRERS_ROW_BUNDLE_ID + " LIKE ?";
                Cursor c = p_ads_app_context.getContentResolver().query(Uri.parse("content://"+app.getBundleID()+".tutoprovider/referrers"), null, where, new String[]{p_ads_app_context.getPackageName()}, null, null);
                if (c != null && c.moveToFirst())
                {
                    do
                    {
                        String row_bundle_id = c.getString(c.getColumnIndex(TutoProvider.TABLE_REFERRERS_ROW_BUNDLE_ID));
                        int row_production_id = c.getInt(c.getColumnIndex(TutoProvider.TABLE_REFERRERS_ROW_PRODUCTION_APP_ID));
                        String row_referrer = c.getString(c.getColumnIndex(TutoProvider.TABLE_REFERRERS_ROW_REFERRER));
                        Long row_timestamp = c.getLong(c.getColumnIndex(TutoProvider.TABLE_REFERRERS_ROW_TIMESTAMP));
                        // Rows that matched LIKE but not the exact package name are neither
                        // returned nor deleted.
                        if (row_bundle_id.equals(p_ads_app_context.getPackageName())) {
                            referrers.add(new Referrer(row_bundle_id, row_production_id, row_referrer, row_timestamp));
                            try {
                                where = TutoProvider.TABLE_REFERRERS_ROW_BUNDLE_ID + " LIKE ?";
                                where += " AND " + TutoProvider.TABLE_REFERRERS_ROW_REFERRER + " LIKE ?";
                                where += " AND " + TutoProvider.TABLE_REFERRERS_ROW_TIMESTAMP + " = ?";
                                // Deletes by bundle id, referrer and timestamp together, so every
                                // row sharing all three values is removed at once. If the delete
                                // fails, the row stays and is returned again on the next call.
                                p_ads_app_context.getContentResolver().delete(Uri.parse("content://"+app.getBundleID()+".tutoprovider/referrers"), where, new String[]{row_bundle_id, row_referrer, String.valueOf(row_timestamp)});
                            }
                            catch(SQLiteException e){

                            }
                        }
                    }
                    while (c.moveToNext());
                }
                // The cursor is closed only on this path; if reading a row throws, the outer catch
                // runs and the close is skipped.
                if (c != null) {
                    c.close();
                }
            }
            catch(Exception e){

            }
        }
        // The list is empty when no app has matching rows or every query fails.
        return referrers;
    }

}
