// Stand-in for an ML Kit face, under the name the code uses (see ed.d_2): its box, the eyes'
// open probabilities (not computed here: null) and its tracking id.
package ed;

import android.graphics.Rect;

public final class a_2 {
    private final Rect box;
    private final Integer trackingId;

    a_2(Rect box, Integer trackingId) {
        this.box = box;
        this.trackingId = trackingId;
    }

    public Rect a() {
        return box;
    }

    public Float d() {
        return null;
    }

    public Float e() {
        return null;
    }

    public Integer f() {
        return trackingId;
    }

    @Override
    public String toString() {
        return "Face{box=" + box + ", trackingId=" + trackingId + '}';
    }
}
