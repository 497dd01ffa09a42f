package com.evernote.android.edam;

import android.content.Context;

import com.evernote.publicinterface.ScannableUris;

import app.contact.ResourceResolver;

/**
 * Icon and action URLs for attachments in rendered notes. Every URL points at an icon the app's
 * content provider serves (audioicon, videoicon, attachmenticon, openicon, playicon, the checkbox
 * icons). The renderers ask for "en-todo/checked" and "en-todo/unchecked" as the type of a
 * checkbox, and append "large" to a video icon URL (videoiconlarge).
 */
public class ThumbnailUrls implements ResourceResolver {

    private static final String BASE = ScannableUris.contentUri.toString() + "/";

    private static final String AUDIO_ICON = BASE + "audioicon";
    private static final String VIDEO_ICON = BASE + "videoicon";
    private static final String ATTACHMENT_ICON = BASE + "attachmenticon";
    private static final String CHECKBOX_CHECKED = BASE + "checkboxicon_checked";
    private static final String CHECKBOX_UNCHECKED = BASE + "checkboxicon_unchecked";
    private static final String OPEN_ICON = BASE + "openicon";
    private static final String PLAY_ICON = BASE + "playicon";

    public ThumbnailUrls(Context context) {
    }

    private static boolean isAudio(String mime) {
        return mime != null && mime.startsWith("audio/");
    }

    private static boolean isVideo(String mime) {
        return mime != null && mime.startsWith("video/");
    }

    /**
     * Icon for an attachment of the given MIME type.
     */
    public static String getThumbnailUrl(String mime) {
        if ("en-todo/checked".equals(mime)) {
            return CHECKBOX_CHECKED;
        }
        if ("en-todo/unchecked".equals(mime)) {
            return CHECKBOX_UNCHECKED;
        }
        if (isAudio(mime)) {
            return AUDIO_ICON;
        }
        if (isVideo(mime)) {
            return VIDEO_ICON;
        }
        return ATTACHMENT_ICON;
    }

    /**
     * Icon of the action a tap on the attachment runs: play for audio and video, open for the
     * rest; null when no default action is wanted.
     */
    public static String getDefaultActionUrl(String mime, boolean addDefaultAction) {
        if (!addDefaultAction) {
            return null;
        }
        return isAudio(mime) || isVideo(mime) ? PLAY_ICON : OPEN_ICON;
    }

    @Override
    public String[] getDisplayLines(String type, String contentId, String displayName) {
        return new String[]{displayName};
    }

    @Override
    public String getIconUrl(String type, String contentId) {
        return getThumbnailUrl(type);
    }

    @Override
    public String[] getActionUrls(String type, String contentId) {
        return new String[]{getDefaultActionUrl(type, true)};
    }
}
