/*
 * Stand-in for the device's calendar provider (CalendarContract.AUTHORITY), for runs under
 * Robolectric only. Calendars, events and attendees live in an in-memory SQLite database; the
 * instances of a (non-recurring) event are the event itself, limited to the begin/end window
 * named in the instances URI as the real provider does. Register it with
 * Robolectric.buildContentProvider(StubCalendarProvider.class).create(CalendarContract.AUTHORITY).
 */
package calendarstub;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.CalendarContract;

public class StubCalendarProvider extends ContentProvider {

    private static final int CALENDARS = 1;
    private static final int EVENTS = 2;
    private static final int INSTANCES = 3;
    private static final int ATTENDEES = 4;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(CalendarContract.AUTHORITY, "calendars", CALENDARS);
        MATCHER.addURI(CalendarContract.AUTHORITY, "events", EVENTS);
        MATCHER.addURI(CalendarContract.AUTHORITY, "instances/when/*/*", INSTANCES);
        MATCHER.addURI(CalendarContract.AUTHORITY, "attendees", ATTENDEES);
    }

    // Instances as the real provider names their columns; the window bounds are the two arguments.
    private static final String INSTANCES_TABLE = "(SELECT Events._id AS event_id, title, dtstart AS \"begin\","
            + " dtend AS \"end\", allDay, calendar_id FROM Events WHERE dtstart <= ? AND dtend >= ?)";

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE Calendars (_id INTEGER PRIMARY KEY AUTOINCREMENT, calendar_displayName TEXT, account_name TEXT)");
                db.execSQL("CREATE TABLE Events (_id INTEGER PRIMARY KEY AUTOINCREMENT, calendar_id INTEGER, title TEXT,"
                        + " dtstart INTEGER, dtend INTEGER, allDay INTEGER DEFAULT 0)");
                db.execSQL("CREATE TABLE Attendees (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER, attendeeName TEXT, attendeeEmail TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Only calendars, attendees and instances can be queried here; an events URI falls to the
        // default and throws, unlike the platform calendar provider, which answers queries on its
        // events.
        switch (MATCHER.match(uri)) {
            case CALENDARS:
                return db.query("Calendars", projection, selection, selectionArgs, null, null, sortOrder);
            case ATTENDEES:
                return db.query("Attendees", projection, selection, selectionArgs, null, null, sortOrder);
            case INSTANCES:
                String sql = SQLiteQueryBuilder.buildQueryString(false, INSTANCES_TABLE, projection, selection,
                        null, null, sortOrder, null);
                int n = selectionArgs == null ? 0 : selectionArgs.length;
                String[] args = new String[2 + n];
                args[0] = uri.getPathSegments().get(3);
                args[1] = uri.getPathSegments().get(2);
                for (int i = 0; i < n; i++) {
                    args[2 + i] = selectionArgs[i];
                }
                return db.rawQuery(sql, args);
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table;
        switch (MATCHER.match(uri)) {
            case CALENDARS:
                table = "Calendars";
                break;
            case EVENTS:
                table = "Events";
                break;
            case ATTENDEES:
                table = "Attendees";
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return ContentUris.withAppendedId(uri, db.insertOrThrow(table, null, values));
    }

    @Override
    public String getType(Uri uri) {
        // Gives null for every URI, where the platform provider reports MIME types for its content
        // URIs.
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Updates and deletes throw in this stub, while the platform provider carries them out.
        throw new UnsupportedOperationException("not used by the app");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("not used by the app");
    }
}
