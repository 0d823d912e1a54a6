/*
 * Realm object that stores one token string, read and replaced through its getter and setter.
 */
package be.evrorio.i3snap_android.models;

import io.realm.RealmObject;

public class Token extends RealmObject {

    private String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
