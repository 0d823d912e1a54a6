package be.evrorio.i3snap_android.models;

import io.realm.RealmObject;

public class User extends RealmObject {

    private String email;
    private String name;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
