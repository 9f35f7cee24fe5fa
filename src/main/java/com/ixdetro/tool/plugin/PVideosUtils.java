package com.ixdetro.tool.plugin;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * The video list, kept in order in PluginProvider's uri table.
 */
public class PVideosUtils {

    private static final Uri LIST_URI = Uri.parse("content://com.ixdetro.wpplugin.PluginProvider/uri");

    /**
     * @param data a JSON array of file paths; it replaces the stored list
     */
    public static void setData(Context context, String data) {
        JSONArray array;
        try {
            array = new JSONArray(data);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        ContentResolver resolver = context.getContentResolver();
        resolver.delete(LIST_URI, null, null);
        for (int i = 0; i < array.length(); i++) {
            ContentValues values = new ContentValues();
            values.put("uri", array.optString(i));
            resolver.insert(LIST_URI, values);
        }
    }

    /**
     * @param selection a where clause on the uri table, null for the whole list
     */
    public static ArrayList<String> getData(Context context, String selection) {
        ArrayList<String> list = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(LIST_URI, new String[]{"uri"}, selection, null, "_id");
        if (cursor == null) {
            return list;
        }
        try {
            while (cursor.moveToNext()) {
                list.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return list;
    }
}
