/*
 * Shared helpers for server calls: the Gson instance the REST converter uses, a reflection Type
 * for Item, and a routine that turns a failed Retrofit call into an alert dialog for the user.
 */
package be.evrorio.i3snap_android.Managers;

import android.app.Activity;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;

import java.lang.reflect.Type;

import be.evrorio.i3snap_android.R;
import be.evrorio.i3snap_android.helpers.Helper_General;
import be.evrorio.i3snap_android.models.Item;
import retrofit.RetrofitError;

public class ConstantManager {

    /**
     * A generic Type for Item, for Gson calls that take a Type instead of a Class.
     */
    public static final Type ITEMTYPE = new TypeToken<Item>() {}.getType();

    /**
     * A new default Gson on every call; RestClient plugs it into its converter.
     */
    public static Gson buildGson() {
        return new GsonBuilder().create();
    }

    /**
     * Tells the user what went wrong: the server's error texts (its "errors" array), or that the
     * network failed.
     */
    public static void processError(Activity activity, RetrofitError error) {
        String message = null;
        // A network failure has no server body, so it gets the fixed network text.
        if (error.getKind() == RetrofitError.Kind.NETWORK) {
            message = activity.getString(R.string.network_error);
        } else {
            try {
                JsonElement body = (JsonElement) error.getBodyAs(JsonElement.class);
                // Example: a body {"errors":["Name missing","Bad id"]} becomes the two-line
                // message "Name missing\nBad id". An empty array leaves message as "", so the
                // fallback below is not used.
                if (body != null && body.isJsonObject() && body.getAsJsonObject().has("errors")) {
                    message = "";
                    for (JsonElement text : body.getAsJsonObject().getAsJsonArray("errors")) {
                        message += (message.equals("") ? "" : "\n") + text.getAsString();
                    }
                }
            } catch (RuntimeException e) {
                Logger.d("No error body: " + e.getMessage());
            }
            if (message == null) {
                message = error.getMessage();
            }
        }
        Helper_General.showAlertDialog(activity, activity.getString(R.string.error_title), message);
    }
}
