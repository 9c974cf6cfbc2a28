/*
 * Signs a user in with Google or Facebook, exchanges the provider token for a Firebase credential,
 * then routes them by what the Realtime Database holds for them. Google results return through
 * onActivityResult under RC_SIGN_IN and go to firebaseAuthWithGoogle; every other result code is
 * handed to the Facebook CallbackManager, whose callback feeds handleFacebookAccessToken. A
 * successful sign-in with an email goes on to checkExistsUser. An existing users/<uid> record is
 * stored on App and MainActivity opens; otherwise updateFcm saves this device's messaging token
 * and the hosting UserAuthActivity moves to NicknameStepFragment. One shared ProgressDialog and
 * the button enabled state track a sign-in across these callbacks.
 */
package greyhound.xh.m.ui.signIn;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;

import greyhound.xh.m.Application.App;
import greyhound.xh.m.InAppBrowserActivity;
import greyhound.xh.m.MainActivity;
import greyhound.xh.m.Models.User;
import greyhound.xh.m.R;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * When a Firebase user is already signed in, onCreateView sets only view and auth and leaves the
 * dialog, buttons, Google client and callback manager unset.
 */
public class LoginFragment extends Fragment {

    //facebook
    private CallbackManager mCallbackManager;

    //google
    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Request code for the Google sign-in intent; onActivityResult compares against it to tell the
     * Google result from the Facebook one, which arrives under another code.
     */
    private static final int RC_SIGN_IN = 9001;

    //firebase
    FirebaseAuth auth;

    //dialog while waiting
    private ProgressDialog prog;

    //views
    View view;
    Button btnFBSignIn, btnGoogleSignIn;

    /**
     * Used by checkExistsUser to read the users node; updateFcm obtains its own FirebaseDatabase
     * instance.
     */
    private FirebaseDatabase fbDatabase;

    TextView txtPrivacy, txtCookies;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        view = inflater.inflate(R.layout.login, container, false);

        auth = FirebaseAuth.getInstance();

        // An existing Firebase session skips this screen's setup: the hosting UserAuthActivity is
        // asked to show the nickname step, and the returned view gets no listeners.
        if (auth.getCurrentUser() != null) {
            UserAuthActivity activity = (UserAuthActivity) getActivity();
            activity.addFragment(new NicknameStepFragment());
        } else {
            // The Facebook app id comes from a string resource and is set on the SDK here, before
            // facebookCallBack registers the login callback.
            FacebookSdk.setApplicationId(getString(R.string.facebook_app_id));
            //end facebook sdk

            /*
             *Views
             */
            txtPrivacy = view.findViewById(R.id.txt_privacy);
            txtCookies = view.findViewById(R.id.txt_cookies);

            btnFBSignIn = view.findViewById(R.id.button_facebook_login);
            btnGoogleSignIn = view.findViewById(R.id.guest_login);

            // Neither back press nor an outside touch closes it, so it stays up until a result
            // handler dismisses it before showing a dialog or moving on.
            prog = new ProgressDialog(getActivity());
            prog.setIndeterminate(true);
            prog.setCancelable(false);
            prog.setCanceledOnTouchOutside(false);
            /*
             *end views
             */

            /*
             *Firebase server
             */
            fbDatabase = FirebaseDatabase.getInstance();

            /*
             *Google SignIn
             */

            String clientId = getString(R.string.release_client_id);
            // requestIdToken with the release client id makes the returned account carry the ID
            // token that firebaseAuthWithGoogle exchanges for a Firebase credential; requestEmail
            // asks for the address the later null-email check depends on.
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(clientId)
                    .requestEmail()
                    .build();

            mGoogleSignInClient = GoogleSignIn.getClient(getActivity(), gso);
            /*
             *end google
             */

            facebookCallBack();
            // The Facebook callback is registered before the click listeners exist, so
            // mCallbackManager is set by the time a Facebook result can reach onActivityResult.
            setupButtons();
        }
        return view;
    }

    /**
     * Exchanges the Google ID token for a Firebase credential (no access token is passed) and
     * signs in. The completion listener is tied to the activity, so it is dropped if the activity
     * stops first. A success whose Firebase user has no email re-enables the buttons and shows the
     * error_try dialog without touching the database; any other success goes to checkExistsUser,
     * and a failure shows the exception message.
     */
    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        auth.signInWithCredential(credential)
                .addOnCompleteListener(getActivity(), new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            if (auth.getCurrentUser().getEmail() == null) {
                                setButtonsEnabled(true);
                                prog.dismiss();
                                new MaterialDialog.Builder(getActivity())
                                        .title(R.string.attention)
                                        .content(R.string.error_try)
                                        .positiveText(R.string.positive)
                                        .show();
                            } else {
                                checkExistsUser();
                            }
                        } else {
                            setButtonsEnabled(true);
                            Log.w("ContentValues", "signInWithCredential:failure", task.getException());
                            prog.dismiss();
                            new MaterialDialog.Builder(getActivity())
                                    .title(R.string.attention)
                                    .content(task.getException().getMessage())
                                    .positiveText(R.string.positive)
                                    .show();
                        }
                    }
                });
    }

    /**
     * Creates the CallbackManager that onActivityResult forwards non-Google results to and
     * registers one login callback on the shared LoginManager. Cancel and error only dismiss the
     * dialog and explain, because the non-Google branch of onActivityResult has already re-enabled
     * the buttons before handing the result over.
     */
    private void facebookCallBack() {
        mCallbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(mCallbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        Log.d("ContentValues", "facebook:onSuccess:" + loginResult);
                        // The Facebook access token is passed on to be exchanged for a Firebase
                        // credential; the progress dialog stays up for that step.
                        handleFacebookAccessToken(loginResult.getAccessToken());
                    }

                    @Override
                    public void onCancel() {
                        prog.dismiss();
                        new MaterialDialog.Builder(getActivity())
                                .title(R.string.attention)
                                .content(R.string.fb_auth_cancel)
                                .positiveText(R.string.positive)
                                .show();
                    }

                    @Override
                    public void onError(FacebookException error) {
                        prog.dismiss();
                        // An authorization error while a Facebook token is cached logs the SDK
                        // out, clearing that token before the next attempt.
                        if (error instanceof FacebookAuthorizationException) {
                            if (AccessToken.getCurrentAccessToken() != null) {
                                LoginManager.getInstance().logOut();
                            }
                        }
                        new MaterialDialog.Builder(getActivity())
                                .title(R.string.attention)
                                .content(error.getMessage())
                                .positiveText(R.string.positive)
                                .show();
                    }
                });
    }

    /*
     * End Facebook login
     */
    private void setupButtons() {

        // Both the privacy and the cookies text open app_privacy_url in InAppBrowserActivity,
        // which receives it under the "url" extra.
        txtPrivacy.setOnClickListener(v -> {
            String appPrivacyUrl = getString(R.string.app_privacy_url);

            Intent intent = new Intent(getContext(), InAppBrowserActivity.class);
            intent.putExtra("url", appPrivacyUrl);
            startActivity(intent);
        });

        txtCookies.setOnClickListener(v -> {
            String appPrivacyUrl = getString(R.string.app_privacy_url);

            Intent intent = new Intent(getContext(), InAppBrowserActivity.class);
            intent.putExtra("url", appPrivacyUrl);
            startActivity(intent);
        });

        // The dialog is shown before the Google intent is launched, so it is still up when the
        // result returns to onActivityResult.
        btnGoogleSignIn.setOnClickListener(v -> {
            prog.setMessage(getString(R.string.sign_in));
            prog.show();
            signInGoogle();
            // Both buttons stay disabled while a sign-in runs, and every failure path re-enables
            // them with setButtonsEnabled(true).
            setButtonsEnabled(false);
        });

        btnFBSignIn.setOnClickListener(v -> {
            prog.setMessage(getString(R.string.sign_in));
            prog.show();
            // Passing the fragment makes the Facebook result arrive in this fragment's
            // onActivityResult; public_profile and email are requested, and
            // handleFacebookAccessToken later stops on a Firebase user with no email.
            LoginManager.getInstance()
                    .logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
            setButtonsEnabled(false);
        });

    }

    /**
     * Sets clickable and enabled together on both buttons, so neither can start a second sign-in
     * while one is pending.
     */
    private void setButtonsEnabled(boolean status) {
        btnGoogleSignIn.setClickable(status);
        btnGoogleSignIn.setEnabled(status);

        btnFBSignIn.setClickable(status);
        btnFBSignIn.setEnabled(status);
    }

    /*
     * Google signin
     */

    private void signInGoogle() {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        // Launched from the fragment so the result comes back to this fragment's onActivityResult
        // with RC_SIGN_IN.
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result returned from launching the Intent from GoogleSignInApi.getSignInIntent(...);
        if (requestCode == RC_SIGN_IN) {
            // getResult(ApiException.class) rethrows a failed or cancelled Google sign-in as
            // ApiException, so the catch below handles both and re-enables the buttons.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // Google Sign In was successful, authenticate with Firebase
                GoogleSignInAccount account = task.getResult(ApiException.class);
                firebaseAuthWithGoogle(account);
            } catch (ApiException e) {
                // Google Sign In failed, update UI appropriately
                setButtonsEnabled(true);
                Log.w("ContentValues", "Google sign in failed", e);
                prog.dismiss();
                new MaterialDialog.Builder(getActivity())
                        .title(R.string.attention)
                        .content(e.getMessage())
                        .positiveText(R.string.positive)
                        .show();
            }
        } else {
            // Any other request code is treated as a Facebook result. The buttons are enabled
            // again before the SDK dispatches to the callback, so on a Facebook success they stay
            // enabled while the Firebase sign-in runs behind the progress dialog.
            setButtonsEnabled(true);
            // Pass the activity result to the Facebook SDK
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        auth.getCurrentUser();
    }

    /**
     * Same exchange as the Google path but with the Facebook access token, and the listener is not
     * tied to the activity. A Firebase user with no email shows the fb_auth_cancel message and
     * stops, a success with an email goes to checkExistsUser, and a failure shows the exception
     * message.
     */
    private void handleFacebookAccessToken(AccessToken token) {
        AuthCredential credential = FacebookAuthProvider.getCredential(token.getToken());
        auth.signInWithCredential(credential)
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        if (auth.getCurrentUser().getEmail() == null) {
                            setButtonsEnabled(true);
                            prog.dismiss();
                            new MaterialDialog.Builder(getActivity())
                                    .title(R.string.attention)
                                    .content(R.string.fb_auth_cancel)
                                    .positiveText(R.string.positive)
                                    .show();
                        } else {
                            checkExistsUser();
                        }
                    } else {
                        setButtonsEnabled(true);
                        prog.dismiss();
                        new MaterialDialog.Builder(getActivity())
                                .title(R.string.attention)
                                .content(task.getException().getMessage())
                                .positiveText(R.string.positive)
                                .show();
                    }
                });
    }

    /**
     * App.getContext() is cast to the App application class; updateFcm uses it for its
     * ContentResolver.
     */
    private App getApp() {
        return (App) App.getContext();
    }

    /**
     * Reads users/<uid> once, the same node NicknameStepFragment reads after registering. A record
     * that maps to User is stored as the App's login user and MainActivity replaces the auth
     * activity; no record goes to updateFcm and then the nickname step.
     */
    private void checkExistsUser() {
        fbDatabase.getReference("users")
                .child(auth.getUid())
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        User dbUser = dataSnapshot.getValue(User.class);

                        if (dbUser != null) {
                            prog.dismiss();
                            ((App) App.getContext()).setLoginUser(dbUser);
                            Intent intent = new Intent(getActivity(), MainActivity.class);
                            startActivity(intent);
                            // Finishing the auth activity keeps the back button from returning to
                            // the sign-in screen.
                            getActivity().finish();
                        } else {
                            // The dialog is dismissed before updateFcm, so none is shown while the
                            // token is fetched and written.
                            prog.dismiss();
                            updateFcm();
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        setButtonsEnabled(true);
                        prog.dismiss();
                        new MaterialDialog.Builder(getActivity())
                                .title(R.string.attention)
                                .content(databaseError.getMessage())
                                .positiveText(R.string.positive)
                                .show();
                    }
                });
    }

    /**
     * Stores this device's messaging token under usersConfigurations/<uid>/fcmTokens/<ANDROID_ID>
     * as an fcmToken child, so each device of a user keeps its own entry. The write starts only
     * once the instance-id request has returned the token. Both the write callback and the failure
     * listener re-enable the buttons; only a write without error moves on to the nickname step.
     */
    private void updateFcm() {

        String android_id = Settings.Secure.getString(getApp().getContentResolver(),
                Settings.Secure.ANDROID_ID);

        DatabaseReference db = FirebaseDatabase.getInstance().getReference().child("usersConfigurations");

        DatabaseReference tokens = db.child(auth.getUid()).child("fcmTokens").child(android_id);

        // updateChildren sets only the fcmToken child under the device entry and leaves any other
        // keys there in place.
        Map token = new HashMap<String, String>();

        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(instanceIdResult -> {
                    token.put("fcmToken", instanceIdResult.getToken());

                    tokens.updateChildren(token, (databaseError, databaseReference) -> {
                        setButtonsEnabled(true);

                        if (databaseError != null) {
                            new MaterialDialog.Builder(getActivity())
                                    .title(R.string.attention)
                                    .content(databaseError.getMessage())
                                    .positiveText(R.string.positive)
                                    .show();
                        } else {
                            UserAuthActivity activity = (UserAuthActivity) getActivity();
                            activity.addFragment(new NicknameStepFragment());
                        }
                    });
                })
                .addOnFailureListener(e -> {
                    setButtonsEnabled(true);
                    new MaterialDialog.Builder(getActivity())
                            .title(R.string.attention)
                            .content(e.getMessage())
                            .positiveText(R.string.positive)
                            .show();
                });


    }

}
