package be.evrorio.i3snap_android.models;

/**
 * A calendar of the device; toString is its label in the calendar list.
 */
public class Calendar {

    private String id;
    private String name;
    private String email;

    public Calendar(String id, String name, String email) {
        this.id = id;
        this.name = name;
        this.email = email;
    }

    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return name + " (" + email + ")";
    }
}
