/*
 * Runs the main screen: a tab strip over a pager of six pages (four game pages, a credit shop and
 * a profile page), plus a banner ad container. onCreate builds the pager first, then binds the
 * tabs to it and styles each tab; picking a tab swaps the tab-strip and ad-container backgrounds
 * and records the chosen position. onCreate also asks Communicator for profile and banner data,
 * and the banner reply arrives as an Otto event, which is only delivered between onResume and
 * onPause. The logged-in User is saved in the instance state and put back into App after
 * recreation.
 */
package greyhound.xh.m;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.otto.Subscribe;

import es.dmoral.toasty.Toasty;

import greyhound.xh.m.Adapters.ViewPagerAdapter;
import greyhound.xh.m.Application.App;
import greyhound.xh.m.Events.adsEvent;
import greyhound.xh.m.Helpers.NonSwipeableViewPager;
import greyhound.xh.m.Language.LocaleManager;
import greyhound.xh.m.Models.User;
import greyhound.xh.m.Network.BusProvider;
import greyhound.xh.m.Network.Communicator;
import greyhound.xh.m.ui.credits.creditShopFragment;
import greyhound.xh.m.ui.game.gameFragment;
import greyhound.xh.m.ui.profile.ProfileFragment;
import greyhound.xh.m.ui.signIn.UserAuthActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MainActivity extends AppCompatActivity {

    private NonSwipeableViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Fixed id for the frame made in addFragment, so the fragment transaction can find its
     * container.
     */
    private static final int CONTENT_VIEW_ID = 10101010;
    AdView mAdView;
    View adContainer;
    /**
     * Starts at 0, matching the first page, which is selected when the tabs are bound, and is
     * updated on every later tab selection.
     */
    private int pozTabSel = 0;
    FirebaseAnalytics mFirebaseAnalytics;

    private List<String> lstBanner = new ArrayList<>();
    /**
     * Stays true until the first ad load failure, so at most one error toast is shown per activity
     * instance.
     */
    private boolean firstError = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The user is put back into App before the layout and pages are built; if the bundle has
        // no "user" key, the App user is left as it is.
        if(savedInstanceState != null) {
            if(savedInstanceState.containsKey("user")) {
                User user = (User) savedInstanceState.getSerializable("user");
                ((App) App.getContext()).setLoginUser(user);
            }
        }
        setContentView(R.layout.main);

        adContainer = findViewById(R.id.adView);
        // The ads SDK is started before the AdView is made; the view gets no ad unit id and no
        // parent here, because both come later from the banner event.
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");


        mAdView = new AdView(this);
        mAdView.setAdSize(AdSize.SMART_BANNER);

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Only the first failure is shown to the user
                if(firstError){
                    Toasty.error(getApplicationContext(),"Error: ".concat(String.valueOf(errorCode)),5000,false).show();
                    firstError = false;
                }

            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdClosed() {
            }
        });




        viewPager = findViewById(R.id.viewpager);
        // The adapter must be set before setupWithViewPager below, which makes one tab per adapter
        // page; without it getTabAt would find no tabs.
        setupViewPager(viewPager);

        tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        // Set a custom view and icon on each tab

        final View tabLblOne = LayoutInflater.from(getApplicationContext()).inflate(R.layout.dashboard_custom_tab_item, null);
        final View tabLblTwo = LayoutInflater.from(getApplicationContext()).inflate(R.layout.dashboard_custom_tab_item, null);
        final View tabLblThree = LayoutInflater.from(getApplicationContext()).inflate(R.layout.dashboard_custom_tab_item, null);
        final View tabLblFour = LayoutInflater.from(getApplicationContext()).inflate(R.layout.dashboard_custom_tab_item, null);
        final View tabLblFive = LayoutInflater.from(getApplicationContext()).inflate(R.layout.dashboard_custom_tab_item, null);
        final View tabLblSix = LayoutInflater.from(getApplicationContext()).inflate(R.layout.dashboard_custom_tab_item, null);

        // Each getTabAt index must be a valid page position, because getTabAt returns null out of
        // range and the chained call would throw.
        tabLayout.getTabAt(Constants.FragmentPositionDashboard.fragmentGameDogs6).setCustomView(tabLblOne);
        tabLayout.getTabAt(Constants.FragmentPositionDashboard.fragmentGameDogs6).setIcon(R.drawable.dogs6_tab);
        tabLayout.getTabAt(Constants.FragmentPositionDashboard.fragmentGameHorses6).setCustomView(tabLblThree);
        tabLayout.getTabAt(Constants.FragmentPositionDashboard.fragmentGameHorses6).setIcon(R.drawable.horses6_tab);
        tabLayout.getTabAt(Constants.FragmentPositionDashboard.fragmentGameDogs8).setCustomView(tabLblTwo);
        tabLayout.getTabAt(Constants.FragmentPositionDashboard.fragmentGameDogs8).setIcon(R.drawable.dogs8_tab);
        tabLayout.getTabAt(Constants.FragmentPositionDashboard.fragmentGameHorses8).setCustomView(tabLblFour);
        tabLayout.getTabAt(Constants.FragmentPositionDashboard.fragmentGameHorses8).setIcon(R.drawable.horses8_tab);
        tabLayout.getTabAt(Constants.FragmentPositionDashboard.EarnCreditsFragment).setCustomView(tabLblFive);
        tabLayout.getTabAt(Constants.FragmentPositionDashboard.EarnCreditsFragment).setIcon(R.drawable.ic_credit_cards);
        tabLayout.getTabAt(Constants.FragmentPositionDashboard.ProfileFragment).setCustomView(tabLblSix);
        tabLayout.getTabAt(Constants.FragmentPositionDashboard.ProfileFragment).setIcon(R.drawable.profile_icon);


        // The listener is added after setupWithViewPager, so the first tab's selection never
        // reaches it; this sets that tab's strip background by hand, while the ad container keeps
        // its layout background until a tab is picked.
        tabLayout.setBackground(getDrawable(R.drawable.dogs6_tab_top));

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                //change the tab background every time a tab is clicked
                if(tab.getIcon() == null)
                    return;

                //check the tab position
                switch (tab.getPosition()) {
                    // The case positions must match the order in which setupViewPager adds pages,
                    // or a tab gets another page's backgrounds.
                    case Constants.FragmentPositionDashboard.fragmentGameDogs6:
                        tabLayout.setBackground(getDrawable(R.drawable.dogs6_tab_top));
                        adContainer.setBackground(getDrawable(R.drawable.dogs6_fullrec));
                        break;
                    case Constants.FragmentPositionDashboard.fragmentGameHorses6:
                        tabLayout.setBackground(getDrawable(R.drawable.horses6_tab_top));
                        adContainer.setBackground(getDrawable(R.drawable.horses6_fullrec));
                        break;
                    case Constants.FragmentPositionDashboard.fragmentGameDogs8:
                        tabLayout.setBackground(getDrawable(R.drawable.dogs8_tab_top));
                        adContainer.setBackground(getDrawable(R.drawable.dogs8_fullrec));
                        break;
                    case Constants.FragmentPositionDashboard.fragmentGameHorses8:
                        tabLayout.setBackground(getDrawable(R.drawable.horses8_tab_top));
                        adContainer.setBackground(getDrawable(R.drawable.horses8_fullrec));
                        break;
                    case Constants.FragmentPositionDashboard.EarnCreditsFragment:
                        tabLayout.setBackground(getDrawable(R.drawable.creditshop_b_top_med));
                        adContainer.setBackground(getDrawable(R.drawable.horses6_fullrec));
                        break;
                    case Constants.FragmentPositionDashboard.ProfileFragment:
                        tabLayout.setBackground(getDrawable(R.drawable.profile_b_top_med));
                        adContainer.setBackground(getDrawable(R.drawable.profile_fullrec));
                        break;

                    // Any other position gets a plain colour strip and leaves the ad container
                    // background unchanged.
                    default:
                        tabLayout.setBackgroundColor(
                                ContextCompat.getColor(getBaseContext(), R.color.g1));
                        break;
                }
                tab.getPosition();
                pozTabSel = tab.getPosition();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // Both requests answer asynchronously; the banner reply comes back as an adsEvent handled
        // by onAdsEvent.
        Communicator.getInstance().getUserProfileInfo();
        Communicator.getInstance().getBannerAndReward();

        resetTitles();
   }

    /**
     * Sets the title only when the manifest gives this activity its own label (labelRes not 0), so
     * it is resolved through the context from attachBaseContext; otherwise the title is left as it
     * is.
     */
    protected void resetTitles() {
        try {
            ActivityInfo info = getPackageManager().getActivityInfo(
                    getComponentName(), PackageManager.GET_META_DATA);
            if (info.labelRes != 0) {
                setTitle(info.labelRes);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * The index must be an existing tab; selecting it runs the tab listener, which updates the
     * backgrounds and pozTabSel.
     */
    public void goToTab(int tab){
        tabLayout.getTabAt(tab).select();
    }


    /**
     * Pages are added in a fixed order: dogs6, horses6, dogs8, horses8, credit shop, profile. The
     * Constants positions and the tab listener depend on that order.
     */
    private void setupViewPager(NonSwipeableViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(gameFragment.newInstance("dogs6"));
        adapter.addFragment(gameFragment.newInstance("horses6"));
        adapter.addFragment(gameFragment.newInstance("dogs8"));
        adapter.addFragment(gameFragment.newInstance("horses8"));
        adapter.addFragment(new creditShopFragment());
        adapter.addFragment(new ProfileFragment());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        viewPager.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // With six pages, a limit of 6 keeps every other page alive, so switching tabs never
        // destroys a page's fragment or its state.
        viewPager.setOffscreenPageLimit(6);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Register and unregister are paired across onResume and onPause, because Otto throws when
        // the same object is registered twice or unregistered while not registered.
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The activity is finished before the sign-in screen starts, and CLEAR_TOP with NEW_TASK keeps
     * this screen from being reached by going back.
     */
    public void logOut() {
        finish();
        Intent intent = new Intent(this, UserAuthActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Replaces the whole content view with an empty frame, so the tabs, pager and ad container
     * leave the screen. The fragment is added into that frame.
     */
    public void addFragment(Fragment fragment) {
        FrameLayout frame = new FrameLayout(this);
        frame.setId(CONTENT_VIEW_ID);
        setContentView(frame, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));


        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
        // The fragment is added over the empty frame under the tag "Test", and the transaction is
        // not put on the back stack.
        transaction.add(CONTENT_VIEW_ID, fragment, "Test");
        transaction.commit();
    }

    /**
     * Runs the activity's normal back handling. Because addFragment does not use the back stack,
     * this does not reverse an addFragment call.
     */
    public void backFragment() {
        this.onBackPressed();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Every resource lookup in this activity, including the title in resetTitles, goes through
        // the context returned by LocaleManager.
        super.attachBaseContext(LocaleManager.setLocale(newBase));
    }


    @Override
    public void onSaveInstanceState(Bundle savedState) {
        super.onSaveInstanceState(savedState);

        // The User must be Serializable to go in the bundle; onCreate and onRestoreInstanceState
        // read it back from the same "user" key.
        savedState.putSerializable("user", ((App) App.getContext()).getLoginUser());
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // This is only called with a non-null bundle. A missing key gives null, which then
        // replaces the App user.
        User user = (User)savedInstanceState.getSerializable("user");
        ((App)App.getContext()).setLoginUser(user);
    }

    @Subscribe
    public void onAdsEvent(adsEvent data){
        if(data.getServerResponse() != null){
            lstBanner = data.getServerResponse().getBanner();
            // Shuffling spreads traffic over the units: with a list [a, b, c], any one of the
            // three may end up first and be used.
            Collections.shuffle(lstBanner);
            // An empty list adds nothing, so the ad container stays empty and no request is made.
            if(lstBanner.size()>0){
                // The first unit after shuffling becomes the view's ad unit; the view is then
                // attached to the container, which must be a RelativeLayout, and the load result
                // goes to the listener set in onCreate.
                mAdView.setAdUnitId(lstBanner.get(0));
                ((RelativeLayout) adContainer).addView(mAdView);
                AdRequest adRequest = new AdRequest.Builder().build();
                mAdView.loadAd(adRequest);

            }

        }
    }

    /**
     * Lets pages read the last selected tab position, which is 0 until a tab is picked.
     */
    public int getPozTabSel(){

        return pozTabSel;
    }
}
