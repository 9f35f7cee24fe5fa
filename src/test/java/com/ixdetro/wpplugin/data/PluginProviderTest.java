/*
 * Runs a content provider's settings and uri tables through insert, query, update and delete via
 * Robolectric's ContentResolver, counting change notices as it goes.
 */
package com.ixdetro.wpplugin.data;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PluginProviderTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    private int changes;

    /**
     * Asserts the table holds exactly one row and returns that row's single requested column.
     */
    private String only(Uri uri, String column) {
        try (Cursor cursor = resolver.query(uri, new String[]{column}, null, null, null)) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            return cursor.getString(0);
        }
    }

    private void crud(String table, String column, String first, String second) {
        Uri uri = Uri.parse("content://" + PluginProvider.AUTHORITY + "/" + table);
        // Observers from earlier calls stay registered, but each watches only its own table's URI,
        // since descendants are off.
        resolver.registerContentObserver(uri, false, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                changes++;
            }
        });
        // Reset after registering, so each call counts only its own table's notices.
        changes = 0;
        ContentValues values = new ContentValues();
        values.put(column, first);
        // Insert is expected to return the table URI itself rather than a per-row URI.
        assertEquals(uri, resolver.insert(uri, values));
        assertEquals(first, only(uri, column));
        values.put(column, second);
        assertEquals(1, resolver.update(uri, values, null, null));
        assertEquals(second, only(uri, column));
        // Expects no row with _id 99, so nothing updates.
        assertEquals(0, resolver.update(uri, values, "_id=?", new String[]{"99"}));
        assertEquals(1, resolver.delete(uri, null, null));
        assertEquals(0, resolver.delete(uri, null, null));
        // Three notices: the insert, the one-row update and the first delete; the zero-count
        // update and delete add none.
        assertEquals(3, changes);
    }

    @Test
    public void bothTablesServeAllFourOperationsWithChangeNotices() {
        crud("settings", "loop", "1", "2");
        crud("uri", "uri", "/sdcard/a.mp4", "/sdcard/b.mp4");
    }
}
