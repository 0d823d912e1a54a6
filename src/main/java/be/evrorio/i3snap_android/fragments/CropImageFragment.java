/*
 * Shows a camera photo with the outline of the board found in it, and crops that board on request.
 * onCreate puts the JPEG argument into photo.jpg in the cache; onCreateView then decodes it, lets
 * I3ImageProcessor find the quad and shows a downsampled copy, all in a background Bolts task with
 * the UI continuing on the main thread. The fields photo and quad, set in that task, are what
 * showOutline draws and what cropImage cuts out, so the crop button only works after that task
 * succeeded. The crop result goes to EditImageFragment by file path.
 */
package be.evrorio.i3snap_android.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import be.evrorio.i3snap_android.R;
import be.evrorio.i3snap_android.helpers.I3ImageProcessor;
import be.evrorio.i3snap_android.models.AGKQuad;

import bolts.Continuation;
import bolts.Task;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/**
 * Shows the photo taken by a camera screen with the board found in it. The crop button cuts the board
 * out (perspective), writes it to cropped.jpg in the files directory and opens EditImageFragment on it.
 */
public class CropImageFragment extends Fragment {

    /**
     * The photo view, crop button and progress dialog are set in onCreateView and used by the task
     * continuations.
     */
    ImageView iv_photo;
    Button btn_crop;
    MaterialDialog processingDialog;

    I3ImageProcessor imageProcessor;
    // The photo lives in a file so that a large JPEG is not kept in the saved state.
    File photoFile;
    /**
     * Full-size decode of photoFile; the displayed bitmap is a separate, smaller copy.
     */
    Bitmap photo;
    /**
     * Board corners from processImage, used both to draw the outline and to crop.
     */
    AGKQuad quad;

    public static CropImageFragment newInstance(byte[] jpeg) {
        CropImageFragment fragment = new CropImageFragment();
        Bundle args = new Bundle();
        args.putByteArray("jpeg", jpeg);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        photoFile = new File(getActivity().getCacheDir(), "photo.jpg");
        // Present only on first creation; after removal, a recreated fragment reuses the existing
        // photo.jpg.
        byte[] jpeg = getArguments().getByteArray("jpeg");
        if (jpeg != null) {
            try (FileOutputStream fos = new FileOutputStream(photoFile)) {
                fos.write(jpeg);
            } catch (Exception e) {
                Logger.e(e, "writing the photo");
            }
            // Removing the bytes keeps them out of the arguments the fragment keeps and saves.
            getArguments().remove("jpeg");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_crop_image, container, false);
        iv_photo = (ImageView) view.findViewById(R.id.iv_photo);
        btn_crop = (Button) view.findViewById(R.id.btn_crop);
        // Not cancelable, so the user waits for the background work to finish.
        processingDialog = new MaterialDialog.Builder(getActivity()).title(R.string.progress_processing_image).content(R.string.please_wait).theme(Theme.LIGHT).cancelable(false).progress(true, 0).build();
        imageProcessor = new I3ImageProcessor();

        btn_crop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropImage();
            }
        });

        processingDialog.show();
        Task.callInBackground(new Callable<Bitmap>() {
            @Override
            public Bitmap call() throws Exception {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                // If the file cannot be decoded, photo is null and the following calls throw,
                // which faults the task.
                photo = BitmapFactory.decodeFile(photoFile.getPath(), options);
                // Without a board in it, the whole photo is the quad.
                quad = imageProcessor.processImage(photo);
                // A smaller copy for the screen (the view shows at most about 2048 pixels a side).
                options.inSampleSize = Math.max(1, Math.max(photo.getWidth(), photo.getHeight()) / 2048);
                return BitmapFactory.decodeFile(photoFile.getPath(), options);
            }
        }).continueWith(new Continuation<Bitmap, Object>() {
            @Override
            public Object then(Task<Bitmap> task) throws Exception {
                processingDialog.dismiss();
                if (task.isFaulted()) {
                    Logger.e(task.getError(), "finding the board");
                    Snackbar.make(iv_photo, R.string.crop_error, Snackbar.LENGTH_LONG).show();
                    return null;
                }
                iv_photo.setImageBitmap(task.getResult());
                // Posted so that it runs after layout, when the view has its real width and
                // height.
                iv_photo.post(new Runnable() {
                    @Override
                    public void run() {
                        showOutline();
                    }
                });
                // The only place the button is enabled, after photo and quad are set.
                btn_crop.setEnabled(true);
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);

        return view;
    }

    /**
     * Draws the found board over the photo, which the view shows scaled to fit and centred.
     */
    void showOutline() {
        int width = iv_photo.getWidth(), height = iv_photo.getHeight();
        // Fit-centre scale: a 4000x3000 photo in a 1080x1920 view gives ratio min(0.27, 0.64) =
        // 0.27, offsetLeft 0 and offsetTop (1920 - 810) / 2 = 555.
        double ratio = Math.min(width / (double) photo.getWidth(), height / (double) photo.getHeight());
        float offsetLeft = (float) (width - photo.getWidth() * ratio) / 2;
        float offsetTop = (float) (height - photo.getHeight() * ratio) / 2;

        // The path is built between convertCoordinates and inverseCoordinates with the same ratio
        // and offsets, so quad is passed through both calls before cropImage uses it.
        quad.convertCoordinates(ratio, ratio, offsetLeft, offsetTop);
        Path path = new Path();
        path.moveTo((float) quad.tl.x, (float) quad.tl.y);
        path.lineTo((float) quad.tr.x, (float) quad.tr.y);
        path.lineTo((float) quad.br.x, (float) quad.br.y);
        path.lineTo((float) quad.bl.x, (float) quad.bl.y);
        path.close();
        quad.inverseCoordinates(ratio, ratio, offsetLeft, offsetTop);

        // The shape is sized to the whole view so path coordinates are in view pixels.
        ShapeDrawable outline = new ShapeDrawable(new PathShape(path, width, height));
        outline.getPaint().setStyle(Paint.Style.STROKE);
        // 4 dp, converted to pixels with the screen density.
        outline.getPaint().setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        outline.getPaint().setColor(getResources().getColor(R.color.accent));
        outline.setBounds(0, 0, width, height);
        // Clears any earlier outline before adding the new one, so repeated calls leave one
        // outline.
        iv_photo.getOverlay().clear();
        iv_photo.getOverlay().add(outline);
    }

    /**
     * Crops the board out of the full-size photo and continues with EditImageFragment.
     */
    public void cropImage() {
        // Disabled so a second tap cannot start a second crop while this one runs.
        btn_crop.setEnabled(false);
        processingDialog.show();
        // The application context stays valid in the background task even if the activity goes
        // away.
        final Context context = getActivity().getApplicationContext();
        Task.callInBackground(new Callable<String>() {
            @Override
            public String call() throws Exception {
                // Crops the full-size photo, not the displayed downsampled copy.
                Bitmap cropped = imageProcessor.cropImage(photo, quad);
                FileOutputStream fos = context.openFileOutput("cropped.jpg", Context.MODE_PRIVATE);
                // Quality 100 is the highest JPEG quality.
                cropped.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.close();
                // The same file openFileOutput wrote, as an absolute path.
                return context.getFilesDir() + "/cropped.jpg";
            }
        }).continueWith(new Continuation<String, Object>() {
            @Override
            public Object then(Task<String> task) throws Exception {
                processingDialog.dismiss();
                if (task.isFaulted()) {
                    Logger.e(task.getError(), "cropping");
                    // The button is re-enabled so the user can try again.
                    btn_crop.setEnabled(true);
                    Snackbar.make(iv_photo, R.string.crop_error, Snackbar.LENGTH_LONG).show();
                    return null;
                }
                EditImageFragment editImageFragment = EditImageFragment.newInstance(task.getResult());
                editImageFragment.getArguments().putString("filepath", task.getResult());
                // Replaced without a back-stack entry.
                getFragmentManager().beginTransaction().replace(R.id.container, editImageFragment, "editFragment").commit();
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }
}
