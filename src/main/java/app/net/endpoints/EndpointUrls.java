/*
 * Builds service URLs from a base URL chosen on each call. An invalidated active-or-default
 * account supplies its own service URL. Otherwise the bootstrap's server URL is used. An empty
 * result falls back to a fixed default. Shard "s1" gives base + "/shard/s1/notestore".
 */
package app.net.endpoints;

import android.text.TextUtils;

import com.evernote.client.BootstrapHelper;
import com.evernote.util.ServiceLocator;

public class EndpointUrls {
    public static String getNoteStoreUrl(String shardId) {
        return getBaseUrl() + "/shard/" + shardId + "/notestore";
    }

    public static String getBaseUrl() {
        String url;
        if (ServiceLocator.accountManager().getActiveOrDefault().isInvalidated()) {
            url = ServiceLocator.accountManager().getActiveOrDefault().getAccountInfo().getServiceUrl();
        } else {
            url = BootstrapHelper.loadBootstrap().getIntlServerUrl();
        }

        if (TextUtils.isEmpty(url)) {
            url = "https://www.notes.example";
        }

        return url;
    }

    public static String getShardUrl(String shardId) {
        return getBaseUrl() + "/shard/" + shardId + "/";
    }
}
