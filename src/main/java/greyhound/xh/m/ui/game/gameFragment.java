/*
 * Runs one race game screen. Its type (dogs6, dogs8, horses6 or horses8) comes from the fragment
 * arguments and selects the layout, view ids and drawables by name. A realtime database listener
 * on games/currentsGames/<type> delivers each game snapshot; each usable one clears the pending
 * bets and switches the screen by status. ready fills the odds grid, playing starts the RTMP
 * stream or replays the virtual track from the runners' frames, waiting shows the result and any
 * winnings, and stop shows a waiting player. Coin toggles and taps on odds cells or trifecta boxes
 * build a betSlip, which is sent through RestService as JSON with the summed stake. A one-second
 * loop in setTime keeps dif, which the countdown and validateTicket both read.
 */
package greyhound.xh.m.ui.game;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.FacebookSdk;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.ext.rtmp.RtmpDataSourceFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.squareup.otto.Subscribe;

import es.dmoral.toasty.Toasty;

import greyhound.xh.m.Adapters.TicketsAdapter;
import greyhound.xh.m.Adapters.gameHistoAdapter;
import greyhound.xh.m.Application.App;
import greyhound.xh.m.Constants;
import greyhound.xh.m.Events.UserProfileEvent;
import greyhound.xh.m.Events.adsEvent;
import greyhound.xh.m.Events.userCreditsEvent;
import greyhound.xh.m.MainActivity;
import greyhound.xh.m.Models.SrvMsg;
import greyhound.xh.m.Models.dog;
import greyhound.xh.m.Models.frame;
import greyhound.xh.m.Models.games.bet;
import greyhound.xh.m.Models.games.betSlip;
import greyhound.xh.m.Models.games.gameDH;
import greyhound.xh.m.Models.games.gameResult;
import greyhound.xh.m.Models.games.ticket;
import greyhound.xh.m.Network.BusProvider;
import greyhound.xh.m.Network.RestService;
import greyhound.xh.m.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Random;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class gameFragment extends Fragment {

    /**
     * Created in onCreateView after the game listener is registered. clearAll checks for null, and
     * bindBetSlip hides the slip panel when this is still null.
     */
    private betSlip betslip = null;
    private View view=null;
    private gameDH game=null;
    /**
     * Drives the one-second countdown loop in setTime. Pending callbacks are removed before each
     * post, so at most one tick is queued.
     */
    private Handler hd=null;
    /**
     * Drives the win popup countdown. showWin creates it once and clears its queue on each later
     * call.
     */
    private Handler hdWin=null;
    /**
     * Created lazily by resetGame and reused for every later snapshot, so drawTracks keeps a
     * single tick loop for the virtual track.
     */
    private Handler hdTrack=null;
    /**
     * Holds the selected coin values as a set. setVal toggles membership, and the stake per bet is
     * their sum: with 50 and 200 selected, each bet costs 250.
     */
    private List<Integer> betval=new ArrayList<>();
    /**
     * Replaced in onCreate by the "type" argument. Every view, layout and drawable name in this
     * class is built from it.
     */
    String gameType="dogs6";
    /**
     * One more than the number of runners, because the runner loops run k from 1 to nTot-1. A
     * 6-runner type gives 7, any other value gives 9.
     */
    int nTot=7;
    private RecyclerView rvTickets, rvGameHisto,rvGameHistoOnPlaying;
    TicketsAdapter mAdapter;
    private PlayerView simpleExoPlayerView;
    private SimpleExoPlayer player;
    private DatabaseReference mGame;
    private ValueEventListener mGameListener;
    /**
     * "-" means no ticket listener is attached. Otherwise it holds the game id the current ticket
     * listener follows, so repeated snapshots of the same game do not attach it again.
     */
    String listenerGameId="-";
    FirebaseDatabase fbDatabase;
    private TextView txtRaceTrack,txtTrackLong;
    Query myTicketsQuery=null;
    ValueEventListener myTicketListener=null;
    List<ticket> listOfTickets=new ArrayList<>();
    /**
     * Milliseconds left until the next deadline, as computed by setTime and clamped to zero or
     * more. validateTicket refuses tickets when this is below 2.
     */
    long dif=0;
    private SharedPreferences prefs=null;
    Context mContext;
    /**
     * Chooses between the stream panel (true) and the virtual track panel (false) for the ready,
     * playing and stop screens. The lnStream and lnVirtual tabs set it.
     */
    boolean showPlayer=true;
    Player.EventListener playerEvent=null;
    /**
     * The add-ticket request still in flight. setTime cancels it once the countdown falls below
     * one millisecond.
     */
    Call<SrvMsg> addTicketRet=null;
    /**
     * Stays true until the first online snapshot passes through the listener. At that point the
     * progress overlay is replaced by the main content.
     */
    boolean bFirstLoad=true;
    private static final String TAG = "Firebase";
    /**
     * Replaced by onAdsEvent with the server's banner and interstitial lists.
     */
    private List<String> lstBanner = new ArrayList<>();
    private List<String> lstInterstitialAd = new ArrayList<>();
    InterstitialAd mInterstitialAd;
    /**
     * The popups are kept in fields so their own close handlers, and other code, can dismiss them
     * later.
     */
    PopupWindow pwTickets=null;
    PopupWindow pwInfo=null;
    PopupWindow pwLoading=null;

    /**
     * Stores the game type under the "type" key, which onCreate reads back. Fragments made any
     * other way have no arguments.
     */
    public static gameFragment newInstance(String tabInfo) {
        gameFragment fragment = new gameFragment();
        Bundle args = new Bundle();
        args.putString("type", tabInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is read without a null check, so the fragment has to come from
        // newInstance. A missing key gives "-", which nTot below treats as an 8-runner type.
        gameType = getArguments().getString("type", "-");
        // dogs6 and horses6 have 6 runners, giving 7. Any other type gives 9, so dogs8 runs loops
        // over runners 1 to 8.
        nTot=(!gameType.equals("dogs6") && !gameType.equals("horses6")) ? 9:7;
        // A private preferences file named after the application package. getAudioMute and
        // setAudioMute keep the volume under audio_<type> in it.
        prefs = getActivity().getSharedPreferences(
                FacebookSdk.getApplicationContext().getPackageName(), Context.MODE_PRIVATE);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept only between onAttach and onDetach; it is null otherwise.
        this.mContext=context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mContext=null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Inflates "<type>_game", for example dogs6_game. getIdentifier returns 0 for an unknown
        // name, and inflating resource 0 fails, so every type needs its own layout.
        view=inflater.inflate(getLayoutByName(gameType+"_game"), container,false);

        // For 8-runner types, the seventh and eighth runner views are switched on. These are the
        // leaf views tagged "8", the lnH7/lnH8 rows and the lnTrack7/lnTrack8 rows.
        if (nTot==9){
            // getAllChildren returns leaf views only, so a "8" tag on a ViewGroup is never seen by
            // this loop.
            List<View> allChildren = getAllChildren(view);
            for (int i=0;i<allChildren.size();i++){
                View child=allChildren.get(i);
                if (child.getTag()!=null && child.getTag().toString().equals("8")){
                    child.setVisibility(View.VISIBLE);
                }
            }

            LinearLayout lnH7 = view.findViewById(R.id.lnH7);
            LinearLayout lnH8 = view.findViewById(R.id.lnH8);

            lnH7.setVisibility(View.VISIBLE);
            lnH8.setVisibility(View.VISIBLE);

            RelativeLayout lnTrack7 = view.findViewById(R.id.lnTrack7);
            RelativeLayout lnTrack8 = view.findViewById(R.id.lnTrack8);

            lnTrack7.setVisibility(View.VISIBLE);
            lnTrack8.setVisibility(View.VISIBLE);
        }

        // Starts empty. Each ticket snapshot in startTicketsEnvents installs a new adapter in its
        // place.
        mAdapter=new TicketsAdapter(gameType,getContext());

        rvTickets = view.findViewById(R.id.rvTickets);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL, false);
        rvTickets.setLayoutManager(layoutManager);
        rvTickets.setItemAnimator(new DefaultItemAnimator());
        rvTickets.setNestedScrollingEnabled(false);
        rvTickets.setAdapter(mAdapter);

        rvGameHisto = view.findViewById(R.id.rvGameHisto);
        rvGameHistoOnPlaying = view.findViewById(R.id.rvGameHistoOnPlaying);

        fbDatabase = FirebaseDatabase.getInstance();
        txtRaceTrack = view.findViewById(R.id.txtRaceTrack);
        txtTrackLong = view.findViewById(R.id.txtTrackLong);

        // Has to run after inflation and before any snapshot. It wires every odds cell and sets
        // the "uncheck" tag on each trifecta box, which setBetTris and clearTris read back.
        initEvents();

        // The reference and the listener are both kept so onDestroyView can remove exactly this
        // listener when the view goes.
        mGame = fbDatabase.getReference("games").child("currentsGames").child(gameType);
        mGameListener = mGame.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A snapshot with no game, or one arriving after the fragment is detached, is
                // dropped before any view is touched.
                game = dataSnapshot.getValue(gameDH.class);
                if (game==null){
                    return;
                }
                if (!isAdded()){
                    return;
                }

                // Every usable snapshot wipes the unsent selections and trifecta boxes, whatever
                // field of the game changed.
                clearAll();
                // An offline game dims the screen with the overlay at alpha 160 of 255 and stops
                // here. A first snapshot that is offline therefore leaves the progress view in
                // place.
                if (!game.isOnline()){
                    RelativeLayout rlBackground = view.findViewById(R.id.rlBackground);
                    rlBackground.setVisibility(View.VISIBLE);
                    rlBackground.getBackground().setAlpha(160);
                    return;
                }else{
                    RelativeLayout rlBackground = view.findViewById(R.id.rlBackground);
                    rlBackground.setVisibility(View.GONE);
                }

                // Track strings have the form name:length, for example "Sand:480m", shown as "Sand
                // 480m". A track with no colon would throw here.
                txtRaceTrack.setText( game.getTrack()!=null?(game.getTrack().split(":")[0] + " " + game.getTrack().split(":")[1]):"");
                // During waiting the length slot reads "finished"; otherwise it shows the length
                // part, such as "480m".
                txtTrackLong.setText( game.getStatus().equals("waiting")?"finished":(game.getTrack()!=null?game.getTrack().split(":")[1]:""));

                // Runs for each snapshot, but it attaches a new ticket listener only when the game
                // id has changed.
                startTicketsEnvents();

                final NestedScrollView scrollCoef =  view.findViewById(R.id.scrollCoef);
                // A local handler that shadows the field hd, used only for the delayed scroll. It
                // leaves the countdown loop alone.
                Handler hd = new Handler();

                // Statuses other than these four only get the clearing and headers above.
                switch (game.getStatus()) {
                    case "ready":

                        // Posted rather than run inline, so scrolling and filling the odds happen
                        // after this callback returns, unless the fragment has gone by then.
                        hd.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!isAdded()){
                                    return;
                                }
                                scrollCoef.scrollTo(0, 0);
                                initData();
                            }
                        }, 50);

                        break;
                    case "playing":
                        // Track weights and finish markers are reset before replaying. A snapshot
                        // that arrives mid-race then redraws from the true elapsed time instead of
                        // the old positions.
                        clearTracks();
                        List<dog> gameFrames = game.getGameFrames();
                        if (gameFrames!=null) {
                            // Server-corrected now minus the game start. For a corrected time of
                            // 100000 and a start of 88000, this gives 12000 ms.
                            int elapsedTime = (int) (System.currentTimeMillis() - ((App)App.getContext()).getTimeDiff() - game.getTime());
                            // Replays only inside the race window. With a video length of 30,
                            // 12000 ms qualifies because it is below 30000, while a negative value
                            // or one of 30000 or more draws nothing.
                            if (elapsedTime>=0 && elapsedTime<((int)game.getVideolength()*1000)){
                                resetGame(gameFrames,elapsedTime);
                            }
                        }
                        // A video of "-" means no stream: the no-signal text is shown and the
                        // player is released. Any other value builds a new stream player.
                        if (game.getVideo().equals("-"))
                            initGameNoStream();
                        else
                            initGamePlaying();
                        break;
                    case "waiting":
                        // getWinValues reads the winning tickets; initGameWaiting shows the result
                        // and reloads the history.
                        getWinValues();
                        initGameWaiting();
                        break;
                    case "stop":

                        // Unlike the ready branch, this delayed scroll does not check isAdded.
                        hd.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                scrollCoef.scrollTo(0, 0);
                            }
                        }, 50);

                        initGameStop();
                        break;
                }

                // Reached only by online snapshots, after the status screen has been set up.
                if (bFirstLoad){
                    RelativeLayout rlMain = view.findViewById(R.id.rlMain);
                    RelativeLayout rlProg = view.findViewById(R.id.rlProg);
                    rlMain.setVisibility(View.VISIBLE);
                    rlProg.setVisibility(View.GONE);
                    bFirstLoad=false;
                }
            }


            // Moves the track to its start position with weights 0 and 1 and gives each runner a
            // fresh sprite animation. It then starts drawTracks at the given elapsed time.
            private void resetGame(List<dog> gameFrames, Integer elapsedTime) {

                LinearLayout lnTrackLeft =  view.findViewById(R.id.lnTrackLeft);
                LinearLayout lnTrackRight =  view.findViewById(R.id.lnTrackRight);

                LinearLayout.LayoutParams lpLeft = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        0
                );
                LinearLayout.LayoutParams lpRight= new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        1
                );
                lnTrackLeft.setLayoutParams(lpLeft);
                lnTrackRight.setLayoutParams(lpRight);

                for (int i=1;i<=nTot-1;i++){
                    ImageView btx = view.findViewById(getViewByName("bt" + i));
                    // dogs6 runners get 6 frames and every other type gets 5. Each frame is shown
                    // for 100 ms.
                    attachAnimeToView(btx,i,gameType.startsWith("dogs6")?6:5,100);
                }

                // The end of the first runner's last segment, in seconds, becomes timeSpan for the
                // whole race. For example, a last segment ending at 30 makes the race 30000 ms. At
                // least one runner with one segment is required.
                int end = (gameFrames.get(0).getSeg().get(gameFrames.get(0).getSeg().size()-1)).end;
                // Ticks every 200 ms on the one track handler, so a later snapshot replaces the
                // running loop instead of starting another; count starts as null.
                if (hdTrack==null) hdTrack=new Handler();
                drawTracks(elapsedTime, gameFrames,200,hdTrack,null,end);
            }

            // Resets the track weights to 0 and 1 and hides the finish markers f1 to f<nTot-1>.
            private void clearTracks() {
                //curat trsee
                LinearLayout lnTrackLeft =  view.findViewById(R.id.lnTrackLeft);
                LinearLayout lnTrackRight =  view.findViewById(R.id.lnTrackRight);
                LinearLayout.LayoutParams lpLeft = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        0
                );
                LinearLayout.LayoutParams lpRight= new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        1
                );
                lnTrackLeft.setLayoutParams(lpLeft);
                lnTrackRight.setLayoutParams(lpRight);

                for (int k=1;k<=nTot-1;k++){
                    ImageView finishMarker =  view.findViewById( getViewByName("f" + k));
                    finishMarker.setVisibility(View.GONE);
                }
            }


            // Advances the virtual race by one tick of fr ms. Each runner's offset is rebuilt from
            // tick 0 up to elapsedTime on every call, so the picture depends only on elapsedTime.
            // A race joined midway therefore lands in the right place. handler carries the
            // per-tick loop (resetGame passes hdTrack), and count is non-null only after the
            // finish pause.
            private void drawTracks(int elapsedTime, List<dog> frames, int fr, final Handler handler, final Handler count, int timeSpan) {

                // A tick still queued after the fragment left stops here. No further tick is
                // posted, so the loop ends.
                if (!isAdded()){
                    return;
                }

                LinearLayout lnTrackLeft =  view.findViewById(R.id.lnTrackLeft);
                LinearLayout lnTrackRight =  view.findViewById(R.id.lnTrackRight);

                // Drawable width in pixels: screen width minus half of 60 dp minus 20 px. On a
                // 1080 px screen at 3x density, 60 dp is 180 px, giving 1080 - 90 - 20 = 970.
                int width=gameFragment.getScreenWidth()-((int)gameFragment.convertDpToPixel(60,getActivity())/2)-20;
                
                // The right-hand weight works as a scrolling counter. Unlike the runner offsets,
                // it depends on how many ticks have run rather than on elapsedTime.
                float dif_weight=((LinearLayout.LayoutParams) lnTrackRight.getLayoutParams()).weight;
                // The step is 1/(1000/fr) with integer division, so fr must not exceed 1000. For
                // fr of 200 the step is 0.2, so the weight goes 1, 0.8, 0.6 and so on, returning
                // to 1 once it is at or below zero.
                dif_weight = dif_weight<=0? 1: dif_weight - (1f / (1000/ fr));

                LinearLayout.LayoutParams lpLeft = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        1- dif_weight
                );
                LinearLayout.LayoutParams lpRight= new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        dif_weight
                );
                lnTrackLeft.setLayoutParams(lpLeft);
                lnTrackRight.setLayoutParams(lpRight);


                ImageView bt1 = view.findViewById(R.id.bt1);
                // Track length in metres, taken from the part after the colon with "m" removed.
                // "Sand:480m" gives 480, and a game with no track gives 0.
                int n = (game.getTrack() != null) ? Integer.parseInt(game.getTrack().split(":")[1].replace("m","")) : 0;

                // Distance run so far, in proportion to time. With n of 480, timeSpan of 30 and
                // 12000 ms elapsed, this gives 12000/30000*480 = 192, so the label reads 288m. It
                // never shows less than 0m.
                int metresRun =(int) ((((float) elapsedTime / (float) (timeSpan*1000) )) * n);
                txtTrackLong.setText((n - metresRun<0?0:(n - metresRun)) + "m");

                // Pixels per tick at normal speed, which is the width over the total number of
                // ticks in the race. With 970 px, timeSpan 30 and fr 200 there are 150 ticks, so
                // fs is about 6.47 px.
                float fs = (float) width / (float) (timeSpan * (1000/fr));
                float mini=0f;
                //startez MOVE pe fiecare bt
                for (int k=0;k<frames.size();k++){
                    dog dd=frames.get(k);
                    float tgl=0f;
                    float dif=0f;
                    //calculez viteza prin frame-uri
                    for (int j=0;j<dd.seg.size();j++){
                        // Segment start and end are in seconds, and the ticks l are in
                        // milliseconds, hence the factor of 1000.
                        frame f=dd.getSeg().get(j);
                        for (int l=0;l<=elapsedTime;l=l+fr){
                            // A tick on a shared boundary, where one segment's end equals the next
                            // one's start, falls inside both segments and is counted twice.
                            if (f.start*1000<=l && l<=f.end*1000){
                                // The step is scaled by (length+1+previous dif-own
                                // dif)/(length+1). For a segment from 0 to 4 with dif 1 after a
                                // dif of 0, this gives 4/5, so the runner moves 0.8 fs per tick
                                // there.
                                float dis=(float)( (float) (f.end-f.start)+1+dif-f.dif);
                                tgl=tgl+ (  ((dis)/((float)(f.end-f.start)+1) )*fs);
                            }
                            // After the last segment ends, each further tick adds 10 fs, so the
                            // runner leaves the screen quickly.
                            if (j==dd.seg.size()-1 && l>f.end*1000) tgl=tgl+(10*fs);
                        }
                        // This local dif shadows the field. It carries the previous segment's dif
                        // into the next segment's scale factor.
                        dif=f.dif;
                    }


                    // Keeps the smallest offset, the last runner, with 0 read as not yet set. The
                    // stop test below uses it.
                    if (mini==0 || mini>tgl) mini=tgl;

                    ImageView btx =  view.findViewById( getViewByName("bt"+dd.nr));
                    // A zero-length TranslateAnimation with fillAfter moves the image by tgl
                    // pixels without changing its layout. Each tick replaces the animation from
                    // the tick before.
                    TranslateAnimation animate = new TranslateAnimation(tgl,tgl,0,0);
                    animate.setFillAfter(true);
                    animate.setDuration(0);
                    btx.startAnimation(animate);

                    // The img<nr> view appears once the runner has moved further than its own
                    // width.
                    ImageView img =  view.findViewById( getViewByName("img"+dd.nr));
                    if (tgl>btx.getWidth())
                        img.setVisibility(View.VISIBLE);
                    else
                        img.setVisibility(View.GONE);
                    // Stored so drawResult can rank the runners by their current offset.
                    dd.setLeft(tgl);
                }

                // Standings are refreshed on every tick until the finish pause. After that, count
                // is set and the order stays frozen.
                if (count==null)
                    drawResult(frames);

                //start timer...pt TOTAL game
                final int nextTime=elapsedTime+fr;

                // nextTime is elapsedTime plus one tick. The first tick past the race end is
                // handled differently from the ticks after the pause.
                if (nextTime > timeSpan*1000){
                    if (count==null) {
                        // First pass past the end: the label reads 0m, the finish markers show,
                        // the sprites stop, and h2 resumes drawing after 2 seconds with itself as
                        // count. Returning here skips posting the normal tick, so the loop pauses.
                        final Handler h2 = new Handler();
                        txtTrackLong.setText("0m");
                        h2.postDelayed(() -> drawTracks(nextTime, frames,fr,handler,h2,timeSpan), 2000);

                        for (int k=1;k<=frames.size();k++){
                            ImageView btx =  view.findViewById( getViewByName("bt"+k));
                            // The casts rely on attachAnimeToView having set an AnimationDrawable
                            // on bt1 to bt<frames.size()>. Runner numbers are likewise taken to
                            // run from 1 to the number of frames.
                            AnimationDrawable gif = (AnimationDrawable) btx.getDrawable();
                            gif.stop();

                            ImageView finishMarker =  view.findViewById( getViewByName("f"+k));
                            finishMarker.setVisibility(View.VISIBLE);
                        }
                        return;
                    }else {
                        // Second pass, after the pause: the sprites run again, and ticks continue
                        // until the slowest runner is off screen.
                        for (int k=1;k<=frames.size();k++){
                            ImageView btx =  view.findViewById( getViewByName("bt"+k));
                            AnimationDrawable gif = (AnimationDrawable) btx.getDrawable();
                            gif.start();
                        }

                        if (count!=null) {
                            count.removeCallbacksAndMessages(null);
                        }
                    }
                }

                //elipsit....opresc daca a terminat cursa
                if (mini>width+bt1.getWidth()){
                    // Reached only when even the slowest runner is past the width plus one runner
                    // image. The sprites stop, both handlers are cleared, and nothing is posted,
                    // so the loop ends here.
                    for (int k=1;k<=frames.size();k++){
                        ImageView btx =  view.findViewById( getViewByName("bt"+k));
                        AnimationDrawable gif = (AnimationDrawable) btx.getDrawable();
                        gif.stop();
                    }
                    if (handler!=null)
                        handler.removeCallbacksAndMessages(null);

                    if (count!=null) {
                        count.removeCallbacksAndMessages(null);
                    }
                }
                else{
                    // A call without a tick handler creates one. Otherwise it is cleared before
                    // posting, so at most one tick is pending.
                    if (handler==null) {
                        final Handler h1 = new Handler();
                        h1.postDelayed(() -> drawTracks(nextTime, frames,fr,h1,count,timeSpan), fr);
                    }else {
                        handler.removeCallbacksAndMessages(null);
                        handler.postDelayed(() -> drawTracks(nextTime, frames,fr,handler,count,timeSpan), fr);
                    }
                }
            }

            // Sorts the list in place by offset, farthest first, then sets poz1 to pozN to the
            // matching "<type>_<nr>" images. The order of frames changes for later ticks, but each
            // runner is still recomputed from its own segments.
            private void drawResult(List<dog> frames) {
                Collections.sort(frames, (o1, o2) -> o2.getLeft().compareTo(o1.getLeft()));
                for (int k=1;k<=frames.size();k++){
                    ImageView poz =  view.findViewById( getViewByName("poz"+k));
                    poz.setImageResource(getDrawableByName((frames.get(k-1).getNr()<7? "": "")+gameType+"_"+frames.get(k-1).getNr()));
                }
            }

            // Errors on the game node are ignored. The screen keeps the last snapshot it showed.
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });


        // clearAll and bindBetSlip tolerate a null betslip, so a snapshot handled before this
        // point would still work.
        betslip=new betSlip();

        // Toggles 50 into the empty coin list, so the 50 coin starts selected and bets cost 50
        // each.
        setVal(50);
        resetLayout();
        // Starts the countdown loop. Before the first game arrives, it only reschedules itself
        // each second.
        setTime();
        // Loads the history once at start. The ready and waiting screens reload it.
        consumeGameList();

        return this.view;
    }

    /**
     * Switches between volume 0 and 1 and saves the choice per type, so the next prepareStream
     * starts with it. It does nothing without a player.
     */
    private void mute() {
        if (player==null){
            return;
        }

        ImageView ivAudioPlayer = view.findViewById(R.id.ivAudioPlayer);
        if (player.getVolume() != 0) {
            player.setVolume(0);
            setAudioMute(0);
            ivAudioPlayer.setBackgroundResource(getDrawableByName(gameType + "_mute"));
        } else {
            player.setVolume(1);
            setAudioMute(1);
            ivAudioPlayer.setBackgroundResource(getDrawableByName(gameType + "_audio"));
        }
    }

    /**
     * Ready screen: empty winner slots, the odds scroll shown, the play scroll hidden, and the
     * stream or virtual panel chosen by showPlayer. The game history is reloaded last.
     */
    private void initGameReady(){
        RelativeLayout lnResult =  view.findViewById(R.id.lnResult);
        lnResult.setVisibility(View.GONE);

        view.findViewById(R.id.win1).setBackgroundResource(getDrawableByName(gameType + "_empty_item"));
        view.findViewById(R.id.win2).setBackgroundResource(getDrawableByName(gameType + "_empty_item"));
        view.findViewById(R.id.win3).setBackgroundResource(getDrawableByName(gameType + "_empty_item"));

        RelativeLayout lnCTRPlayer =  view.findViewById(R.id.playerControl);
        lnCTRPlayer.setVisibility(showPlayer?View.VISIBLE:View.GONE);
        RelativeLayout lnVirtualTrack =  view.findViewById(R.id.lnVirtualTrack);
        lnVirtualTrack.setVisibility(!showPlayer?View.VISIBLE:View.GONE);
        RelativeLayout player =  view.findViewById(R.id.player);
        player.setVisibility(View.VISIBLE);
        TextView txtNoSignal =  view.findViewById(R.id.txtNoSignal);
        txtNoSignal.setVisibility(View.GONE);
        ProgressBar pBarPlayer =  view.findViewById(R.id.progPlayer);
        pBarPlayer.setVisibility(View.GONE);
        NestedScrollView scrollPlay =  view.findViewById(R.id.scrollPlay);
        scrollPlay.setVisibility(View.GONE);
        final NestedScrollView scrollCoef =  view.findViewById(R.id.scrollCoef);
        scrollCoef.setVisibility(View.VISIBLE);
        RelativeLayout relGameTxt =  view.findViewById(R.id.rlActualGame);
        relGameTxt.setVisibility(View.VISIBLE);
        RelativeLayout relGameTrack =  view.findViewById(R.id.rlGameTrack);
        relGameTrack.setVisibility(View.GONE);

        //load history games
        consumeGameList();
    }

    /**
     * Stop screen: the play scroll is shown, with the player area holding a progress bar and no
     * play button.
     */
    private void initGameStop(){
        RelativeLayout lnResult =  view.findViewById(R.id.lnResult);
        lnResult.setVisibility(View.GONE);

        view.findViewById(R.id.win1).setBackgroundResource(getDrawableByName(gameType + "_empty_item"));
        view.findViewById(R.id.win2).setBackgroundResource(getDrawableByName(gameType + "_empty_item"));
        view.findViewById(R.id.win3).setBackgroundResource(getDrawableByName(gameType + "_empty_item"));

        RelativeLayout lnCTRPlayer =  view.findViewById(R.id.playerControl);
        lnCTRPlayer.setVisibility(showPlayer?View.VISIBLE:View.GONE);
        RelativeLayout lnVirtualTrack =  view.findViewById(R.id.lnVirtualTrack);
        lnVirtualTrack.setVisibility(!showPlayer?View.VISIBLE:View.GONE);
        RelativeLayout player =  view.findViewById(R.id.player);
        player.setVisibility(View.VISIBLE);
        ImageView ivPlayVideo =  view.findViewById(R.id.ivPlayVideo);
        ivPlayVideo.setVisibility(View.GONE);
        TextView txtNoSignal =  view.findViewById(R.id.txtNoSignal);
        txtNoSignal.setVisibility(View.GONE);
        ProgressBar pBarPlayer =  view.findViewById(R.id.progPlayer);
        pBarPlayer.setVisibility(View.VISIBLE);
        NestedScrollView scrollPlay =  view.findViewById(R.id.scrollPlay);
        scrollPlay.setVisibility(View.VISIBLE);
        final NestedScrollView scrollCoef =  view.findViewById(R.id.scrollCoef);
        scrollCoef.setVisibility(View.GONE);
        RelativeLayout relGameTxt =  view.findViewById(R.id.rlActualGame);
        relGameTxt.setVisibility(View.VISIBLE);
        RelativeLayout relGameTrack =  view.findViewById(R.id.rlGameTrack);
        relGameTrack.setVisibility(View.GONE);
    }

    /**
     * Playing screen with a stream. prepareStream releases any previous player and builds a new
     * one, so each playing snapshot restarts the stream.
     */
    private void initGamePlaying(){

        RelativeLayout lnResult =  view.findViewById(R.id.lnResult);
        lnResult.setVisibility(View.GONE);

        view.findViewById(R.id.win1).setBackgroundResource(getDrawableByName(gameType + "_empty_item"));
        view.findViewById(R.id.win2).setBackgroundResource(getDrawableByName(gameType + "_empty_item"));
        view.findViewById(R.id.win3).setBackgroundResource(getDrawableByName(gameType + "_empty_item"));

        RelativeLayout lnCTRPlayer =  view.findViewById(R.id.playerControl);
        lnCTRPlayer.setVisibility(showPlayer?View.VISIBLE:View.GONE);
        RelativeLayout lnVirtualTrack =  view.findViewById(R.id.lnVirtualTrack);
        lnVirtualTrack.setVisibility(!showPlayer?View.VISIBLE:View.GONE);
        RelativeLayout player =  view.findViewById(R.id.player);
        player.setVisibility(View.VISIBLE);
        TextView txtNoSignal =  view.findViewById(R.id.txtNoSignal);
        txtNoSignal.setVisibility(View.GONE);
        ProgressBar pBarPlayer =  view.findViewById(R.id.progPlayer);
        pBarPlayer.setVisibility(View.GONE);
        NestedScrollView scrollPlay =  view.findViewById(R.id.scrollPlay);
        scrollPlay.setVisibility(View.VISIBLE);
        final NestedScrollView scrollCoef =  view.findViewById(R.id.scrollCoef);
        scrollCoef.setVisibility(View.GONE);
        prepareStream();
        RelativeLayout relGameTxt =  view.findViewById(R.id.rlActualGame);
        relGameTxt.setVisibility(View.GONE);
        RelativeLayout relGameTrack =  view.findViewById(R.id.rlGameTrack);
        relGameTrack.setVisibility(View.VISIBLE);
    }

    /**
     * Playing screen without a stream: the player area is hidden, the no-signal text is shown, and
     * any player is released. The virtual track still runs from the snapshot's frames.
     */
    private void initGameNoStream(){
        RelativeLayout lnResult =  view.findViewById(R.id.lnResult);
        lnResult.setVisibility(View.GONE);

        view.findViewById(R.id.win1).setBackgroundResource(getDrawableByName(gameType + "_empty_item"));
        view.findViewById(R.id.win2).setBackgroundResource(getDrawableByName(gameType + "_empty_item"));
        view.findViewById(R.id.win3).setBackgroundResource(getDrawableByName(gameType + "_empty_item"));

        RelativeLayout lnCTRPlayer =  view.findViewById(R.id.playerControl);
        lnCTRPlayer.setVisibility(showPlayer?View.VISIBLE:View.GONE);
        RelativeLayout lnVirtualTrack =  view.findViewById(R.id.lnVirtualTrack);
        lnVirtualTrack.setVisibility(!showPlayer?View.VISIBLE:View.GONE);
        RelativeLayout player =  view.findViewById(R.id.player);
        player.setVisibility(View.GONE);
        TextView txtNoSignal =  view.findViewById(R.id.txtNoSignal);
        txtNoSignal.setVisibility(View.VISIBLE);
        ProgressBar pBarPlayer =  view.findViewById(R.id.progPlayer);
        pBarPlayer.setVisibility(View.GONE);
        NestedScrollView scrollPlay =  view.findViewById(R.id.scrollPlay);
        scrollPlay.setVisibility(View.VISIBLE);
        final NestedScrollView scrollCoef =  view.findViewById(R.id.scrollCoef);
        scrollCoef.setVisibility(View.GONE);
        releasePlayer();
        RelativeLayout relGameTxt =  view.findViewById(R.id.rlActualGame);
        relGameTxt.setVisibility(View.GONE);
        RelativeLayout relGameTrack =  view.findViewById(R.id.rlGameTrack);
        relGameTrack.setVisibility(View.VISIBLE);
    }

    /**
     * Waiting screen: the result panel is shown, the player panels are hidden, and the history is
     * reloaded.
     */
    private void initGameWaiting(){
        RelativeLayout lnResult =  view.findViewById(R.id.lnResult);
        lnResult.setVisibility(View.VISIBLE);

        // A result of "-" means the placings are not known yet. In that case the player is kept
        // and the winner slots are left as they were.
        if (!game.getResult().equals("-")) {
            releasePlayer();

            // The result has the form a:b:c, for example "3:1:5", which shows "<type>_3",
            // "<type>_1" and "<type>_5" in first, second and third place.
            view.findViewById(R.id.win1).setBackgroundResource(getDrawableByName(gameType + "_" + game.getResult().split(":")[0]));
            view.findViewById(R.id.win2).setBackgroundResource(getDrawableByName(gameType + "_" + game.getResult().split(":")[1]));
            view.findViewById(R.id.win3).setBackgroundResource(getDrawableByName(gameType + "_" + game.getResult().split(":")[2]));
        }
        RelativeLayout lnCTRPlayer =  view.findViewById(R.id.playerControl);
        lnCTRPlayer.setVisibility(View.GONE);
        RelativeLayout lnVirtualTrack =  view.findViewById(R.id.lnVirtualTrack);
        lnVirtualTrack.setVisibility(View.GONE);
        RelativeLayout player =  view.findViewById(R.id.player);
        player.setVisibility(View.GONE);
        TextView txtNoSignal =  view.findViewById(R.id.txtNoSignal);
        txtNoSignal.setVisibility(View.GONE);
        ProgressBar pBarPlayer =  view.findViewById(R.id.progPlayer);
        pBarPlayer.setVisibility(View.GONE);
        NestedScrollView scrollPlay =  view.findViewById(R.id.scrollPlay);
        scrollPlay.setVisibility(View.VISIBLE);
        final NestedScrollView scrollCoef =  view.findViewById(R.id.scrollCoef);
        scrollCoef.setVisibility(View.GONE);
        //load history games
        consumeGameList();
        RelativeLayout relGameTxt =  view.findViewById(R.id.rlActualGame);
        relGameTxt.setVisibility(View.VISIBLE);
        RelativeLayout relGameTrack =  view.findViewById(R.id.rlGameTrack);
        relGameTrack.setVisibility(View.GONE);

        lstInterstitialAd.size();
    }

    /**
     * Writes every odd from game.getKoef() into its cell and tracks the minimum and maximum of
     * each group, with 0 meaning not yet set. It then colours the extremes and shows the ready
     * screen.
     */
    private void initData() {

        float maxWin=0, minWin=0;
        float maxPlace=0, minPlace=0;
        float maxDouble=0, minDouble=0;

        // Win and place lists are read at index k from 1 to nTot-1, so they need at least nTot
        // entries. The double matrix is read from index 0 as [k-1][i-1].
        for (int k=1; k < nTot; k++){
            ((TextView) view.findViewById(getViewByName(gameType + "_w_" + k))).setText(String.valueOf(game.getKoef().getWin().get(k)));
            // Example: win odds of 2.5, 3.1 and 5.0 give a maximum of 5.0 and a minimum of 2.5.
            if (maxWin==0 || maxWin < game.getKoef().getWin().get(k)) maxWin=game.getKoef().getWin().get(k);
            if (minWin==0 || minWin > game.getKoef().getWin().get(k)) minWin=game.getKoef().getWin().get(k);
            ((TextView) view.findViewById(getViewByName(gameType + "_p_" + k))).setText(String.valueOf(game.getKoef().getPlace().get(k)));
            if (maxPlace==0 || maxPlace < game.getKoef().getPlace().get(k)) maxPlace=game.getKoef().getPlace().get(k);
            if (minPlace==0 || minPlace > game.getKoef().getPlace().get(k)) minPlace=game.getKoef().getPlace().get(k);

            for (int i=1; i < nTot; i++){
                if (k!=i){
                    ((TextView) view.findViewById(getViewByName(gameType + "_d2_" + k + "_" + i))).setText(String.valueOf(game.getKoef().getMatrica12().get(k-1).get(i-1).koef));
                    // The diagonal k equals i is skipped, so a pair never pairs a runner with
                    // itself.
                    if (maxDouble==0 || maxDouble < game.getKoef().getMatrica12().get(k-1).get(i-1).koef) maxDouble=game.getKoef().getMatrica12().get(k-1).get(i-1).koef;
                    if (minDouble==0 || minDouble > game.getKoef().getMatrica12().get(k-1).get(i-1).koef) minDouble=game.getKoef().getMatrica12().get(k-1).get(i-1).koef;
                }
            }
        }

        // highlight the highest and lowest odds
        for (int k=1; k < nTot; k++){
            ((TextView) view.findViewById(getViewByName(gameType + "_w_" + k))).setTextColor(ContextCompat.getColor(getActivity(),game.getKoef().getWin().get(k).equals(maxWin)?R.color.pinkyRed:(game.getKoef().getWin().get(k).equals(minWin)?R.color.col1:R.color.txt_color) ));
            ((TextView) view.findViewById(getViewByName(gameType + "_p_" + k))).setTextColor(ContextCompat.getColor(getActivity(),game.getKoef().getPlace().get(k).equals(maxPlace)?R.color.pinkyRed:(game.getKoef().getPlace().get(k).equals(minPlace)?R.color.col1:R.color.txt_color) ));
            // Double odds are compared as floats with ==, against the minimum and maximum taken
            // from the same values. The highest is pinkyRed, the lowest col1, and the rest
            // txt_color.
            for (int i=1; i < nTot; i++){
                if (k!=i){
                    ((TextView) view.findViewById(getViewByName(gameType + "_d2_" + k + "_" + i))).setTextColor(ContextCompat.getColor(getActivity(), (game.getKoef().getMatrica12().get(k-1).get(i-1).koef.floatValue()==maxDouble?R.color.pinkyRed:(game.getKoef().getMatrica12().get(k-1).get(i-1).koef.floatValue()==minDouble?R.color.col1:R.color.txt_color))));
                }
            }
        }
        // Of each pair (odd/even, up/under), the larger value is pinkyRed and the other col1. When
        // the two are equal, both are col1.
        TextView txtOddEven = view.findViewById(getViewByName(gameType + "_o"));
        txtOddEven.setText(String.valueOf(game.getKoef().getOddEven().odd));
        txtOddEven.setTextColor(ContextCompat.getColor(getActivity(),(game.getKoef().getOddEven().odd>game.getKoef().getOddEven().even?R.color.pinkyRed:R.color.col1) ));
        txtOddEven = view.findViewById(getViewByName(gameType + "_e"));
        txtOddEven.setText(String.valueOf(game.getKoef().getOddEven().even));
        txtOddEven.setTextColor(ContextCompat.getColor(getActivity(), (game.getKoef().getOddEven().odd<game.getKoef().getOddEven().even?R.color.pinkyRed:R.color.col1)));

        txtOddEven = view.findViewById(getViewByName(gameType + "_u"));
        txtOddEven.setText(String.valueOf(game.getKoef().getUnderUp().getUp()));
        txtOddEven.setTextColor(ContextCompat.getColor(getActivity(), (game.getKoef().getUnderUp().getUp()>game.getKoef().getUnderUp().getUnder()?R.color.pinkyRed:R.color.col1)));
        txtOddEven = view.findViewById(getViewByName(gameType + "_d"));
        txtOddEven.setText(String.valueOf(game.getKoef().getUnderUp().getUnder()));
        txtOddEven.setTextColor(ContextCompat.getColor(getActivity(),(game.getKoef().getUnderUp().getUp()<game.getKoef().getUnderUp().getUnder()?R.color.pinkyRed:R.color.col1) ));

        // Shown only after the odds are filled, so the ready screen never shows empty cells.
        initGameReady();
    }


    /**
     * Wires clicks on views found by generated names such as dogs6_w_3, dogs6_d2_3_5 and
     * dogs6_t_2_4. Each click handler passes the bet type that setBet and bindBetSlip switch on.
     */
    private void initEvents() {

        for (int k=1; k < nTot; k++){
            TextView txtW= view.findViewById(getViewByName(gameType + "_w_" + k));
            // Win and place cells both send the tapped view; setBet reads the runner number from
            // its resource name.
            txtW.setOnClickListener(v -> setBet(v,"win"));
            TextView txtP= view.findViewById(getViewByName(gameType + "_p_" + k));
            txtP.setOnClickListener(v -> setBet(v,"place"));


            // Three trifecta columns per runner. The "uncheck" tag set here is the checked state
            // that setBetTris flips and reads.
            ImageView t1 = view.findViewById(getViewByName(gameType+"_t_1_"+k));
            t1.setTag("uncheck");
            t1.setOnClickListener(v -> setBetTris(v));
            ImageView t2  = view.findViewById(getViewByName(gameType+"_t_2_"+k));
            t2.setTag("uncheck");
            t2.setOnClickListener(v -> setBetTris(v));
            ImageView t3  = view.findViewById(getViewByName(gameType+"_t_3_"+k));
            t3.setTag("uncheck");
            t3.setOnClickListener(v -> setBetTris(v));

            for (int i=1; i < nTot; i++){
                if (k!=i){
                    TextView txtD2= view.findViewById(getViewByName(gameType + "_d2_" + k + "_" + i));
                    // Only double cells are null-checked; every other generated id must exist in
                    // the layout.
                    if (txtD2!=null)
                        txtD2.setOnClickListener(v -> setBet(v,"double"));
                }
            }
        }

        // The odd/even and up/under cells each share one bet type. setBet tells the two sides
        // apart by the letter after the type in the id.
        TextView txtOddEven= view.findViewById(getViewByName(gameType + "_o"));
        txtOddEven.setOnClickListener(v -> setBet(v,"oddEven"));
        txtOddEven= view.findViewById(getViewByName(gameType + "_e"));
        txtOddEven.setOnClickListener(v -> setBet(v,"oddEven"));

        txtOddEven= view.findViewById(getViewByName(gameType + "_u"));
        txtOddEven.setOnClickListener(v -> setBet(v,"underUp"));
        txtOddEven= view.findViewById(getViewByName(gameType + "_d"));
        txtOddEven.setOnClickListener(v -> setBet(v,"underUp"));


        // Each coin toggles its value in betval, so several coins can be combined into one stake.
        ImageView imgClear=view.findViewById(R.id.coin50);
        imgClear.setOnClickListener(v -> setVal(50));
        imgClear=view.findViewById(R.id.coin100);
        imgClear.setOnClickListener(v -> setVal(100));
        imgClear=view.findViewById(R.id.coin200);
        imgClear.setOnClickListener(v -> setVal(200));
        imgClear=view.findViewById(R.id.coin400);
        imgClear.setOnClickListener(v -> setVal(400));
        imgClear=view.findViewById(R.id.coin500);
        imgClear.setOnClickListener(v -> setVal(500));
        // Empties the slip and every highlight, while the selected coins stay.
        imgClear=view.findViewById(R.id.imgClear);
        imgClear.setOnClickListener(v -> clearAll());

        // Mutes or unmutes the stream, storing the choice for this game type.
        ImageView ivAudioPlayer=view.findViewById(R.id.ivAudioPlayer);
        ivAudioPlayer.setOnClickListener(v -> mute());

        // Each section header toggles its panel. The arrow turns to 0 degrees when opening and to
        // -90 degrees when closing.
        ImageView btnExt=view.findViewById(R.id.imgCloseDouble);
        btnExt.setOnClickListener(v -> {

            LinearLayout lnEXt = view.findViewById(R.id.lnGameDouble);
            if (lnEXt.getVisibility()!= View.VISIBLE){
                v.animate().rotation(0).start();
                expand(lnEXt);
            }else{
                v.animate().rotation(-90).start();
                collapse(lnEXt);
            }
        });
        btnExt=view.findViewById(R.id.imgCloseExtra);
        btnExt.setOnClickListener(v -> {
            LinearLayout lnEXt = view.findViewById(R.id.lnGameExtra);
            if (lnEXt.getVisibility()!= View.VISIBLE){
                v.animate().rotation(0).start();
                expand(lnEXt);
            }else{
                v.animate().rotation(-90).start();
                collapse(lnEXt);
            }
        });
        btnExt=view.findViewById(R.id.imgCloseMain);
        btnExt.setOnClickListener(v -> {
            LinearLayout lnEXt = view.findViewById(R.id.lnGameMain);
            if (lnEXt.getVisibility()!= View.VISIBLE){
                v.animate().rotation(0).start();
                expand(lnEXt);
            }else{
                v.animate().rotation(-90).start();
                collapse(lnEXt);
            }
        });
        btnExt=view.findViewById(R.id.imgCloseTricast);
        btnExt.setOnClickListener(v -> {
            LinearLayout lnEXt = view.findViewById(R.id.lnGameTricast);
            if (lnEXt.getVisibility()!= View.VISIBLE){
                v.animate().rotation(0).start();
                expand(lnEXt);
            }else{
                v.animate().rotation(-90).start();
                collapse(lnEXt);
            }
        });

        btnExt=view.findViewById(R.id.imgCloseHisto);
        btnExt.setOnClickListener(v -> {
            LinearLayout lnEXt = view.findViewById(R.id.lnHistory);
            if (lnEXt.getVisibility()!= View.VISIBLE){
                v.animate().rotation(0).start();
                expand(lnEXt);
            }else{
                v.animate().rotation(-90).start();
                collapse(lnEXt);
            }
        });

        LinearLayout ln =  view.findViewById(R.id.lnAddTicket);
        ln.setOnClickListener( v ->{
            // validateTicket returns "" when the ticket is acceptable, or the message to show.
            String errTicket=validateTicket();
            if (errTicket!=""){
                Toasty.error(FacebookSdk.getApplicationContext(), (errTicket), 2000,false).show();
                return;
            }

            // The value sent is the sum of the selected coins. The server receives it with the bet
            // list, and not the total that bindBetSlip shows.
            int nBetVal=0;
            for (int i=0;i<betval.size();i++){
                nBetVal=nBetVal+betval.get(i);
            }
            // The loading popup stays open over the screen while the request runs.
            showLoading(v,getString(R.string.com_facebook_loading) );
            // Sends the user id, the type, the bet list as JSON and the per-bet stake. A logged-in
            // user is required, because getLoginUser() is read without a check.
            addTicketRet = RestService.getApiService().addTickets(((App)App.getContext()).getLoginUser().getUid(),gameType , new Gson().toJson(betslip.getListofbet()),nBetVal);
            // The reply is handled by AddTicketCallback, which receives this listener instance.
            // setTime may cancel the call when time runs out.
            addTicketRet.enqueue(new AddTicketCallback(this));
        });

        // Opens the ticket history popup anchored to the tapped view.
        LinearLayout myTickets=view.findViewById(R.id.lnMyTickets);
        myTickets.setOnClickListener( v -> myTicketsHisto(v));

        LinearLayout myCredits=view.findViewById(R.id.lnMyCredits);
        // Assumes the host activity is MainActivity and switches it to the credits tab.
        myCredits.setOnClickListener( v -> {
            ((MainActivity) getActivity()).goToTab(Constants.FragmentPositionDashboard.EarnCreditsFragment);
        });

        ImageView imgGamesInfo=view.findViewById(R.id.imgGameInfo);
        imgGamesInfo.setOnClickListener( v -> showInfo(v));

        // The lambdas below capture these views once; they belong to this view and are found again
        // when it is recreated.
        LinearLayout lnVirtual = view.findViewById(R.id.lnVirtual);
        LinearLayout lnStream = view.findViewById(R.id.lnStream);
        LinearLayout lnHistoryBets = view.findViewById(R.id.lnHistoryBets);
        LinearLayout lnWatchingBets = view.findViewById(R.id.lnWatchingBets);
        RelativeLayout lnResult = view.findViewById(R.id.lnResult);

        // The panels switch at once only when the result panel is hidden. During waiting, the
        // choice is saved in showPlayer and used by the next status screen.
        lnStream.setOnClickListener(v -> {
                showPlayer=true;
                lnVirtual.setBackground(ContextCompat.getDrawable(getContext(), getDrawableByName(gameType + "_b_rec_unsel_r")));
                v.setBackground(ContextCompat.getDrawable(getContext(), getDrawableByName(gameType + "_b_rec_sel")));
                if (lnResult.getVisibility()!=View.VISIBLE){
                    view.findViewById(R.id.playerControl).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.lnVirtualTrack).setVisibility(View.GONE);
                }
            }
        );
        // Like the stream tab, but it selects the virtual track panel.
        lnVirtual.setOnClickListener(v -> {
            showPlayer=false;
            lnStream.setBackground(ContextCompat.getDrawable(getContext(), getDrawableByName(gameType + "_b_rec_unsel_l")));
            v.setBackground(ContextCompat.getDrawable(getContext(), getDrawableByName(gameType + "_b_rec_sel")));
            if (lnResult.getVisibility()!=View.VISIBLE){
                view.findViewById(R.id.playerControl).setVisibility(View.GONE);
                view.findViewById(R.id.lnVirtualTrack).setVisibility(View.VISIBLE);
            }
        });

        // These tabs switch between the game history list and the recent tickets list, and swap
        // their backgrounds.
        lnHistoryBets.setOnClickListener(v -> {
            lnWatchingBets.setBackground(ContextCompat.getDrawable(getContext(), getDrawableByName(gameType + "_b_rec_unsel_r")));
            v.setBackground(ContextCompat.getDrawable(getContext(), getDrawableByName(gameType + "_b_rec_sel")));

            view.findViewById(R.id.lnHistoryOnPlaying).setVisibility(View.VISIBLE);
            view.findViewById(R.id.lnLastTickets).setVisibility(View.GONE);
        });

        lnWatchingBets.setOnClickListener(v -> {
            lnHistoryBets.setBackground(ContextCompat.getDrawable(getContext(), getDrawableByName(gameType + "_b_rec_unsel_l")));
            v.setBackground(ContextCompat.getDrawable(getContext(), getDrawableByName(gameType + "_b_rec_sel")));

            view.findViewById(R.id.lnHistoryOnPlaying).setVisibility(View.GONE);
            view.findViewById(R.id.lnLastTickets).setVisibility(View.VISIBLE);
        });

    }

    /**
     * Clears the bets, the trifecta boxes and every highlight, then rebinds. The slip panel
     * collapses when it was open.
     */
    final void clearAll(){
        if (betslip!=null){
            betslip.clearAll();
        }

        clearTris();
        clearBetSlip();
        bindBetSlip();
    }

    /**
     * Grows the view from 1 px to its measured height, at most 800 px, and ends at WRAP_CONTENT.
     * For a 600 px target at density 3, the duration is 200 ms.
     */
    public static void expand(final View v) {
        // Measured at its current width with the height capped, so the target does not depend on
        // the current collapsed height.
        v.measure(View.MeasureSpec.makeMeasureSpec(v.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        final int targtetHeight = v.getMeasuredHeight();

        // Starting at 1 px and becoming visible before the animation means the first frame starts
        // from nearly nothing.
        v.getLayoutParams().height = 1;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // On the last frame the height becomes WRAP_CONTENT, so content added later can
                // still grow the view.
                v.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int) (targtetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // Expansion speed of 1dp/ms
        a.setDuration((int) (targtetHeight / Resources.getSystem().getDisplayMetrics().density));
        v.startAnimation(a);
    }

    /**
     * Shrinks the view from its last measured height to zero and makes it GONE on the final frame.
     * The layout height is left at its last animated value, and expand resets it.
     */
    public static void collapse(final View v) {
        // Uses the height from the last measure pass, so the view should have been laid out at
        // least once.
        final int initialHeight = v.getMeasuredHeight();

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    v.setVisibility(View.GONE);
                } else {
                    v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // Collapse speed of 1dp/ms
        a.setDuration((int) (initialHeight / Resources.getSystem().getDisplayMetrics().density));
        v.startAnimation(a);
    }


    /**
     * Takes an Integer on purpose, so remove(credit) removes that value from the list rather than
     * the item at that index. The coin images are then refreshed, and the slip total recalculated.
     */
    private void setVal(Integer credit) {
        if (betval.contains(credit))
            betval.remove(credit);
        else
            betval.add(credit);

        // Each coin shows coinNN when selected and gNN when not.
        ImageView iv = view.findViewById(R.id.coin50);
        if (betval.contains(50))
            iv.setImageResource(R.drawable.coin50);
        else
            iv.setImageResource(R.drawable.g50);

        iv = view.findViewById(R.id.coin100);
        if (betval.contains(100))
            iv.setImageResource(R.drawable.coin100);
        else
            iv.setImageResource(R.drawable.g100);

        iv = view.findViewById(R.id.coin200);
        if (betval.contains(200))
            iv.setImageResource(R.drawable.coin200);
        else
            iv.setImageResource(R.drawable.g200);

        iv = view.findViewById(R.id.coin400);
        if (betval.contains(400))
            iv.setImageResource(R.drawable.coin400);
        else
            iv.setImageResource(R.drawable.g400);

        iv = view.findViewById(R.id.coin500);
        if (betval.contains(500))
            iv.setImageResource(R.drawable.coin500);
        else
            iv.setImageResource(R.drawable.g500);

        bindBetSlip();
    }

    /**
     * Builds a bet from the tapped cell. The runner numbers come from the view's resource name,
     * and the odd comes from the number the cell shows.
     */
    private void setBet(View v, String typeBet) {
        // Gives a name of the form package:id/name, for example ...:id/dogs6_w_3. Split on
        // underscores, the pieces after the type are w and 3, as long as the part before it has no
        // underscore.
        String idView=v.getResources().getResourceName(v.getId());

        // The cell text must parse as a float; text that is not a number throws here.
        Float odd=Float.valueOf(((TextView) v).getText().toString());

        switch (typeBet){
            case "win":
                // Win and place bets store the runner number, such as "3".
                betslip.addBet(new bet(typeBet, idView.split("_")[2], odd));
                break;
            case "place":
                betslip.addBet(new bet(typeBet, idView.split("_")[2], odd));
                break;
            case "double":
                // A double is stored as "first:second", so dogs6_d2_3_5 becomes "3:5". bindBetSlip
                // splits it back the same way.
                betslip.addBet(new bet(typeBet, idView.split("_")[2] + ":" + idView.split("_")[3], odd));
                break;
            case "oddEven":
                // Odd/even and up/under store the letter after the type (o, e, u or d).
                // bindBetSlip uses it to rebuild the view name.
                betslip.addBet(new bet(typeBet, idView.split("_")[1], odd));
                break;
            case "underUp":
                betslip.addBet(new bet(typeBet, idView.split("_")[1], odd));
                break;
            // Trifecta bets are never made here; setBetTris adds them.
            case "tris":
                break;
        }

        bindBetSlip();
    }

    /**
     * Flips one trifecta box, gathers the checked runners of each of the three columns, and passes
     * them to betSlip.addTris with the game. Disabled boxes are ignored.
     */
    private void setBetTris(View v) {

        ImageView imgView = (ImageView) v;
        if (!imgView.isEnabled()){
            return;
        }

        // The tag is the checked state. The image is then chosen from the new tag, so "check"
        // shows <type>_check.
        imgView.setTag( v.getTag().equals("uncheck") ? "check" : "uncheck");
        imgView.setImageResource(getDrawableByName(v.getTag().equals("uncheck") ? gameType + "_uncheck" : gameType + "_check"));

        List<Integer> listaT1=new ArrayList<>();
        List<Integer> listaT2=new ArrayList<>();
        List<Integer> listaT3=new ArrayList<>();
        ImageView t3,t2,t1;
        // Runners are gathered in ascending order, for example column 1 = [2], column 2 = [1, 4],
        // column 3 = [5].
        for (int i=1;i<nTot;i++){
            t1= view.findViewById(getViewByName(gameType+"_t_1_"+i));
            if (t1.getTag().equals("check")) listaT1.add(i);
            t2  = view.findViewById(getViewByName(gameType+"_t_2_"+i));
            if (t2.getTag().equals("check")) listaT2.add(i);
            t3  = view.findViewById(getViewByName(gameType+"_t_3_"+i));
            if (t3.getTag().equals("check")) listaT3.add(i);
        }


        int lastSize= betslip.listofbet.size();
        betslip.addTris(listaT1,listaT2,listaT3,game);
        bindBetSlip();
        // When addTris added any bet, focus moves to the footer.
        if (betslip.listofbet.size()>lastSize)
            view.findViewById(R.id.lnFooter).requestFocus();
    }

    /**
     * Unchecks and re-enables all trifecta boxes. Without a view there is nothing to reset.
     */
    private void resetLayout() {
        if (this.view!=null) {
            for (int i = 1; i < nTot; i++) {
                ImageView t = view.findViewById(getViewByName(gameType + "_t_1_" + i));
                t.setImageResource(getDrawableByName(gameType + "_uncheck"));
                t.setTag("uncheck");
                t.setEnabled(true);
                t = view.findViewById(getViewByName(gameType + "_t_2_" + i));
                t.setImageResource(getDrawableByName(gameType + "_uncheck"));
                t.setTag("uncheck");
                t.setEnabled(true);
                t = view.findViewById(getViewByName(gameType + "_t_3_" + i));
                t.setImageResource(getDrawableByName(gameType + "_uncheck"));
                t.setTag("uncheck");
                t.setEnabled(true);
            }
        }
    }

    /**
     * Redraws the slip from scratch: every highlight is cleared, then each bet marks its own cell,
     * and the totals and panel visibility are updated.
     */
    private void bindBetSlip() {
        clearBetSlip();

        // The per-bet stake, as the sum of the selected coins.
        Integer nBetVal = 0;
        for (int i = 0; i < betval.size(); i++) {
            nBetVal += betval.get(i);
        }

        TextView txtCreditsBet= view.findViewById(R.id.txtCreditsBet);
        TextView txtNoBets= view.findViewById(R.id.txtNoBets);
        txtCreditsBet.setText("0");
        txtNoBets.setText("( - )");

        RelativeLayout lnBetSlip = view.findViewById(R.id.rlBetSlip);

        if (betslip!=null) {
            for (int i = 0; i < betslip.getListofbet().size(); i++) {
                TextView txt;
                // Each bet type maps back to its cell by the value setBet stored. A trifecta bet
                // "2:4:5" checks box 2 in column 1, box 4 in column 2 and box 5 in column 3.
                switch (betslip.getListofbet().get(i).type){
                    case "double":
                        txt = view.findViewById(getViewByName(gameType + "_" + "d2_" + betslip.getListofbet().get(i).value.split(":")[0] + "_" + betslip.getListofbet().get(i).value.split(":")[1]));
                        txt.setBackgroundResource(getDrawableByName(gameType + "_bet_sel"));
                        txt.setTypeface(txt.getTypeface(), Typeface.BOLD);
                        break;
                    case "win":
                        txt = view.findViewById(getViewByName(gameType + "_" + "w_" + betslip.getListofbet().get(i).value));
                        txt.setBackgroundResource(getDrawableByName(gameType + "_bet_sel"));
                        txt.setTypeface(txt.getTypeface(), Typeface.BOLD);
                        break;
                    case "place":
                        txt = view.findViewById(getViewByName(gameType + "_" + "p_" + betslip.getListofbet().get(i).value));
                        txt.setBackgroundResource(getDrawableByName(gameType + "_bet_sel"));
                        txt.setTypeface(txt.getTypeface(), Typeface.BOLD);
                        break;
                    case "oddEven":
                        txt = view.findViewById(getViewByName(gameType + "_" + betslip.getListofbet().get(i).value));
                        txt.setBackgroundResource(getDrawableByName(gameType + "_bet_sel"));
                        txt.setTypeface(txt.getTypeface(), Typeface.BOLD);
                        break;
                    // Trifecta bets only set the checked image here; the tags that setBetTris
                    // reads stay as the user left them.
                    case "tris":
                        String val=betslip.getListofbet().get(i).value;
                        ImageView t1 = view.findViewById(getViewByName(gameType + "_t_1_" + val.split(":")[0]));
                        ImageView t2 = view.findViewById(getViewByName(gameType + "_t_2_" + val.split(":")[1]));
                        ImageView t3 = view.findViewById(getViewByName(gameType + "_t_3_" + val.split(":")[2]));
                        t1.setImageResource(getDrawableByName(gameType + "_check"));
                        t2.setImageResource(getDrawableByName(gameType + "_check"));
                        t3.setImageResource(getDrawableByName(gameType + "_check"));
                        break;
                    case "underUp":
                        txt = view.findViewById(getViewByName(gameType + "_" + betslip.getListofbet().get(i).value));
                        txt.setBackgroundResource(getDrawableByName(gameType + "_bet_sel"));
                        txt.setTypeface(txt.getTypeface(), Typeface.BOLD);
                        break;
                }
            }

            //update total credit
            txtCreditsBet.setText(String.valueOf(betslip.getListofbet().size() * nBetVal));
            txtNoBets.setText(" (" + (betslip.getListofbet().size() >0?betslip.getListofbet().size()+")":" - )"));

            // The total is the number of bets times the stake: 3 bets at 250 show 750. The panel
            // only animates when it changes between empty and non-empty, so a repeated bind does
            // not restart the animation.
            if (betslip.getListofbet().size()>0){
                if (lnBetSlip.getVisibility()==View.GONE) {
                    expand(lnBetSlip);
                    marginBottomScroll(true);
                }
            }
            else {
                if (lnBetSlip.getVisibility()==View.VISIBLE) {
                    collapse(lnBetSlip);
                    marginBottomScroll(false);
                }
            }
        }else{
            // Without a betslip the panel is hidden at once, with no animation.
            lnBetSlip.setVisibility(View.GONE);
            marginBottomScroll(false);
        }
    }

    private void marginBottomScroll(boolean b) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
    }

    /**
     * Resets every odds cell to its unselected look, but leaves the trifecta boxes to clearTris.
     */
    private void clearBetSlip() {

        TextView txt= view.findViewById(getViewByName(gameType + "_" + "u"));
        txt.setBackgroundResource(getDrawableByName(gameType + "_bet_unsel"));
        txt.setTypeface(null, Typeface.NORMAL);
        txt= view.findViewById(getViewByName(gameType + "_d"));
        txt.setBackgroundResource(getDrawableByName(gameType + "_bet_unsel"));
        txt.setTypeface(null, Typeface.NORMAL);
        txt= view.findViewById(getViewByName(gameType + "_o"));
        txt.setBackgroundResource(getDrawableByName(gameType + "_bet_unsel"));
        txt.setTypeface(null, Typeface.NORMAL);
        txt= view.findViewById(getViewByName(gameType + "_e"));
        txt.setBackgroundResource(getDrawableByName(gameType + "_bet_unsel"));
        txt.setTypeface(null, Typeface.NORMAL);

        // Same grid as initData: runners 1 to nTot-1 and every ordered pair of different runners.
        for (int k = 1; k < nTot; k++){
            txt = view.findViewById(getViewByName(gameType + "_w_" + k));
            txt.setBackgroundResource(getDrawableByName(gameType + "_bet_unsel"));
            txt.setTypeface(null, Typeface.NORMAL);
            txt = view.findViewById(getViewByName(gameType + "_p_" + k));
            txt.setBackgroundResource(getDrawableByName(gameType + "_bet_unsel"));
            txt.setTypeface(null, Typeface.NORMAL);

            for (int i = 1; i < nTot; i++){
                if (k!=i){
                    txt = view.findViewById(getViewByName(gameType + "_d2_" + k  + "_" + i));
                    txt.setBackgroundResource(getDrawableByName(gameType + "_bet_unsel"));
                    txt.setTypeface(null, Typeface.NORMAL);
                }
            }
        }
    }

    /**
     * Sets all three trifecta columns back to the unchecked image and tag.
     */
    private void clearTris() {
        for (int l=1;l<4;l++){
            for (int k=1; k < nTot; k++){
                ImageView img = view.findViewById(getViewByName(gameType + "_t_"+l+"_" + k));
                img.setImageResource(getDrawableByName(gameType + "_uncheck"));
                img.setTag("uncheck");
            }
        }
    }

    /**
     * Runs once a second to refresh the countdown and dif. It returns without rescheduling once
     * the fragment is detached, which ends the loop until onCreateView calls it again.
     */
    private void setTime(){

        // Both branches below reschedule, so this check is the only way the loop ends.
        if (!isAdded()){
            return;
        }

        final gameFragment fthis=gameFragment.this;
        // Before the first game arrives, it only keeps the loop alive.
        if (game==null){
            if (hd==null){
                hd=new Handler();
                hd.postDelayed(() -> fthis.setTime(), 1000);
            }else{
                hd.removeCallbacksAndMessages(null);
                hd.postDelayed(() -> fthis.setTime(), 1000);
            }

            return;
        }

        // ready counts down to the game start and waiting to its action time, both against the
        // server-corrected clock. Any other status gives 0.
        if (game.getStatus().equals("ready")) {
            dif = (int) (game.getTime() - (System.currentTimeMillis() - ((App) App.getContext()).getTimeDiff()));
        }
        else if (game.getStatus().equals("waiting")) {
            dif = (int) (game.getActiontime() - (System.currentTimeMillis() - ((App) App.getContext()).getTimeDiff()));
        }
        else{dif=0;}

        // At zero time left, a pending ticket request is cancelled, so it cannot be sent for a
        // race that has started.
        if (dif<1){
            if (addTicketRet!=null){
                addTicketRet.cancel();
            }
        }

        ((TextView) view.findViewById(R.id.txtActualGameNo)).setText(getString(R.string.game_no) +" " + game.getGameNo());
        ((TextView) view.findViewById(R.id.txtActualGameType)).setText(getString(R.string.sport_type) +" " +game.getGameType());
        // Clamped so a past deadline reads 0:0 rather than negative numbers.
        dif=(dif>0?dif:0);

        if (view!=null){
            TextView m =  view.findViewById(R.id.txt_minutes);
            TextView sec =  view.findViewById(R.id.txt_seconds);
            // Whole days and hours are removed first, and only minutes and seconds are shown. For
            // 125000 ms this gives 2 and 5; for 3700000 ms the hour is dropped and it shows 1 and
            // 40.
            long diffDay =(dif / 86400000)*24*60*60*1000;
            long diffHour = ((dif-diffDay)/ 3600000)*60*60*1000;
            long diffMin= ((dif-diffDay-diffHour)/60000);
            long diffSec=((dif-diffDay-diffHour-(diffMin*1000*60))/1000);
            m.setText(Long.toString(diffMin));
            sec.setText(Long.toString(diffSec));
        }

        // Pending ticks are removed before each post, so there is only one loop even when setTime
        // is called from several places.
        if (hd==null){
            hd=new Handler();
            hd.postDelayed(() -> fthis.setTime(), 1000);
        }else{
            hd.removeCallbacksAndMessages(null);
            hd.postDelayed(() -> fthis.setTime(), 1000);
        }
    }


    /**
     * Reads the last 14 entries under betslips/<type> once. Completed games are listed newest
     * first in both history lists. Progress spinners cover the lists until data arrives; when the
     * node is empty they stay.
     */
    private void consumeGameList(){

        final RelativeLayout prGameHisto= view.findViewById(R.id.progGameHisto);
        final LinearLayout lnListOnPlaying = view.findViewById(R.id.lnGamesOnPlaying);
        lnListOnPlaying.setVisibility(View.GONE);
        prGameHisto.setVisibility(View.VISIBLE);

        final RelativeLayout prHisto= view.findViewById(R.id.progHisto);
        final LinearLayout lnList = view.findViewById(R.id.lnGames);
        lnList.setVisibility(View.GONE);
        prHisto.setVisibility(View.VISIBLE);

        DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference();
        // limitToLast(14) picks by key order, and only afterwards are incomplete entries dropped,
        // so fewer than 14 may be shown.
        Query gamelist = mDatabase.child("betslips").child(gameType).limitToLast(14);

        gamelist.addListenerForSingleValueEvent(new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                if (dataSnapshot.exists()) {

                    List<gameResult> gameResults=new ArrayList<>();
                    for (DataSnapshot postSnapshot: dataSnapshot.getChildren()) {
                        if (postSnapshot!=null) {
                            gameResult gr=postSnapshot.getValue(gameResult.class);
                            // Entries that are not complete, or have no game number, are skipped.
                            if (gr.isCompleted() && gr.getGameNo()!=null)
                                gameResults.add(gr);
                        }
                    }

                    // Sorted by game number in descending order, so the newest game comes first.
                    Collections.sort(gameResults, (o1, o2) -> o2.getGameNo().compareTo(o1.getGameNo()));

                    //list history
                    RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
                    rvGameHisto.setLayoutManager(layoutManager);
                    rvGameHisto.setItemAnimator(new DefaultItemAnimator());
                    rvGameHisto.setNestedScrollingEnabled(false);
                    gameHistoAdapter adapterGH= new gameHistoAdapter(gameType,getContext());
                    adapterGH.setData(gameResults);
                    rvGameHisto.setAdapter(adapterGH);

                    //list current
                    RecyclerView.LayoutManager layoutManagerOnPlaying = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
                    rvGameHistoOnPlaying.setLayoutManager(layoutManagerOnPlaying);
                    rvGameHistoOnPlaying.setItemAnimator(new DefaultItemAnimator());
                    rvGameHistoOnPlaying.setNestedScrollingEnabled(false);
                    // Both horizontal lists share one adapter and therefore show the same data.
                    rvGameHistoOnPlaying.setAdapter(adapterGH);

                    prGameHisto.setVisibility(View.GONE);
                    lnListOnPlaying.setVisibility(View.VISIBLE);
                    lnList.setVisibility(View.VISIBLE);
                    prHisto.setVisibility(View.GONE);

                }
            }

            // Read errors are ignored and the spinners stay visible.
            @Override
            public void onCancelled(DatabaseError databaseError) {
                String msg=databaseError.getMessage();
            }
        });
    }

    /**
     * Keeps exactly one ticket listener, on the current game's node. It returns early when that
     * game is already followed, and otherwise detaches the old listener before attaching a new
     * one.
     */
    private void startTicketsEnvents() {
        if (game==null){
            return;
        }

        // Reached on each snapshot; only a new game id gets past here.
        if (!listenerGameId.equals("-") && listenerGameId.equals(game.getId())){
            return;
        }
        else{
            if (myTicketListener!=null)
                myTicketsQuery.removeEventListener(myTicketListener);
        }

        TextView txt= view.findViewById(R.id.txtTicketsRec);
        txt.setVisibility(View.GONE);
        final RelativeLayout pr= view.findViewById(R.id.progTickets);
        pr.setVisibility(View.VISIBLE);

        // Set before the query is built, so the path below and later checks use the new id.
        listenerGameId=game.getId();

        //afiseaza fish
        myTicketsQuery = FirebaseDatabase.getInstance().getReference()
                .child("usersTickets")
                .child(((App)App.getContext()).getLoginUser().getUid())
                .child(gameType)
                .child(listenerGameId);

        // The list is rebuilt from scratch on each change and put in a new adapter. The saved
        // layout state keeps the scroll position across the swap.
        myTicketListener=new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Parcelable recyclerViewState = rvTickets.getLayoutManager().onSaveInstanceState();
                List<ticket> myTicketList=new ArrayList<>();
                if (dataSnapshot.exists()) {
                    for (DataSnapshot postSnapshot: dataSnapshot.getChildren()) {
                        if (postSnapshot!=null) {
                            ticket ticket=postSnapshot.getValue(ticket.class);
                            myTicketList.add(ticket);
                        }
                    }
                }
                TicketsAdapter mAdapterT = new TicketsAdapter(gameType,getContext());
                mAdapterT.setData(myTicketList);
                rvTickets.setAdapter(mAdapterT);
                rvTickets.getLayoutManager().onRestoreInstanceState(recyclerViewState);
                pr.setVisibility(View.GONE);
                // An empty result shows the txtTicketsRec message in place of the list; the count
                // label shows the number of tickets either way.
                txt.setVisibility( myTicketList.size()>0?View.GONE:View.VISIBLE);
                rvTickets.setVisibility( myTicketList.size()>0?View.VISIBLE:View.GONE);

                ((TextView) view.findViewById(R.id.txt_user_tickets)).setText(String.valueOf(myTicketList.size())) ;
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        };
        // Stays attached until the game id changes or the view is destroyed.
        myTicketsQuery.addValueEventListener(myTicketListener);
    }

    /**
     * Adds up this user's winning tickets for the game just finished and shows the win popup at
     * most once per game. The last game id shown is kept in the <type>_showWin preference.
     */
    private void getWinValues(){

        if (game==null || !game.getStatus().equals("waiting")){
            return;
        }

        FirebaseDatabase.getInstance().getReference()
                .child("usersTickets")
                .child(((App)App.getContext()).getLoginUser().getUid())
                .child(gameType)
                .child(game.getId())
                .orderByChild("win").equalTo(true)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        List<ticket> myTicketWinList=new ArrayList<>();
                        long nTotWin=0;

                        if (dataSnapshot.exists()) {
                            for (DataSnapshot postSnapshot: dataSnapshot.getChildren()) {
                                if (postSnapshot!=null) {
                                    ticket ticket=postSnapshot.getValue(ticket.class);
                                    myTicketWinList.add(ticket);
                                    // Only tickets with win true are queried, so this sums their
                                    // winVal: two tickets of 300 and 150 make 450.
                                    nTotWin+=(ticket.isWin()?ticket.getWinVal():0);
                                }
                            }
                        }

                        // The popup is shown only for a positive total and a game id different
                        // from the stored one. Repeated waiting snapshots of the same game do not
                        // show it again.
                        if (nTotWin>0 && !((App)App.getContext()).getPref(gameType+ "_showWin","-").equals(game.getId())){
                            ((App)App.getContext()).setPref(gameType + "_showWin",game.getId());
                            showWin(nTotWin);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) { }
                });

    }

    /**
     * Opens a ticket history popup below the anchor. It starts with the last game and lets the
     * user switch to the last 5 or 15 games.
     */
    public void myTicketsHisto(View v) {

        int height=getScreenHeight();
        int offset=(int)convertDpToPixel(200,getActivity());
        View inflatedView = LayoutInflater.from(getContext()).inflate(getLayoutByName(gameType + "_modal_mytickets"), null , false);
        // A focusable popup that closes only through its own close button, because outside touches
        // are turned off.
        pwTickets = new PopupWindow(inflatedView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        pwTickets.setTouchable(true);
        pwTickets.setOutsideTouchable(false);

        RecyclerView rvHisto = inflatedView.findViewById(R.id.rvTicketsHisto);
        ProgressBar progLoad = inflatedView.findViewById(R.id.progLoad);

        TextView showCurrentGame = inflatedView.findViewById(R.id.showCurrentGame);
        TextView showLast5Games = inflatedView.findViewById(R.id.showLast5Games);
        TextView showLast15Games = inflatedView.findViewById(R.id.showLast15Games);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL, false);
        rvHisto.setLayoutManager(layoutManager);
        rvHisto.setItemAnimator(new DefaultItemAnimator());
        rvHisto.setNestedScrollingEnabled(false);
        rvHisto.setAdapter(new TicketsAdapter(gameType,getContext()));

        TextView txtNoBetsResult= pwTickets.getContentView().findViewById(R.id.txtNoBetsResult);
        ImageView btnClosePW=pwTickets.getContentView().findViewById(R.id.imgCloseModalHisto);
        btnClosePW.setOnClickListener( vc ->{
            pwTickets.dismiss();
        });

        txtNoBetsResult.setVisibility(View.GONE);
        progLoad.setVisibility(View.VISIBLE);
        rvHisto.setVisibility(View.INVISIBLE);
        // The list stays INVISIBLE under the spinner until populateTickets finishes.
        populateTickets(rvHisto,txtNoBetsResult,progLoad,1);

        // Current-game clicks go to MyTicketsHistoClickListener, built with the same views as the
        // other tabs.
        showCurrentGame.setOnClickListener(new MyTicketsHistoClickListener(this, txtNoBetsResult, progLoad, rvHisto, showCurrentGame, showLast5Games, showLast15Games));
        showLast5Games.setOnClickListener(vChild -> {
            txtNoBetsResult.setVisibility(View.GONE);
            progLoad.setVisibility(View.VISIBLE);
            rvHisto.setVisibility(View.INVISIBLE);

            // Each tab sets its own background and resets the other tabs, then loads its number of
            // games.
            showCurrentGame.setBackgroundResource(getDrawableByName(gameType + "_b_cirle_lu"));
            showLast5Games.setBackgroundResource(getDrawableByName(gameType + "_b_cirle_ms"));
            showLast15Games.setBackgroundResource(getDrawableByName(gameType + "_b_cirle_ru"));

            populateTickets(rvHisto,txtNoBetsResult,progLoad,5);
        });
        showLast15Games.setOnClickListener(vChild -> {
            txtNoBetsResult.setVisibility(View.GONE);
            progLoad.setVisibility(View.VISIBLE);
            rvHisto.setVisibility(View.INVISIBLE);

            showCurrentGame.setBackgroundResource(getDrawableByName(gameType + "_b_cirle_lu"));
            showLast5Games.setBackgroundResource(0);
            showLast15Games.setBackgroundResource(getDrawableByName(gameType + "_b_cirle_rs"));

            populateTickets(rvHisto,txtNoBetsResult,progLoad,15);
        });

        // Shown 17 px below the anchor, aligned to its start.
        pwTickets.showAsDropDown(v,0,17, Gravity.TOP | Gravity.START);
    }

    /**
     * Loads the last game's tickets into the popup, showing the spinner and the current-game tab
     * background meanwhile.
     */
    void showCurrentGameTickets(TextView txtNoBetsResult, ProgressBar progLoad, RecyclerView rvHisto, TextView showCurrentGame, TextView showLast5Games, TextView showLast15Games, View vChild) {
        txtNoBetsResult.setVisibility(View.GONE);
        progLoad.setVisibility(View.VISIBLE);
        rvHisto.setVisibility(View.INVISIBLE);

        showCurrentGame.setBackgroundResource(getDrawableByName(gameType + "_b_cirle_ls"));
        showLast5Games.setBackgroundResource(0);
        showLast15Games.setBackgroundResource(getDrawableByName(gameType + "_b_cirle_ru"));

        populateTickets(rvHisto,txtNoBetsResult,progLoad,1);
    }

    /**
     * Loads the tickets of the last nr_games games for this user and type, newest first. Empty
     * results and any failure show the no-bets text.
     */
    public void populateTickets(RecyclerView rvHisto, TextView txtNoBetsResult, ProgressBar progLoad, int nr_games) {
        // limitToLast applies to the per-game children under the type, so nr_games counts games,
        // not tickets.
        FirebaseDatabase.getInstance().getReference()
                .child("usersTickets")
                .child(((App)App.getContext()).getLoginUser().getUid())
                .child(gameType)
                .limitToLast(nr_games)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        List<ticket> myTicketList=new ArrayList<>();

                        if (dataSnapshot.exists()) {
                            // Two levels: each child is a game, and its children are that game's
                            // tickets.
                            for (DataSnapshot postSnapshotCats: dataSnapshot.getChildren()) {
                                if (!postSnapshotCats.exists()) continue;
                                for (DataSnapshot postSnapshot: postSnapshotCats.getChildren()) {
                                    if (postSnapshot!=null) {
                                        ticket ticket=postSnapshot.getValue(ticket.class);
                                        myTicketList.add(ticket);
                                    }
                                }
                            }
                        }

                        try{
                            // A ticket without a game number makes this sort throw. The catch then
                            // sends the popup to the error state.
                            Collections.sort(myTicketList, (o1, o2) -> o2.getGameNo().compareTo(o1.getGameNo()));

                            TicketsAdapter mAdapterT = new TicketsAdapter(gameType,getContext());
                            mAdapterT.setData(myTicketList);
                            rvHisto.setAdapter(mAdapterT);

                            progLoad.setVisibility(View.GONE);
                            if (mAdapterT.getItemCount() > 0){
                                rvHisto.setVisibility(View.VISIBLE);
                                txtNoBetsResult.setVisibility(View.GONE);
                            }else{
                                rvHisto.setVisibility(View.GONE);
                                txtNoBetsResult.setVisibility(View.VISIBLE);
                            }
                        }catch (Exception e){
                            // onCancelled does not read its argument, so passing null is enough to
                            // show the error state and a toast.
                            onCancelled(null);
                        }
                    }

                    // Shared by the catch above and by real read errors.
                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        progLoad.setVisibility(View.GONE);
                        rvHisto.setVisibility(View.GONE);
                        txtNoBetsResult.setVisibility(View.VISIBLE);
                        Toasty.error(FacebookSdk.getApplicationContext(), getString(R.string.error_cant_retrive_data)).show();
                    }
                });
    }

    /**
     * Covers the whole screen with a focusable loading popup centred on v and stores it in
     * pwLoading.
     */
    public void showLoading(View v,String loadText) {
        View inflatedView = LayoutInflater.from(getContext()).inflate(getLayoutByName(gameType + "_loading"), null , false);
        pwLoading = new PopupWindow(inflatedView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

        pwLoading.setTouchable(true);
        pwLoading.setOutsideTouchable(false);

        TextView txtLoad = pwLoading.getContentView().findViewById(R.id.txtLoad);
        txtLoad.setText(loadText);
        pwLoading.showAtLocation(v, Gravity.CENTER,0,0);
    }

    /**
     * Builds a new player for the current game's RTMP stream on each call, releasing the one
     * before. The starting volume comes from the stored per-type setting: 1 is sound, 0 is mute.
     */
    private void prepareStream() {

        // Only one player is live at a time; the old one is stopped and released first.
        releasePlayer();
        DefaultTrackSelector trackSelector = new DefaultTrackSelector();
        DefaultLoadControl loadControl = new DefaultLoadControl();

        // Repeat is off, so the player reaches STATE_ENDED at the end of the stream.
        player = ExoPlayerFactory.newSimpleInstance(getContext(), trackSelector, loadControl);
        player.setRepeatMode(Player.REPEAT_MODE_OFF);

        simpleExoPlayerView = new PlayerView(getContext());
        // The player is bound to the layout's videoPlayer view, without controls and filling its
        // box.
        simpleExoPlayerView = view.findViewById(R.id.videoPlayer);
        simpleExoPlayerView.setUseController(false);
        simpleExoPlayerView.requestFocus();
        simpleExoPlayerView.setPlayer(player);
        simpleExoPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);

        ImageView ivAudioPlayer = view.findViewById(R.id.ivAudioPlayer);
        ImageView ivFSPlayer = view.findViewById(R.id.ivFSPlayer);

        // Brings back the saved per-type volume, so a muted game stays muted when the stream is
        // rebuilt.
        if (getAudioMute()==0 && player.getVolume()!=0){
            player.setVolume(0);
            ivAudioPlayer.setBackgroundResource(getDrawableByName( gameType + "_mute"));
        }
        if (getAudioMute()==1 && player.getVolume()!=1){
            player.setVolume(1);
            ivAudioPlayer.setBackgroundResource(getDrawableByName(gameType + "_audio"));
        }

        // The audio and fullscreen icons disappear 2 seconds after the stream starts. A touch
        // brings them back.
        if(ivAudioPlayer.getVisibility() == View.VISIBLE){
            Handler handler = new Handler();
            handler.postDelayed(() -> {
                view.findViewById(R.id.ivAudioPlayer).setVisibility(View.GONE);
                view.findViewById(R.id.ivFSPlayer).setVisibility(View.GONE);
            }, 2000);
        }

        // The game's video server URL is played as a single progressive source over RTMP.
        RtmpDataSourceFactory rtmpDataSourceFactory = new RtmpDataSourceFactory();
        String video=game.getVideoServerUrl();
        MediaSource videoSource = new ProgressiveMediaSource.Factory(rtmpDataSourceFactory).createMediaSource(Uri.parse(video));

        ImageView ivPlayVideo = view.findViewById(R.id.ivPlayVideo);
        ivPlayVideo.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.play_video));
        ivPlayVideo.refreshDrawableState();
        ivPlayVideo.setVisibility(View.VISIBLE);

        player.prepare(videoSource);
        player.setPlayWhenReady(true);


        // A stream started while another game tab is selected plays silently. getPoz maps this
        // type to its tab position.
        if (((MainActivity)getActivity()).getPozTabSel()!=getPoz()){
            player.setVolume(0);
        }

        ivAudioPlayer.setBackgroundResource(getDrawableByName(  gameType + "_mute"));
        ivPlayVideo.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.pause_video));
        ivPlayVideo.refreshDrawableState();
        ivPlayVideo.setVisibility(View.GONE);
        // Toggles play and pause by comparing the shown drawable with play_video. The button hides
        // again 2 seconds after each tap.
        ivPlayVideo.setOnClickListener(v -> {

            if (ivPlayVideo.getDrawable().getConstantState().equals(ContextCompat.getDrawable(getContext(), R.drawable.play_video).getConstantState())) {
                player.setPlayWhenReady(true);
                ivPlayVideo.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.pause_video));
                ivPlayVideo.refreshDrawableState();
            } else {
                player.setPlayWhenReady(false);
                ivPlayVideo.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.play_video));
                ivPlayVideo.refreshDrawableState();
            }

            Handler handler = new Handler();
            handler.postDelayed(() -> ivPlayVideo.setVisibility(View.GONE), 2000);
        });


        playerEvent = new Player.EventListener() {

            @Override
            public void onTimelineChanged(Timeline timeline, final Object manifest, int reason) {
            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // A stream that ends releases its player, and the player field still points to it.
                if( playbackState == Player.STATE_ENDED)
                    player.release();
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {
            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
            }

            // On any error, the same source is prepared again at once and the error is logged by
            // type. Retries have no limit or delay.
            @Override
            public void onPlayerError(ExoPlaybackException error) {
                player.stop();
                player.prepare(videoSource);
                player.setPlayWhenReady(true);
                switch (error.type) {
                    case ExoPlaybackException.TYPE_SOURCE:
                        Log.e(TAG, "TYPE_SOURCE: " + error.getSourceException().getMessage());
                        break;

                    case ExoPlaybackException.TYPE_RENDERER:
                        Log.e(TAG, "TYPE_RENDERER: " + error.getRendererException().getMessage());
                        break;

                    case ExoPlaybackException.TYPE_UNEXPECTED:
                        Log.e(TAG, "TYPE_UNEXPECTED: " + error.getUnexpectedException().getMessage());
                        break;
                }
            }

            @Override
            public void onPositionDiscontinuity(int reason) {
            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
            }

            @Override
            public void onSeekProcessed() {
            }
        };

        player.addListener(playerEvent);

        // toggle player controls on touch
        simpleExoPlayerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_DOWN is consumed. It shows the icons for 4 seconds and the play
                // button for 2 seconds, and each delay starts only when they were hidden.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (ivAudioPlayer.getVisibility() == View.GONE) {
                        ivAudioPlayer.setVisibility(View.VISIBLE);
                        ivFSPlayer.setVisibility(View.VISIBLE);
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                view.findViewById(R.id.ivAudioPlayer).setVisibility(View.GONE);
                                view.findViewById(R.id.ivFSPlayer).setVisibility(View.GONE);
                            }
                        }, 4000);
                    }
                    ImageView ivPlayVideo = view.findViewById(R.id.ivPlayVideo);
                    if (ivPlayVideo.getVisibility() == View.GONE) {
                        ivPlayVideo.setVisibility(View.VISIBLE);
                        Handler handler = new Handler();
                        handler.postDelayed(() -> view.findViewById(R.id.ivPlayVideo).setVisibility(View.GONE), 2000);
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Shows the user's credits as a whole number with grouping, for example 1234567 as 1,234,567.
     * A no-break space used as the group separator by some locales is replaced by a comma.
     */
    @Subscribe
    public void onUserProfileEvent(UserProfileEvent event) {
        if (event.getServerResponse() != null) {
            TextView txtUser = view.findViewById(R.id.txt_user_credits);
            // The double is cast to int first, so any fraction is dropped before formatting.
            String text = new DecimalFormat("#,###").format((double)(int)event.getServerResponse().getCredits()).replace("\u00A0", ",");
            txtUser.setText(text);
        }
    }


    /**
     * Rebuilds the stream released in onPause when a game with a URL and a stream is known. Bus
     * events reach this fragment only between onResume and onPause.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Rebuilds the stream only when none exists and the current game has both a server URL and
        // a video other than "-".
        if (player==null && game!=null && game.getVideoServerUrl()!=null && !"-".equals(game.getVideo())) {
            prepareStream();
        }
        // Registering here and unregistering in onPause limits the @Subscribe handlers to the
        // visible fragment.
        BusProvider.getInstance().register(this);
    }

    /**
     * The player is fully released here, and onResume builds a new one for a game with a stream.
     */
    @Override
    public void onPause() {
        super.onPause();

        // Unregistered before the player is released, so no bus event arrives during teardown.
        BusProvider.getInstance().unregister(this);
        if (player!=null) {
            player.stop();
            player.setPlayWhenReady(false);
            player.release();
            player = null;
        }
    }

    /**
     * Releases a player still held when the fragment itself is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (player!=null) {
            player.stop();
            player.setPlayWhenReady(false);
            player.release();
            player = null;
        }
    }

    /**
     * The game and ticket listeners write to this view, so they go with it. onCreateView adds the
     * game listener again, and its first snapshot the ticket listener.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removing listenerGameId below makes the next onCreateView attach a fresh ticket listener
        // even for the same game.
        mGame.removeEventListener(mGameListener);
        if (myTicketListener!=null)
            myTicketsQuery.removeEventListener(myTicketListener);
        listenerGameId="-";
    }

    /**
     * The saved volume for this type: 1 means sound and 0 means mute, and 1 is the value when
     * nothing has been saved.
     */
    public float getAudioMute(){
        return prefs.getFloat(("audio_" + gameType), 1);
    }

    /**
     * Saved with apply(), which writes in the background.
     */
    public void setAudioMute(float audioVal){
        SharedPreferences.Editor editor = prefs.edit();
        editor.putFloat(("audio_" + gameType), audioVal);
        editor.apply();
    }

    /**
     * Looks up a drawable by name in the app package and returns 0 when no such name exists. All
     * per-type images are found this way.
     */
    private int getDrawableByName(String pictureName) {
        return getResources().getIdentifier(pictureName, "drawable", Objects.requireNonNull(getContext()).getPackageName());
    }

    /**
     * Looks up a view id by name; 0 means not found, and findViewById then returns null.
     */
    private int getViewByName(String viewName) {
        return getResources().getIdentifier(viewName, "id", Objects.requireNonNull(getContext()).getPackageName());
    }

    private int getColorByName(String colorName) {
        return getResources().getIdentifier(colorName, "color", Objects.requireNonNull(getContext()).getPackageName());
    }

    /**
     * getString fails for an id of 0, so the name must exist.
     */
    final String getStringByName(String stringName) {
        int resID = getResources().getIdentifier(stringName, "string", Objects.requireNonNull(getContext()).getPackageName());
        return getString(resID);
    }

    /**
     * Layout lookup by name, used for the per-type game, modal and loading layouts.
     */
    private int getLayoutByName(String layoutName) {
        return getResources().getIdentifier(layoutName, "layout", Objects.requireNonNull(getContext()).getPackageName());
    }

    /**
     * Scales by densityDpi over 160 from the system display metrics, without using the context.
     * For example, 60 dp at 480 dpi gives 180 px.
     */
    public static float convertDpToPixel(float dp, Context context){
        return dp * ((float) Resources.getSystem().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    /**
     * Stops and releases the current player, with stop(true) also clearing its state. The field
     * keeps pointing at the released player.
     */
    public void releasePlayer(){
        if (player!=null) {
            player.setPlayWhenReady(false);
            player.stop(true);
            player.release();
        }
    }

    /**
     * Builds a looping sprite of nrMaxFrames frames named <type>_i<runner>_m<frame>, starting at a
     * random frame so runners do not move in step. Each frame lasts frameTime ms.
     */
    private void attachAnimeToView(ImageView img, int nrBt, int nrMaxFrames,int frameTime){

        AnimationDrawable animDrawable = new AnimationDrawable();
        int nrFrame=7;

        // For dogs the start is random from 1 to nrMaxFrames. The loop increments before adding,
        // and wraps, so for 6 frames and a start of 4 the order is 5, 6, 1, 2, 3, 4.
        Random r = new Random();
        int measure = 0;
        if (gameType.startsWith("dogs")){
            nrFrame = r.nextInt((nrMaxFrames - measure)) + 1;
            measure=nrMaxFrames;
            for(int i=1;i<=measure;i++){
                nrFrame++;
                if (nrFrame>nrMaxFrames) nrFrame=nrFrame-nrMaxFrames;
                animDrawable.addFrame(ContextCompat.getDrawable(getContext(), getDrawableByName(  gameType + "_i" + nrBt + "_m" + nrFrame)), frameTime);
            }
        }
        else{
            // For other types the start is random from 1 to nrMaxFrames-1, which needs at least 2
            // frames; the wrap works the same way.
            nrFrame = r.nextInt((nrMaxFrames - 1) ) + 1;
            measure=nrMaxFrames;
            for(int i=1;i<=measure;i++){
                nrFrame++;
                if (nrFrame>nrMaxFrames) nrFrame=nrFrame-nrMaxFrames;
                animDrawable.addFrame(ContextCompat.getDrawable(getContext(), getDrawableByName(  gameType + "_i" + nrBt + "_m" + nrFrame)), frameTime);
            }
        }

        img.setImageDrawable(animDrawable);
        img.refreshDrawableState();
        // Started at once. drawTracks later stops and restarts it through getDrawable().
        animDrawable.start();
    }

    /**
     * Full display width from the system resources, not the width of this window.
     */
    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    /**
     * Opens the game info popup, sized to the screen height minus 200 dp, and styles it for the
     * current type. Each ImageView becomes a styled close button, and each TextView gets the
     * type's dark colour.
     */
    public void showInfo(View v) {
        int height=getScreenHeight();
        int offset=(int)convertDpToPixel(200,getActivity());
        View inflatedView = LayoutInflater.from(getContext()).inflate(R.layout.game_info, null , false);
        // Height example: 2000 px tall at 3x density gives 2000 - 600 = 1400 px.
        pwInfo = new PopupWindow(inflatedView, ViewGroup.LayoutParams.MATCH_PARENT, height-offset, true);

        pwInfo.setTouchable(true);
        pwInfo.setOutsideTouchable(false);
        // An unknown type keeps the layout's own background and text colours.
        switch (gameType){
            case "dogs6":
                inflatedView.setBackgroundResource(R.color.prim_ligh);
                break;
            case "dogs8":
                inflatedView.setBackgroundResource(R.color.sec_collight);
                break;
            case "horses6":
                inflatedView.setBackgroundResource(R.color.thrd_collight);
                break;
            case "horses8":
                inflatedView.setBackgroundResource(R.color.four_collight);
                break;
        }

        ImageView btnClosePW=pwInfo.getContentView().findViewById(R.id.imgCloseModalInfo);
        btnClosePW.setOnClickListener( vc ->{
            pwInfo.dismiss();
        });
        RelativeLayout rlTitle=pwInfo.getContentView().findViewById(R.id.rlTitle);
        rlTitle.setBackgroundResource(getDrawableByName( gameType + "_b_bottom_med"));

        // Leaf views only, so styles are applied to images and texts and not to their containers.
        List<View> allChildrensInfo = getAllChildren(pwInfo.getContentView());
        for (int i=0;i<allChildrensInfo.size();i++){
            View child=allChildrensInfo.get(i);
            if (child instanceof  ImageView){
                ImageView img=(ImageView) child;
                img.setImageResource(getDrawableByName( gameType + "_clear_button"));
                img.setBackgroundResource(getDrawableByName( gameType + "_b_full_med3"));
            }
            if (child instanceof  TextView){
                TextView txt=((TextView) child);
                switch (gameType){
                    case "dogs6":
                        txt.setTextColor(ContextCompat.getColor(getActivity(),R.color.prim_dark));
                        break;
                    case "dogs8":
                        txt.setTextColor(ContextCompat.getColor(getActivity(),R.color.sec_coldark));
                        break;
                    case "horses6":
                        txt.setTextColor(ContextCompat.getColor(getActivity(),R.color.thrd_coldark));
                        break;
                    case "horses8":
                        txt.setTextColor(ContextCompat.getColor(getActivity(),R.color.four_coldark));
                        break;
                }
                // Tagged TextViews also get the <type>_b_bottom_med background.
                if (txt.getTag()!=null){
                    txt.setBackgroundResource(getDrawableByName( gameType + "_b_bottom_med"));
                }
            }
        }
        pwInfo.showAsDropDown(v,0,17, Gravity.TOP | Gravity.START);
    }

    /**
     * Depth-first list of every leaf view under v, in child order. ViewGroups themselves are left
     * out, and a non-group argument returns a list holding just itself.
     */
    private List<View> getAllChildren(View v) {

        if (!(v instanceof ViewGroup)) {
            ArrayList<View> viewArrayList = new ArrayList<View>();
            viewArrayList.add(v);
            return viewArrayList;
        }

        ArrayList<View> result = new ArrayList<View>();

        ViewGroup vg = (ViewGroup) v;
        for (int i = 0; i < vg.getChildCount(); i++) {
            View child = vg.getChildAt(i);
            ArrayList<View> viewArrayList = new ArrayList<View>();
            viewArrayList.addAll(getAllChildren(child));
            result.addAll(viewArrayList);
        }

        return result;
    }

    /**
     * Returns the message to show, or "" when the ticket may be sent. It checks that a coin is
     * selected and that the countdown still has time left.
     */
    private String validateTicket() {
        int nBetVal=0;
        for (int i=0;i<betval.size();i++){
            nBetVal=nBetVal+betval.get(i);
        }

        // With no coin selected the sum is 0, so there is no stake.
        if (nBetVal <= 0) return getString(R.string.no_odds);
        // dif is refreshed only once a second, so this check can be up to a second behind the real
        // time left.
        if (dif < 2) return getString(R.string.time_expired);

        return "";
    }

    /**
     * Shows the win overlay with the amount and a 5-second close countdown, and plays a coin sound
     * when the audio_prom preference equals 1 (default 0).
     */
    public void showWin(float nrCredits) {
        view.findViewById(R.id.rlWin).setVisibility(View.VISIBLE);
        ((TextView) view.findViewById(R.id.txtwait)).setText(getString(R.string.close_in) + " 5 "  + getString(R.string.sec));
        ((TextView) view.findViewById(R.id.txtCredits)).setText(new DecimalFormat("#,###.##").format(nrCredits));
        view.findViewById(R.id.imgClose).setOnClickListener(v -> { closeWin(); });
        // A second win while the overlay is up clears the old countdown and starts again from 5.
        if (hdWin!=null){
            hdWin.removeCallbacksAndMessages(null);
        }else{
            hdWin=new Handler();
        }
        hdWin.postDelayed(() -> waitWin(),1000);

        // The MediaPlayer releases itself when the sound finishes.
        if (((App)App.getContext()).getPrefFloat("audio_prom",0)==1){
            MediaPlayer mp = MediaPlayer.create(getActivity(),R.raw.sound_coins);
            mp.setOnCompletionListener(MediaPlayer::release);
            mp.start();
        }
    }

    public void closeWin() {
        view.findViewById(R.id.rlWin).setVisibility(View.GONE);
    }
    /**
     * Reads the seconds back from the label by stripping the localized words and spaces: "close in
     * 5 sec" gives 5. It shows one less and repeats each second until 0, then closes the overlay.
     */
    public void waitWin() {
        TextView w= view.findViewById(R.id.txtwait);
        // The label must hold exactly the text showWin and this method write, or parsing the
        // number fails.
        int nr=Integer.valueOf(w.getText().toString().replace( getString(R.string.close_in),"").replace(getString(R.string.sec),"").replace(" ",""));
        if (nr>0){
            nr--;
            w.setText(getString(R.string.close_in) + " " + nr + " " + getString(R.string.sec));
            hdWin.postDelayed(() -> waitWin(),1000);
        }else{
            closeWin();
        }
    }

    /**
     * Replaces both ad lists with the server's lists when the event has a response.
     */
    @Subscribe
    public void onAdsEvent(adsEvent ads) {
        if (ads.getServerResponse() != null) {
            lstBanner=ads.getServerResponse().getBanner();
            lstInterstitialAd=ads.getServerResponse().getInterstitial();

            lstBanner.size();
        }
    }

    @Subscribe
    public void onCreditsChange(userCreditsEvent credit) {
        if (credit != null) {
            TextView txtUser = view.findViewById(R.id.txt_user_credits);
            // Formats the credit amount with grouping, for example 25000 as 25,000.
            String text = new DecimalFormat("#,###").format(credit.getServerResponse());
            txtUser.setText(text);
        }
    }

    /**
     * Maps the game type to its dashboard tab position; any other type gives 0. prepareStream
     * compares it with the selected tab to decide whether to play silently.
     */
    private int getPoz(){
        switch (gameType){
            case "dogs6":
                return Constants.FragmentPositionDashboard.fragmentGameDogs6;
            case "dogs8":
                return Constants.FragmentPositionDashboard.fragmentGameDogs8;
            case "horses6":
                return Constants.FragmentPositionDashboard.fragmentGameHorses6;
            case "horses8":
                return Constants.FragmentPositionDashboard.fragmentGameHorses8;
        }
        return 0;
    }

}
