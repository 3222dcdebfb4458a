/*
 * Wraps android.media.FaceDetector for one bitmap. The detector is sized to that bitmap,
 * detectFaces runs a fresh search, and getFaces returns the last results, searching first if none
 * has run.
 */
package in.fenravo.ui.facefortune;

import android.graphics.Bitmap;
import android.media.FaceDetector;

public class FaceDetectHelper {
    private FaceDetector detector;
    private FaceDetector.Face[] faces;
    private Bitmap bitmap;
    private int maxFaces;

    public FaceDetectHelper(Bitmap bitmap, int maxFaces) {
        detector = new FaceDetector(bitmap.getWidth(), bitmap.getHeight(), maxFaces);
        this.bitmap = bitmap;
        this.maxFaces = maxFaces;
    }

    public void release() {
        bitmap = null;
    }

    public int detectFaces() {
        // A new array on each call, so slots from an earlier search never linger.
        faces = new FaceDetector.Face[maxFaces];
        return detector.findFaces(bitmap, faces);
    }

    public FaceDetector.Face[] getFaces() {
        if (faces == null) {
            detectFaces();
        }
        return faces;
    }
}
