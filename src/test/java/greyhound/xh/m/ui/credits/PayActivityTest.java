/*
 * Robolectric tests of the credits purchase screen. One test opens it by tapping a package on the
 * dashboard's shop list and checks the rows it loads. It then feeds a purchase callback and
 * follows the result into the user's credits in the test database, the win popup and a stored
 * float preference. The other test builds the screen alone and feeds an unknown product id,
 * expecting a refusal toast with nothing changed. The @Before logs in a user with 100 credits, and
 * the @After destroys whichever controllers were built.
 */
package greyhound.xh.m.ui.credits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import greyhound.xh.m.AppTestBase;
import greyhound.xh.m.MainActivity;
import greyhound.xh.m.R;

public class PayActivityTest extends AppTestBase {

    private ActivityController<MainActivity> main;
    private ActivityController<payActivity> pay;

    @Before
    public void logIn() {
        LottieTask.EXECUTOR = Runnable::run;
        app().setLoginUser(registeredUser(UID, "anamaria", 100));
    }

    @After
    public void close() {
        // Either controller may be null: the second test never builds main, and a failing test may
        // stop before building pay.
        if (pay != null) pay.pause().stop().destroy();
        if (main != null) main.pause().stop().destroy();
    }

    private static View row(View list, int i) {
        RecyclerView rv = (RecyclerView) list;
        // Without a measure and layout pass the RecyclerView creates no view holders, and
        // findViewHolderForAdapterPosition returns null. The fixed 480 by 2000 size gives the rows
        // room to be laid out.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 2000);
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Reads the raw stored value at the user's nickname path, so callers compare it against a Long
     * such as 100L.
     */
    private static Object credits() {
        return db().read("nicknames/anamaria/credits");
    }

    @Test
    public void aPackageBoughtFromTheShopAddsItsCredits() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        View shop = null;
        for (Fragment f : main.get().getSupportFragmentManager().getFragments())
            if (f instanceof creditShopFragment) shop = f.getView();
        row(shop.findViewById(R.id.rvShop), 1).findViewById(R.id.animationLottie).performClick();
        // pay is the controller for the payActivity that the tap on row 1 started from main.
        pay = next(main.get(), payActivity.class);
        payActivity screen = pay.get();

        // The packages arrive asynchronously; the wait ends when the shop layout is shown, and the
        // loader must be gone by then.
        idleUntil("the packages", () -> screen.findViewById(R.id.lnShop).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.findViewById(R.id.lotLoading).getVisibility());
        RecyclerView list = screen.findViewById(R.id.rvShop);
        assertEquals(3, list.getAdapter().getItemCount());
        View medium = row(list, 1);
        assertEquals("Medium pack", text(medium, R.id.txtPackage));
        assertEquals("1,500", text(medium, R.id.txtCredits));
        assertEquals("2.49", text(medium, R.id.txtValue));
        LottieComposition[] coins = new LottieComposition[1];
        // With the inline executor this returns the composition at once, and assertSame expects
        // the row to hold that same object.
        LottieCompositionFactory.fromRawRes(app(), R.raw.coins_medium).addListener(c -> coins[0] = c);
        assertNotNull(coins[0]);
        assertSame(coins[0], ((LottieAnimationView) medium.findViewById(R.id.animationLottie)).getComposition());

        // No billing service on this device: the tap buys nothing.
        medium.performClick();
        idle();
        // No popup window opened and the balance stayed at 100.
        assertNull(shadowOf(app()).getLatestPopupWindow());
        assertEquals(100L, credits());

        // What the billing library reports after a paid purchase.
        screen.onProductPurchased("credits_1500", null);
        // The balance is 100 plus the package's 1,500, so the wait ends when the stored value is
        // the Long 1600.
        idleUntil("the package's credits", () -> Long.valueOf(1600).equals(credits()));
        idleUntil("the win popup", () -> screen.findViewById(R.id.rlWin).getVisibility() == View.VISIBLE);
        assertEquals(app().getString(R.string.your_package), text(screen.findViewById(R.id.rlWin), R.id.txtTitleWin));
        assertEquals("1,500", text(screen.findViewById(R.id.rlWin), R.id.txtCreditsWin));
        // The refreshed balance is also kept as a float preference under "credits", which lags the
        // database write and so needs its own wait.
        idleUntil("the credits refresh", () -> app().getPrefFloat("credits", 0) == 1600f);
    }

    @Test
    public void anUnknownProductIsRefusedWithTheServersMessage() {
        // Built directly, with no dashboard behind it and only the 100 credits from logIn.
        pay = Robolectric.buildActivity(payActivity.class).setup();
        pay.get().onProductPurchased("credits_999", null);
        // The refusal arrives asynchronously, so the test waits for any toast and then checks its
        // text, the unchanged balance and the hidden win popup.
        idleUntil("the refusal", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app().getString(R.string.err_purchase), ShadowToast.getTextOfLatestToast());
        assertEquals(100L, credits());
        assertEquals(View.GONE, pay.get().findViewById(R.id.rlWin).getVisibility());
    }
}
