package be.evrorio.i3snap_android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import be.evrorio.i3snap_android.Managers.RestClient;
import be.evrorio.i3snap_android.models.Token;
import be.evrorio.i3snap_android.models.User;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pixplicity.easyprefs.library.Prefs;

import io.realm.Realm;

import java.io.UncheckedIOException;
import java.net.URI;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import stubserver.StubServer;

/** Shared test steps: the server stand-in, waiting for Retrofit callbacks, signing in or skipping. */
public class TestSupport {
    private static StubServer server;
    private static long giveUpAt;

    /** The server stand-in, started once per JVM on the port of R.string.api_url. */
    static synchronized StubServer server() {
        int port = URI.create(RuntimeEnvironment.getApplication().getString(R.string.api_url)).getPort();
        // Another test JVM on this machine may hold the port for a while: wait up to a minute, once.
        if (giveUpAt == 0) {
            giveUpAt = System.currentTimeMillis() + 60000;
        }
        while (server == null) {
            try {
                server = StubServer.start(port);
            } catch (UncheckedIOException e) {
                if (System.currentTimeMillis() > giveUpAt) {
                    throw e;
                }
                sleep(500);
            }
        }
        return server;
    }

    /** Idles the main looper (where Retrofit delivers callbacks) until done, failing after 10 s. */
    static void await(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("Timed out waiting");
            }
            sleep(5);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Signs in against the stand-in and stores the result as the sign-in screen does. */
    static void signIn(String email) {
        server();
        final Object[] result = new Object[1];
        RestClient.getApiService(App.getContext()).signIn(email, "secret", new Callback<JsonElement>() {
            @Override
            public void success(JsonElement jsonElement, Response response) {
                result[0] = jsonElement;
            }

            @Override
            public void failure(RetrofitError error) {
                result[0] = error;
            }
        });
        await(() -> result[0] != null);
        if (result[0] instanceof RetrofitError) {
            throw new AssertionError("sign-in failed", (RetrofitError) result[0]);
        }
        JsonObject json = ((JsonElement) result[0]).getAsJsonObject();
        final Token token = new Token();
        token.setToken(json.get("token").getAsString());
        final User user = new User();
        user.setEmail(json.getAsJsonObject("user").get("email").getAsString());
        user.setName(json.getAsJsonObject("user").get("name").getAsString());
        Realm.getInstance(App.getContext()).executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.copyToRealm(token);
                realm.copyToRealm(user);
            }
        });
        Prefs.putString("useremail", email);
        Prefs.putBoolean("skipped", false);
    }

    /** Sign-in skipped: Prefs "skipped" = true, no "useremail". */
    static void skipSignIn() {
        Prefs.remove("useremail");
        Prefs.putBoolean("skipped", true);
    }
}
