package be.evrorio.i3snap_android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import be.evrorio.i3snap_android.Managers.TokenManager;
import be.evrorio.i3snap_android.activities.StartActivity;

import com.pixplicity.easyprefs.library.Prefs;

import java.io.UncheckedIOException;
import java.net.URI;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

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

    /** Signs in against the stand-in through the app's own sign-in screen. */
    static void signIn(String email) {
        server();
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        ((EditText) start.findViewById(R.id.et_email)).setText(email);
        ((EditText) start.findViewById(R.id.et_password)).setText("secret");
        start.findViewById(R.id.btn_signin).performClick();
        await(start::isFinishing);
        if (TokenManager.getCurrentToken(App.getContext()) == null) {
            throw new AssertionError("sign-in failed");
        }
    }

    /** Sign-in skipped: Prefs "skipped" = true, no "useremail". */
    static void skipSignIn() {
        Prefs.remove("useremail");
        Prefs.putBoolean("skipped", true);
    }
}
