/*
 * Holds the face scanner's shared state in one eagerly created instance whose public mutable
 * fields every screen reads and writes through getInstance(). It also offers stateless helpers for
 * connectivity, time formatting and bitmap encoding.
 */
package helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;

import com.ellalio.faceScannerLib.model.UserRow;

import java.io.ByteArrayOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import classifier.FaceClassifier;

/**
 * The face scanner's state shared across its screens, and small helpers they use.
 */
public class AppState {
    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static final AppState INSTANCE = new AppState();

    public boolean isAttendence;
    public boolean isAttend;
    public FaceClassifier detector;
    public final List<UserRow> mainList = new ArrayList<>();
    public UserRow clickedData;

    private AppState() {
    }

    public static AppState getInstance() {
        return INSTANCE;
    }

    @SuppressWarnings("deprecation")
    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service or no active network both count as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** A server time such as 2024-05-01T09:30:00.000Z as local "hh:mm a"; other text as it is. */
    public String formatTime(String time) {
        SimpleDateFormat server = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        // The trailing Z is matched as literal text, so the zone is set to UTC here; the output
        // uses the device's default zone, so 09:30:00.000Z shows as 11:30 AM at UTC+2.
        server.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return new SimpleDateFormat("hh:mm a", Locale.US).format(server.parse(time));
        } catch (ParseException e) {
            // Text that does not begin with this pattern comes back unchanged.
            return time;
        }
    }

    /** The bitmap as a PNG in Base64, without line breaks. */
    public String bitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 is ignored.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
    }
}
