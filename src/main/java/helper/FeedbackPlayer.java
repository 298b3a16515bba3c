/*
 * Wraps one ToneGenerator on the notification stream at full volume and plays the acknowledge tone
 * for success or the negative-acknowledge tone for an error, each for 200 ms.
 */
package helper;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;

/**
 * Plays a short system tone for a success or an error.
 */
public class FeedbackPlayer {
    private static final int DURATION_MS = 200;

    private final ToneGenerator toneGenerator;

    public FeedbackPlayer(Context context) {
        toneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);
    }

    public void playSuccess() {
        toneGenerator.startTone(ToneGenerator.TONE_PROP_ACK, DURATION_MS);
    }

    public void playError() {
        toneGenerator.startTone(ToneGenerator.TONE_PROP_NACK, DURATION_MS);
    }
}
