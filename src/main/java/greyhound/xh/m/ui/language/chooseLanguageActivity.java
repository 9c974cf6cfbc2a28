package greyhound.xh.m.ui.language;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import greyhound.xh.m.Language.LocaleManager;
import greyhound.xh.m.R;
import greyhound.xh.m.ui.signIn.UserAuthActivity;

/**
 * First-run language choice. The pick is saved, the run count set to 1 so the splash goes to
 * sign-in from now on, and sign-in opens.
 */
public class chooseLanguageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_language);
        findViewById(R.id.btEnglish).setOnClickListener(v -> choose("en"));
        findViewById(R.id.btShqip).setOnClickListener(v -> choose("sq"));
    }

    private void choose(String language) {
        LocaleManager.setNewLocale(getBaseContext(), language);
        getSharedPreferences(getApplicationContext().getPackageName(), Context.MODE_PRIVATE)
                .edit().putInt("nr_run", 1).apply();
        startActivity(new Intent(this, UserAuthActivity.class));
        finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleManager.setLocale(newBase));
    }
}
