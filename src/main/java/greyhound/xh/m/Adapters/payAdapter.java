/*
 * Shows a list of Transactions as purchase rows and turns a tap on a row into a purchase call on
 * the hosting activity. setData or clear replace the list and redraw it. onBindViewHolder fills
 * each row's texts and Lottie animation and stores the item id as the row tag. The row's click
 * listener reads that tag back and passes it, with the credits amount, to payActivity.purchase.
 */
package greyhound.xh.m.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;

import greyhound.xh.m.Models.Payments.Transactions;
import greyhound.xh.m.R;
import greyhound.xh.m.ui.credits.payActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class payAdapter extends RecyclerView.Adapter<payAdapter.MyViewHolder> {

    private Context context;
    private List<Transactions> packages = new ArrayList<>();
    private static final int LOAD_PAYMENT_DATA_REQUEST_CODE = 42;


    /**
     * Copies the given list, so later changes to the caller's list don't reach the adapter; a null
     * argument leaves the adapter empty.
     */
    public void setData(List<Transactions> data) {
        packages.clear();
        if (data != null) {
            packages = new ArrayList<>(data);
        }
        notifyDataSetChanged();
    }

    public payAdapter(Context c) {
        this.context = c;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.payitem, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, int position) {
        final Transactions item = packages.get(position);
        holder.txtPackage.setText(String.valueOf(item.getLabel()));
        holder.txtDescription.setText(context.getString(R.string.the_package_contain));
        // Groups thousands with the locale's separator, then the replace turns a U+00A0 separator
        // into a comma, so 12500 shows as 12,500 either way.
        DecimalFormat df = new DecimalFormat("#,###");
        String creditsString = df.format((float)item.getCredits());
        creditsString = creditsString.replace("\u00A0",",");
        holder.creditsBuy.setText((creditsString));
        holder.valPay.setText(String.valueOf(item.getVal()));
        holder.animationLottie.setAnimation(getRawByName(item.getRawID()));

        // Both the value area and the whole row carry the item id; the click handler reads the
        // row's tag as the purchase id.
        holder.rlValue.setTag(item.getId());
        holder.itemView.setTag(item.getId());

        // The lambda captures this row's item, and rebinding a reused holder replaces the
        // listener, so the amount always matches the shown item.
        holder.itemView.setOnClickListener(view -> requestPayment(view, item.getCredits()));

    }

    @Override
    public int getItemCount() {
        return packages.size();
    }

    public void clear() {
        packages.clear();
        notifyDataSetChanged();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView txtPackage, txtDescription, creditsBuy, valPay;
        RelativeLayout rlValue;
        LottieAnimationView animationLottie;

        MyViewHolder(View v) {
            super(v);
            creditsBuy = v.findViewById(R.id.txtCredits);
            valPay = v.findViewById(R.id.txtValue);
            txtPackage = v.findViewById(R.id.txtPackage);
            txtDescription = v.findViewById(R.id.txtDescription);
            rlValue = v.findViewById(R.id.rlValue);
            animationLottie = v.findViewById(R.id.animationLottie);

        }
    }

    public interface EventListener {
        void onClick();
    }

    /**
     * The adapter must be built with a payActivity as its context or this cast throws
     * ClassCastException; the tag must be non-null for toString.
     */
    public void requestPayment(View view, float amount) {

        ((payActivity) context).purchase(view.getTag().toString(), amount);

    }

    /**
     * Resolves a raw resource id from its file name at runtime; getIdentifier returns 0 when no
     * raw resource has that name.
     */
    private int getRawByName(String name) {
        return context.getResources().getIdentifier(name, "raw", Objects.requireNonNull(context).getPackageName());
    }


}
