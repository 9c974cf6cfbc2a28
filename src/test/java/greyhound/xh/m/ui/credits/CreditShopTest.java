/*
 * Tests the credit shop page inside MainActivity under Robolectric, for a registered user with 100
 * credits. start finds the shop fragment among the dashboard's fragments. card lays out the
 * RecyclerView so a row is bound, and tap clicks a card's animation. Credits are read back from
 * nicknames/<nickname>/credits, and waits for backend replies go through idleUntil. Card 0 is
 * video ads, card 1 buys credits, and card 2 is the daily bonus.
 */
package greyhound.xh.m.ui.credits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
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

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import greyhound.xh.m.AppTestBase;
import greyhound.xh.m.MainActivity;
import greyhound.xh.m.R;

public class CreditShopTest extends AppTestBase {

    private ActivityController<MainActivity> main;
    private View shop;
    private creditShopFragment fragment;

    @Before
    public void openShop() {
        // Lottie's tasks run on the calling thread, so compositions are set when a card binds and
        // raw gets its result before addListener returns.
        LottieTask.EXECUTOR = Runnable::run;
        app().setLoginUser(registeredUser(UID, "anamaria", 100));
    }

    @After
    public void closeShop() {
        if (main != null) main.pause().stop().destroy();
    }

    private void start() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        // Both the fragment (for showLoading and hideLoading) and its root view (for lookups) are
        // kept.
        for (Fragment f : main.get().getSupportFragmentManager().getFragments())
            if (f instanceof creditShopFragment) shop = (fragment = (creditShopFragment) f).getView();
    }

    private View card(int i) {
        RecyclerView rv = shop.findViewById(R.id.rvShop);
        // Measuring and laying out at 480 by 2000 pixels binds the first rows, so
        // findViewHolderForAdapterPosition finds a holder for them.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 2000);
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    private String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static LottieComposition raw(int id) {
        LottieComposition[] c = new LottieComposition[1];
        // The assertSame checks against a card's composition rely on the factory returning the
        // same cached object for the same raw id.
        LottieCompositionFactory.fromRawRes(app(), id).addListener(r -> c[0] = r);
        assertNotNull(c[0]);
        return c[0];
    }

    private void tap(int i) {
        card(i).findViewById(R.id.animationLottie).performClick();
    }

    private Object credits() {
        return db().read("nicknames/anamaria/credits");
    }

    private static String left(int videos) {
        // Builds the remaining-videos text for a count. For example, left(10) is expected for a
        // day with no videos watched.
        return String.format(app().getString(R.string.you_have_remains), videos);
    }

    private static String today() {
        return new SimpleDateFormat("yyyyMMDD").format(new Date());
    }

    @Test
    public void watchingAVideoEarnsFiftyCredits() {
        start();
        // A new day shows 100 credits, ten videos left and 50 credits per video.
        assertEquals("100", text(shop, R.id.txt_user_credits));
        View video = card(0);
        assertEquals(app().getString(R.string.video_ads_credits), text(video, R.id.playListName));
        assertEquals(left(10), text(video, R.id.clipsNr));
        assertEquals("50", text(video, R.id.coinsNr));
        assertSame(raw(R.raw.video_ads), ((LottieAnimationView) video.findViewById(R.id.animationLottie)).getComposition());

        tap(0);
        // The reward must reach the database: 100 plus 50 makes 150.
        idleUntil("the video reward", () -> Long.valueOf(150).equals(credits()));
        idleUntil("the win popup", () -> shop.findViewById(R.id.rlWin).getVisibility() == View.VISIBLE);
        assertEquals(app().getString(R.string.you_got), text(shop, R.id.txtTitleWin));
        assertEquals("50", text(shop, R.id.txtCreditsWin));
        // After one video, the videoAds preference must hold today's key with a count of 1.
        assertEquals(today() + ":1", app().getPref("videoAds", ""));
        idleUntil("the credits label", () -> "150".equals(text(shop, R.id.txt_user_credits)));

        // Moving the looper clock seven seconds lets the win popup's delayed hide run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertEquals(View.GONE, shop.findViewById(R.id.rlWin).getVisibility());
    }

    @Test
    public void tenVideosADayDisableTheCard() {
        // A count of 10 stored for today reaches the daily limit. The card must show "-" instead
        // of 50, zero videos left and the off animation.
        app().setPref("videoAds", today() + ":10");
        start();
        View video = card(0);
        assertEquals("-", text(video, R.id.coinsNr));
        assertEquals(left(0), text(video, R.id.clipsNr));
        assertSame(raw(R.raw.video_ads_off), ((LottieAnimationView) video.findViewById(R.id.animationLottie)).getComposition());

        tap(0);
        idle();
        // No popup and unchanged credits show that the tap was ignored.
        assertNull(shadowOf(app()).getLatestPopupWindow());
        assertEquals(100L, credits());
    }

    @Test
    public void yesterdaysVideosDoNotCount() {
        // The stored count belongs to another day, so it is ignored and all ten videos are offered
        // with their 50 credits.
        app().setPref("videoAds", "20000101:10");
        start();
        assertEquals(left(10), text(card(0), R.id.clipsNr));
        assertEquals("50", text(card(0), R.id.coinsNr));
    }

    @Test
    public void dailyBonusIsTakenOnceADay() {
        start();
        tap(2);
        // The bonus also adds 50, taking 100 to 150.
        idleUntil("the bonus", () -> Long.valueOf(150).equals(credits()));
        idleUntil("the bonus popup", () -> shop.findViewById(R.id.rlBonus).getVisibility() == View.VISIBLE);
        assertEquals(app().getString(R.string.daily_bonus), text(shop, R.id.txtTitle));
        assertEquals("50", text(shop, R.id.txtCredits));
        assertEquals("-", text(card(2), R.id.coinsNr));

        // The popup from the bonus request is remembered. A second tap on the used-up card must
        // not open a new one.
        PopupWindow loading = shadowOf(app()).getLatestPopupWindow();
        tap(2);
        assertSame(loading, shadowOf(app()).getLatestPopupWindow());
    }

    @Test
    public void refusedBonusShowsTheServersMessage() {
        // A bonus date of today already stored under usersBonus/<uid> must make the backend
        // refuse. The err80 text then appears as a toast, credits stay at 100 and the card keeps
        // offering 50.
        db().write("usersBonus/" + UID, new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        start();
        tap(2);
        idleUntil("the refusal", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app().getString(R.string.err80), ShadowToast.getTextOfLatestToast());
        assertEquals(100L, credits());
        assertEquals("50", text(card(2), R.id.coinsNr));
    }

    @Test
    public void buyAndBonusCardsShowTheirAnimationsAndBuyOpensThePayScreen() {
        start();
        View buy = card(1), bonus = card(2);
        assertEquals(app().getString(R.string.buy_credits), text(buy, R.id.playListName));
        // The buy card hides its credits count.
        assertEquals(View.GONE, buy.findViewById(R.id.coinsNr).getVisibility());
        assertSame(raw(R.raw.bank), ((LottieAnimationView) buy.findViewById(R.id.animationLottie)).getComposition());
        assertEquals(app().getString(R.string.daily_bonus), text(bonus, R.id.playListName));
        assertEquals("50", text(bonus, R.id.coinsNr));
        assertSame(raw(R.raw.bonus), ((LottieAnimationView) bonus.findViewById(R.id.animationLottie)).getComposition());

        tap(1);
        // Tapping the buy card starts payActivity. The separate lnBuyCredits row opens a popup
        // showing the payment info text.
        assertEquals(payActivity.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
        shop.findViewById(R.id.lnBuyCredits).performClick();
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        assertEquals(app().getString(R.string.payment_info), ((TextView) popup.getContentView()).getText().toString());
    }

    @Test
    public void hideLoadingClosesTheLoadingPopupNotThePayment() {
        start();
        shop.findViewById(R.id.lnBuyCredits).performClick();
        PopupWindow payment = shadowOf(app()).getLatestPopupWindow();
        // showLoading opens a second popup on top of the payment popup, and hideLoading must close
        // only that loading popup.
        fragment.showLoading(null, "…");
        PopupWindow loading = shadowOf(app()).getLatestPopupWindow();
        fragment.hideLoading();
        assertFalse(loading.isShowing());
        assertTrue(payment.isShowing());
    }

    @Test
    public void leavingTheShopBeforeTheBonusArrivesKeepsTheBonus() {
        start();
        tap(2);
        // The activity is destroyed while the bonus request is still pending. main is cleared so
        // closeShop does not tear it down a second time.
        main.pause().stop().destroy();
        main = null;
        // The reply must still store bonus_date, and the credits must reach 150 with no shop on
        // screen.
        idleUntil("the bonus", () -> today().equals(app().getPref("bonus_date", "")));
        assertEquals(150L, credits());
    }
}
