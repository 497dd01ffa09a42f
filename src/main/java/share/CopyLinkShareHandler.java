/*
 * Copies the share's target URL to the clipboard: prepareData keeps shareInfo.targetUrl and
 * doShare passes it to the clipboard helper, with no API setup and an install check that always
 * passes.
 */
package share;

import com.evernote.share.model.ShareInfo;
import com.evernote.ui.helper.AppHelper;

public class CopyLinkShareHandler extends ShareHandler {

    String url;

    @Override
    protected void prepareData(ShareInfo shareInfo) {
        url = shareInfo.targetUrl;
    }

    @Override
    protected void doShare() {
        AppHelper.copyToClipboard(activity, url);
    }

    @Override
    protected void initApi() {

    }

    @Override
    public boolean isInstalled() {
        return true;
    }

    @Override
    protected void reset() {

    }
}
