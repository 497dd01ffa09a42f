package app.graphics;

import android.graphics.PointF;

import java.util.Arrays;

/**
 * A growable array of floats, used as a buffer of x, y (and width) values, with a text form for
 * storing point lists as attributes.
 */
public class FloatArrayCodec {
    public float[] data;
    private int size;
    private final int stride;

    public FloatArrayCodec(int capacity, int stride) {
        this.data = new float[Math.max(capacity, 1)];
        this.stride = Math.max(stride, 1);
    }

    private void ensure(int extra) {
        if (size + extra > data.length) {
            data = Arrays.copyOf(data, Math.max(size + extra, data.length + stride));
        }
    }

    public int size() {
        return size;
    }

    public float get(int index) {
        return data[index];
    }

    public void add(float x, float y) {
        ensure(2);
        data[size++] = x;
        data[size++] = y;
    }

    public void append(float x, float y, float width) {
        ensure(3);
        data[size++] = x;
        data[size++] = y;
        data[size++] = width;
    }

    public void appendPoint(PointF point, float width) {
        append(point.x, point.y, width);
    }

    /**
     * A copy of the values from start to end; an end of -1 means up to the last value.
     */
    public float[] toArray(int start, int end) {
        return Arrays.copyOfRange(data, start, end < 0 ? size : end);
    }

    public void clear() {
        size = 0;
    }

    /**
     * Trims data to the values held, so it can be handed on as a whole array.
     */
    public void flip() {
        if (data.length != size) {
            data = Arrays.copyOf(data, size);
        }
    }

    /**
     * The values as text: decimal numbers separated by commas.
     */
    public static String encode(float[] values, int offset, int count) {
        StringBuilder builder = new StringBuilder();
        for (int i = offset; i < offset + count; i++) {
            if (i > offset) {
                builder.append(',');
            }
            builder.append(values[i]);
        }
        return builder.toString();
    }

    /**
     * Reads the text form back; null or empty text gives an empty array.
     */
    public static float[] decode(String text) {
        if (text == null || text.trim().isEmpty()) {
            return new float[0];
        }
        String[] parts = text.trim().split("[,\\s]+");
        float[] values = new float[parts.length];
        for (int i = 0; i < parts.length; i++) {
            values[i] = Float.parseFloat(parts[i]);
        }
        return values;
    }
}
