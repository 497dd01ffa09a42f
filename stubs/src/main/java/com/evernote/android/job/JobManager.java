// Stands for the job-scheduling library's JobManager (not usable here): keeps the scheduled
// JobRequests of this process, times them on a Handler thread and runs each job on a worker thread.
// Requests live in memory only, so they do not outlast the process.
package com.evernote.android.job;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.util.Log;

import androidx.annotation.NonNull;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public final class JobManager {

    private static final String TAG = "JobManager";
    private static final long BACKOFF_MS = TimeUnit.SECONDS.toMillis(30);
    private static final long MAX_BACKOFF_MS = TimeUnit.HOURS.toMillis(5);

    private static volatile JobManager instance;

    private final Context context;
    private final List<JobCreator> creators = new CopyOnWriteArrayList<>();
    private final Map<Integer, JobRequest> requests = new LinkedHashMap<>();
    private final Handler timer;
    private final ExecutorService workers = Executors.newCachedThreadPool();
    private int lastJobId;

    private JobManager(@NonNull Context context) {
        this.context = context;
        HandlerThread thread = new HandlerThread("JobManager");
        thread.start();
        timer = new Handler(thread.getLooper());
    }

    /** Creates the manager once; later calls return the same one. */
    @NonNull
    public static JobManager create(@NonNull Context context) {
        if (instance == null) {
            synchronized (JobManager.class) {
                if (instance == null) {
                    Context appContext = context.getApplicationContext();
                    instance = new JobManager(appContext != null ? appContext : context);
                }
            }
        }
        return instance;
    }

    @NonNull
    public static JobManager instance() {
        JobManager manager = instance;
        if (manager == null) {
            throw new IllegalStateException("You need to call create() at least once to create the singleton");
        }
        return manager;
    }

    public void addJobCreator(@NonNull JobCreator creator) {
        creators.add(creator);
    }

    @NonNull
    public synchronized Set<JobRequest> getAllJobRequests() {
        return new HashSet<>(requests.values());
    }

    @NonNull
    public synchronized Set<JobRequest> getAllJobRequestsForTag(@NonNull String tag) {
        Set<JobRequest> result = new HashSet<>();
        for (JobRequest request : requests.values()) {
            if (tag.equals(request.getTag())) {
                result.add(request);
            }
        }
        return result;
    }

    /** Cancels the request with this id; returns whether one was scheduled. */
    public synchronized boolean cancel(int jobId) {
        JobRequest request = requests.remove(jobId);
        if (request == null) {
            return false;
        }
        timer.removeCallbacksAndMessages(request);
        JobConfig.log(Log.INFO, TAG, "Cancel " + request, null);
        return true;
    }

    /** Cancels every request with this tag; returns how many were cancelled. */
    public synchronized int cancelAllForTag(@NonNull String tag) {
        int count = 0;
        for (JobRequest request : getAllJobRequestsForTag(tag)) {
            if (cancel(request.getJobId())) {
                count++;
            }
        }
        return count;
    }

    synchronized int schedule(@NonNull JobRequest request) {
        if (request.isUpdateCurrent()) {
            cancelAllForTag(request.getTag());
        }
        if (request.getJobId() == 0) {
            request.setJobId(++lastJobId);
        }
        request.setScheduledAt(System.currentTimeMillis());
        requests.put(request.getJobId(), request);
        post(request, request.getStartMs());
        JobConfig.log(Log.INFO, TAG, "Scheduled " + request + " in " + request.getStartMs() + "ms", null);
        return request.getJobId();
    }

    private void post(@NonNull final JobRequest request, long delayMs) {
        timer.postAtTime(new Runnable() {
            @Override
            public void run() {
                workers.execute(new Runnable() {
                    @Override
                    public void run() {
                        runRequest(request);
                    }
                });
            }
        }, request, SystemClock.uptimeMillis() + delayMs);
    }

    private synchronized boolean isScheduled(@NonNull JobRequest request) {
        return requests.get(request.getJobId()) == request;
    }

    private void runRequest(@NonNull JobRequest request) {
        if (!isScheduled(request)) {
            return;
        }
        Job job = null;
        for (JobCreator creator : creators) {
            job = creator.create(request.getTag());
            if (job != null) {
                break;
            }
        }
        Job.Result result;
        if (job == null) {
            JobConfig.log(Log.WARN, TAG, "No job for tag " + request.getTag(), null);
            result = Job.Result.FAILURE;
        } else {
            try {
                result = job.runJob(context, new Job.Params(request));
            } catch (Throwable t) {
                JobConfig.log(Log.ERROR, TAG, "Job " + request + " crashed", t);
                result = Job.Result.FAILURE;
            }
            JobConfig.log(Log.INFO, TAG, "Finished " + request + " with " + result, null);
        }

        synchronized (this) {
            // A job that was cancelled while running (it may cancel itself) stays cancelled.
            if (!isScheduled(request)) {
                return;
            }
            if (job != null && request.getIntervalMs() > 0) {
                post(request, request.getIntervalMs());
            } else if (job != null && result == Job.Result.RESCHEDULE) {
                request.increaseFailureCount();
                long backoff = BACKOFF_MS << Math.min(request.getFailureCount() - 1, 20);
                post(request, Math.min(backoff, MAX_BACKOFF_MS));
            } else {
                requests.remove(request.getJobId());
            }
        }
    }
}
