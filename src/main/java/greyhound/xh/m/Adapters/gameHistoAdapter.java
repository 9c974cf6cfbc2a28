/*
 * Shows past game results as three finishing images per row, with the row layout and images looked
 * up by name from the game type. Rows can only be created after the two-argument constructor has
 * set a context, because every resource lookup goes through it. setData replaces the list, clear
 * empties it, and both redraw every row.
 */
package greyhound.xh.m.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import greyhound.xh.m.Models.games.gameResult;
import greyhound.xh.m.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class gameHistoAdapter extends RecyclerView.Adapter<gameHistoAdapter.MyViewHolder> {

    private List<gameResult> results = new ArrayList<>();
    private String gameType = "dogs6";
    private Context context;

    public gameHistoAdapter() {
    }

    public gameHistoAdapter(String gametype, Context c) {
        this.gameType = gametype;
        this.context = c;
    }

    /**
     * The old list is cleared before the null check, so null leaves it empty. Otherwise a new
     * ArrayList built from the argument replaces it.
     */
    public void setData(List<gameResult> data) {
        results.clear();
        if (data != null)
            results = new ArrayList<>(data);

        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(getLayoutByName(gameType + "_game_item"), parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        gameResult data = this.results.get(position);
        data.getGameNo();

        // A result such as "3:1:6" shows drawables "<gameType>_3", "<gameType>_1" and
        // "<gameType>_6" in ball0 to ball2. The result must have at least three colon-separated
        // parts, or indexing throws. A null result sets no images, so the holder keeps its earlier
        // ones.
        if(data.getResult() != null){

            holder.ball0.setImageResource(getDrawableByName(gameType+"_"+data.getResult().split(":")[0]));
            holder.ball1.setImageResource(getDrawableByName(gameType+"_"+data.getResult().split(":")[1]));
            holder.ball2.setImageResource(getDrawableByName(gameType+"_"+data.getResult().split(":")[2]));
        }

    }

    @Override
    public int getItemCount() {
        return results == null ? 0 : results.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView ball0, ball1, ball2;
        MyViewHolder(View itemView) {
            super(itemView);
            ball0  = itemView.findViewById(R.id.win_0);
            ball1  = itemView.findViewById(R.id.win_1);
            ball2  = itemView.findViewById(R.id.win_2);
        }
    }

    /**
     * Empties the current list in place; getItemCount then returns 0.
     */
    public void clear() {
        results.clear();
        notifyDataSetChanged();
    }

    private int getDrawableByName(String name) {
        return context.getResources().getIdentifier(name,
                "drawable", context.getPackageName());
    }
    private int getLayoutByName(String name) {
        return context.getResources().getIdentifier(name,
                "layout", Objects.requireNonNull(context).getPackageName());
    }

}
