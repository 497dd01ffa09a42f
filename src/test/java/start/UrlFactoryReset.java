package start;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.Map;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Android starts the program in a new process each time; the tests start it again and again in one JVM. Before the
 * privacy policy is accepted the Application installs a URL stream handler factory, which a JVM takes only once, so
 * it is cleared after each test, as the Application itself clears it once the policy is accepted.
 */
public class UrlFactoryReset extends RunListener {

    @Override
    public void testFinished(Description description) throws Exception {
        Field factory = URL.class.getDeclaredField("factory");
        factory.setAccessible(true);
        factory.set(null, null);
        Field handlers = URL.class.getDeclaredField("handlers");
        handlers.setAccessible(true);
        ((Map<?, ?>) handlers.get(null)).clear();
    }
}
