/*
 * Robolectric tests of the bet slip on the dashboard's game fragments. start logs in a user with
 * the given credits, builds MainActivity and moves the chosen game's start five minutes ahead so
 * that it takes bets. Tests tap odds cells by resource name, then check the slip's count and
 * total, cell backgrounds and tags, toasts, and the tickets written under
 * usersTickets/<UID>/<type>/<gameId> in the test database. Other tests cover refusals, the live
 * ticket count following the current game id, and the history popup's current, last 5 and last 15
 * filters.
 */
package greyhound.xh.m.ui.game;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

import greyhound.xh.m.AppTestBase;
import greyhound.xh.m.MainActivity;
import greyhound.xh.m.R;

public class BettingTest extends AppTestBase {

    private ActivityController<MainActivity> main;

    @After
    public void closeMain() {
        if (main != null) main.pause().stop().destroy();
    }

    /** The dashboard for a user with these credits; the game of this type takes bets for 5 more minutes. */
    private View start(String type, long credits) {
        app().setLoginUser(registeredUser(UID, "anamaria", credits));
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // Gives each game time to receive its first snapshot before the start time is overwritten.
        tick(100);
        openUntil(type, System.currentTimeMillis() + 300_000);
        return game(type);
    }

    private View game(String type) {
        for (Fragment f : main.get().getSupportFragmentManager().getFragments())
            if (f instanceof gameFragment && type.equals(f.getArguments().getString("type"))) return f.getView();
        throw new AssertionError(type);
    }

    /** The server moves the game's start; the countdown takes it up on its next second. */
    private static void openUntil(String type, long time) {
        db().write("games/currentsGames/" + type + "/time", time);
        // The countdown reads the new start on its next one-second step, so a second is idled
        // here.
        tick(1000);
    }

    private static void tick(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static int res(String name, String kind) {
        // getIdentifier returns 0 for an unknown name, so a misspelt cell makes findViewById
        // return null and the click fail.
        return app().getResources().getIdentifier(name, kind, app().getPackageName());
    }

    private static void tap(View v, String... ids) {
        for (String id : ids) v.findViewById(res(id, "id")).performClick();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static void slip(View v, String count, String total) {
        assertEquals(count, text(v, R.id.txtNoBets));
        assertEquals(total, text(v, R.id.txtCreditsBet));
    }

    private static void marked(View v, String cell, boolean on) {
        // The drawable name comes from the game prefix: "dogs6_w_3" gives "dogs6_bet_sel" when
        // selected and "dogs6_bet_unsel" otherwise.
        String name = cell.substring(0, cell.indexOf('_')) + (on ? "_bet_sel" : "_bet_unsel");
        // The cell name is the assertion message, so a failure shows which cell is wrong.
        assertEquals(cell, res(name, "drawable"), shadowOf(v.findViewById(res(cell, "id")).getBackground()).getCreatedFromResId());
    }

    private static void submitted(String toast) {
        // Submissions answer asynchronously, so this idles until the latest toast has exactly the
        // expected text.
        idleUntil(toast, () -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The game number shown on a row of a tickets list. */
    @SuppressWarnings("unchecked")
    private static String gameNo(RecyclerView rv, int pos) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> a = rv.getAdapter();
        // Binds a fresh holder of view type 0 instead of laying out the list, so only the
        // adapter's binding is exercised.
        RecyclerView.ViewHolder h = a.createViewHolder(rv, 0);
        a.bindViewHolder(h, pos);
        String t = ((TextView) h.itemView.findViewById(R.id.txtTicketGameNo)).getText().toString();
        // Keeps the last four characters, so a label ending in " 1042" yields "1042".
        return t.substring(t.length() - 4);
    }

    @Test
    public void betSlipCollectsTogglesAndClears() {
        View v = start("dogs6", 2000);

        v.findViewById(R.id.coin200).performClick();
        tap(v, "dogs6_w_3", "dogs6_d2_3_5", "dogs6_o", "dogs6_u");
        // Four bets at this stake total 1000, which is 250 a bet; the untouched reverse double 5_3
        // stays unselected.
        slip(v, " (4)", "1000");
        for (String cell : new String[]{"dogs6_w_3", "dogs6_d2_3_5", "dogs6_o", "dogs6_u"}) marked(v, cell, true);
        marked(v, "dogs6_d2_5_3", false);

        // A second tap on a selected cell removes its bet: three bets at 250 give 750.
        tap(v, "dogs6_w_3");
        slip(v, " (3)", "750");
        marked(v, "dogs6_w_3", false);
        tap(v, "dogs6_d2_3_5", "dogs6_o", "dogs6_u");
        slip(v, " ( - )", "0");
        // Selects these three again and leaves them on the slip during the tricast part, where the
        // counts are asserted.
        tap(v, "dogs6_d2_3_5", "dogs6_o", "dogs6_u");

        tap(v, "dogs6_t_1_1", "dogs6_t_2_2", "dogs6_t_2_3", "dogs6_t_3_3");
        slip(v, " (4)", "1000");
        tap(v, "dogs6_t_3_4");
        slip(v, " (6)", "1500");
        tap(v, "dogs6_t_3_4");
        slip(v, " (4)", "1000");
        // A ticked tricast cell carries the tag "check", and clearing turns it back to "uncheck".
        assertEquals("check", v.findViewById(R.id.dogs6_t_2_3).getTag());

        v.findViewById(R.id.coin50).performClick();
        assertEquals(res("g50", "drawable"), shadowOf(((ImageView) v.findViewById(R.id.coin50)).getDrawable()).getCreatedFromResId());
        // After coin50 the same four bets total 800, which is 200 a bet.
        slip(v, " (4)", "800");

        v.findViewById(R.id.imgClear).performClick();
        assertEquals("0", text(v, R.id.txtCreditsBet));
        assertEquals("uncheck", v.findViewById(R.id.dogs6_t_2_3).getTag());
        marked(v, "dogs6_o", false);
        // The slip hides only after a delay, so it is checked a second later.
        tick(1000);
        assertEquals(GONE, v.findViewById(R.id.rlBetSlip).getVisibility());
    }

    @Test
    public void acceptedTicketsClearTheSlipAndJoinMyTickets() {
        View v = start("dogs8", 2000);

        // The four tricast ticks yield a single tris bet, 8:7:1, which the sent map below
        // confirms. With the win, the double and the two extra bets, that makes five.
        tap(v, "dogs8_w_8", "dogs8_d2_3_5", "dogs8_o", "dogs8_u", "dogs8_t_1_8", "dogs8_t_2_7", "dogs8_t_3_1", "dogs8_t_3_8");
        // No coin was chosen, so five bets total 250, which is 50 a bet, matching each ticket's
        // val of 50.
        slip(v, " (5)", "250");
        v.findViewById(R.id.lnAddTicket).performClick();
        // The loading popup opened on submit must close once the server accepts.
        PopupWindow loading = shadowOf(app()).getLatestPopupWindow();
        assertTrue(loading.isShowing());
        submitted("Ticket accepted");

        assertFalse(loading.isShowing());
        assertEquals("0", text(v, R.id.txtCreditsBet));
        // Tickets are grouped under the current dogs8 game id from the seed data.
        Map<?, ?> tickets = (Map<?, ?>) db().read("usersTickets/" + UID + "/dogs8/dogs8_0002310");
        Map<String, String> sent = new HashMap<>();
        for (Object t : tickets.values()) {
            Map<?, ?> m = (Map<?, ?>) t;
            assertEquals(50L, m.get("val"));
            // Keys each sent bet by its value, mapped to its type and odds, so that each bet can
            // be checked by value.
            sent.put((String) m.get("value"), m.get("type") + " " + ((Number) m.get("koef")).floatValue());
        }
        assertEquals("win 2.8", sent.get("8"));
        assertEquals("double 21.09", sent.get("3:5"));
        assertEquals("oddEven 1.85", sent.get("o"));
        assertEquals("underUp 1.88", sent.get("u"));
        assertEquals("tris 42.41", sent.get("8:7:1"));
        assertEquals(5, sent.size());

        // 2000 credits less the 250 staked shows as "1,750" with grouping, next to a ticket count
        // of 5.
        idleUntil("the list and credits", () -> text(v, R.id.txt_user_tickets).equals("5") && text(v, R.id.txt_user_credits).equals("1,750"));
        assertEquals(VISIBLE, v.findViewById(R.id.rvTickets).getVisibility());
        assertEquals(5, ((RecyclerView) v.findViewById(R.id.rvTickets)).getAdapter().getItemCount());
    }

    @Test
    public void betsKeepNumbersOneToNWhenTricastTicksChange() {
        View v = start("dogs6", 2000);

        // The tricast ticks change after the win bet is added, yet the bets stored must be
        // numbered 1 to N with no gaps.
        tap(v, "dogs6_t_1_1", "dogs6_t_2_2", "dogs6_t_3_3", "dogs6_w_3", "dogs6_t_3_4", "lnAddTicket");
        submitted("Ticket accepted");
        TreeSet<Integer> nos = new TreeSet<>();
        for (Object t : ((Map<?, ?>) db().read("usersTickets/" + UID + "/dogs6/dogs6_0001042")).values())
            nos.add(((Number) ((Map<?, ?>) t).get("no")).intValue());
        // The TreeSet sorts the numbers, so the string shows both the count and the contiguity.
        assertEquals("[1, 2, 3]", nos.toString());
    }

    @Test
    public void refusedTicketsSayWhyAndKeepTheSlip() {
        View v = start("horses6", 100);

        v.findViewById(R.id.coin50).performClick();
        tap(v, "horses6_w_1", "lnAddTicket");
        // This refusal happens before anything is sent, so the toast is read without idling.
        assertEquals("Pick a stake first", ShadowToast.getTextOfLatestToast());

        // Moves the start one second into the past, so the next submit is refused for time and
        // nothing is written.
        openUntil("horses6", System.currentTimeMillis() - 1000);
        v.findViewById(R.id.coin200).performClick();
        tap(v, "horses6_w_1", "lnAddTicket");
        assertEquals("Betting time is over", ShadowToast.getTextOfLatestToast());
        assertNull(db().read("usersTickets"));

        openUntil("horses6", System.currentTimeMillis() + 300_000);
        tap(v, "horses6_w_1", "lnAddTicket");
        // The stake of 200 exceeds the 100 credits. The refusal comes back asynchronously, and the
        // slip keeps its one bet.
        submitted("You do not have enough credits");
        slip(v, " (1)", "200");
        assertNull(db().read("usersTickets"));
        assertEquals(100L, db().read("nicknames/anamaria/credits"));
    }

    @Test
    public void myTicketsFollowTheCurrentGameLive() {
        View v = start("dogs6", 2000);
        assertEquals("0", text(v, R.id.txt_user_tickets));
        assertEquals(VISIBLE, v.findViewById(R.id.txtTicketsRec).getVisibility());

        String mine = "usersTickets/" + UID + "/dogs6/";
        db().loadJson(mine + "dogs6_0001042/t1", "{\"type\":\"win\",\"value\":\"2\",\"gameNo\":1042,\"val\":50}");
        // Only the ticket for the current game, 1042, is counted; the 1041 ticket is ignored.
        db().loadJson(mine + "dogs6_0001041/t1", "{\"type\":\"win\",\"value\":\"4\",\"gameNo\":1041,\"val\":50}");
        idle();
        assertEquals("1", text(v, R.id.txt_user_tickets));
        assertEquals(GONE, v.findViewById(R.id.txtTicketsRec).getVisibility());
        assertEquals(VISIBLE, v.findViewById(R.id.rvTickets).getVisibility());

        // Changing the current game id moves the count to the new game's tickets, which are none
        // yet.
        db().write("games/currentsGames/dogs6/id", "dogs6_0001043");
        idle();
        assertEquals("0", text(v, R.id.txt_user_tickets));
        db().loadJson(mine + "dogs6_0001043/t1", "{\"type\":\"place\",\"value\":\"1\",\"gameNo\":1043,\"val\":50}");
        idle();
        assertEquals("1", text(v, R.id.txt_user_tickets));
        // Writing null deletes the game's tickets, and the empty-list hint comes back.
        db().write(mine + "dogs6_0001043", null);
        idle();
        assertEquals("0", text(v, R.id.txt_user_tickets));
        assertEquals(VISIBLE, v.findViewById(R.id.txtTicketsRec).getVisibility());
    }

    @Test
    public void ticketHistoryShowsCurrentLast5AndLast15GamesNewestFirst() {
        // Seeds one pending win ticket for each of the 16 games from 1027 to 1042.
        for (int no = 1027; no <= 1042; no++)
            db().loadJson("usersTickets/" + UID + "/dogs6/dogs6_000" + no + "/t" + no,
                    "{\"type\":\"win\",\"value\":\"2\",\"koef\":2.5,\"val\":50,\"gameNo\":" + no + ",\"time\":1700000000000,\"gametype\":\"dogs6\",\"status\":\"pending\"}");
        View v = start("dogs6", 2000);

        v.findViewById(R.id.lnMyTickets).performClick();
        idle();
        View popup = shadowOf(app()).getLatestPopupWindow().getContentView();
        RecyclerView rv = popup.findViewById(R.id.rvTicketsHisto);
        // The popup opens on the current game filter, which holds only game 1042.
        assertEquals(1, rv.getAdapter().getItemCount());

        popup.findViewById(R.id.showLast5Games).performClick();
        idle();
        // Last 5 lists 1042 down to 1038, newest first.
        assertEquals(5, rv.getAdapter().getItemCount());
        assertEquals("1042", gameNo(rv, 0));
        assertEquals("1038", gameNo(rv, 4));

        popup.findViewById(R.id.showLast15Games).performClick();
        idle();
        // Last 15 lists 1042 down to 1028, so 1027, the sixteenth, is left out.
        assertEquals(15, rv.getAdapter().getItemCount());
        assertEquals("1028", gameNo(rv, 14));

        popup.findViewById(R.id.showCurrentGame).performClick();
        idle();
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals("1042", gameNo(rv, 0));
        // The current game filter is shown selected by its type's background drawable.
        assertEquals(res("dogs6_b_cirle_ls", "drawable"), shadowOf(popup.findViewById(R.id.showCurrentGame).getBackground()).getCreatedFromResId());
        assertEquals(VISIBLE, rv.getVisibility());

        // horses6 has no seeded tickets, so its popup shows the empty text and hides the list.
        game("horses6").findViewById(R.id.lnMyTickets).performClick();
        idle();
        View empty = shadowOf(app()).getLatestPopupWindow().getContentView();
        assertEquals(VISIBLE, empty.findViewById(R.id.txtNoBetsResult).getVisibility());
        assertEquals(GONE, empty.findViewById(R.id.rvTicketsHisto).getVisibility());
    }
}
