package prediction;

import java.util.ArrayList;
import java.util.List;

/**
 * Predicts where a stroke goes next from its latest points: the velocity and acceleration of the
 * last points are extrapolated up to the target time ahead of the last point.
 */
public class Predictor {

    /** Points kept to estimate the motion. */
    private static final int HISTORY = 4;

    /** Time between two predicted points, in milliseconds. */
    private static final int STEP_MS = 8;

    private final List<StrokePoint> history = new ArrayList<>();
    private int targetMs;

    public Predictor(int targetMs) {
        this.targetMs = targetMs;
    }

    public void setTarget(int targetMs) {
        this.targetMs = targetMs;
    }

    public void addPoints(List<StrokePoint> points) {
        for (StrokePoint p : points) {
            if (!history.isEmpty() && history.get(history.size() - 1).timestamp >= p.timestamp) {
                // a new stroke or a repeated batch: start over
                history.clear();
            }
            history.add(p);
        }
        while (history.size() > HISTORY) {
            history.remove(0);
        }
    }

    /**
     * The predicted points, nearest first; empty when fewer than two points are known or the
     * target is 0.
     */
    public List<StrokePoint> predict() {
        List<StrokePoint> out = new ArrayList<>();
        int n = history.size();
        if (n < 2 || targetMs <= 0) {
            return out;
        }
        StrokePoint p2 = history.get(n - 1);
        StrokePoint p1 = history.get(n - 2);
        float dt1 = Math.max(1, p2.timestamp - p1.timestamp);
        float vx = (p2.x - p1.x) / dt1;
        float vy = (p2.y - p1.y) / dt1;
        float ax = 0;
        float ay = 0;
        if (n >= 3) {
            StrokePoint p0 = history.get(n - 3);
            float dt0 = Math.max(1, p1.timestamp - p0.timestamp);
            float vx0 = (p1.x - p0.x) / dt0;
            float vy0 = (p1.y - p0.y) / dt0;
            float dt = (dt0 + dt1) / 2;
            ax = (vx - vx0) / dt;
            ay = (vy - vy0) / dt;
        }
        for (int t = STEP_MS; t <= targetMs; t += STEP_MS) {
            float x = p2.x + vx * t + ax * t * t / 2;
            float y = p2.y + vy * t + ay * t * t / 2;
            out.add(new StrokePoint(p2.timestamp + t, x, y, p2.pressure));
        }
        return out;
    }
}
