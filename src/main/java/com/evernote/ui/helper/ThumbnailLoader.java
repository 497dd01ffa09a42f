/*
 * Loads note thumbnails and text snippets off the UI thread and hands the results back through a
 * listener on a handler supplied by the caller. Requests go into pendingMessages, newest first and
 * capped in size. Each MSG_PROCESS_PENDING sent to the background handler pops one request and
 * runs processMessage, which fills the shared bitmap cache and the snippet LRU cache. A pending
 * counter, raised for each loaded result and lowered when its posted notification runs, throttles
 * the worker. Static helpers separately build single thumbnails, either inline or on a new thread
 * with a weakly held callback.
 */
package com.evernote.ui.helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.collection.LruCache;

import com.evernote.Evernote;
import com.evernote.client.Account2;
import com.evernote.publicinterface.ScannableUris;
import com.evernote.util.ScreenUtil;
import com.evernote.util.ServiceLocator;
import com.evernote.util.ThumbnailHelper;

import cache.CacheManager;
import com.evernote.R;
import logging2.TagLogger;
import snippet.SnippetFilter;

import java.lang.ref.WeakReference;
import java.util.LinkedList;

public class ThumbnailLoader {
    //Handler msgs ids: bit 1 requests the image, bit 2 requests the snippet
    private static final int MSG_LOAD_THUMB = 1;
    private static final int MSG_LOAD_SNIPPET = 2;
    /**
     * Has both bits set, so processMessage loads both the snippet and the image for it.
     */
    private static final int MSG_LOAD_THUMB_AND_SNIPPET = 3;
    protected static final TagLogger LOG = TagLogger.forTag(ThumbnailLoader.class.getSimpleName());
    //Icons to use for the various mime types
    protected static BitmapDrawable audioThumbnail = null, pdfThumbnail = null, videoThumbnail = null;
    protected static BitmapDrawable defaultThumbnail = null;
    /**
     * The only trigger sent to the background handler; the request itself travels in
     * pendingMessages, not in the handler's queue.
     */
    private static final int MSG_PROCESS_PENDING = 10;
    /**
     * Sent to callbackHandler when results were loaded with no listener set and the queue has
     * drained.
     */
    private static final int MSG_NOTIFY_UI = 100;
    private static final String SYNC_ACTION_THUMBNAIL_DONE = "com.obnevio.scannable.action.THUMBNAIL_DONE";
    private static final String SYNC_ACTION_CONTENT_DONE = "com.obnevio.scannable.action.CONTENT_DONE";
    private static final String SYNC_ACTION_SAVE_NOTE_DONE = "com.obnevio.scannable.action.SAVE_NOTE_DONE";
    private static final String SYNC_ACTION_SNIPPET_UPDATED = "com.obnevio.scannable.action.ACTION_SNIPPET_UPDATED";

    //Listener for results of the loaded elements
    protected ThumbnailResultListener listener = null;
    //List of pending messages to handle
    protected LinkedList<Message> pendingMessages = new LinkedList<Message>();
    /**
     * processMessage does nothing while this or callbackHandler is null, and release relies on
     * that.
     */
    protected Activity activity = null;
    protected Context context;
    protected final Account2 account;
    //Handler for callbacks
    protected Handler callbackHandler;
    //connection to the handler thread
    protected Handler handler = new Handler(BackgroundLooper.getLooper()) {
        // Ignores msg.what: each delivery pops at most one pending request, so the number of
        // triggers delivered bounds how many requests get processed. When the list is empty, the
        // remaining triggers are removed.
        @Override
        public void handleMessage(Message msg) {
            Message m = null;
            try {
                int count = 0;
                //handle any pending messages in cache
                synchronized(pendingLock) {
                    if(pendingMessages != null && !pendingMessages.isEmpty()) {
                        m = pendingMessages.removeFirst();
                    } else {
                        //ensure no null messages in handler
                        this.removeMessages(MSG_PROCESS_PENDING);
                    }
                }
                if (m != null) {
                    boolean loaded = processMessage(m);
                    //if something was loaded, increment the count of pending results, then read it
                    synchronized (countLock) {
                        if (loaded) {
                            pendingCount++;
                        }
                        count = pendingCount;
                    }
                }

                // Sleeping holds this handler's thread for 200 ms, which gives the callback side
                // time to consume results and lower pendingCount.
                if (count > maxThrottle) {
                    //if more than x pending messages, let the UI thread catch up
                    Thread.sleep(200);
                }
            } catch (Exception ex) {
                // Failures are logged and swallowed, so one bad request does not stop the ones
                // after it.
                LOG.warn("handleMessage - failed to process request: " + ex);
            }
        }
    };
    /**
     * pendingLock guards pendingMessages and countLock guards pendingCount. lock guards the cache
     * references and sourceUri during release, reset, clearCaches and setSource.
     */
    protected final Object lock = new Object(), pendingLock = new Object(), countLock = new Object();
    /**
     * thumbWidth and thumbHeight are the image size used for queued loads. pendingCount counts
     * loaded results whose notification has not yet run.
     */
    protected int thumbWidth = -1, thumbHeight = -1, pendingCount = 0;
    /**
     * The queue cap, set in the constructor according to device class.
     */
    private int maxQueueSize = 0;
    protected int maxThrottle = 0;
    private CacheManager thumbnailCache = null;
    /**
     * Snippet text keyed by note guid.
     */
    private LruCache<String, String> thumbnailTextCache = null;
    private Uri sourceUri = null;

    public ThumbnailLoader(Activity _activity, Account2 account, ThumbnailResultListener _listener, Handler callbackH, Uri sourceUri) {
        this.activity = _activity;
        this.account = account;
        this.listener = _listener;
        this.context = Evernote.getAppContext();

        this.thumbnailCache = CacheManager.getInstance();
        this.thumbnailTextCache = getLruCache();
        this.sourceUri = sourceUri;

        this.callbackHandler = callbackH;

        // Tablets allow a larger queue, 15 against 7 on phones. Both throttle once more than 10
        // results are waiting to be delivered.
        if (ScreenUtil.isTablet2()) {
            this.maxQueueSize = 15;
            this.maxThrottle = 10;
        } else {
            this.maxQueueSize = 7;
            this.maxThrottle = 10;
        }
    }

    /**
     * Each icon is decoded once and shared by all instances; because the static method is
     * synchronized, two threads cannot load the drawable at the same time.
     */
    private static synchronized Bitmap getAudioThumbnail(Context context) {
        if (audioThumbnail == null) {
            audioThumbnail = (BitmapDrawable) context.getResources().getDrawable(R.drawable.ic_attach_audio);
        }
        return audioThumbnail.getBitmap();
    }

    /**
     * Fetches the CacheManager singleton again after release or clearCaches has set the field to
     * null.
     */
    private CacheManager getThumbnailCache() {
        CacheManager cache = this.thumbnailCache;
        if (cache == null) {
            cache = CacheManager.getInstance();
            this.thumbnailCache = cache;
        }
        return cache;
    }

    /**
     * Matching is by mime prefix, in this order: audio, "daltetro/pdf", video. A null or unmatched
     * mime gets the default icon.
     */
    public static Bitmap getThumbnail(Context _context, String mime) {
        if (mime != null && mime.startsWith("audio")) {
            return getAudioThumbnail(_context);
        }
        if (mime != null && mime.startsWith("daltetro/pdf")) {
            return getPdfThumbnail(_context);
        }
        if (mime != null && mime.startsWith("video")) {
            return getVideoThumbnail(_context);
        }
        return getDefaultThumbnail(_context);
    }

    private static synchronized Bitmap getDefaultThumbnail(Context context) {
        if (defaultThumbnail == null) {
            defaultThumbnail = (BitmapDrawable) context.getResources().getDrawable(R.drawable.ic_attach_file);
        }
        return defaultThumbnail.getBitmap();
    }

    private static synchronized Bitmap getPdfThumbnail(Context context) {
        if (pdfThumbnail == null) {
            pdfThumbnail = (BitmapDrawable) context.getResources().getDrawable(R.drawable.ic_attach_daltetro_pdf);
        }
        return pdfThumbnail.getBitmap();
    }

    /**
     * Creates a fresh 100-entry cache if the field was set to null, so earlier snippets are gone
     * after a clear.
     */
    private LruCache<String, String> getLruCache() {
        if (this.thumbnailTextCache == null) {
            this.thumbnailTextCache = new LruCache<String, String>(100);//max of 100 items
        }
        return this.thumbnailTextCache;
    }

    /**
     * Width and height arrive in dp and are converted to pixels before createThumbnail.
     */
    public static Bitmap getCursorThumbnail(Context context, NoteListCursor cursor, int position,
                                            boolean linked, int width, int height, Account2 account) {
        return createThumbnail(context, cursor.getGuid(position), linked,
            cursor.getMimeType(position), cursor.getResourceGuid(position), cursor.getNoteFlags(position),
            cursor.getNoteState(position), AppHelper.dpToPx(width), AppHelper.dpToPx(height), account);
    }

    /**
     * Returns null for an empty mime type. Otherwise, a supported mime with a note guid tries the
     * real thumbnail and falls back to the mime icon. The result is scaled when both target sides
     * are positive and either differs from the bitmap: a 48x48 icon requested at 96x96 becomes
     * 96x96, while a width of 0 leaves it as it is.
     */
    protected static Bitmap createThumbnail(Context context, String noteGuid, boolean linked,
                                            String mimeType, String resourceGuid, int flags, int state, int width, int height, Account2 account) {
        if (TextUtils.isEmpty(mimeType)) {
            return null;
        }
        Bitmap bm = null;
        if (ThumbnailHelper.isSupportedMime(mimeType) && noteGuid != null) {
            bm = ThumbnailHelper.getThumbnail2(context, noteGuid, linked, width, height, mimeType, resourceGuid, state, false, account);
        }

        // use file thumb if thumb isn't in cache
        if (bm == null) {
            bm = getThumbnail(context, mimeType);
        }

        // check if we need to resize
        if (bm != null) {
            boolean needsScaling = width > 0 && height > 0 && (width != bm.getWidth() || height != bm.getHeight());
            if (needsScaling) {
                Bitmap scaled = Bitmap.createScaledBitmap(bm, width, height, false);
                if (scaled != null) {
                    bm = scaled;
                }
            }
        }
        return bm;
    }

    /**
     * Always uses the first cursor item; the position argument is ignored. The callback is invoked
     * on a background thread.
     */
    public static void requestThumbnail(Context context,
                                        NoteListCursor cursor,
                                        int position,
                                        boolean linked,
                                        int widthDp,
                                        int heightDp,
                                        ThumbnailCallback thumbnailCallback) {
        ThumbnailLoader.requestSnippetThumbnailAsync(context,
            cursor.getGuid(0),
            linked,
            cursor.getMimeType(0),
            cursor.getResourceGuid(0),
            cursor.getNoteFlags(0),
            cursor.getNoteState(0),
            widthDp,
            heightDp,
            thumbnailCallback);
    }

    public static void requestThumbnailFirst(Context context,
                                             NoteListCursor cursor,
                                             boolean linked,
                                             int widthDp,
                                             int heightDp,
                                             ThumbnailCallback thumbnailCallback
    ) {
        ThumbnailLoader.requestThumbnail(context, cursor, 0, linked, widthDp, heightDp, thumbnailCallback);
    }

    /**
     * Builds the thumbnail on a new thread for the active or default account, not one the caller
     * chooses, and calls back on that same thread. The callback is held weakly so the pending
     * thread does not keep it alive; if it has been collected by the time the bitmap is ready, the
     * result is dropped. A null callback returns before any work starts.
     */
    public static void requestSnippetThumbnailAsync(final Context context,
                                                    final String noteGuid,
                                                    final boolean linked,
                                                    final String mimeType,
                                                    final String resourceGuid,
                                                    final int flags,
                                                    final int state,
                                                    final int widthDp,
                                                    final int heightDp,
                                                    final ThumbnailCallback callback) {

        if (callback == null) {
            LOG.warn("getSnippetThumbnailAsync - callback interface is null; aborting");
            return;
        }

        final WeakReference<ThumbnailCallback> callbackRef = new WeakReference<>(callback);

        new Thread(new Runnable() {
            @Override
            public void run() {

                final Bitmap b = createThumbnail(context,
                    noteGuid,
                    linked,
                    mimeType,
                    resourceGuid,
                    flags,
                    state,
                    AppHelper.dpToPx(widthDp),
                    AppHelper.dpToPx(heightDp),
                    ServiceLocator.accountManager().getActiveOrDefault());

                final ThumbnailCallback callback = callbackRef.get();

                if (callback == null) {
                    LOG.debug("getSnippetThumbnailAsync - weak reference to callback contains nothing; aborting");
                    return;
                }

                // the Bitmap may be null, e.g. when the note has no thumbnail
                callback.onThumbnailReady(b);
            }
        }).start();
    }

    private static synchronized Bitmap getVideoThumbnail(Context context) {
        if (videoThumbnail == null) {
            videoThumbnail = (BitmapDrawable) context.getResources().getDrawable(R.drawable.ic_attach_video_snippet);
        }
        return videoThumbnail.getBitmap();
    }

    /*
     *     PROTECTED METHODS (USED TO HANDLE THUMBNAIL LOADING IN A SEPARATE THREAD)
     */

    private void notifyListener(final String guid, final int msgId, final Object data) {

        // Posts the result to callbackHandler's thread, where pendingCount is lowered before the
        // listener sees the result, so the worker's throttle eases as the UI side catches up.
        callbackHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (countLock) {
                    pendingCount--;
                }
                listener.onResult2(guid, msgId, data);
            }
        });
    }

    /**
     * New requests go to the front, so the most recent are served first. Once the list reaches
     * maxQueueSize the oldest is dropped: with a cap of 7, the seventh add removes one and leaves
     * 6. Each enqueue also schedules one trigger 50 ms later.
     */
    private void enqueueMessage(Message msg) {
        synchronized (pendingLock) {
            pendingMessages.addFirst(msg);
            //if list get's to big, remove last Message
            if (pendingMessages.size() >= maxQueueSize) {
                Message lastMsg = pendingMessages.removeLast();
            }
        }

        handler.sendEmptyMessageDelayed(MSG_PROCESS_PENDING, 50); // a delay of 50ms
    }

    /**
     * Afterwards processMessage returns false, because activity and callbackHandler are null.
     * reset restores the caches but not those two fields.
     */
    public void release() {
        synchronized (lock) {
            handler.removeMessages(1);
            handler.removeMessages(2);
            handler.removeMessages(3);
            cancelPending();
            thumbnailCache = null;
            thumbnailTextCache = null;
            activity = null;
            callbackHandler = null;
        }
    }

    public Bitmap getCachedBitmap(String guid) {
        return getThumbnailCache().get(guid);
    }

    /**
     * The audio and daltetro/pdf prefixes are checked first. A supported mime then returns the
     * cached bitmap for the guid, which is null if it is not loaded yet or the guid is null, and
     * any other mime gets the default icon. mime must be non-null.
     */
    public Bitmap getThumbnailForMime(String guid, String mime) {
        if (mime.startsWith("audio")) {
            return (getAudioThumbnail(activity));
        }
        if (mime.startsWith("daltetro/pdf")) {
            return (getPdfThumbnail(activity));
        }

        if (ThumbnailHelper.isSupportedMime(mime)) {
            if (guid != null) {
                return (getThumbnailCache().get(guid));
            }
        } else {
            return (getDefaultThumbnail(activity));
        }

        return (null);
    }

    public String getCachedSnippet(String guid) {
        // On a miss this queues a snippet load and returns null; the text arrives later through
        // the listener, and the next call finds it in the cache.
        if (guid != null) {
            String snippet = getLruCache().get(guid);
            if (snippet == null) {
                requestThumbnailLoad(MSG_LOAD_SNIPPET, guid, null, null, 0, -1, null);
            }
            return (snippet);
        } else {
            return null;
        }
    }

    public boolean hasThumbnail(String guid) {
        return getThumbnailCache().contains(guid);
    }

    /**
     * Drops queued work and pending UI notifications before switching the source, since
     * processMessage decides between linked and plain notes from sourceUri. A non-null cursor must
     * be a NoteListCursor; null keeps the current URI.
     */
    public void setSource(BaseCursorList cursor) {
        //cancel any pending load requests
        handler.removeMessages(1);
        handler.removeMessages(2);
        handler.removeMessages(3);
        cancelPending();
        //cancel pending notifications on the callback handler as well
        callbackHandler.removeMessages(100);

        synchronized (lock) {
            if (cursor != null) {
                this.sourceUri = ((NoteListCursor) cursor).notesUri;
            }
        }
    }

    public void cancelPending() {
        //cancel any pending load requests
        handler.removeMessages(1);
        handler.removeMessages(2);
        handler.removeMessages(3);
        handler.removeMessages(MSG_PROCESS_PENDING);
        synchronized (pendingLock) {
            pendingMessages.clear();
        }
    }

    /**
     * flags and state travel in the request's width and height fields. processMessage passes
     * height to getThumbnail2 in the position where createThumbnail passes the note state.
     */
    public void requestThumbnailLoad(int msgId, String guid, String resourceGuid,
                                     String mimeType, int flags, int state, Object data) {
        ThumbnailRequest request = new ThumbnailRequest();
        request.noteGuid = guid;
        request.callbackData = data;
        request.resourceGuid = resourceGuid;
        request.mimeType = mimeType;
        request.width = flags;
        request.height = state;

        enqueueMessage(handler.obtainMessage(msgId, request));
    }

    /**
     * Recreates the caches that clearCaches or release set to null.
     */
    public void reset() {
        synchronized (lock) {
            getThumbnailCache();
            getLruCache();
        }
    }

    /**
     * Drops queued work and the cache references. The next cache access recreates them, with the
     * snippet cache starting empty.
     */
    public void clearCaches() {
        //cancel any pending load requests
        handler.removeMessages(1);
        handler.removeMessages(2);
        handler.removeMessages(3);
        cancelPending();

        synchronized (lock) {
            thumbnailCache = null;
            thumbnailTextCache = null;
        }

        System.gc();
    }

    /**
     * Returns true for an empty guid and after a thumbnail-done action, which invalidates the
     * cached image and queues both loads. Content, save and snippet actions drop only the snippet,
     * queue a snippet reload and return false; any other action does nothing and also returns
     * false.
     */
    public boolean onBroadcastReceived(String noteGuid, String what) {
        if (TextUtils.isEmpty(noteGuid)) {
            return true;
        }
        boolean removed = false;
        if (SYNC_ACTION_THUMBNAIL_DONE.equals(what)) {
            LOG.debug("mSyncBroadcastReceiver= removing thumbnail");
            //delete thumbnail from cache, then request to have the thumbnail reloaded
            getThumbnailCache().invalidate(noteGuid);

            //request thumb load (synchronized function)
            requestThumbnailLoad(MSG_LOAD_THUMB_AND_SNIPPET, noteGuid, null, null, 0, -1, null);
            removed = true;
        } else if (SYNC_ACTION_CONTENT_DONE.equals(what) || SYNC_ACTION_SAVE_NOTE_DONE.equals(what) || SYNC_ACTION_SNIPPET_UPDATED.equals(what)) {
            //delete snippet from cache, then request to have the snippet reloaded
            String snippet = getLruCache().remove(noteGuid);

            //request snippet load (synchronized function)
            requestThumbnailLoad(MSG_LOAD_SNIPPET, noteGuid, null, null, 0, -1, null);
        }

        return (removed);
    }

    public interface ThumbnailResultListener {
        void onResult2(final String guid, final int msgId, final Object data);
    }

    public interface ThumbnailCallback {
        void onThumbnailReady(Bitmap b);
    }

    public class ThumbnailRequest {
        public String noteGuid;
        public String resourceGuid;
        public String mimeType;
        public int width;
        public int height;
        public Object callbackData;
    }

    /*
     *     MAIN HANDLER SECTION
     */

    public boolean processMessage(Message m) {
        // m.obj is either a ThumbnailRequest from requestThumbnailLoad or a bare guid string; an
        // empty guid ends processing.
        boolean loaded = false;
        if (m == null || activity == null || callbackHandler == null) {
            return false;
        }
        CacheManager currentCache = getThumbnailCache();

        String guid = null, resourceGuid = null, mimetype = null;
        int height = -1;

        Object callbackData = null;
        if (m.obj instanceof ThumbnailRequest) {
            ThumbnailRequest tRequest = (ThumbnailRequest) m.obj;
            guid = tRequest.noteGuid;
            resourceGuid = tRequest.resourceGuid;
            mimetype = tRequest.mimeType;
            callbackData = tRequest.callbackData;
            height = tRequest.height;
        } else {
            guid = (String) m.obj;
        }
        if (TextUtils.isEmpty(guid)) {
            return false;
        }

        String text = getLruCache().get(guid);
        //snippet load
        boolean linked = (sourceUri.equals(ScannableUris.LinkedNotes.linkedNotesUri));
        // sourceUri must be non-null, since equals is called on it just above. m.what is read as
        // bit flags: for MSG_LOAD_THUMB_AND_SNIPPET, 3 & 2 is 2 and 3 & 1 is 1, so both blocks
        // run. The snippet is fetched only when it is not already cached and SnippetFilter does
        // not exclude the note.
        if (((m.what == MSG_LOAD_SNIPPET || (m.what & MSG_LOAD_SNIPPET) == MSG_LOAD_SNIPPET) && (text == null))) {

            if (!SnippetFilter.INSTANCE.isExcluded(account, guid, linked)) {
                text = account.getSearchHelper().getSnippet(guid);
            }
            if (text != null) {
                getLruCache().put(guid, text);
                loaded = true;
            }
        }

        //image load
        if (((m.what == MSG_LOAD_THUMB || (m.what & MSG_LOAD_THUMB) == MSG_LOAD_THUMB))) {
            // Unsupported mime types load nothing here. A bitmap that is already cached still
            // counts as loaded, so the listener is still told.
            if (ThumbnailHelper.isSupportedMime(mimetype)) {
                boolean found = currentCache.contains(guid);
                if (!found) {//is there a cached thumbnail?
                    // The size comes from thumbWidth and thumbHeight, and the request's height
                    // value is passed in as the note state.
                    Bitmap bitmap = ThumbnailHelper.getThumbnail2(activity, guid, linked, thumbWidth, thumbHeight
                        , mimetype, resourceGuid, height, false, account);
                    if (bitmap != null) {
                        //put in cache
                        currentCache.put(guid, bitmap);
                        loaded = true;
                    }
                } else {
                    loaded = true;
                }
            }
        }

        // With a listener, each loaded result is posted on its own. Without one, a single
        // MSG_NOTIFY_UI goes to callbackHandler only once the pending list is empty and no load
        // messages are queued, so the UI refreshes in one batch.
        if (loaded) {
            if (listener != null) {
                notifyListener(guid, m.what, callbackData);
            } else {
                boolean idle;
                synchronized (pendingLock) {
                    idle = pendingMessages.isEmpty();
                }
                if (idle && !handler.hasMessages(1) && !handler.hasMessages(3) && !handler.hasMessages(2)) {
                    callbackHandler.sendEmptyMessageDelayed(MSG_NOTIFY_UI, 50); // a delay of 50 ms
                }
            }

        }
        return loaded;
    }
}
