/*
 * Robolectric tests that take the two camera screens through shot, crop, edit and save.
 * photoAndPresentation paints a 640x480 JPEG holding a white board quadrilateral with a blue
 * circle and a red line, puts its path in the "camera.image" system property, and stores a
 * presentation under id. toEditScreen opens a screen with that id, takes the shot, crops once the
 * crop button is enabled and checks the cropped size against the board's side lengths. The tests
 * then save locally or to the server, rotate, filter, lock orientation, or use holdFirstPass and
 * rotateDuring to recreate the activity while an effect pass is held. controller, set by
 * toEditScreen and openEdit, is what rotateDuring recreates.
 */
package be.evrorio.i3snap_android;

import static be.evrorio.i3snap_android.TestSupport.await;
import static be.evrorio.i3snap_android.TestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;

import be.evrorio.i3snap_android.Managers.RealmManager;
import be.evrorio.i3snap_android.activities.CameraActivity2;
import be.evrorio.i3snap_android.activities.NewCameraActivity;
import be.evrorio.i3snap_android.helpers.Helper_General;
import be.evrorio.i3snap_android.fragments.EditImageFragment;
import be.evrorio.i3snap_android.models.Presentation;
import be.evrorio.i3snap_android.models.PresentationImage;
import be.evrorio.i3snap_android.models.Token;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pixplicity.easyprefs.library.Prefs;

import io.realm.Realm;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** J10-J13: camera screens (fed a made photo), crop, edit and save. */
@RunWith(RobolectricTestRunner.class)
public class CameraTest {
    // The board drawn in the photo: tl, tr, br, bl; its longer opposite sides are 460 and 321.
    static final float[] BOARD = {110, 70, 530, 90, 550, 410, 90, 390};
    /**
     * JUnit makes a new instance for each test, so each test has its own id; it is both the stored
     * presentation's id and the "chosenpresentationid" extra.
     */
    long id = System.currentTimeMillis();
    // NewCameraActivity gets its picture on the camera's thread, which releases the shot's lock at
    // once; these screens record each request so the lock can be read without a race.
    static final List<Integer> requested = Collections.synchronizedList(new ArrayList<>());

    /**
     * Records each orientation request in order before passing it on; only
     * landscapeShotAndSaveLockTheScreen opens these subclasses.
     */
    public static class RecordingNewCamera extends NewCameraActivity {
        @Override
        public void setRequestedOrientation(int orientation) {
            requested.add(orientation);
            super.setRequestedOrientation(orientation);
        }
    }

    public static class RecordingCamera2 extends CameraActivity2 {
        @Override
        public void setRequestedOrientation(int orientation) {
            requested.add(orientation);
            super.setRequestedOrientation(orientation);
        }
    }

    /**
     * The screen opened most recently by toEditScreen or openEdit; rotateDuring recreates it and
     * reads the new activity from it.
     */
    ActivityController<? extends AppCompatActivity> controller;

    @Before
    public void photoAndPresentation() throws Exception {
        // Side lengths of BOARD: bottom (90,390)-(550,410) is about 460.4 and top about 420.5;
        // left and right are each about 320.6. The crop is expected at 460 by 321 within 6 pixels.
        Bitmap photo = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        canvas.drawColor(Color.rgb(60, 60, 60));
        Path board = new Path();
        board.moveTo(BOARD[0], BOARD[1]);
        // Lines go to tr, br and bl; close() adds the edge back to tl.
        for (int i = 2; i < 8; i += 2) board.lineTo(BOARD[i], BOARD[i + 1]);
        board.close();
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        canvas.drawPath(board, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6);
        paint.setColor(Color.BLUE);
        // Both shapes are stroked 6 pixels wide inside the board; camera2EditRotatesAndFilters
        // expects a pen shape in the filter's JSON.
        canvas.drawCircle(250, 240, 60, paint);
        paint.setColor(Color.RED);
        canvas.drawLine(380, 160, 480, 330, paint);
        File file = new File(App.getContext().getCacheDir(), "board.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // The shot comes from the file named here; withoutCameraTheShutterStaysOff sets it empty
        // and expects the shutter to stay unclickable.
        System.setProperty("camera.image", file.getPath());

        final Presentation presentation = new Presentation();
        presentation.setId(id);
        // The local-save test expects the slide's file name to begin "Room-A-1- ", with the space
        // and slash of this name replaced by dashes.
        presentation.setName("Room A/1");
        Realm.getInstance(App.getContext()).executeTransaction(realm -> realm.copyToRealm(presentation));
    }

    /** Opens the camera screen as the slides screen does, takes a shot and crops the board (J10, J11). */
    <A extends AppCompatActivity> A toEditScreen(Class<A> screen) {
        ActivityController<A> built = Robolectric.buildActivity(screen, new Intent(App.getContext(), screen).putExtra("chosenpresentationid", id));
        controller = built;
        A activity = built.setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.ll_take_picture).performClick();
        FragmentManager manager = activity.getSupportFragmentManager();
        // The crop button's enabled state is taken as the sign that the shot reached the crop
        // screen; clicking earlier could find no fragment or no image.
        await(() -> manager.findFragmentByTag("cropFragment") != null
                && manager.findFragmentByTag("cropFragment").getView().findViewById(R.id.btn_crop).isEnabled());

        manager.findFragmentByTag("cropFragment").getView().findViewById(R.id.btn_crop).performClick();
        await(() -> manager.findFragmentByTag("editFragment") != null);
        File cropped = new File(activity.getFilesDir(), "cropped.jpg");
        // Cropping writes cropped.jpg into the files directory and hands its path to the edit
        // fragment as "filepath".
        assertEquals(cropped.getPath(), manager.findFragmentByTag("editFragment").getArguments().getString("filepath"));
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(cropped.getPath(), bounds);
        assertEquals(460, bounds.outWidth, 6);
        assertEquals(321, bounds.outHeight, 6);
        // The newest dialog after cropping is the edit screen's processing dialog; the edit screen
        // is returned only once it closes.
        awaitProcessing(ShadowDialog.getLatestDialog());
        return activity;
    }

    /**
     * The dialog must be captured before waiting, since a later dialog would replace the latest
     * one.
     */
    static void awaitProcessing(Dialog dialog) {
        await(() -> !dialog.isShowing());
    }

    /**
     * Opens the icon's bottom sheet, picks the grid item at position, then waits for the
     * processing dialog that the pick opened.
     */
    static void choose(View icon, int position) {
        icon.performClick();
        AdapterView<?> sheet = (AdapterView<?>) ShadowDialog.getLatestDialog().findViewById(com.cocosw.bottomsheet.R.id.bottom_sheet_gridview);
        sheet.performItemClick(null, position, 0);
        awaitProcessing(ShadowDialog.getLatestDialog());
    }

    /**
     * The save icon is inside the tap bar menu, so the menu is opened and idled first; save does
     * not wait, so callers await the result.
     */
    static void save(Activity activity) {
        View editScreen = ((AppCompatActivity) activity).getSupportFragmentManager().findFragmentByTag("editFragment").getView();
        editScreen.findViewById(R.id.tapBarMenu).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        editScreen.findViewById(R.id.iv_save_image).performClick();
    }

    @Test
    public void newCameraScreenSavesLocallyWhenSkipped() {
        TestSupport.skipSignIn();
        Activity activity = toEditScreen(NewCameraActivity.class);
        save(activity);
        await(activity::isFinishing);

        Presentation presentation = RealmManager.getPresentationById(id);
        assertEquals(1, presentation.getPresentationImages().size());
        String url = presentation.getPresentationImages().get(0).getUrl();
        // The message is the url itself, so a failure shows the actual file name.
        assertTrue(url, url.startsWith("Room-A-1- "));
        assertTrue(new File(activity.getFilesDir(), url).isFile());
    }

    @Test
    public void camera2EditRotatesAndFilters() {
        TestSupport.skipSignIn();
        Activity activity = toEditScreen(CameraActivity2.class);
        Fragment edit = ((AppCompatActivity) activity).getSupportFragmentManager().findFragmentByTag("editFragment");
        View screen = edit.getView();
        SubsamplingScaleImageView image = (SubsamplingScaleImageView) screen.findViewById(R.id.croppedImageView);
        int width = image.getSWidth(), height = image.getSHeight();

        // Rotate option 1 swaps the image's width and height, a quarter turn.
        choose(screen.findViewById(R.id.iv_rotate), 1);
        assertEquals(height, image.getSWidth());
        assertEquals(width, image.getSHeight());

        choose(screen.findViewById(R.id.iv_filter), 1);
        // Filter option 1 writes the detected shapes to the "jsonShapes" preference; option 0 sets
        // it to "", and the null default makes a missing key fail this check.
        assertTrue(Prefs.getString("jsonShapes", ""), Prefs.getString("jsonShapes", "").contains("\"shapes:pen\""));
        choose(screen.findViewById(R.id.iv_filter), 0);
        assertEquals("", Prefs.getString("jsonShapes", null));
    }

    @Test
    public void signedInSaveUploadsAndUpdatesTheBoard() {
        TestSupport.signIn("camera@example.com");
        Activity activity = toEditScreen(CameraActivity2.class);
        save(activity);
        await(activity::isFinishing);

        Presentation presentation = RealmManager.getPresentationById(id);
        assertEquals(1, presentation.getPresentationImages().size());
        PresentationImage slide = presentation.getPresentationImages().get(0);
        // The slide keeps both an uploaded remoteUrl on the local server and a local file, the
        // server board's content includes that remoteUrl, and cropped.jpg is deleted after the
        // save.
        assertTrue(slide.getRemoteUrl(), slide.getRemoteUrl().startsWith("http://127.0.0.1:"));
        assertTrue(server().board(id).get("content").getAsString().contains(slide.getRemoteUrl()));
        assertTrue(new File(activity.getFilesDir(), slide.getUrl()).isFile());
        assertFalse(new File(activity.getFilesDir(), "cropped.jpg").exists());
    }

    @Test
    public void serverErrorAddsNoSlide() {
        server();
        // An "expired" token with "skipped" false makes the app take the signed-in path; the test
        // expects the upload to fail.
        final Token expired = new Token();
        expired.setToken("expired");
        Realm.getInstance(App.getContext()).executeTransaction(realm -> realm.copyToRealm(expired));
        Prefs.putBoolean("skipped", false);
        Activity activity = toEditScreen(NewCameraActivity.class);
        save(activity);
        Dialog saving = ShadowDialog.getLatestDialog();
        awaitProcessing(saving);

        // Once the saving dialog closes a different dialog must be showing; no slide is added and
        // the activity keeps running.
        assertNotSame(saving, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, RealmManager.getPresentationById(id).getPresentationImages().size());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void landscapeShotAndSaveLockTheScreen() {
        TestSupport.signIn("landscape@example.com");
        // Landscape qualifiers hold for both screens in the loop; requested is cleared first so
        // index 0 is each screen's first request, made by the shot, and the save must keep
        // landscape.
        RuntimeEnvironment.setQualifiers("land");
        for (Class<? extends AppCompatActivity> screen : Arrays.asList(RecordingNewCamera.class, RecordingCamera2.class)) {
            requested.clear();
            Activity activity = toEditScreen(screen);
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, (int) requested.get(0));
            save(activity);
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
            await(activity::isFinishing);
        }
    }

    @Test
    public void failedLiveUpdateLeavesTheContentAsItWas() {
        TestSupport.signIn("live@example.com");
        Presentation presentation = RealmManager.getPresentationById(id);
        // After a failed save the same presentation object must show no slide and the content it
        // had before.
        presentation.setCode("ENDED1"); // a session the server does not know: 409
        String before = presentation.getContent();
        Activity activity = toEditScreen(NewCameraActivity.class);
        save(activity);
        awaitProcessing(ShadowDialog.getLatestDialog());

        assertEquals(0, presentation.getPresentationImages().size());
        assertEquals(before, presentation.getContent());
    }

    @Test
    public void contentKeepsEscapesAndFitsATallPhotoToTheBoardHeight() {
        // 2000x3000 scaled to fit a board height of 768: 768 / 3000 = 0.256 and 2000 x 0.256 =
        // 512, hence 512 by 768.
        PresentationImage tall = new PresentationImage();
        tall.setId("i3snap-1");
        tall.setFile_width(2000);
        tall.setFile_height(3000);
        PresentationImage drawn = new PresentationImage();
        drawn.setId("i3snap-2");
        // The shape text holds escaped quotes; it must come out of the generated JSON as say "hi",
        // unchanged, in the second board entry.
        drawn.setShapes("[{\"text\":\"say \\\"hi\\\"\"}]");
        JsonArray board = new JsonParser().parse(Helper_General.generateContent(Arrays.asList(tall, drawn))).getAsJsonObject().getAsJsonArray("board");

        JsonObject fitted = board.get(0).getAsJsonObject().getAsJsonObject("data").getAsJsonObject("attributes");
        assertEquals(512, fitted.get("width").getAsInt());
        assertEquals(768, fitted.get("height").getAsInt());
        assertEquals("say \"hi\"", board.get(1).getAsJsonObject().getAsJsonObject("data").getAsJsonArray("children").get(0).getAsJsonObject().get("text").getAsString());
    }

    @Test
    public void withoutCameraTheShutterStaysOff() {
        // An empty path means no camera image, so the shutter must not be clickable once the
        // screen has started.
        System.setProperty("camera.image", "");
        Activity activity = Robolectric.buildActivity(NewCameraActivity.class, new Intent().putExtra("chosenpresentationid", id)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.findViewById(R.id.ll_take_picture).isClickable());
    }

    /** Holds the first effect pass (an AsyncTask) until the test runs it; later passes run at once. */
    static AtomicReference<Runnable> holdFirstPass() {
        // The first AsyncTask handed to the executor is stored and not run; compareAndSet fails
        // for every later task, which then runs on THREAD_POOL_EXECUTOR.
        AtomicReference<Runnable> held = new AtomicReference<>();
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            if (!held.compareAndSet(null, task)) AsyncTask.THREAD_POOL_EXECUTOR.execute(task);
        });
        return held;
    }

    /** Rotates the screen while the held pass runs, then lets it finish; gives the new edit screen's image. */
    SubsamplingScaleImageView rotateDuring(AtomicReference<Runnable> held) {
        // Waits until the first pass is held, takes the processing dialog, recreates the activity
        // as a rotation does, and checks that the old dialog closed; the held pass then runs and
        // the new screen's processing dialog is awaited.
        await(() -> held.get() != null);
        Dialog processing = ShadowDialog.getLatestDialog();
        controller.recreate();
        assertFalse(processing.isShowing());
        AsyncTask.THREAD_POOL_EXECUTOR.execute(held.get());
        awaitProcessing(ShadowDialog.getLatestDialog());
        // The image view comes from the recreated activity's edit fragment, not from the one that
        // existed before.
        return (SubsamplingScaleImageView) controller.get().getSupportFragmentManager().findFragmentByTag("editFragment")
                .getView().findViewById(R.id.croppedImageView);
    }

    /** Opens the edit screen on this file, as the crop step does. */
    void openEdit(String file) {
        // No shot is taken; the edit fragment is built directly, given "filepath" in the arguments
        // that newInstance created, and committed with commitNow so its view exists when the
        // method returns.
        controller = Robolectric.buildActivity(CameraActivity2.class, new Intent().putExtra("chosenpresentationid", id)).setup();
        EditImageFragment edit = EditImageFragment.newInstance("");
        edit.getArguments().putString("filepath", file);
        controller.get().getSupportFragmentManager().beginTransaction().replace(R.id.container, edit, "editFragment").commitNow();
    }

    @Test
    public void rotatingBeforeTheFirstPassStillShowsTheImage() {
        AtomicReference<Runnable> held = holdFirstPass();
        openEdit(System.getProperty("camera.image"));
        // The held first pass loads the unrotated photo, so the recreated screen must show its
        // full 640-pixel width.
        assertEquals(640, rotateDuring(held).getSWidth());
    }

    @Test
    public void aFailedEffectEndsTheWaitAndSaysSo() {
        // A file that was never written must close the processing dialog and show the
        // processing_error toast.
        openEdit(new File(App.getContext().getCacheDir(), "none.jpg").getPath());
        awaitProcessing(ShadowDialog.getLatestDialog());
        assertEquals(App.getContext().getString(R.string.processing_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rotatingDuringAnEffectStillAppliesIt() {
        TestSupport.skipSignIn();
        View screen = toEditScreen(CameraActivity2.class).getSupportFragmentManager().findFragmentByTag("editFragment").getView();
        // The height before rotating is kept; after recreation the new screen's width must equal
        // it, proving the quarter turn was applied.
        int height = ((SubsamplingScaleImageView) screen.findViewById(R.id.croppedImageView)).getSHeight();
        AtomicReference<Runnable> held = holdFirstPass();
        screen.findViewById(R.id.iv_rotate).performClick();
        ((AdapterView<?>) ShadowDialog.getLatestDialog().findViewById(com.cocosw.bottomsheet.R.id.bottom_sheet_gridview)).performItemClick(null, 1, 0);
        assertEquals(height, rotateDuring(held).getSWidth());
    }
}
