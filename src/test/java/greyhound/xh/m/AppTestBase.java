package greyhound.xh.m;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.facebook.login.LoginManager;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import greyhound.stub.BackendStandIn;
import greyhound.xh.m.Application.App;
import greyhound.xh.m.Models.User;

/**
 * Shared set-up: fresh stand-ins, the seed data, the backend stand-in on main_url, and helpers to
 * let the main looper and the backend's replies run.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static final String UID = "uid-ana";

    @Before
    public void startStandIns() throws Exception {
        FirebaseDatabase.reset();
        FirebaseAuth.reset();
        LoginManager.getInstance().logOut();
        FirebaseDatabase.getInstance().loadJson("", new String(Files.readAllBytes(Paths.get("stubs/seed.json")), StandardCharsets.UTF_8));
        BackendStandIn.start(app().getString(R.string.main_url));
    }

    @After
    public void stopStandIns() {
        BackendStandIn.stop();
    }

    protected static App app() {
        return (App) RuntimeEnvironment.getApplication();
    }

    protected static FirebaseDatabase db() {
        return FirebaseDatabase.getInstance();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, giving backend replies time to arrive. */
    protected static void idleUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Signs in to the auth stand-in as the given account, as a provider token would. */
    protected static void signIn(String uid, String email) {
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(
                "{\"uid\":\"" + uid + "\",\"email\":\"" + email + "\",\"name\":\"Ana\",\"photo\":\"https://photos.example/ana.jpg\"}", null));
        idle();
    }

    /** Registers a user through the backend stand-in's data: users/<uid> and nicknames/<nickname>. */
    protected static User registeredUser(String uid, String nickname, long credits) {
        db().loadJson("users/" + uid, "{\"uid\":\"" + uid + "\",\"nickname\":\"" + nickname + "\",\"email\":\"ana@mail.example\",\"fullname\":\"Ana\"}");
        db().loadJson("nicknames/" + nickname, "{\"credits\":" + credits + "}");
        User user = new User();
        user.setUid(uid);
        user.setNickname(nickname);
        return user;
    }

    /** The next activity the given one started, built and set up with its intent. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> ActivityController<T> next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no activity started from " + from.getClass().getSimpleName(), intent != null);
        org.junit.Assert.assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup();
    }
}
