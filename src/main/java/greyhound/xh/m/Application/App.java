/*
 * Holds process-wide state: a static application Context, a private SharedPreferences store named
 * after the package, and the logged-in User, which is kept only in memory. onCreate sets the
 * Context and preferences first, then installs LeakCanary unless running in its analyzer process.
 * Locale is applied when the base context is attached and again on each configuration change. The
 * remaining methods are typed wrappers that each read or write one preference key.
 */
package greyhound.xh.m.Application;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;

import androidx.annotation.NonNull;

import com.google.firebase.auth.FirebaseUser;
import com.squareup.leakcanary.LeakCanary;

import greyhound.xh.m.Language.LocaleManager;
import greyhound.xh.m.Models.User;
import greyhound.xh.m.R;

public class App extends Application {

    private User loginUser = null;
    private FirebaseUser fbUser = null;
    private static Context mContext;
    private SharedPreferences prefs = null;
    boolean isDebuggable = false;


    @Override
    public void onCreate() {

        super.onCreate();

        // Set before the LeakCanary early return so getContext, getMainUrl and the preference
        // accessors work in the analyzer process too.
        mContext = getApplicationContext();
        prefs = getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
        // Tests the debuggable bit in the application flags; true only for builds marked
        // debuggable.
        isDebuggable = (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));

        if (LeakCanary.isInAnalyzerProcess(this)) {
            // This process is dedicated to LeakCanary for heap analysis.
            // You should not init your app in this process.
            return;
        }

        LeakCanary.install(this);

    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context with LocaleManager's result so resources resolve in the chosen
        // locale from the first lookup.
        super.attachBaseContext(LocaleManager.setLocale(base));
    }


    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LocaleManager.setLocale(this);
    }

    public boolean isDebuggable() {
        return isDebuggable;
    }

    public void setLoginUser(User user) {
        this.loginUser = user;
    }

    public User getLoginUser() {
        return this.loginUser;
    }

    /**
     * Null until onCreate has run; getMainUrl depends on it.
     */
    public static Context getContext() {
        return mContext;
    }

    //*** setter/getter object methods

    public void setTokenId(String tokenId) {
        // apply() writes to disk asynchronously: readers of prefs see the new value at once, but
        // it may not yet be persisted.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("token", tokenId);
        editor.apply();
    }

    public String getToken() {
        return prefs.getString("token", "");
    }

    public void timeDiff(long diff) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("timediff", diff);
        editor.apply();
    }

    /**
     * Returns 0 when no difference has been stored.
     */
    public long getTimeDiff() {
        return prefs.getLong("timediff", 0);
    }


    public void setPref(String key, String val) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, val);
        editor.apply();
    }

    public String getPref(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public boolean getPrefBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public void setPrefBolean(String key, boolean val) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, val);
        editor.apply();
    }

    public float getPrefFloat(String key, float defval) {
        return prefs.getFloat(key, defval);
    }

    public void setPrefFloat(String key, float val) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putFloat(key, val);
        editor.apply();
    }

    public static final String getMainUrl() {

        return mContext.getString(R.string.main_url);

    }

}
