package activityresult;

import android.content.Intent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands activity results to the handlers registered for them, for results that outlive the
 * screen which asked for them.
 */
public final class ActivityResultDispatcher {

    /**
     * Takes a result; returns true when it was for this handler.
     */
    public interface ResultHandler {
        boolean handleResult(int requestCode, int resultCode, Intent data);
    }

    private static final List<ResultHandler> handlers = new CopyOnWriteArrayList<>();

    private ActivityResultDispatcher() {
    }

    public static void register(ResultHandler handler) {
        handlers.add(handler);
    }

    public static void unregister(ResultHandler handler) {
        handlers.remove(handler);
    }

    /**
     * Offers the result to the registered handlers in registration order, then to fallback when
     * none took it.
     *
     * @param fallback may be null
     * @return whether a handler took the result
     */
    public static boolean dispatch(int requestCode, int resultCode, Intent data, ResultHandler fallback) {
        for (ResultHandler handler : handlers) {
            if (handler.handleResult(requestCode, resultCode, data)) {
                return true;
            }
        }
        return fallback != null && fallback.handleResult(requestCode, resultCode, data);
    }
}
