/*
 * Robolectric tests of the sign-in screen. The guest_login button starts Google sign-in, and
 * button_facebook_login starts Facebook login. Each test goes through signInWith, which clicks a
 * button, checks the started request, and feeds back the provider's answer. Known users open the
 * dashboard. New users get a device token saved and the nickname step. Cancelled or failed
 * sign-ins show a dialog and enable the buttons again. The privacy and cookie links open the
 * policy in the app's browser.
 */
package greyhound.xh.m.ui.signIn;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.provider.Settings;
import android.webkit.WebView;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import greyhound.xh.m.AppTestBase;
import greyhound.xh.m.InAppBrowserActivity;
import greyhound.xh.m.MainActivity;
import greyhound.xh.m.R;

public class LoginFragmentTest extends AppTestBase {

    private static final String PHOTO = "https://photos.example/ana.jpg";

    private UserAuthActivity auth;

    @Before
    public void openSignIn() {
        auth = Robolectric.buildActivity(UserAuthActivity.class).setup().get();
    }

    /** Presses a sign-in button, then answers the screen it started as the provider's screen would. */
    private void signInWith(int button, String action, int requestCode, int resultCode, Intent data) {
        auth.findViewById(button).performClick();
        IntentForResult started = shadowOf(auth).getNextStartedActivityForResult();
        assertEquals(action, started.intent.getAction());
        // Requests started from a fragment may carry a fragment index above the low 16 bits. For
        // example, 9001 with index 1 in those bits is 74537, and masking with 0xffff gives 9001
        // again.
        assertEquals(requestCode, started.requestCode & 0xffff);
        // Both buttons stay disabled while the provider screen is open, so a second sign-in cannot
        // start.
        assertFalse(auth.findViewById(R.id.guest_login).isEnabled());
        assertFalse(auth.findViewById(R.id.button_facebook_login).isEnabled());

        // Idling lets the asynchronous auth and database reads that follow the result finish
        // before the caller asserts.
        shadowOf(auth).receiveResult(started.intent, resultCode, data);
        idle();
    }

    private void assertButtonsEnabled() {
        assertTrue(auth.findViewById(R.id.guest_login).isEnabled());
        assertTrue(auth.findViewById(R.id.button_facebook_login).isEnabled());
    }

    private void assertOpened(Class<?> screen) {
        assertEquals(screen.getName(), shadowOf(auth).getNextStartedActivity().getComponent().getClassName());
    }

    private static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void googleSignInOfKnownUserOpensDashboard() {
        // The user record is written before sign-in, so the lookup finds a nickname and skips the
        // nickname step.
        registeredUser(UID, "anamaria", 100);

        signInWith(R.id.guest_login, GoogleSignIn.ACTION_SIGN_IN, 9001, RESULT_OK,
                GoogleSignIn.accountResult(UID, "ana@mail.example", "Ana", PHOTO));

        assertEquals(UID, FirebaseAuth.getInstance().getUid());
        assertEquals("anamaria", app().getLoginUser().getNickname());
        assertOpened(MainActivity.class);
        assertTrue(auth.isFinishing());
    }

    @Test
    public void googleSignInOfNewUserSavesDeviceTokenAndAsksForNickname() {
        // Setting ANDROID_ID to device-1 fixes the key the token is saved under.
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");

        signInWith(R.id.guest_login, GoogleSignIn.ACTION_SIGN_IN, 9001, RESULT_OK,
                GoogleSignIn.accountResult(UID, "ana@mail.example", "Ana", PHOTO));

        assertEquals(FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken(),
                db().read("usersConfigurations/" + UID + "/fcmTokens/device-1/fcmToken"));
        // A new user is sent to the nickname step, and no login user is set yet.
        assertTrue(auth.getSupportFragmentManager().findFragmentById(R.id.authContainer) instanceof NicknameStepFragment);
        assertNull(app().getLoginUser());
    }

    @Test
    public void cancelledGoogleSignInWarnsAndEnablesButtons() {
        signInWith(R.id.guest_login, GoogleSignIn.ACTION_SIGN_IN, 9001, RESULT_CANCELED, null);

        assertEquals(auth.getString(R.string.attention), shadowOf(dialog()).getTitle().toString());
        assertButtonsEnabled();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void googleAccountWithoutEmailOrUnreadableUserWarnsAndEnablesButtons() {
        // The first pass has no email. The second pass has an email, but the users read is
        // refused, so the database's own message is shown and no progress dialog is left showing.
        signInWith(R.id.guest_login, GoogleSignIn.ACTION_SIGN_IN, 9001, RESULT_OK,
                GoogleSignIn.accountResult(UID, null, "Ana", PHOTO));
        assertEquals(auth.getString(R.string.error_try), shadowOf(dialog()).getMessage().toString());
        assertButtonsEnabled();

        db().refuse("users/" + UID);
        signInWith(R.id.guest_login, GoogleSignIn.ACTION_SIGN_IN, 9001, RESULT_OK,
                GoogleSignIn.accountResult(UID, "ana@mail.example", "Ana", PHOTO));
        assertEquals("Permission denied", shadowOf(dialog()).getMessage().toString());
        assertButtonsEnabled();
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing()));
    }

    @Test
    public void facebookSignInOfKnownUserOpensDashboard() {
        registeredUser(UID, "anamaria", 100);

        signInWith(R.id.button_facebook_login, LoginManager.ACTION_LOGIN, LoginManager.REQUEST_CODE, RESULT_OK,
                LoginManager.accountResult(UID, "ana@mail.example", "Ana", PHOTO));

        assertEquals(UID, FirebaseAuth.getInstance().getUid());
        assertEquals("anamaria", app().getLoginUser().getNickname());
        assertOpened(MainActivity.class);
    }

    @Test
    public void cancelledOrFailedFacebookLoginShowsWhy() {
        // A cancel shows the fb_auth_cancel text, while a failure shows its error message as
        // given.
        signInWith(R.id.button_facebook_login, LoginManager.ACTION_LOGIN, LoginManager.REQUEST_CODE, RESULT_CANCELED, null);
        assertEquals(auth.getString(R.string.fb_auth_cancel), shadowOf(dialog()).getMessage().toString());
        assertButtonsEnabled();

        signInWith(R.id.button_facebook_login, LoginManager.ACTION_LOGIN, LoginManager.REQUEST_CODE, RESULT_OK,
                LoginManager.errorResult("Login refused", true));
        assertEquals("Login refused", shadowOf(dialog()).getMessage().toString());
        assertButtonsEnabled();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void privacyAndCookieLinksOpenThePolicyInTheBrowser() {
        // Both links must open InAppBrowserActivity on the same privacy URL.
        for (int link : new int[] {R.id.txt_privacy, R.id.txt_cookies}) {
            auth.findViewById(link).performClick();

            InAppBrowserActivity browser = next(auth, InAppBrowserActivity.class).get();
            WebView page = browser.findViewById(R.id.webView);
            assertEquals(auth.getString(R.string.app_privacy_url), shadowOf(page).getLastLoadedUrl());
        }
    }
}
