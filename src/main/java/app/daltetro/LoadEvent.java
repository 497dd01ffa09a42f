package app.daltetro;

/**
 * A timed load or save of a document, for analytics: what was done, how long it took, how it
 * ended and on what.
 */
public class LoadEvent {
    private final String name;
    private final long elapsedMillis;
    private final String result;
    private final String detail;

    public LoadEvent(String name, long elapsedMillis, String result, String detail) {
        this.name = name;
        this.elapsedMillis = elapsedMillis;
        this.result = result;
        this.detail = detail;
    }

    public String getName() {
        return name;
    }

    public long getElapsedMillis() {
        return elapsedMillis;
    }

    public String getResult() {
        return result;
    }

    public String getDetail() {
        return detail;
    }

    @Override
    public String toString() {
        return "Load: " + name + " " + elapsedMillis + "ms " + result + " " + detail;
    }
}
