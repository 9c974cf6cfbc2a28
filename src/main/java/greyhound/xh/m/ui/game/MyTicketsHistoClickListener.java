package greyhound.xh.m.ui.game;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class MyTicketsHistoClickListener implements View.OnClickListener {
    public final gameFragment fragment;

    public final TextView firstText;
    public final ProgressBar progressBar;
    public final RecyclerView recyclerView;
    public final TextView secondText;
    public final TextView thirdText;
    public final TextView fourthText;

    public MyTicketsHistoClickListener(gameFragment fragment, final TextView firstText, final ProgressBar progressBar, final RecyclerView recyclerView, final TextView secondText, final TextView thirdText, final TextView fourthText) {
        this.fragment = fragment;

        this.firstText = firstText;
        this.progressBar = progressBar;
        this.recyclerView = recyclerView;
        this.secondText = secondText;
        this.thirdText = thirdText;
        this.fourthText = fourthText;
    }

    @Override
    public final void onClick(View view) {
        fragment._lambda$myTicketsHisto$28$gameFragment(firstText, progressBar, recyclerView, secondText, thirdText, fourthText, view);
    }
}
