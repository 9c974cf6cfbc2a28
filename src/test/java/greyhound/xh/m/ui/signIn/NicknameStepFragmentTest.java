package greyhound.xh.m.ui.signIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Calendar;
import java.util.Map;

import greyhound.stub.BackendStandIn;
import greyhound.xh.m.AppTestBase;
import greyhound.xh.m.MainActivity;
import greyhound.xh.m.R;

public class NicknameStepFragmentTest extends AppTestBase {

    private UserAuthActivity auth;
    private EditText field;
    /**
     * spinner and mark are both GONE while no check has run. Once the answer arrives, mark turns
     * VISIBLE with ic_check or ic_cancel, and answer waits on that.
     */
    private View spinner;
    private ImageView mark;
    private View next;

    @Before
    public void openNicknameStep() {
        // Signing in before the activity is built means the screen opens for a signed-in account,
        // and UID is the key the registration later writes under users/.
        signIn(UID, "ana@mail.example");
        auth = Robolectric.buildActivity(UserAuthActivity.class).setup().get();
        // Lets work posted during setup run before the views are looked up, so findViewById sees
        // the step as shown.
        idle();
        field = auth.findViewById(R.id.nickname);
        spinner = auth.findViewById(R.id.progCheckNickname);
        mark = auth.findViewById(R.id.imgCheckNickname);
        next = auth.findViewById(R.id.btn_continue);
    }

    private static void after(long ms) {
        // Moves the main looper's clock forward by ms and runs whatever became due in that span,
        // so no real time passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void assertNotChecked() {
        assertEquals(View.GONE, spinner.getVisibility());
        assertEquals(View.GONE, mark.getVisibility());
        assertTrue(field.isEnabled());
    }

    /** Waits for the backend's answer to the check; returns the mark it left. */
    private int answer() {
        // The reply's timing is not tied to the looper clock, so this polls until the mark shows
        // instead of stepping a fixed time.
        idleUntil("the nickname check", () -> mark.getVisibility() == View.VISIBLE);
        // getCreatedFromResId gives the drawable resource the mark was set from, which callers
        // compare with ic_check or ic_cancel.
        return shadowOf(mark.getDrawable()).getCreatedFromResId();
    }

    private void accept(String nickname) {
        field.setText(nickname);
        // 3000 ms is the full wait after the last change, the point at which the first test shows
        // the check starts.
        after(3000);
        assertEquals(R.drawable.ic_check, answer());
    }

    private void continueBorn(int yearsAgo, int daysLater) {
        // The date is today moved back yearsAgo years and then forward daysLater days. For
        // example, (18, 1) gives the day before an 18th birthday.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.YEAR, -yearsAgo);
        day.add(Calendar.DAY_OF_MONTH, daysLater);
        ((DatePicker) auth.findViewById(R.id.birthday)).updateDate(day.get(Calendar.YEAR),
                day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        next.performClick();
    }

    private static String dialogText() {
        // Reads whichever alert was shown last in this test.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void nicknameIsCheckedOnce3sAfterTheLastChange() {
        field.setText("anamar");
        // The text changes 2000 ms into the first wait, which must restart the wait.
        after(2000);
        field.setText("anamaria");
        // 2999 ms after the second change is 1 ms short of the wait, so no check may have run yet,
        // although 4999 ms have passed since the first change.
        after(2999);
        assertNotChecked();

        // The last millisecond brings the check due, and the spinner is gone again once the mark
        // appears.
        after(1);
        assertEquals(R.drawable.ic_check, answer());
        assertEquals(View.GONE, spinner.getVisibility());
    }

    @Test
    public void shortNicknameIsNotCheckedAndTakenOneIsMarked() {
        // Puts a profile with this nickname under another uid, so the check finds it taken.
        registeredUser("uid-bo", "takenname", 0);

        // "anama" has 5 characters. No check shows even after 5000 ms, well past the wait.
        field.setText("anama");
        after(5000);
        assertNotChecked();

        field.setText("takenname");
        after(3000);
        assertEquals(R.drawable.ic_cancel, answer());
    }

    @Test
    public void adultRegistersWithTheAcceptedNicknameAndOpensDashboard() {
        accept("anamaria");
        // A birthday exactly 18 years ago today is accepted.
        continueBorn(18, 0);

        // Registration ends by starting MainActivity, so the test polls for that start.
        idleUntil("the registration", () -> shadowOf(auth).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(auth).getNextStartedActivity().getComponent().getClassName());
        // A successful registration shows in three places: the user record, the nicknames entry
        // pointing back to UID, and the app's logged-in user.
        assertEquals("anamaria", ((Map<?, ?>) db().read("users/" + UID)).get("nickname"));
        assertEquals(UID, ((Map<?, ?>) db().read("nicknames/anamaria")).get("uid"));
        assertEquals("anamaria", app().getLoginUser().getNickname());
    }

    @Test
    public void underAgeIsRefusedWithoutCallingTheServer() {
        accept("anamaria");
        continueBorn(17, 0);
        // Runs the posted work so the refusal dialog exists before its text is read.
        idle();

        assertEquals(auth.getString(R.string.not_allowed_age), dialogText());
        assertTrue(next.isEnabled());

        // 18 years ago plus one day is the day before the 18th birthday, so this is refused too.
        // users/UID staying empty shows that neither press registered.
        continueBorn(18, 1);
        assertTrue(next.isEnabled());
        assertNull(db().read("users/" + UID));
    }

    @Test
    public void continueWaitsUntilTheTypedNicknameIsAccepted() {
        // Continue pressed before the wait has passed must not register, and the button stays
        // usable.
        field.setText("anamaria");
        continueBorn(30, 0);
        assertTrue(next.isEnabled());

        // An accepted name stops counting once the text changes: Continue with the new, still
        // unchecked name does nothing.
        accept("anamaria");
        registeredUser("uid-bo", "takenname", 0);
        field.setText("takenname");
        continueBorn(30, 0);
        assertTrue(next.isEnabled());

        // Even after the mark shows the name as taken, Continue does nothing. The null users/UID
        // covers all three presses.
        after(3000);
        assertEquals(R.drawable.ic_cancel, answer());
        continueBorn(30, 0);
        assertTrue(next.isEnabled());
        assertNull(db().read("users/" + UID));
    }

    @Test
    public void accountWithoutPhotoRegistersToo() {
        // Signs in again with a credential whose JSON carries only uid and email, so the account
        // has no photo.
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("{\"uid\":\"" + UID + "\",\"email\":\"ana@mail.example\"}", null));
        accept("anamaria");
        continueBorn(30, 0);

        idleUntil("the registration", () -> shadowOf(auth).peekNextStartedActivity() != null);
        assertEquals("anamaria", ((Map<?, ?>) db().read("users/" + UID)).get("nickname"));
    }

    @Test
    public void registrationWithTheServerDownEnablesTheFieldsAgain() {
        accept("anamaria");
        BackendStandIn.stop();
        continueBorn(30, 0);

        // Continue becoming enabled again shows the failure was handled. The field is unlocked
        // too, and no screen is started.
        idleUntil("the failure", () -> next.isEnabled());
        assertTrue(field.isEnabled());
        assertNull(shadowOf(auth).getNextStartedActivity());
    }

    @Test
    public void refusedRegistrationShowsTheServerMessageAndEnablesTheFields() {
        accept("anamaria");
        // Another uid takes the name after the check accepted it, so the refusal only comes at
        // registration.
        registeredUser("uid-bo", "anamaria", 0);
        continueBorn(30, 0);

        idleUntil("the refusal", () -> next.isEnabled());
        // The dialog shows the backend's msg text as sent, here the text BackendStandIn returns
        // for a taken nickname.
        assertEquals("This nickname is taken", dialogText());
        assertTrue(field.isEnabled());
        assertNull(db().read("users/" + UID));
        assertNull(shadowOf(auth).getNextStartedActivity());
    }
}
