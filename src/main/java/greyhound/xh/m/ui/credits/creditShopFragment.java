/*
 * Runs a credit shop screen with three offers: a rewarded video ad capped at ten a day, a
 * buy-credits popup and a daily bonus. Ad unit ids arrive through a bus event and drive loading of
 * a rewarded ad. A reward triggers a server transaction; on success the stored daily count goes
 * up, credits are refreshed and a win overlay appears. The bonus calls its own endpoint and stores
 * the day stamp so it cannot be claimed twice. Bus registration follows onResume/onPause, and the
 * win and bonus overlays close after a five-second Handler countdown.
 */
package greyhound.xh.m.ui.credits;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.squareup.otto.Subscribe;

import es.dmoral.toasty.Toasty;

import greyhound.xh.m.Adapters.creditsShopAdapter;
import greyhound.xh.m.Application.App;
import greyhound.xh.m.Events.UserProfileEvent;
import greyhound.xh.m.Events.adsEvent;
import greyhound.xh.m.Events.userCreditsEvent;
import greyhound.xh.m.Models.SrvMsg;
import greyhound.xh.m.Models.creditShop.TypeItem;
import greyhound.xh.m.Network.BusProvider;
import greyhound.xh.m.Network.Communicator;
import greyhound.xh.m.Network.RestService;
import greyhound.xh.m.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class creditShopFragment extends Fragment   implements RewardedVideoAdListener {

    /**
     * Adapter positions follow buildListShop order: 0 is the video item and 2 is the bonus item,
     * and those indexes are hard-coded in later setDisable/setText calls.
     */
    RecyclerView rvShop;
    creditsShopAdapter adapter;
    private RewardedVideoAd mRewardedVideoAd;
    private List<String> lstBanner = new ArrayList();
    /**
     * Replaced wholesale by onAdsEvent; loadRewardedVideoAd shuffles this list and loads its first
     * entry.
     */
    private List<String> lstRewared = new ArrayList();
    /**
     * Created lazily by showWin/showBonus and reused, so a repeat show first clears any countdown
     * tick still pending.
     */
    private Handler hdWin;
    private Handler hdBonus;
    /**
     * Root of the inflated layout, set in onCreateView; showLoading falls back to it when given a
     * null anchor.
     */
    private View view = null;
    private LinearLayout lnVideoAds;
    private LinearLayout lnBuyCredits;
    private LinearLayout lnDailyOffers;
    private PopupWindow pwLoading;
    private static final int LOAD_PAYMENT_DATA_REQUEST_CODE = 42;
    private PopupWindow pwPayment;
    /**
     * True when the server confirmed a reward while the fragment was off the bus; onResume then
     * shows the win overlay and clears it.
     */
    boolean videoAdComplete = false;
    /**
     * Mirrors bus registration so the server callback can tell whether the fragment is currently
     * resumed.
     */
    boolean isBusRegistered = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        view = inflater.inflate(R.layout.creditshop, container, false);
        rvShop = view.findViewById(R.id.rvShop);
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(getContext());
        // Registers this fragment as the listener, so the onRewarded* callbacks below receive
        // load, close and reward events.
        mRewardedVideoAd.setRewardedVideoAdListener(this);
        lnVideoAds = view.findViewById(R.id.lnVideoAds);
        lnVideoAds.setVisibility(View.INVISIBLE);
        // Greys the tile once today's count reaches the cap, e.g. a count of 10 gives the disabled
        // drawable and 9 the normal one.
        lnVideoAds.setBackgroundResource(getVideoCount() >= 10 ? R.drawable.creditshop_disable : R.drawable.creditshop_corner1);
        lnVideoAds.setOnClickListener((v) -> {
            // A tap does nothing unless an ad is loaded and fewer than ten have been counted
            // today.
            if (mRewardedVideoAd.isLoaded() && getVideoCount() < 10)
                mRewardedVideoAd.show();
        });


        lnBuyCredits = view.findViewById(R.id.lnBuyCredits);
        lnBuyCredits.setOnClickListener(this::showPayment);


        lnDailyOffers = view.findViewById(R.id.lnDailyOffers);
        // Equal stamps mean the bonus was already claimed for the current stamp, so the tile is
        // greyed and the click below is ignored.
        lnDailyOffers.setBackgroundResource(getCurrentDate().equals(getDatePref()) ? R.drawable.creditshop_disable : R.drawable.creditshop_corner6);
        lnDailyOffers.setOnClickListener((v) -> {
            if (!getCurrentDate().equals(getDatePref()))
                bonusCompleted();
        });

        view.findViewById(R.id.imgClose).setOnClickListener((v) -> closeWin());
        adapter = new creditsShopAdapter(getContext(), buildListShop(), this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        rvShop.setLayoutManager(layoutManager);
        rvShop.setItemAnimator(new DefaultItemAnimator());
        rvShop.setNestedScrollingEnabled(false);
        rvShop.setAdapter(adapter);
        return view;
    }

    /**
     * The bonus item's sixth argument is computed from whether today's stamp is already stored;
     * the video item starts with true and is re-evaluated when an ad loads.
     */
    private List<TypeItem> buildListShop() {
        List<TypeItem> list = new ArrayList<>();
        list.add(new TypeItem(1, 50, getString(R.string.video_ads_credits), getString(R.string.coming_soon), "video_ads", true, true, R.raw.video_ads, R.raw.video_ads_off));
        list.add(new TypeItem(2, 0, getString(R.string.buy_credits), "Buy more credits", "bank", false, true, R.raw.bank, R.raw.bank_off));
        list.add(new TypeItem(3, 50, getString(R.string.daily_bonus), "You have one gift for today", "bonus", getCurrentDate().equals(getDatePref()), true, R.raw.bonus, R.raw.gift_off));

        return list;

    }





    /**
     * When no ad is loaded, starts a load so a later call can show it; the cap check keeps a
     * loaded ad from showing past ten views.
     */
    public void showAds() {
        if (mRewardedVideoAd.isLoaded() && getVideoCount() < 10)
            mRewardedVideoAd.show();
        if (!mRewardedVideoAd.isLoaded())
            loadRewardedVideoAd();

    }

    /**
     * Same guard as the daily-offers tile, for callers outside this fragment.
     */
    public void tryBonusDaily() {

        if (!getCurrentDate().equals(getDatePref()))
         bonusCompleted();
    }

    /**
     * The formatted stamp is the day key for both the bonus and the video count; comparisons are
     * plain string equality, so two times that format the same count as one day.
     */
    private String getCurrentDate() {
        String pattern = "yyyyMMDD";
        Date date =Calendar.getInstance().getTime();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
        return simpleDateFormat.format(date);
    }
    /**
     * With nothing stored the empty default differs from any formatted stamp, so the bonus counts
     * as available.
     */
    private String getDatePref(){
        return ((App)App.getContext()).getPref("bonus_date","");
    }
    private void bonusSetPref(){
        ((App)App.getContext()).setPref("bonus_date",getCurrentDate());
    }

    // Stored as "<date>:<count>" so the count resets each day
    private String getVideoPref(){
        return ((App)App.getContext()).getPref("videoAds",getCurrentDate() +":"+ "0");
    }
    /**
     * Reuses the stored count only if its date part matches today; e.g. today's stamp with count 3
     * becomes 4, while an older date restarts at 0 and becomes 1.
     */
    private void addVideoAdsPref(){
        int count =getVideoPref().split(":")[0].equals(getCurrentDate()) ? Integer.parseInt(getVideoPref().split(":")[1]) : 0 ;
        count++ ;
        ((App)App.getContext()).setPref("videoAds",getCurrentDate() +":"+ String.valueOf(count));
        // Reads the value just written back, so the tile turns grey on the tenth counted view.
        lnVideoAds.setBackgroundResource(Integer.parseInt(getVideoPref().split(":")[1]) >= 10 ? R.drawable.creditshop_disable : R.drawable.creditshop_corner1);
    }

    /**
     * Returns 0 when the stored date is another day, which is how the cap resets without clearing
     * the preference.
     */
    private int getVideoCount(){
        return  getVideoPref().split(":")[0].equals(getCurrentDate()) ? Integer.parseInt(getVideoPref().split(":")[1]) : 0 ;
    }

    @Override
    public void onResume() {
        super.onResume();
        mRewardedVideoAd.resume(getContext());
        // Registration must precede the pending-win check so later server callbacks see
        // isBusRegistered true.
        BusProvider.getInstance().register(this);
        isBusRegistered = true;

        // Delivers a win that the server confirmed while the fragment was paused.
        if (videoAdComplete) {
            Communicator.getInstance().refreshCredits();
            showWin(getString(R.string.you_got), 50);
            videoAdComplete = false;
        }


    }

    @Override
    public void onPause() {
        super.onPause();
        mRewardedVideoAd.pause(getContext());
        // Unregistering stops bus events while paused; clearing the flag makes adsCompleted defer
        // the win overlay to onResume.
        BusProvider.getInstance().unregister(this);
        isBusRegistered = false;
    }

    @Override
    public void onDestroy() {
        mRewardedVideoAd.destroy(getContext());

        super.onDestroy();
    }


    @Override
    public void onRewardedVideoAdLoaded() {
        // The item is re-enabled, then disabled again if the cap is reached; the remaining text is
        // 10 minus today's count, e.g. 3 views show 7.
        adapter.setDisable(0, false);
        if (getVideoCount() >= 10)
            adapter.setDisable(0, true);
        else
            adapter.setDisable(0, false);

        adapter.setText(0, String.format(getString(R.string.you_have_remains), (10 - getVideoCount())));
    }

    @Override
    public void onRewardedVideoAdOpened() {
    }


    @Override
    public void onRewardedVideoStarted() {
    }

    @Override
    public void onRewardedVideoAdClosed() {
        // Keeps the item disabled until the next ad finishes loading, which re-enables it in
        // onRewardedVideoAdLoaded.
        adapter.setDisable(0, true);
        loadRewardedVideoAd();
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        // Disabled while the server transaction runs; adsCompleted's response re-enables it.
        adapter.setDisable(0, true);

        adsCompleted(rewardItem.getType(), rewardItem.getAmount());
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {
        // The numeric load error code is shown as-is in the toast.
        Toasty.error(getContext(), "Error: " + i).show();
    }

    @Override
    public void onRewardedVideoCompleted() {

    }

    private void loadRewardedVideoAd() {
        // Shuffling picks a random unit id each load; with an empty list no load is requested.
        Collections.shuffle(lstRewared);
        if (lstRewared.size() > 0)
            mRewardedVideoAd.loadAd(lstRewared.get(0), new AdRequest.Builder().build());
    }


    /**
     * The popup takes focus and ignores outside touches; the view argument is only the anchor for
     * centring.
     */
    public void showPayment(View view)  {

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View popupView = inflater.inflate(R.layout.pay_activity, null);
        pwPayment = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        pwPayment.setTouchable(true);
        pwPayment.setOutsideTouchable(false);
        pwPayment.showAtLocation(view, Gravity.CENTER, 0, 0);
        bindPayments(popupView);
    }

    private void bindPayments(View view) {

    }


    @Subscribe
    public void onUserProfileEvent(UserProfileEvent userProfileEvent) {
        if (userProfileEvent.getServerResponse() != null) {
            // The int cast drops any fraction before formatting, and non-breaking spaces used as
            // group separators in some locales become commas, e.g. "1 234" becomes "1,234".
            final String creditsFormated = new DecimalFormat("#,###").format((double) (int) userProfileEvent.getServerResponse().getCredits()).replace("\u00a0", ",");
            ((TextView) view.findViewById(R.id.txt_user_credits)).setText(creditsFormated);
        }

    }



    /**
     * Each call builds a new full-screen popup and overwrites pwLoading, so hideLoading and the
     * callbacks dismiss only the latest one.
     */
    public void showLoading(View view, String text) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        if (view == null) view = this.view;
        View popupViewLoading = inflater.inflate(R.layout.creditshop_loading, null);

        pwLoading = new PopupWindow(popupViewLoading, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        pwLoading.setTouchable(true);
        pwLoading.setOutsideTouchable(false);
        ((TextView) pwLoading.getContentView().findViewById(R.id.txtLoad)).setText(text);
        pwLoading.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    public void hideLoading() {
        if (pwLoading == null) return;
        pwLoading.dismiss();
    }

    /**
     * Shows the loading popup before enqueueing, so pwLoading is set when the callbacks
     * dereference it.
     */
    private void adsCompleted(String type, int amount) {
        showLoading(lnVideoAds, getString(R.string.com_facebook_loading));
        RestService.getApiService().videoAdsTransaction(((App) App.getContext()).getLoginUser().getUid(), ((App) App.getContext()).getLoginUser().getNickname(), amount, type).enqueue(new Callback<SrvMsg>() {
            @Override
            public void onResponse(Call<SrvMsg> call, Response<SrvMsg> response) {
                // Re-enables the video item whatever the outcome; onRewardedVideoAdLoaded later
                // recalculates it against the cap.
                adapter.setDisable(0, false);
                if (pwLoading.isShowing())
                    pwLoading.dismiss();
                if (response.isSuccessful()) {
                    SrvMsg res = response.body();
                    if (res != null) {
                        if (res.isSuccess()) {
                            videoAdComplete = true;
                            // When resumed, the win is shown at once and the flag cleared;
                            // otherwise the flag stays true for onResume.
                            if (videoAdComplete && isBusRegistered) {
                                videoAdComplete = false;
                                Communicator.getInstance().refreshCredits();
                                showWin(getString(R.string.you_got), 50);
                            }

                            // The daily count rises only after the server accepts the transaction,
                            // so failed calls do not use up the cap.
                            addVideoAdsPref();
                        } else if (isAdded()) {
                            // The server's error id is mapped to a string resource of the same
                            // name, falling back to a generic message.
                            Toasty.error(getActivity(), getStringByName(res.getId()), 2000, false).show();
                            res.getId().equals("err80");
                        }
                    } else if (isAdded()) {
                        Toasty.error(getActivity(), getString(R.string.error_try), 2000, false).show();
                    }
                } else if (isAdded()) {
                    Toasty.error(getActivity(), getString(R.string.error_try), 2000, false).show();
                }
            }

            @Override
            public void onFailure(Call<SrvMsg> call, Throwable t) {
                // Network failure also dismisses the loading popup; the count and item state are
                // left unchanged.
                if (pwLoading.isShowing())
                    pwLoading.dismiss();
                if (isAdded()) Toasty.error(getActivity(), getString(R.string.error_try)).show();
            }
        });
    }


    /**
     * Anchors its loading popup on the video tile, as adsCompleted does.
     */
    private void bonusCompleted(){
        showLoading(lnVideoAds, getString(R.string.com_facebook_loading));
        RestService.getApiService().dailyBonusTransaction(((App) App.getContext()).getLoginUser().getUid(), ((App) App.getContext()).getLoginUser().getNickname()).enqueue(new Callback<SrvMsg>() {
            @Override
            public void onResponse(Call<SrvMsg> call, Response<SrvMsg> response) {

                if (pwLoading.isShowing())
                    pwLoading.dismiss();
                if (response.isSuccessful()) {
                    SrvMsg res = response.body();
                    if (res != null) {
                        if (res.isSuccess()) {
                            // The stamp is stored first so further bonus taps are blocked, then
                            // item 2 is disabled and credits are refreshed.
                            bonusSetPref();
                            adapter.setDisable(2, true);
                            Communicator.getInstance().refreshCredits();
                            // The overlay is shown only if the fragment is still attached, since
                            // it needs resources and views.
                            if (isAdded()) showBonus(getString(R.string.daily_bonus), 50);
                        } else if (isAdded()) {
                            Toasty.error(getActivity(), getStringByName(res.getId()), 2000, false).show();
                            res.getId().equals("err80");
                        }
                    } else if (isAdded()) {
                        Toasty.error(getActivity(), getString(R.string.error_try), 2000, false).show();
                    }
                } else if (isAdded()) {
                    Toasty.error(getActivity(), getString(R.string.error_try), 2000, false).show();
                }
            }

            @Override
            public void onFailure(Call<SrvMsg> call, Throwable t) {
                if (pwLoading.isShowing())
                    pwLoading.dismiss();
                if (isAdded()) Toasty.error(getActivity(), getString(R.string.error_try)).show();
            }
        });
    }


    // Looks up a string resource by the error code the server returned
    private String getStringByName(String code) {

        // getIdentifier yields 0 for an unknown name, which selects the generic error string;
        // requireNonNull throws if the fragment has no context, and every caller checks isAdded
        // first.
        int id = this.getResources().getIdentifier(code, "string", Objects.requireNonNull(this.getContext()).getPackageName());
        return getString(id != 0 ? id : R.string.error_try);
    }


    @Subscribe
    public void onAdsEvent(adsEvent adsEvent) {
        // A null server response leaves the current id lists and any loaded ad untouched.
        if (adsEvent.getServerResponse() != null) {
            lstBanner = adsEvent.getServerResponse().getBanner();
            lstRewared = adsEvent.getServerResponse().getRewarded();
            loadRewardedVideoAd();
        }
    }

    /**
     * The label is set to five seconds and waitBonus later parses that number back out of it, so
     * the label format and the parser must match.
     */
    public void showBonus(String title, double credits) {
        view.findViewById(R.id.rlBonus).setVisibility(View.VISIBLE);
        TextView txt_wait = view.findViewById(R.id.txtwaitBonus);
        TextView txtTitle = view.findViewById(R.id.txtTitle);
        Button btClaim = view.findViewById(R.id.btClaimBonus);
        btClaim.setOnClickListener((v) -> closeBonus());
        txtTitle.setText(title);
        txt_wait.setText(getString(R.string.close_in) + " " + 5 + " " + getString(R.string.sec));
        ((TextView) view.findViewById(R.id.txtCredits)).setText(new DecimalFormat("#,###.##").format(credits));
        // Rebinds the shared close icon from closeWin to closeBonus while the bonus overlay is in
        // use.
        view.findViewById(R.id.imgClose).setOnClickListener((v) -> closeBonus());

        // Clearing pending callbacks stops an earlier countdown from ticking twice as fast
        // alongside the new one.
        if (hdBonus != null)
            hdBonus.removeCallbacksAndMessages(null);
        else
            hdBonus = new Handler();
        hdBonus.postDelayed(() -> waitBonus(), 1000);
        // The coin sound plays only when the stored audio_prom value is exactly 1; the player
        // releases itself when playback finishes.
        if (((App) App.getContext()).getPrefFloat("audio_prom", 0f) == 1f) {
            final MediaPlayer mp = MediaPlayer.create(getActivity(), R.raw.sound_coins);
            mp.setOnCompletionListener(MediaPlayer::release);
            mp.start();
        }
    }

    /**
     * Same flow as showBonus for the win overlay, with its own handler and a close icon that keeps
     * pointing at closeWin.
     */
    public void showWin(String title, double credits) {
        view.findViewById(R.id.rlWin).setVisibility(View.VISIBLE);
        TextView txt_wait = view.findViewById(R.id.txtwaitWin);
        TextView txtTitleWin = view.findViewById(R.id.txtTitleWin);

        txtTitleWin.setText(title);
        txt_wait.setText(getString(R.string.close_in) + " " + 5 + " " + getString(R.string.sec));
        ((TextView) view.findViewById(R.id.txtCreditsWin)).setText(new DecimalFormat("#,###.##").format(credits));
        view.findViewById(R.id.imgCloseWin).setOnClickListener((v) -> closeWin());

        if (hdWin != null)
            hdWin.removeCallbacksAndMessages(null);
        else
            hdWin = new Handler();

        hdWin.postDelayed(() -> waitWin(), 1000);
        if (((App) App.getContext()).getPrefFloat("audio_prom", 0f) == 1f) {
            final MediaPlayer mp = MediaPlayer.create(getActivity(), R.raw.sound_coins);
            mp.setOnCompletionListener(MediaPlayer::release);
            mp.start();
        }
    }

    // Counts the close timer down once a second, parsing the remaining seconds from the label
    public void waitWin() {
        TextView txtwait = view.findViewById(R.id.txtwaitWin);
        int second = 0;
        try {
            // A label that does not parse leaves second at 0, which closes the overlay at once;
            // e.g. "5" becomes 4 and a tick is scheduled one second later.
            second = Integer.valueOf(txtwait.getText().toString().replace(getString(R.string.close_in), "").replace(getString(R.string.sec), "").replace(" ", ""));
        } catch (Exception ex) {

        }
        // Each tick reposts itself until the parsed value reaches 0, so five ticks run before the
        // overlay closes.
        if (second > 0) {
            second--;
            txtwait.setText(getString(R.string.close_in) + " " + second + " " + getString(R.string.sec));
            hdWin.postDelayed(() -> waitWin(), 1000);
        } else {
            closeWin();
        }
    }

    /**
     * Same countdown as waitWin, reading and writing the bonus label and rescheduling on hdBonus.
     */
    public void waitBonus() {
        TextView txtwait = view.findViewById(R.id.txtwaitBonus);
        int second = 0;
        try {
            second = Integer.valueOf(txtwait.getText().toString().replace(getString(R.string.close_in), "").replace(getString(R.string.sec), "").replace(" ", ""));
        } catch (Exception ex) {

        }
        if (second > 0) {
            second--;
            txtwait.setText(getString(R.string.close_in) + " " + second + " " + getString(R.string.sec));
            hdBonus.postDelayed(() -> waitBonus(), 1000);
        } else {
            closeBonus();
        }
    }

    /**
     * Hides the overlay without cancelling hdBonus; a tick still pending finds the label and may
     * call this again.
     */
    public void closeBonus(){
        view.findViewById(R.id.rlBonus).setVisibility(View.GONE);
    }

    /**
     * Also used by the close icon bound in onCreateView; hides the overlay but leaves hdWin's
     * pending ticks in place.
     */
    public void closeWin() {
        view.findViewById(R.id.rlWin).setVisibility(View.GONE);
    }


    @Subscribe
    public void onCreditsChange(userCreditsEvent userCreditsEvent) {
        if (userCreditsEvent != null) {
            // Unlike onUserProfileEvent, the value is formatted without the int cast or the
            // non-breaking-space replacement.
            final String creditsFormated = new DecimalFormat("#,###").format(userCreditsEvent.getServerResponse());
            ((TextView) view.findViewById(R.id.txt_user_credits)).setText(creditsFormated);

        }
    }

}
