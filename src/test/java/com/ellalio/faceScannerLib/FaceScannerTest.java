package com.ellalio.faceScannerLib;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;

import com.ellalio.faceScannerLib.ui.DetectorActivity;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Map;

import example.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FaceScannerTest {
    private static final int SKIN = Color.rgb(230, 180, 140);
    private static final int EYES = Color.rgb(60, 40, 30);

    private final Host host = new Host();
    private final Host.Result result = new Host.Result();

    private Intent startScanner(String fullName, String faceInfo) throws Exception {
        Host.addFrontCamera();
        WritableMap options = Arguments.createMap();
        options.putString("userId", "user-1");
        options.putString("token", "secret");
        options.putString("orgId", "org-1");
        options.putString("faceInfo", faceInfo);
        options.putString("fullName", fullName);
        options.putString("baseUrl", "http://127.0.0.1:1/api");
        host.call("ReactScannerPack", "startReactFaceScanner", options, result);
        return shadowOf(host.activity).getNextStartedActivity();
    }

    private DetectorActivity scanner() throws Exception {
        classifier.FaceClassifier model = classifier.FaceClassifierModel.create(
                RuntimeEnvironment.getApplication().getAssets(), "mobile_face_net.tflite", "labelmap.txt", 112, false);
        Intent intent = startScanner("Ada Lovelace", Host.faceInfo(model, SKIN, EYES));
        return Robolectric.buildActivity(DetectorActivity.class, intent).setup().get();
    }

    private String message() throws Exception {
        Object value = Host.await(result);
        return String.valueOf(((Map<?, ?>) value).get("message"));
    }

    @Test
    public void startOpensTheScannerWithTheOptions() throws Exception {
        Intent intent = startScanner("Ada Lovelace", "face");
        assertEquals(DetectorActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("user-1", intent.getStringExtra("userId"));
        assertEquals("face", intent.getStringExtra("faceInfo"));
        assertEquals("Ada Lovelace", intent.getStringExtra("fullName"));
        assertEquals("secret", ReactScannerPack.AUTH_TOKEN);
        assertEquals("http://127.0.0.1:1/api", ReactScannerPack.BASE_URL);
    }

    @Test
    public void theRegisteredFaceMatches() throws Exception {
        DetectorActivity scanner = scanner();
        Host.feed(scanner, Host.frame(SKIN, EYES));
        Map<?, ?> value = (Map<?, ?>) Host.await(result);
        assertEquals(true, value.get("success"));
        assertTrue(((String) value.get("data")).length() > 100);
        assertTrue(scanner.isFinishing());
    }

    @Test
    public void anotherFaceIsReportedAfterRepeatedMismatches() throws Exception {
        DetectorActivity scanner = scanner();
        for (int i = 0; i < 6; i++) {
            assertEquals(null, result.value);
            Host.feed(scanner, Host.frame(Color.rgb(90, 60, 200), Color.YELLOW));
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertEquals("FACE NOT MATCH", message());
    }

    @Test
    public void noFaceTimesOut() throws Exception {
        DetectorActivity scanner = scanner();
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
