// Stand-in for the Firebase Auth SDK (not served here): one in-process auth state. A credential
// signs in the account its provider token names (JSON {"uid","email","name","photo"}); a token
// naming no account fails the sign-in. The user stays current until signOut().
package com.google.firebase.auth;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseAuth {

    private static FirebaseAuth instance;

    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    /** Stand-in only: forgets the signed-in user (tests call it between cases). */
    public static synchronized void reset() {
        getInstance().currentUser = null;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public String getUid() {
        return currentUser != null ? currentUser.getUid() : null;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        FirebaseUser user = credential != null ? userOf(credential) : null;
        if (user == null) {
            source.setException(new Exception("The credential names no account."));
        } else {
            currentUser = user;
            source.setResult(new AuthResult(user));
        }
        return source.getTask();
    }

    public void signOut() {
        currentUser = null;
    }

    private static FirebaseUser userOf(AuthCredential credential) {
        if (credential.token == null) {
            return null;
        }
        try {
            JSONObject account = new JSONObject(credential.token);
            String uid = text(account, "uid");
            if (uid == null || uid.isEmpty()) {
                return null;
            }
            String photo = text(account, "photo");
            return new FirebaseUser(uid, text(account, "email"), text(account, "name"),
                    photo != null ? Uri.parse(photo) : null);
        } catch (JSONException e) {
            return null;
        }
    }

    private static String text(JSONObject account, String key) {
        return account.isNull(key) ? null : account.optString(key);
    }
}
