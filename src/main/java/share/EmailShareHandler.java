/*
 * Shares through any mail app. prepareData builds a subject from the title and a body from the
 * summary and URL, and doShare opens a chooser for ACTION_SEND with request code 1001.
 * handleIntent records tracker events when a result intent is passed back.
 */
package share;

import android.content.Intent;

import com.evernote.client.tracker.Tracker;
import com.evernote.share.model.ShareInfo;

public class EmailShareHandler extends ShareHandler {

    String subject;
    String text;

    @Override
    protected void prepareData(ShareInfo shareInfo) {
        subject = shareInfo.title;
        // A single space separates the two, so summary "A" and URL "B" give "A B".
        text = shareInfo.summary + " " + shareInfo.targetUrl;
    }

    @Override
    public void handleIntent(Intent intent) {
        // The intent is not inspected; both events are recorded for any intent passed in.
        Tracker.trackEvent("SHARING_NOTE", "Add_Members_page", "Email_Share_Success");
        Tracker.trackEvent("SPACE", "Member_from_email", "");
    }

    @Override
    protected void doShare() {
        Intent email = new Intent(Intent.ACTION_SEND);
        email.setType("plain/text");
        String body = text;
        //设置邮件默认标题
        email.putExtra(Intent.EXTRA_SUBJECT, subject);
        //设置要默认发送的内容
        email.putExtra(Intent.EXTRA_TEXT, body);
        // 调用系统的邮件系统
        activity.startActivityForResult(Intent.createChooser(email, "请选择邮件发送内容"), 1001);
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
