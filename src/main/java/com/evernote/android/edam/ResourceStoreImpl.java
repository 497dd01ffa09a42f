package com.evernote.android.edam;

import android.content.Context;
import android.text.TextUtils;

import com.evernote.client.Account2;
import com.evernote.database.type.Resource;
import com.evernote.publicinterface.ScannableUris;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.contact.Area;
import app.contact.HexUtils;

/**
 * The resources of one note for the note renderers, looked up by the hex form of their hash.
 * Resource URLs are the provider's note resource URIs (user, linked or personal, note guid,
 * hash), which the note view reads back when a link is tapped. Resources may be null (nothing is
 * found then), and so may the account (user id 0).
 */
public class ResourceStoreImpl extends HexUtils {

    private final Map<String, Resource> resourcesByHash = new HashMap<>();
    private final boolean isLinked;
    private final int userId;

    public ResourceStoreImpl(Context context, List<? extends Resource> resources, boolean isLinked, Account2 account) {
        this.isLinked = isLinked;
        this.userId = account != null ? account.getId() : 0;
        if (resources != null) {
            for (Resource resource : resources) {
                if (resource != null && resource.hash != null) {
                    resourcesByHash.put(resource.getHashHex(), resource);
                }
            }
        }
    }

    @Override
    public boolean isVideoResource(String hash) {
        Resource resource = resourcesByHash.get(hash);
        return resource != null && resource.mime != null && resource.mime.startsWith("video/");
    }

    /** Width and height of the resource, null when they aren't known. */
    @Override
    public Area getResourceSize(String hash) {
        Resource resource = resourcesByHash.get(hash);
        if (resource == null || resource.width <= 0 || resource.height <= 0) {
            return null;
        }
        return new Area(resource.width, resource.height);
    }

    @Override
    public String getResourceUrl(String hash, List<String> ctx, Area viewport) {
        Resource resource = resourcesByHash.get(hash);
        if (resource == null) {
            return null;
        }
        return ScannableUris.ResourceUris.getNoteResourceUri(userId, isLinked, resource.noteGuid, hash).toString();
    }

    /** The image itself; the view scales it to the area. */
    @Override
    public String getScaledUrl(String hash, Area area) {
        return getResourceUrl(hash, null, area);
    }

    /** The class token of the attachment's kind: the top-level MIME type (audio, video ...). */
    @Override
    public String getIconUrl(String type) {
        if (TextUtils.isEmpty(type)) {
            return null;
        }
        int slash = type.indexOf('/');
        return slash > 0 ? type.substring(0, slash) : type;
    }

    /** File name of the resource, null when it has none. */
    @Override
    public String getDisplayName(String hash) {
        Resource resource = resourcesByHash.get(hash);
        return resource != null ? resource.fileName : null;
    }
}
