/*
 * Opens the messaging app with a prefilled body. prepareData joins the summary and URL, and
 * doShare launches an smsto: intent for result with request code 1002, then records tracker
 * events.
 */
package share;

import android.content.Intent;
import android.net.Uri;

import com.evernote.Evernote;
import com.evernote.client.tracker.Tracker;
import com.evernote.share.model.ShareInfo;

public class SmsShareHandler extends ShareHandler {

    String body;

    @Override
    protected void prepareData(ShareInfo shareInfo) {
        Evernote.getAppContext();
        // No separator is added, so summary "A" and URL "B" give "AB".
        body = shareInfo.summary + shareInfo.targetUrl;
    }

    @Override
    protected void doShare() {
        String body = this.body;
        //短信的地址和内容：
        String uriString = "smsto:";
        // The URI has no recipient, so the user picks one in the messaging app.
        Uri smsUri = Uri.parse(uriString);
        //建立短信的intent
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO, smsUri);
        //给intent设置内容
        sendIntent.putExtra("sms_body", body);
        //启动intent
        activity.startActivityForResult(sendIntent, 1002);

        // These events fire right after the activity starts, without waiting for its result.
        Tracker.trackEvent("SHARING_NOTE", "Add_Members_page", "Phone_Share_Success");
        Tracker.trackEvent("SPACE", "Member_from_Phone", "");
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
