package be.evrorio.i3snap_android.Managers;

import android.content.Context;

import com.pixplicity.easyprefs.library.Prefs;

import be.evrorio.i3snap_android.App;
import be.evrorio.i3snap_android.models.ConnectionManager;
import be.evrorio.i3snap_android.models.Keyword;
import be.evrorio.i3snap_android.models.Presentation;
import io.realm.Realm;
import io.realm.RealmResults;

public class RealmManager {

    /**
     * The stored presentation with this id, or null.
     */
    public static Presentation getPresentationById(long id) {
        return Realm.getInstance(App.getContext()).where(Presentation.class).equalTo("id", id).findFirst();
    }

    /**
     * The current user's presentations (those of "" when sign-in was skipped), oldest first.
     */
    public static RealmResults<Presentation> getPresentations() {
        return Realm.getInstance(App.getContext()).where(Presentation.class)
                .equalTo("userId", Prefs.getString("useremail", ""))
                .findAll();
    }

    /**
     * All stored keywords; removing from the result deletes them.
     */
    public static RealmResults<Keyword> getKeywords() {
        return Realm.getInstance(App.getContext()).where(Keyword.class).findAll();
    }

    public static ConnectionManager getConnectionManager(Context context) {
        return new ConnectionManager(context);
    }
}
