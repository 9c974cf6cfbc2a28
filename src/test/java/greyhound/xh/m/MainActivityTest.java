/*
 * Tests MainActivity under Robolectric, with a registered user set as the login user before each
 * start. start builds the activity, either fresh or from a saved Bundle, and closeMain tears it
 * down after each test. The tests cover the six tabs with their icons and backgrounds, the banner
 * ad, the credits label on every page, restoring state, fragment replacement and log-out.
 */
package greyhound.xh.m;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import greyhound.xh.m.ui.credits.creditShopFragment;
import greyhound.xh.m.ui.profile.ProfileFragment;
import greyhound.xh.m.ui.signIn.UserAuthActivity;

public class MainActivityTest extends AppTestBase {

    private ActivityController<MainActivity> main;

    /**
     * The controller is kept in main so closeMain and the recreation test can drive its lifecycle.
     */
    private MainActivity start(Bundle saved) {
        main = Robolectric.buildActivity(MainActivity.class);
        main = saved == null ? main.setup() : main.setup(saved);
        // idleFor moves the looper clock forward 100 ms, so posted tasks due within that time also
        // run, not only those ready now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return main.get();
    }

    @After
    public void closeMain() {
        if (main != null) main.pause().stop().destroy();
    }

    /**
     * Returns the resource id the drawable was created from, so tests compare ids instead of
     * drawable objects.
     */
    private static int res(Drawable d) {
        return shadowOf(d).getCreatedFromResId();
    }

    @Test
    public void dashboardShowsTabsBannerAndCredits() {
        // The nickname record holds 1234 credits, and every page is expected to show them with a
        // grouping separator as 1,234.
        app().setLoginUser(registeredUser(UID, "anamaria", 1234));
        MainActivity a = start(null);

        TabLayout tabs = a.findViewById(R.id.tabs);
        int[] icons = {R.drawable.dogs6_tab, R.drawable.horses6_tab, R.drawable.dogs8_tab, R.drawable.horses8_tab,
                R.drawable.ic_credit_cards, R.drawable.profile_icon};
        assertEquals(6, tabs.getTabCount());
        for (int i = 0; i < 6; i++) assertEquals(icons[i], res(tabs.getTabAt(i).getIcon()));

        ViewGroup adView = a.findViewById(R.id.adView);
        // The adView container is expected to hold exactly one AdView, with the unit id checked
        // below.
        assertEquals(1, adView.getChildCount());
        assertEquals("ca-app-pub-3940256099942544/6300978111", ((AdView) adView.getChildAt(0)).getAdUnitId());

        // Six fragments are expected in the manager, and each must show the same formatted
        // credits.
        assertEquals(6, a.getSupportFragmentManager().getFragments().size());
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            assertEquals(f.toString(), "1,234", ((TextView) f.getView().findViewById(R.id.txt_user_credits)).getText().toString());
    }

    @Test
    public void eachTabSetsItsBackgroundsAndGoToTabSelectsIt() {
        app().setLoginUser(registeredUser(UID, "anamaria", 100));
        MainActivity a = start(null);
        TabLayout tabs = a.findViewById(R.id.tabs);
        ViewPager pager = a.findViewById(R.id.viewpager);
        // Expected backgrounds, indexed by tab position like the icons above.
        int[] top = {R.drawable.dogs6_tab_top, R.drawable.horses6_tab_top, R.drawable.dogs8_tab_top,
                R.drawable.horses8_tab_top, R.drawable.creditshop_b_top_med, R.drawable.profile_b_top_med};
        // Position 4 reuses the horses6 banner, so for that tab only the tab background differs
        // from position 1.
        int[] banner = {R.drawable.dogs6_fullrec, R.drawable.horses6_fullrec, R.drawable.dogs8_fullrec,
                R.drawable.horses8_fullrec, R.drawable.horses6_fullrec, R.drawable.profile_fullrec};

        // Going from 5 down to 0 makes every goToTab call a real page change; starting at 0 would
        // select the page already shown.
        for (int i = 5; i >= 0; i--) {
            a.goToTab(i);
            idle();
            assertEquals(i, pager.getCurrentItem());
            // getPozTabSel must follow the pager, so it is checked next to getCurrentItem.
            assertEquals(i, a.getPozTabSel());
            assertEquals(top[i], res(tabs.getBackground()));
            assertEquals(banner[i], res(a.findViewById(R.id.adView).getBackground()));
        }
        assertTrue(((FragmentPagerAdapter) pager.getAdapter()).getItem(4) instanceof creditShopFragment);
    }

    @Test
    public void recreationKeepsTheLoginUser() {
        app().setLoginUser(registeredUser(UID, "anamaria", 100));
        start(null);
        Bundle saved = new Bundle();
        // State is saved before the activity is destroyed. The login user is then cleared, so only
        // the Bundle can bring it back.
        main.pause().saveInstanceState(saved).stop().destroy();
        app().setLoginUser(null);

        start(saved);

        // Both the nickname and the uid must come back from the saved state.
        assertEquals("anamaria", app().getLoginUser().getNickname());
        assertEquals(UID, app().getLoginUser().getUid());
    }

    @Test
    public void addFragmentShowsTheFragmentInPlaceOfTheDashboard() {
        app().setLoginUser(registeredUser(UID, "anamaria", 100));
        MainActivity a = start(null);
        Fragment profile = new ProfileFragment();

        // After the looper runs the transaction, the profile fragment's view must be on screen.
        a.addFragment(profile);
        idle();

        assertTrue(profile.getView().isShown());
    }

    @Test
    public void logOutOpensSignIn() {
        app().setLoginUser(registeredUser(UID, "anamaria", 100));
        MainActivity a = start(null);

        a.logOut();

        // logOut must finish the dashboard and start sign-in with FLAG_ACTIVITY_CLEAR_TOP among
        // its flags, which is tested by masking.
        assertTrue(a.isFinishing());
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(UserAuthActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }
}
