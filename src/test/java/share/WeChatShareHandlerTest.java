package share;

import static org.junit.Assert.assertNull;

import com.evernote.share.model.ShareInfo;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Sharing to WeChat: a file share without a uri is prepared without a title instead of failing. */
@RunWith(start.HostRunner.class)
public class WeChatShareHandlerTest {

    @Test
    public void aFileShareWithoutUriGetsNoTitle() throws Exception {
        ShareInfo info = new ShareInfo();
        info.setMsgTypeToFile();
        WeChatShareHandler handler = new WeChatShareHandler(0);
        handler.prepareData(info);
        java.lang.reflect.Field request = WeChatShareHandler.class.getDeclaredField("request");
        request.setAccessible(true);
        assertNull(((com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Req) request.get(handler)).message.title);
    }
}
