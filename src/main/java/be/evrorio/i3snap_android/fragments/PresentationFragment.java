/*
 * Shows the stored presentations in a RecyclerView whose adapter is built from a keyword read from
 * the fragment arguments. Tapping a row opens a SlideFragment with that presentation's name and
 * id, replacing this screen and keeping it on the back stack. A long press opens a confirmation
 * dialog, and OK removes the row through the adapter. Each onCreateView builds a fresh adapter and
 * loads every presentation from RealmManager, and onDestroyView detaches it again.
 */
package be.evrorio.i3snap_android.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import be.evrorio.i3snap_android.App;
import be.evrorio.i3snap_android.Managers.RealmManager;
import be.evrorio.i3snap_android.R;
import be.evrorio.i3snap_android.adapters.PresentationAdapter;
import be.evrorio.i3snap_android.models.Presentation;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

import java.util.List;

/**
 * this fragment displays the presentations present in your local db.
 */
public class PresentationFragment extends Fragment {
    /**
     * Bundle key shared by newInstance, which writes the keyword, and onCreate, which reads it
     * back.
     */
    private static final String ARG_KEYWORD = "keyword";
    /**
     * Stays null when the fragment has no arguments, and is handed unchanged to the adapter.
     */
    private String keyword;
    @Bind(R.id.rv_presentations)
    RecyclerView rv_presentations;

    /**
     * Replaced on every onCreateView. The delete dialog calls remove on it, so it must be the
     * adapter attached to the list.
     */
    PresentationAdapter presentationAdapter;

    /**
     * @param keyword
     * @return an instance of this fragment
     */
    public static PresentationFragment newInstance(String keyword) {
        // The keyword travels in the arguments bundle rather than a constructor field, so it is
        // still there when the framework recreates the fragment with the empty constructor.
        PresentationFragment fragment = new PresentationFragment();
        Bundle args = new Bundle();
        args.putString(ARG_KEYWORD, keyword);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * default constructor
     */
    public PresentationFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateView, so keyword is already set when the adapter is built.
        if (getArguments() != null) {
            keyword = getArguments().getString(ARG_KEYWORD);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_presentation, container, false);
        // Must come before any use of rv_presentations, which is null until binding.
        ButterKnife.bind(this, view);

        // Built with the application context, so the adapter holds no reference to the activity.
        presentationAdapter = new PresentationAdapter(getActivity().getApplicationContext(), keyword);

        LinearLayoutManager layoutManager = new LinearLayoutManager(App.getContext());
        rv_presentations.setLayoutManager(layoutManager);

        presentationAdapter.setPresentationOnclickListener(new PresentationAdapter.PresentationAdapterOnClickListener() {
            @Override
            public void onClick(View view, int position, List<Presentation> presentationList) {
                // Get the presentation id and name of the selected row so we can pass it to the SlideFragment
                final Presentation presentation = presentationList.get(position);
                // putLong takes a primitive, so the Long id is unboxed when it is stored.
                Long presentationId = presentation.getId();
                String presentationName = presentation.getName();

                // These are the same two keys MainFragment uses when it jumps straight to a newly
                // created presentation.
                Bundle bundle = new Bundle();
                bundle.putString("chosenpresentationname", presentationName);
                bundle.putLong("chosenpresentationid", presentationId);

                SlideFragment slideFragment = SlideFragment.newInstance("");
                // setArguments swaps out any bundle newInstance attached, so the SlideFragment
                // receives only the name and id.
                slideFragment.setArguments(bundle);

                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.container, slideFragment);

                // Pressing Back pops this transaction and brings the list back.
                transaction.addToBackStack(null);

                transaction.commit();

            }
        });

        // Setup a listener for the logic of deleting a presentation
        presentationAdapter.setOnLongclickListener(new PresentationAdapter.AdapterOnLongClickListener() {
            @Override
            public boolean OnLongClick(View view, final int position, final List<Presentation> presentationList) {

                //Show a dialog in order to confirm delete of the selected presentation


                MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
                // The long press only opens the dialog; nothing is removed unless the user
                // confirms.
                builder.title(getResources().getString(R.string.remove_title))

                        .content(getResources().getString(R.string.remove_presentation_Content))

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

                                // position and presentationList are the values captured when the
                                // row was long-pressed.
                                Presentation presentation = presentationList.get(position);

                                // Removal goes through the adapter, which owns the displayed list.
                                presentationAdapter.remove(position);

                            }
                        })
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // Cancel just closes the dialog and leaves the list unchanged.
                                dialog.dismiss();
                            }
                        })
                        .show();
                // Reports the long press as handled to the adapter.
                return true;
            }
        });

        rv_presentations.setAdapter(presentationAdapter);
        rv_presentations.setLayoutManager(new LinearLayoutManager(App.getContext()));
        // The adapter is already attached, so the list fills as soon as the stored presentations
        // are added.
        presentationAdapter.addPresentations(RealmManager.getPresentations());

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // On the back stack the fragment outlives its view; the adapter and bound field would
        // keep the old view tree alive until onCreateView makes a new one.
        rv_presentations.setAdapter(null);
        // Must run after the adapter is detached, because unbind sets rv_presentations to null.
        ButterKnife.unbind(this);
    }
}
