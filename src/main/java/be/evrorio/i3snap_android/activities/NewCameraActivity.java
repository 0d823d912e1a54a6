/*
 * Runs a camera screen that captures one picture, passes its bytes to a crop step and then stores
 * the result as an image of a presentation. onCreate loads the presentation by an intent id and
 * attaches a CustomCameraFragment with a CameraHost. A shutter tap locks orientation, shows a
 * progress dialog and takes a picture that needs a byte array; CameraHost.saveImage then swaps in
 * a CropImageFragment. savePicture writes the bitmap as a JPEG to private storage and branches on
 * the skipped preference. One branch only adds the image to Realm; the other uploads it, updates
 * the board and then adds it. The shutter's clickable flag, the two dialogs, realm and
 * currentPresentation are shared by these steps.
 */
package be.evrorio.i3snap_android.activities;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import be.evrorio.i3snap_android.App;
import be.evrorio.i3snap_android.Managers.ConstantManager;
import be.evrorio.i3snap_android.Managers.RealmManager;
import be.evrorio.i3snap_android.Managers.RestClient;
import be.evrorio.i3snap_android.R;
import be.evrorio.i3snap_android.fragments.CropImageFragment;
import be.evrorio.i3snap_android.fragments.CustomCameraFragment;
import be.evrorio.i3snap_android.helpers.HelperLocal;
import be.evrorio.i3snap_android.helpers.Helper_General;
import be.evrorio.i3snap_android.models.Item;
import be.evrorio.i3snap_android.models.Keyword;
import be.evrorio.i3snap_android.models.Presentation;
import be.evrorio.i3snap_android.models.PresentationImage;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.commonsware.cwac.camera.PictureTransaction;
import com.commonsware.cwac.camera.SimpleCameraHost;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.orhanobut.logger.Logger;
import com.pixplicity.easyprefs.library.Prefs;

import io.realm.Realm;
import io.realm.RealmChangeListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

public class NewCameraActivity extends AppCompatActivity {

    static final String TAG = "NewCameraActivity";

    /**
     * Assigned in onCreate, either created fresh or found again by tag after recreation; the tap
     * handlers call it directly.
     */
    CustomCameraFragment cameraFragment;
    @Bind(R.id.ll_take_picture)
    LinearLayout imgTakePicture;
    /**
     * Presentation id read from the intent extra, 0 when the extra is absent; both updateBoard
     * calls send it as the board id.
     */
    private Long id;
    @Bind(R.id.fl_camera_holder)
    FrameLayout fl_camera_holder;

    /**
     * onBackPressed only reads and clears this flag; nothing in this class sets it to true.
     */
    public boolean previewShowing;
    /**
     * Realm object loaded in onCreate; every change to it below is made inside
     * realm.executeTransaction.
     */
    public Presentation currentPresentation;

    /**
     * Parsed from the upload response's item member; the later success callbacks read orig_url,
     * file_height and file_width from it.
     */
    Item currentItem;
    Realm realm;

    private Bitmap resized;

    String currentTag;

    int newWidth;
    int newHeight;

    ArrayList<String> skippedUuids;

    /**
     * Shown for the whole save path and dismissed on each of its endings, success or failure;
     * onPause also dismisses it together with the processing dialog.
     */
    MaterialDialog savingDialog;
    MaterialDialog processing_imageDialog;

    /**
     * Holds the stream of the last JPEG written by savePicture.
     */
    FileOutputStream fos;
    Bitmap original;
    Bitmap cropped;
    double scale;

    RealmChangeListener realmListener;

    private static final int AFBEELDINGTYPE_ALGEMEEN = 1;
    private static final int AFBEELDINGTYPE_SCHADE = 2;


    @OnClick(R.id.img_close)
    public void onClose(View view){
        finish();
    }

    /**
     * The shutter is disabled while focusing and CameraHost.onAutoFocus turns it back on, so a
     * picture is not requested mid-focus. Without auto focus the tap does nothing and the shutter
     * keeps its state.
     */
    @OnClick(R.id.fl_camera_holder)
    public void onCameraFocusTap(View view){
        if(cameraFragment.isAutoFocusAvailable()){
            imgTakePicture.setClickable(false);
            cameraFragment.autoFocus();
        }
    }

    /**
     * The shutter stays unclickable until CameraHost.saveImage re-enables it, so a second tap
     * cannot start a second transaction while one is running.
     */
    @OnClick(R.id.ll_take_picture)
    public void onCameraClick(){
        imgTakePicture.setClickable(false);
        //lock orientation
        setRequestedOrientation(Helper_General.getScreenOrientation(getWindowManager()));
        processing_imageDialog.show();
        PictureTransaction pictureTransaction = new PictureTransaction(cameraFragment.getCameraHost());
        // Without this, saveImage would not receive the raw JPEG bytes it passes to the crop
        // fragment.
        pictureTransaction.needByteArray(true);
        cameraFragment.takePicture(pictureTransaction);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_camera);
        ButterKnife.bind(this);

        DisplayMetrics displayMetrics = App.getContext().getResources().getDisplayMetrics();
        newWidth = displayMetrics.widthPixels;
        newHeight = displayMetrics.heightPixels;

        // One Realm instance for the activity's lifetime, used by every transaction in this class.
        realm = Realm.getInstance(App.getContext());
        // Non-cancelable with indeterminate progress, so the user cannot dismiss it while a
        // capture is being processed.
        processing_imageDialog = new MaterialDialog.Builder(NewCameraActivity.this)
                .title(R.string.progress_processing_image)
                .content(R.string.please_wait)
                .theme(Theme.LIGHT)
                .cancelable(false)
                .progress(true, 0)
                .build();

        savingDialog = new MaterialDialog.Builder(NewCameraActivity.this)
                .title(R.string.progress_dialog)
                .content(R.string.please_wait)
                .theme(Theme.LIGHT)
                .cancelable(false)
                .progress(true, 0)
                .build();

        // Falls back to 0 when the caller did not put the extra.
        id = getIntent().getLongExtra("chosenpresentationid", 0);
        currentPresentation = RealmManager.getPresentationById(id);
        skippedUuids = new ArrayList<>();

        // On first creation the fragment is made and added. After recreation the platform fragment
        // manager restores it, so it is found by its tag instead. A new CameraHost is set in both
        // branches because the inner class holds a reference to the activity instance that created
        // it.
        if (savedInstanceState == null) {
            cameraFragment = CustomCameraFragment.newInstance();
            cameraFragment.setCameraHost(new CameraHost(NewCameraActivity.this));

            // Uses the platform fragment manager, whereas saveImage uses the support manager for
            // the crop fragment.
            getFragmentManager().beginTransaction().replace(R.id.fl_camera_holder, cameraFragment, "cameraFragment").commit();
        } else {
            cameraFragment = (CustomCameraFragment) getFragmentManager().findFragmentByTag("cameraFragment");
            cameraFragment.setCameraHost(new CameraHost(NewCameraActivity.this));
        }


    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
        if(previewShowing){
            previewShowing = false;
            finish();
        }
    }

    @Override
    public void onPause() {
        // Dismissing here keeps no dialog showing on an activity that has left the foreground;
        // callbacks of a save still in flight dismiss them again, which is harmless.
        super.onPause();
        processing_imageDialog.dismiss();
        savingDialog.dismiss();
    }

    /**
     * Adapts the camera library to this screen: back camera only, single-shot mode, and shutter
     * control after focus, capture and failure.
     */
    class CameraHost extends SimpleCameraHost {
        public CameraHost(Context _ctxt) {
            super(_ctxt);
        }

        @Override
        protected boolean scanSavedImage() {
            return super.scanSavedImage();
        }

        @Override
        public void saveImage(PictureTransaction xact, byte[] data) {
            // Undoes the lock set by onCameraClick; the change is posted with runOnUiThread.
            NewCameraActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    imgTakePicture.setClickable(true);
                }
            });

            processing_imageDialog.dismiss();


            // Hands the captured bytes to the crop step, which replaces R.id.container;
            // orientation is freed after this, and savePicture locks it again when the cropped
            // bitmap is saved.
            CropImageFragment cropImageFragment = CropImageFragment.newInstance(data);
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction ft = manager.beginTransaction();
            ft.replace(R.id.container, cropImageFragment, "cropFragment");
            ft.commit();
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        }

        @Override
        public void onCameraFail(FailureReason reason) {
            super.onCameraFail(reason);
            Snackbar.make(findViewById(android.R.id.content), R.string.camera_error, Snackbar.LENGTH_LONG).show();
            imgTakePicture.setClickable(false);
        }

        @Override
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        public void onAutoFocus(boolean success, Camera camera) {
            super.onAutoFocus(success, camera);
            Logger.d("focusing done");
            imgTakePicture.setClickable(true);
        }

        @Override
        protected boolean useFrontFacingCamera() {
            return false;
        }

        @Override
        public boolean useSingleShotMode() {
            return true;
        }
    }

    /**
     * Spaces and slashes in the presentation name become dashes, so the name is a single file name
     * with no directory part. For example, "Site A/2" gives "Site-A-2- " followed by the
     * yyyy-MM-dd_HH-mm-ss stamp and ".jpg". With skipped false (the default) the picture is
     * uploaded; with skipped true it stays local.
     */
    public void savePicture(Bitmap thePicture) {
        try {
            String timeStamp = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new Date());
            String fileName = currentPresentation.getName().replace(" ", "-").replace("/", "-")  + "- " + timeStamp + ".jpg";

            fos = openFileOutput(fileName, Context.MODE_PRIVATE);
            // Quality 100 is the JPEG maximum; the file goes into the app's private files
            // directory, where getFileStreamPath finds it later.
            thePicture.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();
            // Locks orientation again for the duration of the save; each ending of the save frees
            // it.
            setRequestedOrientation(Helper_General.getScreenOrientation(getWindowManager()));

            if (!Prefs.getBoolean("skipped", false)) {
                processPictureAndUpdate(fileName, thePicture);
            } else {
                processPictureAndUpdateLocal(fileName, thePicture);
            }


        } catch (IOException e) {
            // On a write failure neither processing method runs and nothing is added to the
            // presentation; a snackbar tells the user.
            Log.e("PictureDemo", "Exception in photoCallback", e);
            Snackbar.make(findViewById(android.R.id.content), "The picture could not be saved", Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Records the picture only in Realm, with no network call. The id is "i3snap-" plus the
     * current millis, so 1234 gives "i3snap-1234", and the url is the local file name. The primary
     * colour is cached under the same id; if caching throws, the error is only printed and the
     * image is still added. The activity then closes.
     */
    public void processPictureAndUpdateLocal(final String filename, final Bitmap bitmap) {
        savingDialog.show();
        File file = getFileStreamPath(filename);
        TypedFile typedFile = new TypedFile("image/*", file);

        final long uniqueId = System.currentTimeMillis();
        final PresentationImage i = new PresentationImage();
        String id = "i3snap-" + String.valueOf(uniqueId);
        i.setId(id);
        try {
            HelperLocal.savePrimaryColorToSharedPref(id, bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        i.setUrl(filename);

        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // currentPresentation is Realm-managed, so the list change must happen inside this
                // transaction.
                currentPresentation.getPresentationImages().add(i);
            }
        });
        savingDialog.dismiss();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        finish();
    }

    /**
     * Puts back the content from before a failed upload or board update.
     */
    private void restoreContent(final String content) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                currentPresentation.setContent(content);
            }
        });
    }

    /**
     * Chains up to three network calls: upload the JPEG, push the board update, and, for a
     * presentation with a code, update mirroring. The image enters currentPresentation's Realm
     * list only after the board update succeeds. Every failure dismisses the saving dialog, frees
     * orientation and reports the error without finishing, so the user stays on the screen.
     */
    public void processPictureAndUpdate(final String filename, final Bitmap bitmap) {
        savingDialog.show();

        File file = getFileStreamPath(filename);

        TypedFile typedFile = new TypedFile("image/*", file);
        RestClient.getApiService(App.getContext()).uploadImage(typedFile, new retrofit.Callback<JsonElement>() {

            @Override
            public void success(final JsonElement s, Response response) {
                JsonObject o = s.getAsJsonObject();
                // An upload response without an item member goes to the else branch as a backend
                // storage error.
                if(o.has("item")){
                    currentItem = ConstantManager.buildGson().fromJson(o.get("item"), ConstantManager.ITEMTYPE);
                    // A separate list of the existing images plus the new one is used only to
                    // build the new content string. The Realm list itself is not changed until the
                    // board update succeeds.
                    List<PresentationImage> imageList = new ArrayList<PresentationImage>();
                    if(currentPresentation.getPresentationImages().size() != 0){
                        imageList.addAll(currentPresentation.getPresentationImages());
                    }

                    // This uniqueId is reused by the success callbacks, so the stored image gets
                    // the same id as the one written into the content.
                    final long uniqueId = System.currentTimeMillis();
                    final PresentationImage i = new PresentationImage();
                    i.setId("i3snap-" + String.valueOf(uniqueId));
                    i.setUrl(filename);
                    i.setRemoteUrl(currentItem.orig_url);
                    i.setFile_height(currentItem.file_height);
                    i.setFile_width(currentItem.file_width);
                    i.setShapes(Prefs.getString("jsonShapes", ""));

                    imageList.add(i);
                    final List<PresentationImage> finalImageList = imageList;
                    // Put back by the failure paths below, which leave the image out of the list.
                    final String previousContent = currentPresentation.getContent();
                    // Content is written to Realm before the server call because the empty-code
                    // branch sends currentPresentation.getContent().
                    realm.executeTransaction(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            currentPresentation.setContent(Helper_General.generateContent(finalImageList));
                        }
                    });

                    // The keywords are sent as plain strings with either board update.
                    List<String> keywordsArray = new ArrayList<>();
                    for (Keyword keyword : currentPresentation.getKeywords()) {
                        keywordsArray.add(keyword.getKeyword());
                    }

                    //Thumbnail logic
                    if (currentPresentation.getPresentationImages().size() == 0) {
                        Helper_General.setThumbnail(filename, currentPresentation);
                    } else {
                        Helper_General.setThumbnail(currentPresentation);
                    }

                    // An empty code selects the updateBoard overload that also sends content; a
                    // non-empty code uses the overload without content and then updates mirroring.
                    if (currentPresentation.getCode().equals("")) {
                        RestClient.getApiService(App.getContext()).updateBoard(id, currentPresentation.getContent(), currentPresentation.getThumbnail(), keywordsArray, new retrofit.Callback<JsonElement>() {
                            @Override
                            public void success(JsonElement removePresentationResult, Response response) {
                                Logger.d("realm!!!");
                                // Rebuilt with the same uniqueId as the image used for the
                                // content; on this path the primary colour is also cached under
                                // that id.
                                final PresentationImage i = new PresentationImage();
                                String id = "i3snap-" + String.valueOf(uniqueId);

                                i.setId(id);
                                try {
                                    HelperLocal.savePrimaryColorToSharedPref(id, bitmap);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                i.setUrl(filename);
                                i.setRemoteUrl(currentItem.orig_url);
                                i.setFile_height(currentItem.file_height);
                                i.setFile_width(currentItem.file_width);
                                i.setShapes(Prefs.getString("jsonShapes", ""));

                                realm.executeTransaction(new Realm.Transaction() {
                                    @Override
                                    public void execute(Realm realm) {
                                        Logger.d("adding " + i.getId());
                                        currentPresentation.getPresentationImages().add(i);
                                    }
                                });
                                savingDialog.dismiss();

                                // A leftover cropped.jpg is deleted once the image is stored. The
                                // check uses the full path, while deleteFile takes only the bare
                                // name within the files directory.
                                String cropPath = App.getContext().getFilesDir() + "/cropped.jpg";
                                File cropFile = new File(cropPath);
                                if(cropFile.exists()){
                                    deleteFile("cropped.jpg");
                                }

                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                                finish();
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                // The board was not updated, so the content written before the
                                // call is put back; the image was never added to the Realm list.
                                restoreContent(previousContent);
                                savingDialog.dismiss();
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                                ConstantManager.processError(NewCameraActivity.this, error);
                                Logger.d(error.getMessage());
                            }
                        });

                    } else {
                        RestClient.getApiService(App.getContext()).updateBoard(id, currentPresentation.getThumbnail(), keywordsArray, new retrofit.Callback<JsonElement>() {
                            @Override
                            public void success(JsonElement removePresentationResult, Response response) {
                                Logger.d("realm!!!");
                                final PresentationImage i = new PresentationImage();
                                String id = "i3snap-" + String.valueOf(uniqueId);

                                i.setId(id);
                                try {
                                    HelperLocal.savePrimaryColorToSharedPref(id, bitmap);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                i.setUrl(filename);
                                i.setRemoteUrl(currentItem.orig_url);
                                i.setFile_height(currentItem.file_height);
                                i.setFile_width(currentItem.file_width);
                                i.setShapes(Prefs.getString("jsonShapes", ""));

                                realm.executeTransaction(new Realm.Transaction() {
                                    @Override
                                    public void execute(Realm realm) {
                                        currentPresentation.getPresentationImages().add(i);
                                    }
                                });

                                // Index of the image just added, which is last in the list; the
                                // failure callback removes exactly this index. For example, with 3
                                // earlier images the new one is at 3, and pos = 4 - 1 = 3.
                                final int pos = currentPresentation.getPresentationImages().size() - 1;
                                Helper_General.updateMirroring(currentPresentation, currentPresentation.getPresentationImages().get(pos), null, currentPresentation.getPresentationImages(),
                                        new retrofit.Callback<JsonElement>() {
                                            @Override
                                            public void success(JsonElement jsonElement, Response response) {
                                                Logger.d(currentPresentation.getCode() + " werd geupdate");
                                                savingDialog.dismiss();

                                                String cropPath = App.getContext().getFilesDir() + "/cropped.jpg";
                                                File cropFile = new File(cropPath);
                                                if(cropFile.exists()){
                                                    deleteFile("cropped.jpg");
                                                }

                                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                                                finish();
                                            }

                                            @Override
                                            public void failure(RetrofitError error) {
                                                Logger.d(error.getMessage());
                                                ConstantManager.processError(NewCameraActivity.this, error);
                                                // sync failed, so the image that was just added is removed again, and
                                                // out of the content too
                                                realm.executeTransaction(new Realm.Transaction() {
                                                    @Override
                                                    public void execute(Realm realm) {
                                                        currentPresentation.getPresentationImages().remove(pos);
                                                        currentPresentation.setContent(previousContent);
                                                        savingDialog.dismiss();
                                                    }
                                                });
                                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                                            }
                                        });
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                // Same rollback as in the empty-code branch: content is restored
                                // and the image list is unchanged.
                                restoreContent(previousContent);
                                savingDialog.dismiss();
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                                ConstantManager.processError(NewCameraActivity.this, error);
                                Logger.d(error.getMessage());
                            }
                        });
                    }
                } else {
                    // The upload returned no item, and nothing has been written to Realm yet, so
                    // only the dialog, orientation and a message are handled.
                    savingDialog.dismiss();
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                    Snackbar.make(findViewById(android.R.id.content), "Storage error in the backend", Snackbar.LENGTH_LONG).show();
                }
            }


            @Override
            public void failure(RetrofitError error) {
                // Nothing has been written to Realm on this path; the JPEG written by savePicture
                // stays in private storage.
                savingDialog.dismiss();
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                ConstantManager.processError(NewCameraActivity.this, error);
                Logger.d(error.getMessage());

            }


        });
    }
}
