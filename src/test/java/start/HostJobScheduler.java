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
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.ClipData;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Network;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PersistableBundle;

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
 * done; and it runs a job that waits for a change of content (a trigger content Uri, e.g. a new picture in the
 * media store) once that content changes, handing it the changed Uris. Robolectric's keeps the job and runs nothing.
 */
@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
public class HostJobScheduler extends ShadowJobScheduler.ShadowJobSchedulerImpl {

    private static final Map<String, Running> RUNNING = new HashMap<>();
    private static final Map<Integer, ContentObserver> WATCHING = new HashMap<>();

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

    @Implementation
    @Override
    public int schedule(JobInfo job) {
        int result = super.schedule(job);
        if (job.getTriggerContentUris() != null) {
            new Handler(Looper.getMainLooper()).post(() -> watch(job));
        }
        return result;
    }

    /**
     * Android runs a content-trigger job once one of its Uris (or one below it, as the job asks) changes, and the job
     * schedules itself again to go on watching: one observer a job id, the latest schedule's.
     */
    private void watch(JobInfo job) {
        ContentObserver observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                JobInfo pending = getPendingJob(job.getId());
                if (pending == null) {
                    return;
                }
                cancel(job.getId());
                try {
                    JobService service = (JobService) Shadow.newInstanceOf(pending.getService().getClassName());
                    ServiceController.of(service, new Intent().setComponent(pending.getService()));
                    service.onCreate();
                    service.onStartJob(JobParameters.class.getConstructor(IBinder.class, String.class, int.class,
                            PersistableBundle.class, Bundle.class, ClipData.class, int.class, boolean.class, boolean.class,
                            boolean.class, Uri[].class, String[].class, Network.class).newInstance(null, null,
                            pending.getId(), pending.getExtras(), pending.getTransientExtras(), null, 0, false, false, false,
                            new Uri[] {uri}, new String[] {uri.getAuthority()}, null));
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        };
        ContentObserver previous = WATCHING.put(job.getId(), observer);
        if (previous != null) {
            RuntimeEnvironment.getApplication().getContentResolver().unregisterContentObserver(previous);
        }
        for (JobInfo.TriggerContentUri trigger : job.getTriggerContentUris()) {
            RuntimeEnvironment.getApplication().getContentResolver().registerContentObserver(trigger.getUri(),
                    (trigger.getFlags() & JobInfo.TriggerContentUri.FLAG_NOTIFY_FOR_DESCENDANTS) != 0, observer);
        }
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
