/*
 * Robolectric tests for creating a presentation from the main screen's fab. openNewPresentation
 * grants location and calendar permissions, starts MainActivity, taps the fab and returns the
 * AddPresentationFragment that the container then shows; current() reads that container, and
 * AddMeetingFragmentTest reuses both through an instance. storeKeywords puts keywords into Realm,
 * chooseKeywords ticks them on the keyword screen and returns, and save types a name and presses
 * save. The tests check the local store and the slides screen after a skipped sign-in, that an
 * empty name is refused, and, when signed in, that the board reaches the server or that nothing is
 * stored when the server refuses.
 */
package be.evrorio.i3snap_android;

import android.Manifest;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import be.evrorio.i3snap_android.fragments.AddKeywordFragment;
import be.evrorio.i3snap_android.fragments.AddPresentationFragment;
import be.evrorio.i3snap_android.fragments.SlideFragment;
import be.evrorio.i3snap_android.Managers.RealmManager;
import be.evrorio.i3snap_android.activities.MainActivity;
import be.evrorio.i3snap_android.models.Keyword;
import be.evrorio.i3snap_android.models.Presentation;
import be.evrorio.i3snap_android.models.Token;

import io.realm.Realm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J5: a new presentation from the main screen's fab, saved locally (skipped sign-in) or on the
 * server first (signed in), then its slides open.
 */
@RunWith(RobolectricTestRunner.class)
public class AddPresentationFragmentTest {

    /**
     * Set by openNewPresentation; current() needs it, so that method must run first.
     */
    MainActivity activity;

    /** Launches the main screen and taps the fab, as the user does. */
    AddPresentationFragment openNewPresentation() {
        // Permissions are granted before the activity is built, so checks made while the screens
        // start succeed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_CALENDAR);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.fab).performClick();
        shadowOf(getMainLooper()).idle();
        // The cast fails if the fab leads to any other fragment.
        return (AddPresentationFragment) current();
    }

    Fragment current() {
        // Returns null when nothing is in the container.
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Each word gets its own Keyword and transaction, in argument order;
     * skippedUserStoresPresentationWithKeywordsAndOpensItsSlides relies on the keyword list
     * showing them in that order.
     */
    static void storeKeywords(String... words) {
        for (String word : words) {
            final Keyword keyword = new Keyword();
            keyword.setKeyword(word);
            Realm.getInstance(App.getContext()).executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    realm.copyToRealm(keyword);
                }
            });
        }
    }

    /** Ticks the keywords at these positions on the keyword screen and saves the choice. */
    void chooseKeywords(AddPresentationFragment fragment, int... positions) {
        fragment.getView().findViewById(R.id.btn_add_keywords).performClick();
        // Idling lets the fragment change to the keyword screen finish before current() is read.
        shadowOf(getMainLooper()).idle();
        AddKeywordFragment keywords = (AddKeywordFragment) current();
        RecyclerView list = (RecyclerView) keywords.getView().findViewById(R.id.rv_keywords);
        // rows are taken before the first click, whose redraw leaves the holders stale until the next layout
        View[] rows = new View[positions.length];
        for (int i = 0; i < positions.length; i++) {
            rows[i] = list.findViewHolderForAdapterPosition(positions[i]).itemView;
        }
        // Every chosen row is clicked from the array gathered above, never looked up again between
        // clicks.
        for (View row : rows) {
            row.performClick();
        }
        // Saving the choice must return to the very same presentation fragment, which keeps the
        // chosen keywords until the presentation is saved.
        keywords.getView().findViewById(R.id.btn_save_chosen_keywords).performClick();
        shadowOf(getMainLooper()).idle();
        assertSame(fragment, current());
    }

    /**
     * Sets the name and presses save, then idles the main looper once; when the save waits on the
     * server, callers must also wait with TestSupport.await.
     */
    void save(AddPresentationFragment fragment, String name) {
        ((EditText) fragment.getView().findViewById(R.id.et_presentation_name)).setText(name);
        fragment.getView().findViewById(R.id.btn_save_presentation).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void skippedUserStoresPresentationWithKeywordsAndOpensItsSlides() {
        TestSupport.skipSignIn();
        storeKeywords("design", "budget", "planning");
        AddPresentationFragment fragment = openNewPresentation();
        // Positions 0 and 2 of design, budget, planning are ticked, so design and planning are
        // expected in that order.
        chooseKeywords(fragment, 0, 2);

        save(fragment, "Kick-off");

        assertEquals(1, RealmManager.getPresentations().size());
        Presentation stored = RealmManager.getPresentations().get(0);
        assertEquals("Kick-off", stored.getName());
        assertEquals(2, stored.getKeywords().size());
        assertEquals("design", stored.getKeywords().get(0).getKeyword());
        assertEquals("planning", stored.getKeywords().get(1).getKeyword());
        // After a local save the slides screen opens, with the stored presentation's id under
        // "chosenpresentationid".
        assertTrue(current() instanceof SlideFragment);
        assertEquals(stored.getId(), current().getArguments().getLong("chosenpresentationid"));
    }

    @Test
    public void emptyNameIsRefused() {
        TestSupport.skipSignIn();
        AddPresentationFragment fragment = openNewPresentation();

        // An empty name shows the empty_error toast, stores nothing and leaves the presentation
        // screen in place.
        save(fragment, "");

        assertEquals(App.getContext().getString(R.string.empty_error), ShadowToast.getTextOfLatestToast());
        assertEquals(0, RealmManager.getPresentations().size());
        assertSame(fragment, current());
    }

    @Test
    public void signedInUserSendsTheBoardToTheServerFirst() {
        // TestSupport.server() is called before sign-in; later calls to it are used to read the
        // board stored under a presentation id.
        TestSupport.server();
        TestSupport.signIn("ann@example.com");
        storeKeywords("budget");
        AddPresentationFragment fragment = openNewPresentation();
        chooseKeywords(fragment, 0);

        save(fragment, "Budget 2025");
        // The server round trip finishes later than save's single idle, so the test polls until
        // the slides screen appears.
        TestSupport.await(() -> current() instanceof SlideFragment);

        Presentation stored = RealmManager.getPresentations().get(0);
        // The stored userId is the signed-in user's e-mail, and the server's board carries the
        // chosen keyword as the first entry of its "keywords" array.
        assertEquals("ann@example.com", stored.getUserId());
        assertNotNull(TestSupport.server().board(stored.getId()));
        assertEquals("budget", TestSupport.server().board(stored.getId()).getAsJsonArray("keywords").get(0).getAsString());
    }

    @Test
    public void serverRefusalStoresNothing() {
        TestSupport.server();
        TestSupport.signIn("ann@example.com");
        Realm.getInstance(App.getContext()).executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // The stored token is replaced with "expired"; the test expects the server call to
                // fail with it.
                realm.where(Token.class).findFirst().setToken("expired");
            }
        });
        AddPresentationFragment fragment = openNewPresentation();

        save(fragment, "Budget 2025");
        // The alert dialog marks the end of the refused request; after it, no presentation may be
        // stored and the presentation screen stays current.
        TestSupport.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        assertEquals(0, RealmManager.getPresentations().size());
        assertSame(fragment, current());
    }
}
