/*
 * Drives SlideFragment inside MainActivity and the screens it leads to (picture viewer, camera
 * screens, keyword picker, people list), for both skipped and signed-in sessions. presentation()
 * writes boards to Realm together with real JPEG files in the app's files directory; signed-in
 * tests upload them first through RestClient and later read the server's stored board back through
 * TestSupport.server() to compare slide order, y positions, keywords, live codes and invitations.
 * UI steps settle synchronously through idle(), while server round trips are waited for with await
 * polling a condition. Several tests force a failure, such as an unknown live code or a replaced
 * token, and check that the earlier order or slide comes back.
 */
package be.evrorio.i3snap_android;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.widget.*;

import be.evrorio.i3snap_android.Managers.*;
import be.evrorio.i3snap_android.activities.*;
import be.evrorio.i3snap_android.fragments.*;
import be.evrorio.i3snap_android.helpers.Helper_General;
import be.evrorio.i3snap_android.models.*;

import com.afollestad.materialdialogs.*;
import com.google.gson.*;
import com.itextpdf.text.pdf.PdfReader;

import contactsstub.StubContactsProvider;
import io.realm.Realm;

import java.io.*;
import java.time.Duration;
import java.util.*;
import java.util.function.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import retrofit.*;
import retrofit.client.Response;

import static android.os.Looper.getMainLooper;
import static be.evrorio.i3snap_android.TestSupport.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** J9, J14-J18: a presentation's slides, reorder, remove, export, keywords, people and live sharing. */
@RunWith(RobolectricTestRunner.class)
public class SlidesTest {
    /**
     * Seeded from the clock and incremented on each presentation() call, so every board made in
     * one run gets its own id.
     */
    private static long nextId = System.currentTimeMillis();
    /**
     * The activity built by the latest open(); row, menu, shown and showsText all act on it, so a
     * test must open a presentation before using them.
     */
    MainActivity activity;

    static void idle() {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * Slide i gets id 'a'+i, so three slides are a, b and c, and the URL presentation id + slide
     * id + ".jpg"; each gets a real 40×30 JPEG on disk. The owner is the current "useremail", or
     * "" when it is unset.
     */
    static Presentation presentation(int slides, String... emails) throws Exception {
        Presentation p = new Presentation();
        p.setId(nextId++);
        p.setName("Board/" + p.getId());
        p.setUserId(com.pixplicity.easyprefs.library.Prefs.getString("useremail", ""));
        for (int i = 0; i < slides; i++) {
            PresentationImage image = new PresentationImage();
            image.setId("" + (char) ('a' + i));
            image.setUrl(p.getId() + image.getId() + ".jpg");
            image.setFile_width(40);
            image.setFile_height(30);
            try (FileOutputStream out = new FileOutputStream(file(image))) {
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            p.getPresentationImages().add(image);
        }
        for (String email : emails) {
            People person = new People();
            person.setEmail(email);
            p.getPeople().add(person);
        }
        // Content is derived from the slides; the expected strings in later tests show each slide
        // as an object with its id and a y of index × 768, so two slides give a:0 b:768.
        p.setContent(Helper_General.generateContent(p.getPresentationImages()));
        // The managed copy is returned, so ids(p) and p.getContent() later show what the app wrote
        // to Realm.
        return Realm.getInstance(App.getContext()).copyToRealm(p);
    }

    static File file(PresentationImage image) {
        return new File(App.getContext().getFilesDir(), image.getUrl());
    }

    /**
     * Concatenates slide ids in list order; for example "bac" after the first of three slides is
     * moved below the second.
     */
    static String ids(Presentation p) {
        String ids = "";
        for (PresentationImage image : p.getPresentationImages()) {
            ids += image.getId();
        }
        return ids;
    }

    /**
     * The server's stored JSON for this board, or null when it was never uploaded.
     */
    static JsonObject board(Presentation p) {
        return TestSupport.server().board(p.getId());
    }

    /**
     * Renders each entry of the content's board array as "id:y " with a trailing space, so
     * expected strings end in a space, as in "b:0 a:768 c:1536 ".
     */
    static String objects(JsonObject content) {
        String objects = "";
        for (JsonElement o : content.getAsJsonArray("board")) {
            JsonObject a = o.getAsJsonObject().getAsJsonObject("data").getAsJsonObject("attributes");
            objects += a.get("id").getAsString() + ":" + a.get("y").getAsInt() + " ";
        }
        return objects;
    }

    /**
     * The server keeps content as a JSON string inside the board, so it is parsed a second time
     * before rendering.
     */
    static String content(Presentation p) {
        return objects(new JsonParser().parse(board(p).get("content").getAsString()).getAsJsonObject());
    }

    /**
     * Runs an asynchronous Retrofit request and blocks through await until either callback stores
     * a result. On success the JSON is returned; a failure stores a RetrofitError, which the cast
     * then rejects with a ClassCastException.
     */
    static JsonElement call(Consumer<Callback<JsonElement>> request) {
        // A one-element array lets the anonymous callback write a result that the enclosing method
        // can read back.
        Object[] result = new Object[1];
        request.accept(new Callback<JsonElement>() {
            public void success(JsonElement json, Response response) {
                result[0] = json;
            }

            public void failure(RetrofitError error) {
                result[0] = error;
            }
        });
        await(() -> result[0] != null);
        return (JsonElement) result[0];
    }

    /**
     * Sends the board's current content to the server; with live set it also opens a mirror
     * session and stores the returned code on p, which later tests compare against the server's
     * live objects.
     */
    static void upload(Presentation p, boolean live) {
        RestClient.ApiService api = RestClient.getApiService(App.getContext());
        call(cb -> api.updateBoard(p.getId(), p.getContent(), "", new ArrayList<String>(), cb));
        if (live) {
            p.setCode(call(cb -> api.mirrorBoard(p.getId(), new JsonObject(), cb)).getAsJsonObject().get("code").getAsString());
        }
    }

    MainActivity open(Presentation p) {
        RuntimeEnvironment.setQualifiers("h1000dp"); // every slide in view, so a drag needs no auto-scroll
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Bundle bundle = new Bundle();
        bundle.putString("chosenpresentationname", p.getName());
        bundle.putLong("chosenpresentationid", p.getId());
        // Opens the slide screen the same way the main list does, with the same argument keys, and
        // puts it on the back stack.
        SlideFragment slides = SlideFragment.newInstance("");
        slides.setArguments(bundle);
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, slides).addToBackStack(null).commit();
        idle();
        return activity;
    }

    android.support.v4.app.Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    View row(int list, int position) {
        return ((RecyclerView) activity.findViewById(list)).findViewHolderForAdapterPosition(position).itemView;
    }

    void click(View view) {
        view.performClick();
        idle();
    }

    void menu(int id) {
        // Clicks the item through the activity's options menu, which reaches the menu items the
        // fragment contributes.
        shadowOf(activity).clickMenuItem(id);
        idle();
    }

    static MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    static void confirm() {
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        idle();
    }

    static void input(EditText field, String text) {
        field.setText(text);
        confirm();
    }

    /**
     * The bottom sheet's items sit in a GridView whose adapter holds MenuItems; the position whose
     * item id matches is clicked, and if none matches, nothing is.
     */
    static void sheet(int id) {
        GridView grid = (GridView) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), v -> v instanceof GridView);
        for (int i = 0; i < grid.getCount(); i++) {
            if (((MenuItem) grid.getItemAtPosition(i)).getItemId() == id) {
                grid.performItemClick(null, i, i);
            }
        }
        idle();
    }

    /**
     * Depth-first search returning the first view, parent before children, that satisfies the
     * test, or null when none does.
     */
    static View find(View view, Predicate<View> test) {
        if (test.test(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), test);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    boolean showsText(int text) {
        return find(activity.getWindow().getDecorView(), v -> v instanceof TextView
                && ((TextView) v).getText().toString().equals(activity.getString(text))) != null;
    }

    /**
     * Sends one touch gesture to the slide list: DOWN at (x, y), then MOVE events each a tenth of
     * the way further, then UP at the full offset.
     */
    void gesture(float x, float y, float dx, float dy) {
        View list = activity.findViewById(R.id.rv_slides);
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i <= 11; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // f is i/10 capped at 1, so i=0 is the start point, i=1..10 step to (x+dx, y+dy), and
            // the UP at i=11 stays at the full offset.
            float f = Math.min(i, 10) / 10f;
            // Every event carries the same down time, which marks them as one gesture; the 20 ms
            // between events lets the list see a drag over time rather than a jump.
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x + dx * f, y + dy * f, 0));
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        idle();
    }

    /**
     * In edit mode, drags the first slide's handle down one row and a bit, so the first two slides
     * swap. Realm still holds "ab" during the drag and only becomes "ba" once back is pressed,
     * which leaves edit mode but keeps the slide screen.
     */
    void reorder(Presentation p) {
        open(p);
        menu(R.id.action_edit);
        View handle = row(R.id.rv_slides, 0).findViewById(R.id.iv_drag);
        int h = row(R.id.rv_slides, 0).getHeight();
        // The drag starts mid-row at h/2 and moves h+20; with h = 100 it goes from 50 to 170, past
        // the middle of the second row, which spans 100 to 200.
        gesture(handle.getLeft() + 10, h / 2, 0, h + 20);
        assertTrue(ids(p).startsWith("ab"));
        activity.onBackPressed();
        assertTrue(ids(p).startsWith("ba"));
        assertTrue(shown() instanceof SlideFragment);
    }

    /**
     * A 250 px swipe to the right starting at (40, 100) asks to remove a slide; the later "b"
     * results show it is the first slide, and confirm() accepts.
     */
    void remove(Presentation p) {
        open(p);
        gesture(40, 100, 250, 0);
        assertEquals(activity.getString(R.string.remove_slide_Content), dialog().getContentView().getText().toString());
        confirm();
    }

    @Test
    public void j10_eitherFabOpensItsCameraScreenOnceTheCameraIsAllowed() throws Exception {
        TestSupport.skipSignIn();
        Presentation p = presentation(0);
        open(p);
        // The camera permission is granted before tapping, so each button starts its camera screen
        // directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        click(activity.findViewById(R.id.fab_slides));
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewCameraActivity.class.getName(), camera.getComponent().getClassName());
        // The camera screen gets the presentation id as an extra; 0 is only the default if the
        // extra is missing.
        assertEquals(p.getId(), camera.getLongExtra("chosenpresentationid", 0));
        click(activity.findViewById(R.id.fab_slides2));
        assertEquals(CameraActivity2.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void j9_slidesShowEmptyMessageOrListAndTapOpensPicture() throws Exception {
        TestSupport.skipSignIn();
        open(presentation(0));
        // A presentation without slides shows slide_message, and one with slides hides it.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.slide_message).getVisibility());

        Presentation p = presentation(2);
        open(p);
        assertEquals(View.GONE, activity.findViewById(R.id.slide_message).getVisibility());
        click(row(R.id.rv_slides, 1));
        assertTrue(shown() instanceof ViewPictureFragment);
        // Tapping the second row opens the picture screen with that slide's own file path.
        assertEquals(file(p.getPresentationImages().get(1)).getPath(), shown().getArguments().getString("filepath"));
    }

    @Test
    public void j14_dragThenBackStoresAndSendsTheNewOrder() throws Exception {
        TestSupport.signIn("ann@example.com");
        Presentation p = presentation(3);
        upload(p, false);
        reorder(p);
        assertEquals("bac", ids(p));
        // After the reorder, "bac" takes y = index × 768: b:0, a:768, c:1536. Realm holds it at
        // once, and the server copy is then awaited.
        assertEquals("b:0 a:768 c:1536 ", objects(new JsonParser().parse(p.getContent()).getAsJsonObject()));
        await(() -> content(p).equals("b:0 a:768 c:1536 "));
    }

    @Test
    public void j14_withALiveCodeTheSessionGetsTheNewPositions() throws Exception {
        TestSupport.signIn("ann@example.com");
        Presentation p = presentation(2);
        upload(p, true);
        reorder(p);
        // The live session keeps its objects in their old order, a then b, and only their y values
        // swap, to 768 and 0.
        await(() -> objects(board(p).getAsJsonObject("live")).equals("a:768 b:0 "));
    }

    @Test
    public void j14_aFailedMirroringUpdateRestoresTheOldOrder() throws Exception {
        TestSupport.signIn("ann@example.com");
        Presentation p = presentation(2);
        upload(p, false);
        p.setCode("ENDED1"); // a session the server does not know: 409
        reorder(p);
        // The old order comes back asynchronously after the failed call, so it is awaited; the
        // content reverts to a:0 b:768 as well.
        await(() -> ids(p).equals("ab"));
        assertEquals("a:0 b:768 ", objects(new JsonParser().parse(p.getContent()).getAsJsonObject()));
    }

    @Test
    public void j14_aRefusedBoardUpdateRestoresTheOldOrderAndContent() throws Exception {
        TestSupport.signIn("ann@example.com");
        Presentation p = presentation(2);
        upload(p, true);
        // Replacing the stored token makes the server refuse the board update, and both the order
        // and the content revert.
        TokenManager.getCurrentToken(App.getContext()).setToken("expired");
        reorder(p);
        await(() -> ids(p).equals("ab"));
        assertEquals("a:0 b:768 ", objects(new JsonParser().parse(p.getContent()).getAsJsonObject()));
    }

    @Test
    public void liveChangesPutAnAddedSlideInTheGapOfADeletedOne() throws Exception {
        TestSupport.signIn("ann@example.com");
        Presentation p = presentation(3);
        upload(p, true);
        List<PresentationImage> images = p.getPresentationImages();
        // Starting from a live session of a:0 b:768 c:1536, this single update leaves exactly two
        // objects, b at 0 and c at 768.
        call(cb -> Helper_General.updateMirroring(p, images.get(2), images.get(0), images, cb));
        assertEquals("b:0 c:768 ", objects(board(p).getAsJsonObject("live")));
    }

    @Test
    public void j15_skippedUserRemovesASlideLocally() throws Exception {
        TestSupport.skipSignIn();
        Presentation p = presentation(2);
        File a = file(p.getPresentationImages().get(0));
        remove(p);
        assertEquals("b", ids(p));
        // For a skipped user, the slide leaves Realm and its file is deleted at once.
        assertFalse(a.exists());
    }

    @Test
    public void j15_signedInRemovalIsSentThenTheFileDeleted() throws Exception {
        TestSupport.signIn("ann@example.com");
        Presentation p = presentation(2);
        upload(p, false);
        File a = file(p.getPresentationImages().get(0));
        remove(p);
        assertEquals("b", ids(p));
        // For a signed-in user, the file disappears only after the server has been told, so the
        // test waits for it.
        await(() -> !a.exists());
        assertEquals("b:0 ", content(p));
    }

    @Test
    public void j15_scrollingWhileTheRemovalIsSentShowsTheShorterList() throws Exception {
        TestSupport.signIn("ann@example.com");
        Presentation p = presentation(8);
        upload(p, false);
        open(p);
        gesture(40, 100, 250, 0);
        // Confirmed without idling, so the scroll below happens while the removal request is still
        // pending.
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        ((RecyclerView) activity.findViewById(R.id.rv_slides)).scrollBy(0, 5000);
        await(() -> content(p).startsWith("b:0 "));
        // Eight slides minus one leave positions 0 to 6; after scrolling to the end, the last
        // position has a view holder, so the list shows the shorter data.
        assertNotNull(((RecyclerView) activity.findViewById(R.id.rv_slides)).findViewHolderForAdapterPosition(6));
    }

    @Test
    public void j15_aFailedMirroringUpdatePutsTheSlideBack() throws Exception {
        TestSupport.signIn("ann@example.com");
        Presentation p = presentation(2);
        upload(p, false);
        p.setCode("ENDED2");
        remove(p);
        await(() -> ids(p).equals("ab"));
        // A failed mirroring update puts the slide back, and its file is still on disk.
        assertTrue(file(p.getPresentationImages().get(0)).exists());
    }

    @Test
    public void j16_exportAsImagesAndAsPdfToThePeople() throws Exception {
        TestSupport.skipSignIn();
        Presentation p = presentation(2, "bob@example.com", "eve@example.com");
        String[] people = {"bob@example.com", "eve@example.com"};
        open(p);
        menu(R.id.action_export);
        sheet(R.id.images);
        // The started intent is a chooser; the actual send intent is inside it under EXTRA_INTENT.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        assertArrayEquals(people, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        List<Uri> uris = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, uris.size());
        for (int i = 0; i < 2; i++) {
            // Each attachment has the byte length of its slide's file, in slide order.
            assertEquals(file(p.getPresentationImages().get(i)).length(), read(uris.get(i)).length);
        }

        menu(R.id.action_export);
        sheet(R.id.pdf);
        mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", mail.getType());
        assertArrayEquals(people, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // The PDF has one page per slide, here 2, and is addressed to the same people.
        assertEquals(2, new PdfReader(read((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM))).getNumberOfPages());
    }

    /**
     * Reads all bytes behind a content URI through the app's ContentResolver.
     */
    static byte[] read(Uri uri) throws Exception {
        try (InputStream in = App.getContext().getContentResolver().openInputStream(uri)) {
            return in.readAllBytes();
        }
    }

    @Test
    public void j16_exportWithoutSlidesShowsASnackbar() throws Exception {
        TestSupport.skipSignIn();
        open(presentation(0));
        menu(R.id.action_export);
        // With no slides, export only shows no_images_for_export_error and starts no activity.
        assertTrue(showsText(R.string.no_images_for_export_error));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    static Keyword keyword(String text) {
        Keyword keyword = new Keyword();
        keyword.setKeyword(text);
        return Realm.getInstance(App.getContext()).copyToRealm(keyword);
    }

    /**
     * Gives the board one slide when signed in and none otherwise, attaches alpha, also stores an
     * unattached beta, then opens the keyword picker with alpha's row ticked.
     */
    Presentation openKeywords(boolean signedIn) throws Exception {
        Presentation p = presentation(signedIn ? 1 : 0);
        p.getKeywords().add(keyword("alpha"));
        keyword("beta");
        if (signedIn) {
            upload(p, false);
        }
        open(p);
        menu(R.id.action_edit_keywords);
        assertEquals(View.VISIBLE, row(R.id.rv_keywords, 0).findViewById(R.id.iv_checked).getVisibility());
        return p;
    }

    void newKeyword(String text) {
        click(activity.findViewById(R.id.fabKeyword));
        input(dialog().getInputEditText(), text);
    }

    /**
     * Joins keyword names through AddKeywordFragment.getCheckedKeywords, comma-separated, as in
     * "alpha,beta,gamma".
     */
    static String keywords(List<Keyword> keywords) {
        return new AddKeywordFragment().getCheckedKeywords(keywords);
    }

    @Test
    public void j17_keywordsTickCreateDeleteAndSaveToServerThenRealm() throws Exception {
        TestSupport.signIn("ann@example.com");
        Presentation p = openKeywords(true);
        newKeyword("alpha");
        // Adding an existing keyword only shows the keyword_already_exists toast.
        assertEquals(activity.getString(R.string.keyword_already_exists), ShadowToast.getTextOfLatestToast());
        newKeyword("gamma");
        assertEquals("alpha,beta,gamma", keywords(RealmManager.getKeywords()));
        click(row(R.id.rv_keywords, 2));
        // After ticking gamma in row 2, a long press on row 1 (beta) and confirming deletes beta
        // from Realm.
        row(R.id.rv_keywords, 1).performLongClick();
        idle();
        confirm();
        assertEquals("alpha,gamma", keywords(RealmManager.getKeywords()));
        activity.findViewById(R.id.btn_save_chosen_keywords).performClick();
        // The picker closes only after the server replies, so the return to the slide screen is
        // awaited; the server then lists alpha and gamma, and Realm matches.
        await(() -> shown() instanceof SlideFragment);
        assertEquals("[\"alpha\",\"gamma\"]", board(p).get("keywords").toString());
        assertEquals("alpha,gamma", keywords(p.getKeywords()));
    }

    @Test
    public void j17_aRowBelowADeletedKeywordTicksItsOwnKeyword() throws Exception {
        TestSupport.skipSignIn();
        Presentation p = openKeywords(false);
        // Deleting alpha moves beta up to row 0; tapping that row must tick beta, so only "beta"
        // is saved.
        row(R.id.rv_keywords, 0).performLongClick();
        idle();
        confirm();
        click(row(R.id.rv_keywords, 0));
        click(activity.findViewById(R.id.btn_save_chosen_keywords));
        assertEquals("beta", keywords(p.getKeywords()));
    }

    @Test
    public void j17_leavingBeforeTheServerAnswersStillStoresTheKeywords() throws Exception {
        TestSupport.signIn("ann@example.com");
        Presentation p = openKeywords(true);
        click(row(R.id.rv_keywords, 1));
        activity.findViewById(R.id.btn_save_chosen_keywords).performClick();
        // Back is pressed before the server replies, and the chosen keywords still reach Realm
        // once the reply arrives.
        activity.onBackPressed();
        await(() -> keywords(p.getKeywords()).equals("alpha,beta"));
        idle();
        assertTrue(shown() instanceof SlideFragment);
    }

    @Test
    public void j17_skippedUserSavesKeywordsInRealmOnly() throws Exception {
        TestSupport.skipSignIn();
        Presentation p = openKeywords(false);
        // Tapping row 0 unticks alpha and row 1 ticks beta, so only beta is saved.
        click(row(R.id.rv_keywords, 0));
        click(row(R.id.rv_keywords, 1));
        click(activity.findViewById(R.id.btn_save_chosen_keywords));
        assertTrue(shown() instanceof SlideFragment);
        assertEquals("beta", keywords(p.getKeywords()));
        // A skipped user's save never reaches the server: board(p) stays null.
        assertNull(board(p));
    }

    void openPeople(Presentation p) {
        open(p);
        menu(R.id.action_share_presentation);
        assertTrue(shown() instanceof PeopleFragment);
    }

    @Test
    public void j18_liveSharingOnInvitesEveryoneThenOpenShareAndOff() throws Exception {
        TestSupport.signIn("ann@example.com");
        Presentation p = presentation(1, "bob@example.com", "eve@example.com");
        upload(p, false);
        openPeople(p);
        View live = activity.findViewById(R.id.switch_live_sharing);
        live.performClick();
        // Turning the switch on invites both people; the server's code then appears on the
        // presentation and in the code text view.
        await(() -> p.getPeople().get(0).isInvited() && p.getPeople().get(1).isInvited());
        String code = board(p).get("code").getAsString();
        assertEquals(code, p.getCode());
        assertEquals(code, ((TextView) activity.findViewById(R.id.tv_livesharingCode)).getText().toString());
        // the invitations go out at once, so the server may record them in either order
        Set<String> invited = new TreeSet<>();
        board(p).getAsJsonArray("invited").forEach(e -> invited.add(e.getAsString()));
        assertEquals("[bob@example.com, eve@example.com]", invited.toString());

        // The invite link is the invite_url string followed by the code; go_to_url opens it, and
        // the shared text ends with it.
        String url = activity.getString(R.string.invite_url) + code;
        click(activity.findViewById(R.id.go_to_url));
        assertEquals(Uri.parse(url), shadowOf(activity).getNextStartedActivity().getData());
        click(activity.findViewById(R.id.share_code_with_others));
        Intent text = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(text.getStringExtra(Intent.EXTRA_TEXT).endsWith(url));

        live.performClick();
        // Turning the switch off clears the code on both sides, removes every invitation and hides
        // the code panel.
        await(() -> p.getCode().equals(""));
        assertEquals("", board(p).get("code").getAsString());
        assertFalse(p.getPeople().get(0).isInvited() || p.getPeople().get(1).isInvited());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_share_code).getVisibility());
    }

    @Test
    public void j18_addByEmailOrContactInviteTheUninvitedAndRemove() throws Exception {
        TestSupport.signIn("ann@example.com");
        Presentation p = presentation(0, "bob@example.com");
        upload(p, true);
        p.setSharing(true);
        openPeople(p);
        // With a live code and sharing set, tapping the error icon on bob's row invites him.
        row(R.id.rv_people, 0).findViewById(R.id.iv_error_invite).performClick();
        await(() -> p.getPeople().get(0).isInvited());

        click(activity.findViewById(R.id.add_person));
        sheet(R.id.new_contact);
        EditText email = (EditText) dialog().getCustomView().findViewById(R.id.et_add_email);
        input(email, "");
        assertEquals(activity.getString(R.string.empty_error), ShadowToast.getTextOfLatestToast());
        input(email, "eve@example");
        assertEquals(activity.getString(R.string.no_valid_email_error), ShadowToast.getTextOfLatestToast());
        assertEquals(1, p.getPeople().size());
        input(email, "eve@example.com");
        await(() -> p.getPeople().size() == 2 && p.getPeople().get(1).isInvited());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // A stub provider registered under the contacts authority holds one contact; insert
        // returns the URI the picker result hands back.
        Robolectric.setupContentProvider(StubContactsProvider.class, "com.android.contacts");
        ContentValues contact = new ContentValues();
        contact.put("display_name", "Carl Jones");
        contact.put(Email.DATA, "carl@example.com");
        Uri picked = activity.getContentResolver().insert(Email.CONTENT_URI, contact);
        click(activity.findViewById(R.id.add_person));
        sheet(R.id.existing_contact);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Email.CONTENT_URI, pick.getData());
        // Delivers the pick as if the user had chosen Carl; the app reads his name and email and
        // invites him.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        await(() -> p.getPeople().size() == 3 && p.getPeople().get(2).isInvited());
        assertEquals("Carl Jones", p.getPeople().get(2).getName());
        // The server records the invitations in the order people were added: bob, eve, carl.
        assertEquals("[\"bob@example.com\",\"eve@example.com\",\"carl@example.com\"]", board(p).get("invited").toString());

        // Removing row 1 (eve) moves carl up to index 1.
        row(R.id.rv_people, 1).performLongClick();
        idle();
        confirm();
        assertEquals("carl@example.com", p.getPeople().get(1).getEmail());
    }

    @Test
    public void j18_invitingWithoutLiveSharingOnlyTellsToSwitchItOn() throws Exception {
        TestSupport.signIn("ann@example.com");
        Presentation p = presentation(0, "bob@example.com");
        openPeople(p);
        // Without live sharing, tapping invite only shows invite_no_code, and bob stays uninvited.
        click(row(R.id.rv_people, 0).findViewById(R.id.iv_error_invite));
        assertTrue(showsText(R.string.invite_no_code));
        assertFalse(p.getPeople().get(0).isInvited());
    }

    @Test
    public void j18_skippedUserGetsTheSignInDialog() throws Exception {
        TestSupport.skipSignIn();
        open(presentation(0));
        // For a skipped user, the share item keeps the slide screen and shows the sign-in dialog;
        // accepting it starts StartActivity.
        menu(R.id.action_share_presentation);
        assertTrue(shown() instanceof SlideFragment);
        assertEquals(activity.getString(R.string.login_title), dialog().getTitleView().getText().toString());
        confirm();
        assertEquals(StartActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
