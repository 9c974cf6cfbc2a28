/*
 * Shows notification switches for four race groups and for promotions, each stored as a boolean
 * App preference that defaults to false. The master switch swAll starts checked only when all four
 * race preferences are true, and promotions do not count. Preferences are read before any listener
 * is attached, so loading never writes them; after that, each switch change saves its own key.
 */
package greyhound.xh.m.ui.profile;

import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;

import greyhound.xh.m.Application.App;
import greyhound.xh.m.Language.LocaleManager;
import greyhound.xh.m.R;

public class notificationsFragment extends AppCompatActivity {

    Switch swAll, swDogs6, swDogs8, swHorses6, swHorses8, swPromotions;
    boolean bFirst;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_notifications);

        ImageView imgBack = findViewById(R.id.img_back);
        imgBack.setOnClickListener(view -> finish());

        swAll = findViewById(R.id.swAll);
        swDogs6 = findViewById(R.id.swDogs6);
        swDogs8 = findViewById(R.id.swDogs8);
        swHorses6 = findViewById(R.id.swHorses6);
        swHorses8 = findViewById(R.id.swHorses8);
        swPromotions = findViewById(R.id.swPromotions);


        swDogs6.setChecked(((App)App.getContext()).getPrefBoolean("not_dogs6",false));
        swDogs8.setChecked(((App)App.getContext()).getPrefBoolean("not_dogs8",false));
        swHorses6.setChecked(((App)App.getContext()).getPrefBoolean("not_horses6",false));
        swHorses8.setChecked(((App)App.getContext()).getPrefBoolean("not_horses8",false));
        swPromotions.setChecked(((App)App.getContext()).getPrefBoolean("not_prom",false));
        // Example: with dogs6, dogs8 and horses6 true and horses8 false, swAll starts off.
        swAll.setChecked(((App)App.getContext()).getPrefBoolean("not_dogs6",false) && ((App)App.getContext()).getPrefBoolean("not_dogs8",false) &&
                ((App)App.getContext()).getPrefBoolean("not_horses6",false) && ((App)App.getContext()).getPrefBoolean("not_horses8",false));

        // Attached after the initial setChecked calls; a listener fires only when its switch
        // actually changes state.
        swDogs6.setOnCheckedChangeListener((buttonView, isChecked) -> ((App)App.getContext()).setPrefBolean("not_dogs6",isChecked));
        swDogs8.setOnCheckedChangeListener((buttonView, isChecked) -> ((App)App.getContext()).setPrefBolean("not_dogs8",isChecked));
        swHorses6.setOnCheckedChangeListener((buttonView, isChecked) -> ((App)App.getContext()).setPrefBolean("not_horses6",isChecked));
        swHorses8.setOnCheckedChangeListener((buttonView, isChecked) -> ((App)App.getContext()).setPrefBolean("not_horses8",isChecked));
        swPromotions.setOnCheckedChangeListener((buttonView, isChecked) -> ((App)App.getContext()).setPrefBolean("not_prom",isChecked));
        // swAll stores no key of its own: it sets the four race switches, whose listeners save the
        // values, and promotions are untouched. Its state is recomputed from those keys the next
        // time the screen opens.
        swAll.setOnCheckedChangeListener((buttonView, isChecked) -> {
            swDogs6.setChecked(isChecked);
            swDogs8.setChecked(isChecked);
            swHorses6.setChecked(isChecked);
            swHorses8.setChecked(isChecked);
        });
    }

    /* Custom code to set language for the appication*/
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleManager.setLocale(newBase)); // Remove this line to return to default system language
    }
}
