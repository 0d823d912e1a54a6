/*
 * Realm object holding an e-mail and a name; both can be set here, but neither has a getter.
 */
package be.evrorio.i3snap_android.models;

import io.realm.RealmObject;

public class User extends RealmObject {

    private String email;
    private String name;

    public void setEmail(String email) {
        this.email = email;
    }

    public void setName(String name) {
        this.name = name;
    }
}
