/*
 * Lists every stored keyword as a checkable row, lets the user create or delete keywords, and
 * hands the checked set back to the fragment that opened this one. onCreate reads a comma-joined
 * string of already chosen keywords from the arguments. onCreateView fills the adapter from
 * RealmManager, then pre-checks those names and, for a SlideFragment target, the keywords of its
 * current presentation. The save button either writes the checked keywords into an
 * AddPresentationFragment's fields or stores them on the presentation. That happens in Realm alone
 * when the "skipped" preference is set, and otherwise only after the server accepts the update.
 * checkCount switches between the list and an empty message whenever the number of keywords may
 * have changed.
 */
package be.evrorio.i3snap_android.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import be.evrorio.i3snap_android.App;
import be.evrorio.i3snap_android.Managers.ConstantManager;
import be.evrorio.i3snap_android.Managers.RealmManager;
import be.evrorio.i3snap_android.Managers.RestClient;
import be.evrorio.i3snap_android.R;
import be.evrorio.i3snap_android.adapters.AddKeywordAdapter;
import be.evrorio.i3snap_android.models.Keyword;
import be.evrorio.i3snap_android.models.MyLinearLayoutManager;
import be.evrorio.i3snap_android.models.Presentation;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.google.gson.JsonElement;
import com.pixplicity.easyprefs.library.Prefs;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AddKeywordFragment extends Fragment {

    @Bind(R.id.rv_keywords)
    RecyclerView rv_keywords;
    @Bind(R.id.fabKeyword)
    FloatingActionButton fabKeyword;
    @Bind(R.id.btn_save_chosen_keywords)
    FloatingActionButton btn_save_chosen;
    @Bind(R.id.keyword_message)
    TextView tv_keyword_message;

    AddKeywordAdapter keywordAdapter;

    private static final String ARG_PARAM1 = "param1";
    /**
     * Static, so setting it through newInstanceAsChild affects every instance of this class, not
     * only the one returned.
     */
    private static boolean asChild = false;

    /**
     * Comma-separated keyword names from the arguments, such as "a,b". onCreateView calls equals
     * on it, so it must not be null by then.
     */
    private String chosenKeywords;
    /**
     * Set only when the target fragment is a SlideFragment. The non-AddPresentationFragment save
     * path and the second pre-check loop both read it.
     */
    Presentation mCurrentPresentation;

    SharedPreferences sharedPreferences;

    /**
     * Stores the comma-joined chosen keywords under ARG_PARAM1, where onCreate reads them back,
     * including after the fragment is recreated.
     */
    public static AddKeywordFragment newInstance(String param1) {
        AddKeywordFragment fragment = new AddKeywordFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Same as newInstance, but it also sets the static asChild flag.
     */
    public static AddKeywordFragment newInstanceAsChild(String param1) {
        AddKeywordFragment fragment = new AddKeywordFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        fragment.setArguments(args);
        asChild = true;
        return fragment;
    }

    public AddKeywordFragment() {
        // Required empty public constructor
    }

    @Override
    public void onResume() {
        super.onResume();
        // The views are bound by now, so the list or the message can be chosen from the adapter's
        // current count.
        checkCount();
    }

    /**
     * With no keywords it shows only the message and also hides the save button, since there is
     * nothing to check. Otherwise it shows the list and the button. It needs the views bound and
     * keywordAdapter created, so it must not run before onCreateView.
     */
    public void checkCount () {
        if(keywordAdapter.getItemCount() == 0){
            tv_keyword_message.setVisibility(View.VISIBLE);
            rv_keywords.setVisibility(View.GONE);
            btn_save_chosen.setVisibility(View.GONE);
        }
        else {
            tv_keyword_message.setVisibility(View.GONE);
            rv_keywords.setVisibility(View.VISIBLE);
            btn_save_chosen.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            chosenKeywords = getArguments().getString(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_keyword, container, false);
        ButterKnife.bind(this, view);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        sharedPreferences.getString("keywordstorage", null);

        keywordAdapter = new AddKeywordAdapter(App.getContext());

        MyLinearLayoutManager mLayoutManager = new MyLinearLayoutManager(App.getContext());
        rv_keywords.setLayoutManager(mLayoutManager);

        keywordAdapter.setKeywordOnclickListener(new AddKeywordAdapter.KeywordAdapterOnClickListener() {
            @Override
            public void onClick(View v, int index, List<Keyword> list) {
                // Marks the row at the tapped position through the adapter; the passed list is not
                // needed.
                keywordAdapter.setChecked(index);
            }
        });

        // Both buttons start visible. onResume then calls checkCount, which hides the save button
        // again if the list is empty.
        fabKeyword.setVisibility(View.VISIBLE);
        btn_save_chosen.setVisibility(View.VISIBLE);

        // Only a SlideFragment target supplies a presentation; for any other target
        // mCurrentPresentation stays null.
        if (getTargetFragment() instanceof SlideFragment) {
            mCurrentPresentation = ((SlideFragment) getTargetFragment()).currentPresentation;
        }

        btn_save_chosen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An AddPresentationFragment only receives the checked keywords, both comma-joined
                // and as a list, and nothing is stored. Popping the back stack returns to it.
                if (getTargetFragment() instanceof AddPresentationFragment){
                    ((AddPresentationFragment)getTargetFragment()).keywordString = getCheckedKeywords(keywordAdapter.getCheckedKeywords());
                    ((AddPresentationFragment)getTargetFragment()).keywordsToAdd = keywordAdapter.getCheckedKeywords();
                    getFragmentManager().popBackStack();
                }
                else{

                    // Only the names go to the server, while the Keyword objects themselves go
                    // into the presentation's RealmList.
                    final List<Keyword> keywords = keywordAdapter.getCheckedKeywords();
                    final List<String> listKeywords = new ArrayList<>();
                    for(Keyword word : keywords){
                        listKeywords.add(word.getKeyword());
                    }

                    // With "skipped" set, the keywords are written to Realm only and no request is
                    // sent. Otherwise Realm is written only after the server call succeeds.
                    if (Prefs.getBoolean("skipped", false)){
                        Realm mRealm = Realm.getInstance(App.getContext());
                        // The presentation's keywords are replaced by a new list holding exactly
                        // the checked keywords, inside a Realm transaction.
                        mRealm.executeTransaction(new Realm.Transaction() {
                            @Override
                            public void execute(Realm realm) {
                                RealmList<Keyword> list = new RealmList<Keyword>();
                                list.addAll(keywords);
                                mCurrentPresentation.setKeywords(list);
                            }
                        });
                        // executeTransaction has finished by this point, so the instance can be
                        // closed before leaving the screen.
                        mRealm.close();
                        getFragmentManager().popBackStack();
                    }else {

                        // Sends the presentation's id, its thumbnail and the keyword names. The
                        // callback runs later, when this fragment may already have been detached.
                        RestClient.getApiService(App.getContext()).updateBoard(mCurrentPresentation.getId(), mCurrentPresentation.getThumbnail(), listKeywords, new Callback<JsonElement>() {
                            @Override
                            public void success(JsonElement jsonElement, Response response) {
                                Realm mRealm = Realm.getInstance(App.getContext());
                                mRealm.executeTransaction(new Realm.Transaction() {
                                    @Override
                                    public void execute(Realm realm) {
                                        RealmList<Keyword> list = new RealmList<Keyword>();
                                        list.addAll(keywords);
                                        mCurrentPresentation.setKeywords(list);
                                    }
                                });
                                mRealm.close();
                                // A user who left this screen meanwhile has closed it already, and
                                // a detached fragment has no fragment manager or activity.
                                if (isAdded()) {
                                    getFragmentManager().popBackStack();
                                }
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                // getActivity is null once the fragment is detached, so errors are
                                // only reported while it is still added.
                                if (isAdded()) {
                                    ConstantManager.processError(getActivity(), error);
                                }
                            }
                        });
                    }
                }
            }
        });


        keywordAdapter.setKeywordOnLongClickListener(new AddKeywordAdapter.KeywordAdapterOnLongClickListener() {
            @Override
            public boolean onLongClick(View v, final int index, List<Keyword> list) {
                // A long press asks for confirmation before removing the keyword.
                // cancelable(false) means the dialog closes only through one of its two buttons.
                new MaterialDialog.Builder(getActivity())
                        .title(App.getContext().getResources().getString(R.string.remove_title))
                        .content(App.getContext().getString(R.string.remove_keyword))
                        .positiveText(R.string.dialog_positive)
                        .positiveColor(ContextCompat.getColor(App.getContext(), R.color.primary_dark))
                        .negativeText(R.string.dialog_negative)
                        .negativeColor(ContextCompat.getColor(App.getContext(), R.color.primary))
                        .theme(Theme.LIGHT)
                        .icon(ContextCompat.getDrawable(App.getContext(), R.drawable.launcher_icon))
                        .limitIconToDefaultSize()
                        .cancelable(false)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                // Removes the row at the position captured when the press
                                // happened. checkCount then runs so an emptied list shows the
                                // message.
                                keywordAdapter.remove(index);
                                checkCount();
                            }
                        })
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
                return true;
            }
        });


        fabKeyword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Asks for a new keyword's text. The false argument to input() keeps empty input
                // from being accepted.
                new MaterialDialog.Builder(getActivity())
                        .title("Nieuw sleutelwoord aanmaken")
                        .theme(Theme.LIGHT)
                        .positiveColor(ContextCompat.getColor(App.getContext(), R.color.primary_dark))
                        .negativeText(R.string.dialog_negative)
                        .negativeColor(ContextCompat.getColor(App.getContext(), R.color.primary_light))
                        .icon(ContextCompat.getDrawable(App.getContext(), R.drawable.launcher_icon))
                        .limitIconToDefaultSize()
                        .cancelable(false)
                        .inputType(InputType.TYPE_CLASS_TEXT)
                        .input(R.string.keyword, 0, false, new MaterialDialog.InputCallback() {

                            @Override
                            public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {

                                // Duplicates are found by exact, case-sensitive comparison with
                                // every stored name, so "Java" and "java" are both accepted.
                                final String keyword1 = input.toString();
                                final Realm mRealm = Realm.getInstance(App.getContext());
                                RealmResults<Keyword> results = mRealm.where(Keyword.class).findAll();
                                List<String> keywords1 = new ArrayList<>();

                                for (Keyword keywords : results) {
                                    keywords1.add(keywords.getKeyword());
                                }

                                // Only a name that is not yet stored is copied into Realm. The
                                // adapter is then given the full keyword list again, so the new
                                // entry appears.
                                if (!keywords1.contains(keyword1)){
                                    final Keyword keyword = new Keyword();
                                    keyword.setKeyword(keyword1);
                                    mRealm.executeTransaction(new Realm.Transaction() {
                                        @Override
                                        public void execute(Realm realm) {
                                            realm.copyToRealm(keyword);
                                        }
                                    });
                                    keywordAdapter.addKeywords(RealmManager.getKeywords());

                                    checkCount();
                                }
                                else{
                                    Toast.makeText(App.getContext(), R.string.keyword_already_exists, Toast.LENGTH_LONG).show();
                                }
                                // The instance is closed on both branches, after the results have
                                // been read.
                                mRealm.close();
                            }
                        })
                        .show();
            }
        });


        rv_keywords.setAdapter(this.keywordAdapter);
        // The adapter is filled before the pre-checking below, because setChecked takes positions
        // in this list.
        keywordAdapter.addKeywords(RealmManager.getKeywords());

        // An empty string means nothing was chosen yet.
        if (!chosenKeywords.equals("")){

            // Example: "a,b" gives {"a","b"}, and a stored keyword named "b" at position 3 calls
            // setChecked(3). The positions come from a new RealmManager.getKeywords() call, so
            // they match the adapter only while both calls return the same order.
            String[] chosenWords = getCheckedKeywordsArray(chosenKeywords);
            List<Keyword> bulkList = RealmManager.getKeywords();

            for (int i = 0; i < bulkList.size(); i++)
            {
                for (int j = 0; j < chosenWords.length; j++) {
                    if (bulkList.get(i).getKeyword().equals(chosenWords[j])) {
                        keywordAdapter.setChecked(i);
                    }
                }
            }
        }

        // The presentation's saved keywords are matched to list positions by name, in the same way
        // as the argument string. This relies on mCurrentPresentation, which is set above only for
        // this target type.
        if (getTargetFragment() instanceof SlideFragment){

            List<Keyword> bulkListMore = RealmManager.getKeywords();
            RealmList<Keyword> presentationList = mCurrentPresentation.getKeywords();

            for (int i=0; i < bulkListMore.size(); i++){
                for (int j = 0; j < presentationList.size(); j++){
                    if (bulkListMore.get(i).getKeyword().equals(presentationList.get(j).getKeyword()))
                    {
                        keywordAdapter.setChecked(i);
                    }
                }
            }
        }

        return view;
    }

    /**
     * Joins the names with commas and no spaces, so [a, b, c] gives "a,b,c" and an empty list
     * gives "". getCheckedKeywordsArray splits this same format.
     */
    public String getCheckedKeywords(List<Keyword> checkedDatas) {
        String keywordsAllString = "";

        for (int i = 0; i < checkedDatas.size(); i++)
        {
            if (i == 0){
                keywordsAllString += checkedDatas.get(i).getKeyword();
            }
            else{
                keywordsAllString += "," + checkedDatas.get(i).getKeyword();
            }
        }

        return keywordsAllString;
    }

    /**
     * Splits on commas without trimming, so "a, b" yields "a" and " b". Trailing empty parts are
     * dropped, and an input of "" gives a one-element array holding "".
     */
    public String [] getCheckedKeywordsArray(String input){

        String [] parts = input.split(",");
        return parts;

    }

}
