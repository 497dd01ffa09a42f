/*
 * Shares a note to a Qzone blog through the QQ SDK login and the Qzone HTTP API. Submitting the
 * dialog calls setProgress, which starts a background task. On a first attempt that task builds
 * HTML from the note, exports and uploads its image attachments, rewrites image sources, and
 * builds three parameter strings that it keeps in fields. It then fetches a one-time token and
 * posts the blog. A retry with those fields still set goes straight to sendBlog, and clearParams
 * forces a full rebuild. The cancel flags and the dialog field are shared between UI callbacks and
 * the task's background and result steps.
 */
package com.evernote.sharing.qzone;

import android.app.Dialog;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evernote.Evernote;
import com.evernote.PreferenceStore;
import com.evernote.R;
import com.evernote.android.edam.HashUtil;
import com.evernote.android.edam.ResourceStoreImpl;
import com.evernote.android.edam.ThumbnailUrls;
import com.evernote.client.Account2;
import com.evernote.client.EvernoteService;
import com.evernote.client.tracker.Tracker;
import com.evernote.note.composer.Attachment;
import com.evernote.ui.helper.EvernoteAsyncTask;
import com.evernote.util.ServiceLocator;
import com.evernote.util.FileUtils2;
import com.evernote.util.TextHelper;
import com.evernote.util.ToastUtils;
import com.evernote.util.UpsellPrefs;
import logging2.TagLogger;
import app.contact.BaseXmlParser;
import api.rpc.EventLogShareNoteRequest;
import api.rpc.UserStoreClient;
import app.net.http.UserAgentInterceptor;
import qqsdk.QQApi;
import qqsdk.QQUiError;
import qqsdk.QQUiListener;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Implements the callbacks the share dialog builder uses: getTitle and getContent fill its views,
 * setProgress submits with the chosen right type, and reset closes it.
 */
public class QzonePresenter implements DialogHolder, ShareContent {
    protected static final TagLogger LOG = TagLogger.forClass(QzonePresenter.class);
    /**
     * One random boundary is shared by every upload in the process, and the same value is used in
     * the multipart Content-Type header and in each part separator, so the server can split the
     * parts.
     */
    public static final String boundary = UUID.randomUUID().toString();
    private ShareHost host;
    Dialog dialog;
    // 分享结果
    class QzoneResult {
        int code;
        int subcode;
        String message;

        /**
         * optInt and optString fall back to 0 and "" for absent keys, so a JSON reply without
         * "code" leaves code at 0. Only a JSON parse failure sets -1.
         */
        void parse(String result) {
            JSONObject json = null;
            try {
                json = new JSONObject(result);
                code = json.optInt("code");
                subcode = json.optInt("subcode");
                message = json.optString("msg");
            } catch (JSONException e) {
                e.printStackTrace();
                code = -1;
            }
        }
    }

    /**
     * Holds the most recently started task; each startPublish call replaces it with a new one.
     */
    EvernoteAsyncTask<Void, Void, Integer> asyncTask;
    String accessToken;
    String openId;
    /**
     * Last visibility value chosen in the dialog; retries and the resume after QQ login reuse it.
     */
    int rightType;


    /**
     * The static QQ client is created on the first construction with the application context and
     * is then shared by every later presenter.
     */
    public QzonePresenter(ShareHost host) {
        this.host = host;
        if(shareClient == null) {
            shareClient = QQApi.createInstance("YOUR_QQ_APP_ID", host.getActivity().getApplicationContext(),"com.example.provider");
        }
    }

    /**
     * True only after prepareAndSend has stored all three strings and before clearParams runs;
     * startPublish uses it to choose between a full rebuild and a resend.
     */
    private boolean hasSignedParams() {
        return postParams != null && tokenParams != null
                && signedParams != null;
    }

    /**
     * Each img element's name attribute is looked up in the map, and a non-empty hit replaces its
     * src. For example, with map {K → U}, <img name="K"> becomes <img name="K" src="U">. If Jsoup
     * fails, an empty document is used; with a null or empty map the raw input is returned without
     * being reparsed or serialized.
     */
    private String rewriteImages(String raw, Map<String, String> map) {
        if (ServiceLocator.features().isDebugBuild()) {
            LOG.debug("qzone:html content is:"+raw);
        }
        Document doc;
        try {
            doc = Jsoup.parse(raw);
        } catch (Exception e) {
            e.printStackTrace();
            doc = new Document("");
        }

        if (map != null && map.size() != 0) {
            Elements elems = doc.getElementsByTag("img");
            for (Element el : elems) {
                String uri = map.get(el.attr("name"));
                if (!TextHelper.isEmpty(uri)) {
                    el.attr("src", uri);
                }
            }

            // Reserialization happens only when there was a map to apply, so untouched HTML keeps
            // its exact original text.
            raw = doc.html();
        }

        return raw;
    }

    public static QQApi shareClient;
    /**
     * Requests the "all" scope. On completion the tokens are saved, and publishing resumes with
     * the stored parameters if they are present; otherwise the error dialog is shown. Cancel and
     * warning callbacks do nothing.
     */
    private void loginQq() {
        QQUiListener listener = new QQUiListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onError(QQUiError e) {
                onLoginError(e);
            }

            @Override
            public void onComplete(Object o) {
                LOG.debug("qqLogin: complete");
                if(ServiceLocator.features().isDebugBuild()) {
                    LOG.debug("qqLogin: complete with:"+o.toString());
                }
                Tracker.trackEvent("share", "authorized_qq_success", "share_qzone", 1L);
                // The SDK's completion object is cast directly, so saveAuth expects it to be a
                // JSONObject carrying access_token and openid.
                saveAuth((JSONObject)o);
                if(!hasSignedParams()) {
                    showErrorDialog();
                }
                else {
                    startPublish(rightType);
                }
            }

            @Override
            public void onWarning(int i) {

            }
        };
        shareClient.login(host.getActivity(), "all", listener);
    }

    void onLoginError(QQUiError error) {

    }

    /**
     * The background step returns a QzoneResult or null. Null means the run was stopped, either
     * through isCancelled or because sendBlog saw the cancel flag. onPostExecute tells these cases
     * apart by cancelPending.
     */
    private void startPublish(final int rightType) {
        asyncTask = new EvernoteAsyncTask(host.getActivity()) {
            @Override
            protected QzoneResult doInBackground(Object... params) {
                if (!hasSignedParams()) {
                    String html = fetchHtml();
                    // A missing note body is reported as code -1, so showResult still shows the
                    // error view with a retry button.
                    if (html == null) {
                        QzoneResult failed = new QzoneResult();
                        failed.code = -1;
                        return failed;
                    }
                    HashMap<String, String> attachmentMapper = uploadImages();
                    // 上传时也可以取消
                    if(isCancelled()) return null;
                    html = rewriteImages(html, attachmentMapper);
                    html = passThrough(html);
                    EvernoteAsyncTask.LOGGER.debug("QzonePresenter:"+html);
                    if(isCancelled()) return null;
                    return prepareAndSend(html, rightType);
                }
                else {
                    // Resend path: the stored strings are reused, but sendBlog still fetches a
                    // fresh one-time token for each attempt.
                    return sendBlog();
                }
            }

            @Override
            protected void onPreExecute() {
                showProgressDialog();
            }

            @Override
            protected void onPostExecute(Object o) {
                // The flag is cleared here so that a cancel from an earlier run cannot abort the
                // next startPublish.
                cancelled = false;
                if(o == null) {
                    EvernoteAsyncTask.LOGGER.info("cancel qzone:onPostExecute get:"+cancelPending);
                    // The toast appears only when sendBlog itself aborted; a task stopped through
                    // isCancelled ends quietly.
                    if(cancelPending) {
                        ToastUtils.show(R.string.network_not_connected, android.widget.Toast.LENGTH_SHORT);
                    }
                    cancelPending = false;
                    return;
                }
                super.onPostExecute(o);
                showResult((QzoneResult)o);
                cancelPending = false;
            }
        };
        // Runs on the shared thread pool instead of the default serial executor.
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Gets a one-time token, appends it as tokenSignature to postParams, and posts the form. A 200
     * reply with a body is parsed, and a 200 reply with an empty body gives -1. Any other status
     * is stored as the code, for example 500 gives code 500. IO errors give -1. The method returns
     * null if the cancel flag is set once the output stream is open.
     */
    private QzoneResult sendBlog(){
        QzoneResult result = new QzoneResult();
        URL url = null;
        try {
            final String signature = fetchTokenOnce(tokenParams, signedParams);
            String realParams = postParams + "&tokenSignature="+QzoneUtil.urlEncode(signature);
            url = new URL("https://api.urlshare.cn/v3/blognew/open_add_blog");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(60000);//milliseconds
            conn.setConnectTimeout(60000);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setUseCaches(false);
            conn.setRequestProperty("Charset",
                    "utf-8");
            conn.setRequestProperty("Accept-Charset", "utf-8");
            conn.setRequestProperty("connection", "keep-alive");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
            // 上传时也可以取消
            if(cancelled) {
                cancelPending = true;
                LOG.info("cancel qzone:sendBlog get:"+cancelPending);
                dos.close();
                conn.disconnect();
                return null;
            }
            dos.write(realParams.getBytes());

            dos.flush();
            dos.close();

            int resCode = conn.getResponseCode();
            if (resCode == HttpURLConnection.HTTP_OK) {
                String resData = QzoneUtil.readResponse(conn);
                LOG.debug("qzone: qzone publish with result:"+resData);
                if(TextHelper.isEmpty(resData)) {
                    result.code = -1;
                }
                else {
                    result.parse(resData);
                }
            } else {
                result.code = resCode;
            }
            conn.disconnect();
        } catch (MalformedURLException e) {
            e.printStackTrace();
            result.code = -1;
        } catch (IOException e) {
            e.printStackTrace();
            result.code = -1;
        }

        return result;
    }

    private void showErrorDialog() {
        host.betterShowDialog(3440);
    }

    /**
     * Runs off the UI thread from showResult. The sign is the MD5 hex of owner id, note guid,
     * qualifier, identity 0, the success flag, the timestamp and a fixed suffix, concatenated in
     * that order. For example, owner 7, guid "g" and success give "7gQZone01" followed by the
     * timestamp and the suffix. The request carries the same values so they can be checked against
     * the sign. Every exception is caught and only logged.
     */
    private void logShareEvent(boolean success) {
        try {
            String mAuthToken = host.getAccount().getAccountInfo().getAuthToken();
            int mNoteOwnerId = host.getAccount().getId();
            String mNoteGuid = host.getNoteGuid();
            long mTimeStamp = System.currentTimeMillis();
            String qualifier = "QZone";
            String success_str = success ? "1" : "0";
            String signString = mNoteOwnerId + mNoteGuid + qualifier + 0 + success_str + mTimeStamp + "SIGN_SALT";
            String mSign = HashUtil.toHex(HashUtil.md5(signString));
            UserStoreClient userStore = UpsellPrefs.createNoteStoreClient(host.getAccount());
            EventLogShareNoteRequest content = new EventLogShareNoteRequest();
            content.setNoteOwnerId(mNoteOwnerId);
            content.setNoteGuid(mNoteGuid);
            content.setQualifier(qualifier);
            content.setIdentityId(0);
            content.setSuccess(success);
            content.setTimeStamp(mTimeStamp);
            content.setAuthToken(mAuthToken);
            content.setSign(mSign);
            content.setUserAgent(UserAgentInterceptor.getDefaultUserAgent());
            userStore.insertShareNoteEventLog(content);
            LOG.info( "insert share_note_to_qqzone event log ok");
        } catch (Exception e) {
            e.printStackTrace();
            LOG.info( "insert share_note_to_qqzone event log failed");
        }
    }

    /**
     * Builds three query strings. tokenParams holds the raw values and signedParams the
     * URL-encoded values of the same keys in the same order; these two feed fetchTokenOnce.
     * postParams is the full encoded form with the HTML, title, category and right type. All three
     * are kept in fields so that retries skip the note rebuild.
     */
    private QzoneResult prepareAndSend(String html, int rightType) {
        String title = host.getTitle();
        HashMap<String,String> files = new HashMap<String, String>();
        StringBuffer signedParams = new StringBuffer();
        StringBuffer tokenParams = new StringBuffer();
        tokenParams.append("accesstoken="+accessToken)
                    .append("&appid="+"YOUR_QQ_APP_ID")
                    .append("&format="+"json")
                    .append("&openid="+openId)
                    .append("&pf="+"wanba_ts")
                    .append("&userip=");
        signedParams.append("accesstoken="+QzoneUtil.urlEncode(accessToken));
        signedParams.append("&appid="+QzoneUtil.urlEncode("YOUR_QQ_APP_ID"));
        signedParams.append("&format="+QzoneUtil.urlEncode("json"));
        signedParams.append("&openid="+QzoneUtil.urlEncode(openId));
        signedParams.append("&pf="+QzoneUtil.urlEncode("wanba_ts"));
        signedParams.append("&userip=");
        StringBuffer params = new StringBuffer();
        // Newlines are flattened to spaces before encoding, so the posted HTML is a single line.
        html = html.replace("\n", " ");
        params.append("accesstoken="+QzoneUtil.urlEncode(accessToken));
        params.append("&appid="+QzoneUtil.urlEncode("YOUR_QQ_APP_ID"));
        params.append("&category="+QzoneUtil.urlEncode("个人日志"));
        params.append("&format="+QzoneUtil.urlEncode("json"));
        params.append("&html="+QzoneUtil.urlEncode(html));
        params.append("&inCharset="+QzoneUtil.urlEncode("utf-8"));
        params.append("&openid="+QzoneUtil.urlEncode(openId));
        params.append("&outCharset="+QzoneUtil.urlEncode("utf-8"));
        params.append("&pf="+QzoneUtil.urlEncode("wanba_ts"));
        params.append("&rightType="+QzoneUtil.urlEncode(""+rightType));
        params.append("&title="+QzoneUtil.urlEncode(title));
        params.append("&userip=");

        // These assignments make hasSignedParams true, which switches later attempts to the resend
        // path.
        postParams = params.toString();
        this.tokenParams = tokenParams.toString();

        this.signedParams = signedParams.toString();

        return sendBlog();
    }

    /**
     * Making hasSignedParams false forces the next startPublish to rebuild everything from the
     * note.
     */
    private void clearParams() {
        postParams = null;
        signedParams = null;
        tokenParams = null;
    }

    /**
     * Removes the image copies that uploadImages exported into the qzone cache folder; showResult
     * calls it only after a successful post.
     */
    private void clearCache() {
        File cacheDir = new File(host.getActivity().getCacheDir(), "/qzone");
        File[] files = cacheDir.listFiles();
        for(File f : files) {
            f.delete();
        }
    }
    /**
     * Reuses the existing dialog, so getDialog must have run first. The cancel button only sets
     * the flag that sendBlog checks and closes the dialog; it does not call cancel on the task.
     */
    private void showProgressDialog() {
        View progress = host.getActivity().getLayoutInflater().inflate(R.layout.share_qzone_progress, null);
        dialog.setContentView(progress);
        progress.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelled = true;
                dialog.dismiss();
            }
        });
    }

    /**
     * Set by the progress cancel button, read by sendBlog, and cleared in onPostExecute.
     */
    private boolean cancelled = false;
    /**
     * Set by sendBlog when it aborts a post, and cleared after onPostExecute has decided whether
     * to show the network toast.
     */
    private boolean cancelPending = false;

    private String fetchHtml() {
        // 从编辑器拿html
        String html = null;
        BaseXmlParser htmlParser;
        String authToken = null;
        try {
            authToken = host.getNoteContent();
            htmlParser = new BaseXmlParser();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        TodoCheckboxTag todoTag = new TodoCheckboxTag(
                new ResourceStoreImpl(Evernote.getAppContext(), null, false, null), new ThumbnailUrls(Evernote.getAppContext())
        );
        try {
            html = htmlParser.generateHtml(authToken, null, todoTag);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return html;

    }

    private String passThrough(String html) {
        return html;
    }

    /**
     * Signs the raw parameter string, then turns '_' and '-' back into '/' and '+' and URL-encodes
     * the result as sig. The request is a GET to the token endpoint. The method returns data.token
     * only for a 200 reply whose JSON code is 0; every other outcome returns null.
     */
    private String fetchTokenOnce(String params, String signed_params) {
        try {
            String sig = QzoneUtil.signRequest(params);
            sig = sig.replace('_','/');
            sig = sig.replace('-', '+');
            sig = QzoneUtil.urlEncode(sig);
            // signed_params is a local copy, so the stored signedParams field never gains a sig
            // and each call appends exactly one.
            signed_params += "&sig="+sig;
            URL url = new URL("https://api.urlshare.cn/v3/token/once?"+signed_params);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.connect();
            int resCode = conn.getResponseCode();
            if (resCode == HttpURLConnection.HTTP_OK) {
                String resData = QzoneUtil.readResponse(conn);
                LOG.debug("qzone get tokenonce result:"+resData);
                if(TextHelper.isEmpty(resData)) {
                    return null;
                }
                try {
                    JSONObject ret = new JSONObject(resData);
                    int errCode = ret.optInt("code");
                    if(errCode != 0) {
                        return null;
                    }
                    JSONObject data = ret.optJSONObject("data");
                    if(data != null && data.has("token")) {
                        return data.optString("token");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                conn.disconnect();
            }
            return null;
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Exports each image attachment of the note into the qzone cache folder, then uploads every
     * non-empty exported path. A failing image is logged and skipped so the others still upload.
     * The returned map is what rewriteImages applies to the HTML.
     */
    private HashMap<String, String> uploadImages() {
        HashMap<String,String> map = new HashMap<String, String>();
        ArrayList<Attachment> attachments = host.getAttachments();
        ArrayList<InputStream> streams = new ArrayList<InputStream>();
        Account2 account = host.getAccount();
        String guid = EvernoteService.findUpdatedGuid(account, host.getNoteGuid(), 0);
        File cacheDir = new File(host.getActivity().getCacheDir(), "/qzone");
        if(!cacheDir.exists()) {
            cacheDir.mkdirs();
        }

        List<String> imagePaths = new ArrayList<String>();
        for(Attachment attch : attachments) {
            if(! QzoneUtil.isImageAttachment(attch)) {
                continue;
            }
            final String fileName = attch.getUri().toString();
            imagePaths.add(FileUtils2.exportAttachment(account, host.getActivity(), guid, fileName, host.isBusiness(),
                    cacheDir.getPath(), true));
        }

        for(String f:imagePaths) {
            if(TextUtils.isEmpty(f)) {
                continue;
            }
            File ief = new File(f);
            try {
                uploadImage(ief, map);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return map;
    }

    /**
     * Sends a multipart body: a "control" part holding the JSON from buildUploadJson, then a
     * "file" part with the raw bytes streamed in 8 KB chunks, then the closing delimiter. A 200
     * reply whose data has sAdaptUrl_640 adds that URL to the map, keyed by the file's Base64
     * string.
     */
    public void uploadImage(File imageFile, HashMap<String, String> map) throws Exception {
        String base64 = QzoneUtil.encodeFileBase64(imageFile);
        final JSONObject obj = QzoneUtil.buildUploadJson(imageFile, base64, openId, accessToken);
        URL url = new URL("https://api.urlshare.cn/qzone/upload?pf=qzone&appid=qzone&openkey=qzone"+openId);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setReadTimeout(60000);//milliseconds
        conn.setConnectTimeout(60000);
        conn.setDoInput(true);
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        conn.setUseCaches(false);
        conn.setRequestProperty("Charset",
                "utf-8");
        conn.setRequestProperty("connection", "keep-alive");
        conn.setRequestProperty("user-agent",
                "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
        String name = imageFile.getName();
        conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + QzonePresenter.boundary);
        try {
        DataOutputStream dos=new DataOutputStream(conn.getOutputStream());
        StringBuffer sb = new StringBuffer();
        sb.append("--"+QzonePresenter.boundary+"\r\n");
        sb.append("Content-Disposition:form-data; name=\"control\"\r\n");
        sb.append("\r\n");
        dos.write(sb.toString().getBytes());
        dos.write(obj.toString().getBytes());

        sb  = new StringBuffer();
        sb.append("\r\n");
        sb.append("--"+QzonePresenter.boundary+"\r\n");

        sb.append("Content-Disposition:form-data; name=\"file\"; filename=\""
                + name + "\"\r\n");
        sb.append("Content-Type:application/octet-stream\r\n");
        sb.append("\r\n");
        dos.write(sb.toString().getBytes());

        int len = (int) imageFile.length();

        int eachSend = 0;
        byte[] buf = new byte[8192];

        InputStream fis = new FileInputStream(imageFile);
        try {
            while(-1 != (eachSend = fis.read(buf))){
                dos.write(buf, 0, eachSend);
            }
        } finally {
            fis.close();
        }
        dos.write("\r\n".getBytes());
        // The closing delimiter is the boundary wrapped as "--boundary--" with no trailing CRLF.
        dos.write(("--" + QzonePresenter.boundary + "--").getBytes());
        dos.flush();
        dos.close();

        String result = null;
        int resCode = conn.getResponseCode();
        if (resCode == HttpURLConnection.HTTP_OK) {
            result = QzoneUtil.readResponse(conn);
        }
        JSONObject rlt = new JSONObject(result);
        JSONObject data = rlt.optJSONObject("data");
        if(data != null && data.has("sAdaptUrl_640")) {
            String url_640 = data.optString("sAdaptUrl_640");
            map.put(base64, url_640);
        }
        } finally {
            // Disconnects in finally, so the connection is released even when the write or the
            // parse throws.
            conn.disconnect();
        }
    }

    /**
     * getString throws when a key is missing, and the catch only logs. For example, if
     * access_token is present but openid is absent, accessToken is updated, openId keeps its old
     * value, and nothing is written to preferences.
     */
    public void saveAuth(JSONObject authToken) {
        try {
            accessToken = authToken.getString("access_token");
            long expires_in = authToken.optLong("expires_in");
            openId = authToken.getString("openid");
            PreferenceStore.writeString(QZONE_OPENID_KEY, openId);
            PreferenceStore.writeString(QZONE_OPENKEY_KEY, accessToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static final String QZONE_OPENID_KEY = "QZONE_OPENID_KEY";
    private static final String QZONE_OPENKEY_KEY = "QZONE_OPENKEY_KEY";

    /**
     * Both values default to "", so this returns true only when both a stored openid and a stored
     * token are non-empty.
     */
    boolean restoreAuth() {
        openId = PreferenceStore.getString2(QZONE_OPENID_KEY, "");
        accessToken = PreferenceStore.getString2(QZONE_OPENKEY_KEY, "");
        return !TextHelper.isEmpty(openId) && !TextHelper.isEmpty(accessToken);
    }

    @Override
    public Dialog getDialog() {
        dialog = new YXQzoneDialogBuilder(this, host.getActivity()).create();
        return dialog;
    }

    private String postParams;
    private String tokenParams;
    private String signedParams;

    @Override
    public void reset() {
        dialog.dismiss();
    }

    @Override
    public void dismiss() {
        if(!restoreAuth()) {
            loginQq();
        }
        else {
            showErrorDialog();
        }
    }

    @Override
    public void setProgress(int progress) {
        startPublish(progress);
        rightType = progress;
    }

    @Override
    public String getContent() {
        if (host != null) {
            Account2 account = host.getAccount();
            String noteGuid = host.getNoteGuid();
            return account.getSearchHelper().getSnippet(noteGuid);
        }

        return null;
    }

    @Override
    public String getTitle() {
        if (host != null) {
            return host.getTitle();
        }

        return null;
    }

    /**
     * Replaces the dialog content with the result layout. On code 0 it reports
     * "success,0,<subcode>" to the host, clears the cache, and clears the parameters when the user
     * closes. On failure it reports "fail,<code>,<subcode>" and offers retry with the last right
     * type. For example, a network error gives "fail,-1,0" and clears the parameters, so a retry
     * rebuilds from the note.
     */
    void showResult(QzoneResult result) {
        View view = host.getActivity().getLayoutInflater().inflate(
                R.layout.share_qzone_result, null);
        dialog.setContentView(view);
        int code = result.code;
        if(code == 0) {
            // logShareEvent makes a network call, so it runs on its own thread.
            new Thread() {
                @Override
                public void run() {
                    logShareEvent(true);
                }
            }.start();
            Tracker.trackEvent("share", "share_success", "share_qzone", 1L);
            host.setShareUrl("success,"+code+","+result.subcode);
            view.findViewById(R.id.result_success).setVisibility(View.VISIBLE);
            view.findViewById(R.id.result_error).setVisibility(View.GONE);
            clearCache();
            view.findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    clearParams();
                }
            });
        }
        else {
            new Thread() {
                @Override
                public void run() {
                    logShareEvent(false);
                }
            }.start();
            host.setShareUrl("fail,"+code+","+result.subcode);
            Tracker.trackEvent("share", "share_failed", "share_qzone:" + result.code + ","
                    + result.subcode, 1L);
            view.findViewById(R.id.result_success).setVisibility(View.GONE);
            view.findViewById(R.id.result_error).setVisibility(View.VISIBLE);
            view.findViewById(R.id.retry).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startPublish(rightType);
                }
            });
            view.findViewById(R.id.error_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    clearParams();
                }
            });
            // This subcode shows the share-range message and clears the parameters.
            if (result.subcode == -4005) {
                TextView msg = view.findViewById(R.id.error_message);
                msg.setText(R.string.exceed_share_range);
                clearParams();
            }
            else if(code == -3000 || code == -4001) { //error need to login
                // Keeps the stored parameters, so the login completion can resume publishing
                // through the resend path.
                loginQq();
            }
            else {
                clearParams();
            }
        }
    }
}
