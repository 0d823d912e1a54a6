package be.evrorio.i3snap_android.models;

import io.realm.RealmObject;

/**
 * A person attached to a presentation; invited is set once the live sharing invite was sent.
 */
public class People extends RealmObject {

    private String name;
    private String email;
    private boolean invited;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public boolean isInvited() {
        return invited;
    }

    public void setInvited(boolean invited) {
        this.invited = invited;
    }
}
