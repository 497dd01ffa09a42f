package com.evernote.ui.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.evernote.Evernote;
import com.evernote.client.Account2;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.BaseSession;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.SyncService;
import com.evernote.util.UpdateGuidFetcher;

import java.util.ArrayList;
import java.util.List;

import logging2.TagLogger;

/**
 * Tracks notebook upload requests. It runs at most one personal and one linked sync thread, then
 * completes each request when its notebook has a USN, when its deadline passes, or when a check
 * fails. All queue state is guarded by this object's lock.
 */
public class UploadQueue {

    protected static final TagLogger LOGGER = TagLogger.forClass(UploadQueue.class);

    public enum RequestState {
        STATE_NONE,             //  初始状态
        STATE_ON_WAIT,          //  等待 Sync 完成
        STATE_DONE,             //  成功
        STATE_FAILED,           //  失败
        STATE_EXPIRED           //  超时
    }

    public interface RequestListener {

        void onRequestClosed(UploadRequest request);
    }

    /**
     * Non-static, so that completion goes through the owning helper's finishRequest, which also
     * removes the request from pendingRequests.
     */
    public class UploadRequest {

        public Account2 account;
        public String guid;
        public boolean linked;
        public boolean business;
        public String linkedNotebookGuid;
        public int priority;

        RequestListener listener;

        RequestState state = RequestState.STATE_NONE;

        boolean deferred;

        long expireTime;

        Object tag;

        public UploadRequest(Account2 account,
                             String guid,
                             boolean linked,
                             boolean business,
                             String linkedNotebookGuid,
                             int priority,
                             long stayInQueue,
                             RequestListener listener) {
            this.account = account;
            this.guid = guid;
            this.linked = linked;
            this.business = business;
            this.linkedNotebookGuid = linkedNotebookGuid;
            this.priority = priority;

            // stayInQueue is a duration, not a time; e.g. uptime 10000 plus stayInQueue 30000
            // gives expireTime 40000.
            expireTime = SystemClock.uptimeMillis() + stayInQueue;

            this.listener = listener;
        }

        boolean isExpired(long now) {
            // Counts as expired 100 ms early, so a wake scheduled for expireTime finds the request
            // expired. A non-positive expireTime never expires. E.g. with expireTime 40000, the
            // request is expired from now 39901.
            return expireTime > 0 && now + 100 > expireTime;
        }

        boolean isUploaded() throws Exception {
            // USN 0 means not yet uploaded and a positive USN means uploaded. A negative USN goes
            // to the guid lookup below.
            int usn = account.getNotebookProvider().getNotebookUsn(guid, linked);
            if (usn < 0) {
                //  这种情况可能是笔记本的 Guid 已经被更新
                //  此时我们需要调用 UpdateGuidFetch 更新笔记本和笔记的 Guid，并成功退出
                String newGuid = UpdateGuidFetcher.getInstance().fetchUpdateGuid(account, guid);
                if (newGuid != null && !newGuid.equals(guid)) {
                    return true;
                } else {
                    LOGGER.error("checkIfUploaded(): usn < 0 and newGuid not found");
                    throw new Exception("checkIfUploaded(): usn < 0 and newGuid not found");
                }
            }
            return usn > 0;
        }

        /**
         * Only STATE_ON_WAIT requests are examined. Returns true only when the request was
         * finished and removed. Upload is checked before expiry, so a request that is uploaded by
         * its deadline reports DONE. Any failure is reported as STATE_EXPIRED, with the throwable
         * as tag.
         */
        boolean checkAndComplete(long now) {
            if (state == RequestState.STATE_ON_WAIT) {
                try {
                    if (isUploaded()) {
                        state = RequestState.STATE_DONE;
                        finishRequest(this, state, null);
                        return true;
                    }

                    if (isExpired(now)) {
                        state = RequestState.STATE_EXPIRED;
                        finishRequest(this, state, null);
                        return true;
                    }
                } catch (Throwable throwable) {
                    finishRequest(this, RequestState.STATE_EXPIRED, throwable);
                    return true;
                }
            }

            return false;
        }

        public Object getTag() {
            return tag;
        }

        BaseSession getSession(AppAccountInfo accountInfo, EvernoteSession evernoteSession) throws Exception {
            if (linked) {
                // For linked requests, guid selects the linked notebook session.
                return evernoteSession.getLinkedNotebookSession(guid);
            } else {
                return evernoteSession;
            }
        }

        public RequestState getState() {
            return state;
        }

        void setTag(Object tag) {
            this.tag = tag;
        }

        void setState(RequestState state) {
            this.state = state;
        }
    }

    class UploadThread extends Thread {

        boolean linked;
        String linkedName;
        EvernoteSession session;
        BaseSession connection;
        AppAccountInfo account;
        UploadRequest origin;

        public UploadThread(AppAccountInfo account, EvernoteSession session, BaseSession connection, String linkedName, boolean linked) {
            this.account = account;
            this.session = session;
            this.connection = connection;
            this.linkedName = linkedName;
            this.linked = linked;
        }

        @Override
        public void run() {
            // Sync errors are only logged. onThreadFinished always runs, so the thread slot is
            // freed and pending requests are checked again.
            try {
                if (linked) {
                    SyncService.syncLinkedNotebooks(account.getAccount(), true, true, session, connection.getSyncConnection());
                } else {
                    SyncService.syncPersonalNotebooks(account.getAccount(), true, session, connection.getSyncConnection());
                }
            } catch (Exception e) {
                LOGGER.debug("UploadThread: exception:", e);
            }

            onThreadFinished(this);
        }
    }

    List<UploadRequest> pendingRequests = new ArrayList<>();

    UploadThread personalThread;
    UploadThread businessThread;

    boolean isShutdown = false;

    Context context;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs this helper, so
     * that thread needs a looper. Message 1 is the wake-up.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (isShutdown) {
                return;
            }

            switch (msg.what) {
                case 1: {
                    processQueue();
                }
                break;

                default:
                    super.handleMessage(msg);
            }
        }
    };

    private static class InstanceHolder {

        protected static final UploadQueue instance = new UploadQueue();
    }

    public UploadQueue() {
        context = Evernote.getAppContext();
    }

    public static UploadQueue getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Checks run on a new thread, so provider reads and waiting for this lock stay off the
     * handler's thread.
     */
    protected void processQueue() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                scheduleNextWake();
            }
        }).start();
    }

    protected synchronized void scheduleNextWake() {
        long now = SystemClock.uptimeMillis();

        long nextCheck = 0;

        // Iterates backwards because finished requests are removed from the list inside the loop.
        for (int i = pendingRequests.size() - 1; i >= 0; i--) {
            UploadRequest request = pendingRequests.get(i);
            if (!request.checkAndComplete(now)) {
                if (request.expireTime > 0) {
                    // nextCheck ends as the earliest deadline among requests still waiting; 0
                    // means there is none.
                    if (nextCheck == 0 || nextCheck > request.expireTime) {
                        nextCheck = request.expireTime;
                    }
                }
            }
        }

        if (nextCheck > now) {
            // Keeps a single pending wake by replacing the earlier one.
            handler.removeMessages(1);
            handler.sendEmptyMessageDelayed(1, nextCheck - now);
        }
    }

    /**
     * The listener is called with this lock held, on whichever thread finished the request. tag is
     * null, an error string or a Throwable.
     */
    protected synchronized void finishRequest(UploadRequest request, RequestState state, Object tag) {
        pendingRequests.remove(request);

        request.setState(state);
        request.setTag(tag);

        //  回调
        if (request.listener != null) {
            request.listener.onRequestClosed(request);
        }
    }

    protected synchronized void onThreadFinished(UploadThread thread) {
        // Any thread other than personalThread is taken to be the linked one.
        if (thread == personalThread) {
            personalThread = null;
        } else {
            businessThread = null;
        }

        List<UploadRequest> deferred = new ArrayList<>();
        for (UploadRequest r : pendingRequests) {
            if (r.deferred && r.linked == thread.linked) {
                deferred.add(r);
            }
        }
        for (UploadRequest r : deferred) {
            pendingRequests.remove(r);
            r.deferred = false;
            r.setState(RequestState.STATE_NONE);
            submitRequest(r);
        }

        scheduleNextWake();
    }

    protected synchronized void submitRequest(UploadRequest request) {
        // A request can be submitted only once.
        if (request.state != RequestState.STATE_NONE) {
            String errorString = "putNotebookUploadRequest():  request.mRequestState != RequestState.STATE_NONE";
            finishRequest(request, RequestState.STATE_FAILED, errorString);
            return;
        }

        try {
            if (request.isUploaded()) {
                finishRequest(request, RequestState.STATE_DONE, null);
                return;
            }

            AppAccountInfo accountInfo = request.account.getAccountInfo();
            EvernoteSession evernoteSession = EvernoteService.getSession2(Evernote.getAppContext(), accountInfo);
            BaseSession evernoteConnection = request.getSession(accountInfo, evernoteSession);
            // Linked requests share one sync thread and personal requests share another. If that
            // thread is already running for the same account and connection, the request waits
            // for its result; otherwise it is submitted again when that thread finishes.
            UploadThread currentThread = request.linked ? businessThread : personalThread;
            if (currentThread == null) {
                UploadThread thread = new UploadThread(accountInfo, evernoteSession, evernoteConnection, request.guid, request.linked);
                thread.origin = request;
                if (request.linked) {
                    businessThread = thread;
                } else {
                    personalThread = thread;
                }
                thread.start();
            } else if (!currentThread.origin.account.equals(request.account)
                    || (request.linked && !currentThread.origin.guid.equals(request.guid))) {
                request.deferred = true;
            }

            // Set before adding, so checkAndComplete treats the request as waiting.
            request.setState(RequestState.STATE_ON_WAIT);

            pendingRequests.add(request);

            //  安排下一次检查时间
            //  以防 Handler 执行的任务还没有执行，调入函数里面会移除
            scheduleNextWake();
        } catch (Exception e) {
            finishRequest(request, RequestState.STATE_FAILED, e);
        }
    }

    /**
     *  排队
     */
    public void enqueue(final Account2 account,
                        final String shouldSync,
                        final boolean linked,
                        final boolean business,
                        final String linkedGuid,
                        final int priority,
                        final long expireTime,
                        final RequestListener listener) {
        // Returns at once, and the listener runs on a background thread. expireTime is a duration
        // from submission, and shouldSync is the notebook guid.
        new Thread(new Runnable() {
            @Override
            public void run() {
                submitRequest(new UploadRequest(account,
                        shouldSync,
                        linked,
                        business,
                        linkedGuid,
                        priority,
                        expireTime,
                        listener));
            }
        }).start();
    }
}
