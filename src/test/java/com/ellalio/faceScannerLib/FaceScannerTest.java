/*
 * Drives the face scanner end to end under Robolectric through the example.Host harness. Each test
 * starts the scanner with a name and a stored face, feeds DetectorActivity synthetic camera frames
 * or a picked image, and reads the result the harness captures. The stored face is built by
 * Host.faceInfo from the same SKIN and EYES colours used to draw frames, so frames drawn in those
 * colours are the matching case and other colours are the mismatch case. Other tests cover the
 * start intent, refusal of bad start data, the offline banner, the addFace POST against a local
 * HTTP server, the detection timeout and the back arrow.
 */
package com.ellalio.faceScannerLib;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.ellalio.faceScannerLib.ui.DetectorActivity;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import example.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FaceScannerTest {
    private static final int SKIN = Color.rgb(230, 180, 140);
    private static final int EYES = Color.rgb(60, 40, 30);

    private final Host host = new Host();
    /**
     * The default startScanner overload and message() share this result, and tests that need a
     * separate outcome pass their own Result instead.
     */
    private final Host.Result result = new Host.Result();

    private Intent startScanner(String fullName, String faceInfo) throws Exception {
        return startScanner(fullName, faceInfo, result);
    }

    /**
     * Adds a front camera to the host before each start; the returned Intent is the one the module
     * launched.
     */
    private Intent startScanner(String fullName, String faceInfo, Host.Result result) throws Exception {
        Host.addFrontCamera();
        return host.startScanner(fullName, faceInfo, result);
    }

    private DetectorActivity scanner() throws Exception {
        // Builds the classifier from the test assets so Host.faceInfo can compute the registered
        // face. setup() then takes DetectorActivity through create, start and resume.
        classifier.FaceClassifier model = classifier.FaceClassifierModel.create(
                RuntimeEnvironment.getApplication().getAssets(), "mobile_face_net.tflite", "labelmap.txt", 112, false);
        Intent intent = startScanner("Ada Lovelace", Host.faceInfo(model, SKIN, EYES));
        return Robolectric.buildActivity(DetectorActivity.class, intent).setup().get();
    }

    private String message() throws Exception {
        // Blocks until the result is settled and reads the map's "message" entry.
        Object value = Host.await(result);
        return String.valueOf(((Map<?, ?>) value).get("message"));
    }

    @Test
    public void startOpensTheScannerWithTheOptions() throws Exception {
        Intent intent = startScanner("Ada Lovelace", "face");
        assertEquals(DetectorActivity.class.getName(), intent.getComponent().getClassName());
        // user-1, "secret" and the base URL are not among this call's arguments, so they come from
        // the options Host passes at start.
        assertEquals("user-1", intent.getStringExtra("userId"));
        assertEquals("face", intent.getStringExtra("faceInfo"));
        assertEquals("Ada Lovelace", intent.getStringExtra("fullName"));
        assertEquals("secret", ReactScannerPack.AUTH_TOKEN);
        assertEquals("http://127.0.0.1:1/api", ReactScannerPack.BASE_URL);

        Host.Result noActivity = new Host.Result();
        // With no current activity the start is rejected with ACTIVITY_NOT_FOUND, and no scanner
        // is launched.
        host.context.setCurrentActivity(null);
        host.startScanner("Ada Lovelace", "face", noActivity);
        assertEquals("rejected ACTIVITY_NOT_FOUND", noActivity.value);
    }

    @Test
    public void theRegisteredFaceMatches() throws Exception {
        DetectorActivity scanner = scanner();
        // One matching frame is enough to settle the result as a success, with data over 100
        // characters long, and to finish the scanner.
        Host.feed(scanner, Host.frame(SKIN, EYES));
        Map<?, ?> value = (Map<?, ?>) Host.await(result);
        assertEquals(true, value.get("success"));
        assertTrue(((String) value.get("data")).length() > 100);
        assertTrue(scanner.isFinishing());
    }

    @Test
    public void anotherFaceIsReportedAfterRepeatedMismatches() throws Exception {
        DetectorActivity scanner = scanner();
        // The result must stay unset through the first five mismatching frames, and only after the
        // sixth does "FACE NOT MATCH" arrive.
        for (int i = 0; i < 6; i++) {
            assertEquals(null, result.value);
            Host.feed(scanner, Host.frame(Color.rgb(90, 60, 200), Color.YELLOW));
            Host.settle(scanner);
        }
        assertEquals("FACE NOT MATCH", message());
    }

    @Test
    public void badStartDataIsRefused() throws Exception {
        // Each case gives the full name, the face info and the expected refusal message. The last
        // case is a properly serialized list holding a single float, which still fails to load as
        // a face.
        String[][] cases = {{"", "face", "Name is Empty"}, {"Ada", "", "Your Face is not register."},
                {"Ada", "not a face", "Fail to load your face."},
                {"Ada", DetectorActivity.serializeToBase64(new java.util.ArrayList<>(List.of(0.5f))), "Fail to load your face."}};
        for (String[] refusal : cases) {
            Host.Result refused = new Host.Result();
            Intent intent = startScanner(refusal[0], refusal[1], refused);
            // Only create() is called, so the refusal and finish must already happen during
            // onCreate.
            DetectorActivity scanner = Robolectric.buildActivity(DetectorActivity.class, intent).create().get();
            assertEquals(refusal[2], ((Map<?, ?>) refused.value).get("message"));
            assertTrue(scanner.isFinishing());
        }
    }

    @Test
    public void aPickedImageGoesThroughTheSamePipeline() throws Exception {
        DetectorActivity scanner = scanner();
        Bitmap picked = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picked);
        canvas.drawColor(Color.WHITE);
        // Draws the face in the same colours inside a white 320x240 image and saves it as a PNG
        // for the picker to return.
        Host.drawFace(canvas, new Rect(100, 50, 212, 190), SKIN, EYES);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picked.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        for (int i = 0; i < 6; i++) {
            // Each round starts the picker and hands back RESULT_OK with the file's URI. Six
            // rounds match the six mismatching camera frames needed above.
            scanner.startActivityForResult(pick, DetectorActivity.PICK_IMAGE);
            shadowOf(scanner).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
            Host.settle(scanner);
        }
        // No camera frame came yet, so the face found in the picked image is cropped from an empty frame.
        assertEquals("FACE NOT MATCH", message());
    }

    @Test
    public void lostConnectionShowsTheBanner() throws Exception {
        DetectorActivity scanner = scanner();
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connected = connectivity.getActiveNetworkInfo();
        // Removes the active network and broadcasts the change. Idling the main looper delivers
        // it, so the banner shows, and restoring the network the same way hides it again.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, scanner.findViewById(R.id.internetIssue).getVisibility());
        shadowOf(connectivity).setActiveNetworkInfo(connected);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, scanner.findViewById(R.id.internetIssue).getVisibility());
    }

    @Test
    public void addFacePostsToTheServer() throws Exception {
        List<String> requests = new CopyOnWriteArrayList<>();
        // Port 0 picks any free port. The handler records the method, the Authorization header and
        // the body, and answers 200 to the first request and 500 after that.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/addFace", exchange -> {
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Authorization")
                    + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] reply = "{\"statusCode\":200,\"error\":false}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(requests.size() == 1 ? 200 : 500, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        try {
            // Points the scanner's static BASE_URL and token at this server; addFace appends
            // "/addFace" to match the handler's context path.
            ReactScannerPack.BASE_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/api";
            ReactScannerPack.AUTH_TOKEN = "secret";
            viewmodel.FaceViewModel viewModel = new viewmodel.FaceViewModel();
            JsonObject face = new JsonObject();
            face.addProperty("user", "user-1");
            viewModel.addFace(face);
            // postValue delivers on the main looper, so the loop sleeps and idles it until a value
            // appears, giving up after about 10 seconds (1000 × 10 ms).
            for (int i = 0; i < 1000 && viewModel.getAddFaceResponse().getValue() == null; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(200, viewModel.getAddFaceResponse().getValue().get("statusCode").getAsInt());
            assertEquals("POST Bearer secret {\"user\":\"user-1\"}", requests.get(0));

            // The second request gets a 500, so errorCode receives the status while
            // addFaceResponse keeps the value from the first request.
            viewModel.addFace(face);
            for (int i = 0; i < 1000 && viewModel.getErrorCode().getValue() == null; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(Integer.valueOf(500), viewModel.getErrorCode().getValue());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void noFaceTimesOut() throws Exception {
        DetectorActivity scanner = scanner();
        // Frames filled with colour 0 contain no face. Advancing the main looper by 31 seconds
        // lets the scanner's timeout fire with "TIME OUT TO DETECT".
        Host.feed(scanner, Host.frame(0, 0));
        Host.feed(scanner, Host.frame(0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals("TIME OUT TO DETECT", message());
    }

    @Test
    public void backArrowFinishes() throws Exception {
        DetectorActivity scanner = scanner();
        scanner.findViewById(R.id.backarrow).performClick();
        assertEquals("Finish", message());
    }
}
