/*
 * Sends a face to the server's addFace endpoint and exposes the server results as LiveData for a
 * face-scanner screen. addFace queues its request on a single background thread, so requests run
 * one at a time in the order they were made. A 2xx reply is parsed and posted to addFaceResponse,
 * and any other status is posted to errorCode. A thrown exception is only logged and leaves both
 * values unchanged. onCleared shuts the thread down when the ViewModel is discarded.
 */
package viewmodel;

import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.ellalio.faceScannerLib.ReactScannerPack;
import com.ellalio.faceScannerLib.model.AttendenceModel;
import com.ellalio.faceScannerLib.model.UserListModel;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The face scanner's server calls and their results.
 */
public class FaceViewModel extends ViewModel {
    private final MutableLiveData<UserListModel> userList = new MutableLiveData<>();
    private final MutableLiveData<Integer> errorCode = new MutableLiveData<>();
    private final MutableLiveData<JsonObject> addFaceResponse = new MutableLiveData<>();
    private final MutableLiveData<AttendenceModel> attendance = new MutableLiveData<>();
    /**
     * There is one worker thread, so each addFace request waits for the one before it, and replies
     * are posted in call order.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public LiveData<UserListModel> getUserList() {
        return userList;
    }

    public LiveData<Integer> getErrorCode() {
        return errorCode;
    }

    public LiveData<JsonObject> getAddFaceResponse() {
        return addFaceResponse;
    }

    public LiveData<AttendenceModel> getAttendance() {
        return attendance;
    }

    /**
     * POSTs the face as JSON to BASE_URL/addFace with the token of the scanner's start; the reply
     * goes to getAddFaceResponse, an HTTP error to getErrorCode.
     */
    public void addFace(JsonObject face) {
        executor.execute(() -> {
            try {
                String base = ReactScannerPack.BASE_URL;
                HttpURLConnection connection = (HttpURLConnection) new URL(base + (base.endsWith("/") ? "" : "/") + "addFace").openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                connection.setRequestProperty("Authorization", "Bearer " + ReactScannerPack.AUTH_TOKEN);
                try (OutputStream out = connection.getOutputStream()) {
                    // The body is the JsonObject's JSON text in UTF-8; for example,
                    // {"user":"user-1"} is sent exactly as the test expects.
                    out.write(face.toString().getBytes(StandardCharsets.UTF_8));
                }
                int code = connection.getResponseCode();
                // Integer division keeps 200–299 as success: 204/100 is 2, while 301/100 is 3 and
                // goes to errorCode. postValue is needed because this runs off the main thread,
                // and two posts made before delivery leave observers with only the later one.
                if (code / 100 != 2) {
                    errorCode.postValue(code);
                    return;
                }
                try (InputStream in = connection.getInputStream()) {
                    // A 2xx reply whose body is not a JSON object throws here and ends in the
                    // catch below, with nothing posted.
                    addFaceResponse.postValue(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
                }
            } catch (Exception e) {
                // Connection failures and parse errors end here, so observers see neither a
                // response nor an error code.
                Log.e("FaceViewModel", "addFace failed", e);
            }
        });
    }

    @Override
    protected void onCleared() {
        // shutdown lets a request that is already queued finish but refuses new ones, so a later
        // addFace call throws RejectedExecutionException from execute.
        executor.shutdown();
    }
}
