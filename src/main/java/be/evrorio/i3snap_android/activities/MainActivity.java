/*
 * Hosts the main screen. On first creation it places a MainFragment in the container and sets up
 * the toolbar, and it offers logout and login actions that both send the user back to
 * StartActivity. Fragments report themselves through setCurrentFragment, so that a back press can
 * first end a SlideFragment's edit mode before normal back navigation runs.
 */
package be.evrorio.i3snap_android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import be.evrorio.i3snap_android.App;
import be.evrorio.i3snap_android.R;
import be.evrorio.i3snap_android.fragments.MainFragment;
import be.evrorio.i3snap_android.fragments.SlideFragment;
import be.evrorio.i3snap_android.models.Token;
import be.evrorio.i3snap_android.models.User;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.pixplicity.easyprefs.library.Prefs;

import io.realm.Realm;

public class MainActivity extends AppCompatActivity {


    private String TAG;

    /**
     * Changed only by setCurrentFragment. While it is null, the instanceof check in onBackPressed
     * is false and back behaves normally.
     */
    private Fragment currentFragment;

    MaterialDialog logOutDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        TAG = this.getLocalClassName();

        // This is skipped on recreation because the fragment manager restores the earlier fragment
        // itself; replacing it here would discard that restored state.
        if (savedInstanceState == null) {
            Fragment fragment = MainFragment.newInstance("");
            final FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(
                    R.id.container,
                    fragment);
            fragmentTransaction.commit();
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        logOutDialog = new MaterialDialog.Builder(this)
                .title("Uitloggen")
                .theme(Theme.LIGHT)
                .content("Even wachten")
                .progress(true, 0).build();


    }
    public void setCurrentFragment(Fragment fragment){
        this.currentFragment = fragment;
    }

    /**
     * Deletes every Token and User row in one Realm transaction, opens StartActivity, clears the
     * default shared preferences and finishes this activity, so no signed-in state is left behind.
     */
    public void logout(){
        logOutDialog.show();
            //logging out proper, clearing user etc
            Realm realm = Realm.getInstance(getApplicationContext());
            realm.beginTransaction();
            realm.where(Token.class).findAll().clear();
            realm.where(User.class).findAll().clear();
            realm.commitTransaction();

            //go back
            Intent intent = new Intent(App.getContext(), StartActivity.class);
            startActivity(intent);

            PreferenceManager.getDefaultSharedPreferences(App.getContext()).edit().clear().apply();
            logOutDialog.dismiss();
            finish();

    }
    /**
     * Resets the "skipped" flag so that saves in CameraActivity2 go through the upload path again,
     * then returns to StartActivity.
     */
    public void login(){
        Prefs.putBoolean("skipped",false);
        Intent intent = new Intent(this, StartActivity.class);
        startActivity(intent);
        finish();
    }
    /**
     * While a SlideFragment is in edit mode, back ends editing and calls updateMovedImages instead
     * of leaving. In every other case the default back handling runs.
     */
    @Override
    public void onBackPressed() {
        if(currentFragment instanceof SlideFragment){
            boolean editable = ((SlideFragment) currentFragment).getEditable();

            if(editable){
                ((SlideFragment) currentFragment).setEditable(false);
                ((SlideFragment) currentFragment).updateMovedImages();
            }
            else{
                super.onBackPressed();
            }
        }
        else{
            super.onBackPressed();
        }

    }



}
