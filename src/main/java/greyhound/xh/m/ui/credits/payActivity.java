/*
 * Shows a shop of credit packages that is read once from the configurations/purchaseData node of
 * Firebase. Packages are sold through the Google Play billing library, and each completed purchase
 * is then confirmed with the app's REST server. The shop stays behind a loading animation until
 * the package list has loaded and the billing processor has initialized; two flags track this, and
 * whichever event finishes second shows the shop. A purchase starts in purchase(), which stores
 * the credit amount in winValue. Billing then calls onProductPurchased, which sends the product id
 * to the server, and a successful reply shows a win panel that counts down and closes itself.
 */
package greyhound.xh.m.ui.credits;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import es.dmoral.toasty.Toasty;

import greyhound.xh.m.Adapters.payAdapter;
import greyhound.xh.m.Application.App;
import greyhound.xh.m.Language.LocaleManager;
import greyhound.xh.m.Models.Payments.Transactions;
import greyhound.xh.m.Models.SrvMsg;
import greyhound.xh.m.Network.Communicator;
import greyhound.xh.m.Network.RestService;
import greyhound.xh.m.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class payActivity extends AppCompatActivity implements BillingProcessor.IBillingHandler {

    /**
     * Created and initialized in onCreate and released in onDestroy; purchase and onActivityResult
     * use it in between.
     */
    BillingProcessor bp;

    /**
     * Credit amount of the package being bought. purchase sets it and the server confirmation
     * reads it later, so the panel shows the amount from the most recent purchase call.
     */
    float winValue = 0;

    RecyclerView rvShop;

    private static final int LOAD_PAYMENT_DATA_REQUEST_CODE = 42;
    /**
     * completeInit is set by onBillingInitialized and completeData by the Firebase load; the shop
     * is shown when the second of the two arrives, in either order.
     */
    private boolean completeInit = false;
    private boolean completeData = false;

    /**
     * Replaced on each showLoading call; the server callbacks dismiss whichever popup is current.
     */
    private PopupWindow pwLoading;
    LinearLayout lnShop;
    LottieAnimationView lotLoading;

    /**
     * Drives the once-a-second countdown of the win panel; showWin creates it on first use.
     */
    private Handler hdWin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payshop);

        lotLoading = findViewById(R.id.lotLoading);
        lnShop = findViewById(R.id.lnShop);
        rvShop = findViewById(R.id.rvShop);
        bp = new BillingProcessor(this, "YOUR_GOOGLE_PLAY_LICENSE_KEY", payActivity.this);
        // Billing events come back to this activity through the IBillingHandler methods below, and
        // onBillingInitialized marks it ready.
        bp.initialize();

        ImageView imgBack = findViewById(R.id.img_back);
        imgBack.setOnClickListener(view -> {
            finish();
        });

        // Load the purchase packages from the database
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference myRef = database.getReference();

        // Reads the package list once, and each child of purchaseData becomes one Transactions
        // entry in the adapter. If the node does not exist, completeData stays false and the
        // loading animation stays visible.
        myRef.child("configurations").child("purchaseData").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {

                    List<Transactions> packages = new ArrayList<Transactions>();

                    for (DataSnapshot d : dataSnapshot.getChildren()) {

                        if (d != null) {
                            packages.add(d.getValue(Transactions.class));
                        }
                    }

                    LinearLayoutManager llm = new LinearLayoutManager(payActivity.this, LinearLayoutManager.VERTICAL, false);
                    rvShop.setLayoutManager(llm);
                    rvShop.setItemAnimator(new DefaultItemAnimator());
                    rvShop.setNestedScrollingEnabled(false);

                    payAdapter adp = new payAdapter(payActivity.this);
                    adp.setData(packages);
                    rvShop.setAdapter(adp);

                    completeData = true;
                    // If billing is already ready, this is the last step and the shop is shown
                    // here; otherwise onBillingInitialized shows it.
                    if (completeInit) {
                        lotLoading.setVisibility(View.GONE);
                        lnShop.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                databaseError.getMessage();
            }
        });

    }


    @Override
    protected void attachBaseContext(Context base) {
        // The base context goes through LocaleManager before the activity attaches it, so
        // resources loaded here resolve through the context it returns.
        super.attachBaseContext(LocaleManager.setLocale(base));
    }

    @Override
    public void onDestroy() {
        if (bp != null) {
            bp.release();
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The billing processor sees the result first; only results it does not handle reach the
        // superclass.
        if (!bp.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        // Called by the billing library after a Play purchase completes; the server still has to
        // be told before credits are refreshed.
        transactionConfirm(productId);
    }

    @Override
    public void onPurchaseHistoryRestored() {
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
    }

    @Override
    public void onBillingInitialized() {
        // Mirror of the check in the Firebase callback: whichever finishes last shows the shop.
        completeInit = true;
        if (completeData) {
            lotLoading.setVisibility(View.GONE);
            lnShop.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Tells the server about a completed purchase, sending the logged-in user's uid and nickname
     * with the product id while a full-screen loading popup is shown. A success reply refreshes
     * credits through Communicator and shows the win panel with winValue. A rejection shows the
     * server's message id resolved as a string resource. An empty body, an HTTP error or a network
     * failure shows the generic error_try message.
     */
    public void transactionConfirm(String productId) {

        showLoading(lnShop, getString(R.string.com_facebook_loading));
        Call<SrvMsg> callback = RestService.getApiService().createGooglePayTransaction(((App) App.getContext()).getLoginUser().getUid(), ((App) App.getContext()).getLoginUser().getNickname(), productId);
        callback.enqueue(new Callback<SrvMsg>() {
            @Override
            public void onResponse(Call<SrvMsg> call, Response<SrvMsg> response) {

                // The popup is dismissed on every response before the outcome is handled.
                if (pwLoading.isShowing()) pwLoading.dismiss();

                if (response.isSuccessful()) {
                    SrvMsg resMsg = response.body();
                    if (resMsg != null) {
                        if (resMsg.isSuccess()) {
                            Communicator.getInstance().refreshCredits();
                            showWin(getString(R.string.your_package), winValue);
                        } else {
                            // resMsg.getId() is used as a string resource name, so the server's
                            // answer is shown through this app's string resources.
                            Toasty.error(getBaseContext(), getStringByName(resMsg.getId()), 2000, false).show();
                        }
                    } else {
                        Toasty.error(getBaseContext(), getString(R.string.error_try), 2000, false).show();
                    }
                } else {
                    Toasty.error(getBaseContext(), getString(R.string.error_try), 2000, false).show();
                }
            }

            @Override
            public void onFailure(Call<SrvMsg> call, Throwable t) {
                if (pwLoading.isShowing()) pwLoading.dismiss();
                Toasty.error(getBaseContext(), getString(R.string.error_try)).show();
            }
        });
    }

    /**
     * Builds a new focusable full-screen popup from creditshop_loading, sets its text and centers
     * it over vRelative. Outside touches do not dismiss it, so it stays until a server callback
     * dismisses it.
     */
    public void showLoading(View vRelative, String txtLoading) {
        View viewLoading = LayoutInflater.from(getBaseContext()).inflate(R.layout.creditshop_loading, null);

        pwLoading = new PopupWindow(viewLoading, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        pwLoading.setTouchable(true);
        pwLoading.setOutsideTouchable(false);

        TextView txtLoad = pwLoading.getContentView().findViewById(R.id.txtLoad);
        txtLoad.setText(txtLoading);

        pwLoading.showAtLocation(vRelative, Gravity.CENTER, 0, 0);
    }

    private String getStringByName(String mId) {
        // getIdentifier returns 0 for an unknown name, and getString(0) then throws
        // Resources.NotFoundException.
        int strId = getResources().getIdentifier(mId, "string", Objects.requireNonNull(getBaseContext()).getPackageName());
        return getString(strId);
    }


    /**
     * Stores the credit amount first so it is ready when the server confirms. The Play purchase
     * flow starts only if the billing service is available; otherwise only winValue changes.
     */
    public void purchase(String productId, float nCredits) {
        winValue = nCredits;
        if (BillingProcessor.isIabServiceAvailable(this)) {
            bp.purchase(this, productId);
        }
    }

    public void showWin(String strtitle, double amount) {

        findViewById(R.id.rlWin).setVisibility(View.VISIBLE);

        TextView txtTitle = findViewById(R.id.txtTitleWin);
        txtTitle.setText(strtitle);

        TextView txtwaitWin = findViewById(R.id.txtwaitWin);
        // The countdown starts at 5 in the close_in / number / sec format that waitWin parses
        // back, so both must keep the same format.
        txtwaitWin.setText(getString(R.string.close_in) + " " + "5" + " " + getString(R.string.sec));

        TextView txtCreditsWin = findViewById(R.id.txtCreditsWin);
        // For example, 1500.5 is shown as 1,500.5 with an English locale's separators, and at most
        // two decimals are kept.
        txtCreditsWin.setText(new DecimalFormat("#,###.##").format(amount));

        ImageView imgWin = findViewById(R.id.imgCloseWin);
        imgWin.setOnClickListener(view -> {
            closeWin();
        });

        // Cancels a countdown still running from an earlier win, so two loops do not tick the same
        // label.
        if (hdWin != null) {
            hdWin.removeCallbacksAndMessages(null);
        } else {
            hdWin = new Handler();
        }
        hdWin.postDelayed(() -> {
            waitWin();
        }, 1000);

        // The coin sound plays only when the audio_prom preference equals 1.
        if (((App) App.getContext()).getPrefFloat("audio_prom", 0) == 1) {
            MediaPlayer mpCoins = MediaPlayer.create(payActivity.this, R.raw.sound_coins);
            mpCoins.start();
        }
    }

    /**
     * Reads the seconds left back out of the label by removing the close_in and sec strings and
     * all spaces. It then either writes one less and reschedules itself, or closes the panel.
     * Traced from showWin: the label reads 5, then 4, 3, 2, 1 and 0 over the next five seconds; on
     * the sixth tick it parses 0 and the panel closes.
     */
    public void waitWin() {

        TextView txtwaitWin = findViewById(R.id.txtwaitWin);
        String strSec = txtwaitWin.getText().toString();
        int nSegundos = Integer.valueOf(strSec.replace(getString(R.string.close_in), "").replace(getString(R.string.sec), "").replace(" ", ""));
        if (nSegundos > 0) {
            nSegundos = nSegundos - 1;
            txtwaitWin.setText(getString(R.string.close_in) + " " + nSegundos + " " + getString(R.string.sec));
            hdWin.postDelayed(() -> {
                waitWin();
            }, 1000);
        } else {
            closeWin();
        }
    }

    public void closeWin() {
        findViewById(R.id.rlWin).setVisibility(View.GONE);
    }
}
