/*
 * Tests the language settings screen. Its spinner starts on the stored language, with position 0
 * for Shqip. Choosing Shqip stores "sq", finishes the screen, and reopens MainActivity with the
 * profile menu in Shqip.
 */
package greyhound.xh.m.ui.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import greyhound.xh.m.AppTestBase;
import greyhound.xh.m.Language.LocaleManager;
import greyhound.xh.m.MainActivity;
import greyhound.xh.m.R;

public class languageFragmentTest extends AppTestBase {

    private languageFragment open() {
        languageFragment screen = Robolectric.buildActivity(languageFragment.class).setup().get();
        idle();
        return screen;
    }

    @Test
    public void pickingShqipStoresItAndRestartsTheDashboardInShqip() {
        app().setLoginUser(registeredUser(UID, "anamaria", 100));
        languageFragment screen = open();
        Spinner spinner = screen.findViewById(R.id.spLanguage);
        // With no language stored, the spinner starts at position 1, and opening the screen must
        // not start any activity.
        assertEquals(1, spinner.getSelectedItemPosition());
        assertNull(shadowOf(screen).getNextStartedActivity());

        // Idling after the selection lets the spinner's selection callback run before the checks.
        spinner.setSelection(0, true);
        idle();

        assertEquals("sq", LocaleManager.getLanguagePref(app()));
        assertTrue(screen.isFinishing());
        ActivityController<MainActivity> main = next(screen, MainActivity.class);
        // Fragment 5 is the profile tab; its first two labels are read to show that the new locale
        // was applied.
        RecyclerView menu = main.get().getSupportFragmentManager().getFragments().get(5).getView().findViewById(R.id.lst_profile);
        assertEquals("Gjuha", ((TextView) menu.getChildAt(0).findViewById(R.id.txt_menu)).getText().toString());
        assertEquals("Kushtet ligjore", ((TextView) menu.getChildAt(1).findViewById(R.id.txt_menu)).getText().toString());
        main.pause().stop().destroy();
    }

    @Test
    public void spinnerStartsOnTheStoredLanguage() {
        // Storing "sq" first must put the spinner on position 0.
        LocaleManager.setNewLocale(app(), "sq");
        languageFragment screen = open();

        assertEquals(0, ((Spinner) screen.findViewById(R.id.spLanguage)).getSelectedItemPosition());
    }
}
