/*
 * Robolectric tests for how splashScreenActivity routes at start-up. Depending on first start,
 * sign-in and whether a profile exists, it starts chooseLanguageActivity, UserAuthActivity or
 * MainActivity. splash builds the activity through a controller kept in a field, so leaveSplash
 * can pause it after each test. routed polls the looper until the splash starts its next activity.
 * Each test shapes the outcome beforehand: AppTestBase helpers seed sign-in and profiles, refusing
 * a database path brings up the retry dialog, and clearing the active network brings up the
 * no-internet popup.
 */
package greyhound.xh.m.ui.splashScreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import greyhound.xh.m.AppTestBase;
import greyhound.xh.m.MainActivity;
import greyhound.xh.m.R;
import greyhound.xh.m.ui.language.chooseLanguageActivity;
import greyhound.xh.m.ui.signIn.UserAuthActivity;

public class SplashScreenTest extends AppTestBase {

    /**
     * Holds the controller of the activity the test built, so leaveSplash can pause it. It is null
     * only if a test never called splash.
     */
    private ActivityController<splashScreenActivity> controller;

    /** Pausing ends the connectivity checks, as leaving the screen does. */
    @After
    public void leaveSplash() {
        if (controller != null) controller.pause();
    }

    private splashScreenActivity splash() {
        controller = Robolectric.buildActivity(splashScreenActivity.class).setup();
        return controller.get();
    }

    private Intent startSplash() {
        return routed(splash());
    }

    private static Intent routed(splashScreenActivity splash) {
        // A one-element array lets the lambda hand the intent out, since lambdas only capture
        // effectively final locals. getNextStartedActivity removes the intent it returns, so it
        // must be kept on the first hit and not read again.
        Intent[] next = new Intent[1];
        idleUntil("the splash to route", () -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void firstStartSeedsAudioAndAsksForLanguage() {
        // With no sign-in and empty preferences, this is a first start.
        Intent next = startSplash();

        assertEquals(chooseLanguageActivity.class.getName(), next.getComponent().getClassName());
        // The splash writes audio settings to preferences named after the package: 1 for
        // audio_prom and 0 for the game sounds checked here. The default of -1 makes a missing key
        // fail the assertion.
        SharedPreferences prefs = app().getSharedPreferences(app().getPackageName(), Context.MODE_PRIVATE);
        assertEquals(1f, prefs.getFloat("audio_prom", -1), 0);
        assertEquals(0f, prefs.getFloat("audio_dogs6", -1), 0);
        assertEquals(0f, prefs.getFloat("audio_horses8", -1), 0);
    }

    @Test
    public void signedInUserWithProfileGoesToDashboard() {
        registeredUser(UID, "anamaria", 100);
        signIn(UID, "ana@mail.example");
        // Sets -1 so the later range check fails unless the splash overwrites the offset.
        app().timeDiff(-1);

        Intent next = startSplash();

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertNotNull(app().getLoginUser());
        assertEquals("anamaria", app().getLoginUser().getNickname());
        // local clock minus the serverTime the splash wrote and read back: the same clock here
        assertTrue("time diff " + app().getTimeDiff(), app().getTimeDiff() >= 0 && app().getTimeDiff() < 60_000);
    }

    @Test
    public void signedInUserWithoutProfileGoesToSignIn() {
        signIn(UID, "ana@mail.example");

        // Without registeredUser, users/UID is empty, so a signed-in user is sent to sign-in to
        // finish the profile.
        assertEquals(UserAuthActivity.class.getName(), startSplash().getComponent().getClassName());
    }

    @Test
    public void offlineShowsNoInternetAndStartsOnceConnected() {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network makes the device look offline. The original info is kept so it can
        // be restored later.
        shadowOf(cm).setActiveNetworkInfo(null);
        splashScreenActivity splash = splash();

        // Each poll moves the looper 100 ms ahead, so scheduled connectivity checks get to run.
        // pwInfo stays null until the popup has been made.
        idleUntil("the no_internet popup", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return splash.pwInfo != null;
        });
        assertTrue(splash.pwInfo.isShowing());
        // The popup's text is the first child of its content view.
        TextView text = (TextView) ((ViewGroup) splash.pwInfo.getContentView()).getChildAt(0);
        assertEquals(splash.getString(R.string.no_internet_text), text.getText().toString());
        // While offline, nothing has been started.
        assertEquals(null, shadowOf(splash).getNextStartedActivity());

        shadowOf(cm).setActiveNetworkInfo(online);

        // Once online, the splash routes without further input and hides the popup.
        assertEquals(chooseLanguageActivity.class.getName(), routed(splash).getComponent().getClassName());
        assertFalse(splash.pwInfo.isShowing());
    }

    @Test
    public void refusedProfileReadOffersRetryThatStartsAgain() {
        signIn(UID, "ana@mail.example");
        // Reads of users/UID now fail, which the splash answers with the error_try retry dialog.
        db().refuse("users/" + UID);
        splashScreenActivity splash = splash();
        idleUntil("the retry dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(splash.getString(R.string.error_try), shadowOf(retry).getMessage().toString());

        FirebaseDatabase.reset();
        registeredUser(UID, "anamaria", 100);
        // Retry runs start-up again on the same activity, so routed still watches splash.
        retry.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        assertEquals(MainActivity.class.getName(), routed(splash).getComponent().getClassName());
        assertEquals("anamaria", app().getLoginUser().getNickname());
    }

    @Test
    public void refusedServerTimeOffersRetryThatStartsAgain() {
        // serverTime is the path the splash writes and reads back to work out the clock offset.
        // Refusing it stops start-up before routing.
        db().refuse("serverTime");
        splashScreenActivity splash = splash();
        idleUntil("the retry dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);

        FirebaseDatabase.reset();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // With no sign-in, the retried start-up ends on language choice.
        assertEquals(chooseLanguageActivity.class.getName(), routed(splash).getComponent().getClassName());
    }

    @Test
    public void pauseAndResumeWhileLookingUpRoutesOnce() {
        signIn(UID, "ana@mail.example");
        splashScreenActivity splash = splash();
        // Waits until serverTime is written, so the pause lands while the lookup is under way.
        idleUntil("the server time write", () -> db().read("serverTime") != null);
        controller.pause().resume();

        assertEquals(UserAuthActivity.class.getName(), routed(splash).getComponent().getClassName());
        // Waits a real second so that any second flow would have had time to start an activity.
        // None may have been started after the first.
        long end = System.currentTimeMillis() + 1000;
        idleUntil("a second flow to have run", () -> System.currentTimeMillis() > end);
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
    }
}
