package start;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.job.JobWorkItem;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.JobIntentService;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowJobScheduler;

/**
 * Android's job scheduler runs the work enqueued to a JobIntentService: it creates the service on the main thread,
 * hands the work items to its onHandleWork one at a time on a worker thread, and destroys the service once they are
 * done. Robolectric's keeps the job and runs nothing.
 */
@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
public class HostJobScheduler extends ShadowJobScheduler.ShadowJobSchedulerImpl {

    private static final Map<String, Running> RUNNING = new HashMap<>();

    @Implementation
    @Override
    public int enqueue(JobInfo job, JobWorkItem work) {
        String name = job.getService().getClassName();
        Running running;
        synchronized (RUNNING) {
            running = RUNNING.get(name);
            if (running == null) {
                running = new Running(name);
                RUNNING.put(name, running);
                new Handler(Looper.getMainLooper()).post(running::create);
            }
            running.pending++;
        }
        Running service = running;
        Intent intent = work.getIntent();
        service.worker.execute(() -> service.handle(intent));
        return JobScheduler.RESULT_SUCCESS;
    }

    /** A JobIntentService that has work, from its first work item to the end of its last. */
    private static final class Running {

        final String name;
        final CountDownLatch created = new CountDownLatch(1);
        final ExecutorService worker;
        Service service;
        int pending;

        Running(String name) {
            this.name = name;
            worker = Executors.newSingleThreadExecutor(task -> {
                Thread thread = new Thread(task, name);
                thread.setDaemon(true);
                return thread;
            });
        }

        void create() {
            try {
                Service created = (Service) Shadow.newInstanceOf(name);
                ServiceController.of(created, new Intent().setClassName(RuntimeEnvironment.getApplication(), name));
                created.onCreate();
                service = created;
            } finally {
                created.countDown();
            }
        }

        void handle(Intent intent) {
            try {
                created.await();
                if (service != null) {
                    Method onHandleWork = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
                    onHandleWork.setAccessible(true);
                    onHandleWork.invoke(service, intent);
                }
            } catch (InvocationTargetException e) {
                // On a phone the app's crash handler would end the process; here the failure is printed and the
                // test goes on, so that it reports what it finds.
                new RuntimeException(name + " failed on " + intent, e.getCause()).printStackTrace();
            } catch (ReflectiveOperationException | InterruptedException e) {
                throw new IllegalStateException(e);
            } finally {
                synchronized (RUNNING) {
                    if (--pending == 0) {
                        RUNNING.remove(name);
                        worker.shutdown();
                        if (service != null) {
                            new Handler(Looper.getMainLooper()).post(service::onDestroy);
                        }
                    }
                }
            }
        }
    }
}
