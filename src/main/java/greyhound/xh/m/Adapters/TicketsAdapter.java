/*
 * Shows bet tickets in a RecyclerView whose row layout and ball images are looked up by name from
 * the game type; for example, gameType "x" inflates the layout "x_ticket_item". Each bind formats
 * the time, odds, stake and payout, then picks the status color and icon from the status string
 * and shows one to three balls depending on the bet type. The list is replaced with setData, added
 * to with add, or emptied with clear, and each of these redraws every row. Bet type and value
 * codes are turned into display text by getTranslate.
 */
package greyhound.xh.m.Adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import greyhound.xh.m.Models.games.ticket;
import greyhound.xh.m.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

public class TicketsAdapter extends RecyclerView.Adapter<TicketsAdapter.MyViewHolder> {

    private List<ticket> tickets = new ArrayList<>();
    private String gameType;
    private Context context;

    public TicketsAdapter(String gameType, Context c) {
        this.gameType = gameType;
        this.context =  c;
    }

    /**
     * The old list is cleared before the null check, so null empties the adapter. Otherwise a new
     * ArrayList built from the argument replaces the field, and later changes to the caller's list
     * are not shown.
     */
    public void setData(List<ticket> data) {
        tickets.clear();
        if (data != null)
            tickets = new ArrayList<>(data);

        notifyDataSetChanged();
    }

    /**
     * A null ticket is ignored. A non-null ticket is appended, and all rows are redrawn, not just
     * the new one.
     */
    public void add(ticket data) {
        if (data != null) {
            tickets.add(data);
            notifyDataSetChanged();
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(getLayoutByName(gameType + "_ticket_item"), parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        // These guards skip binding when the list is missing, the position is past the end, or the
        // entry is null; the row then keeps whatever the recycled holder last showed.
        if(tickets == null)
            return;

        if(tickets.size() <= position)
            return;

        ticket data  = this.tickets.get(position);
        if(data == null)
            return;

        // Any exception thrown while binding is caught and dropped. Binding then stops at that
        // step, and the row keeps only the fields set before it.
        try {
            // getTime is read as epoch milliseconds and shown as 24-hour hours:minutes in the
            // default time zone.
            SimpleDateFormat fmt = new SimpleDateFormat("HH:mm");
            String tm = fmt.format(new Date(data.getTime()));

            // For example, type "win" with value "3" shows the localized win text, then ": 3". A
            // "double" value "2:5" shows as "2/5" because of getTranslate's default case.
            holder.txtBet.setText(getTranslate(data.getType()) + ": " + getTranslate(data.getValue()));
            // The odds are shown with two decimals in the default locale, so 1.5 becomes "1.50".
            holder.txtkoef.setText(context.getString(R.string.bet_odd)+ String.format("%.2f",data.getKoef()));
            holder.txtCreditsVal.setText(context.getString(R.string.credits) + data.getVal());

            holder.txtTicketTime.setText(context.getString(R.string.time) + tm);
            holder.txtTicketGameNo.setText(context.getString(R.string.game_no) + data.getGameNo());
            holder.txtGameType.setText(context.getString(R.string.sport_type) + data.getGametype());

            if(!TextUtils.isEmpty(data.getStatus())){
                switch (data.getStatus()){
                    case "won":
                        // The payout is odds times stake with one decimal; odds 2.5 and a stake of
                        // 40 show 100.0.
                        holder.txtToWin.setText(context.getString(R.string.won)+ String.format("%.1f", data.getKoef() * data.getVal()));
                        holder.txtToWin.setTextColor( ContextCompat.getColor(context, R.color.col1));
                        Drawable img = context.getResources().getDrawable( R.drawable.ic_business);
                        holder.txtToWin.setCompoundDrawablesWithIntrinsicBounds(null, null, img, null);
                        holder.imgStatus.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_check));
                        break;
                    case "lost":
                        holder.txtToWin.setText(context.getString(R.string.lost) );
                        holder.txtToWin.setTextColor( ContextCompat.getColor(context, R.color.pinkyRed));
                        holder.txtToWin.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                        holder.imgStatus.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_cancel));
                        break;
                    // Any non-empty status other than "won" or "lost" is shown as pending, with
                    // the to_win amount and the wait icon.
                    default:
                        holder.txtToWin.setText(context.getString(R.string.to_win)+ String.format("%.1f", data.getKoef() * data.getVal()));
                        holder.txtToWin.setTextColor( ContextCompat.getColor(context, R.color.g_button));
                        holder.txtToWin.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                        holder.imgStatus.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.dogs6_ic_wait));
                        break;

                }
            }else{
                // Only the image's background is set here. txtToWin and the image's drawable are
                // not changed on this path.
                holder.imgStatus.setBackgroundResource(R.drawable.ic_bet_wait);
            }

            // A null type makes this switch throw a NullPointerException, which the surrounding
            // catch absorbs. Bets with one pick use ball1, and the unused balls are made
            // INVISIBLE, so they still take up their space in the layout.
            switch (data.getType()) {
                case "win":
                    holder.ball1.setVisibility(View.VISIBLE);
                    holder.ball0.setVisibility(View.INVISIBLE);
                    // Ball drawables are named game type, underscore, pick; gametype "x" with
                    // value "4" looks up "x_4". A missing name gives 0, which clears the
                    // background.
                    holder.ball1.setBackgroundResource(getDrawableByName(data.getGametype() + "_" + data.getValue()));
                    holder.ball2.setVisibility(View.INVISIBLE);
                    break;

                case "place":
                    holder.ball1.setVisibility(View.VISIBLE);
                    holder.ball0.setVisibility(View.INVISIBLE);
                    holder.ball1.setBackgroundResource(getDrawableByName(data.getGametype() + "_" + data.getValue()));
                    holder.ball2.setVisibility(View.INVISIBLE);
                    break;

                case "double":
                    holder.ball0.setVisibility(View.VISIBLE);
                    holder.ball1.setVisibility(View.VISIBLE);
                    holder.ball2.setVisibility(View.INVISIBLE);

                    // The value holds picks separated by colons, so "2:5" puts 2 on ball0 and 5 on
                    // ball1. A value without a colon throws ArrayIndexOutOfBoundsException, which
                    // the catch absorbs.
                    holder.ball0.setBackgroundResource(getDrawableByName(data.getGametype() + "_" + data.getValue().split(":")[0]));
                    holder.ball1.setBackgroundResource(getDrawableByName(data.getGametype() + "_" + data.getValue().split(":")[1]));
                    break;

                case "tris":
                    holder.ball0.setVisibility(View.VISIBLE);
                    holder.ball1.setVisibility(View.VISIBLE);
                    holder.ball2.setVisibility(View.VISIBLE);

                    // A tricast needs three colon-separated picks, such as "1:4:6", which fill
                    // ball0, ball1 and ball2 in that order.
                    holder.ball0.setBackgroundResource(getDrawableByName(data.getGametype() + "_" + data.getValue().split(":")[0]));
                    holder.ball1.setBackgroundResource(getDrawableByName(data.getGametype() + "_" + data.getValue().split(":")[1]));
                    holder.ball2.setBackgroundResource(getDrawableByName(data.getGametype() + "_" + data.getValue().split(":")[2]));
                    break;

                case "underUp":
                    holder.ball1.setVisibility(View.VISIBLE);
                    holder.ball0.setVisibility(View.INVISIBLE);
                    // Any value other than "u" shows the down arrow.
                    holder.ball1.setBackgroundResource(data.getValue().equals("u")? R.drawable.ic_up: R.drawable.ic_down);
                    holder.ball2.setVisibility(View.INVISIBLE);
                    break;

                case "oddEven":
                    holder.ball1.setVisibility(View.VISIBLE);
                    holder.ball0.setVisibility(View.INVISIBLE);
                    // Any value other than "o" shows the even icon.
                    holder.ball1.setBackgroundResource(data.getValue().equals("o")? R.drawable.ic_odd: R.drawable.ic_even);
                    holder.ball2.setVisibility(View.INVISIBLE);
                    break;

                // An unknown type leaves the balls' visibility and images as the recycled holder
                // had them.
                default:
                    break;
            }


        }catch (Exception e){

        }
    }

    @Override
    public int getItemCount() {
        return tickets != null ? tickets.size() : 0;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
       TextView txtBet, txtkoef, txtTicketTime, txtTicketGameNo, txtCreditsVal, txtGameType, txtToWin;
       TextView ball0, ball1, ball2 ;
       ImageView imgStatus;

        MyViewHolder(View itemView) {
            super(itemView);
            txtBet = itemView.findViewById(R.id.txtBet);
            txtkoef = itemView.findViewById(R.id.txtkoef);

            imgStatus  = itemView.findViewById(R.id.betstatus);


            txtTicketTime = itemView.findViewById(R.id.txtTicketTime);
            txtTicketGameNo = itemView.findViewById(R.id.txtTicketGameNo);
            txtCreditsVal = itemView.findViewById(R.id.txtCreditsVal);
            txtGameType = itemView.findViewById(R.id.txtGameType);
            txtToWin = itemView.findViewById(R.id.txtToWin);

            ball0  = itemView.findViewById(R.id.ball_0);
            ball1  = itemView.findViewById(R.id.ball_1);
            ball2  = itemView.findViewById(R.id.ball_2);

        }
    }

    /**
     * Empties the shared list in place and redraws, leaving an empty list rather than null.
     */
    public void clear() {
        if(tickets != null){
            tickets.clear();
            notifyDataSetChanged();
        }

    }

    /**
     * Maps bet type and value codes to localized strings. null gives "", and any other code comes
     * back with its colons turned into slashes, so "1:2:3" becomes "1/2/3" and a single pick such
     * as "4" is unchanged.
     */
    public String getTranslate(String str) {
        if (str == null)
            return "";
        switch (str) {
            case "win":
                str = context.getString(R.string.win);
                break;
            case "place":
                str = context.getString(R.string.place);
                break;

            case "underUp":
                str = context.getString(R.string.over_under);
                break;
            case "oddEven":
                str = context.getString(R.string.odd_even);
                break;

            case "double":
                str = context.getString(R.string.doubletxt);
                break;

            case "tris":
                str = context.getString(R.string.tricast);
                break;

            case "u":
                str = context.getString(R.string.over);
                break;
            case "d":
                str = context.getString(R.string.under);
                break;

            case "o":
                str = context.getString(R.string.odd);
                break;
            case "e":
                str = context.getString(R.string.even);
                break;



            default:
                str = str.replace(":", "/");
        }

        return str;
    }

    /**
     * Returns 0 when no drawable has that name. Callers pass the result to setBackgroundResource,
     * where 0 removes the background.
     */
    private int getDrawableByName(String name) {
        return context.getResources().getIdentifier(name,
                "drawable", Objects.requireNonNull(context).getPackageName());
    }

    private int getLayoutByName(String name) {
        return context.getResources().getIdentifier(name,
                "layout", Objects.requireNonNull(context).getPackageName());
    }
}
