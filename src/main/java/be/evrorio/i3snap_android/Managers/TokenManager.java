package be.evrorio.i3snap_android.Managers;

import android.content.Context;

import be.evrorio.i3snap_android.models.Token;
import io.realm.Realm;

public class TokenManager {

    /**
     * The stored Token of the signed-in user, or null when nobody is signed in.
     */
    public static Token getCurrentToken(Context context) {
        return Realm.getInstance(context).where(Token.class).findFirst();
    }
}
