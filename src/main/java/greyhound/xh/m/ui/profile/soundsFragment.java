/*
 * Shows sound switches for the same four race groups and promotions, each kept as a float App
 * preference where exactly 1 means on and the default 0 means off. swAll starts checked only when
 * all four race values equal 1, with promotions excluded, and toggling it sets the four race
 * switches, whose listeners store 1F or 0F. Values are read before listeners are attached, so
 * opening the screen writes nothing.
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

public class soundsFragment extends AppCompatActivity {

    Switch swAll, swDogs6, swDogs8, swHorses6, swHorses8, swPromotions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_sounds);


        ImageView imgBack = findViewById(R.id.img_back);
        imgBack.setOnClickListener(view -> finish());

        swAll = findViewById(R.id.swAll);
        swDogs6 = findViewById(R.id.swDogs6);
        swDogs8 = findViewById(R.id.swDogs8);
        swHorses6 = findViewById(R.id.swHorses6);
        swHorses8 = findViewById(R.id.swHorses8);
        swPromotions = findViewById(R.id.swPromotions);

        // Strict equality: any stored value other than 1, for example 0.5, shows the switch as
        // off.
        swDogs6.setChecked(((App) App.getContext()).getPrefFloat("audio_dogs6",0)==1);
        swDogs8.setChecked(((App) App.getContext()).getPrefFloat("audio_dogs8",0)==1);
        swHorses6.setChecked(((App) App.getContext()).getPrefFloat("audio_horses6",0)==1);
        swHorses8.setChecked(((App) App.getContext()).getPrefFloat("audio_horses8",0)==1);
        swPromotions.setChecked(((App) App.getContext()).getPrefFloat("audio_prom",0)==1);
        swAll.setChecked((((App) App.getContext()).getPrefFloat("audio_dogs6",0)==1) &&
		        (((App) App.getContext()).getPrefFloat("audio_dogs8",0)==1) &&
		        (((App) App.getContext()).getPrefFloat("audio_horses6",0)==1) &&
		        (((App) App.getContext()).getPrefFloat("audio_horses8",0)==1));

		// Writes 1F for on and 0F for off, so the next read passes the == 1 test exactly when the
		// switch was left on.
		swDogs6.setOnCheckedChangeListener((buttonView, isChecked) -> ((App) App.getContext()).setPrefFloat("audio_dogs6", isChecked ? 1F: 0F));
		swDogs8.setOnCheckedChangeListener((buttonView, isChecked) -> ((App) App.getContext()).setPrefFloat("audio_dogs8", isChecked ? 1F: 0F));
		swHorses6.setOnCheckedChangeListener((buttonView, isChecked) -> ((App) App.getContext()).setPrefFloat("audio_horses6", isChecked ? 1F: 0F));
		swHorses8.setOnCheckedChangeListener((buttonView, isChecked) -> ((App) App.getContext()).setPrefFloat("audio_horses8", isChecked ? 1F: 0F));
		swPromotions.setOnCheckedChangeListener((buttonView, isChecked) -> ((App) App.getContext()).setPrefFloat("audio_prom", isChecked ? 1F: 0F));
		// swAll writes nothing itself, and a race switch already in the requested state fires no
		// listener, so its stored value stays as it is.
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
