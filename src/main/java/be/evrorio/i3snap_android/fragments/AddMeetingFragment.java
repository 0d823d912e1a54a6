/*
 * Lets the user pick a calendar event from today through the end of the day after tomorrow, and
 * passes its title and attendees to an AddPresentationFragment target. onCreateView reads the
 * device's calendars into a single-choice dialog. A choice, or Skip, calls asyncMethod, which runs
 * getCalendarItems off the UI thread and fills the list back on the UI thread. Tapping an event
 * writes eventName and people into the target and pops the back stack. The shared meeting progress
 * dialog is shown while loading and dismissed by the continuation whether or not events were
 * found.
 */
package be.evrorio.i3snap_android.fragments;

import android.Manifest;
import android.content.ContentUris;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import be.evrorio.i3snap_android.App;
import be.evrorio.i3snap_android.R;
import be.evrorio.i3snap_android.adapters.MeetingAdapter;
import be.evrorio.i3snap_android.models.Attendee;
import be.evrorio.i3snap_android.models.Calendar;
import be.evrorio.i3snap_android.models.Event;
import be.evrorio.i3snap_android.models.People;

import bolts.Continuation;
import bolts.Task;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.orhanobut.logger.Logger;

import io.realm.RealmList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.joda.time.DateTime;

public class AddMeetingFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private static final String TAG = "AddMeetingFragment";

    @Bind(R.id.rv_meetings)
    RecyclerView rv_meetings;
    @Bind(R.id.tv_meeting_error_message)
    TextView tv_meeting_error_message;

    MeetingAdapter meetingAdapter;
    List<Event> events;

    /**
     * The progress dialog shared between onCreateView and the continuation in asyncMethod.
     */
    MaterialDialog meeting;

    private String mParam1;
    private String mParam2;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment AddMeetingFragment.
     */
    public static AddMeetingFragment newInstance(String param1, String param2) {
        AddMeetingFragment fragment = new AddMeetingFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }
    public AddMeetingFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // Sets the tag the Logger library puts on this fragment's log output.
        Logger.init(TAG);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View view = inflater.inflate(be.evrorio.i3snap_android.R.layout.fragment_meeting, container, false);
        ButterKnife.bind(this, view);

        // Shown at once and dismissed after the calendars are read. The calendar choice shows it
        // again while events load.
        meeting = new MaterialDialog.Builder(getActivity())
                .title(R.string.progress_meeting)
                .content(R.string.please_wait)
                .theme(Theme.LIGHT)
                .cancelable(false)
                .progress(true, 0).show();

        events = new ArrayList<>();
        meetingAdapter = new MeetingAdapter(getActivity().getApplicationContext());
        meetingAdapter.setOnclickListener(new MeetingAdapter.AdapterOnClickListener() {
            @Override
            public void onClick(View v, int index, List<Event> list)
            {
                // The event comes from the adapter's list at the tapped index. The casts to
                // AddPresentationFragment assume the target fragment is one.
                final Event event = list.get(index);

                ((AddPresentationFragment)getTargetFragment()).eventName = event.getTitle();
                // Each attendee becomes a new People object holding only its name and email. An
                // event with no attendee list gives an empty list, not null.
                RealmList<People> newPeople = new RealmList<People>();

                if (event.getAttendees() != null) {
                    for (Attendee attendee : event.getAttendees()) {

                        People people = new People();
                        people.setName(attendee.getName());
                        people.setEmail(attendee.getEmail());
                        newPeople.add(people);
                    }
                }
                ((AddPresentationFragment)getTargetFragment()).people = newPeople;

                getFragmentManager().popBackStack();
            }
        });

        // The display strings fill the dialog in the same order as calendarList, so the selected
        // index can be used on calendarList directly.
        final List<Calendar> calendarList = getCalendars();
        String[] list = new String [calendarList.size()];
        int i = 0;
        for(Calendar cal : calendarList)
        {
            list[i] = cal.toString();
            i++;
        }

        meeting.dismiss();
        // autoDismiss(false) keeps the dialog open until a callback dismisses it, and
        // cancelable(false) leaves OK and Skip as the only ways out.
        new MaterialDialog.Builder(getActivity())
                .title(R.string.calendars_title)
                .theme(Theme.LIGHT)
                .items(list)
                .itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {

                        // which is -1 when OK is pressed with nothing selected. The dialog then
                        // stays open, because auto-dismiss is off.
                        if(which != -1)
                        {
                            String id = calendarList.get(which).getId();
                            dialog.dismiss();
                            meeting.show();
                            asyncMethod(id);
                        }
                        return false;
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        meeting.show();
                        // Skip passes null, which adds no calendar filter, so events from every
                        // calendar are listed.
                        asyncMethod(null);
                    }
                })
                .positiveText(android.R.string.ok)
                .negativeText(R.string.skip)
                .cancelable(false)
                .autoDismiss(false)
                .show();

        rv_meetings.setAdapter(this.meetingAdapter);
        rv_meetings.setLayoutManager(new LinearLayoutManager(App.getContext()));

        return view;
    }

    /**
     * Runs getCalendarItems on a background thread and handles its result on the UI thread, where
     * views and Toasts may be touched. A null calendarId means all calendars.
     */
    public void asyncMethod(final String calendarId){

        Task.callInBackground(new Callable<List<Event>>() {
            public List<Event> call() {
                return getCalendarItems(calendarId);
            }
        }).continueWith(new Continuation<List<Event>, Object>() {
            @Override
            public Void then(Task<List<Event>> task) throws Exception {
                final List<Event> events = task.getResult();

                // Events are sorted by their natural ordering before display. An empty result
                // shows the error message instead, and both branches dismiss the progress dialog.
                // A failed query gives no result and counts as empty; refused access is told too.
                if (task.getError() instanceof SecurityException) {
                    Toast.makeText(App.getContext(), R.string.permission_readCalendar, Toast.LENGTH_LONG).show();
                }
                if (events != null && events.size() != 0){

                    Collections.sort(events);
                    meetingAdapter.addMeetings(events);
                    rv_meetings.setVisibility(View.VISIBLE);
                    tv_meeting_error_message.setVisibility(View.GONE);
                    meeting.dismiss();
                }
                else{
                    rv_meetings.setVisibility(View.GONE);
                    tv_meeting_error_message.setVisibility(View.VISIBLE);
                    meeting.dismiss();
                }

                return null;
            }
       }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Reads the id, display name and account name of every calendar, sorted case-insensitively by
     * account and then by name through upper(). A null cursor or no rows gives an empty list, and
     * the cursor is closed in every case.
     */
    public List<Calendar> getCalendars()
    {
        List<Calendar> list = new ArrayList<>();
        String[] EVENT_PROJECTION = new String[] {
                CalendarContract.Calendars._ID,
                CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,
                CalendarContract.Calendars.ACCOUNT_NAME
        };
        Uri uri = CalendarContract.Calendars.CONTENT_URI;
        uri = uri.buildUpon().build();

        Cursor cursor = App.getContext().getContentResolver().query(uri, EVENT_PROJECTION, null,
                null, "upper(" + CalendarContract.Calendars.ACCOUNT_NAME + ") ASC, upper(" + CalendarContract.Calendars.CALENDAR_DISPLAY_NAME + ") ASC");
        // On a fresh cursor moveToNext moves to the first row, so the do-while reads each row
        // exactly once.
        if (cursor != null && cursor.moveToNext())
        {
            do
            {
                String id = cursor.getString(cursor.getColumnIndex(CalendarContract.Calendars._ID));
                String name = cursor.getString(cursor.getColumnIndex(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME));
                String email = cursor.getString(cursor.getColumnIndex(CalendarContract.Calendars.ACCOUNT_NAME));

                list.add(new Calendar(id, name, email));
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }

        return list;
    }

    /**
     * Queries the event instances that begin in the three-day window, limited to one calendar when
     * an id is given, and attaches each event's attendees. It calls getActivity for the permission
     * check, so the fragment must still be attached when this runs.
     */
    public List<Event> getCalendarItems(String calendarId)
    {
        Uri.Builder eventsUriBuilder = CalendarContract.Instances.CONTENT_URI.buildUpon();
        // The Instances URI needs a begin and an end time in its path. The widest range is given
        // here, and the real window is applied in the where clause.
        ContentUris.appendId(eventsUriBuilder, Long.MIN_VALUE);
        ContentUris.appendId(eventsUriBuilder, Long.MAX_VALUE);
        Uri eventsUri = eventsUriBuilder.build();

        List<Event> list = new ArrayList<>();

        String[] EVENT_PROJECTION = new String[] {
                CalendarContract.Instances.EVENT_ID,
                CalendarContract.Instances.TITLE,
                CalendarContract.Instances.BEGIN,
                CalendarContract.Instances.END,
                CalendarContract.Instances.ALL_DAY
        };

        DateTime dt = new DateTime();
        Long begin = dt.withTimeAtStartOfDay().getMillis();
        // Example: at 10:00 on a Monday, begin is Monday 00:00:00 and end is Wednesday 23:59:59 in
        // the default time zone.
        Long end = dt.plusDays(2).withHourOfDay(23).withMinuteOfHour(59).withSecondOfMinute(59).getMillis();
        // Only the begin time is filtered, so an event that started before today is left out even
        // if it is still running.
        String whereExtra = "(( begin >= " + begin + " ) AND ( begin <= " + end + " ))";

        String where = whereExtra;
        // The id is appended as it stands; it comes from the _ID column read by getCalendars.
        if(calendarId != null)
        {
            where += " AND calendar_id == " + calendarId;
        }

        // Without calendar access the query is not run. This is a worker thread, where no Toast
        // can be built, so the continuation in asyncMethod tells the user.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("no permission");
        }

        Cursor cursor = App.getContext().getContentResolver().query(eventsUri, EVENT_PROJECTION, where, null, null);

        if (cursor != null && cursor.moveToNext())
        {
            do
            {
                String eventId = cursor.getString(cursor.getColumnIndex(CalendarContract.Instances.EVENT_ID));
                String title = cursor.getString(cursor.getColumnIndex(CalendarContract.Instances.TITLE));
                // BEGIN and END are read as strings and parsed into epoch milliseconds.
                long startTime = Long.parseLong(cursor.getString(cursor.getColumnIndex(CalendarContract.Instances.BEGIN)));
                long endTime = Long.parseLong(cursor.getString(cursor.getColumnIndex(CalendarContract.Instances.END)));
                int allDay = cursor.getInt(cursor.getColumnIndex(CalendarContract.Instances.ALL_DAY));

                Event event;
                // All-day events are built without times; all other events keep their start and
                // end in milliseconds.
                if(allDay == 1)
                {
                    event = new Event(eventId, title, true);
                }
                else
                {
                    event = new Event(eventId, title, startTime, endTime);
                }


                // One attendee query runs per event, filtered by its EVENT_ID. When it finds no
                // rows, setAttendees is not called for that event.
                Cursor attendeeCursor = App.getContext().getContentResolver().query(
                        CalendarContract.Attendees.CONTENT_URI,
                        new String[]{CalendarContract.Attendees.ATTENDEE_NAME, CalendarContract.Attendees.ATTENDEE_EMAIL},
                        CalendarContract.Attendees.EVENT_ID + "=" + eventId,
                        null,
                        null);

                if(attendeeCursor != null && attendeeCursor.moveToNext())
                {
                    List<Attendee> attList = new ArrayList<>();
                    do
                    {
                        String name = attendeeCursor.getString(attendeeCursor.getColumnIndex(CalendarContract.Attendees.ATTENDEE_NAME));
                        String email = attendeeCursor.getString(attendeeCursor.getColumnIndex(CalendarContract.Attendees.ATTENDEE_EMAIL));
                        Attendee att = new Attendee(name, email);
                        attList.add(att);
                    }
                    while(attendeeCursor.moveToNext());

                    event.setAttendees(attList);
                }
                // The attendee cursor is closed whether or not any rows were read.
                if (attendeeCursor != null) {
                    attendeeCursor.close();
                }

                list.add(event);
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }

        return list;
    }
}
