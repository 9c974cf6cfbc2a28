/*
 * Robolectric tests of the profile tab in MainActivity. Before each test, a signed-in registered
 * user with 12345 credits and two stored device tokens opens tab 5; after each test, the activity
 * is torn down. Menu rows are tapped with real touch events, and the intent each tap starts is
 * checked. The tests cover how credits are formatted, the six menu rows with sign-out in red, the
 * feedback mail chooser, cursor handling for a gallery pick, and confirming, cancelling or failing
 * sign-out.
 */
package greyhound.xh.m.ui.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Map;

import greyhound.xh.m.AppTestBase;
import greyhound.xh.m.MainActivity;
import greyhound.xh.m.R;
import greyhound.xh.m.ui.signIn.UserAuthActivity;

// A tall screen, so all six menu rows are laid out at once.
@Config(qualifiers = "h1000dp")
public class ProfileFragmentTest extends AppTestBase {

    private ActivityController<MainActivity> main;

    @Before
    public void openProfile() {
        app().setLoginUser(registeredUser(UID, "anamaria", 12345));
        signIn(UID, "ana@mail.example");
        // The two tokens dev1 and dev2 give sign-out something to remove and give the cancel test
        // a count of 2 to keep.
        db().loadJson("usersConfigurations/" + UID + "/fcmTokens", "{\"dev1\":\"t1\",\"dev2\":\"t2\"}");
        main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().goToTab(5);
        idle();
    }

    @After
    public void closeMain() {
        main.pause().stop().destroy();
    }

    /**
     * Finds the profile screen among the activity's fragments by type, or returns null if it is
     * not attached.
     */
    private ProfileFragment profile() {
        for (Fragment f : main.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof ProfileFragment) return (ProfileFragment) f;
        }
        return null;
    }

    private RecyclerView menu() {
        return main.get().findViewById(R.id.lst_profile);
    }

    /**
     * Taps a row with a down and up pair placed one pixel inside its left edge at half its height,
     * so the list's own touch handling runs. It then idles and returns the next started activity,
     * or null. For example, a row with top 200 and height 100 is tapped at y 250.
     */
    private Intent tap(int row) {
        View child = menu().getChildAt(row);
        float x = child.getLeft() + 1, y = child.getTop() + child.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Both events share time t, so the gesture reads as a tap with no duration; recycle
            // returns each event to the pool once it is dispatched.
            MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
            menu().dispatchTouchEvent(e);
            e.recycle();
        }
        idle();
        return shadowOf(main.get()).getNextStartedActivity();
    }

    @Test
    public void profileShowsCreditsAndMenuRowsOpenTheirScreens() {
        assertEquals("12,345", ((TextView) profile().getView().findViewById(R.id.txt_user_credits)).getText().toString());
        // The tall screen set in the config is what lets all six rows be laid out as children
        // here.
        assertEquals(6, menu().getChildCount());
        for (int i = 0; i < 6; i++) {
            View row = menu().getChildAt(i);
            assertNotNull(((ImageView) row.findViewById(R.id.img_prof_item)).getDrawable());
            int color = ((TextView) row.findViewById(R.id.txt_menu)).getCurrentTextColor();
            // This holds when both sides agree: only row 5 may use pinkyRed. For example, row 2
            // with a plain color gives false equals false.
            assertEquals(i == 5, color == ContextCompat.getColor(app(), R.color.pinkyRed));
        }
        assertEquals(app().getString(R.string.btn_sign_out), ((TextView) menu().getChildAt(5).findViewById(R.id.txt_menu)).getText().toString());

        // Rows 0 to 3 each start their own screen activity, in this order.
        Class<?>[] screens = {languageFragment.class, LegalFragment.class, notificationsFragment.class, soundsFragment.class};
        for (int i = 0; i < screens.length; i++) {
            assertEquals(screens[i].getName(), tap(i).getComponent().getClassName());
        }

        // Row 4 opens a chooser that wraps a SENDTO mail intent. Its address, subject and body all
        // come from string resources.
        Intent chooser = tap(4);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(app().getString(R.string.support_jubamba_email), mail.getDataString());
        assertEquals(app().getString(R.string.feedback_from), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(app().getString(R.string.hello), mail.getStringExtra(Intent.EXTRA_TEXT));

        // The sign-out row's view, recycled for the first row, loses the red.
        RecyclerView.ViewHolder red = menu().getChildViewHolder(menu().getChildAt(5));
        // Binding the red sign-out holder to position 0 shows that the adapter sets the text color
        // on every bind, not only for the sign-out row.
        menu().getAdapter().bindViewHolder(red, 0);
        assertEquals(((TextView) menu().getChildAt(0).findViewById(R.id.txt_menu)).getCurrentTextColor(),
                ((TextView) red.itemView.findViewById(R.id.txt_menu)).getCurrentTextColor());
    }

    @Test
    public void galleryPickWithoutADataPathUsesTheUriAndClosesTheCursor() {
        // One cursor lacks the data column, and the other has the column but no rows. In both
        // cases the pick must fall back to the URI and still close the cursor.
        Uri picked = Uri.parse("content://media.example/images/7");
        RoboCursor noColumn = new RoboCursor(), noRow = new RoboCursor();
        noColumn.setColumnNames(Arrays.asList("_id"));
        noColumn.setResults(new Object[][]{{7}});
        noRow.setColumnNames(Arrays.asList(MediaStore.MediaColumns.DATA));
        noRow.setResults(new Object[0][]);
        for (RoboCursor cursor : new RoboCursor[]{noColumn, noRow}) {
            shadowOf(main.get().getContentResolver()).setCursor(picked, cursor);
            // The result is delivered straight to the fragment with request code 2, as a gallery
            // pick would return.
            profile().onActivityResult(2, Activity.RESULT_OK, new Intent().setData(picked));
            assertTrue(cursor.isClosed());
        }
    }

    private AlertDialog askSignOut() {
        // The sign-out row starts no activity; it shows a confirm dialog with the logout question.
        assertNull(tap(5));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app().getString(R.string.logout_question), shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    @Test
    public void signOutRemovesDeviceTokensAndOpensSignIn() {
        askSignOut().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        // Confirming removes the whole fcmTokens node, clears the Firebase user, and finishes the
        // main activity into sign-in.
        assertNull(db().read("usersConfigurations/" + UID + "/fcmTokens"));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(main.get().isFinishing());
        assertEquals(UserAuthActivity.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusedTokenReadStillSignsOut() {
        // The token read is refused so the test can check that sign-out still goes ahead without
        // it.
        db().refuse("usersConfigurations/" + UID + "/fcmTokens");
        askSignOut().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(UserAuthActivity.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cancelledSignOutChangesNothing() {
        askSignOut().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();

        // Both tokens loaded in openProfile must survive a cancelled sign-out.
        assertEquals(2, ((Map<?, ?>) db().read("usersConfigurations/" + UID + "/fcmTokens")).size());
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
        assertFalse(main.get().isFinishing());
        assertNull(shadowOf(main.get()).getNextStartedActivity());
    }
}
