/*
 * Value type naming the app a note's content belongs to, compared by its string. Instances come
 * from fromString and the other factories, which map null or empty input to NONE and otherwise go
 * through an LRU cache, so a string usually maps to one shared object. getTarget links the three
 * app classes that have targets to their singleton ExternalAppTarget, and the predicates built on
 * it (hasTarget, hasActiveTarget, isAcceptedFor) decide whether a note's class can be handed to an
 * installed app. Values round-trip through intents and bundles under the CONTENT_CLASS key.
 */
package alnemex;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.LruCache;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import account3.NoteAttributes;
import com.evernote.R;
import database.cursor.CursorMapper;
import editor.Editor;

/**
 * Represents a content class of the note, i.e. which application created this note
 */
public class ContentClass {
    /**
     * Never null; the empty string is the value of NONE and marks a note without a content class.
     */
    @NonNull
    private final String value;

    protected ContentClass(@NonNull String value) {
        this.value = value;
    }

    /**
     * Joins SQL-quoted values with " ,", e.g. 'evernote.intent.util' ,'lg.qmemo'. With the flag
     * set, only classes whose target exists are kept, which always excludes DALTETRO and DALTETRO_PDF;
     * yields "" when none qualify.
     */
    public static String sqlEscapedSupportedClasses(boolean onlyIfSupportedByCurrentDeviceToo) {
        boolean first = true;
        StringBuilder result = new StringBuilder("");
        for (ContentClass contentClass : SUPPORTED_TARGETS) {
            if (!onlyIfSupportedByCurrentDeviceToo || contentClass.hasTarget()) {
                if (!first) {
                    result.append(" ,");
                } else {
                    first = false;
                }
                result.append(DatabaseUtils.sqlEscapeString(contentClass.getValue()));
            }
        }
        return result.toString();
    }

    /**
     * Every instance returns the same generic resources unless a subclass overrides these two
     * getters.
     */
    public int getIconResId() {
        return R.string.content_class_icon_label;
    }

    public int getNameResId() {
        return R.string.content_class_other_app_name;
    }

    private boolean isDaltetroOrContact() {

        return this.equals(CONTACT) || this.equals(DALTETRO)
                || this.equals(DALTETRO_PDF);
    }

    /**
     * Accepts CONTENT_CLASS as a single String or a String[]; each entry goes through fromString,
     * so null or empty entries become NONE, and a missing key or any other type gives an empty
     * list. For example {"lg.qmemo", ""} gives [QMEMO, NONE].
     */
    @NonNull
    public static List<ContentClass> listFromBundle(Bundle bundle) {
        Object val = bundle.get("CONTENT_CLASS");
        if(val == null) {
            return Collections.emptyList();
        } else {
            if(val instanceof String) {
                return Collections.singletonList(ContentClass.fromString((String) val));
            } else if(val instanceof String[]) {
                String[] strings = (String[]) val;
                List<ContentClass> list = new ArrayList<>(strings.length);
                for(String s: strings) {
                    list.add(ContentClass.fromString(s));
                }
                return list;
            } else {
                return Collections.emptyList();
            }
        }
    }

    // must be initialized before the instances below, which are created through it
    private static final LruCache<String, ContentClass> CACHE = new LruCache<String, ContentClass>(20) {
        @Override
        protected ContentClass create(String key) {
            return new ContentClass(key);
        }
    };

    /**
     * Built directly because fromString("") returns NONE itself, which is still null at this point
     * of static initialisation.
     */
    public static final ContentClass NONE = new ContentClass("");
    public static final ContentClass HELLO_PROFILE = fromString("evernote.hello.profile");
    public static final ContentClass HELLO_ENCOUNTER = fromString("evernote.hello.encounter");
    public static final ContentClass QMEMO = fromString("lg.qmemo");
    public static final ContentClass SNOTE = fromString("samsung.snote");
    public static final ContentClass INTENT_UTIL = fromString("evernote.intent.util");
    public static final ContentClass DALTETRO = fromString("evernote.daltetro");
    public static final ContentClass DALTETRO_PDF = fromString("evernote.daltetro.pdf");
    public static final ContentClass CONTACT = fromString("evernote.contact.1");
    public static final ContentClass WEB_CLIP = fromString("WEB_CLIP");
    public static final ContentClass POST_WEB_CLIP = fromString("POST_WEB_CLIP");
    public static final ContentClass WECHAT_CLIP = fromString("obnevio.wechatClip");
    public static final ContentClass WECHAT_CLIP_DISABLE = fromString("obnevio.wechatClip.disable");
    public static final ContentClass WECHAT_CLIP_ANDROID_POST = fromString("obnevio.wechatClip.android.post");
    public static final ContentClass WECHAT_CLIP_ANDROID_POST_DISABLE = fromString("obnevio.wechatClip.android.post.disable");
    public static final ContentClass AUTO_ABSTRACT = fromString("obnevio.auto.abstract");

    /**
     * Declared after its members so none of them is null; its order is the order of the values in
     * sqlEscapedSupportedClasses.
     */
    private static final List<ContentClass> SUPPORTED_TARGETS = Collections.unmodifiableList(Arrays.asList(INTENT_UTIL, QMEMO, SNOTE, DALTETRO, DALTETRO_PDF));
    public static final ContentClass MIND_MAPPING = fromString("obnevio.mindMapping");

    /**
     * A null intent or a missing or empty CONTENT_CLASS extra gives NONE.
     */
    public static ContentClass fromIntent(Intent intent) {
        if (intent == null) {
            return NONE;
        }

        return fromString(intent.getStringExtra("CONTENT_CLASS"));
    }

    public static ContentClass fromBundle(Bundle bundle) {
        if (bundle == null) {
            return NONE;
        }

        return fromString(bundle.getString("CONTENT_CLASS"));
    }

    public static ContentClass fromString(String string) {
        return TextUtils.isEmpty(string) ? NONE : CACHE.get(string);
    }

    public static ContentClass fromNote(NoteAttributes noteAttributes) {
        if (noteAttributes == null) {
            return NONE;
        }
        return fromString(noteAttributes.getContentClass());
    }

    /**
     * Any text containing penultimate, anywhere and in that exact case, gives the penultimate
     * class; null or other text gives NONE.
     */
    public static ContentClass fromPenultimateText(String text) {
        if (text != null && text.contains("penultimate")) {
            return fromString("penultimate");
        }
        return NONE;
    }

    @NonNull
    public String getValue() {
        return this.value;
    }

    /**
     * A plain string prefix test: NONE's empty value is a prefix of every class, and DALTETRO is a
     * prefix of DALTETRO_PDF.
     */
    public boolean hasPrefixOf(@NonNull ContentClass contentClass) {
        return value.startsWith(contentClass.value);
    }

    public Intent createIntent(Context context) {
        return null;
    }

    /**
     * DALTETRO and DALTETRO_PDF are supported yet have no target; the other targets may be null when
     * their app is not installed.
     */
    public ExternalAppTarget getTarget() {
        if (this.equals(DALTETRO)) {
            return null;
        }

        if (this.equals(DALTETRO_PDF)) {
            return null;
        }

        if (this.equals(SNOTE)) {
            return SNoteTarget.getInstance();
        }

        if (this.equals(INTENT_UTIL)) {
            return IntentUtilTarget.getInstance();
        }

        if (this.equals(QMEMO)) {
            return QmemoTarget.getInstance();
        }

        return null;
    }

    /**
     * True for SNOTE, INTENT_UTIL and QMEMO whenever their singleton exists, since all three
     * extend BroadcastAppTarget, whose requiresAccount returns true and which none of them
     * overrides; false for every class without a target.
     */
    public boolean hasActiveTarget() {
        ExternalAppTarget target = getTarget();
        return target != null && target.requiresAccount();
    }

    /**
     * Writes the key read by fromIntent, so the class round-trips; NONE writes an empty string,
     * which reads back as NONE.
     */
    public void putIntoIntent(Intent intent) {
        intent.putExtra("CONTENT_CLASS", this.getValue());
    }

    public void putIntoBundle(Bundle bundle) {
        bundle.putString("CONTENT_CLASS", this.getValue());
    }

    /**
     * The app's own document classes (DALTETRO and DALTETRO_PDF) are kept in personal notes only.
     */
    public boolean usesNotesUri() {
        // Matches DALTETRO, DALTETRO_PDF and any other value that begins with DALTETRO's string.
        return hasPrefixOf(DALTETRO);
    }

    public boolean isQmemo() {
        return this.equals(QMEMO);
    }

    public Editor getEditorType() {
        // Compared ignoring case, so any casing of the mind-mapping value opens Editor.MIND_MAP;
        // every other class, NONE included, gets Editor.CE_UNO.
        return MIND_MAPPING.getValue().equalsIgnoreCase(this.getValue()) ? Editor.MIND_MAP : Editor.CE_UNO;
    }

    @Override
    public String toString() {
        return value;
    }

    @Override
    public boolean equals(Object obj) {
        return obj == this || (obj instanceof ContentClass && this.value.equals(((ContentClass) obj).value));
    }

    public boolean hasTarget() {
        return getTarget() != null;
    }

    @Override
    public int hashCode() {
        return this.value.hashCode();
    }

    /**
     * For example SNOTE is rejected when the flag is false, and accepted when it is true and its
     * target exists; NONE is accepted either way.
     */
    public boolean isAcceptedFor(boolean onlyIfWeCanWriteToIt) {
        // Empty, Daltetro and contact classes are always accepted. Others are accepted only when the
        // caller asks for writable ones and the class is supported with an existing target.
        return (this.isEmpty() || this.isDaltetroOrContact() || (onlyIfWeCanWriteToIt && this.isSupported() && this.hasTarget()));
    }

    public boolean isEmpty() {
        return value.isEmpty();
    }

    public boolean isLgOrSamsung() {
        return this.equals(ContentClass.SNOTE) || this.equals(ContentClass.QMEMO);
    }

    public boolean isSupported() {
        // Uses equals, so a copy rebuilt after cache eviction still counts as supported.
        return SUPPORTED_TARGETS.contains(this);
    }

    public boolean isWebClip() {
        return this.equals(ContentClass.WEB_CLIP) || this.equals(ContentClass.POST_WEB_CLIP);
    }

    public static final CursorMapper<ContentClass> CURSOR_CONVERTER = new CursorMapper<ContentClass>() {
        @Nullable
        @Override
        public ContentClass convert(@NonNull Cursor cursor) {
            // Reads the first column of the current row; a null or empty value maps to NONE.
            return ContentClass.fromString(cursor.getString(0));
        }
    };
}
