/*
 * Declares a face classifier that keeps named faces and answers which registered face an image is
 * nearest to, measured by the distance between embeddings. A face is registered with the embedding
 * in its Recognition's extra, the same place recognizeImage puts a new face's embedding when
 * storeExtra is set, so one call's result can be registered as is. Recognition carries the answer:
 * the chosen title, the distance, a location, the owner's user fields and optional colour and
 * crop.
 */
package classifier;

import android.graphics.Bitmap;
import android.graphics.RectF;

import java.util.List;

/**
 * Tells registered faces apart by the distance between face embeddings.
 */
public interface FaceClassifier {

    /** Registers a face whose extra holds its embedding, under the given name. */
    void register(String name, Recognition recognition);

    /**
     * Recognises a face image of the classifier's input size: the nearest registered face with its
     * distance, the embedding as the extra when storeExtra is set.
     */
    List<Recognition> recognizeImage(Bitmap bitmap, boolean storeExtra);

    /** Forgets every registered face. */
    void reset();

    /**
     * Changes the number of threads inference runs on.
     */
    void setNumThreads(int numThreads);

    /**
     * Turns NNAPI acceleration for inference on or off.
     */
    void setUseNnapi(boolean useNnapi);

    /**
     * One answer from the classifier; id, title, distance and the user fields are fixed at
     * construction, the rest can be set afterwards.
     */
    class Recognition {
        private final String id;
        private final String title;
        /**
         * A Float, so a distance may be absent as null.
         */
        private final Float distance;
        private RectF location;
        /** Whom the face belongs to: a user id and a name, empty for a face seen on camera. */
        private final String userId;
        private final String userName;
        private Object extra;
        private Integer color;
        private Bitmap crop;

        public Recognition(String id, String title, Float distance, RectF location, String userId, String userName) {
            this.id = id;
            this.title = title;
            this.distance = distance;
            this.location = location;
            this.userId = userId;
            this.userName = userName;
        }

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public Float getDistance() {
            return distance;
        }

        public RectF getLocation() {
            // Returns a copy, so changing the result leaves the stored rectangle alone;
            // setLocation stores the given object itself.
            return new RectF(location);
        }

        public void setLocation(RectF location) {
            this.location = location;
        }

        public Object getExtra() {
            // An Object, so the caller must know its type; FaceClassifierModel stores a
            // float[1][192] array here.
            return extra;
        }

        public void setExtra(Object extra) {
            this.extra = extra;
        }

        public Integer getColor() {
            return color;
        }

        public void setColor(Integer color) {
            this.color = color;
        }

        public Bitmap getCrop() {
            return crop;
        }

        public void setCrop(Bitmap crop) {
            this.crop = crop;
        }

        @Override
        public String toString() {
            return "Recognition{id=" + id + ", title=" + title + ", distance=" + distance + ", user=" + userId + " " + userName + '}';
        }
    }
}
