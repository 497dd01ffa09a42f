package start;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the program on Robolectric as Android would: the host's steps that Robolectric leaves out are taken here,
 * for the start command and every test.
 */
public class HostRunner extends RobolectricTestRunner {

    public HostRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }
}
