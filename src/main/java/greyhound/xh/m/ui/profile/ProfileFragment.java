/*
 * Builds the profile screen: a vertical list of six menu rows whose taps go to
 * ProfileMenuClickListener, a default avatar, and a credits label updated from events on the
 * shared Otto bus. The bus subscription lasts only from onResume to onPause, so updates reach the
 * label only while the screen is in front and after onCreateView has set the view field they write
 * to. The fragment also holds the root and fcmToken fields that the menu listener fills during
 * sign-out. Helpers convert a loaded bitmap to ARGB_8888 and blur it with RenderScript.
 */
package greyhound.xh.m.ui.profile;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import greyhound.xh.m.Adapters.ProfileAdapter;
import greyhound.xh.m.Application.App;
import greyhound.xh.m.Events.UserProfileEvent;
import greyhound.xh.m.Events.userCreditsEvent;
import greyhound.xh.m.Helpers.RecyclerItemClickListener;
import greyhound.xh.m.Models.ProfileMenuModel;
import greyhound.xh.m.Models.User;
import greyhound.xh.m.Models.player;
import greyhound.xh.m.Network.BusProvider;
import greyhound.xh.m.R;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ProfileFragment extends Fragment {
    View view;
    private User user;
    private ImageView imgProfilePhoto;

    private String mCurrentPhotoPath = "";
    /**
     * Set by ProfileMenuClickListener when sign-out is confirmed, to the
     * usersConfigurations/<uid>/fcmTokens node that LogoutListener reads once; root is set in the
     * same step.
     */
    Query fcmToken;
    DatabaseReference root;

    public ProfileFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        view = inflater.inflate(R.layout.user_profil, container, false);

        user=((App) App.getContext()).getLoginUser();
        ScrollView scrollView = view.findViewById(R.id.mainScrollProfile);
        imgProfilePhoto = view.findViewById(R.id.profile_image);
        List<ProfileMenuModel> profLst = new ArrayList<>();

        // Row order sets each row's adapter position, and ProfileMenuClickListener dispatches on
        // the tapped position using the Constants.FragmentPositionProfile values, so adding or
        // reordering rows means keeping those constants in step.
        profLst.add(new ProfileMenuModel("2", getString(R.string.language_settings), new player(), "1", "2", R.drawable.ic_icon_language));
        profLst.add(new ProfileMenuModel("3", getString(R.string.legal), new player(), "1", "2", R.drawable.profile_rules));
        profLst.add(new ProfileMenuModel("4", getString(R.string.notifications), new player(), "1", "2", R.drawable.profile_notification));
        profLst.add(new ProfileMenuModel("5", getString(R.string.sounds_settings), new player(), "1", "2", R.drawable.ic_icon_level));
        profLst.add(new ProfileMenuModel("6", getString(R.string.send_feedback), new player(), "1", "2", R.drawable.profile_feedback));
        profLst.add(new ProfileMenuModel("7", getString(R.string.btn_sign_out), new player(), "1", "5", R.drawable.ic_prof_sign_out));

        RecyclerView rclProfile = view.findViewById(R.id.lst_profile);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);

        rclProfile.setLayoutManager(layoutManager);
        rclProfile.setItemAnimator(new DefaultItemAnimator());
        ProfileAdapter adapterProf = new ProfileAdapter(getContext());
        adapterProf.setData(profLst);
        rclProfile.setAdapter(adapterProf);
        imgProfilePhoto.setImageResource(R.drawable.avatar);
        updateCover();

        // Keep the list from taking focus so the ScrollView does not jump to it
        rclProfile.setFocusable(false);
        // RecyclerItemClickListener resolves each tap to a position and passes it to a listener
        // bound to this fragment, which supplies its activity, strings and the sign-out fields.
        rclProfile.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), rclProfile, new ProfileMenuClickListener(this)));

        // Scrolls the page back to its top 600 ms after the view is built, so it opens at the top
        // even if something moved it during layout.
        scrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_UP);
            }
        }, 600);
        return view;
    }

    /**
     * Casts the application context to App; ProfileMenuClickListener uses this to reach the
     * logged-in user during sign-out.
     */
    final App getApp() {
        return (App) App.getContext();
    }

    private void updateCover() {
    }

    /**
     * On success, shows the bitmap in the profile image and passes it to the blur with radius 10;
     * on failure, and before loading, it does nothing, so the avatar set in onCreateView stays.
     */
    private Target target = new Target() {
        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
        }

        @Override
        public void onBitmapLoaded(Bitmap b, Picasso.LoadedFrom from) {
            imgProfilePhoto.setImageBitmap(b);
            blurRenderScript(b, 10);
        }

        @Override
        public void onPrepareLoad(Drawable d) {
        }
    };

    /**
     * Converts the input to ARGB_8888 first because the blur kernel is built for Element.U8_4,
     * four bytes per pixel. If the conversion throws, the original bitmap is used. Each call
     * creates its own RenderScript context and destroys it only after the output has been copied
     * into the same-sized bitmap that is returned.
     */
    private Bitmap blurRenderScript(Bitmap smallBitmap, int radius) {
        try {
            smallBitmap = RGB565toARGB888(smallBitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Bitmap bitmap = Bitmap.createBitmap(
                smallBitmap.getWidth(), smallBitmap.getHeight(),
                Bitmap.Config.ARGB_8888);

        RenderScript renderScript = RenderScript.create(getContext());

        Allocation blurInput = Allocation.createFromBitmap(renderScript, smallBitmap);
        Allocation blurOutput = Allocation.createFromBitmap(renderScript, bitmap);

        ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(renderScript,
                Element.U8_4(renderScript));
        blur.setInput(blurInput);
        blur.setRadius(radius); // radius must be 0 < r <= 25
        blur.forEach(blurOutput);

        blurOutput.copyTo(bitmap);
        renderScript.destroy();

        return bitmap;

    }

    /**
     * getPixels yields packed ARGB ints whatever the source config, so writing them into a new
     * ARGB_8888 bitmap keeps the image at 32 bits per pixel. The buffer holds width × height ints;
     * for example, 200 × 150 needs 30,000 ints, or 120,000 bytes. The source bitmap is left as it
     * is.
     */
    private Bitmap RGB565toARGB888(Bitmap img) throws Exception {
        int numPixels = img.getWidth() * img.getHeight();
        int[] pixels = new int[numPixels];

        //Get pixels.  Each int is the color values for one pixel.
        img.getPixels(pixels, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());

        //Create a Bitmap of the appropriate format.
        Bitmap result = Bitmap.createBitmap(img.getWidth(), img.getHeight(), Bitmap.Config.ARGB_8888);

        //Set RGB pixels.
        result.setPixels(pixels, 0, result.getWidth(), 0, 0, result.getWidth(), result.getHeight());
        return result;
    }


    /**
     * When the resolver returns no cursor, or one without a row or a data column, the URI's own
     * path is used. The cursor is closed only on the query branch.
     */
    private String getRealPathFromURI(Uri contentUri) {
        String path = null;
        Cursor cursor = getActivity().getContentResolver().query(contentUri, null, null, null, null);
        if (cursor == null) {
            path = contentUri.getPath();
        } else {
            int column_index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
            path = cursor.moveToFirst() && column_index >= 0 ? cursor.getString(column_index) : contentUri.getPath();
            cursor.close();
        }
        return path;
    }

    /**
     * Only a successful pick (code 2) that carries data resolves a path. Every other result shows
     * the no-image toast, except a successful photo (code 1). For example, code 2 with RESULT_OK
     * but null data falls through, and since 2 is not 1 the toast appears.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        final int REQUEST_TAKE_PHOTO = 1;
        final int RESULT_LOAD_IMAGE = 2;

        if (resultCode == Activity.RESULT_OK && requestCode == RESULT_LOAD_IMAGE && data != null) {
            new File(getRealPathFromURI(data.getData()));
        }
        else if (resultCode != Activity.RESULT_OK || requestCode != REQUEST_TAKE_PHOTO) {
            Toast.makeText(getActivity(), R.string.no_picked_image, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so the @Subscribe methods below run only while
        // the fragment is resumed.
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();

        return super.onOptionsItemSelected(item);
    }


    /**
     * The (int) cast drops any fraction before grouping; for example, 1234567.8 becomes 1234567
     * and prints as 1,234,567. The label is left unchanged when the event has no server response.
     */
    @Subscribe
    public void onUserProfileEvent(UserProfileEvent event) {
        if (event.getServerResponse() != null) {
            DecimalFormat formatter = new DecimalFormat("#,###");

            String formattedCredits = formatter.format((double) (int) event.getServerResponse().getCredits());
            // Where the locale groups digits with a non-breaking space, as in "1 234 567", the
            // separator is replaced so the label reads with commas.
            formattedCredits = formattedCredits.replace("\u00a0", ",");

            ((TextView) view.findViewById(R.id.txt_user_credits)).setText(formattedCredits);
        }
    }

    /**
     * Uses the same pattern and comma replacement as onUserProfileEvent, applied to the event's
     * value without the int cast, and skipped only when the event is null.
     */
    @Subscribe
    public void onCreditsChange(userCreditsEvent event) {
        if (event != null) {
            DecimalFormat formatter = new DecimalFormat("#,###");

            String formattedCredits = formatter.format(event.getServerResponse());
            formattedCredits = formattedCredits.replace("\u00a0", ",");

            ((TextView) view.findViewById(R.id.txt_user_credits)).setText(formattedCredits);
        }
    }
}
