/*
 * Click listener that keeps references to a ticket-history panel's views and forwards each click,
 * together with the clicked view, to gameFragment.showCurrentGameTickets.
 */
package greyhound.xh.m.ui.game;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class MyTicketsHistoClickListener implements View.OnClickListener {
    public final gameFragment fragment;

    public final TextView txtNoBetsResult;
    public final ProgressBar progressBar;
    public final RecyclerView recyclerView;
    public final TextView showCurrentGame;
    public final TextView showLast5Games;
    public final TextView showLast15Games;

    /**
     * The views are captured once here, so one listener instance always passes the same panel
     * views; only the clicked view changes between calls.
     */
    public MyTicketsHistoClickListener(gameFragment fragment, final TextView txtNoBetsResult, final ProgressBar progressBar, final RecyclerView recyclerView, final TextView showCurrentGame, final TextView showLast5Games, final TextView showLast15Games) {
        this.fragment = fragment;

        this.txtNoBetsResult = txtNoBetsResult;
        this.progressBar = progressBar;
        this.recyclerView = recyclerView;
        this.showCurrentGame = showCurrentGame;
        this.showLast5Games = showLast5Games;
        this.showLast15Games = showLast15Games;
    }

    @Override
    public final void onClick(View view) {
        // No work is done here; all of it happens in the fragment method.
        fragment.showCurrentGameTickets(txtNoBetsResult, progressBar, recyclerView, showCurrentGame, showLast5Games, showLast15Games, view);
    }
}
