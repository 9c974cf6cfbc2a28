package greyhound.xh.m.ui.splashScreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;

import greyhound.xh.m.AppTestBase;
import greyhound.xh.m.MainActivity;
import greyhound.xh.m.ui.language.chooseLanguageActivity;

public class SplashScreenTest extends AppTestBase {

    private Intent startSplash() {
        splashScreenActivity splash = Robolectric.buildActivity(splashScreenActivity.class).setup().get();
        Intent[] next = new Intent[1];
        idleUntil("the splash to route", () -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void firstStartSeedsAudioAndAsksForLanguage() {
        Intent next = startSplash();

        assertEquals(chooseLanguageActivity.class.getName(), next.getComponent().getClassName());
        SharedPreferences prefs = app().getSharedPreferences(app().getPackageName(), Context.MODE_PRIVATE);
        assertEquals(1f, prefs.getFloat("audio_prom", -1), 0);
        assertEquals(0f, prefs.getFloat("audio_dogs6", -1), 0);
        assertEquals(0f, prefs.getFloat("audio_horses8", -1), 0);
    }

    @Test
    public void signedInUserWithProfileGoesToDashboard() {
        registeredUser(UID, "anamaria", 100);
        signIn(UID, "ana@mail.example");

        Intent next = startSplash();

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertNotNull(app().getLoginUser());
        assertEquals("anamaria", app().getLoginUser().getNickname());
    }
}
