/*
 * Captures a photo, hands it to a crop fragment, then stores a bitmap against the presentation
 * whose id came in the launching intent. A tap on the capture view locks the orientation, shows a
 * progress dialog and triggers takePicture. The camera callback's onPictureTaken then uses a
 * lazily created background handler thread to swap in CropImageFragment with the raw bytes.
 * savePicture writes a bitmap to private storage and then either records it only in Realm, or
 * uploads it and updates the remote board before adding the image locally. The Realm instance,
 * currentPresentation and the two dialogs are set up in onCreate, and every later path uses them
 * without a null check.
 */
package be.evrorio.i3snap_android.activities;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import be.evrorio.i3snap_android.App;
import be.evrorio.i3snap_android.Managers.ConstantManager;
import be.evrorio.i3snap_android.Managers.RealmManager;
import be.evrorio.i3snap_android.Managers.RestClient;
import be.evrorio.i3snap_android.R;
import be.evrorio.i3snap_android.fragments.CropImageFragment;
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
import com.google.android.cameraview.CameraView;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.orhanobut.logger.Logger;
import com.pixplicity.easyprefs.library.Prefs;

import io.realm.Realm;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

public class CameraActivity2 extends AppCompatActivity  {

    @Bind(R.id.camera)
    CameraView cameraView;
    @Bind(R.id.ll_take_picture)
    LinearLayout imgTakePicture;

    /**
     * Created on first use by getBackgroundHandler and quit in onDestroy; null means no background
     * thread is running.
     */
    private Handler mBackgroundHandler;

    Bitmap cropped;
    Bitmap original;


    double scale;

    /**
     * Screen size in pixels, read once in onCreate from the application's display metrics.
     */
    int newWidth;
    int newHeight;

    /**
     * Opened once in onCreate and used for every write to currentPresentation; changes to managed
     * Realm objects have to happen inside executeTransaction, which is why each write below is
     * wrapped in one.
     */
    Realm realm;
    /**
     * Looked up in onCreate from the intent id; both save paths read and change it without a null
     * check.
     */
    public Presentation currentPresentation;
    public boolean previewShowing;

    /**
     * Filled from the upload response's "item" object; its orig_url and file height and width are
     * copied into each new PresentationImage.
     */
    Item currentItem;

    /**
     * Both are non-cancelable indeterminate spinners built in onCreate; the first covers the
     * capture-to-crop step and the second covers saving.
     */
    MaterialDialog savingDialog, processing_imageDialog;

    FileOutputStream fos;
    /**
     * Presentation id from the "chosenpresentationid" intent extra, 0 when the extra is absent; it
     * is also sent as the board id to updateBoard.
     */
    private Long id;

    ArrayList<String> skippedUuids;


    /**
     * Registered on the camera view in onCreate, before the camera is started in onResume.
     */
    private CameraView.Callback mCallback
            = new CameraView.Callback() {

        @Override
        public void onCameraOpened(CameraView cameraView) {
            Log.d("cameractivity", "onCameraOpened");
        }

        @Override
        public void onCameraClosed(CameraView cameraView) {
            Log.d("camera activity", "onCameraClosed");
        }

        @Override
        public void onPictureTaken(CameraView cameraView, final byte[] data) {
            Logger.d("camera activity", "onPictureTaken " + data.length);
            // The crop fragment is built from the raw capture bytes on the background thread.
            // Re-enabling the capture view is posted back to the UI thread, because Android views
            // may only be touched there.
            getBackgroundHandler().post(new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            imgTakePicture.setClickable(true);
                        }
                    });
                    // Closes the spinner opened in onCameraClick.
                    processing_imageDialog.dismiss();
                    CropImageFragment cropImageFragment = CropImageFragment.newInstance(data);

                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    // Replaces whatever the container holds with the crop fragment under the tag
                    // "cropFragment", so a later lookup by that tag finds it.
                    fragmentTransaction.replace(
                            R.id.container,
                            cropImageFragment,
                            "cropFragment");

                    fragmentTransaction.commit();

                    // Releases the orientation lock set in onCameraClick now that the capture has
                    // finished.
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);

                }

            });

        }

    };


    @OnClick(R.id.img_close)
    public void onClose(View v) {
        finish();
    }


    /**
     * Disables the capture view until onPictureTaken re-enables it, so repeated taps cannot start
     * a second capture. The screen is also pinned to its current orientation so that a rotation
     * cannot recreate the activity while the picture is being taken.
     */
    @OnClick(R.id.ll_take_picture)
    public void onCameraClick() {
        imgTakePicture.setClickable(false);
        int rotation = Helper_General.getScreenOrientation(getWindowManager()); //gets the screen rotation (landscape,portrait) as a screen orientation
        setRequestedOrientation(rotation); //sets the screen to the given rotation
        processing_imageDialog.show();
        if (cameraView != null) {
            cameraView.takePicture();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_camera2);

        // Binding has to come before addCallback and before anything else that touches cameraView
        // or imgTakePicture, since those fields are null until then.
        ButterKnife.bind(this);

        if (cameraView != null) {
            cameraView.addCallback(mCallback);

        }



        DisplayMetrics dm = App.getContext().getResources().getDisplayMetrics();

        newWidth = dm.widthPixels;
        newHeight = dm.heightPixels;
        // This single instance is used for all transactions in this activity.
        realm = Realm.getInstance(App.getContext());
        processing_imageDialog = new MaterialDialog.Builder(CameraActivity2.this)
                .title(R.string.progress_processing_image)
                .content(R.string.please_wait)
                .theme(Theme.LIGHT)
                .cancelable(false)
                .progress(true, 0)
                .build();

        savingDialog = new MaterialDialog.Builder(CameraActivity2.this)
                .title(R.string.progress_dialog)
                .content(R.string.please_wait)
                .theme(Theme.LIGHT)
                .cancelable(false)
                .progress(true, 0)
                .build();
        // With no extra the id is 0, and RealmManager is asked for presentation 0.
        id = getIntent().getLongExtra("chosenpresentationid", 0);
        currentPresentation = RealmManager.getPresentationById(id);
        skippedUuids = new ArrayList<>();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera is started on resume and stopped on pause, so it is held only while the
        // activity is in the foreground.
        cameraView.start();
    }

    @Override
    protected void onPause() {
        cameraView.stop();
        super.onPause();
    }
    /**
     * Writes the bitmap as a quality-100 JPEG into app-private storage, then branches on the
     * "skipped" preference. When it is false, which is also the default, the file is uploaded
     * through processPictureAndUpdate; when it is true, the file is kept only in Realm through
     * processPictureAndUpdateLocal.
     */
    public void savePicture(Bitmap bytes) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
                String strDate = sdf.format(new Date());

                // Spaces and slashes become dashes because openFileOutput rejects names that
                // contain a path separator. For example, a presentation named "Trip 1/A" gives
                // "Trip-1-A- " followed by the formatted timestamp and ".jpg".
                String fileName = currentPresentation.getName().replace(" ","-").replace("/","-") + "- " + strDate + ".jpg";
                    // MODE_PRIVATE overwrites any file with the same name; two saves from the same
                    // presentation within one second would produce the same name.
                    fos = openFileOutput(fileName, Context.MODE_PRIVATE);
                    bytes.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.close();


                // The orientation is pinned again for the length of the save; each save path
                // unlocks it with FULL_SENSOR when it ends.
                int rotation = Helper_General.getScreenOrientation(getWindowManager()); //gets the screen rotation (landscape,portrait) as a screen orientation
                setRequestedOrientation(rotation); //sets the screen to the given rotation

                if(!Prefs.getBoolean("skipped",false)){
                    processPictureAndUpdate(fileName,bytes);
                }
                else{
                    processPictureAndUpdateLocal(fileName,bytes);
                }


            } catch (IOException e) {
                // Only IOException from opening, writing or closing the file is caught here. In
                // that case the user sees a snackbar and nothing reaches Realm or the server.
                Log.e("PictureDemo", "Exception in photoCallback", e);
                Snackbar.make(findViewById(android.R.id.content), "The picture could not be saved", Snackbar.LENGTH_LONG).show();
            }
    }


    /**
     * quitSafely lets messages already queued run before the thread ends, but it exists only from
     * API 18, so older devices fall back to quit, which drops pending messages. Nulling the field
     * lets getBackgroundHandler start a fresh thread if it is asked again.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBackgroundHandler != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                mBackgroundHandler.getLooper().quitSafely();
            } else {
                mBackgroundHandler.getLooper().quit();
            }
            mBackgroundHandler = null;
        }
    }

    /**
     * The thread and handler are created on the first call only; every later call reuses them
     * until onDestroy clears the field.
     */
    private Handler getBackgroundHandler() {
        if (mBackgroundHandler == null) {
            HandlerThread thread = new HandlerThread("background");
            thread.start();
            mBackgroundHandler = new Handler(thread.getLooper());
        }
        return mBackgroundHandler;
    }
    /**
     * Stores the picture with no network call. A new PresentationImage gets the id "i3snap-" plus
     * the current millisecond time and the local file name as its url. It is appended to the
     * presentation in a Realm transaction, and then the activity closes.
     */
    public void processPictureAndUpdateLocal(String fileName, Bitmap bytes) {
        savingDialog.show();
        File imgFile2 = getFileStreamPath(fileName);
        TypedFile image = new TypedFile("image/*", imgFile2);

        // The id is built from the clock; for example, a reading of 12345 gives "i3snap-12345".
        final Long temp = System.currentTimeMillis();
        final PresentationImage image2 = new PresentationImage();
        String id= "i3snap-" + temp;
        image2.setId(id);

        // A failure to save the primary colour is only printed; the image is still stored.
        try {
            HelperLocal.savePrimaryColorToSharedPref(id,bytes);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The url holds the bare private-storage file name, which getFileStreamPath resolves back
        // to the file.
        image2.setUrl(fileName);
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                currentPresentation.getPresentationImages().add(image2);
            }

        });

            savingDialog.dismiss();
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR); //allows the user to rotate the screen again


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
     * Chains up to three requests: uploadImage, then updateBoard, then updateMirroring for
     * presentations with a non-empty code. The Realm content is rewritten before updateBoard so
     * that the new content is what gets sent. Every failure path dismisses the saving dialog,
     * unlocks the orientation and reports the error through ConstantManager. The failures after
     * the rewrite also put back the earlier content.
     */
    public void processPictureAndUpdate(final String fileName, final Bitmap bitmap) {
        savingDialog.show();
        File imgFile2 = getFileStreamPath(fileName);
        TypedFile image = new TypedFile("image/*", imgFile2);

        // The upload comes first; nothing is written to Realm until it succeeds and the response
        // contains an "item".
        RestClient.getApiService(App.getContext()).uploadImage(image, new Callback<JsonElement>() {
            @Override
            public void success(JsonElement jsonElement, Response response) {
                JsonObject jsonObject = jsonElement.getAsJsonObject();
                if (jsonObject.has("item")) {
                    JsonElement element = jsonObject.get("item");
                    Gson gson = ConstantManager.buildGson();
                    currentItem = gson.fromJson(element, ConstantManager.ITEMTYPE);

                    // images is a plain copy of the managed list plus the new image, used only to
                    // build the content string. The managed list itself is not changed until
                    // updateBoard succeeds.
                    final List<PresentationImage> images = new ArrayList<>();
                    if (currentPresentation.getPresentationImages().size() != 0) {
                        images.addAll(currentPresentation.getPresentationImages());
                    }

                    final Long temp = System.currentTimeMillis();
                    final PresentationImage image = new PresentationImage();

                    image.setId("i3snap-" + temp);
                    image.setUrl(fileName);
                    image.setRemoteUrl(currentItem.orig_url);
                    image.setFile_height(currentItem.file_height);
                    image.setFile_width(currentItem.file_width);
                    // Shapes come from the "jsonShapes" preference and are an empty string when it
                    // is unset.
                    image.setShapes(Prefs.getString("jsonShapes", ""));

                    images.add(image);
                    // Put back by the failure paths below, which leave the image out of the list.
                    final String previousContent = currentPresentation.getContent();
                    realm.executeTransaction(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            currentPresentation.setContent(Helper_General.generateContent(images));
                        }
                    });

                    // The keyword strings are copied into a plain list, which is what updateBoard
                    // is given.
                    List<String> trefwoorden = new ArrayList<>();
                    for (Keyword keyword : currentPresentation.getKeywords()) {
                        trefwoorden.add(keyword.getKeyword());
                    }

                    // The managed image list does not yet contain the new image here. For a
                    // presentation with no earlier images, the new file name is passed as the
                    // thumbnail source; otherwise the one-argument overload works from the
                    // presentation alone.
                    if (currentPresentation.getPresentationImages().size() == 0) {
                        Helper_General.setThumbnail(fileName,currentPresentation);
                    } else {
                        Helper_General.setThumbnail(currentPresentation);
                    }

                    // An empty code sends the generated content together with the thumbnail and
                    // keywords. A non-empty code uses the overload without content and then adds a
                    // mirroring update.
                    if(currentPresentation.getCode().equals("")){
                        RestClient.getApiService(App.getContext()).updateBoard(id, currentPresentation.getContent(), currentPresentation.getThumbnail(), trefwoorden,  new Callback<JsonElement>() {
                            @Override
                            public void success(JsonElement jsonElement, Response response) {

                                    Logger.d("realm!!!");
                                    // The stored image is built fresh with the same "i3snap-"+temp
                                    // id and the same fields as the one used for the content
                                    // string, so both refer to the same id.
                                    final PresentationImage image2 = new PresentationImage();
                                    image2.setId("i3snap-" + temp);

                                    try {
                                        HelperLocal.savePrimaryColorToSharedPref("i3snap-" + temp,bitmap);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    image2.setUrl(fileName);
                                    image2.setRemoteUrl(currentItem.orig_url);
                                    image2.setFile_height(currentItem.file_height);
                                    image2.setFile_width(currentItem.file_width);
                                    image2.setShapes(Prefs.getString("jsonShapes", ""));

                                    realm.executeTransaction(new Realm.Transaction() {
                                        @Override
                                        public void execute(Realm realm) {
                                            Logger.d("adding " + image2.getId());
                                            currentPresentation.getPresentationImages().add(image2);
                                        }
                                    });

                                    savingDialog.dismiss();
                                    // The temporary cropped.jpg in the files directory is removed
                                    // only after a save has fully succeeded.
                                    File cropFile = new File(App.getContext().getFilesDir() + "/cropped.jpg");
                                    if(cropFile.exists()){
                                        deleteFile("cropped.jpg");
                                    }
                                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR); //allows the user to rotate the screen again
                                    finish();

                            }

                            @Override
                            public void failure(RetrofitError error) {
                                // The image was never added to the managed list on this path, so
                                // only the content has to be put back.
                                restoreContent(previousContent);
                                savingDialog.dismiss();
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR); //allows the user to rotate the screen again
                                ConstantManager.processError(CameraActivity2.this, error);
                                Logger.d(error.getMessage());
                            }
                        });
                    }
                    else{
                        RestClient.getApiService(App.getContext()).updateBoard(id, currentPresentation.getThumbnail(), trefwoorden,  new Callback<JsonElement>() {
                                    @Override
                                    public void success(JsonElement jsonElement, Response response) {

                                                Logger.d("realm!!!");
                                                final PresentationImage image2 = new PresentationImage();
                                                image2.setId("i3snap-" + temp);

                                                try {
                                                    HelperLocal.savePrimaryColorToSharedPref("i3snap-" + temp,bitmap);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }

                                                image2.setUrl(fileName);
                                                image2.setRemoteUrl(currentItem.orig_url);
                                                image2.setFile_height(currentItem.file_height);
                                                image2.setFile_width(currentItem.file_width);
                                                image2.setShapes(Prefs.getString("jsonShapes", ""));

                                                realm.executeTransaction(new Realm.Transaction() {
                                                    @Override
                                                    public void execute(Realm realm) {
                                                        currentPresentation.getPresentationImages().add(image2);
                                                    }
                                                });
                                        // Index of the image just appended, used both to send it
                                        // to updateMirroring and to remove it again if mirroring
                                        // fails. For example, with two earlier images the new one
                                        // sits at index 2.
                                        final int position = currentPresentation.getPresentationImages().size() - 1;
                                        Helper_General.updateMirroring(currentPresentation, currentPresentation.getPresentationImages().get(position), null, currentPresentation.getPresentationImages(), new Callback<JsonElement>() {
                                            @Override
                                            public void success(JsonElement jsonElement, Response response) {
                                                Logger.d(currentPresentation.getCode() + " werd geupdate");

                                                savingDialog.dismiss();
                                                File cropFile = new File(App.getContext().getFilesDir() + "/cropped.jpg");
                                                if(cropFile.exists()){
                                                    deleteFile("cropped.jpg");
                                                }
                                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR); //allows the user to rotate the screen again


                                                finish();
                                            }

                                            @Override
                                            public void failure(RetrofitError error) {
                                                Logger.d(error.getMessage());
                                                ConstantManager.processError(CameraActivity2.this, error);
                                                // A mirroring failure undoes both local changes in
                                                // one transaction: the appended image and the
                                                // content rewrite.
                                                realm.executeTransaction(new Realm.Transaction() {
                                                    @Override
                                                    public void execute(Realm realm) {
                                                        currentPresentation.getPresentationImages().remove(position);
                                                        currentPresentation.setContent(previousContent);
                                                        savingDialog.dismiss();
                                                    }
                                                });
                                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR); //allows the user to rotate the screen again
                                            }
                                        });
                                    }

                                    @Override
                                    public void failure(RetrofitError error) {
                                        restoreContent(previousContent);
                                        savingDialog.dismiss();
                                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR); //allows the user to rotate the screen again
                                        ConstantManager.processError(CameraActivity2.this, error);
                                        Logger.d(error.getMessage());
                                    }

                        });

                    }


                } else {
                    // A response without "item" leaves Realm untouched and keeps the activity open
                    // so the user stays on this screen.
                    savingDialog.dismiss();
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR); //allows the user to rotate the screen again
                    Snackbar.make(findViewById(android.R.id.content), "Storage error in the backend", Snackbar.LENGTH_LONG).show();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // When the upload itself fails, no Realm change has been made, so only the UI
                // state is reset.
                savingDialog.dismiss();
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR); //allows the user to rotate the screen again
                ConstantManager.processError(CameraActivity2.this, error);
                Logger.d(error.getMessage());
            }


        });

    }


}
