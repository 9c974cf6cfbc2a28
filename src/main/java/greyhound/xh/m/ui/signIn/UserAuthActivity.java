/*
 * Hosts the sign-in steps in authContainer. onCreate places a LoginFragment there on first
 * creation, and addFragment replaces whatever the container holds.
 */
package greyhound.xh.m.ui.signIn;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import greyhound.xh.m.Language.LocaleManager;
import greyhound.xh.m.R;

/**
 * Sign-in screen: starts with LoginFragment; later steps replace it through addFragment.
 */
public class UserAuthActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_auth);
        // On recreation the fragment manager restores the current step, so adding LoginFragment
        // again would reset the flow.
        if (savedInstanceState == null) {
            addFragment(new LoginFragment());
        }
    }

    public void addFragment(Fragment fragment) {
        // The replace is not added to the back stack, so Back leaves the activity instead of
        // returning to an earlier step.
        getSupportFragmentManager().beginTransaction().replace(R.id.authContainer, fragment).commit();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleManager.setLocale(newBase));
    }
}
