/*
 * Exposes the two DbOpenHelper tables through a ContentProvider. getType maps the URI path
 * settings or uri to a table name, and query, insert, delete and update run directly against one
 * writable database opened in onCreate. Writes notify observers registered on the URI, so
 * listeners such as the wallpaper engine's observer on the settings URI can react.
 */
package com.ixdetro.wpplugin.data;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ixdetro.wpplugin.utils.LogUtils;

public class PluginProvider extends ContentProvider{

    public static final String AUTHORITY="com.ixdetro.wpplugin.PluginProvider";
    public static final int SETTINGS_CODE=1;
    public static final int URI_CODE=2;

    private static final UriMatcher SMATCHER=new UriMatcher(UriMatcher.NO_MATCH);

    static {
        SMATCHER.addURI(AUTHORITY,DbOpenHelper.SETTINGS_TABLE_NAME,SETTINGS_CODE);
        SMATCHER.addURI(AUTHORITY,DbOpenHelper.URI_TABLE_NAME,URI_CODE);
    }

    private Context mContext;
    private SQLiteDatabase mDatabase=null;

    @Override
    public boolean onCreate() {
        LogUtils.e("PluginProvider onCreate");
        mContext=getContext();
        // The database stays open for the provider's lifetime and is shared by every call below.
        mDatabase=new DbOpenHelper(mContext).getWritableDatabase();
        return true;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        String tableName=getType(uri);
        return mDatabase.query(tableName,projection,selection,selectionArgs,null,null,sortOrder,null);
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        String tableName=null;
        switch (SMATCHER.match(uri)){
            case SETTINGS_CODE:
                tableName=DbOpenHelper.SETTINGS_TABLE_NAME;
                break;
            case URI_CODE:
                tableName=DbOpenHelper.URI_TABLE_NAME;
                break;
        }
        return tableName;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues contentValues) {
        String tableName=getType(uri);
        mDatabase.insert(tableName,null,contentValues);
        // Insert notifies every time, whereas delete and update notify only when at least one row
        // changed.
        mContext.getContentResolver().notifyChange(uri,null);
        // Hands back the request URI unchanged; the row id returned by insert is not appended.
        return uri;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        String tableName=getType(uri);
        int result = mDatabase.delete(tableName, selection, selectionArgs);
        if (result > 0) {
            mContext.getContentResolver().notifyChange(uri, null);
        }
        return result;
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        String tableName=getType(uri);
        int result = mDatabase.update(tableName, contentValues, selection, selectionArgs);
        if (result > 0) {
            mContext.getContentResolver().notifyChange(uri, null);
        }
        return result;
    }
}
