/*
 * Form for a new presentation, which it saves and then opens through MainFragment. The meeting and
 * keyword buttons open picker fragments in the same container, with this fragment as their target;
 * the pickers write into the public fields, and onResume copies those fields into the views each
 * time the form comes back. Saving builds a Presentation from the name and fields, then stores it
 * locally either at once (sign-in skipped) or after the server accepted it.
 */
package be.evrorio.i3snap_android.fragments;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import be.evrorio.i3snap_android.App;
import be.evrorio.i3snap_android.Managers.ConstantManager;
import be.evrorio.i3snap_android.Managers.RestClient;
import be.evrorio.i3snap_android.R;
import be.evrorio.i3snap_android.helpers.Helper_General;
import be.evrorio.i3snap_android.models.Keyword;
import be.evrorio.i3snap_android.models.People;
import be.evrorio.i3snap_android.models.Presentation;

import com.google.gson.JsonElement;
import com.pixplicity.easyprefs.library.Prefs;

import io.realm.Realm;
import io.realm.RealmList;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Creates a presentation: a name, optionally a meeting from the calendar (its title and
 * attendees), keywords and people. AddMeetingFragment and AddKeywordFragment write their choice
 * into the public fields below, with this fragment as their target.
 */
public class AddPresentationFragment extends Fragment {
    /**
     * Tags the calendar permission request so onRequestPermissionsResult recognises its answer.
     */
    private static final int REQUEST_READ_CALENDAR = 1;

    /**
     * Set by the meeting picker and used once by onResume, which clears it so a later resume does
     * not overwrite the user's edits.
     */
    public String eventName;
    /**
     * Handed to the presentation as is when saving, so everything added here is stored with it.
     */
    public RealmList<People> people = new RealmList<People>();
    /**
     * The text shown as chosen keywords, also given back to the keyword picker; keywordsToAdd
     * holds the Keyword objects that are saved and sent.
     */
    public String keywordString = "";
    public List<Keyword> keywordsToAdd = new ArrayList<>();

    EditText et_presentation_name;
    TextView tv_chosen_keywords;
    TextView tv_chosen_people;

    public static AddPresentationFragment newInstance(String param1, String param2) {
        return new AddPresentationFragment();
    }

    public AddPresentationFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_presentation, container, false);
        et_presentation_name = (EditText) view.findViewById(R.id.et_presentation_name);
        tv_chosen_keywords = (TextView) view.findViewById(R.id.tv_chosen_keywords);
        tv_chosen_people = (TextView) view.findViewById(R.id.tv_chosen_people);

        ((Button) view.findViewById(R.id.btn_add_meeting)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calendar access is a runtime permission; without it the picker is opened only
                // once the user grants it.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
                    openMeetings();
                } else {
                    // The fragment's own requestPermissions routes the answer to this fragment's
                    // onRequestPermissionsResult.
                    requestPermissions(new String[]{Manifest.permission.READ_CALENDAR}, REQUEST_READ_CALENDAR);
                }
            }
        });

        ((Button) view.findViewById(R.id.btn_add_keywords)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddKeywordFragment addKeywordFragment = AddKeywordFragment.newInstanceAsChild(keywordString);
                // Lets the picker find this fragment and fill keywordString and keywordsToAdd.
                addKeywordFragment.setTargetFragment(AddPresentationFragment.this, 0);
                show(addKeywordFragment);
            }
        });

        ((Button) view.findViewById(R.id.btn_save_presentation)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savePresentation();
            }
        });

        return view;
    }

    /**
     * Runs after the name field got its saved text back, so a meeting picked meanwhile wins.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (eventName != null) {
            et_presentation_name.setText(eventName);
            eventName = null;
        }
        // The view is inflated again when the form returns from the back stack, so the kept fields
        // are copied into the new views here.
        tv_chosen_keywords.setText(keywordString);
        String names = "";
        for (People person : people) {
            names += (names.equals("") ? "" : "\n") + (person.getName() != null ? person.getName() + " " : "") + person.getEmail();
        }
        tv_chosen_people.setText(names);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // A cancelled request yields an empty grantResults, which falls to the toast like a
        // denial.
        if (requestCode == REQUEST_READ_CALENDAR && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openMeetings();
        } else {
            Toast.makeText(App.getContext(), R.string.permission_readCalendar, Toast.LENGTH_LONG).show();
        }
    }

    private void openMeetings() {
        AddMeetingFragment addMeetingFragment = AddMeetingFragment.newInstance("", "");
        addMeetingFragment.setTargetFragment(this, 0);
        show(addMeetingFragment);
    }

    private void show(Fragment fragment) {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, fragment);
        // On the back stack, so Back from the picker returns to this form.
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * A signed-in user's board goes to the server first; it is stored locally only once the server
     * has it. A user who skipped sign-in stores it locally only.
     */
    private void savePresentation() {
        String name = Helper_General.checkEditTextEmpty(et_presentation_name);
        // A null result stands for an empty name field; nothing is built or sent.
        if (name == null) {
            Toast.makeText(App.getContext(), R.string.empty_error, Toast.LENGTH_LONG).show();
            return;
        }

        final Presentation presentation = new Presentation();
        // The creation time in milliseconds is the local id and also the board id in the server's
        // PUT.
        presentation.setId(System.currentTimeMillis());
        presentation.setName(name);
        RealmList<Keyword> keywords = new RealmList<Keyword>();
        keywords.addAll(keywordsToAdd);
        presentation.setKeywords(keywords);
        presentation.setPeople(people);
        // Users who skipped sign-in get "", the same value RealmManager.getPresentations filters
        // on.
        presentation.setUserId(Prefs.getString("useremail", ""));

        // Set by the sign-in screen: true after Skip, false after a successful sign-in.
        if (Prefs.getBoolean("skipped", false)) {
            storeAndOpen(presentation);
        } else {
            // The server takes the keywords as plain strings.
            List<String> listKeywords = new ArrayList<>();
            for (Keyword word : keywordsToAdd) {
                listKeywords.add(word.getKeyword());
            }
            RestClient.getApiService(App.getContext()).updateBoard(presentation.getId(), presentation.getThumbnail(), listKeywords, new Callback<JsonElement>() {
                @Override
                public void success(JsonElement jsonElement, Response response) {
                    storeAndOpen(presentation);
                }

                @Override
                public void failure(RetrofitError error) {
                    // Nothing is stored on failure, so the form stays filled and the user can
                    // retry.
                    ConstantManager.processError(getActivity(), error);
                }
            });
        }
    }

    /**
     * MainFragment opens the slides of the newest presentation when teller is not 0.
     */
    private void storeAndOpen(final Presentation presentation) {
        // executeTransaction runs synchronously, so the presentation is stored before MainFragment
        // is opened.
        Realm.getInstance(App.getContext()).executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.copyToRealm(presentation);
            }
        });

        // A static flag MainFragment reads on creation.
        MainFragment.teller = 1;
        // Drops the latest back-stack entry; the replacement below is not added to the back stack.
        getFragmentManager().popBackStack();
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, MainFragment.newInstance("newPresentation"));
        transaction.commit();
    }
}
