/*
 * Recognises, parses and builds note links in several URI shapes: scannable view links, https view
 * links, shard links of the form /shard/<shard>/nl/<user>/<guid>, public note URLs and /l/
 * redirect links. The is* predicates classify a URI, getNoteGuid and parseNoteLink extract its
 * parts, and the build* methods assemble view URIs and public URLs. parseNoteLink may call
 * resolveRedirect, which makes a blocking HTTP request, so that path needs a worker thread.
 */
package app.notes;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.evernote.client.Account2;
import com.evernote.client.AppAccountInfo;
import com.evernote.constants.ServiceUrls;
import com.evernote.publicinterface.PublicNoteUrl;
import com.evernote.publicinterface.ScannableUris;
import com.evernote.thrift.transport.TTransportException;
import com.evernote.util.ServiceLocator;
import com.evernote.util.TextHelper;

import java.util.List;
import java.util.StringTokenizer;

import okhttp3.internal.Util;
import logging2.TagLogger;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class NoteLinkUtils {
    protected static final TagLogger LOG = TagLogger.forTag(NoteLinkUtils.class.getSimpleName());

    public static boolean containsPublicNoteLink(CharSequence text) {
        String textStr = text.toString();
        StringTokenizer tokenizer = new StringTokenizer(textStr, "\n\t ", false);
        while (tokenizer.hasMoreElements()) {
            String chunk = (String) tokenizer.nextElement();
            int position = chunk.indexOf("https://");
            if (position != -1) {
                List<String> segments = Uri.parse(chunk.substring(position)).getPathSegments();
                // Requires exactly five path segments with "shard" first and "nl" third; for
                // example, /shard/s1/nl/123/guid gives [shard, s1, nl, 123, guid], and a trailing
                // slash adds no empty segment.
                if (segments.size() == 5 && "shard".equalsIgnoreCase(segments.get(0)) && "nl".equalsIgnoreCase(segments.get(2))) {
                    return true;
                }
            }
        }
        return false;
    }

    public static String convertEvernoteNoteLinkToPublicUrl(Account2 account, String url) {
        try {
            Uri uri = Uri.parse(url);
            if (url.startsWith("scannable:///view")) {
                List<String> segments = uri.getPathSegments();
                // The path is view/<user>/<shard>/<guid>/... and at least five segments are
                // required, so a link without the repeated guid or a data segment is rejected.
                if (segments.size() > 4) {
                    String userId = segments.get(1);
                    String shardId = segments.get(2);
                    String nodeGuid = segments.get(3);
                    if (TextHelper.isEmpty(nodeGuid) || TextHelper.isEmpty(userId) || TextHelper.isEmpty(shardId)) {
                        LOG.error("cannot convert evernote link, invalid url");
                        return null;
                    }
                    String serviceLevel = account.getAccountInfo().getWebPrefixUrl();
                    int last = serviceLevel.indexOf("shard");
                    if (last != -1) {
                        serviceLevel = serviceLevel.substring(0, last) + "shard/" + shardId + "/";
                    }
                    return buildPublicUrlPath(nodeGuid, userId, serviceLevel);
                }
                LOG.error("cannot convert evernote link too few segments:" + url);
            }
        } catch (Throwable throwable) {
            LOG.error("convertEvernoteNoteLinkToPublicUrl", throwable);
        }
        return null;
    }

    public static String buildPublicUrl(String noteGuid, int userId, String serviceLevel) {
        return buildPublicUrlPath(noteGuid, userId + "", serviceLevel);
    }

    public static String buildPublicUrlPath(String noteGuid, String userId, String serviceLevel) {
        // Concatenates without adding a separator, so serviceLevel must end with a slash.
        return serviceLevel + "nl/" + userId + "/" + noteGuid + "/";
    }

    @NonNull
    public static Uri buildNoteUri(Account2 account, String noteGuid, String dataUri) {
        return buildViewUri(noteGuid, dataUri, Integer.toString(account.getId()), account.getAccountInfo().getShardId());
    }

    @NonNull
    public static Uri buildNoteUriFromLink(ParsedNoteLink link, String dataUri) {
        return buildViewUri(link.guid, dataUri, Integer.toString(link.userId), link.shardId);
    }

    @NonNull
    public static Uri buildViewUri(String guid, String dataUri, String accountType, String shard) {
        // The note guid appears twice in the view path.
        Uri notesUri = ScannableUris.scannableUri.buildUpon().appendEncodedPath("view").appendPath(accountType).appendPath(shard).appendEncodedPath(guid).appendEncodedPath(guid).build();
        if (!TextHelper.isEmpty(dataUri)) {
            notesUri = notesUri.buildUpon().appendEncodedPath(dataUri).build();
        }
        // Appending an empty segment gives the URI a trailing slash, for example
        // .../view/123/s1/g/g/.
        return notesUri.buildUpon().appendPath("").build();
    }

    @Nullable
    public static String getNoteGuid(Uri data) {
        // Segment 3 is the first copy of the guid in a view link; in a shard link the guid sits at
        // segment 4, after the numeric user id.
        if (isEvernoteNoteLinkUri(data)) {
            return data.getPathSegments().get(3);
        }
        if (PublicNoteUrl.isValidUri(data)) {
            return PublicNoteUrl.fromUri(data).getNoteGuid();
        }
        return isShardNoteUri(data) ? data.getPathSegments().get(4) : null;
    }

    @Nullable
    public static ParsedNoteLink parseNoteLink(Account2 account, Uri data) {
        AppAccountInfo info = account.getAccountInfo();
        if (isEvernoteNoteLinkUri(data)) {
            List<String> segments = data.getPathSegments();
            // A non-numeric second segment is not a note link, so null is returned.
            int parsedAccountType;
            try {
                parsedAccountType = Integer.parseInt(segments.get(1));
            } catch (NumberFormatException e) {
                return null;
            }
            String baseUrl;
            // A link whose number matches the account's type reuses the account's note store URL;
            // otherwise one is built from the service URL as <service>/shard/<segment
            // 2>/notestore.
            if (info.getAccountType() == parsedAccountType) {
                baseUrl = info.getNoteStoreUrl();
            } else {
                baseUrl = Uri.parse(info.getServiceUrl()).buildUpon().appendPath("shard").appendPath(segments.get(2)).appendPath("notestore").build().toString();
            }
            return new ParsedNoteLink(segments.get(3), segments.get(2), baseUrl, parsedAccountType);
        } else if (isShardNoteUri(data)) {
            List<String> segments = data.getPathSegments();
            return new ParsedNoteLink(segments.get(4), segments.get(1), data.buildUpon().path(segments.get(0)).appendPath(segments.get(1)).appendPath("notestore").build().toString(), Integer.parseInt(segments.get(3)));
        } else if (PublicNoteUrl.isValidUri(data)) {
            PublicNoteUrl publicLink = PublicNoteUrl.fromUri(data);
            return new ParsedNoteLink(publicLink.getNoteGuid(), publicLink.getShardId(), publicLink.getNotestoreUri().toString(), info.getAccountType());
        } else if (isLinkRedirectUri(data)) {
            // Blocks on the network; the method recurses only when the redirect is a valid public
            // note URL, which is then parsed by this same method.
            Uri redirect = resolveRedirect(data);
            if (PublicNoteUrl.isValidUri(redirect)) {
                return parseNoteLink(account, redirect);
            }
            return null;
        } else {
            return null;
        }
    }

    @Nullable
    @WorkerThread
    public static Uri resolveRedirect(@Nullable Uri url) {
        if (url == null || !ServiceUrls.isTrustedUri(url)) {
            return url;
        }
        Request.Builder builder = new Request.Builder().url(url.toString()).get();
        Uri redirect = null;
        Request request = builder.build();
        ResponseBody closeable = null;
        try {
            Response response = ServiceLocator.httpClient().execute(request).execute();
            closeable = response.body();
            if (response.isSuccessful()) {
                // response.request() is the request behind the final response, so its URL is where
                // the redirects ended.
                redirect = Uri.parse(response.request().url().toString());
            } else {
                throw new TTransportException("HTTP Response code: " + response.code());
            }
        } catch (Exception exception) {
            // Failures and non-success codes are logged and yield null; the body is closed in
            // every case.
            LOG.info("Failure trying to request url: " + request.url() + " : " + exception.getMessage(), exception);
        } finally {
            Util.closeQuietly(closeable);
        }
        return redirect;
    }

    public static boolean isEvernoteNoteLinkUri(@Nullable Uri data) {
        if (data != null) {
            LOG.info("isEvernoteNoteLinkingUri()::uri=" + data + "\n EvernoteContract.AUTHORITY_URI:" + ScannableUris.contentUri);
            // Any https URI passes the prefix test; the path must then have more than three
            // segments and start with "view".
            if (data.toString().startsWith(ScannableUris.scannableUri.toString()) || data.toString().startsWith(ScannableUris.scannableAltUri.toString()) || data.toString().startsWith("https://")) {
                List<String> segments = data.getPathSegments();
                return segments.size() > 3 && "view".equalsIgnoreCase(segments.get(0));
            }
        }
        return false;
    }

    public static boolean isNoteLinkUri(Uri data) {
        return isEvernoteNoteLinkUri(data) || isPublicNoteUri(data) || isLinkRedirectUri(data) || isShardNoteUri(data);
    }

    public static boolean isPublicNoteUri(Uri data) {
        return PublicNoteUrl.isValidUri(data);
    }

    public static boolean isLinkRedirectUri(Uri data) {
        return data != null && data.toString().matches(".+//[^/]+/l/.*");
    }

    public static boolean isShardNoteUri(Uri data) {
        return data != null && data.toString().matches(".+//[^/]+/shard/s.*/nl/\\d+/.*");
    }

    /**
     * Holds either only rawLink or only the parsed guid, shard, service URL and number, depending
     * on the constructor; the other fields are null or 0.
     */
    public static class ParsedNoteLink {
        public final String guid;
        public final String rawLink;
        public final String serviceUrl;
        public final String shardId;
        public final int userId;

        public ParsedNoteLink(String linkString) {
            this.rawLink = linkString;
            this.guid = null;
            this.shardId = null;
            this.serviceUrl = null;
            this.userId = 0;
        }

        public ParsedNoteLink(String guid2, String shardId2, String serviceUrl2, int userId2) {
            this.guid = guid2;
            this.shardId = shardId2;
            this.serviceUrl = serviceUrl2;
            this.userId = userId2;
            this.rawLink = null;
        }
    }
}
