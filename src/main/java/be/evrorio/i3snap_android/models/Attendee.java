/*
 * Name and e-mail of one attendee of a calendar Event; there are no setters, so both stay as
 * constructed.
 */
package be.evrorio.i3snap_android.models;

/**
 * An attendee of a calendar event.
 */
public class Attendee {

    private String name;
    private String email;

    public Attendee(String name, String email) {
        this.name = name;
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }
}
