package start;

import java.lang.reflect.Method;
import java.util.Arrays;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.TestEnvironment;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;

/**
 * Starts the program on Robolectric as Android would: the host's steps that Robolectric leaves out are taken here,
 * for the start command and every test. Each test starts the program in a fresh sandbox, as Android starts it in a
 * fresh process; the external storage is mounted and has room, the manifest's providers are created before the
 * Application's onCreate, then the stand-in services start (HostSteps). Work enqueued to a JobIntentService runs
 * (HostJobScheduler), a bound service's binder reaches its connection (Robolectric's own switch for it, below), and
 * an explicit broadcast reaches only the component that it names (HostContextImpl).
 */
public class HostRunner extends RobolectricTestRunner {

    static {
        // bindService creates the app's own service and hands its onBind binder on, or calls onNullBinding.
        System.setProperty("robolectric.bindRealServices", "true");
    }

    public HostRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // A name that no class has, one per test, keeps each test's sandbox (its own process) apart.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquireClass("start.process." + method.getDeclaringClass().getName() + "." + method.getName())
                .build();
    }

    @Override
    protected Class<?>[] getExtraShadows(FrameworkMethod method) {
        Class<?>[] shadows = super.getExtraShadows(method);
        Class<?>[] all = Arrays.copyOf(shadows, shadows.length + 2);
        all[shadows.length] = HostJobScheduler.class;
        all[shadows.length + 1] = HostContextImpl.class;
        return all;
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        TestEnvironment environment = ((AndroidSandbox) sandbox).getTestEnvironment();
        environment.getClass().getMethod("setInstallContentProviders", boolean.class).invoke(environment, true);
        Class<?> steps = sandbox.bootstrappedClass(HostSteps.class);
        steps.getMethod("beforeStart").invoke(null);
        super.beforeTest(sandbox, method, bootstrappedMethod);
        steps.getMethod("started").invoke(null);
    }
}
