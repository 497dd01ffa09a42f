/*
 * Builds a centred, cancelable spotlight dialog whose custom view holds a WebView. The WebView
 * shows a bundled pan-and-zoom HTML page with JavaScript on and with zoom and scroll bars off.
 * Drag gestures on it are swallowed.
 */
package help.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.evernote.R;
import com.evernote.help.SpotlightDialog;

public class WebViewDialog extends SpotlightDialog {

    public WebViewDialog(final Activity activity) {
        super(activity);

        setPlacements(SpotlightDialog.Placement.dialogCenter());
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        setTitle(R.string.zoom_title);
        setMessage(R.string.zoom_message);
        View v = createWebView();
        setCustomView(v);
    }

    @SuppressWarnings("deprecation")
    private void allowFileAccess(WebView webview) {
        // Lets script in a file-scheme page read other file-scheme content. The setting is
        // deprecated, hence the suppression.
        webview.getSettings().setAllowFileAccessFromFileURLs(true);
    }

    @SuppressLint("ClickableViewAccessibility")
    private View createWebView() {
        View v = getLayoutInflater().inflate(R.layout.zoom_tutorial, null);
        WebView wv = v.findViewById(R.id.web_view);
        wv.getSettings().setJavaScriptEnabled(true);
        allowFileAccess(wv);
        wv.getSettings().setLoadsImagesAutomatically(true);
        wv.getSettings().setSupportZoom(false);
        wv.setHorizontalScrollBarEnabled(false);
        wv.setVerticalScrollBarEnabled(false);
        wv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
               // Returning true consumes only ACTION_MOVE, so drags never scroll the page while
               // taps and other actions still reach the WebView.
               return (event.getAction() == MotionEvent.ACTION_MOVE);
            }
        });
        // The android_asset path resolves to the app's bundled assets folder.
        wv.loadUrl("file:///android_asset/Pan_Zoom.html");
        return v;
    }

    @Override
    public void onBackPressed() {
        cancel();
    }
}
