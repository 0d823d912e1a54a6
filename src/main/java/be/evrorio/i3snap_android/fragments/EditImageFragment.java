/*
 * Shows a photo decoded from a file path, lets the user re-render it with a filter, a rotation and
 * a signed color scale, and hands the result to the host activity to save. Each change from a
 * bottom sheet or the seek bar updates one setting field, shows a blocking progress dialog and
 * calls processImage. processImage starts again from the decoded bitmap cropped on a background
 * thread and puts the result, adjusted, into the zoomable view on the UI thread. The settings and
 * the view's zoom and pan survive recreation through the saved-state bundle, and the image is
 * re-rendered from them.
 */
package be.evrorio.i3snap_android.fragments;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import be.evrorio.i3snap_android.App;
import be.evrorio.i3snap_android.R;
import be.evrorio.i3snap_android.activities.CameraActivity2;
import be.evrorio.i3snap_android.activities.NewCameraActivity;
import be.evrorio.i3snap_android.helpers.I3ImageProcessor;

import bolts.Continuation;
import bolts.Task;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.cocosw.bottomsheet.BottomSheet;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.ImageViewState;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.google.gson.Gson;
import com.michaldrabik.tapbarmenulib.TapBarMenu;
import com.orhanobut.logger.Logger;
import com.pixplicity.easyprefs.library.Prefs;

import java.util.concurrent.Callable;

public class EditImageFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String BUNDLE_STATE = "ImageViewState";

    @Bind(R.id.fl_cropped_preview)
    FrameLayout fl_cropped_preview;
    @Bind(R.id.tapBarMenu)
    TapBarMenu tapBarMenu;
    @Bind(R.id.croppedImageView)
    SubsamplingScaleImageView croppedImageView;
    @Bind(R.id.iv_filter)
    ImageView iv_filter;
    @Bind(R.id.iv_rotate)
    ImageView iv_rotate;
    @Bind(R.id.iv_save_image)
    ImageView save_picture;
    @Bind(R.id.seek_colorscale)
    SeekBar seek_colorScale;

    BottomSheet rotations;
    BottomSheet filters;
    BottomSheet colors;
    I3ImageProcessor imageProcessor;
    MaterialDialog editingDialog;
    private Uri picUri;
    final int CAMERA_CAPTURE = 1;
    final int PIC_CROP = 2;
    private String mFilePath;
    private final int mMailCode = 999;
    private String mParam1;

    /**
     * The settings passed to postEffectProcess on every run; each is written by a menu, the seek
     * bar or a restore, and each is saved in onSaveInstanceState.
     */
    private float mColorScaled;
    private int mRotation = 0;
    private String mFilter = "text", mColor = "color";
    /**
     * True from the start of processImage until its result or failure is handled on the UI thread.
     */
    private boolean imageProcessing = false;
    /**
     * cropped is assigned only once, in onCreateView, from mFilePath; adjusted holds the latest
     * processed version, which save hands on.
     */
    private Bitmap cropped, adjusted;
    /**
     * Zoom and pan restored from saved state and passed with every new bitmap, so a re-render
     * keeps the restored view; null lets the view use its default.
     */
    ImageViewState imageViewState = null;

    public EditImageFragment() {
    }


    /**
     * Closes the progress dialog, then passes the current processed bitmap to the host. The host
     * must be a NewCameraActivity or a CameraActivity2, since any other activity fails the cast in
     * the else branch with a ClassCastException.
     */
    @OnClick(R.id.iv_save_image)
    public void save(){
        editingDialog.dismiss();

        if(getActivity() instanceof NewCameraActivity) ((NewCameraActivity) getActivity()).savePicture(adjusted);
        else ((CameraActivity2) getActivity()).savePicture(adjusted);
    }

    /**
     * Bound to the menu bar's own click, so tapping the bar opens it when closed and closes it
     * when open.
     */
    @OnClick(R.id.tapBarMenu)
    public void openEffects() {
        tapBarMenu.toggle();
    }

    /**
     * Only param1 goes into the arguments, but onCreateView also reads a "filepath" string from
     * the same bundle, so the creator must add it before the fragment's view is made.
     */
    public static EditImageFragment newInstance(String param1) {
        EditImageFragment fragment = new EditImageFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the system choose the orientation while editing; a rotation then recreates the
        // fragment, which is why the settings are saved and restored.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        Prefs.putString("jsonShapes", "");

        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
        }

        // The menu item id arrives as which. mRotation becomes an index from 0 to 3 in menu order:
        // for example, rotation_180 gives 2, and an unlisted id keeps the previous value. Every
        // choice, even the current one, shows the dialog and re-renders.
        rotations = new BottomSheet.Builder(getActivity(), R.style.BottomSheet_StyleDialog).title(R.string.rotations_title).sheet(R.menu.rotations).listener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case R.id.rotation_0:
                        mRotation = 0;
                        break;
                    case R.id.rotation_90:
                        mRotation = 1;
                        break;
                    case R.id.rotation_180:
                        mRotation = 2;
                        break;
                    case R.id.rotation_270:
                        mRotation = 3;
                        break;
                }

                editingDialog.show();
                processImage();
            }
        }).build();


        // original hides the seek bar, and shape or text show it, so its visibility tracks the
        // filter; onCreateView applies the same rule after a restore.
        filters = new BottomSheet.Builder(getActivity(), R.style.BottomSheet_StyleDialog).title(R.string.filter_title).sheet(R.menu.filters).listener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case R.id.filter_original:
                        mFilter = "original";
                        seek_colorScale.setVisibility(View.INVISIBLE);
                        break;
                    case R.id.filter_shape:
                        mFilter = "shape";
                        seek_colorScale.setVisibility(View.VISIBLE);
                        break;
                    case R.id.filter_text:
                        mFilter = "text";
                        seek_colorScale.setVisibility(View.VISIBLE);
                        break;
                }

                editingDialog.show();
                processImage();
            }
        }).build();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_image, container, false);
        ButterKnife.bind(this, view);

        // The dialog cannot be cancelled and shows an indeterminate spinner, which blocks input
        // until processImage or save dismisses it.
        editingDialog = new MaterialDialog.Builder(getActivity()).title(R.string.progress_processing_image).content(R.string.please_wait).theme(Theme.LIGHT).cancelable(false).progress(true, 0).build();

        // The root view takes focus so that its key listener receives the back key.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {

                    // Only react to the key-down event
                    if (event.getAction() != KeyEvent.ACTION_DOWN)
                        return true;
                    else {
                        // With the menu closed, back ends the whole activity. With it open, back
                        // only closes the menu, and the method falls through to return false, so
                        // the event is not marked consumed.
                        if (!tapBarMenu.isOpened()) {
                            getActivity().finish();
                            return true;
                        } else {
                            tapBarMenu.close();
                        }
                    }
                }
                return false;
            }
        });

        imageProcessor = new I3ImageProcessor();

        Gson gson = new Gson();

        // getArguments() must be non-null here and must hold "filepath"; decodeFile returns null
        // when the file cannot be decoded.
        mFilePath = getArguments().getString("filepath");

        BitmapFactory.Options myOptions = new BitmapFactory.Options();
        // ARGB_8888 decodes at four bytes per pixel, with full color and alpha.
        myOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;

        cropped = BitmapFactory.decodeFile(mFilePath, myOptions);

        if (savedInstanceState != null) {
            // "filter" is always saved; the view state (zoom and pan) only once an image was shown.
            if (savedInstanceState.containsKey("filter")) {
                // The processed bitmap is not saved (a photo is too large for the saved state), so
                // it is made again from cropped with the restored settings.
                imageViewState = (ImageViewState) savedInstanceState.getSerializable(BUNDLE_STATE);

                // Gives adjusted a bitmap before the background run replaces it.
                adjusted = cropped;
                mColorScaled = savedInstanceState.getFloat("mColorScaled");
                mFilter = savedInstanceState.getString("filter");
                mRotation = savedInstanceState.getInt("rotation");
                mColor = savedInstanceState.getString("color");

                Logger.d(imageProcessing + " " + mColorScaled + " " + mFilter + " " + mRotation + " " + mColor);

                editingDialog.show();
                processImage();
            }

            // Runs whether or not the bundle held settings; without them mFilter keeps its default
            // "text", which shows the bar.
            if(mFilter.equals("original")) seek_colorScale.setVisibility(View.INVISIBLE);
            else seek_colorScale.setVisibility(View.VISIBLE);

        } else {
            editingDialog.show();
            seek_colorScale.setVisibility(View.VISIBLE);
            adjusted = cropped;
            processImage();
        }


        seek_colorScale.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // The latest progress, kept between callbacks so that work starts only when the user
            // lifts the finger.
            int progressChanged = 0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                progressChanged = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Maps progress around a midpoint of 50 to a signed factor: 75 gives (75 - 50) /
                // 50 = 0.5, 50 gives 0 and 0 gives -1. Dividing by 50f makes the result floating
                // point rather than an integer.
                mColorScaled = (progressChanged - 50) / 50f;
                processImage();
                editingDialog.show();
                Logger.d("seek bar progress:" + mColorScaled);
            }
        });

        // Two separate instances of the same listener; each instance tells the icons apart by view
        // id.
        iv_filter.setOnClickListener(new EffectClickListener());
        iv_rotate.setOnClickListener(new EffectClickListener());

        return view;
    }

    /**
     * Opens the rotation or filter bottom sheet depending on which icon was tapped; both sheets
     * are built in onCreate, so they exist before any click.
     */
    public class EffectClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.iv_rotate)
                rotations.show();

            if (v.getId() == R.id.iv_filter)
                filters.show();
        }
    }

    /**
     * Runs postEffectProcess on a Bolts background thread with the current settings. Each run
     * starts again from cropped rather than from the last result, so the output follows only the
     * present filter, scale and rotation.
     */
    public void processImage() {
        imageProcessing = true;
        Task.callInBackground(new Callable<Bitmap>() {
            @Override
            public Bitmap call() throws Exception {
                adjusted = imageProcessor.postEffectProcess(cropped, mFilter, mColorScaled, mRotation);
                return adjusted;
            }
        }).continueWith(new Continuation<Bitmap, Object>() {
            // Runs on the UI thread executor because it touches views and the dialog. A failure
            // closes the dialog and shows a toast; a result replaces the shown image.
            @Override
            public Object then(Task<Bitmap> task) throws Exception {
                if (task.isFaulted()) {
                    imageProcessing = false;
                    editingDialog.dismiss();
                    Toast.makeText(App.getContext(), R.string.processing_error, Toast.LENGTH_LONG).show();
                }
                if (task.getResult() != null) {
                    // Passing imageViewState reapplies the saved zoom and pan.
                    // ImageSource.cachedBitmap tells the view the bitmap is held elsewhere, so the
                    // view does not recycle it.
                    croppedImageView.setImage(ImageSource.cachedBitmap(adjusted), imageViewState);
                    imageProcessing = false;
                    editingDialog.dismiss();
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // getState() is null until an image has loaded; without this key the restored image keeps
        // its default zoom and pan.
        if (croppedImageView.getState() != null) {
            outState.putSerializable(BUNDLE_STATE, croppedImageView.getState());
        }
        // These keys must match the ones read in onCreateView, where "filter" is the key tested to
        // decide whether to restore and re-render.
        outState.putString("filter", mFilter);
        outState.putString("color", mColor);
        outState.putFloat("mColorScaled", mColorScaled);
        outState.putInt("rotation", mRotation);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The dialog lives in the activity's window, which must not outlive it; a recreated view
        // shows its own while it processes again.
        editingDialog.dismiss();
    }
}
