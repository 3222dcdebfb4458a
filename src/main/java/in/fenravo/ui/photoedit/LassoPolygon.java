/*
 * Copies a list of points into parallel x and y arrays and answers whether a coordinate lies
 * inside the polygon they outline, by the even-odd rule.
 */
package in.fenravo.ui.photoedit;

import android.graphics.PointF;
import android.util.Log;

import java.util.List;

public class LassoPolygon {
    private int pointCount;
    private float[] xs;
    private float[] ys;

    public LassoPolygon(List<PointF> points) {
        pointCount = points.size();
        xs = new float[pointCount];
        ys = new float[pointCount];
        for (int i = 0; i < pointCount; i++) {
            xs[i] = points.get(i).x;
            ys[i] = points.get(i).y;

        }
        Log.d("lasso", "lasso size:" + pointCount);
    }

    // Ray-casting point-in-polygon test.
    public boolean contains(float x, float y) {
        boolean result = false;
        // j trails i by one, starting at the last point, so the closing edge from last to first is
        // tested too; with no points the loop never runs and the result is false.
        for (int i = 0, j = pointCount - 1; i < pointCount; j = i++) {
            // An edge counts when one end is below y and the other at or above it, and its
            // crossing x on that line lies left of x; each counted edge flips the result.
            if ((ys[i] < y && ys[j] >= y || ys[j] < y && ys[i] >= y) && (xs[i] + (y - ys[i]) / (ys[j] - ys[i]) * (xs[j] - xs[i]) < x)) {
                result = !result;
            }
        }
        return result;
    }
}
