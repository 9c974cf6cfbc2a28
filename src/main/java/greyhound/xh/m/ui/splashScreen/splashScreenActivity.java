/*
 * Routes the user from a splash screen to the right first screen, based on server time, sign-in
 * state and stored preferences. While the activity is resumed it watches internet connectivity.
 * The first connected emission creates the Firebase auth and database instances and asks SrvTime
 * for the server time. That reply goes to onTimeRetrieved, which reads the server clock offset,
 * records a time difference in App, and then starts the main, sign-in or language screen. Any
 * failed read shows a dialog whose retry calls startIntent, which repeats the whole sequence from
 * the time request onward.
 */
package greyhound.xh.m.ui.splashScreen;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.github.pwittchen.reactivenetwork.library.rx2.ReactiveNetwork;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import greyhound.xh.m.Application.App;
import greyhound.xh.m.Language.LocaleManager;
import greyhound.xh.m.MainActivity;
import greyhound.xh.m.Models.User;
import greyhound.xh.m.R;
import greyhound.xh.m.Server.SrvTime;
import greyhound.xh.m.ui.language.chooseLanguageActivity;
import greyhound.xh.m.ui.signIn.UserAuthActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Objects;

public class splashScreenActivity extends AppCompatActivity implements SrvTime.OnTimeRetrievedListener {

    private FirebaseAuth auth;
    private FirebaseDatabase fbDatabase;
    /**
     * Holds the most recent no-internet popup so that the next connectivity emission can dismiss
     * it.
     */
    PopupWindow pwInfo;
    SharedPreferences prefs = null;
    /**
     * Starts at 0, is set to the server timestamp, and then has the server clock offset added to
     * it.
     */
    long serverDateTime = 0;
    Disposable connectivitySubscription = null;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splashscreen);
        // Opened before any connectivity callback can run, because the routing branch reads
        // "nr_run" from it.
        prefs = getSharedPreferences(getApplicationContext().getPackageName(), Context.MODE_PRIVATE);
        resetTitles();
    }

    /**
     * Reads this activity's label resource from the manifest; a labelRes of 0 means there is none,
     * so the current title is kept.
     */
    protected void resetTitles() {
        try {
            ActivityInfo activityInfo = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);
            if (activityInfo.labelRes != 0) {
                setTitle(activityInfo.labelRes);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called by SrvTime with the time it read, or with null when no time could be read.
     */
    @Override
    public void onTimeRetrieved(final Long timestamp) {
        // No time was read: offer the retry that repeats the full sequence.
        if (timestamp == null) {
            new MaterialDialog.Builder(splashScreenActivity.this)
                    .title(R.string.app_name)
                    .content(getString(R.string.error_try))
                    .positiveText(getString(R.string.retry))
                    .canceledOnTouchOutside(false)
                    .onPositive((dialog, which) -> {
                        dialog.dismiss();
                        startIntent();
                    })
                    .show();
            return;
        }
        serverDateTime = timestamp;
        // retrieve the offset between the local clock and the server clock
        fbDatabase.getReference(".info/serverTimeOffset").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // Unboxes the stored Long offset and adds it to serverDateTime.
                long offset = (Long) snapshot.getValue();
                serverDateTime += offset;
                // Local clock minus the raw server timestamp, not the offset-adjusted one; for
                // example, a local time of 1,000,500 and a timestamp of 1,000,000 pass 500 to
                // timeDiff.
                long delta = System.currentTimeMillis() - timestamp;
                ((App) App.getContext()).timeDiff(delta);
                // A signed-in user needs a stored profile under users/<uid> before the main screen
                // can open.
                if (auth.getCurrentUser() != null) {
                    fbDatabase.getReference("users").child(Objects.requireNonNull(auth.getUid())).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            User user = snapshot.getValue(User.class);
                            // If there is no profile for this uid, the user is sent to the sign-in
                            // screen instead of the main screen.
                            if (user != null) {
                                ((App) App.getContext()).setLoginUser(user);
                                Intent i = new Intent(splashScreenActivity.this, MainActivity.class);
                                startActivity(i);
                                finish();
                            } else {
                                Intent i = new Intent(splashScreenActivity.this, UserAuthActivity.class);
                                startActivity(i);
                                finish();
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {
                            new MaterialDialog.Builder(splashScreenActivity.this)
                                    .title(R.string.app_name)
                                    .content(getString(R.string.error_try))
                                    .positiveText(getString(R.string.retry))
                                    .canceledOnTouchOutside(false)
                                    .onPositive((dialog, which) -> {
                                        dialog.dismiss();
                                        startIntent();
                                    })
                                    .show();
                        }
                    });
                } else {
                    // A missing "nr_run" reads as 0. In that case four audio keys are set to 0 and
                    // audio_prom to 1 before the language screen opens. Nothing here writes
                    // "nr_run", so the check below cannot also match in the same pass.
                    if (prefs.getInt("nr_run", 0) == 0) {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putFloat("audio_dogs6", 0);
                        editor.putFloat("audio_dogs8", 0);
                        editor.putFloat("audio_horses6", 0);
                        editor.putFloat("audio_horses8", 0);
                        editor.putFloat("audio_prom", 1);
                        editor.apply();
                        Intent i = new Intent(splashScreenActivity.this, chooseLanguageActivity.class);
                        startActivity(i);
                        finish();
                    }
                    // Any "nr_run" value other than 0 or 1 matches neither check, so no screen is
                    // started from this branch.
                    if (prefs.getInt("nr_run", 0) == 1) {
                        Intent i = new Intent(splashScreenActivity.this, UserAuthActivity.class);
                        startActivity(i);
                        finish();
                    }
                }
            }

            // The offset read failed, so the same retry dialog is shown and its retry fetches the
            // server time again.
            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                new MaterialDialog.Builder(splashScreenActivity.this)
                        .title(R.string.app_name)
                        .content(getString(R.string.error_try))
                        .positiveText(getString(R.string.retry))
                        .canceledOnTouchOutside(false)
                        .onPositive((dialog, which) -> {
                            dialog.dismiss();
                            startIntent();
                        })
                        .show();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume subscribes again. Every emission first removes any no-internet popup. The
        // first connected emission starts the splash flow; its reads still answer after a pause.
        connectivitySubscription = ReactiveNetwork
                .observeInternetConnectivity()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(isConnected -> {
                    // Only the popup reference held at this moment is dismissed; a popup still
                    // waiting in showNoInternet's 100 ms delay is not yet assigned.
                    if (pwInfo!=null) {
                        pwInfo.dismiss();
                    }
                    if (isConnected) {
                        // fbDatabase is set only by initSplash, so later connected emissions,
                        // including those after a resume, do not start the sequence again.
                        if (fbDatabase == null) initSplash();
                    }else{
                        showNoInternet();
                    }
                });
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Disposing here stops connectivity callbacks while paused, so a popup or splash start
        // cannot fire in the background.
        safelyDispose(connectivitySubscription);
    }

    /**
     * Requires fbDatabase to be initialized; it is reached only from initSplash or from a retry
     * dialog that follows it. SrvTime reads from the root reference and reports back through
     * onTimeRetrieved.
     */
    private void startIntent() {
        // retrieve the date time from the server
        SrvTime srvTime = new SrvTime(fbDatabase.getReference());
        srvTime.getTime(this);
    }

    /**
     * Skips null entries, since connectivitySubscription is null before the first resume, and
     * skips already-disposed subscriptions.
     */
    private void safelyDispose(Disposable... disposable) {
        for (Disposable subscription : disposable) {
            // Disposing an already-disposed subscription is skipped.
            if (subscription != null && !subscription.isDisposed()) {
                subscription.dispose();
            }
        }
    }

    /**
     * The spinner stays visible until this activity finishes and another screen replaces it.
     */
    private void initSplash() {
        // show the spinner
        ProgressBar progress = findViewById(R.id.progressSplash);
        progress.setVisibility(ProgressBar.VISIBLE);
        // initialize firebase
        auth = FirebaseAuth.getInstance();
        fbDatabase = FirebaseDatabase.getInstance();
        // Runs after both Firebase instances exist, since startIntent and the callbacks it
        // triggers use them.
        startIntent();
    }

    public void showNoInternet(){
        // The popup is shown 100 ms after the disconnected emission, on the thread that called
        // this method.
        new Handler().postDelayed(() -> {
            ImageView imgLogo = findViewById(R.id.imgLogo);
            LayoutInflater layoutInflater = (LayoutInflater)
                    getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent, so the popup window supplies the layout bounds.
            View customView = layoutInflater.inflate(R.layout.no_internet,null);
            // The popup fills the screen, is touchable but ignores outside touches, and is
            // anchored below the logo.
            pwInfo = new PopupWindow(customView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            pwInfo.setTouchable(true);
            pwInfo.setOutsideTouchable(false);
            pwInfo.showAsDropDown(imgLogo);
        },100);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The locale is applied to the base context before super stores it, so resources loaded by
        // this activity use that locale.
        super.attachBaseContext(LocaleManager.setLocale(newBase));
    }


}
