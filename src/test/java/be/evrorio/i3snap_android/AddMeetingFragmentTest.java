/*
 * Robolectric tests for picking a meeting from the device calendar while making a new
 * presentation. setUp registers StubCalendarProvider under the calendar authority and fills it
 * with two calendars, four events and two attendees. It then skips sign-in, opens a new
 * presentation through AddPresentationFragmentTest's helpers and taps the add-meeting button,
 * which leaves a calendar dialog showing. Each test answers that dialog: choosing one calendar and
 * then a meeting, skipping to list the events of every calendar, or losing calendar permission
 * first. titles waits for the meeting list and joins its titles in row order.
 */
package be.evrorio.i3snap_android;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.provider.CalendarContract;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import be.evrorio.i3snap_android.fragments.AddPresentationFragment;

import calendarstub.StubCalendarProvider;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/**
 * J6: importing a meeting from the device calendar (the stand-in provider) into a new
 * presentation.
 */
@RunWith(RobolectricTestRunner.class)
public class AddMeetingFragmentTest {

    /**
     * The helper keeps its own activity field: openNewPresentation sets it and current() reads
     * that activity's container, so both classes look at the same screen.
     */
    AddPresentationFragmentTest screens = new AddPresentationFragmentTest();
    AddPresentationFragment fragment;

    @Before
    public void setUp() {
        // The provider must be registered before the first insert, because every insert goes
        // through the app's content resolver with the CalendarContract URIs.
        Robolectric.buildContentProvider(StubCalendarProvider.class).create(CalendarContract.AUTHORITY);
        // Events are placed from today's midnight, so their order does not depend on the clock:
        // Standup today 9:00, Dentist tomorrow 8:00, Review in two days at 14:00, Offsite in four
        // days at 9:00.
        DateTime today = new DateTime().withTimeAtStartOfDay();
        // The ids returned for the two calendars become each event's CALENDAR_ID.
        long work = insert(CalendarContract.Calendars.CONTENT_URI, CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, "Work",
                CalendarContract.Calendars.ACCOUNT_NAME, "me@work.example");
        long home = insert(CalendarContract.Calendars.CONTENT_URI, CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, "Home",
                CalendarContract.Calendars.ACCOUNT_NAME, "me@home.example");
        // Review's id is kept so the two attendee rows can point at it.
        long review = event(work, "Review", today.plusDays(2).plusHours(14));
        event(work, "Standup", today.plusHours(9));
        // Neither test's expected titles include Offsite, so their assertions rely on the listing
        // leaving out an event four days ahead.
        event(work, "Offsite", today.plusDays(4).plusHours(9));
        event(home, "Dentist", today.plusDays(1).plusHours(8));
        // Attendees are inserted in this order, and pickedMeetingFillsNameAndPeople expects the
        // fragment's people in the same order.
        insert(CalendarContract.Attendees.CONTENT_URI, CalendarContract.Attendees.EVENT_ID, review,
                CalendarContract.Attendees.ATTENDEE_NAME, "Ann", CalendarContract.Attendees.ATTENDEE_EMAIL, "ann@example.com");
        insert(CalendarContract.Attendees.CONTENT_URI, CalendarContract.Attendees.EVENT_ID, review,
                CalendarContract.Attendees.ATTENDEE_NAME, "Bob", CalendarContract.Attendees.ATTENDEE_EMAIL, "bob@example.com");

        TestSupport.skipSignIn();
        // Opening goes through the main screen's fab, as in AddPresentationFragmentTest, so
        // fragment is the instance that the meeting choice must fill.
        fragment = screens.openNewPresentation();
        fragment.getView().findViewById(R.id.btn_add_meeting).performClick();
        // Idling lets the click's posted work run, so the calendar dialog already exists when each
        // test reads ShadowDialog.getLatestDialog().
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Arguments alternate column name and value. Every value is stored as text through
     * String.valueOf, so insert(uri, "a", 5L) puts "a" = "5". An odd count throws on pairs[i + 1].
     * The row id is parsed from the URI that the resolver returns.
     */
    static long insert(android.net.Uri uri, Object... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        }
        return ContentUris.parseId(App.getContext().getContentResolver().insert(uri, values));
    }

    /**
     * Inserts a one-hour event into the given calendar: DTEND is start plus one hour, both in
     * epoch milliseconds.
     */
    static long event(long calendar, String title, DateTime start) {
        return insert(CalendarContract.Events.CONTENT_URI, CalendarContract.Events.CALENDAR_ID, calendar,
                CalendarContract.Events.TITLE, title, CalendarContract.Events.DTSTART, start.getMillis(),
                CalendarContract.Events.DTEND, start.plusHours(1).getMillis());
    }

    /** Waits for the listed meetings and gives their titles in list order. */
    String titles(int count) {
        // The list is looked up on whatever fragment the container shows now, which after a dialog
        // answer is the meeting screen rather than fragment.
        final RecyclerView list = (RecyclerView) screens.current().getView().findViewById(R.id.rv_meetings);
        // Both counts must match: the adapter count says the data arrived, and the child count
        // says the rows were laid out, without which findViewHolderForAdapterPosition gives null.
        TestSupport.await(() -> list.getAdapter().getItemCount() == count && list.getChildCount() == count);
        String titles = "";
        // With count 0 the loop never runs and "" is returned; otherwise titles are joined by
        // commas, as in "Standup,Review".
        for (int i = 0; i < count; i++) {
            titles += (i == 0 ? "" : ",") + ((TextView) list.findViewHolderForAdapterPosition(i).itemView
                    .findViewById(R.id.tv_meeting_title)).getText();
        }
        return titles;
    }

    @Test
    public void pickedMeetingFillsNameAndPeople() {
        MaterialDialog calendars = (MaterialDialog) ShadowDialog.getLatestDialog();
        // sorted by account: me@home.example, me@work.example
        assertEquals("Work (me@work.example)", calendars.getItems().get(1).toString());
        // The item is selected before the positive button is pressed, so the dialog reports the
        // Work calendar at index 1.
        calendars.setSelectedIndex(1);
        calendars.getActionButton(DialogAction.POSITIVE).performClick();

        // Only the Work calendar's events remain, ordered by start: Standup today before Review in
        // two days; Dentist belongs to Home.
        assertEquals("Standup,Review", titles(2));

        RecyclerView list = (RecyclerView) screens.current().getView().findViewById(R.id.rv_meetings);
        // Row 1 is Review; idling lets the fragment change back to the presentation screen finish
        // before the checks.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(getMainLooper()).idle();

        // The same AddPresentationFragment instance must come back, since the name and people are
        // read from it.
        assertSame(fragment, screens.current());
        assertEquals("Review", ((EditText) fragment.getView().findViewById(R.id.et_presentation_name)).getText().toString());
        assertEquals(2, fragment.people.size());
        assertEquals("ann@example.com", fragment.people.get(0).getEmail());
        assertEquals("Bob", fragment.people.get(1).getName());
    }

    @Test
    public void skipListsTheEventsOfAllCalendars() {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();

        // Skipping lists the events of both calendars by start time: Standup today, Dentist
        // tomorrow, Review in two days.
        assertEquals("Standup,Dentist,Review", titles(3));
    }

    @Test
    public void refusedCalendarAccessEndsTheWaitAndSaysSo() {
        // Permission is taken away only after setUp, where openNewPresentation had granted
        // READ_CALENDAR, so only the read that follows the skip sees the refusal.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_CALENDAR);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        // The newest dialog after the skip is the progress dialog; the test waits for it to close
        // and then expects the permission toast, so a refused read must both end the wait and show
        // the message.
        Dialog progress = ShadowDialog.getLatestDialog();
        TestSupport.await(() -> !progress.isShowing());
        assertEquals(App.getContext().getString(R.string.permission_readCalendar), ShadowToast.getTextOfLatestToast());
    }
}
