/*
 * A calendar event with its attendees; sorting uses the start time only.
 */
package be.evrorio.i3snap_android.models;

import java.util.List;

/**
 * An event of the device calendar, ordered by its start time. All-day events have no start or end.
 */
public class Event implements Comparable<Event> {

    private String id;
    private String title;
    private long start;
    private long end;
    private boolean all_day;
    /**
     * Null until setAttendees is called.
     */
    private List<Attendee> attendees;

    /**
     * All-day events keep start and end at 0, so they sort before every timed event with a
     * positive start.
     */
    public Event(String id, String title, boolean all_day) {
        this.id = id;
        this.title = title;
        this.all_day = all_day;
    }

    public Event(String id, String title, long start, long end) {
        this.id = id;
        this.title = title;
        this.start = start;
        this.end = end;
    }

    public String getTitle() {
        return title;
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }

    public boolean isAll_day() {
        return all_day;
    }

    public List<Attendee> getAttendees() {
        return attendees;
    }

    public void setAttendees(List<Attendee> attendees) {
        this.attendees = attendees;
    }

    @Override
    public int compareTo(Event other) {
        // Long.compare does not overflow the way subtracting two times could; equal starts compare
        // as 0.
        return Long.compare(start, other.start);
    }
}
