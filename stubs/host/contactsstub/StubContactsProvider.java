/*
 * Stand-in for the device's contacts provider (ContactsContract.AUTHORITY), for runs under
 * Robolectric only. It keeps e-mail data rows (display_name, data1) in memory: insert on
 * ContactsContract.CommonDataKinds.Email.CONTENT_URI stores one and returns its data row URI
 * (content://com.android.contacts/data/<id>), which is what the contact picker hands back, and a
 * query of that URI answers the row. Register it with
 * Robolectric.setupContentProvider(StubContactsProvider.class, ContactsContract.AUTHORITY).
 */
package contactsstub;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;

public class StubContactsProvider extends ContentProvider {

    private final List<ContentValues> rows = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (!uri.equals(ContactsContract.CommonDataKinds.Email.CONTENT_URI)) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        rows.add(new ContentValues(values));
        return ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, rows.size());
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (!uri.toString().startsWith(ContactsContract.Data.CONTENT_URI + "/")) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        String[] columns = projection != null ? projection
                : new String[] {ContactsContract.Data._ID, "display_name", ContactsContract.CommonDataKinds.Email.DATA};
        MatrixCursor cursor = new MatrixCursor(columns);
        int id = (int) ContentUris.parseId(uri);
        if (id >= 1 && id <= rows.size()) {
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                row[i] = columns[i].equals(ContactsContract.Data._ID) ? id : rows.get(id - 1).get(columns[i]);
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("not used by the app");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("not used by the app");
    }
}
