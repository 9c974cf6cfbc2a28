/*
 * Handles the server's reply to adding a game ticket for gameFragment. It first dismisses the
 * fragment's loading popup, then reports the outcome as a toast through the FacebookSdk
 * application context.
 */
package greyhound.xh.m.ui.game;

import com.facebook.FacebookSdk;

import es.dmoral.toasty.Toasty;

import greyhound.xh.m.Models.SrvMsg;
import greyhound.xh.m.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class AddTicketCallback implements Callback<SrvMsg> {

    final gameFragment fragment;

    AddTicketCallback(gameFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(Call<SrvMsg> call, Response<SrvMsg> response) {

        if (fragment.pwLoading.isShowing()) fragment.pwLoading.dismiss();

        if (response.isSuccessful()) {
            SrvMsg resMsg = response.body();
            if (resMsg != null) {
                // On success the server's message id is shown as a string resource and the
                // fragment's ticket is cleared with clearAll.
                if (resMsg.isSuccess()) {
                    Toasty.success(FacebookSdk.getApplicationContext(), fragment.getStringByName(resMsg.getId()), 2000, false).show();
                    fragment.clearAll();
                } else {
                    Toasty.error(FacebookSdk.getApplicationContext(), fragment.getStringByName(resMsg.getId()), 2000, false).show();
                }
            } else {
                // An empty body or an HTTP error falls back to the the_ticket_canceled message.
                Toasty.error(FacebookSdk.getApplicationContext(), fragment.getString(R.string.the_ticket_canceled), 2000, false).show();
            }
        } else {
            Toasty.error(FacebookSdk.getApplicationContext(), fragment.getString(R.string.the_ticket_canceled), 2000, false).show();
        }
        // addTicketRet is reset to null on every outcome, here and in onFailure.
        fragment.addTicketRet = null;
    }

    @Override
    public void onFailure(Call<SrvMsg> call, Throwable t) {
        if (fragment.pwLoading.isShowing()) fragment.pwLoading.dismiss();
        // A network failure shows the throwable's own message instead of a string resource.
        Toasty.error(FacebookSdk.getApplicationContext(), t.getMessage()).show();
        fragment.addTicketRet = null;
    }
}
