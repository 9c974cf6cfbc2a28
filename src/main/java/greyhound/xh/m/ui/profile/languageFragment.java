/*
 * Lists two languages in a spinner and preselects the saved code. When the user picks a different
 * one, it stores the new locale, starts MainActivity and finishes itself. attachBaseContext
 * applies the saved locale before onCreate, so this screen itself appears in the current language.
 */
package greyhound.xh.m.ui.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import greyhound.xh.m.Adapters.languageAdapter;
import greyhound.xh.m.Language.LocaleManager;
import greyhound.xh.m.MainActivity;
import greyhound.xh.m.Models.profile.languageModel;
import greyhound.xh.m.R;

import java.util.ArrayList;
import java.util.List;

public class languageFragment extends AppCompatActivity {

	/**
	 * The spinner reports its initial selection through onItemSelected; this flag turns that first
	 * call into a no-op, so opening the screen never triggers a restart.
	 */
	boolean firstFill = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile_language);

		languageAdapter myAdapter = new languageAdapter(this, getLanguageList());

		Spinner spinner = findViewById(R.id.spLanguage);
		spinner.setAdapter(myAdapter);
		spinner.setSelection(getLanguageIndex(LocaleManager.getLanguagePref(this), getLanguageList()));

		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (!firstFill) {
					TextView txtSource = view.findViewById(R.id.txt_language);
					// Compares the tapped row's tag with the saved code; for example, a tag of
					// "sq" while "en" is saved starts the locale change, and picking the current
					// language again does nothing.
					if (!String.valueOf(txtSource.getTag()).equals(LocaleManager.getLanguagePref(languageFragment.this))) {

						LocaleManager.setNewLocale(getBaseContext(), String.valueOf(txtSource.getTag()));
						Intent mainIntent = new Intent(languageFragment.this, MainActivity.class);
						languageFragment.this.startActivity(mainIntent);
						languageFragment.this.finish();
					}
				}
				firstFill=false;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		ImageView imgBack = findViewById(R.id.img_back);
		imgBack.setOnClickListener(view -> finish());
	}

	private List<languageModel> getLanguageList() {
		List<languageModel> lstLanguages = new ArrayList<>();
		lstLanguages.add(new languageModel("Shqip", R.drawable.flag_al, "sq"));
		lstLanguages.add(new languageModel("English", R.drawable.flag_en, "en"));
		return lstLanguages;
	}

	/**
	 * Searches the list by code in order and returns -1 when the key is absent, for example "de".
	 */
	private int getLanguageIndex(String key, List<languageModel> lstData) {
		for (int i = 0; i < lstData.size(); i++) {
			if (lstData.get(i).code.equals(key))
				return i;
		}
		return -1;
	}

	/* Custom code to set language for the appication*/
	@Override
	protected void attachBaseContext(Context newBase) {
		// Runs before onCreate, so every resource lookup on this screen goes through the context
		// that LocaleManager.setLocale returns.
		super.attachBaseContext(LocaleManager.setLocale(newBase)); // Remove this line to return to default system language
	}
}
