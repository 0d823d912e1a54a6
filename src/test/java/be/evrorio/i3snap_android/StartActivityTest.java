package be.evrorio.i3snap_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import be.evrorio.i3snap_android.Managers.TokenManager;
import be.evrorio.i3snap_android.activities.MainActivity;
import be.evrorio.i3snap_android.activities.StartActivity;
import be.evrorio.i3snap_android.fragments.StartActivityFragment;

import com.pixplicity.easyprefs.library.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J1 (launch) and J2 (sign in or skip) through StartActivity and its sign-in screen. */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    private static StartActivity launch() {
        // setup() runs the full create, start and resume sequence, so any routing decided in
        // onCreate has already happened when this returns.
        return Robolectric.buildActivity(StartActivity.class).setup().get();
    }

    private static void assertOpenedMain(StartActivity activity) {
        // getNextStartedActivity takes the intent off the shadow's queue, so this helper can only
        // confirm one start per activity.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull("no activity started", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Requires the start screen to have called finish() after handing over to MainActivity.
        assertTrue(activity.isFinishing());
    }

    private static void fillIn(StartActivity activity, String email, String password) {
        ((EditText) activity.findViewById(R.id.et_email)).setText(email);
        ((EditText) activity.findViewById(R.id.et_password)).setText(password);
        // The click runs its listener synchronously, but any network reply arrives later, so
        // callers that need the outcome must await it.
        activity.findViewById(R.id.btn_signin).performClick();
    }

    @Test
    public void launchWithStoredTokenOpensMain() {
        // Leaves a token behind from a separate StartActivity, so this fresh launch should route
        // straight on without showing the form.
        TestSupport.signIn("ann@example.com");
        assertOpenedMain(launch());
    }

    @Test
    public void launchAfterSkipOpensMain() {
        TestSupport.skipSignIn();
        assertOpenedMain(launch());
    }

    @Test
    public void launchWithoutTokenShowsSignIn() {
        StartActivity activity = launch();
        // With no token and no skip, the sign-in form is the StartActivityFragment in
        // fl_container, and nothing is started.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fl_container) instanceof StartActivityFragment);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void signInStoresTokenAndEmail() {
        TestSupport.server();
        final StartActivity activity = launch();
        fillIn(activity, "bob@example.com", "pw");
        // Finishing is the signal that the sign-in callback succeeded; await fails the test after
        // 10 s otherwise.
        TestSupport.await(activity::isFinishing);
        assertOpenedMain(activity);
        assertNotNull(TokenManager.getCurrentToken(App.getContext()).getToken());
        assertEquals("bob@example.com", Prefs.getString("useremail", null));
        // The default of true makes this fail unless sign-in explicitly writes "skipped" as false.
        assertFalse(Prefs.getBoolean("skipped", true));
    }

    @Test
    public void emptyPasswordIsRefusedWithMessage() {
        StartActivity activity = launch();
        fillIn(activity, "bob@example.com", "");
        // The toast is read right after the click, with no await and no server, so the refusal
        // must happen on the click itself.
        assertEquals(activity.getString(R.string.empty_error), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(TokenManager.getCurrentToken(App.getContext()));
    }

    @Test
    public void refusedSignInShowsError() {
        TestSupport.server();
        StartActivity activity = launch();
        fillIn(activity, "not-an-address", "pw");
        // A refused sign-in keeps the activity open, so the dialog, not finishing, is what the
        // test waits for.
        TestSupport.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The JDK's HttpURLConnection drops the body of a 401 to a POST, so only the error shows here.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.error_title), shadowOf(dialog).getTitle());
        assertNull(TokenManager.getCurrentToken(App.getContext()));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void skipOpensMainWithoutSignIn() {
        StartActivity activity = launch();
        activity.findViewById(R.id.btn_skip).performClick();
        // The default of false makes this fail unless the skip button writes true.
        assertTrue(Prefs.getBoolean("skipped", false));
        assertOpenedMain(activity);
    }
}
