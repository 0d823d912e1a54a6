/*
 * Shows the images of one stored presentation in a list and offers actions on that presentation.
 * onCreateView reads the presentation id and name from the arguments and loads the presentation
 * through RealmManager. It then collects the email of each person, builds the adapter with tap and
 * drag handling, and wires two buttons to camera screens. onResume hands the presentation's images
 * to the adapter and toggles the empty message. The camera methods go through Let's permission
 * aspect, which runs their bodies via the two closure classes. The menu shares, exports images or
 * a PDF by mail, turns on edit mode, or opens keyword editing, and the editable flag decides
 * whether a tap opens the image viewer.
 */
package be.evrorio.i3snap_android.fragments;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import be.evrorio.i3snap_android.App;
import be.evrorio.i3snap_android.Managers.RealmManager;
import be.evrorio.i3snap_android.R;
import be.evrorio.i3snap_android.activities.CameraActivity2;
import be.evrorio.i3snap_android.activities.MainActivity;
import be.evrorio.i3snap_android.activities.NewCameraActivity;
import be.evrorio.i3snap_android.adapters.PresentationImageAdapter;
import be.evrorio.i3snap_android.helpers.OnStartDragListener;
import be.evrorio.i3snap_android.helpers.SimpleItemTouchHelperCallback;
import be.evrorio.i3snap_android.models.People;
import be.evrorio.i3snap_android.models.Presentation;
import be.evrorio.i3snap_android.models.PresentationImage;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.canelmas.let.AskPermission;
import com.canelmas.let.DeniedPermission;
import com.canelmas.let.Let;
import com.canelmas.let.LetAspect;
import com.canelmas.let.RuntimePermissionListener;
import com.canelmas.let.RuntimePermissionRequest;
import com.cocosw.bottomsheet.BottomSheet;
import com.google.gson.Gson;
import com.itextpdf.text.Document;
import com.itextpdf.text.Image;
import com.itextpdf.text.pdf.PdfWriter;
import com.orhanobut.logger.Logger;
import com.pixplicity.easyprefs.library.Prefs;

import io.realm.Realm;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class SlideFragment extends Fragment implements OnStartDragListener, RuntimePermissionListener {

    /**
     * newInstance stores its parameter under this key, and onCreate reads it back into mParam1.
     */
    private static final String ARG_PARAM1 = "param1";
    /**
     * Read from the argument "chosenpresentationid" in onCreateView, then sent to both camera
     * activities and to PeopleFragment.
     */
    private Long currentPresentationId;
    private String currentPresentationName;

    private String mParam1;
    /**
     * Request code given to AddKeywordFragment through setTargetFragment.
     */
    private static final int FRAGMENT_CODE = 363;

    // Join point descriptors for the permission-checked camera methods
    private static JoinPoint.StaticPart openCameraJoinPoint = null;
    /**
     * Built once by the static initializer; each call to openCamera or openCamera2 turns one of
     * these into a runtime join point.
     */
    private static JoinPoint.StaticPart openCamera2JoinPoint = null;

    @Bind(R.id.rv_slides)
    RecyclerView rv_slides;

    @Bind(R.id.ll_slides)
    LinearLayout ll_slides;

    @Bind(R.id.fab_slides)
    FloatingActionButton fab_slides;

    @Bind(R.id.fab_slides2)
    FloatingActionButton fab_slides2;

    @Bind(R.id.slide_message)
    TextView tv_slideMessage;

    private Snackbar snackbarPermission;

    /**
     * Opened in onCreateView and closed in onDestroyView, so there is one open instance per view.
     */
    Realm realm;
    /**
     * Loaded in onCreateView; onResume and the menu actions read it, so it is set before they run
     * in the normal lifecycle.
     */
    public Presentation currentPresentation;

    /**
     * Created in onCreateView; onResume, checkCount, setEditable, getEditable and
     * updateMovedImages all need it to exist first.
     */
    PresentationImageAdapter presentationImageAdapter;
    private Uri picUri;
    final int CAMERA_CAPTURE = 1;
    //keep track of cropping intent
    final int PIC_CROP = 2;
    ItemTouchHelper mItemTouchHelper;
    /**
     * One address per person of the presentation, in the same order; both export paths send it as
     * the mail recipients.
     */
    private String[] emails;
    /**
     * Request code used for both mail choosers started from the export sheet.
     */
    private final int mMailCode = 999;
    /**
     * While true, tapping a slide does nothing instead of opening the viewer; it is set by the
     * edit menu item and by setEditable.
     */
    boolean editable = false;

    static {
        // Runs once when the class loads, so the join point descriptors exist before any camera
        // button can be pressed.
        initJoinPoints();
    }

    private static void initJoinPoints() {
        // Each descriptor names the method, its declaring class and its void return type, for use
        // by openCamera and openCamera2.
        Factory factory = new Factory("SlideFragment.java", SlideFragment.class);
        openCameraJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "openCamera", "be.evrorio.i3snap_android.fragments.SlideFragment", "", "",
                "", "void"), 228);
        openCamera2JoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "openCamera2", "be.evrorio.i3snap_android.fragments.SlideFragment", "", "",
                "", "void"), 235);
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @return A new instance of fragment SlideFragment.
     */
    public static SlideFragment newInstance(String param1) {
        // The bundle carries only param1, yet onCreateView reads the presentation id and name from
        // the arguments. Callers therefore pass those keys through setArguments, which replaces
        // this bundle.
        SlideFragment fragment = new SlideFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    public SlideFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected would not
        // be called.
        setHasOptionsMenu(true);
        // Without arguments, mParam1 stays null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        ((MainActivity) getActivity()).setCurrentFragment(this);

        // Passes the presentation's current image list to the adapter on every resume, not just
        // once at view creation.
        presentationImageAdapter.addSlides(currentPresentation.getPresentationImages());

        // Runs after the adapter has been filled, so the empty message matches the new item count.
        checkCount();
    }

    /**
     * Shows either the empty message or the list, never both. For example, a count of 0 shows the
     * message and hides the RecyclerView, while a count of 3 does the reverse.
     */
    public void checkCount() {
        if (presentationImageAdapter.getItemCount() == 0) {
            tv_slideMessage.setVisibility(View.VISIBLE);
            rv_slides.setVisibility(View.GONE);
        } else {
            tv_slideMessage.setVisibility(View.GONE);
            rv_slides.setVisibility(View.VISIBLE);

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {


        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_slide, container, false);
        // Must run before any @Bind field below is used, or those fields are still null.
        ButterKnife.bind(this, view);


        Gson gson = new Gson();

        // The arguments must not be null here. If the id key is missing, Bundle.getLong returns 0.
        currentPresentationId = getArguments().getLong("chosenpresentationid");
        currentPresentationName = getArguments().getString("chosenpresentationname");

        MainFragment.teller = 0;
        // The lines below dereference the result, so a presentation with this id must exist.
        currentPresentation = RealmManager.getPresentationById(currentPresentationId);

        List<People> people = currentPresentation.getPeople();
        // Sized to the number of people; with no people the array is empty and exports go out with
        // no recipients.
        emails = new String[people.size()];

        for (int i = 0; i < people.size(); i++) {
            emails[i] = people.get(i).getEmail();
        }


        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        String storedKeywords = sharedPreferences.getString("keywordstorage", null);

        presentationImageAdapter = new PresentationImageAdapter(App.getContext(), getActivity(), this, this, currentPresentation);


        presentationImageAdapter.setSlideOnclickListener(new PresentationImageAdapter.SlideAdapterOnClickListener() {
            @Override
            public void onClick(final View view, final int position, final List<PresentationImage> slides) {
                // In edit mode a tap is ignored. Otherwise the tapped image's full path is sent to
                // ViewPictureFragment.
                if (!editable) {

                    PresentationImage objClicked = slides.get(position);
                    // The stored url is relative to the internal files directory; for example, url
                    // "a.jpg" becomes "<filesDir>/a.jpg".
                    String storagePath = App.getContext().getFilesDir() + "/";
                    String imageLocation = storagePath + objClicked.getUrl();
                    Bundle bundle = new Bundle();
                    bundle.putString("filepath", imageLocation);

                    ViewPictureFragment viewPictureFragment = ViewPictureFragment.newInstance("");
                    viewPictureFragment.setArguments(bundle);
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.container, viewPictureFragment);
                    // Added to the back stack, so pressing back returns to this slide list.
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                }

            }
        });

        fab_slides.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openCamera();
            }
        });

        fab_slides2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openCamera2();
            }
        });


        // Balanced by realm.close() in onDestroyView.
        realm = Realm.getInstance(App.getContext());

        // Set the adapter
        rv_slides.setAdapter(presentationImageAdapter);
        rv_slides.setLayoutManager(new LinearLayoutManager(App.getContext()));

        // The touch helper works on the adapter through this callback; onStartDrag reuses
        // mItemTouchHelper to begin drags that the adapter asks for.
        SimpleItemTouchHelperCallback callback = new SimpleItemTouchHelperCallback(presentationImageAdapter);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(rv_slides);

        return view;
    }


    /**
     * The real work of openCamera: it opens NewCameraActivity for this presentation's id. It is
     * reached only through SlideFragment$AjcClosure1 when the aspect proceeds.
     */
    static final void openCamera_aroundBody0(SlideFragment slideFragment, JoinPoint joinPoint) {
        Intent cameraIntent = new Intent(slideFragment.getContext(), NewCameraActivity.class);
        cameraIntent.putExtra("chosenpresentationid", slideFragment.currentPresentationId);
        slideFragment.startActivity(cameraIntent);
    }

    // The body runs through Let's permission aspect once the camera permission is granted
    @AskPermission({Manifest.permission.CAMERA})
    public void openCamera() {
        try {
            // Builds the runtime join point from the static descriptor, with this fragment as both
            // this and the target.
            JoinPoint joinPoint = Factory.makeJP(openCameraJoinPoint, this, this);
            LetAspect aspect = LetAspect.aspectOf();
            Object[] state = {this, joinPoint};
            // The closure state must stay in the order {fragment, join point}, because
            // SlideFragment$AjcClosure1.run reads it in that order. This fragment is also passed
            // as the RuntimePermissionListener for the rationale and denial callbacks.
            aspect.annotatedMethods(new SlideFragment$AjcClosure1(state).linkClosureAndJoinPoint(69904), this);
        } catch (Throwable throwable) {
            // Any throwable from the aspect, checked or not, leaves this method unchanged through
            // rethrow.
            throw rethrow(throwable);
        }
    }

    /**
     * The real work of openCamera2: it opens CameraActivity2 for this presentation's id. It is
     * reached only through SlideFragment$AjcClosure3.
     */
    static final void openCamera2_aroundBody2(SlideFragment slideFragment, JoinPoint joinPoint) {
        Intent cameraIntent = new Intent(slideFragment.getContext(), CameraActivity2.class);
        cameraIntent.putExtra("chosenpresentationid", slideFragment.currentPresentationId);
        slideFragment.startActivity(cameraIntent);
    }

    // The body runs through Let's permission aspect once the camera permission is granted
    @AskPermission({Manifest.permission.CAMERA})
    public void openCamera2() {
        try {
            JoinPoint joinPoint = Factory.makeJP(openCamera2JoinPoint, this, this);
            LetAspect aspect = LetAspect.aspectOf();
            Object[] state = {this, joinPoint};
            // The state order must match what SlideFragment$AjcClosure3.run reads: fragment first,
            // then the join point.
            aspect.annotatedMethods(new SlideFragment$AjcClosure3(state).linkClosureAndJoinPoint(69904), this);
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }




    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_slides, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.action_share_presentation) {
            // If the "skipped" preference is true, a login prompt is shown instead of sharing. OK
            // calls MainActivity.login, and Cancel only dismisses the dialog.
            if (Prefs.getBoolean("skipped", false)) {
                new MaterialDialog.Builder(getActivity())
                        .title(getResources().getString(R.string.login_title))
                        .content(getResources().getString(R.string.login_content))
                        .positiveText("OK")
                        .positiveColor(ContextCompat.getColor(App.getContext(), R.color.primary_dark))
                        .negativeText("Cancel")
                        .negativeColor(ContextCompat.getColor(App.getContext(), R.color.primary_light))
                        .theme(Theme.LIGHT)
                        .icon(ContextCompat.getDrawable(App.getContext(), R.drawable.launcher_icon))
                        .limitIconToDefaultSize()
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                MainActivity mainActivity = (MainActivity) getActivity();
                                mainActivity.login();

                            }
                        })
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            } else {
                // When the user has not skipped login, PeopleFragment opens for this presentation.
                Bundle bundle = new Bundle();
                bundle.putLong("chosenpresentationid", currentPresentationId);

                PeopleFragment peopleOverviewFragment = PeopleFragment.newInstance("");
                peopleOverviewFragment.setArguments(bundle);
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();


                fragmentTransaction.replace(R.id.container, peopleOverviewFragment);
                fragmentTransaction.addToBackStack(null);

                fragmentTransaction.commit();

            }
        }

        if (item.getItemId() == R.id.action_export) {

            // The format sheet opens only when there is at least one image; otherwise a snackbar
            // explains that there is nothing to export.
            if (currentPresentation.getPresentationImages().size() > 0) {

                new BottomSheet.Builder(getActivity(), R.style.BottomSheet_StyleDialog)
                        .title(R.string.choose_format_title)
                        .sheet(R.menu.fileformatchooser)
                        .listener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // which is the id of the item chosen from the fileformatchooser
                                // menu; any other id does nothing.
                                switch (which) {
                                    case R.id.images:
                                        ArrayList<Uri> uris = new ArrayList<>();
                                        for (PresentationImage presentationImage : currentPresentation.getPresentationImages()) {
                                            File fileLocation = new File(App.getContext().getFilesDir() + "/" + presentationImage.getUrl());
                                            // FileProvider turns each internal file into a content
                                            // Uri under the app's provider authority, so other
                                            // apps can be given access to it.
                                            Uri photoURI = FileProvider.getUriForFile(App.getContext(), "be.evrorio.i3snap_android.fileprovider", fileLocation);
                                            uris.add(photoURI);
                                        }

                                        Intent email = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
                                        email.setType("image/jpeg");
                                        // Without this read grant, the chosen mail app could not
                                        // open the content Uris in EXTRA_STREAM.
                                        email.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        email.putExtra(android.content.Intent.EXTRA_EMAIL, emails);
                                        email.putExtra(android.content.Intent.EXTRA_SUBJECT, currentPresentationName);
                                        email.putParcelableArrayListExtra(android.content.Intent.EXTRA_STREAM, uris);

                                        startActivityForResult(Intent.createChooser(email, "Send mail..."), mMailCode);

                                        break;
                                    case R.id.pdf:
                                        try {

                                            Document doc = new Document();
                                            PdfWriter docWriter = null;
                                            // The file name is the presentation name with each "/"
                                            // replaced by "_", plus ".pdf"; for example, "Q1/Q2"
                                            // gives "Q1_Q2.pdf". The file is written privately
                                            // into the files directory.
                                            docWriter = PdfWriter.getInstance(doc, getActivity().openFileOutput(currentPresentation.getName().replace("/", "_") + ".pdf", Context.MODE_PRIVATE));


                                            doc.open();


                                            for (PresentationImage presentationImage : currentPresentation.getPresentationImages()) {
                                                Image img = Image.getInstance(App.getContext().getFilesDir() + "/" + presentationImage.getUrl());
                                                // setPageSize applies to the page that newPage
                                                // starts. Each image therefore gets a page of its
                                                // own size and is placed at the origin, so it fills
                                                // that page.
                                                doc.setPageSize(img);
                                                doc.newPage();
                                                img.setAbsolutePosition(0, 0);
                                                doc.add(img);
                                            }

                                            // The document must be closed so the PDF is complete
                                            // on disk before it is shared below.
                                            doc.close();

                                            // This path must be built the same way as the name
                                            // passed to openFileOutput, or the share would point
                                            // at a different file.
                                            String path = App.getContext().getFilesDir() + "/" + currentPresentation.getName().replace("/", "_") + ".pdf";
                                            File fileLocation = new File(path);


                                            Intent intent = new Intent(Intent.ACTION_SEND);
                                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                            intent.setType("application/pdf");
                                            intent.putExtra(Intent.EXTRA_EMAIL, emails);
                                            intent.putExtra(Intent.EXTRA_SUBJECT, currentPresentationName);
                                            Uri photoURI = FileProvider.getUriForFile(App.getContext(), "be.evrorio.i3snap_android.fileprovider", fileLocation);
                                            intent.putExtra(Intent.EXTRA_STREAM, photoURI);
                                            startActivityForResult(Intent.createChooser(intent, "Send mail..."), mMailCode);
                                        } catch (Exception e) {
                                            // Any failure, such as a missing image file or an I/O
                                            // error, is logged and told, and no share is started.
                                            Logger.d(e.getMessage());
                                            Snackbar.make(getActivity().findViewById(android.R.id.content), R.string.export_error, Snackbar.LENGTH_LONG).show();
                                        }
                                }


                            }
                        }).show();
            } else {
                Snackbar snackbar = Snackbar
                        .make(getActivity().findViewById(android.R.id.content), R.string.no_images_for_export_error, Snackbar.LENGTH_LONG);
                snackbar.show();
            }
        }

        if (item.getItemId() == R.id.action_edit) {


            // Only turns edit mode on; turning it off goes through setEditable.
            editable = true;
            presentationImageAdapter.setEditable(true);


        }

        if (item.getItemId() == R.id.action_edit_keywords) {
            AddKeywordFragment addKeywordFragment = AddKeywordFragment.newInstance("");
            // The keyword screen can reach this fragment through getTargetFragment, together with
            // FRAGMENT_CODE.
            addKeywordFragment.setTargetFragment(this, FRAGMENT_CODE);
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.container, addKeywordFragment);
            fragmentTransaction.addToBackStack(null);

            fragmentTransaction.commit();
        }

        // Every branch falls through to here, so the result is the superclass's even when an item
        // was handled above.
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Balances the instance opened in onCreateView, which runs again for the next view.
        realm.close();
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // Drags started by the adapter run through the same touch helper that is attached to
        // rv_slides.
        mItemTouchHelper.startDrag(viewHolder);
    }

    /**
     * Keeps the fragment's flag and the adapter's flag in step; getEditable reads the adapter's
     * copy.
     */
    public void setEditable(boolean bool) {
        this.editable = bool;
        presentationImageAdapter.setEditable(bool);
    }

    public boolean getEditable() {
        return presentationImageAdapter.getEditable();
    }

    public void updateMovedImages() {
        presentationImageAdapter.updateMovedSlides();
    }

    @Override
    public void onShowPermissionRationale(List<String> permissionList, RuntimePermissionRequest runtimePermissionRequest) {
        snackbarPermission = Snackbar
                .make(getActivity().findViewById(android.R.id.content), R.string.permission_camera, Snackbar.LENGTH_LONG);
        snackbarPermission.show();
        // The request is retried straight away, while the snackbar with the reason is still on
        // screen.
        runtimePermissionRequest.retry();
    }

    @Override
    public void onPermissionDenied(List<DeniedPermission> list) {
        // Only the first denied entry is checked. The lasting snackbar appears only when "never
        // ask again" is set, and its OK button opens this app's system settings page; a plain
        // denial shows nothing.
        if (list != null && list.size() > 0 && list.get(0).isNeverAskAgainChecked()) {
            snackbarPermission = Snackbar
                    .make(getActivity().findViewById(android.R.id.content), R.string.permission_camera, Snackbar.LENGTH_INDEFINITE)
                    .setAction(android.R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            // A "package" Uri with this app's package name selects the app's
                            // details screen.
                            Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                            intent.setData(uri);
                            getActivity().startActivity(intent);
                        }
                    });
            snackbarPermission.show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Hands the result to Let, which turns it into the pending camera method's body or into
        // the rationale or denial callbacks above.
        Let.handle(this, requestCode, permissions, grantResults);
    }

    // Rethrows any throwable without having to declare it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is erased, so this cast does nothing at run time and the original throwable, even a
        // checked one, propagates. The RuntimeException return type only lets callers write "throw
        // rethrow(...)".
        throw (T) thrown;
    }
}
