/*
 * Collects a nickname and birthday for the signed-in Firebase user and registers them through
 * RestService. Typing schedules checkNickname through a shared Handler; the server's answer sets
 * isNicknameOk, stores the accepted text in nickname and shows a check or cancel mark beside the
 * field. Continue goes through validateFields, which does nothing until a nickname is accepted,
 * then setNickname checks the age and setBirthDay sends registerUser. After the server reports
 * success, users/<uid> is read once and, when the record is there, it becomes the App's login user
 * and MainActivity replaces this screen.
 */
package greyhound.xh.m.ui.signIn;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import es.dmoral.toasty.Toasty;

import greyhound.xh.m.Application.App;
import greyhound.xh.m.MainActivity;
import greyhound.xh.m.Models.SrvMsg;
import greyhound.xh.m.Models.User;
import greyhound.xh.m.Network.RestService;
import greyhound.xh.m.R;

import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A simple {@link Fragment} subclass.
 */
public class NicknameStepFragment extends Fragment {

    //layout default
    private View view;
    public String title = "";
    private FirebaseAuth auth;
    /**
     * True only after a server check accepted the current text; any edit, a new check or a failed
     * request resets it, and validateFields acts only while it is true.
     */
    private boolean isNicknameOk = false;
    private boolean hasNickName = false;
    /**
     * The text the server accepted, copied at acceptance; setNickname sends this value, not
     * whatever the field holds later.
     */
    String nickname = "";
    /**
     * Created on the first text of six or more characters and reused, so one queue holds the
     * single pending check.
     */
    Handler handler = null;
    DatePicker birthdayDatepicker;

    //views
    private EditText txtNickname;
    private ImageView imgCheckNickname;
    private ProgressBar progCheckNickname;
    private ProgressDialog prog;
    private FirebaseDatabase fbDatabase;
    Button buttonContinue;

    public NicknameStepFragment() {
        // Required empty public constructor
    }

    /**
     * This is the second sign-in step for a signed-in Firebase user. It checks the nickname with
     * the server while it is typed, then registers the user with a birthday at least 18 years
     * before today.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /*
         *Views
         */
        view = inflater.inflate(R.layout.fragment_nickname_step, container, false);

        txtNickname = view.findViewById(R.id.nickname);
        imgCheckNickname = view.findViewById(R.id.imgCheckNickname);
        progCheckNickname = view.findViewById(R.id.progCheckNickname);
        birthdayDatepicker = view.findViewById(R.id.birthday);

        /*
         * Firebase
         */
        auth = FirebaseAuth.getInstance();

        // Shown only while registerUser runs; the user cannot dismiss it.
        prog = new ProgressDialog(getActivity());
        prog.setIndeterminate(true);
        prog.setCancelable(false);
        prog.setCanceledOnTouchOutside(false);

        fbDatabase = FirebaseDatabase.getInstance();

        /*
         * End firebase
         */

        buttonContinue = view.findViewById(R.id.btn_continue);
        buttonContinue.setOnClickListener(v -> validateFields());

        txtNickname.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence cs, int start, int before, int count) {
                // Any change drops an earlier acceptance until the new text is checked.
                isNicknameOk = false;
                // Debounce the server-side nickname check while the user types
                if (cs.length() >= 6) {
                    // Each qualifying edit clears every queued callback and posts a fresh check
                    // 3000 ms out, so only the last edit of a burst sends a request. Typing a
                    // sixth character and a seventh one second later cancels the first post; the
                    // check runs three seconds after the seventh, four after the sixth.
                    if (handler == null) {
                        handler = new Handler();
                        handler.postDelayed(() -> checkNickname(), 3000);
                    } else {
                        handler.removeCallbacksAndMessages(null);
                        handler.postDelayed(() -> checkNickname(), 3000);
                    }
                } else {
                    // Below 6 characters the pending check is cancelled and the spinner and mark
                    // are hidden.
                    if (handler != null) {
                        handler.removeCallbacksAndMessages(null);
                    }
                    progCheckNickname.setVisibility(View.GONE);
                    imgCheckNickname.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        return view;
    }

    /**
     * Locks or unlocks the nickname field, the Continue button and the date picker together while
     * registration runs.
     */
    private void setButtonsEnabled(boolean enable) {
        txtNickname.setEnabled(enable);
        buttonContinue.setClickable(enable);
        buttonContinue.setEnabled(enable);
        birthdayDatepicker.setClickable(enable);
        birthdayDatepicker.setEnabled(enable);
    }

    /**
     * A tap before the nickname is accepted, or while a check is pending, does nothing and gives
     * no message.
     */
    private void validateFields() {
        if (isNicknameOk) {
            setNickname();
        }
    }

    /**
     * Builds the fragment with an empty argument Bundle; nothing here reads arguments.
     */
    public static NicknameStepFragment newInstance() {
        NicknameStepFragment fragment = new NicknameStepFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Runs on the main thread from the Handler. It reads the field at call time, clears the
     * earlier result and disables the field so the text cannot change while the server decides;
     * both callbacks re-enable it. The request carries the user's Firebase uid along with the
     * text.
     */
    public void checkNickname() {
        progCheckNickname.setVisibility(View.VISIBLE);
        isNicknameOk = false;
        imgCheckNickname.setVisibility(View.GONE);
        txtNickname.setEnabled(false);

        RestService.getApiService().validateNickname(auth.getUid(), txtNickname.getText().toString())
                .enqueue(new Callback<SrvMsg>() {
                    @Override
                    public void onResponse(Call<SrvMsg> call, Response<SrvMsg> response) {
                        progCheckNickname.setVisibility(View.GONE);
                        txtNickname.setEnabled(true);

                        try {
                            // An error status shows the cancel mark; isNicknameOk was already
                            // cleared when the check began.
                            if (!response.isSuccessful()) {
                                imgCheckNickname.setVisibility(View.VISIBLE);
                                imgCheckNickname.setImageDrawable(ContextCompat
                                        .getDrawable(getActivity(), R.drawable.ic_cancel));
                                return;
                            }

                            // Only a 2xx reply whose body has success set accepts the nickname; a
                            // null body or success false counts as rejected.
                            if (response.body() != null && response.body().success) {
                                imgCheckNickname.setVisibility(View.VISIBLE);
                                imgCheckNickname.setImageDrawable(ContextCompat
                                        .getDrawable(getActivity(), R.drawable.ic_check));

                                nickname = txtNickname.getText().toString();
                                isNicknameOk = true;
                            } else {
                                imgCheckNickname.setVisibility(View.VISIBLE);
                                isNicknameOk = false;
                                imgCheckNickname.setImageDrawable(ContextCompat
                                        .getDrawable(getActivity(), R.drawable.ic_cancel));
                            }
                        } catch (NullPointerException e) {
                            // A NullPointerException in this handler is also shown as a rejection,
                            // leaving isNicknameOk false.
                            e.printStackTrace();
                            imgCheckNickname.setVisibility(View.VISIBLE);
                            imgCheckNickname.setImageDrawable(ContextCompat
                                    .getDrawable(getActivity(), R.drawable.ic_cancel));
                        }
                    }

                    @Override
                    public void onFailure(Call<SrvMsg> call, Throwable t) {
                        // A network or conversion failure hides the spinner but shows no mark and
                        // no message; editing the text schedules another check.
                        progCheckNickname.setVisibility(View.GONE);
                        txtNickname.setEnabled(true);
                        isNicknameOk = false;
                        if (t.getMessage() != null) {
                            t.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Reached only from validateFields once a nickname is accepted. The birthday comes from the
     * date picker and must lie at least 18 years back, counted from midnight of the chosen day;
     * otherwise a dialog refuses and nothing is sent.
     */
    private void setNickname() {
        if (hasNickName) {
            startActivity(new Intent(getActivity(), MainActivity.class));
            getActivity().finish();
            return;
        }

        Date currentTime = Calendar.getInstance().getTime();

        // DatePicker months run from 0, so month is the calendar month (1 to 12) for the string
        // and month - 1 turns it back for getDate. Picking the 15th of March gives getMonth() 2,
        // month 3, a string ending in -3-15 and getDate(year, 2, 15).
        int day = birthdayDatepicker.getDayOfMonth();
        int month = birthdayDatepicker.getMonth() + 1;
        int year = birthdayDatepicker.getYear();
        Date birthday = getDate(year, month - 1, day);

        // With the birthday at midnight, adding 18 years gives midnight of the 18th birthday;
        // during that day now is later and the check passes, while on the day before it fails.
        Calendar now = Calendar.getInstance();
        now.setTime(currentTime);

        Calendar user = Calendar.getInstance();
        user.setTime(birthday);

        // This passes when the 18th birthday is today or earlier.
        user.add(Calendar.YEAR, 18);
        if (!user.after(now)) {
            // Numbers are joined without zero padding, so the 5th of March reads year-3-5.
            String birthdayStr = year + "-" + month + "-" + day;
            setBirthDay(birthdayStr, nickname);
        } else {
            new MaterialDialog.Builder(getActivity())
                    .content(getString(R.string.not_allowed_age))
                    .positiveText("Ok")
                    .show();
        }
    }

    /**
     * Takes a zero-based month. Starting from the current instant, it overwrites the date fields
     * and zeroes the time, giving midnight of that day in the device's default time zone.
     */
    private static Date getDate(int year, int month, int day) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month);
        cal.set(Calendar.DAY_OF_MONTH, day);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        return cal.getTime();
    }

    /**
     * The blocking dialog is shown and the inputs locked before the request; the failure paths
     * unlock them.
     */
    private void setBirthDay(String birthdayStr, String identification) {
        prog.setMessage(getString(R.string.saving_user));
        prog.show();
        setButtonsEnabled(false);

        // This needs a signed-in Firebase user. Only the path part of the photo URL is sent, and no
        // path for an account without a photo. identification is passed through unchanged;
        // setNickname sends the accepted nickname.
        RestService.getApiService().registerUser(auth.getUid(), auth.getCurrentUser().getDisplayName(),
                auth.getCurrentUser().getEmail(), identification,
                auth.getCurrentUser().getPhotoUrl() != null ? auth.getCurrentUser().getPhotoUrl().getPath() : null,
                birthdayStr)
                .enqueue(new Callback<SrvMsg>() {
                    @Override
                    public void onResponse(Call<SrvMsg> call, Response<SrvMsg> response) {
                        prog.dismiss();

                        try {

                            if (!response.isSuccessful()) {
                                setButtonsEnabled(true);
                                // An error status has no body; the server's message is in the error body.
                                Toasty.error(getActivity(), new Gson().fromJson(response.errorBody().charStream(),
                                        SrvMsg.class).msg, Toast.LENGTH_LONG).show();
                                return;
                            }

                            // Success needs a body with success set; the profile itself is then
                            // read from the database, not from the reply.
                            SrvMsg srvMsg = response.body();
                            if (srvMsg != null && srvMsg.success) {

                                // A single read of users/<uid>, the node LoginFragment checks;
                                // when it maps to a User, that user is stored on App, a success
                                // toast shows and MainActivity replaces the auth activity.
                                fbDatabase.getReference("users").child(auth.getUid())
                                        .addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(DataSnapshot dataSnapshot) {
                                                User dbUser = dataSnapshot.getValue(User.class);

                                                if (dbUser != null) {
                                                    ((App) App.getContext()).setLoginUser(dbUser);
                                                    Toasty.success(getContext(), "Success!").show();
                                                    startActivity(new Intent(getActivity(), MainActivity.class));
                                                    getActivity().finish();
                                                }
                                            }

                                            @Override
                                            public void onCancelled(DatabaseError databaseError) {
                                                // A cancelled read unlocks the inputs and shows the
                                                // database error; the server registration has
                                                // already succeeded by this point.
                                                setButtonsEnabled(true);
                                                Toasty.error(getActivity(), databaseError.getMessage(), Toast.LENGTH_LONG).show();
                                            }
                                        });

                            } else {
                                // The server refused the registration; its message is shown in a
                                // dialog and the inputs are unlocked for another try.
                                setButtonsEnabled(true);

                                new MaterialDialog.Builder(getActivity())
                                        .content(srvMsg.getMsg())
                                        .positiveText("Ok")
                                        .show();
                            }
                        } catch (NullPointerException | JsonParseException e) {
                            // Catches a missing error body, error JSON that Gson cannot parse, and
                            // a null success body reaching the dialog branch; each unlocks the
                            // inputs and toasts the exception message.
                            setButtonsEnabled(true);
                            Toasty.error(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<SrvMsg> call, Throwable t) {
                        // The dialog is dismissed and the inputs unlocked even when the throwable
                        // has no message, in which case no toast appears.
                        prog.dismiss();
                        setButtonsEnabled(true);
                        if (t.getMessage() != null) {
                            Toasty.error(getActivity(), t.getMessage(), Toast.LENGTH_LONG).show();
                            t.printStackTrace();
                        }
                    }
                });
    }

    private static String getRandomString(int i) {
        Random random = new Random();
        final String ABC = "0123456789qwertyuiopasdfghjklzxcvbnm";
        StringBuilder builder = new StringBuilder(i);
        for (int ndx = 0; ndx < i; ++ndx) {
            builder.append(ABC.charAt(random.nextInt(ABC.length())));
        }
        return builder.toString();
    }
}
