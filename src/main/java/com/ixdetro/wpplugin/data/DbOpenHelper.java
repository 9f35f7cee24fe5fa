/*
 * Creates the wpplugin.db SQLite schema and runs a stepwise upgrade chain on first creation. The
 * settings table has integer voice and loop columns, the uri table holds text entries, and both
 * are keyed by _id.
 */
package com.ixdetro.wpplugin.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DbOpenHelper extends SQLiteOpenHelper {

    private static final int OLD_VERSION=1; //原始版本
    private static final int CURRENT_VERSION=1; //当前版本


    private static final String DATABASE_NAME = "wpplugin.db";

    static final String SETTINGS_TABLE_NAME="settings"; //设置
    static final String URI_TABLE_NAME="uri";//视频列表

    DbOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, CURRENT_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS "+SETTINGS_TABLE_NAME+"(_id integer primary key,voice integer,loop integer)");
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS "+URI_TABLE_NAME+"(_id integer primary key,uri text)");
        // This is called with OLD_VERSION and CURRENT_VERSION, both 1, so on a fresh install the
        // upgrade chain starts and stops at once; a higher CURRENT_VERSION would make it walk
        // every step from the first.
        onUpgrade(sqLiteDatabase,OLD_VERSION,CURRENT_VERSION);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        Log.e("logger","oldVersion: "+oldVersion);
        Log.e("logger","newVersion: "+newVersion);

        // Each case recurses with oldVersion + 1 until it equals newVersion: upgrading 1 to 3
        // calls onUpgrade(2,3), then onUpgrade(3,3), which does nothing. A starting version above
        // 2 hits the default case and stops.
        if (oldVersion<newVersion){
            switch (oldVersion){
                //此处应为break，不能为return，因为必须所有的步骤都执行
                case OLD_VERSION:
                    onUpgrade(sqLiteDatabase,oldVersion+1,newVersion);
                    break;
                case OLD_VERSION+1:
                    onUpgrade(sqLiteDatabase,oldVersion+1,newVersion);
                    break;
                default:
                    break;
            }
        }

    }
}
