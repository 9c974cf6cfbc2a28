// The host's start command (not a test; its name keeps Surefire away): loads stubs/seed.json into the
// database stand-in, starts the backend stand-in at the app's main_url, launches the launcher activity
// under Robolectric, follows each activity it starts and prints the screen reached.
package greyhound.stub;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import greyhound.xh.m.R;
import greyhound.xh.m.ui.splashScreen.splashScreenActivity;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    static final String[] TYPES = {"dogs6", "horses6", "dogs8", "horses8"};

    public static void main(String[] args) {
        if (System.getProperty("robolectric.usePreinstrumentedJars") == null)
            System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result r = JUnitCore.runClasses(StartApp.class);
        for (Failure f : r.getFailures()) System.out.println(f.getTrace());
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FirebaseDatabase.reset();
        FirebaseDatabase db = FirebaseDatabase.getInstance();
        db.loadJson("", new String(Files.readAllBytes(Paths.get("stubs/seed.json")), StandardCharsets.UTF_8));
        for (String t : TYPES) db.write("games/currentsGames/" + t + "/time", System.currentTimeMillis() + 180_000L);
        BackendStandIn.start(app.getString(R.string.main_url));
        try {
            ActivityController<? extends Activity> c = Robolectric.buildActivity(splashScreenActivity.class).setup();
            for (int hop = 0; hop < 6; hop++) {
                Intent next = null;
                for (int i = 0; i < 40 && next == null; i++) {
                    shadowOf(Looper.getMainLooper()).idle();
                    Thread.sleep(50);
                    next = shadowOf(c.get()).getNextStartedActivity();
                }
                if (next == null) break;
                if (c.get().isFinishing()) c.pause().stop().destroy();
                @SuppressWarnings("unchecked")
                Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                c = Robolectric.buildActivity(cls, next).setup();
            }
            for (int i = 0; i < 5; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            System.out.println("Screen: " + c.get().getClass().getName());
            print(c.get().getWindow().getDecorView());
        } finally {
            BackendStandIn.stop();
        }
    }

    private static void print(View v) {
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            System.out.println("  " + v.getClass().getSimpleName() + ": " + ((TextView) v).getText());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
    }
}
