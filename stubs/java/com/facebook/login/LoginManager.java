// Stand-in for the Facebook SDK (its served build needs the pre-AndroidX support library). A login
// starts an Intent that nothing here resolves; whoever plays the Facebook screen answers it with
// accountResult(...) (RESULT_OK), errorResult(...) or RESULT_CANCELED, and the CallbackManager the
// app forwards onActivityResult to calls the registered FacebookCallback.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {

    public static final String ACTION_LOGIN = "stub.facebook.LOGIN";
    public static final int REQUEST_CODE = 0xface;
    private static final String EXTRA_TOKEN = "stub.facebook.TOKEN";
    private static final String EXTRA_ERROR = "error";
    private static final String EXTRA_AUTHORIZATION = "stub.facebook.AUTHORIZATION";

    private static LoginManager instance;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, (resultCode, data) -> {
            if (data != null && data.getStringExtra(EXTRA_ERROR) != null) {
                String message = data.getStringExtra(EXTRA_ERROR);
                callback.onError(data.getBooleanExtra(EXTRA_AUTHORIZATION, false)
                        ? new FacebookAuthorizationException(message) : new FacebookException(message));
            } else if (resultCode == Activity.RESULT_OK && data != null && data.getStringExtra(EXTRA_TOKEN) != null) {
                AccessToken token = new AccessToken(data.getStringExtra(EXTRA_TOKEN));
                AccessToken.setCurrentAccessToken(token);
                callback.onSuccess(new LoginResult(token));
            } else if (resultCode == Activity.RESULT_OK) {
                callback.onError(new FacebookException("The login returned no account."));
            } else {
                callback.onCancel();
            }
            return true;
        });
    }

    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN)
                .putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        fragment.startActivityForResult(intent, REQUEST_CODE);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    /** Stand-in only: the result data (with RESULT_OK) of a login to this account. */
    public static Intent accountResult(String uid, String email, String name, String photoUrl) {
        try {
            JSONObject token = new JSONObject().put("uid", uid).put("email", email)
                    .put("name", name).put("photo", photoUrl);
            return new Intent().putExtra(EXTRA_TOKEN, token.toString());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Stand-in only: the result data of a failed login; authorization marks a refused one. */
    public static Intent errorResult(String message, boolean authorization) {
        return new Intent().putExtra(EXTRA_ERROR, message).putExtra(EXTRA_AUTHORIZATION, authorization);
    }
}
