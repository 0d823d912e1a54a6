/*
 * Serves as the entry screen. It sends the user on to MainActivity when a token exists or the
 * skipped preference is set, and otherwise shows a StartActivityFragment under an animated header.
 * finish() does not return from onCreate, so the fragment and animation are still set up before a
 * redirecting activity closes. The animation has two stages: ll_moving slides up, and when that
 * slide ends an AnimatorSet fades the title in.
 */
package be.evrorio.i3snap_android.activities;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import be.evrorio.i3snap_android.Managers.TokenManager;
import be.evrorio.i3snap_android.R;
import be.evrorio.i3snap_android.fragments.StartActivityFragment;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.pixplicity.easyprefs.library.Prefs;

import java.util.ArrayList;
import java.util.List;

public class StartActivity extends AppCompatActivity{

    /**
     * Starts at 0 and is not changed in this class; it is passed to
     * StartActivityFragment.newInstance.
     */
    int startPosition = 0;

        @Bind(R.id.iv_startlogo)
    ImageView iv_startlogo;
    @Bind(R.id.tv_title)
    TextView tv_title;
    @Bind(R.id.ll_moving)
    LinearLayout ll_moving;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        // Binding must come after setContentView, because the views are looked up in that layout.
        ButterKnife.bind(this);


        //check if viewer is logged in
        if (TokenManager.getCurrentToken(getApplicationContext()) != null) {
            //viewer is logged in, go to MainActivity
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        } else {
            //viewer is not logged in
            if(Prefs.getBoolean("skipped", false)){
                //viewer was skipping their login, go to MainActivity
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        }

        StartActivityFragment startActivityFragment = StartActivityFragment.newInstance(startPosition);
        android.support.v4.app.FragmentManager manager = getSupportFragmentManager();
        android.support.v4.app.FragmentTransaction ft = manager.beginTransaction();
        ft.replace(R.id.fl_container, startActivityFragment);
        ft.commit();


        //animation to the logo
        tv_title.setAlpha(0.0f);
        // Moves from 500 pixels below the laid-out position up to it, with fromYDelta 500 and
        // toYDelta 0; there is no horizontal movement.
        TranslateAnimation trAn = new TranslateAnimation(0.0f,0.0f,500.0f,0.0f);

        trAn.setInterpolator(new AccelerateDecelerateInterpolator());
        trAn.setDuration(1000);
        // Keeps the end transform applied after the 1000 ms slide, so the layout stays at its
        // final position.
        trAn.setFillAfter(true);

        // Fades the title's alpha from 0 to 1 with the animator's default duration.
        ObjectAnimator startalpha = ObjectAnimator.ofPropertyValuesHolder(tv_title, PropertyValuesHolder.ofFloat(View.ALPHA, 0f, 1.0f));

        final AnimatorSet animatorset = new AnimatorSet();
        List<Animator> animatorlist = new ArrayList<Animator>();
        animatorlist.add(startalpha);

        animatorset.playSequentially (animatorlist);

        //fade in the title when the slide-up is finished
        trAn.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationRepeat(final Animation animation) {}

            @Override
            public void onAnimationEnd(final Animation animation) {
                // The fade starts only once the slide has ended, which orders the two stages.
                animatorset.start();
            }

            @Override
            public void onAnimationStart(final Animation animation) {}

        });
        //start the slide-up animation
        ll_moving.startAnimation(trAn);

        
        }



    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
    }

}
