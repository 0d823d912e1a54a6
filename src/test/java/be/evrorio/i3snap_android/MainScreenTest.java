/*
 * Drives MainActivity under Robolectric to check the main screen's two tabs, the toolbar's login
 * and logout items, the presentations list and the keywords list. Each test first writes its data
 * to Realm through save, keyword and presentation, and only then builds the activity with start().
 * After every simulated tap, long press or drag, idle() advances the main looper so posted work,
 * dialogs and fragment transactions take effect before the assertions run. Rows are reached
 * through RecyclerView view holders, the current screen through the fragment in R.id.container,
 * and on-screen text through the recursive showsText search.
 */
package be.evrorio.i3snap_android;

import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pixplicity.easyprefs.library.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import be.evrorio.i3snap_android.Managers.RealmManager;
import be.evrorio.i3snap_android.activities.MainActivity;
import be.evrorio.i3snap_android.activities.StartActivity;
import be.evrorio.i3snap_android.fragments.PresentationFragment;
import be.evrorio.i3snap_android.fragments.SlideFragment;
import be.evrorio.i3snap_android.models.Keyword;
import be.evrorio.i3snap_android.models.Presentation;
import be.evrorio.i3snap_android.models.Token;
import be.evrorio.i3snap_android.models.User;
import io.realm.Realm;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** J3, J4, J7, J8: the main screen, its menu, the presentations and keywords tabs. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Moves the main looper's clock forward 500 ms and runs every task due in that window, delayed
     * ones included, so the UI has settled before a test asserts on it.
     */
    private static void idle() {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static MainActivity start() {
        // setup() takes the activity through create, start, resume and visible; the idle
        // afterwards lets work posted during those callbacks run too.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    /**
     * Writes the object in its own transaction, then returns the instance the caller passed in
     * rather than the managed copy that copyToRealm produces.
     */
    private static <E extends io.realm.RealmObject> E save(E object) {
        Realm realm = Realm.getInstance(App.getContext());
        realm.beginTransaction();
        realm.copyToRealm(object);
        realm.commitTransaction();
        return object;
    }

    private static Keyword keyword(String name) {
        Keyword keyword = new Keyword();
        keyword.setKeyword(name);
        return save(keyword);
    }

    /**
     * The user argument is the owner's email, and "" gives an ownerless presentation; with sign-in
     * skipped the ownerless ones are listed and bob's is not, which is why three stored
     * presentations give a list of two.
     */
    private static void presentation(long id, String name, String user, Keyword... keywords) {
        Presentation presentation = new Presentation();
        presentation.setId(id);
        presentation.setName(name);
        presentation.setUserId(user);
        for (Keyword keyword : keywords) {
            presentation.getKeywords().add(keyword);
        }
        save(presentation);
    }

    private static MenuItem menuItem(MainActivity activity, int id) {
        // Looks the item up on the toolbar's own menu, so isVisible reflects whatever the activity
        // set on that toolbar.
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    /**
     * performIdentifierAction runs the item as if the user had chosen it; the idle afterwards lets
     * any activity start or dialog it triggers settle.
     */
    private static void chooseMenu(MainActivity activity, int id) {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        idle();
    }

    private static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // callers only ask for rows that are on screen; a null here would surface as a
        // NullPointerException.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static Fragment shown(MainActivity activity) {
        // Returns whichever fragment currently fills R.id.container; tests check its type after
        // navigating.
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Depth-first search that is true when this view is a TextView whose whole text equals the
     * argument, and otherwise recurses into each child of a ViewGroup; a partial match does not
     * count.
     */
    private static boolean showsText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void tabsFollowTapAndSwipeAndSkippedUserSeesLogin() {
        // Tab 1 starts highlighted in the primary colour, a tap on the second tab moves the pager
        // to page 1 and the highlight with it, and a drag to the right brings page 0 and its
        // highlight back.
        TestSupport.skipSignIn();
        MainActivity activity = start();
        ViewPager pager = activity.findViewById(R.id.viewpager);
        TextView tab1 = activity.findViewById(R.id.txtTab1);
        TextView tab2 = activity.findViewById(R.id.txtTab2);
        int highlight = activity.getResources().getColor(R.color.primary);
        assertEquals(highlight, tab1.getCurrentTextColor());

        activity.findViewById(R.id.llTab2).performClick();
        idle();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(highlight, tab2.getCurrentTextColor());
        assertNotEquals(highlight, tab1.getCurrentTextColor());

        pager.beginFakeDrag();
        // A positive offset moves the content to the right and exposes the previous page; 0.8 of
        // the width is past halfway, so the pager settles on page 0 instead of snapping back to
        // page 1.
        pager.fakeDragBy(pager.getWidth() * 0.8f);
        pager.endFakeDrag();
        idle();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(highlight, tab1.getCurrentTextColor());
        assertNotEquals(highlight, tab2.getCurrentTextColor());

        // With sign-in skipped, login is offered and logout hidden; the signed-in test checks the
        // reverse.
        assertTrue(menuItem(activity, R.id.action_login).isVisible());
        assertFalse(menuItem(activity, R.id.action_logout).isVisible());
    }

    @Test
    public void logoutClearsUserAndPrefsAndReturnsToLaunch() {
        TestSupport.server();
        TestSupport.signIn("ann@example.com");
        MainActivity activity = start();
        assertTrue(menuItem(activity, R.id.action_logout).isVisible());
        assertFalse(menuItem(activity, R.id.action_login).isVisible());

        // Logout must remove the token and the user from Realm, leave the default
        // SharedPreferences with no keys, start StartActivity and finish this activity.
        chooseMenu(activity, R.id.action_logout);
        Realm realm = Realm.getInstance(App.getContext());
        assertNull(realm.where(Token.class).findFirst());
        assertNull(realm.where(User.class).findFirst());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(App.getContext()).getAll().isEmpty());
        assertEquals(StartActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loginFromMenuClearsSkippedAndReturnsToSignIn() {
        TestSupport.skipSignIn();
        MainActivity activity = start();
        chooseMenu(activity, R.id.action_login);
        // The default passed here is true, so the assertion only holds if "skipped" is stored as
        // false; simply removing the key would fail it.
        assertFalse(Prefs.getBoolean("skipped", true));
        assertEquals(StartActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void longPressConfirmDeletesAndTapOpensSlides() {
        TestSupport.skipSignIn();
        presentation(1, "Alpha", "");
        presentation(2, "Beta", "");
        presentation(3, "Theirs", "bob@example.com");
        MainActivity activity = start();
        RecyclerView list = activity.findViewById(R.id.rv_presentations);
        // Only the two ownerless presentations are counted; Theirs, owned by bob, is left out for
        // a session without a signed-in user.
        assertEquals(2, list.getAdapter().getItemCount());

        row(list, 0).performLongClick();
        idle();
        // getLatestDialog returns the most recent dialog shown, here the delete confirmation
        // opened by the long press.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        // Confirming removed row 0, which is Alpha with id 1, from both the adapter and Realm,
        // while Beta (id 2) is kept.
        assertEquals(1, list.getAdapter().getItemCount());
        assertNull(RealmManager.getPresentationById(1));
        assertNotNull(RealmManager.getPresentationById(2));

        // the row left behind opens its own presentation
        row(list, 0).performClick();
        idle();
        Fragment slides = shown(activity);
        assertTrue(slides instanceof SlideFragment);
        // The slide screen gets the chosen presentation's id and name through its arguments under
        // these two keys.
        assertEquals(2L, slides.getArguments().getLong("chosenpresentationid"));
        assertEquals("Beta", slides.getArguments().getString("chosenpresentationname"));
    }

    @Test
    public void keywordsCountUsersPresentationsTapListsThemNoneGivesSnackbar() {
        TestSupport.skipSignIn();
        // work is attached to Alpha, Beta and Theirs, yet its row counts 2 because bob's
        // presentation is excluded; home sits only on Theirs and so counts 0. Rows follow creation
        // order: work, then home.
        Keyword work = keyword("work");
        Keyword home = keyword("home");
        presentation(1, "Alpha", "", work);
        presentation(2, "Beta", "", work);
        presentation(3, "Gamma", "");
        presentation(4, "Theirs", "bob@example.com", work, home);
        MainActivity activity = start();
        activity.findViewById(R.id.llTab2).performClick();
        idle();
        RecyclerView keywords = activity.findViewById(R.id.rv_keywords);
        // The count label is the number, a space and the lowercased presentations string, so "2"
        // plus this suffix is the expected text.
        String plural = " " + activity.getString(R.string.presentations).toLowerCase();
        assertEquals("2" + plural, ((TextView) row(keywords, 0).findViewById(R.id.tv_count_presentations)).getText().toString());
        assertEquals("0" + plural, ((TextView) row(keywords, 1).findViewById(R.id.tv_count_presentations)).getText().toString());

        row(keywords, 1).performClick();
        idle();
        // A keyword with no presentations only shows the no_presentations_for_keyword_error text
        // somewhere in the window and does not switch to a presentations screen.
        assertTrue(showsText(activity.getWindow().getDecorView(), activity.getString(R.string.no_presentations_for_keyword_error)));
        assertFalse(shown(activity) instanceof PresentationFragment);

        row(keywords, 0).performClick();
        idle();
        PresentationFragment filtered = (PresentationFragment) shown(activity);
        // The filtered list lives in the new fragment's own view, so it is looked up there rather
        // than through the activity.
        RecyclerView list = filtered.getView().findViewById(R.id.rv_presentations);
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(showsText(list, "Alpha") && showsText(list, "Beta"));
    }

    @Test
    public void deletingFromAKeywordsListDeletesThePresentation() {
        // A presentation deleted from a keyword's filtered list is gone from Realm as well, not
        // just from that list.
        TestSupport.skipSignIn();
        presentation(1, "Alpha", "", keyword("work"));
        MainActivity activity = start();
        activity.findViewById(R.id.llTab2).performClick();
        idle();
        row((RecyclerView) activity.findViewById(R.id.rv_keywords), 0).performClick();
        idle();
        row((RecyclerView) shown(activity).getView().findViewById(R.id.rv_presentations), 0).performLongClick();
        idle();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        assertNull(RealmManager.getPresentationById(1));
    }
}
