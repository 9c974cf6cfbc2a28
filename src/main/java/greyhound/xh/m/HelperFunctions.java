/*
 * Provides static Android helpers: saving a video's thumbnail as a JPEG in the public Pictures
 * folder, formatting and reading Unix timestamps in seconds, a rounded base-2 logarithm, and
 * adjusting a dialog's window or the soft keyboard. The helpers share no state. The two time
 * helpers both work in seconds, so the value from getCurrentTimeInTimestamp can be passed straight
 * to DateFunctions.getFullTimeStampDate.
 */
package greyhound.xh.m;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Environment;
import android.provider.MediaStore.Video.Thumbnails;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class HelperFunctions {

    /**
     * Returns null and writes nothing when no thumbnail can be built. Otherwise it returns the
     * absolute path of the written file. fileName is used as given, with no extension added, so
     * "clip.jpg" becomes something like <Pictures>/clip.jpg. An existing file of that name is
     * truncated and overwritten. An IOException from opening, writing or closing propagates to the
     * caller.
     */
    public static String createThumbnailOfVideo(String filePath, String fileName) throws IOException {
        Bitmap bitmap = null;
        File f;
        FileOutputStream fos;
        Log.e("taken", "image");
        bitmap = ThumbnailUtils.createVideoThumbnail(filePath,
                Thumbnails.FULL_SCREEN_KIND);
        String sImgPath = null;
        if (bitmap != null) {

            sImgPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator + fileName;

            f = new File(sImgPath);
            fos = new FileOutputStream(f);
            try {
                // Encodes as JPEG at quality 75 of 100. The finally block closes the stream even
                // if compress or flush throws.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 75, fos);
                fos.flush();
            } finally {
                fos.close();
            }
        }
        return sImgPath;
    }


    public static class DateFunctions {

        public static final String dateFormat = "dd MMM yyyy";

        @SuppressLint("SimpleDateFormat")
        public static String getFullTimeStampDate(Long timestamp) {
            Date date = new Date(timestamp * 1000L); // *1000 is to convert seconds to milliseconds
            SimpleDateFormat dateFormatter = new SimpleDateFormat(dateFormat); // the format of your date
            SimpleDateFormat timeFormatter = new SimpleDateFormat("HH:mm:ss"); // the format of your time
            return String.format("%s at %s", dateFormatter.format(date), timeFormatter.format(date));
        }


    }


    /**
     * Divides natural logs and rounds half-up to a whole number, returned as text. Examples: 8
     * gives "3", 6 (2.585) gives "3", 1 gives "0". An input of 0 yields "-Infinity" and a negative
     * input yields "NaN".
     */
    public static String log2(int x) {
        return String.format("%.0f", Math.log(x) / Math.log(2));
    }

    public static long getCurrentTimeInTimestamp() {
        // Truncates milliseconds to whole seconds, so 1700000000999 ms becomes 1700000000.
        return TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
    }

    /**
     * Centres the window and clears the dim-behind flag so content behind is not darkened. The
     * modified attributes must be written back with setAttributes before the layout is widened to
     * match the parent in both directions.
     */
    public static void makeDialogFullScreen(Dialog dialog) {
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        wlp.gravity = Gravity.CENTER;
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(wlp);
        dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }


    public static void hideKeyboard(Activity activity) {
        // Setting the input mode first keeps the keyboard hidden for this window even when no view
        // has focus. In that case it is the only step taken.
        activity.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Check if no view has focus:
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(),
                    0);
        }
    }
}
