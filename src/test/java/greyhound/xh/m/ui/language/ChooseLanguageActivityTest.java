/*
 * Robolectric test of the first-run language screen: picking a language stores its code and a run
 * count, and afterwards the splash screen sends the user to sign-in. Each button gets its own
 * first run, and the splash check comes after both.
 */
package greyhound.xh.m.ui.language;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import greyhound.xh.m.AppTestBase;
import greyhound.xh.m.Language.LocaleManager;
import greyhound.xh.m.R;
import greyhound.xh.m.ui.signIn.UserAuthActivity;
import greyhound.xh.m.ui.splashScreen.splashScreenActivity;

public class ChooseLanguageActivityTest extends AppTestBase {

    @Test
    public void pickedLanguageIsKeptAndLaterStartsGoToSignIn() {
        // The two arrays line up by index, so the Shqip button must store "sq" and the English
        // button must store "en".
        int[] buttons = {R.id.btShqip, R.id.btEnglish};
        String[] codes = {"sq", "en"};
        SharedPreferences prefs = app().getSharedPreferences(app().getPackageName(), Context.MODE_PRIVATE);
        for (int i = 0; i < buttons.length; i++) {
            // Clearing the package-named preferences makes each pass a fresh first run, so nr_run
            // must read exactly 1 and not count both clicks.
            prefs.edit().clear().commit();
            chooseLanguageActivity choose = Robolectric.buildActivity(chooseLanguageActivity.class).setup().get();
            choose.findViewById(buttons[i]).performClick();

            assertEquals(codes[i], LocaleManager.getLanguagePref(app()));
            assertEquals(1, prefs.getInt("nr_run", 0));
            // Each click must open sign-in and finish the language screen, so it is not left on
            // the back stack.
            assertEquals(UserAuthActivity.class.getName(), shadowOf(choose).getNextStartedActivity().getComponent().getClassName());
            assertTrue(choose.isFinishing());
        }

        ActivityController<splashScreenActivity> controller = Robolectric.buildActivity(splashScreenActivity.class).setup();
        splashScreenActivity splash = controller.get();
        // A one-element array lets the lambda keep the intent it saw, because a lambda cannot
        // assign to a local variable.
        Intent[] next = new Intent[1];
        idleUntil("the splash to route", () -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        controller.pause();
        assertEquals(UserAuthActivity.class.getName(), next[0].getComponent().getClassName());
    }
}
