package prediction;

/**
 * One point of a stroke: when it was taken (milliseconds), where, and with what pressure.
 */
public class StrokePoint {
    public final long timestamp;
    public final float x;
    public final float y;
    public final float pressure;

    public StrokePoint(long timestamp, float x, float y, float pressure) {
        this.timestamp = timestamp;
        this.x = x;
        this.y = y;
        this.pressure = pressure;
    }
}
