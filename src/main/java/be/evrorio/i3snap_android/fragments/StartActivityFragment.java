/*
 * Sign-in screen with two ways into MainActivity. Sign-in posts the e-mail and password; on
 * success it stores the returned Token and User in Realm, remembers the e-mail and clears the
 * "skipped" flag. Skip only sets "skipped", which AddPresentationFragment reads to keep new
 * presentations local. Both paths start MainActivity and close this activity.
 */
package be.evrorio.i3snap_android.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import be.evrorio.i3snap_android.App;
import be.evrorio.i3snap_android.Managers.ConstantManager;
import be.evrorio.i3snap_android.Managers.RestClient;
import be.evrorio.i3snap_android.R;
import be.evrorio.i3snap_android.activities.MainActivity;
import be.evrorio.i3snap_android.helpers.Helper_General;
import be.evrorio.i3snap_android.models.Token;
import be.evrorio.i3snap_android.models.User;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pixplicity.easyprefs.library.Prefs;

import io.realm.Realm;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Sign-in screen of StartActivity: signs in on the server with e-mail and password, or skips
 * sign-in so the app works locally only. Both go on to MainActivity.
 */
public class StartActivityFragment extends Fragment {
    EditText et_email;
    EditText et_password;
    Button btn_signin;
    Button btn_skip;

    public StartActivityFragment() {
        // Required empty public constructor
    }

    public static StartActivityFragment newInstance(int position) {
        return new StartActivityFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_start, container, false);
        et_email = (EditText) view.findViewById(R.id.et_email);
        et_password = (EditText) view.findViewById(R.id.et_password);
        btn_signin = (Button) view.findViewById(R.id.btn_signin);
        btn_skip = (Button) view.findViewById(R.id.btn_skip);

        btn_signin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });
        btn_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Makes later presentations local only, with userId "".
                Prefs.putBoolean("skipped", true);
                openMainActivity();
            }
        });
        return view;
    }

    public void signIn() {
        final String email = Helper_General.checkEditTextEmpty(et_email);
        // Both fields must be filled; only the e-mail is kept from the check, and the password is
        // read raw below.
        if (email == null || Helper_General.checkEditTextEmpty(et_password) == null) {
            Toast.makeText(App.getContext(), R.string.empty_error, Toast.LENGTH_LONG).show();
            return;
        }
        // Disabled until the call ends, so a second tap cannot send a second sign-in; re-enabled
        // only on failure.
        btn_signin.setEnabled(false);
        RestClient.getApiService(App.getContext()).signIn(email, et_password.getText().toString(), new Callback<JsonElement>() {
            @Override
            public void success(JsonElement jsonElement, Response response) {
                // Expects {"token": "...", "user": {"email": "...", "name": "..."}}.
                JsonObject json = jsonElement.getAsJsonObject();
                JsonObject userJson = json.getAsJsonObject("user");
                final Token token = new Token();
                token.setToken(json.get("token").getAsString());
                final User user = new User();
                user.setEmail(userJson.get("email").getAsString());
                user.setName(userJson.get("name").getAsString());
                // Token and User are written in one transaction; TokenManager later reads this
                // Token for the Authorization header.
                Realm.getInstance(App.getContext()).executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        realm.copyToRealm(token);
                        realm.copyToRealm(user);
                    }
                });
                // The entered e-mail, not the server's, becomes the userId of new presentations
                // and the filter in RealmManager.
                Prefs.putString("useremail", email);
                Prefs.putBoolean("skipped", false);
                openMainActivity();
            }

            @Override
            public void failure(RetrofitError error) {
                btn_signin.setEnabled(true);
                ConstantManager.processError(getActivity(), error);
            }
        });
    }

    private void openMainActivity() {
        startActivity(new Intent(getActivity(), MainActivity.class));
        // Finishing keeps Back in MainActivity from returning to sign-in.
        getActivity().finish();
    }
}
