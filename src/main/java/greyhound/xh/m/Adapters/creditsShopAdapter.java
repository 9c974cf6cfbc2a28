/*
 * Shows credit shop offers from a list of TypeItem that the caller passes in. The adapter keeps
 * that same list and changes its items through setDisable, setVisible and setText, each of which
 * redraws every row. Each bind styles the card as enabled, with a looping animation and a credit
 * count, or as disabled, with the off animation and "-" in place of credits. A tap on the
 * animation is routed by row position to the owning fragment or to the pay screen.
 */
package greyhound.xh.m.Adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;

import greyhound.xh.m.Models.creditShop.TypeItem;
import greyhound.xh.m.R;
import greyhound.xh.m.ui.credits.creditShopFragment;
import greyhound.xh.m.ui.credits.payActivity;

import java.util.List;
import java.util.Objects;

public class creditsShopAdapter extends RecyclerView.Adapter<creditsShopAdapter.MyViewHolder> {
    Context context;
    creditShopFragment fragment;
    private List<TypeItem> items;

    /**
     * The list reference is stored as given, so it sets which positions exist. A null list makes
     * getItemCount throw.
     */
    public creditsShopAdapter(Context context, List<TypeItem> items, creditShopFragment fragment) {
        this.items = items;
        this.context = context;
        this.fragment = fragment;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.creditshop_item, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        TypeItem item = items.get(position);
        holder.playlistTitle.setText(item.getName());
        holder.clips.setText(item.getDescription());

        // Enabled cards get a looping animation and dark colors. The disabled branch sets its own
        // values for every shared field, so a recycled holder does not keep the other state's
        // look.
        if (!item.isDisabled()) {
            holder.animationLottie.loop(true);
            holder.animationLottie.setAnimation(item.getRawId());
            holder.coins.setText(String.valueOf(item.getCredits()));

            holder.coins.setTextColor(ContextCompat.getColor(context, R.color.four_coldark));
            holder.playlistTitle.setTextColor(ContextCompat.getColor(context, R.color.four_coldark));
            holder.rlHeaderCard.setBackgroundResource(R.drawable.horses8_b_bottom_med);

            holder.rlFooterCard.setBackgroundResource(R.drawable.creditshop_item_bck);

            // An offer worth zero credits hides both the count and the more icon.
            if (item.getCredits() == 0) {
                holder.coins.setVisibility(View.GONE);
                holder.img_more.setVisibility(View.GONE);
            } else {
                holder.coins.setVisibility(View.VISIBLE);
                holder.img_more.setVisibility(View.VISIBLE);
            }


        } else {
            // INVISIBLE rather than GONE keeps the icon's space, so disabled cards line up with
            // enabled ones.
            holder.img_more.setVisibility(View.INVISIBLE);
            holder.animationLottie.setAnimation(item.getRawIdOff());
            holder.coins.setText("-");
            holder.coins.setVisibility(View.VISIBLE);
            holder.coins.setTextColor(ContextCompat.getColor(context, R.color.profile_dark));
            holder.playlistTitle.setTextColor(ContextCompat.getColor(context, R.color.profile_dark));
            holder.rlHeaderCard.setBackgroundResource(R.drawable.profile_b_bottom_med);

            // Looping is turned off and the animation cancelled, so a holder that was looping for
            // an enabled card stops playing.
            holder.animationLottie.loop(false);
            holder.animationLottie.cancelAnimation();
            holder.rlFooterCard.setBackgroundResource(R.drawable.profile_b_bottom_med);

        }

        // The listener captures the position it was bound at: row 0 shows ads through the
        // fragment, row 1 opens payActivity, and row 2 asks the fragment for the daily bonus.
        // Other rows do nothing. The listener is set on disabled cards too, so they also respond
        // to taps, and the meaning of each row depends on the list's order.
        holder.animationLottie.setOnClickListener(view -> {
            if (position == 0) {
                fragment.showAds();
            }
            if (position == 1) {

                Intent intent = new Intent(context, payActivity.class);
                context.startActivity(intent);
            }
            if (position == 2) {
                fragment.tryBonusDaily();
            }

        });
        // A hidden item collapses to GONE but still holds its position, so the position-based tap
        // routing stays the same.
        holder.itemView.setVisibility(item.isVisible() ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView playlistTitle;
        TextView clips;
        TextView coins;
        LottieAnimationView animationLottie;
        ImageView img_more;
        RelativeLayout rlHeaderCard, rlFooterCard;

        MyViewHolder(View itemView) {
            super(itemView);
            playlistTitle = itemView.findViewById(R.id.playListName);
            clips = itemView.findViewById(R.id.clipsNr);
            coins = itemView.findViewById(R.id.coinsNr);
            animationLottie = itemView.findViewById(R.id.animationLottie);

            img_more = itemView.findViewById(R.id.img_more);
            rlHeaderCard = itemView.findViewById(R.id.rlHeaderCard);
            rlFooterCard = itemView.findViewById(R.id.rlFooterCard);
        }
    }

    private int getRaw(String name) {
        return context.getResources().getIdentifier(name,
                "raw", Objects.requireNonNull(context).getPackageName());
    }

    /**
     * idx must be a valid index into the list. The change is made on the item object that the
     * caller's list also holds.
     */
    public void setDisable(int idx, boolean value) {
        items.get(idx).setDisabled(value);
        notifyDataSetChanged();
    }

    public void setVisible(int idx, boolean value) {
        items.get(idx).setVisible(value);
        notifyDataSetChanged();

    }

    public void setText(int idx, String text) {
        items.get(idx).setDescription(text);
        notifyDataSetChanged();
    }

}
