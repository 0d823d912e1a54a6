package be.evrorio.i3snap_android.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import be.evrorio.i3snap_android.App;
import be.evrorio.i3snap_android.Managers.RealmManager;
import be.evrorio.i3snap_android.R;
import be.evrorio.i3snap_android.activities.MainActivity;
import be.evrorio.i3snap_android.models.Presentation;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.canelmas.let.AskPermission;
import com.canelmas.let.DeniedPermission;
import com.canelmas.let.Let;
import com.canelmas.let.LetAspect;
import com.canelmas.let.RuntimePermissionListener;
import com.canelmas.let.RuntimePermissionRequest;
import com.pixplicity.easyprefs.library.Prefs;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * this fragments displays the presentations
 */
public class MainFragment extends Fragment implements RuntimePermissionListener {
    private static final String ARG_PARAM1 = "param1";

    // join point describing openNewPresentation, used by the permission aspect
    private static JoinPoint.StaticPart openNewPresentationJoinPoint;

    @Bind(R.id.llTab1)
    LinearLayout llTab1;
    @Bind(R.id.llTab2)
    LinearLayout llTab2;
    @Bind(R.id.imgTab1)
    ImageView imgTab1;
    @Bind(R.id.imgTab2)
    ImageView imgTab2;
    @Bind(R.id.txtTab1)
    TextView txtTab1;
    @Bind(R.id.txtTab2)
    TextView txtTab2;
    @Bind(R.id.fab)
    Button fab;

    Snackbar snackbarPermission;

    private String mParam1;
    public static int teller = 0;

    static {
        // Must run before any openNewPresentation call, because that method builds its join point
        // from openNewPresentationJoinPoint.
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("MainFragment.java", MainFragment.class);
        openNewPresentationJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "openNewPresentation", "be.evrorio.i3snap_android.fragments.MainFragment",
                        "", "", "", "void"), 110);
    }

    /**
     * this method returns an instance of this fragment
     * @param param1
     * @return an instance of this fragment
     */
    public static MainFragment newInstance(String param1) {
        MainFragment fragment = new MainFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * default constructor
     */
    public MainFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //needed for the combinations of 2 main buttons
        setHasOptionsMenu(true);

        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
        }
    }

    /**
     * lifecycle method onresume
     */
    @Override
    public void onResume() {
        super.onResume();

        ((MainActivity) getActivity()).setCurrentFragment(this);
    }

    // actual body of openNewPresentation, run by the permission aspect once the permissions are granted
    static final void openNewPresentation_aroundBody0(MainFragment fragment, JoinPoint joinPoint) {
        // addToBackStack lets back navigation return here from the add screen.
        AddPresentationFragment addPresentationFragment = AddPresentationFragment.newInstance("", "");
        FragmentTransaction transaction = fragment.getActivity().getSupportFragmentManager().beginTransaction();

        transaction.replace(R.id.container, addPresentationFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @AskPermission({android.Manifest.permission.ACCESS_FINE_LOCATION,
            android.Manifest.permission.ACCESS_COARSE_LOCATION})
    public void openNewPresentation() {
        try {
            // The fragment and the join point go into the state array in this order, and
            // MainFragment$AjcClosure1 reads them back by index 0 and 1. LetAspect requests the
            // listed permissions and runs the closure only once they are granted.
            JoinPoint joinPoint = Factory.makeJP(openNewPresentationJoinPoint, this, this);
            LetAspect aspect = LetAspect.aspectOf();
            Object[] state = {this, joinPoint};
            aspect.annotatedMethods(new MainFragment$AjcClosure1(state).linkClosureAndJoinPoint(69904), this);
        } catch (Throwable throwable) {
            // rethrow never returns normally. The throw keyword here only lets the method end
            // without a value, while checked throwables pass up unwrapped.
            throw rethrow(throwable);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        ButterKnife.bind(this, view);

        //TODO whether remove this next line
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                openNewPresentation();

            }
        });

        final ViewPager viewPager = (ViewPager) view.findViewById(R.id.viewpager);

        // The child fragment manager nests the pages inside this fragment.
        SnapFragmentPagerAdapter adapter = new SnapFragmentPagerAdapter(getChildFragmentManager(), getActivity());
        viewPager.setAdapter(adapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the tab highlight in step with swipes as well as taps.
                setActiveTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        llTab1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Index 0 is the presentations page and index 1 is the keywords page, following
                // the adapter's getItem.
                viewPager.setCurrentItem(0, true);
            }

        });
        llTab2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1, true);
            }
        });
        // ViewPager does not call onPageSelected for its initial page, so the first tab is
        // highlighted here.
        setActiveTab(0);

        //navigeer direct naar de zonet aangemaakte presentation
        if (mParam1.equals("newPresentation") && teller != 0) {
            Long presentationId;
            String presentationName;

            List<Presentation> presentations = RealmManager.getPresentations();
            // Takes the last entry of the returned list, which must hold at least one
            // presentation.
            Presentation presentation = presentations.get(presentations.size() - 1);
            presentationId = presentation.getId();
            presentationName = presentation.getName();


            Bundle bundle = new Bundle();
            bundle.putString("chosenpresentationname", presentationName);
            // These keys match the ones PresentationFragment passes to SlideFragment. The Long id
            // is unboxed, so it must not be null.
            bundle.putLong("chosenpresentationid", presentationId);

            SlideFragment slideFragment = SlideFragment.newInstance("");
            // setArguments replaces the bundle newInstance created, so the "" passed above does
            // not reach SlideFragment.
            slideFragment.setArguments(bundle);

            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.container, slideFragment);

            transaction.addToBackStack(null);

            transaction.commit();

        }

        return view;
    }

    /**
     * Any index other than 0 highlights the second tab.
     */
    private void setActiveTab(int i) {
        if (i == 0) {
            imgTab1.setImageDrawable(ContextCompat.getDrawable(App.getContext(), R.drawable.presentation_blue));
            imgTab2.setImageDrawable(ContextCompat.getDrawable(App.getContext(), R.drawable.folder_outline_gray));
            txtTab1.setTextColor(getResources().getColor(R.color.primary));
            txtTab2.setTextColor(getResources().getColor(R.color.tab_text_grey));
        } else {
            imgTab1.setImageDrawable(ContextCompat.getDrawable(App.getContext(), R.drawable.presentation_gray));
            imgTab2.setImageDrawable(ContextCompat.getDrawable(App.getContext(), R.drawable.folder_outline_blue));
            txtTab1.setTextColor(getResources().getColor(R.color.tab_text_grey));
            txtTab2.setTextColor(getResources().getColor(R.color.primary));
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_main, menu);

        // This depends on menu_main listing login as item 0 and logout as item 1. Reordering the
        // menu swaps which item is shown.
        if (Prefs.getBoolean("skipped", false)) {
            menu.getItem(0).setVisible(true); //show login text
            menu.getItem(1).setVisible(false); // hide logout text
        } else {
            menu.getItem(0).setVisible(false); //hide login text
            menu.getItem(1).setVisible(true); // show logout
        }

        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
            int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // Settings is consumed here. Logout and login run their action and still fall through
            // to super.
            return true;
        }

        if (id == R.id.action_logout) {
                ((MainActivity) getActivity()).logout();

        }

        if (id == R.id.action_login) {
            ((MainActivity) getActivity()).login();
        }
        return super.onOptionsItemSelected(item);
    }


    public class SnapFragmentPagerAdapter extends FragmentPagerAdapter {
        /**
         * Calls getResources on the enclosing fragment, so the adapter can only be built while the
         * fragment is attached. The array length sets the page count, which is 2.
         */
        private String tabTitles[] = new String[]{getResources().getString(R.string.presentations), getResources().getString(R.string.keywords)};
        /**
         * Must have the same length and order as tabTitles, because getTabView indexes both arrays
         * with the same position.
         */
        private int[] mImages = new int[]{R.drawable.presentation_gray, R.drawable.folder_outline_gray};
        private Context context;

        public SnapFragmentPagerAdapter(FragmentManager fm, Context context) {
            super(fm);
            this.context = context;
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public Fragment getItem(int position) {
            // Every position other than 0 yields a KeywordFragment.
            if (position == 0)
                return PresentationFragment.newInstance(""); //empty parameter, needed to eliminate keyword
            else
                return KeywordFragment.newInstance("");  //empty parameter, needed to eliminate keyword

        }

        // Returns the page title for the top indicator
        @Override
        public CharSequence getPageTitle(int position) {

            return tabTitles[position];
        }


        //customize titles
        public View getTabView(int position) {
            // Given you have a custom layout in `res/layout/custom_tab.xml` with a TextView and ImageView
            View v = LayoutInflater.from(context).inflate(R.layout.custom_tab, null);
            TextView tv = (TextView) v.findViewById(R.id.tv_custom_tab);
            tv.setText(tabTitles[position]);
            ImageView img = (ImageView) v.findViewById(R.id.iv_custom_tab);
            img.setImageResource(mImages[position]);
            return v;

        }
    }

    @Override
    public void onShowPermissionRationale(List<String> permissionList, RuntimePermissionRequest permissionRequest) {
        // note that user has denied to give a particular permission(s) before. Therefore you should
        // display a dialog box to inform user about why you need that permissions and
        // then proceed with #permissionRequest.retry() or #permissionRequest.cancel()

        snackbarPermission = Snackbar.make(getActivity().findViewById(android.R.id.content), R.string.permission_bluetooth, Snackbar.LENGTH_LONG);
        snackbarPermission.show();

        // Retries right away, without waiting for the snackbar to be read or dismissed.
        permissionRequest.retry();

    }

    @Override
    public void onPermissionDenied(List<DeniedPermission> deniedPermissionList) {
        // note that user has denied to give a particular permission(s) previously. This
        // method will be called in two possible scenarios;
        //     1. user has denied given permissions previously as in #onShowPermissionRationale.
        //     2. user has checked "never ask again" checkbox and denied to give a particular
        //     permission(s) two or more times previously.

        // if at least one permissions in the given `permissions` parameter is denied with
        // checked "never ask again" checkbox, you can display an alert dialog to ask the user
        // to grant this permission(s) in the app settings later if the user wants to do it.
        if (deniedPermissionList != null && deniedPermissionList.size() > 0) {
            // Only the first denied permission decides whether the settings prompt appears.
            DeniedPermission denied = deniedPermissionList.get(0);
            if (denied.isNeverAskAgainChecked()) {
                snackbarPermission = Snackbar.make(getActivity().findViewById(android.R.id.content), R.string.permission_bluetooth, Snackbar.LENGTH_INDEFINITE).
                        setAction(android.R.string.ok, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                // Opens this app's details page in system settings, where the user
                                // can grant the permission after choosing never ask again.
                                Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                                intent.setData(uri);
                                getActivity().startActivity(intent);
                            }
                        });
                snackbarPermission.show();


            }

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Hands the result to Let so the pending request is resolved and the listener callbacks
        // above are called.
        Let.handle(this, requestCode, permissions, grantResults);
    }

    // rethrows any throwable from the aspect without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
