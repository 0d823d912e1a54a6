/*
 * A keyword stored in Realm; presentations link these objects, and the server gets only their
 * text.
 */
package be.evrorio.i3snap_android.models;

import io.realm.RealmObject;

public class Keyword extends RealmObject {

    private String keyword;

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}
