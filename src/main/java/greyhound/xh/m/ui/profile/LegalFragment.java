/*
 * Shows the legal layout as a full activity, and its back arrow finishes it to return to the
 * screen that started it.
 */
package greyhound.xh.m.ui.profile;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import greyhound.xh.m.Language.LocaleManager;
import greyhound.xh.m.R;

/**
 * The app's legal text, with a back arrow like the other profile screens.
 */
public class LegalFragment extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.legal);
        findViewById(R.id.img_back).setOnClickListener(view -> finish());
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped with the saved language, so the legal text loads from that
        // language's resources.
        super.attachBaseContext(LocaleManager.setLocale(newBase));
    }
}
