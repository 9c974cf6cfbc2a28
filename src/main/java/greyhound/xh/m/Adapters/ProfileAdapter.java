/*
 * Binds a list of profile menu models into a RecyclerView whose rows are inflated from lst_profil.
 * setData replaces the whole list and redraws every row, and each bind sets the row's text, icon
 * and text color. Each holder saves the layout's own text colors when it is created, so a reused
 * row can be put back to its normal look after showing a pinkyRed row.
 */
package greyhound.xh.m.Adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import greyhound.xh.m.Models.ProfileMenuModel;
import greyhound.xh.m.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Profile menu rows, each showing a name and an icon resource; a row whose sparam2 is "5" gets
 * pinkyRed text; other rows keep the layout's text colors.
 */
public class ProfileAdapter extends RecyclerView.Adapter<ProfileAdapter.MyViewHolder> {

    private List<ProfileMenuModel> menuItems = new ArrayList<>();
    private Context context;

    public ProfileAdapter(Context context) {
        this.context = context;
    }

    /**
     * The old list is cleared before the null check, so a null argument leaves the adapter empty.
     * Otherwise a new ArrayList built from the argument is stored, and later changes to the
     * caller's list are not shown until setData runs again.
     */
    public void setData(List<ProfileMenuModel> data) {
        menuItems.clear();
        if (data != null)
            menuItems = new ArrayList<>(data);
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.lst_profil, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.txt.setText(menuItems.get(position).name);
        holder.img.setImageResource(menuItems.get(position).asset);

        // sparam2 must be non-null because equals is called on it. The else branch brings back the
        // saved colors, since a recycled holder may still have pinkyRed from a row it showed
        // earlier.
        if(menuItems.get(position).sparam2.equals("5"))
            holder.txt.setTextColor( ContextCompat.getColor(context, R.color.pinkyRed));
        else
            holder.txt.setTextColor(holder.txtColors);
    }

    @Override
    public int getItemCount() {
        return menuItems == null ? 0 : menuItems.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView img;
        TextView txt;
        ColorStateList txtColors;

        MyViewHolder(View itemView) {
            super(itemView);
            img = itemView.findViewById(R.id.img_prof_item);
            txt = itemView.findViewById(R.id.txt_menu);
            // This is read once, before any color is set on the holder, so it keeps the colors
            // from the layout and never pinkyRed.
            txtColors = txt.getTextColors();
        }
    }

}
