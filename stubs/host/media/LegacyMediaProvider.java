/*
 * Stand-in for a part of the host: the media store as an app targeting SDK 28 (legacy storage)
 * sees it, which accepts the _data column on insert. Robolectric's own media provider models
 * scoped storage and refuses that column. It keeps image rows in memory, answers a query by one
 * column's value, keeps each cursor it hands out, and registers itself under the media authority.
 * Test class path only.
 */
package media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class LegacyMediaProvider extends ContentProvider {

    private final List<ContentValues> rows = new ArrayList<>();

    public final List<Cursor> cursors = new ArrayList<>();

    public static LegacyMediaProvider install() {
        return Robolectric.setupContentProvider(LegacyMediaProvider.class, MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * Answers a selection of the form "column=?" with the _id of each matching row.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Reads only a "column=?" selection and ignores projection and sort order, where the real
        // media store takes any SQL selection.
        String column = selection.substring(0, selection.indexOf('=')).trim();
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns._ID});
        for (int id = 1; id <= rows.size(); id++) {
            if (selectionArgs[0].equals(rows.get(id - 1).getAsString(column))) {
                cursor.addRow(new Object[]{id});
            }
        }
        cursors.add(cursor);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        rows.add(new ContentValues(values));
        return ContentUris.withAppendedId(uri, rows.size());
    }

    public ContentValues row(Uri uri) {
        return rows.get((int) ContentUris.parseId(uri) - 1);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
