/*
 * Binds a grouped note list to an expandable list view, with one header row per group and one row
 * per note or reminder. Each child's data comes from the NoteListCursor at flat index `startOffset
 * + childPosition`. Thumbnails and snippets are requested from a ThumbnailLoader, which reports
 * back through onResult2. Tag names are loaded on a background looper into tagCache; after a
 * non-empty load, message 100 is posted to the supplied handler after 300 ms. The shared `lock`
 * object is taken by the group accessors, the worker handler, release and swapEntityHelper, so
 * these see groups, entityHelper and snippetLoader change together.
 */
package com.evernote.ui.helper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.evernote.PrefKeys;
import com.evernote.PreferenceStore;
import com.evernote.android.multishotcamera.R;
import com.evernote.android.plurals.PluralFormatter;
import com.evernote.android.plurals.PluralFormatterProvider;
import com.evernote.client.Account2;
import com.evernote.client.AppAccountInfo;
import com.evernote.note.Reminder;
import com.evernote.ui.NotebookFlags;
import com.evernote.ui.TestPreferenceActivity;
import com.evernote.ui.avatar.AvatarEntry;
import com.evernote.ui.helper.NoteListCursor.HelperPosition;
import com.evernote.ui.helper.NoteListCursor.NoteGroup;
import com.evernote.ui.search.SearchResultsListFragment;
import com.evernote.ui.search.SearchTokenListener;
import com.evernote.ui.widget.StringListTextView;
import com.evernote.ui.widget.SvgImageView;
import com.evernote.ui.widget.ViewPresenceLayout;
import com.evernote.util.CollectionUtils;
import com.evernote.util.DateUtil2;
import com.evernote.util.MemoryUtils;
import com.evernote.util.ScreenUtil;
import com.evernote.util.SystemUtils;
import com.evernote.util.ViewUtils;
import com.mobeta.android.dslv.DragSortListView;

import app.component.ComponentFinder;
import com.obnevio.rxbus.RxBus;
import logging2.TagLogger;
import alnemex.ContentClass;
import restrictions.RestrictionUtils;
import com.evernote.util.DimensionUtil;
import app.scan.ContextUtilsKt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Acts as the expandable-list adapter, the fast-scroll section indexer and the listener that
 * receives finished thumbnail and snippet loads.
 */
public class NoteListAdapter extends BaseExpandableListAdapter implements SectionIndexer, ThumbnailLoader.ThumbnailResultListener {

    protected static final TagLogger logger = TagLogger.forTag(NoteListAdapter.class.getSimpleName());

    // 应用上下文
    protected Activity activity = null;

    // 账号
    protected Account2 account;

    // 列表监听
    protected SearchTokenListener listener = null;

    // 布局填充
    protected LayoutInflater inflater;

    // 搜索结果
    protected NoteListCursor entityHelper = null;

    // 缩略图加载器
    protected ThumbnailLoader snippetLoader = null;

    // 是否支持摘要
    protected boolean showSnippets;

    // 共享笔记头像
    protected Map<String, HashMap<Integer, AvatarEntry>> avatarViewers;

    // 已加载笔记分组
    protected List<NoteGroup> groups;

    // 标签缓存
    protected ConcurrentHashMap<String, String> tagCache = new ConcurrentHashMap<String, String>();

    /**
     * Pixel size read from a dimension resource in initBitmaps and put into the placeholder decode
     * options.
     */
    protected int thumbnailSize = 0;
    /**
     * Bitmap shown for a non-video note until its real thumbnail is cached; it is decoded once,
     * shared by every row and recycled in release.
     */
    protected Bitmap placeholderBitmap = null;
    protected Bitmap videoPlaceholderBitmap = null;

    protected int displayMode = 0;

    /**
     * A row is drawn as selected when its guid equals this value or is in selectedGuids; null
     * matches no row.
     */
    protected String selectedGuid = null;
    /**
     * One entry per group, rebuilt from groups by buildSections; starts empty so SectionIndexer
     * calls before the constructor finishes see no sections.
     */
    protected Section[] sections = new Section[0];
    /**
     * Monitor held by the group accessors, tag loading, release and swapEntityHelper, so a
     * background tag load never runs while the cursor or loader is being replaced.
     */
    protected final Object lock = new Object();
    // 列表点击
    protected View.OnClickListener noteClickListener;
    /**
     * Shared listener for the reminder date text of checkable rows; it reads the position tag and
     * opens the token menu.
     */
    protected View.OnClickListener contentClickListener;
    private PluralFormatter pluralFormatter;
    /**
     * When true, note rows show a check icon, and fillNoteContent leaves the content's maximum
     * line count unchanged.
     */
    protected boolean selectionMode;

    /**
     * Single span instance built from the theme's tertiary text colour and applied to each row's
     * content text in fillNoteContent.
     */
    protected ForegroundColorSpan tertiaryColorSpan = null;
    protected StyleSpan boldSpan = null;
    /**
     * Receives message 100 after tags are cached, and is also handed to the ThumbnailLoader;
     * pending 100 messages are removed on swap and release.
     */
    protected Handler handler;
    protected int lastPosition = -1;
    /**
     * Guids checked in selection mode; it is replaced with a new set rather than changed in place.
     */
    protected Set<String> selectedGuids = new HashSet<>();
    /**
     * Guids whose checkable rows are drawn in the selected state.
     */
    protected Set<String> highlightedGuids = new HashSet<>();
    /**
     * Flags read from preferences (default 6); they are passed as `features` to fillChildView and
     * bindSnippet to pick thumbnails, snippets and tags.
     */
    private int viewOptions;
    /**
     * When true, the check boxes and date text of checkable rows are disabled on the next bind.
     */
    private boolean selectionDisabled;
    /**
     * Caching formatter shared with the cursor for date texts; it holds the application context
     * rather than the activity.
     */
    private DateUtil2.DateFormatter dateFormatter;

    /**
     * Creates a new adapter.
     *
     * @param activity      The activity used for views and resources.
     * @param account       The current account.
     * @param fragment      The fragment that handles item clicks.
     * @param avatarViewers The viewers of each note, keyed by note guid.
     * @param handler       The handler notified when tags have been loaded.
     * @param entityHelper  The note list this adapter displays.
     * @param showSnippets
     */
    public NoteListAdapter(Activity activity, @NonNull Account2 account,
                           SearchTokenListener fragment,
                           Map<String, HashMap<Integer, AvatarEntry>> avatarViewers,
                           Handler handler, BaseCursorList entityHelper, boolean showSnippets) {
        this.activity = activity;
        this.pluralFormatter = ComponentFinder.INSTANCE.getFromContext(activity, PluralFormatterProvider.class).getFormatter();
        this.account = account;
        listener = fragment;
        inflater = activity.getLayoutInflater();
        this.showSnippets = showSnippets;

        // The cast means the helper must be a NoteListCursor; any other BaseCursorList fails here
        // with a ClassCastException.
        this.entityHelper = (NoteListCursor) entityHelper;
        this.avatarViewers = avatarViewers;

        // groups must be set before buildSections, which iterates over them.
        groups = this.entityHelper.getGroups();
        sections = buildSections();

        // The loader reports finished loads back to this adapter through onResult2 and reads notes
        // from the cursor's notes URI.
        snippetLoader = new ThumbnailLoader(activity, account, this, handler,
                this.entityHelper.notesUri);
        this.handler = handler;

        tertiaryColorSpan = new ForegroundColorSpan(ContextUtilsKt.getThemeColor(activity, R.attr.typeTertiary));
        boldSpan = new StyleSpan(Typeface.BOLD);

        // Reads the persisted view flags once here; swapEntityHelper reloads them so a changed
        // preference takes effect on the next data swap.
        viewOptions = loadViewOptions();

        dateFormatter = new DateUtil2.CachedDateFormatter(activity.getApplicationContext());

        // Attached to the check box of checkable rows. It forwards the row position stored in the
        // view's position tag to the listener's onItemLongClick; a view without a tag is ignored,
        // and any exception is only logged.
        noteClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Integer pos = (Integer) view.getTag(R.integer.note_list_tag_position);
                    if (pos == null) {
                        return;
                    }
                    listener.onItemLongClick(view, pos);
                } catch (Exception e) {
                    logger.error("handleNoteClick()::error=" + e.toString());
                }
            }
        };
        // Attached to the reminder date text of checkable rows, which passes its stored position
        // to showTokenMenu; an untagged view does nothing.
        contentClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Integer pos = (Integer) view.getTag(R.integer.note_list_tag_position);
                    if (pos == null) {
                        return;
                    }
                    listener.showTokenMenu(view, pos);
                } catch (Exception e) {
                    logger.error("handleNoteClick()::error=" + e.toString());
                }
            }
        };
        // Must run before the first row is bound, because fillNoteContent falls back to the
        // placeholder bitmaps decoded here.
        initBitmaps();
    }

    /**
     * 更新摘要和缩略图
     *
     * @param guid        笔记id
     * @param status      加载结果标志
     * @param holder      笔记视图
     * @param viewOptions 视图选项
     */
    private void bindSnippet(String guid, int status, NoteViewHolder holder, int viewOptions) {
        // status is a bit set: bit 2 means a snippet is ready and bit 1 means a thumbnail is
        // ready, so status 3 updates both in one call.
        String snippet = null;
        boolean displaySnippet = false;
        // 摘要加载完成
        if (status == 2 || (status & 2) == 2) {
            // The snippet is restored from cachedText first, so appending never duplicates an
            // earlier snippet in a recycled row.
            snippet = snippetLoader.getCachedSnippet(guid);

            if (snippet != null) {
                snippet = snippet.trim();

                // Restore the cached spannable before appending the snippet.
                holder.contentView.setText(holder.cachedText);

                // Don't apply newly retrieved snippets if the UI won't show them.
                if (NotebookFlags.isFlag2Set(viewOptions)) {
                    // Example: cachedText "Work", snippet "  hello " with flag 2 set gives
                    // "Workhello" and makes the content visible; the thumbnail step then leaves
                    // the title as it is.
                    holder.contentView.append(snippet);
                    displaySnippet = snippet.length() > 0;
                    if (displaySnippet) { // fillNoteContent hid the row's content while it had none
                        holder.contentView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        // 缩略图加载完成
        if ((status == 1 || (status & 1) == 1) && snippetLoader.hasThumbnail(guid)) {

            // Only bitmaps the loader reports as present are used; a null cache entry leaves the
            // placeholder in place.
            Bitmap bitmap = snippetLoader.getCachedBitmap(guid);

            if (bitmap != null) {
                // Corners are rounded by 8 dp, the same as in fillNoteContent, so the placeholder
                // and the real thumbnail match.
                holder.thumbnailView.setImageBitmap(ViewUtils.roundBitmapCorners(bitmap, DimensionUtil.dpToPx(activity, 8), true, true));

                // If a snippet exists but is not shown, let the title use two lines.
                if (snippet != null && !displaySnippet) {
                    // This branch runs only when a snippet arrived but was empty or not shown, so
                    // the title gets the room that the content would have used.
                    holder.titleView.setSingleLine(false);
                    holder.titleView.setMaxLines(2);
                }
            }
        }
    }

    /**
     * 填充笔记相关内容
     */
    private void fillNoteContent(int position, NoteViewHolder holder, boolean showThumbnail, boolean showSnippets, int flatPosition, NoteListCursor entityHelper, String guid, boolean reminderSet, int features) {
        // Decides whether the note's size is added to the info line; the size is looked up only
        // when this is true.
        boolean activated = NotebookFlags.isLockedWithoutOwner(features, this.showSnippets);
        // The cursor uses this formatter for the date texts fetched just below, so it must be set
        // first.
        entityHelper.setDateFormatter(dateFormatter);
        StringBuilder sb = new StringBuilder();
        StringBuilder infoText = new StringBuilder();

        // Holds a date text: the creation date under either created-date sort order, otherwise the
        // updated text.
        String title;
        if (entityHelper.effectiveSortOrder() != NoteListCursor.SortOrder.BY_DATE_CREATED_19
                && entityHelper.effectiveSortOrder() != NoteListCursor.SortOrder.BY_DATE_CREATED_91) {
            title = entityHelper.getUpdatedText(position);
        } else {
            title = entityHelper.getCreatedDateText(position);
        }

        long sz;
        String showSize;

        // Uses holder.guid, which fillChildView sets before calling here; a size of zero or less
        // is not shown.
        if (activated && (sz = account.getSearchHelper().getNoteSize(holder.guid)) > 0L) {
            showSize = MemoryUtils.formatKilobytes(sz);
        } else {
            showSize = null;
        }

        // titleStart and titleEnd are offsets into sb, which later becomes the content text, not
        // into the info text built below.
        int titleStart = sb.length();
        if (!TextUtils.isEmpty(showSize)) {
            // The size leads when the list is sorted by size, giving "size | date"; otherwise the
            // result is "date | size".
            if (entityHelper.effectiveSortOrder() == NoteListCursor.SortOrder.BY_NOTE_SIZE) {
                holder.infoView.setText(infoText.append(showSize).append(" | ").append(title));
            } else {
                holder.infoView.setText(infoText.append(title).append(" | ").append(showSize).toString());
            }
        } else {
            holder.infoView.setText(title);
        }
        int titleEnd = sb.length();

        // Notes whose content class has the DALTETRO prefix get a label from a string resource in
        // their content text.
        boolean isDaltetro = entityHelper.getContentClass(position).hasPrefixOf(ContentClass.DALTETRO);
        if (isDaltetro) {
            sb.append(activity.getString(R.string.daltetro));
        }

        // BufferType.SPANNABLE makes getText return a Spannable, which the next line's cast
        // depends on.
        holder.contentView.setText(sb.toString(), TextView.BufferType.SPANNABLE);
        Spannable titleSpannable = (Spannable) holder.contentView.getText();
        titleSpannable.setSpan(tertiaryColorSpan, titleStart, titleEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        if (isDaltetro) {
            // The bold span runs from titleEnd + 1 to the end of sb.
            titleSpannable.setSpan(boldSpan, titleEnd + 1, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // Keep the spannable so bindSnippet can restore it before
        // appending a snippet.
        holder.cachedText = titleSpannable;

        String snippet = null;

        // A snippet already held by the loader takes priority over the one stored in the cursor.
        snippet = snippetLoader.getCachedSnippet(guid);

        if (snippet == null) {
            snippet = entityHelper.getSnippet(position);
        }

        if (snippet != null) {
            snippet = snippet.trim();

            // Here showSnippets is the parameter (flag 2 of the features), not the field of the
            // same name.
            if (snippet.length() > 0 && showSnippets) {
                holder.contentView.append(snippet);
            }
        }

        // Outside selection mode, show two lines of content if the title
        // takes up more than one line; otherwise show three lines.
        if (!selectionMode) {
            int rows = holder.titleView.getLineCount() > 1 ? 2 : 3;
            holder.contentView.setMaxLines(rows);
        }
        // Any text past the line limit ends with an ellipsis instead of being cut.
        holder.contentView.setEllipsize(TextUtils.TruncateAt.END);

        // An empty content view is hidden; bindSnippet makes it visible again if a non-empty
        // snippet arrives later.
        if (TextUtils.isEmpty(holder.contentView.getText().toString())) {
            holder.contentView.setVisibility(View.GONE);
        } else {
            holder.contentView.setVisibility(View.VISIBLE);
        }

        // A thumbnail slot appears only when flag 4 is set and the note has a resource MIME type;
        // otherwise both the thumbnail and the video badge are hidden.
        String resmime = entityHelper.getMimeType(position);
        if (showThumbnail && !TextUtils.isEmpty(resmime)) {
            Bitmap bitmap;
            boolean needsSnippet = true;

            bitmap = snippetLoader.getThumbnailForMime(guid, resmime);

            holder.thumbnailView.setVisibility(View.VISIBLE);

            // The position tag holds the flat position that the click handlers pass back to the
            // listener.
            holder.thumbnailView.setTag(R.integer.note_list_tag_position, flatPosition);
            holder.thumbnailView.setTag(R.integer.note_list_tag_thumbnail_state, 0);
            holder.thumbnailView.setTag(R.integer.note_list_tag_view_holder, holder);

            // A tap on the thumbnail opens the note through onItemSelected; an untagged view does
            // nothing.
            holder.thumbnailView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Integer pos = (Integer) view.getTag(R.integer.note_list_tag_position);
                        if (pos == null) {
                            return;
                        }
                        listener.onItemSelected(pos, view);
                    } catch (Exception e) {
                        logger.error("fillNoteContent/onClick - exception thrown: ", e);
                    }
                }
            });

            // A long press on the thumbnail is passed on as a long click on its parent, so it
            // behaves like a long press on the row. The press is reported as handled even when no
            // position tag is found.
            holder.thumbnailView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    try {
                        Integer pos = (Integer) view.getTag(R.integer.note_list_tag_position);
                        if (pos == null) {
                            return false;
                        }
                        // Trigger long click on parent layout
                        ((View) view.getParent()).performLongClick();
                    } catch (Exception e) {
                        logger.error("fillNoteContent/onLongClick - exception thrown: ", e);
                    }
                    return true;
                }
            });

            // For image resources the progress bar is hidden and a hover listener is attached that
            // never consumes hover events.
            if (resmime.startsWith("image")) {
                holder.progressBar.setVisibility(View.GONE);
                holder.thumbnailView.setOnHoverListener(hoverListener);
            }

            // The badge is hidden first because a recycled row may still show it from another
            // note.
            holder.videoBadge.setVisibility(View.GONE);
            // Without a cached bitmap, a placeholder is chosen by MIME type; the video badge
            // appears only on a real video thumbnail.
            if (bitmap == null) {
                if (resmime.startsWith("video")) {
                    bitmap = videoPlaceholderBitmap;
                    holder.videoBadge.setVisibility(View.GONE);
                } else {
                    bitmap = placeholderBitmap;
                }
            } else {
                if (resmime.startsWith("video")) {
                    holder.videoBadge.setVisibility(View.VISIBLE);
                }
                needsSnippet = false;
            }

            // The placeholder and the real thumbnail both pass through the same 8 dp corner
            // rounding.
            holder.thumbnailView.setImageBitmap(ViewUtils.roundBitmapCorners(bitmap, DimensionUtil.dpToPx(activity, 8), true, true));

            // A load is requested only when no cached bitmap was found. The holder is passed as
            // the resource, so onResult2 can bind the result directly after checking the guid.
            if (needsSnippet) {
                snippetLoader.requestThumbnailLoad(needsSnippet ? 1 : 0, guid, entityHelper.getResourceGuid(position),
                        resmime, 0, -1, holder);
            }
        } else {
            holder.thumbnailView.setVisibility(View.GONE);
            holder.videoBadge.setVisibility(View.GONE);
        }
    }

    /**
     * 绑定标签
     */
    private void bindTags(int position, NoteViewHolder holder, NoteListCursor entityHelper, String guid, int features) {
        // 是否显示标签
        if (NotebookFlags.isFlag8Set(features) && guid != null) {
            // Cached tags are one string joined with ", "; an empty string means the load finished
            // and found no tags.
            String tags = tagCache.get(guid);
            // Any cached value, even an empty one, suppresses a reload, so a note without tags is
            // queried once.
            int loadTagsPos = tags != null ? -1 : position;
            if (!TextUtils.isEmpty(tags)) {
                holder.tagsView.setVisibility(View.VISIBLE);
                holder.tagsView.setStrings(tags.split(", "));
            } else {
                holder.tagsView.setVisibility(View.GONE);
            }
            // 加载标签
            String extra = null;
            // For a LinkedTagList, the cursor's guid at this position is sent along as extra data
            // for the tag query.
            if (entityHelper instanceof LinkedTagList) {
                extra = entityHelper.getGuid(position);
            }
            if (loadTagsPos != -1) {
                // Sent with what = 1 to the background handler, where handleWorkerMessage queries
                // the tags under the lock.
                Message msg = workerHandler.obtainMessage(1, new TagLoadRequest(entityHelper.getGuidAt(loadTagsPos), extra));
                // loadTagsPos is either -1 or position, so a request reaching this point goes
                // ahead of older queued requests and the visible row loads first.
                if (loadTagsPos == position) {
                    // 如果tagCache没有该note guid, 则加载并放在最前
                    workerHandler.sendMessageAtFrontOfQueue(msg);
                } else {
                    // 后台加载
                    workerHandler.sendMessage(msg);
                }
            }
        } else {
            holder.tagsView.setVisibility(View.GONE);
        }
    }

    /**
     * 加载视图选项
     *
     * @return 保存的视图选项
     */
    private int loadViewOptions() {
        // The preference key and the default of 6 are shared with the rest of the note list; the
        // value is read only here.
        logger.debug("getViewOptions - called");
        return PreferenceStore.getPreferences(activity)
                .getInt("NoteListFragmentVIEW_OPTIONS", 6);
    }

    /**
     * 设置操作区域的可见性
     */
    private void setActionVisibility(NoteViewHolder holder, int visibility) {
        // The actions container, icon and label are always shown or hidden together.
        holder.actionsLayout.setVisibility(visibility);
        holder.actionIcon.setVisibility(visibility);
        holder.actionLabel.setVisibility(visibility);
    }

    /**
     * Accepts only a String or null, and throws IllegalArgumentException for anything else; it
     * then redraws the list so the old and new rows repaint.
     */
    public void setSelectedGuid(Object guid) {
        if ((guid instanceof String) || guid == null) {
            selectedGuid = (String) guid;
        } else {
            throw new IllegalArgumentException("Must be a guid");
        }
        notifyDataSetChanged();
    }

    /**
     * The collection is copied, so later changes by the caller do not reach the adapter; a
     * NoteSelectChangeEvent is posted, but no redraw is triggered here.
     */
    public void setSelectedGuids(Collection<String> guids) {
        selectedGuids = new HashSet<String>(guids);
        RxBus.getDefault().post(new NoteSelectChangeEvent());
    }

    /**
     * Copies the guids; the change shows only when rows are rebound.
     */
    public void setHighlightedGuids(Collection<String> guids) {
        this.highlightedGuids = new HashSet<String>(guids);
    }

    /**
     * Skips the reset when release has already cleared the loader.
     */
    public void clearSnippetCache() {
        if (snippetLoader != null) {
            snippetLoader.reset();
        }
    }

    /**
     * Must not be called after release, which sets snippetLoader to null.
     */
    public void flushSnippets() {
        snippetLoader.clearCaches();
    }

    /**
     * Runs on the background looper while holding the lock. The null check on entityHelper drops
     * requests that were still queued when release ran.
     */
    public void handleWorkerMessage(Message msg) {
        if (msg != null && entityHelper != null) {
            TagLoadRequest request = (TagLoadRequest) msg.obj;
            boolean loadDone = false;
            // Bit 1 marks a tag request; a guid already in the cache is skipped, so duplicate
            // queued requests cost one query.
            if ((msg.what == 1 || (msg.what & 1) == 1)
                    && !tagCache.containsKey(request.noteGuid)) {

                // Example: tags ["work", "home"] are stored as "work, home", which bindTags later
                // splits on ", ".
                ArrayList<String> tagNames = entityHelper.loadTags(request.noteGuid, request.extra);
                if (tagNames.isEmpty()) {
                    // An empty string is cached so the note is not queried again, and no refresh
                    // is posted.
                    tagCache.put(request.noteGuid, "");
                } else {
                    StringBuilder tagNamesBuilder = new StringBuilder("");
                    boolean isFirst = true;
                    for (String n : tagNames) {
                        if (isFirst) {
                            isFirst = false;
                        } else {
                            tagNamesBuilder.append(", ");
                        }
                        tagNamesBuilder.append(n);
                    }
                    // 缓存标签
                    tagCache.put(request.noteGuid, tagNamesBuilder.toString());
                    loadDone = true;
                }
            }

            if (loadDone) {
                // The refresh is sent as message 100 after 300 ms; swapEntityHelper and release
                // remove any pending 100 messages.
                handler.sendEmptyMessageDelayed(100, 300);
            }
        }
    }

    /**
     * 构造分区
     *
     * @return 每个分组对应的分区
     */
    public Section[] buildSections() {
        // Each group's start is moved by one for every earlier group header in the flat expandable
        // list: groups starting at 0, 5 and 12 give sections at 0, 6 and 14.
        ArrayList<Section> sections = new ArrayList<Section>();
        int headerCounter = 0;
        for (NoteGroup g : groups) {
            sections.add(new Section(" ", g.startOffset + headerCounter++));
        }
        Section[] array = new Section[sections.size()];
        sections.toArray(array);
        return array;
    }

    /**
     * 释放
     */
    public void release() {
        // Everything is cleared under the lock, so a tag load cannot run halfway through.
        // Afterwards onResult2 and handleWorkerMessage return early because the loader and cursor
        // are null.
        synchronized (lock) {
            snippetLoader.release();
            snippetLoader = null;
            handler.removeMessages(100);
            // The placeholders are recycled here because any row bound later would draw them; the
            // adapter must not bind rows after release.
            placeholderBitmap.recycle();
            placeholderBitmap = null;
            videoPlaceholderBitmap.recycle();
            videoPlaceholderBitmap = null;

            entityHelper = null;
        }
    }

    /**
     * pos is the flat position within the top-level cursor; features is the viewOptions bit set
     * that decides thumbnails, snippets and tags.
     */
    protected void fillChildView(int pos, NoteViewHolder holder, View view, int features) {
        // 是否显示缩略图
        boolean showSnippets = NotebookFlags.isFlag4Set(features);
        // 是否显示摘要
        boolean showContent = NotebookFlags.isFlag2Set(features);

        // 笔记存储
        NoteListCursor entityHelper;
        // Cursor偏移位置
        int adaptPosition;

        // 笔记信息
        String guid;

        // 共享笔记 别人头像
        HashMap<Integer, AvatarEntry> viewers;

        // findHelper maps the flat position to the sub-list that holds the note and the offset
        // inside it. If no sub-list is found, the failure is reported and the top-level cursor is
        // used with the unchanged position.
        HelperPosition pair = this.entityHelper.findHelper(pos);

        if (pair != null) {
            entityHelper = pair.helper;
            adaptPosition = pair.offset;
        } else {
            SystemUtils.reportException(new Exception("NoteListAdapterSnippet.fillChildViewNormal():  failed to get notes helper id: it's null, from pos:"
                    + pos + " mEntityHelper of count:" + this.entityHelper.getCount()));

            entityHelper = this.entityHelper;
            adaptPosition = pos;
        }

        guid = entityHelper.getGuidAt(adaptPosition);
        // Set before anything else reads it: fillNoteContent uses it for the size lookup, and
        // onResult2 compares it to decide whether a late result still belongs to this row.
        holder.guid = guid;

        if (guid != null) {
            viewers = avatarViewers.get(guid);
        } else {
            viewers = null;
        }

        if (guid == null) {
            SystemUtils.reportException(new Exception("NoteListAdapterSnippet.fillChildViewNormal(): pos:"
                    + adaptPosition + " is null in mEntityHelper of count:" + this.entityHelper.getCount()
                    + " entityHelper of count:" + entityHelper.getCount()));
        }

        // 如果是共享笔记，设置头像
        if (viewers != null) {
            // Real viewers take priority; the fake viewers apply only when the test preference is
            // on; otherwise the avatars are cleared.
            holder.viewersLayout.setViewers(viewers);
        } else if (PrefKeys.TestPrefKeys.testFakeViewPresence.getValue()) {
            // 调试头像数据
            holder.viewersLayout.setViewers(TestPreferenceActivity.FakeViewers.create());
        } else {
            // The cast selects the Collection overload of setViewers for the null argument.
            holder.viewersLayout.setViewers((Collection) null);
        }

        holder.notebookName = entityHelper.getNotebookName(adaptPosition);
        // The snippet is stored only when the adapter was created with showSnippets.
        holder.contextText = this.showSnippets ? entityHelper.getSnippet(adaptPosition) : null;

        // A recycled row may still carry thumbnail tags and listeners from another note, so they
        // are cleared before fillNoteContent sets them again.
        holder.thumbnailView.setTag(R.integer.note_list_tag_position, null);
        holder.thumbnailView.setTag(R.integer.note_list_tag_thumbnail_state, null);
        holder.thumbnailView.setOnClickListener(null);
        holder.thumbnailView.setOnHoverListener(null);
        holder.position = adaptPosition;
        // Resets the title to two lines, because bindSnippet may have changed the line settings
        // for another note.
        holder.titleView.setSingleLine(false);
        holder.titleView.setMaxLines(2);
        holder.titleView.setText(entityHelper.getTitle(adaptPosition));
        holder.titleView.invalidate();
        holder.dateView.setText(activity.getString(R.string.activity_update_time, dateFormatter.format3(activity, entityHelper.getUpdated(adaptPosition))));

        // Restricted notes show the unauthorized icon with no actions; this check runs first, so
        // it wins even for a note link.
        boolean hasWriteReadRestrictions =
                RestrictionUtils.hasRestrictions(entityHelper.getNoteStatus(adaptPosition));

        if (hasWriteReadRestrictions) {
            holder.statusIcon.setImageResource(R.drawable.ic_unauthorize_16);
            holder.statusIcon.setVisibility(View.VISIBLE);
            setActionVisibility(holder, View.GONE);
        } else if (entityHelper.isNoteLink(adaptPosition)) {
            holder.statusIcon.setImageResource(R.drawable.ic_notelink_16);
            holder.statusIcon.setVisibility(View.VISIBLE);
            // Note-link actions appear only when the account info exists and its note-link
            // settings are enabled in mode 1.
            AppAccountInfo info = account.getAccountInfo();
            if (info != null && info.getNoteLinkSettings().getMode() == 1 && info.getNoteLinkSettings().isEnabled()) {
                setActionVisibility(holder, View.VISIBLE);
            } else {
                setActionVisibility(holder, View.GONE);
            }
        } else {
            setActionVisibility(holder, View.GONE);
            holder.statusIcon.setVisibility(View.GONE);
        }

        Reminder reminder = entityHelper.getReminder(adaptPosition);

        // The reminder date appears only for a pending, scheduled reminder; every other case hides
        // both the text and the icon.
        if (reminder.isPending()) {
            if (reminder.isScheduled()) {
                String reminderDateStr = entityHelper.getReminderDateString(adaptPosition);
                holder.reminderText.setVisibility(View.VISIBLE);
                holder.reminderIcon.setVisibility(View.VISIBLE);
                holder.reminderText.setText(reminderDateStr);
            } else {
                holder.reminderText.setVisibility(View.GONE);
                holder.reminderIcon.setVisibility(View.GONE);
            }
        } else {
            holder.reminderText.setVisibility(View.GONE);
            holder.reminderIcon.setVisibility(View.GONE);
        }

        // Tags are bound before the content, and fillNoteContent also receives the flat pos that
        // its thumbnail click handlers report.
        bindTags(adaptPosition, holder, entityHelper, guid, features);
        fillNoteContent(adaptPosition, holder, showSnippets, showContent, pos,
                entityHelper, guid, reminder.isPending(), features);

        // 按视图选项设置标题样式
        if (NotebookFlags.isSingleItem(features)) {
            holder.titleView.setTextAppearance(activity, R.style.TextAppearance_EvernoteText_Title2_Selectable);
        }
    }

    /**
     * 加载完成回调
     *
     * @param guid     笔记
     * @param status   加载结果标志
     * @param resource 请求时传入的视图，可能为空
     */
    @Override
    public void onResult2(String guid, int status, Object resource) {
        // A result that arrives after release is dropped.
        if (entityHelper == null || snippetLoader == null) {
            // 已经释放
            return;
        }
        try {
            // The fast path: the holder given with the request is used directly, but only if it
            // still shows the same note.
            if (resource != null
                    && resource.getClass() == NoteViewHolder.class) {
                NoteViewHolder viewHolder = (NoteViewHolder) resource;
                // 视图已被复用给其他笔记
                if (!viewHolder.guid.equals(guid)) {
                    return;
                }
                bindSnippet(guid, status, viewHolder, viewOptions);
                return;
            }
            // Without a holder, the visible rows are scanned for one whose guid matches; the first
            // match is updated and the scan stops.
            ViewGroup listView = (ViewGroup) listener.getListView();
            if (listView != null) {
                // adapt Draglist view
                boolean shouldUnwrap = listView instanceof DragSortListView;
                int childCount = listView.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View v = listView.getChildAt(i);
                    if (shouldUnwrap && v instanceof ViewGroup) {
                        ViewGroup root = (ViewGroup) v;
                        if (root.getChildCount() > 0) {
                            v = root.getChildAt(0);
                        }
                    }
                    Object tag = v.getTag();
                    if (tag != null && tag.getClass() == NoteViewHolder.class) {
                        NoteViewHolder currentViewHolder = (NoteViewHolder) v.getTag();
                        if (currentViewHolder.guid != null &&
                                currentViewHolder.guid.equals(guid)) {
                            bindSnippet(guid, status, currentViewHolder, viewOptions);
                            return;
                        }
                    }
                }
            }
        } catch (Exception e) {
            logger.error("onSnippetLoaded()", e);
        }
    }

    public Account2 getAccount() {
        return account;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns the note guid at the group's start offset plus the child index.
        NoteGroup g = groups.get(groupPosition);
        return entityHelper.getGuidAt(g.startOffset + childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        NoteGroup g = groups.get(groupPosition);
        // Children of header groups use the checkable reminder layout (type 3); all other children
        // use the note layout (type 2).
        return g.isHeader() ? 3 : 2;
    }

    @Override
    public int getChildTypeCount() {
        return 2;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        // Type 2 selects the note row; any other type selects the checkable row.
        int childType = getChildType(groupPosition, childPosition);

        // Checkable notes have a different view.
        if (childType == 2) {
            return getNoteChildView(groupPosition, childPosition,
                    convertView, parent, viewOptions);
        } else {
            return getCheckableChildView(groupPosition, childPosition,
                    convertView, parent, viewOptions);
        }
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Returns 0 once swapEntityHelper has cleared the groups; a group index out of range
        // throws.
        synchronized (lock) {
            if (groups == null) {
                return 0;
            }
            return groups.get(groupPosition).itemCount;
        }
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Returns null for an index outside the groups instead of throwing.
        synchronized (lock) {
            if (!isValidGroup(groupPosition)) {
                return null;
            }
            return groups.get(groupPosition).title;
        }
    }

    @Override
    public int getGroupCount() {
        synchronized (lock) {
            if (groups == null) {
                return 0;
            }
            return groups.size();
        }
    }

    @Override
    public int getGroupType(int groupPosition) {
        // Spacer groups return 1, note header groups return 0.
        return groups.get(groupPosition).isHeader() ? 1 : 0;
    }

    @Override
    public int getGroupTypeCount() {
        return 2;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        // Groups whose isHeader is true report type 1 and are drawn as zero-height views.
        GroupViewHolder2 holder;

        // The spacer header has zero height
        if (getGroupType(groupPosition) == 1) {
            // A new empty view is created on every call, so spacer rows never reuse convertView.
            synchronized (lock) {
                View space = new View(activity);
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.height = 0;
                space.setLayoutParams(params);
                return space;
            }
        }
        // Drops a recycled view that is not a group row, such as a spacer, which has no tag.
        if (convertView != null) {
            Object tag = convertView.getTag();
            if (tag == null || tag.getClass() != GroupViewHolder2.class) {
                convertView = null;
            }
        }

        synchronized (lock) {
            String label;
            String countStr = null;
            NoteGroup g = groups.get(groupPosition);
            label = g.title;

            // Search-result lists use their own header layout with a count view, and their labels
            // are rewritten below.
            boolean needAdjustStatusBar = listener instanceof SearchResultsListFragment;

            if (convertView == null) {
                holder = new GroupViewHolder2();

                convertView = View.inflate(activity,
                        needAdjustStatusBar ? R.layout.list_category_row_from_search_results_fragment :
                            R.layout.list_category_row, null);

                holder.titleView = (TextView) convertView.findViewById(R.id.list_category_title);
                holder.container = (ViewGroup) convertView.findViewById(R.id.list_category_container);

                if (needAdjustStatusBar) {
                    holder.countView = (TextView) convertView.findViewById(R.id.list_category_count);
                }

                convertView.setTag(holder);
            } else {
                holder = (GroupViewHolder2) convertView.getTag();
            }

            if (needAdjustStatusBar) {
                // A label is replaced only when the list is exactly one group titled
                // "SingleGroup": it becomes a one-result text, formatted with the workspace name
                // when the account has a workspace. Otherwise the upper-cased count text fills the
                // count view and the title stays.
                if (groups.size() != 1 || !label.equals("SingleGroup")) {
                    // The formatter substitutes the group's child count for the "N" placeholder in
                    // the plural string.
                    countStr = pluralFormatter.format(R.string.find_for_count,
                            "N", Integer.toString(getChildrenCount(groupPosition)))
                            .toUpperCase();
                } else {
                    // Needs non-null account info here, because the workspace name is read before
                    // hasWorkspace is checked.
                    String workspaceName = account.getAccountInfo().getWorkspaceName();
                    if (account.hasWorkspace() && workspaceName != null) {
                        String labelOneResult = pluralFormatter.format(R.string.find_for_one_result_in_workspace_1, "N",
                                Integer.toString(getChildrenCount(groupPosition)));
                        label = String.format(Locale.getDefault(), labelOneResult, workspaceName);

                    } else {
                        label = pluralFormatter.format(R.string.find_for_one_result,
                                "N", Integer.toString(getChildrenCount(groupPosition)));
                    }
                }
            }

            // label may be null
            if (label == null) {
                label = "";
            }
            // Header labels that start with "空间" are cut down to just that prefix.
            if (g.isHeader() && label.startsWith("空间")) {
                label = "空间";
            }
            // 设置标题
            holder.titleView.setText(label);
            // A positive test override sets the size to its value plus 10, so 4 gives 14;
            // otherwise large screens get 16 and other screens keep the layout size.
            final PrefKeys.TestIntegerPref overrideSectionLabelSize = PrefKeys.TestPrefKeys.overrideSectionLabelSize;
            if (overrideSectionLabelSize.getValue() > 0) {
                holder.titleView.setTextSize(overrideSectionLabelSize.getValue() + 10);
            } else {
                if (ScreenUtil.isLargeScreen()) {
                    holder.titleView.setTextSize(16);
                }
            }
            // countView exists only in the search-result layout, which is why needAdjustStatusBar
            // is checked together with countStr.
            if (needAdjustStatusBar && countStr != null) {
                holder.countView.setText(countStr);
                holder.countView.setVisibility(View.VISIBLE);
            }

            // Empty groups keep their row but hide the container, which collapses the visible
            // label.
            if (holder.container != null) {
                holder.container.setVisibility(g.itemCount <= 0 ? View.GONE : View.VISIBLE);
            }
        }

        // Clears any click listener, so clicks on a group row are left to the list view.
        convertView.setOnClickListener(null);
        return convertView;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // An index past the last section maps to the end of the flat list, which is the last
        // group's start plus its items plus one header per group. Example: groups at 0 with 5
        // items and at 5 with 7 items give 5 + 7 + 2 = 14.
        int pos;
        if (sectionIndex >= sections.length) {
            NoteGroup lastGroup = groups.get(groups.size() - 1);
            pos = lastGroup.startOffset + lastGroup.itemCount + groups.size();
        } else {
            pos = sections[sectionIndex].startPosition;
        }
        return pos;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Scans for the first section that starts after position and returns the one before it.
        // With starts 0, 6 and 14, position 7 gives 1, position 3 gives 0, and position 20 gives
        // 2.
        int resId = 1;
        while (resId < sections.length) {
            if (position < sections[resId].startPosition) {
                break;
            }
            resId++;
        }
        return resId - 1;
    }

    @Override
    public Object[] getSections() {
        // Each Section's toString returns its title, so the fast-scroll overlay shows " ".
        return sections;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    protected View getNoteChildView(int groupPosition, int childPosition,
                                    View convertView, ViewGroup parent, int viewOptions) {
        NoteViewHolder viewHolder;

        // Discards a recycled view whose holder class is not exactly NoteViewHolder, which
        // includes a CheckableViewHolder even though it is a subclass.
        if (convertView != null &&
                convertView.getTag().getClass() != NoteViewHolder.class) {
            convertView = null;
        }

        if (convertView == null) {
            int layout = R.layout.note_list_item_2_line;

            convertView = inflater.inflate(layout, parent, false);

            viewHolder = new NoteViewHolder();
            viewHolder.thumbnailView = convertView.findViewById(R.id.snippet_thumbnail);
            viewHolder.progressBar = convertView.findViewById(R.id.front_progress);
            viewHolder.videoBadge = convertView.findViewById(R.id.video_badge);
            viewHolder.titleView = convertView.findViewById(R.id.title);
            viewHolder.dateView = convertView.findViewById(R.id.date);
            viewHolder.infoView = convertView.findViewById(R.id.info);
            viewHolder.contentView = convertView.findViewById(R.id.content);
            viewHolder.statusIcon = convertView.findViewById(R.id.icon);
            viewHolder.checkIcon = convertView.findViewById(R.id.cb_note_select);
            viewHolder.background = convertView.findViewById(R.id.background);
            viewHolder.actionsLayout = convertView.findViewById(R.id.action_containter);
            viewHolder.actionIcon = convertView.findViewById(R.id.action_icon);
            viewHolder.actionLabel = convertView.findViewById(R.id.action_label);
            viewHolder.reminderText = convertView.findViewById(R.id.reminder_text);
            viewHolder.reminderIcon = convertView.findViewById(R.id.reminder_icon);
            viewHolder.tagsView = convertView.findViewById(R.id.tags);
            viewHolder.viewersLayout = convertView.findViewById(R.id.avatar_container);

            // Shows at most two viewer avatars per row, using the given avatar templates.
            viewHolder.viewersLayout.setAvatarTemplates(R.layout.avatar_view, R.layout.avatar_view_image_host);
            viewHolder.viewersLayout.setMaxElementsToShow(2);
            convertView.setTag(viewHolder);
            ViewUtils.enableRippleHotspot(convertView);
        } else {
            viewHolder = (NoteViewHolder) convertView.getTag();
        }

        NoteGroup g = groups.get(groupPosition);
        // The child's index in the flat cursor; the same value is passed to fillChildView as pos.
        int groupRelativePosition = g.startOffset + childPosition;
        String guid = entityHelper.getGuidAt(groupRelativePosition);

        // Non-short-circuit `|` still gives true when either the set or the single selectedGuid
        // matches.
        boolean isSelected = selectedGuids != null &&
                selectedGuids.contains(guid);
        boolean selected = isSelected | (selectedGuid != null && selectedGuid.equals(guid));

        // In selection mode the check icon and background follow selectedGuids only; outside it,
        // the icon is hidden and the neutral background is restored.
        if (selectionMode) {
            if (isSelected) {
                int checkStateId = ContextUtilsKt.resolveThemeResourceId(activity, R.attr.circleCheckmarkButton);
                // Flow devices use their own checked drawable; other devices use the drawable from
                // the theme's checkmark attribute.
                viewHolder.checkIcon.setImageResource(SystemUtils.isFlowDevice() ? R.drawable.vd_checkcircle_checked_flow : checkStateId);
                int bgColor = R.mipmap.note_list_selected_background;
                viewHolder.background.setBackgroundDrawable(convertView.getResources().getDrawable(bgColor));
            } else {
                int checkStateId = SystemUtils.isFlowDevice() ? R.drawable.vd_checkcircle_unchecked_flow : R.drawable.vd_checkcircle_unchecked;
                viewHolder.checkIcon.setImageResource(checkStateId);
                viewHolder.background.setBackgroundDrawable(convertView.getResources().getDrawable(R.drawable.selectable_light_item_background));
            }
            viewHolder.checkIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.checkIcon.setVisibility(View.GONE);
            viewHolder.background.setBackgroundDrawable(convertView.getResources().getDrawable(R.drawable.selectable_light_item_background));
        }

        // Reapplied on every bind after the background is set, since changing a background can
        // replace a view's padding.
        int padding = DimensionUtil.dpToPx(activity, 18);
        // 内边距
        viewHolder.background.setPadding(padding, padding, padding, padding);

        convertView.setSelected(selected);

        fillChildView(groupRelativePosition, viewHolder, convertView, viewOptions);

        return convertView;
    }

    protected View getCheckableChildView(int groupPosition, int childPosition,
                                         View convertView, ViewGroup parent, int viewOptions) {
        CheckableViewHolder viewHolder;

        // Only views that hold a CheckableViewHolder are reused for reminder rows.
        if (convertView != null &&
                CheckableViewHolder.class !=
                        convertView.getTag().getClass()) {
            convertView = null;
        }
        if (convertView == null) {
            int layout = R.layout.note_list_item_2_line_checkable;

            convertView = inflater.inflate(layout, parent, false);

            viewHolder = new CheckableViewHolder();
            viewHolder.checkBox = convertView.findViewById(R.id.checkbox);
            viewHolder.titleView = convertView.findViewById(R.id.title);
            viewHolder.infoView = convertView.findViewById(R.id.info);
            viewHolder.contentView = convertView.findViewById(R.id.content);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (CheckableViewHolder) convertView.getTag();
        }

        NoteGroup g = groups.get(groupPosition);
        int groupRealtivePosition = g.startOffset + childPosition;

        // Checkable rows read from the cursor at the reminder-cache position, not at the flat
        // position used by note rows.
        int adaptPosition = entityHelper.getReminderCachePosition(groupRealtivePosition);
        viewHolder.position = adaptPosition;

        viewHolder.titleView.setText(entityHelper.getTitle(adaptPosition));
        viewHolder.titleView.setEllipsize(TextUtils.TruncateAt.END);
        viewHolder.titleView.setMaxLines(1);
        viewHolder.titleView.setSingleLine(true);

        String guid = entityHelper.getGuidAt(adaptPosition);
        viewHolder.guid = guid;

        long reminderTime = entityHelper.getReminderTime(adaptPosition);
        long reminderDone = entityHelper.getReminderDone(adaptPosition);

        // A reminder time of zero means no date, so the date text is hidden; otherwise it shows
        // the upper-cased date string.
        if (reminderTime == 0) {
            viewHolder.contentView.setVisibility(View.GONE);
        } else {
            String reminderStr = entityHelper.getReminderDateString(adaptPosition);
            reminderStr = reminderStr.toUpperCase();
            viewHolder.contentView.setVisibility(View.VISIBLE);
            viewHolder.contentView.setText(reminderStr);
        }

        // A pending check state records a toggle that the database may not reflect yet; null means
        // nothing is pending.
        Boolean checkFlag = listener.getPendingCheckState(guid);

        if (checkFlag != null) {
            // If the pending state already matches the database, it is cleared. Otherwise it
            // overrides the stored value: a pending check with reminderDone 0 becomes 100, which
            // draws the row as checked and struck through.
            if ((checkFlag && reminderDone != 0) || (!checkFlag && reminderDone == 0)) {
                // The pending check state matches the database, so drop it.
                listener.clearPendingCheckState(guid);
            } else if (checkFlag) {
                reminderDone = 100L;
            } else {
                reminderDone = 0L;
            }
        }

        int flags = viewHolder.titleView.getPaintFlags();
        if (reminderDone == 0) {
            viewHolder.checkBox.setChecked(false);

            // XOR clears the strike-through only when it is set, so the title's other paint flags
            // are kept.
            if ((flags & Paint.STRIKE_THRU_TEXT_FLAG) == Paint.STRIKE_THRU_TEXT_FLAG) {
                flags ^= Paint.STRIKE_THRU_TEXT_FLAG;
                viewHolder.titleView.setPaintFlags(flags);
            }
            viewHolder.titleView.setTextColor(ContextUtilsKt.getThemeColor(activity, R.attr.typeSecondary));
        } else {
            viewHolder.checkBox.setChecked(true);

            if ((flags & Paint.STRIKE_THRU_TEXT_FLAG) != Paint.STRIKE_THRU_TEXT_FLAG) {
                flags |= Paint.STRIKE_THRU_TEXT_FLAG;
                viewHolder.titleView.setPaintFlags(flags);
            }
            viewHolder.titleView.setTextColor(ContextUtilsKt.getThemeColor(activity, R.attr.typeTertiary));
        }
        boolean enabled = entityHelper.canUpdateTitle(adaptPosition);

        viewHolder.titleView.setEnabled(enabled);

        boolean canUpdateContent = entityHelper.canUpdateContent(adaptPosition);
        // Rows that cannot be updated lose their listeners and position tags, so taps are not
        // forwarded even if the view is enabled again later.
        if (!canUpdateContent) {
            viewHolder.checkBox.setEnabled(false);
            viewHolder.contentView.setEnabled(false);
            viewHolder.checkBox.setOnClickListener(null);
            viewHolder.checkBox.setTag(R.integer.note_list_tag_position, null);
            viewHolder.contentView.setOnClickListener(null);
            viewHolder.contentView.setTag(R.integer.note_list_tag_position, null);
        } else {
            viewHolder.checkBox.setOnClickListener(noteClickListener);
            viewHolder.checkBox.setTag(R.integer.note_list_tag_position, adaptPosition);
            viewHolder.contentView.setOnClickListener(contentClickListener);
            viewHolder.contentView.setTag(R.integer.note_list_tag_position, adaptPosition);
        }

        // The final enabled state also depends on selectionDisabled, and it is set after the
        // listeners above.
        viewHolder.checkBox.setEnabled(canUpdateContent && !selectionDisabled);
        viewHolder.contentView.setEnabled(canUpdateContent && !selectionDisabled);

        // Rows the listener marks slide in from 1000 px to the right over 500 ms and keep their
        // final position.
        if (listener.shouldAnimateIn(viewHolder.guid)) {
            Animation translate = new TranslateAnimation(1000, 0, 0, 0);
            translate.setFillAfter(true);
            translate.setDuration(500);
            convertView.startAnimation(translate);
        }
        // Highlighting uses highlightedGuids, separate from the note rows' selectedGuids.
        boolean selected = highlightedGuids != null &&
                highlightedGuids.contains(entityHelper.getGuidAt(adaptPosition));
        convertView.setSelected(selected);

        ViewUtils.enableRippleHotspot(convertView);

        return convertView;
    }

    public int getViewOptions() {
        return viewOptions;
    }

    /**
     * Returns -1 when the groups are cleared or the index is out of range; childPosition is not
     * checked against the group's size.
     */
    public int getFlatPosition(int groupPosition, int childPosition) {
        if (groups == null) {
            return -1;
        }
        if (!CollectionUtils.isValidIndex(groupPosition, groups)) {
            return -1;
        }
        NoteGroup g = groups.get(groupPosition);
        return g.startOffset + childPosition;
    }

    /**
     * Returns the sub-list that holds the flat position, not a note, or null if no sub-list is
     * found.
     */
    public Object getNoteAt(int pos) {
        HelperPosition pair = entityHelper.findHelper(pos);
        if (pair == null) {
            return null;
        } else {
            return pair.helper;
        }
    }

    /**
     * Returns the NoteGroup itself, unlike getGroup, which returns only its title.
     */
    public Object getGroupItem(int groupPos) {
        synchronized (lock) {
            if (!isValidGroup(groupPos)) {
                return null;
            }
            return groups.get(groupPos);
        }
    }

    /**
     * 处理笔记更新事件
     */
    public boolean handleNoteUpdate(String guid, Intent intent) {
        // A tag change counts only when the intent reports one and a cached entry was actually
        // removed; this forces the tags to be queried again on the next bind.
        boolean updated = false;
        boolean isTagChanged = false;
        isTagChanged = intent.getBooleanExtra("EXTRA_TAGS_CHANGED", false) && tagCache != null && tagCache.remove(guid) != null;
        // The loader comes first in the `||`, so it is told about every broadcast; the result is
        // true if the loader or the tag cache changed.
        updated = snippetLoader.onBroadcastReceived(guid, intent.getAction()) || isTagChanged;

        return updated;
    }

    /**
     * Renames a tag in every cached tag string without querying again. The substring check only
     * filters candidates: with "work, home", renaming "home" to "house" gives "work, house", while
     * "homework" is left alone.
     */
    public void replaceTagName(String oldName, String newName) {
        if (tagCache != null) {
            for (Map.Entry<String, String> entry : tagCache.entrySet()) {
                String tags = entry.getValue();
                if (tags != null && TextUtils.indexOf(tags, oldName) >= 0) {
                    String[] names = tags.split(", ");
                    boolean changed = false;
                    for (int i = 0; i < names.length; i++) {
                        if (names[i].equals(oldName)) {
                            names[i] = newName;
                            changed = true;
                        }
                    }
                    if (changed) {
                        // Writes the joined names back into the cache entry, using the same ", "
                        // separator that bindTags splits on.
                        entry.setValue(TextUtils.join(", ", names));
                    }
                }
            }
        }
    }

    protected void initBitmaps() {
        // Called once from the constructor; the two decoded bitmaps are shared by every row until
        // release recycles them.
        thumbnailSize = activity.getResources().getDimensionPixelSize(R.dimen.view_elsewhere_image_size);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = options.outHeight = thumbnailSize;
        placeholderBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_snippet_placeholder, options);
        videoPlaceholderBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.video_placeholder, options);
    }

    /**
     * True for groups whose isHeader is true, which are the same groups reported as type 1 and
     * drawn as spacers.
     */
    public boolean isSpecialGroup(int groupPosition) {
        synchronized (lock) {
            return isValidGroup(groupPosition) && groups.get(groupPosition).isHeader();
        }
    }

    public boolean isEmptyGroup(int groupPosition) {
        synchronized (lock) {
            return isValidGroup(groupPosition) && getGroupType(groupPosition) == 1;
        }
    }

    /**
     * The lock is re-entrant, so the other locked accessors can call this while already holding
     * it.
     */
    protected boolean isValidGroup(int groupPosition) {
        synchronized (lock) {
            return groups != null && CollectionUtils.isValidIndex(groupPosition, groups);
        }
    }

    /**
     * Replaces the data while holding the lock. The loader is pointed at the new source, pending
     * refresh messages are dropped, and the groups, sections and view flags are rebuilt; a null
     * helper clears both groups and sections.
     */
    public void swapEntityHelper(BaseCursorList entityHelper) {
        synchronized (lock) {
            snippetLoader.setSource(entityHelper);

            handler.removeMessages(100);
            lastPosition = -1;

            this.entityHelper = (NoteListCursor) entityHelper;

            if (this.entityHelper != null) {
                this.groups = this.entityHelper.getGroups();

                sections = buildSections();
            } else {
                this.groups = null;
                sections = null;
            }

            viewOptions = loadViewOptions();
        }
        // Called after the lock is released, so the list's rebinding can take the lock again in
        // the accessors.
        notifyDataSetChanged();
    }

    public void refreshSnippets() {
        // Cancels the loader's pending requests; rows request their content again when they are
        // next bound.
        snippetLoader.cancelPending();
    }

    /**
     * Affects checkable rows only when they are next bound; nothing is redrawn here.
     */
    public void setDisabled(boolean shouldDisable) {
        selectionDisabled = shouldDisable;
    }

    /**
     * Takes effect on the next bind; callers must refresh the list themselves.
     */
    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
    }

    public void setDisplayMode(int mode) {
        displayMode = mode;
    }

    /**
     * Set as the tag of each note row. Its guid lets a late thumbnail or snippet result be matched
     * to the row that now shows that note.
     */
    @VisibleForTesting
    private static class NoteViewHolder {
        String guid;
        String notebookName;
        String contextText;
        @VisibleForTesting
        TextView titleView;
        @VisibleForTesting
        TextView contentView;
        TextView dateView;
        TextView infoView;
        ImageView statusIcon;
        ImageView checkIcon;
        LinearLayout background;
        /**
         * The content text before any snippet is added, kept so bindSnippet can restore it before
         * appending.
         */
        Spannable cachedText;
        int position;
        ImageView thumbnailView;
        ProgressBar progressBar;
        ImageView videoBadge;
        ImageView reminderIcon;
        TextView reminderText;
        StringListTextView tagsView;
        ViewPresenceLayout viewersLayout;
        LinearLayout actionsLayout;
        SvgImageView actionIcon;
        TextView actionLabel;
    }

    /**
     * 可勾选的笔记视图
     */
    private static class CheckableViewHolder extends NoteViewHolder {
        CheckBox checkBox;

        private CheckableViewHolder() {
            super();
        }
    }

    /**
     * 分组视图
     */
    private static class GroupViewHolder2 {
        TextView titleView;
        TextView countView;
        ViewGroup container;
    }

    /**
     * 分区
     */
    public static class Section {
        public String title = "";
        public int startPosition = 0;

        public Section(String title, int startPosition) {
            this.title = title;
            this.startPosition = startPosition;
        }

        @Override
        public String toString() {
            return title;
        }
    }

    /**
     * Carries the note guid to query and, for a LinkedTagList, the extra guid passed to loadTags.
     */
    protected class TagLoadRequest {
        public TagLoadRequest(String noteGuid, String extra) {
            this.noteGuid = noteGuid;
            this.extra = extra;
        }

        String noteGuid;
        String extra;
    }

    /**
     * Created when the adapter is constructed, on the shared background looper. Every message is
     * handled while holding the lock, and any exception is logged instead of ending the looper
     * thread.
     */
    protected Handler workerHandler = new Handler(BackgroundLooper.getLooper()) {
        // 在工作线程中处理标签加载
        @Override
        public void handleMessage(Message msg) {
            synchronized (lock) {
                try {
                    handleWorkerMessage(msg);
                } catch (Exception e) {
                    logger.error("mWorkerHandler" + e.toString(), e);
                }
            }
        }
    };

    /**
     * Returns false, so hover events on image thumbnails still reach the view's default handling.
     */
    private View.OnHoverListener hoverListener = new View.OnHoverListener() {
        @Override
        public boolean onHover(View v, MotionEvent event) {
            return false;
        }
    };
}
