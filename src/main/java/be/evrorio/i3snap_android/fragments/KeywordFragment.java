/*
 * Lists stored keywords in a RecyclerView and, on a tap, opens the presentations for that keyword
 * or reports that it has none. onCreateView binds the views, builds the adapter with its click
 * handler and fills it from RealmManager. onResume then calls checkCount, which swaps the list for
 * a message when the adapter is empty. onDestroyView detaches the adapter and unbinds the views.
 */
package be.evrorio.i3snap_android.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import be.evrorio.i3snap_android.App;
import be.evrorio.i3snap_android.Managers.RealmManager;
import be.evrorio.i3snap_android.R;
import be.evrorio.i3snap_android.adapters.KeywordAdapter;
import be.evrorio.i3snap_android.models.Keyword;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.gson.Gson;

import java.util.List;

public class KeywordFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    @Bind(R.id.rv_keywords)
    RecyclerView rv_keywords;
    @Bind(R.id.fabKeyword)
    FloatingActionButton fabKeyword;
    @Bind(R.id.keyword_message)
    TextView tv_keyword_message;
    KeywordAdapter keywordAdapter;

    private String mParam1;

    public KeywordFragment() {
        // Required empty public constructor
    }

    public static KeywordFragment newInstance(String param1) {
        KeywordFragment fragment = new KeywordFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        checkCount();
    }

    /**
     * Relies on keywordAdapter from onCreateView, which runs before onResume. The message text is
     * always set, but it is visible only when the adapter has no items.
     */
    public void checkCount() {
        tv_keyword_message.setText(R.string.message_no_keywords);

        if (keywordAdapter.getItemCount() == 0) {
            tv_keyword_message.setVisibility(View.VISIBLE);
            rv_keywords.setVisibility(View.GONE);
        } else {
            tv_keyword_message.setVisibility(View.GONE);
            rv_keywords.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_keyword, container, false);
        ButterKnife.bind(this, view);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        String json = prefs.getString("keywordstorage", null);

        Gson gson = new Gson();
        keywordAdapter = new KeywordAdapter(App.getContext());
        keywordAdapter.setKeywordOnclickListener(new KeywordAdapter.KeywordAdapterOnClickListener() {
            @Override
            public void onClick(View view, int position, int presentationCount, List<Keyword> keywordList) {
                // presentationCount comes from the adapter; a count of zero shows a snackbar on
                // the activity's content view instead of navigating.
                if (presentationCount != 0) {
                    Fragment fragment = PresentationFragment.newInstance(keywordList.get(position).getKeyword());
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    // Replaces whatever is in the container with a PresentationFragment for the
                    // tapped keyword; addToBackStack lets back return to this list, which gets a
                    // new view.
                    transaction.replace(R.id.container, fragment);
                    transaction.addToBackStack(null);
                    transaction.commit();
                } else {
                    Snackbar.make(getActivity().findViewById(android.R.id.content), R.string.no_presentations_for_keyword_error, Snackbar.LENGTH_LONG).show();
                }

            }
        });
        // Set before the adapter is attached, so the flag is already in place for the first
        // binding.
        keywordAdapter.searchkeywords = true;
        rv_keywords.setAdapter(keywordAdapter);
        rv_keywords.setLayoutManager(new LinearLayoutManager(App.getContext()));

        // Adds the keywords after the layout manager is set; checkCount then decides on resume
        // whether the list or the message is shown.
        keywordAdapter.addKeywords(RealmManager.getKeywords());

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // On the back stack the fragment outlives its view; the adapter and bound fields would
        // keep the old view tree alive until onCreateView makes a new one.
        rv_keywords.setAdapter(null);
        ButterKnife.unbind(this);
    }
}
