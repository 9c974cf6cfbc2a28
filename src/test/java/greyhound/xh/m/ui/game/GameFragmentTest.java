/*
 * Robolectric tests of the dashboard's four game fragments, driven by writing fields under
 * games/currentsGames/<type> in the test database and idling the main looper. They cover the
 * countdown with a clock offset, filling and colouring the odds, ranking the runners in the
 * virtual race with their sprites, and the stream players and their volume. They also check that
 * no listeners remain after the dashboard is recreated, and they cover results, the win popup and
 * its sound, section folding and the info popup. start logs in a user with 2000 credits and idles
 * 100 ms so that each game has its first snapshot. serve writes several fields in one
 * updateChildren and idles 60 ms.
 */
package greyhound.xh.m.ui.game;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.ref.WeakReference;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import greyhound.xh.m.AppTestBase;
import greyhound.xh.m.MainActivity;
import greyhound.xh.m.R;

public class GameFragmentTest extends AppTestBase {

    private ActivityController<MainActivity> main;

    @After
    public void closeMain() {
        if (main != null) main.pause().stop().destroy();
    }

    /** The dashboard with its four live games, each past its first snapshot of the seed. */
    private void start() {
        // Logs in with 2000 credits, which the tests here never change.
        app().setLoginUser(registeredUser(UID, "anamaria", 2000));
        main = Robolectric.buildActivity(MainActivity.class).setup();
        tick(100);
    }

    private View game(String type) {
        for (Fragment f : main.get().getSupportFragmentManager().getFragments())
            if (f instanceof gameFragment && type.equals(f.getArguments().getString("type"))) return f.getView();
        throw new AssertionError(type);
    }

    /** Sets fields of games/currentsGames/<type> in one write, as the game's server does, and lets it arrive. */
    private static void serve(String type, Object... kv) {
        Map<String, Object> m = new HashMap<>();
        // Reads the arguments as key and value pairs; an odd count throws
        // ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        // One updateChildren call delivers all fields in a single snapshot, so the fragment never
        // sees a half-applied state such as a new status with an old time.
        db().getReference("games/currentsGames/" + type).updateChildren(m, null);
        // 60 ms covers the 50 ms delay before the odds of a ready snapshot are filled in.
        tick(60);
    }

    /** One-segment race plan per runner 1..n; a larger dif is a slower runner. */
    private static Object frames(int... dif) {
        StringBuilder s = new StringBuilder("[");
        for (int i = 0; i < dif.length; i++)
            s.append(i > 0 ? "," : "").append("{\"nr\":").append(i + 1).append(",\"seg\":[{\"nr\":1,\"dif\":")
                    .append(dif[i]).append(",\"start\":0,\"end\":30}]}");
        // Gson parses it into a JsonElement, which is written as a nested structure rather than a
        // string.
        return JsonParser.parseString(s + "]");
    }

    private static void tick(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static int res(String name, String kind) {
        return app().getResources().getIdentifier(name, kind, app().getPackageName());
    }

    private static int res(Drawable d) {
        // Robolectric records the resource id a drawable was loaded from, so drawables are
        // compared by resource and not by instance.
        return shadowOf(d).getCreatedFromResId();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static void shown(View v, int id, boolean visible) {
        assertEquals(app().getResources().getResourceEntryName(id), visible ? VISIBLE : GONE, v.findViewById(id).getVisibility());
    }

    private static void colour(View v, String cell, int color) {
        // The cell name is the message, so a wrong colour points to the cell.
        assertEquals(cell, app().getColor(color), ((TextView) v.findViewById(res(cell, "id"))).getCurrentTextColor());
    }

    private static String koef(Object n) {
        // Formats the seed's number through float, which is how the expected odds text is written
        // here.
        return String.valueOf(((Number) n).floatValue());
    }

    /** Where a runner's zero-length move animation holds its icon. */
    private static float x(View runner) {
        Animation a = runner.getAnimation();
        Transformation t = new Transformation();
        // The animation must be initialised before getTransformation, and zero sizes are enough
        // for a translation given in absolute units.
        a.initialize(0, 0, 0, 0);
        // At time 0 a zero-length move already sits at its end, so the matrix's X translation is
        // where the icon is held.
        a.getTransformation(0, t);
        float[] m = new float[9];
        t.getMatrix().getValues(m);
        return m[Matrix.MTRANS_X];
    }

    @Test
    public void liveGameFollowsTheServer() {
        start();
        // Sets the app's clock offset to 60 s; the countdown then shows the server's 330 s plus
        // this 60 s, which is 390 s.
        app().timeDiff(60_000);
        long before = System.currentTimeMillis();
        serve("dogs6", "time", before + 330_000);
        tick(1000);
        // late is how far the clock moved during serve and tick, and it widens the lower bound
        // below.
        long late = System.currentTimeMillis() - before;
        View v = game("dogs6");

        shown(v, R.id.rlMain, true);
        shown(v, R.id.scrollCoef, true);
        assertEquals("4.56", text(v, R.id.dogs6_w_1));
        assertEquals("24.98", text(v, R.id.dogs6_d2_3_5));
        assertTrue(text(v, R.id.txtActualGameNo).endsWith(" 1042"));
        // Minutes and seconds are recombined into milliseconds; the display drops sub-second
        // parts, so the value sits within a second of 390,000 less the elapsed time.
        long left = 60_000 * Long.parseLong(text(v, R.id.txt_minutes)) + 1000 * Long.parseLong(text(v, R.id.txt_seconds));
        assertTrue(left + " ms left", left <= 390_000 && left > 389_000 - late);

        // The race began 70 s ago, and the gameFrames update arrives in the same write as the
        // status.
        serve("dogs6", "status", "playing", "time", System.currentTimeMillis() - 70_000, "gameFrames", frames(3, 1, 5, 0, 4, 2));
        // The virtual track replaces the player when there is no stream.
        shown(v, R.id.txtNoSignal, true);
        shown(v, R.id.player, false);
        shown(v, R.id.rlGameTrack, true);
        // Runners are placed by rising dif. For difs 3,1,5,0,4,2 that is runner 4 (0), 2 (1), 6
        // (2), 1 (3), 5 (4), 3 (5).
        int[] order = {4, 2, 6, 1, 5, 3};
        for (int k = 1; k <= 6; k++)
            assertEquals(res("dogs6_" + order[k - 1], "drawable"), res(((ImageView) v.findViewById(res("poz" + k, "id"))).getDrawable()));
        // Runner 4 has dif 0 and runner 3 has dif 5, so 4 is further along; 70 s into the race
        // even the slowest has left the start.
        assertTrue(x(v.findViewById(R.id.bt4)) > x(v.findViewById(R.id.bt3)));
        assertTrue(x(v.findViewById(R.id.bt3)) > 0);

        serve("dogs6", "status", "waiting", "result", "3:1:6");
        shown(v, R.id.lnResult, true);
        shown(v, R.id.rlGameTrack, false);
        // The result "3:1:6" fills the podium in that order with the runners' drawables.
        assertEquals(res("dogs6_3", "drawable"), res(v.findViewById(R.id.win1).getBackground()));
        assertEquals(res("dogs6_1", "drawable"), res(v.findViewById(R.id.win2).getBackground()));
        assertEquals(res("dogs6_6", "drawable"), res(v.findViewById(R.id.win3).getBackground()));
    }

    @Test
    public void offlineGameIsCoveredUntilItIsBack() {
        start();
        View v = game("horses6");

        serve("horses6", "online", false);
        shown(v, R.id.rlBackground, true);
        // The covering layer is drawn at alpha 160 of 255.
        assertEquals(160, v.findViewById(R.id.rlBackground).getBackground().getAlpha());

        serve("horses6", "online", true);
        shown(v, R.id.rlBackground, false);
    }

    @Test
    public void readyOddsFillEveryRunnerAndMarkHighestAndLowest() {
        start();
        for (String type : new String[]{"dogs6", "dogs8"}) {
            View v = game(type);
            // The expected odds are read back from the seed that was loaded into the database.
            Map<?, ?> k = (Map<?, ?>) db().read("games/currentsGames/" + type + "/koef");
            int n = type.equals("dogs6") ? 6 : 8;
            for (int r = 1; r <= n; r++) {
                // The win and place lists are read at index r, so the runners run from 1 to n,
                // while matrica12 is read at index r - 1.
                assertEquals(koef(((List<?>) k.get("win")).get(r)), text(v, res(type + "_w_" + r, "id")));
                assertEquals(koef(((List<?>) k.get("place")).get(r)), text(v, res(type + "_p_" + r, "id")));
                for (int c = 1; c <= n; c++) {
                    // The diagonal is skipped because a runner cannot be first and second at once.
                    if (c == r) continue;
                    Object d = ((Map<?, ?>) ((List<?>) ((List<?>) k.get("matrica12")).get(r - 1)).get(c - 1)).get("koef");
                    assertEquals(koef(d), text(v, res(type + "_d2_" + r + "_" + c, "id")));
                }
            }
            Map<?, ?> oe = (Map<?, ?>) k.get("oddEven"), uu = (Map<?, ?>) k.get("underUp");
            assertEquals(koef(oe.get("odd")), text(v, res(type + "_o", "id")));
            assertEquals(koef(oe.get("even")), text(v, res(type + "_e", "id")));
            assertEquals(koef(uu.get("up")), text(v, res(type + "_u", "id")));
            assertEquals(koef(uu.get("under")), text(v, res(type + "_d", "id")));
            String low = type.equals("dogs6") ? "4" : "8";
            // Which cells get pinkyRed and col1 follows from the seed's odds. Runner 3 takes
            // pinkyRed in both games, col1 falls on runner 4 in dogs6 and runner 8 in dogs8, and
            // runner 1 stays plain.
            colour(v, type + "_w_3", R.color.pinkyRed);
            colour(v, type + "_w_" + low, R.color.col1);
            colour(v, type + "_w_1", R.color.txt_color);
            colour(v, type + "_p_3", R.color.pinkyRed);
            colour(v, type + "_p_" + low, R.color.col1);
            // The marked doubles differ by game size: 3_5 and 2_4 in dogs6, 3_7 and 6_8 in dogs8.
            colour(v, type + (n == 6 ? "_d2_3_5" : "_d2_3_7"), R.color.pinkyRed);
            colour(v, type + (n == 6 ? "_d2_2_4" : "_d2_6_8"), R.color.col1);
            colour(v, type + "_d2_1_2", R.color.txt_color);
            // Each pair of extra bets has one cell in each colour: even and up take pinkyRed, odd
            // and under take col1.
            colour(v, type + "_e", R.color.pinkyRed);
            colour(v, type + "_o", R.color.col1);
            colour(v, type + "_u", R.color.pinkyRed);
            colour(v, type + "_d", R.color.col1);
        }
    }

    @Test
    public void virtualRaceRanksSixAndEightRunnersWithTheirSprites() {
        start();
        // The video "-" means no stream, so both games run the virtual race, 10 s in.
        serve("dogs6", "status", "playing", "video", "-", "time", System.currentTimeMillis() - 10_000,
                "gameFrames", frames(5, 4, 3, 2, 1, 0));
        serve("horses8", "status", "playing", "video", "-", "time", System.currentTimeMillis() - 10_000,
                "gameFrames", frames(0, 7, 1, 6, 2, 5, 3, 4));
        // horses8 difs 0,7,1,6,2,5,3,4 sort to runners 1,3,5,7,8,6,4,2; dogs6's falling difs
        // reverse the runners to 6 down to 1.
        int[][] order = {{6, 5, 4, 3, 2, 1}, {1, 3, 5, 7, 8, 6, 4, 2}};
        String[] types = {"dogs6", "horses8"};
        for (int g = 0; g < 2; g++) {
            View v = game(types[g]);
            for (int k = 1; k <= order[g].length; k++)
                assertEquals(types[g] + " poz" + k, res(types[g] + "_" + order[g][k - 1], "drawable"),
                        res(((ImageView) v.findViewById(res("poz" + k, "id"))).getDrawable()));
            // Runner 2's icon is a frame animation whose frame count depends on the animal: 6 for
            // dogs, 5 for horses.
            AnimationDrawable sprite = (AnimationDrawable) ((ImageView) v.findViewById(R.id.bt2)).getDrawable();
            assertEquals(g == 0 ? 6 : 5, sprite.getNumberOfFrames());
            for (int f = 0; f < sprite.getNumberOfFrames(); f++)
                assertTrue(app().getResources().getResourceEntryName(res(sprite.getFrame(f))).startsWith(types[g] + "_i2_m"));
        }

        // An update during the race keeps one tick loop: the track sweeps 0.2 per 200 ms tick.
        serve("dogs6", "actiontime", 1L);
        tick(400);
        // Two 200 ms ticks at 0.2 each give a weight of 0.4, checked to within 0.01.
        assertEquals(0.4f, ((LinearLayout.LayoutParams) game("dogs6").findViewById(R.id.lnTrackRight).getLayoutParams()).weight, 0.01f);
    }

    @Test
    public void streamIsPreparedAndOnlyTheSelectedGameIsHeard() {
        start();
        for (String type : new String[]{"dogs6", "dogs8"})
            serve(type, "status", "playing", "video", "race.mp4", "videoServerUrl", "rtmp://localhost/live/" + type,
                    "time", System.currentTimeMillis());
        idle();

        // The player is read from the PlayerView, and dogs6 is the game the dashboard has
        // selected.
        SimpleExoPlayer selected = (SimpleExoPlayer) ((PlayerView) game("dogs6").findViewById(R.id.videoPlayer)).getPlayer();
        SimpleExoPlayer other = (SimpleExoPlayer) ((PlayerView) game("dogs8").findViewById(R.id.videoPlayer)).getPlayer();
        assertEquals(Player.STATE_READY, selected.getPlaybackState());
        assertTrue(selected.getPlayWhenReady());
        // The selected game plays at full volume, while the other is prepared but muted.
        assertEquals(1f, selected.getVolume(), 0);
        assertEquals(0f, other.getVolume(), 0);
        shown(game("dogs6"), R.id.player, true);
        shown(game("dogs6"), R.id.txtNoSignal, false);

        // A later snapshot builds a new player and releases the one before; pause and play resume it.
        serve("dogs6", "actiontime", 1L);
        PlayerView view = game("dogs6").findViewById(R.id.videoPlayer);
        SimpleExoPlayer next = (SimpleExoPlayer) view.getPlayer();
        // The replaced player is back to idle and no longer set to play.
        assertEquals(Player.STATE_IDLE, selected.getPlaybackState());
        assertFalse(selected.getPlayWhenReady());
        View play = game("dogs6").findViewById(R.id.ivPlayVideo);
        // The first tap pauses the new player and the second resumes it; readiness needs a further
        // idle.
        play.performClick();
        assertFalse(next.getPlayWhenReady());
        play.performClick();
        idle();
        assertTrue(next.getPlayWhenReady());
        assertEquals(Player.STATE_READY, next.getPlaybackState());

        // A race without a stream (here without a URL too) builds no player and stops the last.
        serve("dogs6", "video", "-", "videoServerUrl", null);
        // Reads the player through the view, which still holds next, and expects it to be stopped.
        assertFalse(((SimpleExoPlayer) view.getPlayer()).getPlayWhenReady());
    }

    @Test
    public void recreatedDashboardLeavesNoGameListenersBehind() {
        start();
        // Listeners left in the database would keep the old fragments reachable.
        List<WeakReference<Fragment>> old = new ArrayList<>();
        // Weak references let the test tell whether anything still holds the old fragments after
        // recreation.
        for (Fragment f : main.get().getSupportFragmentManager().getFragments()) old.add(new WeakReference<>(f));
        // Recreated just as a ready snapshot arrives, before its odds are filled in 50 ms.
        db().getReference("games/currentsGames/dogs6/actiontime").setValue(1L);
        // 20 ms lands inside the 50 ms window before the ready snapshot's odds are filled in.
        tick(20);
        main.recreate();
        // Idles past any pending delayed work so that callbacks posted before recreation have run.
        tick(3000);
        // Several GC calls make collection of only weakly held fragments more likely.
        for (int i = 0; i < 5; i++) System.gc();
        // The message prints the fragment that is still reachable.
        for (WeakReference<Fragment> f : old) assertNull(String.valueOf(f.get()), f.get());
    }

    @Test
    public void waitingShowsEightRunnerResultAndStopClearsIt() {
        start();
        View v = game("horses8");

        serve("horses8", "status", "waiting", "result", "8:7:1");
        // The result "8:7:1" shows eight-runner drawables on the podium, in that order.
        assertEquals(res("horses8_8", "drawable"), res(v.findViewById(R.id.win1).getBackground()));
        assertEquals(res("horses8_7", "drawable"), res(v.findViewById(R.id.win2).getBackground()));
        assertEquals(res("horses8_1", "drawable"), res(v.findViewById(R.id.win3).getBackground()));

        // "stop" hides the result and odds, shows the progress bar and play area, and resets the
        // first place to the empty drawable.
        serve("horses8", "status", "stop");
        shown(v, R.id.lnResult, false);
        shown(v, R.id.progPlayer, true);
        shown(v, R.id.scrollCoef, false);
        shown(v, R.id.scrollPlay, true);
        assertEquals(res("horses8_empty_item", "drawable"), res(v.findViewById(R.id.win1).getBackground()));
    }

    @Test
    public void lastResultsListCompletedGamesNewestFirst() {
        // Adds an incomplete betslip for the current game, with the result "-"; the list must not
        // show it.
        db().loadJson("betslips/dogs6/dogs6_0001042", "{\"id\":\"dogs6_0001042\",\"gameNo\":1042,\"completed\":false,\"result\":\"-\"}");
        start();
        View v = game("dogs6");

        shown(v, R.id.lnGames, true);
        RecyclerView rv = v.findViewById(R.id.rvGameHisto);
        // Only the seed's four completed games are listed; their first runners, newest first, are
        // 6, 5, 5 and 1.
        assertEquals(4, rv.getAdapter().getItemCount());
        String[] first = {"6", "5", "5", "1"};
        for (int i = 0; i < 4; i++) {
            RecyclerView.ViewHolder h = rv.getAdapter().createViewHolder(rv, 0);
            rv.getAdapter().bindViewHolder(h, i);
            assertEquals(res("dogs6_" + first[i], "drawable"), res(((ImageView) h.itemView.findViewById(R.id.win_0)).getDrawable()));
        }
    }

    @Test
    public void winningTicketsShowTheWinPopupWithCoinsOnce() {
        start();
        // A value of 1 for audio_prom enables the win sound, and each player gets a 500 ms media
        // length.
        app().setPrefFloat("audio_prom", 1);
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(500, 0));
        List<MediaPlayer> sounds = new ArrayList<>();
        // Every MediaPlayer created is collected, so the test can count the sounds played.
        ShadowMediaPlayer.setCreateListener((p, s) -> sounds.add(p));
        String t = "usersTickets/" + UID + "/dogs6/dogs6_0001042/";
        db().loadJson(t + "t1", "{\"win\":true,\"winVal\":300,\"gameNo\":1042}");
        db().loadJson(t + "t2", "{\"win\":true,\"winVal\":1200,\"gameNo\":1042}");
        // Only winning tickets count: 300 plus 1200 gives "1,500", and t3's loss adds nothing.
        db().loadJson(t + "t3", "{\"win\":false,\"winVal\":0,\"gameNo\":1042}");
        View v = game("dogs6");

        serve("dogs6", "status", "waiting", "result", "3:1:6");
        shown(v, R.id.rlWin, true);
        assertEquals("1,500", text(v, R.id.txtCredits));
        assertEquals("Closes in 5 sec", text(v, R.id.txtwait));
        assertEquals(1, sounds.size());
        assertTrue(sounds.get(0).isPlaying());
        // The popup is still shown after 4 s and gone by 7 s, in line with its 5 second countdown.
        tick(4000);
        shown(v, R.id.rlWin, true);
        tick(3000);
        shown(v, R.id.rlWin, false);

        // A new snapshot of the same game must neither reopen the popup nor play the sound again.
        serve("dogs6", "actiontime", 1L);
        shown(v, R.id.rlWin, false);
        assertEquals(1, sounds.size());
    }

    @Test
    public void nextGameWinsShowAgainSilentWithoutAudioProm() {
        start();
        List<MediaPlayer> sounds = new ArrayList<>();
        // audio_prom is left unset here, so a win must create no player.
        ShadowMediaPlayer.setCreateListener((p, s) -> sounds.add(p));
        db().loadJson("usersTickets/" + UID + "/dogs6/dogs6_0001042/t1", "{\"win\":true,\"winVal\":80}");
        db().loadJson("usersTickets/" + UID + "/dogs6/dogs6_0001043/t1", "{\"win\":true,\"winVal\":120}");
        View v = game("dogs6");
        serve("dogs6", "status", "waiting", "result", "3:1:6");
        // The popup for game 1042's 80 credits is shown and closed first.
        v.findViewById(R.id.imgClose).performClick();
        shown(v, R.id.rlWin, false);

        // Changing to game 1043 shows that game's win of 120, even after the last popup was
        // closed.
        serve("dogs6", "id", "dogs6_0001043", "gameNo", 1043);

        shown(v, R.id.rlWin, true);
        assertEquals("120", text(v, R.id.txtCredits));
        assertEquals(0, sounds.size());
    }

    @Test
    public void gameControlsFoldSwitchMuteAndLeadToCredits() {
        start();
        View v = game("dogs6");
        int[][] sections = {{R.id.imgCloseMain, R.id.lnGameMain}, {R.id.imgCloseDouble, R.id.lnGameDouble},
                {R.id.imgCloseTricast, R.id.lnGameTricast}, {R.id.imgCloseExtra, R.id.lnGameExtra}, {R.id.imgCloseHisto, R.id.lnHistory}};
        for (int[] s : sections) {
            v.findViewById(s[0]).performClick();
            // Folding animates, so each state is checked a second after the tap.
            tick(1000);
            shown(v, s[1], false);
            v.findViewById(s[0]).performClick();
            tick(1000);
            shown(v, s[1], true);
        }

        v.findViewById(R.id.imgGameInfo).performClick();
        PopupWindow info = shadowOf(app()).getLatestPopupWindow();
        assertTrue(info.isShowing());
        info.getContentView().findViewById(R.id.imgCloseModalInfo).performClick();
        assertFalse(info.isShowing());

        // A playing stream must exist before the audio toggle is tried on its player.
        serve("dogs6", "status", "playing", "video", "race.mp4", "videoServerUrl", "rtmp://localhost/live/dogs6");
        SimpleExoPlayer player = (SimpleExoPlayer) ((PlayerView) v.findViewById(R.id.videoPlayer)).getPlayer();
        v.findViewById(R.id.ivAudioPlayer).performClick();
        assertEquals(0f, player.getVolume(), 0);
        // The mute is saved per game as audio_dogs6 in the preferences named after the package;
        // the default of -1 shows that nothing was written.
        assertEquals(0f, app().getSharedPreferences(app().getPackageName(), Context.MODE_PRIVATE).getFloat("audio_dogs6", -1), 0);
        v.findViewById(R.id.ivAudioPlayer).performClick();
        assertEquals(1f, player.getVolume(), 0);
        assertEquals(1f, app().getSharedPreferences(app().getPackageName(), Context.MODE_PRIVATE).getFloat("audio_dogs6", -1), 0);

        // The virtual and stream tabs swap the player controls and the virtual track.
        v.findViewById(R.id.lnVirtual).performClick();
        shown(v, R.id.playerControl, false);
        shown(v, R.id.lnVirtualTrack, true);
        v.findViewById(R.id.lnStream).performClick();
        shown(v, R.id.playerControl, true);
        shown(v, R.id.lnVirtualTrack, false);

        // The history and watching tabs swap the playing history and the last tickets lists.
        v.findViewById(R.id.lnHistoryBets).performClick();
        shown(v, R.id.lnHistoryOnPlaying, true);
        shown(v, R.id.lnLastTickets, false);
        v.findViewById(R.id.lnWatchingBets).performClick();
        shown(v, R.id.lnHistoryOnPlaying, false);
        shown(v, R.id.lnLastTickets, true);

        v.findViewById(R.id.lnMyCredits).performClick();
        idle();
        // The credits link selects dashboard tab 4 once the main looper has run.
        assertEquals(4, main.get().getPozTabSel());
    }

    @Test
    public void infoPopupIsColouredPerTypeAndSourceSwitchKeepsTheResult() {
        start();
        String[] types = {"dogs6", "horses6", "dogs8", "horses8"};
        // Each row pairs a type's background colour with its title colour, in the same order as
        // types.
        int[][] colours = {{R.color.prim_ligh, R.color.prim_dark}, {R.color.thrd_collight, R.color.thrd_coldark},
                {R.color.sec_collight, R.color.sec_coldark}, {R.color.four_collight, R.color.four_coldark}};
        for (int i = 0; i < 4; i++) {
            game(types[i]).findViewById(R.id.imgGameInfo).performClick();
            View info = shadowOf(app()).getLatestPopupWindow().getContentView();
            assertEquals(types[i], app().getColor(colours[i][0]), ((ColorDrawable) info.getBackground()).getColor());
            // The title colour is read from rlTitle's first child.
            TextView title = (TextView) ((ViewGroup) info.findViewById(R.id.rlTitle)).getChildAt(0);
            assertEquals(types[i], app().getColor(colours[i][1]), title.getCurrentTextColor());
            assertEquals(res(types[i] + "_b_bottom_med", "drawable"), res(info.findViewById(R.id.rlTitle).getBackground()));
            // Each popup is dismissed before the next type's popup opens.
            shadowOf(app()).getLatestPopupWindow().dismiss();
        }

        View v = game("horses6");
        serve("horses6", "status", "waiting", "result", "1:2:3");
        // Switching to the virtual source while a result is shown keeps the result and leaves the
        // track hidden, and the virtual tab is drawn as selected.
        v.findViewById(R.id.lnVirtual).performClick();
        shown(v, R.id.lnResult, true);
        shown(v, R.id.lnVirtualTrack, false);
        assertEquals(res("horses6_b_rec_sel", "drawable"), res(v.findViewById(R.id.lnVirtual).getBackground()));
    }
}
