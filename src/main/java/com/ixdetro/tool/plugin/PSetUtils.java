/*
 * Stores two integer settings, sound on or off and a loop level, by querying and writing a content
 * provider URI instead of keeping local state. Each read opens and closes its own cursor. Each
 * write tries an update first and inserts only when no row changed, so the first write creates the
 * row and later writes reuse it.
 */
package com.ixdetro.tool.plugin;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Sound and loop level, kept in the one row of PluginProvider's settings table.
 */
public class PSetUtils {

    private static final Uri SETTINGS_URI = Uri.parse("content://com.ixdetro.wpplugin.PluginProvider/settings");

    public static boolean isVolume(Context context) {
        // Any non-zero stored value reads as on. A missing row or value falls back to 1, so sound
        // reads as on until something stores 0.
        return getInt(context, "voice", 1) != 0;
    }

    public static void setVolume(Context context, boolean volume) {
        putInt(context, "voice", volume ? 1 : 0);
    }

    /**
     * 0 random, 1 single loop, 2 list loop
     */
    public static int getLevel(Context context) {
        // Missing data reads as 0, e.g. a fresh table reports level 0.
        return getInt(context, "loop", 0);
    }

    public static void setLevel(Context context, int level) {
        putInt(context, "loop", level);
    }

    private static int getInt(Context context, String column, int defValue) {
        Cursor cursor = context.getContentResolver().query(SETTINGS_URI, new String[]{column}, null, null, null);
        if (cursor == null) {
            return defValue;
        }
        try {
            // Only the first row is read. With no row or an SQL NULL the default is returned, and
            // the finally block closes the cursor on both paths.
            return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getInt(0) : defValue;
        } finally {
            cursor.close();
        }
    }

    private static void putInt(Context context, String column, int value) {
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(column, value);
        // The update has no selection, so it changes whatever rows exist. Only a result of 0
        // changed rows leads to an insert, which stops repeated writes from adding duplicate rows.
        if (resolver.update(SETTINGS_URI, values, null, null) == 0) {
            resolver.insert(SETTINGS_URI, values);
        }
    }
}
