/*
 * Hosts the rich text editor in a WebView and adapts it to the app. It remembers the first known
 * page scale and the current one so zoom helpers can compute relative factors. Each vertical
 * scroll metric it computes is copied to an optional fake scrollbar. Ctrl key combinations become
 * editor commands sent through the bridge, or calls on the undo state. The platform input
 * connection is wrapped in an event queue connection, and scroll events are dropped while the
 * title was recently focused. WebView details are logged on attach and keyboard details on detach.
 */
package com.evernote.note.composer.richtext.ce;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.component.ComponentFinder;
import com.evernote.android.ce.input.EventQueueInputConnection;
import com.evernote.android.ce.webview.WebViewVersion;
import com.evernote.android.ce.webview.WebViewVersionChecker;
import com.evernote.client.tracker.Tracker;
import com.evernote.help.TimedRefreshValue;
import com.evernote.ui.bubblefield.StretchScrollView;
import com.evernote.ui.util.EnWebView;
import com.evernote.util.Log2;
import com.evernote.util.KeyboardUtils;
import com.evernote.util.ServiceLocator;
import com.evernote.util.SystemUtils;
import keyboard.ImeProvider;
import logging2.TagLogger;
import io.reactivex.functions.BiConsumer;

import java.util.Locale;

public class CeWebView extends EnWebView
{
    protected static final TagLogger LOG = TagLogger.forClass(CeWebView.class);

    /**
     * Last values returned by the compute methods below, refreshed every time the framework asks
     * for them.
     */
    private int verticalScrollRange;
    private int verticalScrollExtent;
    private int verticalScrollOffset;
    /**
     * Receives the commands built from keyboard shortcuts; while null, those shortcuts fall
     * through to default handling.
     */
    private CeWebBridge bridge;
    private boolean bridgeMode;

    private ScaleChangedListener onScaleChangedListener;
    private StretchScrollView.OnScrollChangedListener onScrollChangedListener;
    private FakeScrollbar fakeScrollbar;

    /**
     * Wrapper made by the latest onCreateInputConnection call that got a connection from the
     * WebView.
     */
    private EventQueueInputConnection inputConnection;

    /**
     * Zero means no scale has been reported yet; the zoom helpers and ratio getters check for it
     * before dividing.
     */
    float currentScale = 0;
    float initialScale = 0;

    /**
     * Collaborators set from outside; undoManager must be set before Ctrl+Z or Ctrl+Shift+Z reach
     * this view.
     */
    UndoRedoState undoManager;
    WebViewVersionChecker versionProvider;
    ImeProvider inputHelper;

    /**
     * Becomes true after the first non-null input connection and gates keyboard logging on detach.
     */
    private boolean hasInputConnection = false;

    /**
     * Set once a key event other than BACK has been dispatched to this view.
     */
    private boolean hardwareKeyPressed = false;

    /**
     * Raised by markTitleFocused; whenever the value is reloaded, load puts it back to false, with
     * 1000 ms passed as its timing. While it reads true, onScrollChanged ignores scroll events.
     */
    private TimedRefreshValue<Boolean> titleFocused = new TimedRefreshValue<Boolean>(1000L)
    {
        @Override
        protected synchronized void load()
        {
            setValue(false);
        }
    };

    /**
     * Every constructor calls init after the superclass is built, so the context's listener
     * receives a ready view.
     */
    public CeWebView(Context context)
    {
        super(context);
        init(context, null, 0);
    }

    public CeWebView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public CeWebView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    /**
     * Does nothing until an input connection was made. With a hardware keyboard it reports the OS
     * release, manufacturer and model; otherwise it reports the current input method. A failure
     * while reading the input method is logged and reported rather than thrown, so it does not
     * interrupt detaching.
     */
    private void logKeyboardType()
    {
        if (hasInputConnection) {
            if (isHardwareKeyboardUsed()) {
                String name = String.format(Locale.US, "%s, %s %s", Build.VERSION.RELEASE, Build.MANUFACTURER,
                        Build.MODEL);
                Tracker.trackEvent("internal_android_ce", "hardware_keyboard", name, 0L);

                LOG.info("Hardware keyboard is used: " + name);
            } else {
                try {
                    final String currentInputMethod = KeyboardUtils.getCurrentInputMethod();

                    Log2.putMetadata("Input method", currentInputMethod);
                    Tracker.trackEvent("internal_android_ce", "keyboard", currentInputMethod, 0L);

                    LOG.info("Input method: " + currentInputMethod);
                } catch (Throwable t) {
                    LOG.error("Couldn't read IME", t);
                    SystemUtils.reportException(t);
                }
            }
        }
    }

    private void logWebViewVersion()
    {
        final String userAgent = getSettings().getUserAgentString();
        LOG.info(userAgent);

        // A user agent without the Chrome/ token means a WebView that is not Chromium based; the
        // user gets a short toast and no version lookup is made.
        if (userAgent.indexOf("Chrome/") == -1) {
            LOG.warn("Not using a Chromium WebView, bugs ahoy!");

            Toast.makeText(getContext(), "This device probably has incomplete support for the CommonEditor", Toast.LENGTH_SHORT).show();
        } else {
            // The version is looked up asynchronously. The consumer receives either a version or
            // an error, and only a version is recorded as metadata and tracked.
            versionProvider
                    .getVersion()
                    .subscribe(new BiConsumer<WebViewVersion, Throwable>()
                    {
                        @Override
                        public void accept(WebViewVersion webViewVersion, Throwable throwable) throws Exception
                        {
                            if (throwable != null) {
                                LOG.error("Couldn't read webview version", throwable);
                            } else {
                                String chromeVersion = webViewVersion.getVersion();

                                Log2.putMetadata("WebView UA", userAgent);
                                Log2.putMetadata("Chromium version", chromeVersion);
                                Tracker.trackEvent("internal_android_ce", "userAgent", userAgent, 0L);
                                Tracker.trackEvent("internal_android_ce", "chromiumVersion", chromeVersion, 0L);
                                LOG.info("Chromium WebView v" + chromeVersion);
                            }
                        }
                    });
        }
    }

    /**
     * Zooms by newScale divided by currentScale, clamped to at least 0.011; with currentScale 2.0
     * and newScale 1.0 the factor is 0.5. Nothing happens, not even the callback, until both
     * scales are known. zoomBy errors are only logged, and the callback runs afterwards either
     * way.
     */
    private void zoomByRatio(float newScale, Runnable callback)
    {
        if (initialScale != 0 && currentScale != 0) {
            float factor = newScale / currentScale;

            try {
                zoomBy(Math.max(0.011f, factor));
            } catch (Exception e) {
                LOG.error("Out of bounds zooming?", e);
            }

            if (callback != null) {
                callback.run();
            }
        }
    }

    /**
     * Looks up the CeWebViewListener from the context and hands it this view; without that call
     * the listener is never told about the view.
     */
    protected void init(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle)
    {
        ComponentFinder.INSTANCE.getFromContext(context, CeWebViewListener.class).onWebViewReady(this);
    }

    /**
     * Passes 0.011 as the target scale, so with currentScale 1.0 the factor is 0.011, the smallest
     * step zoomByRatio allows.
     */
    public void zoomOut(Runnable callback)
    {
        zoomByRatio(0.011f, callback);
    }

    ///////////////////////
    // Overridden methods
    ///////////////////////

    @Override
    public void clearFocus()
    {
        // Logs five stack frames so unexpected focus loss can be traced to its caller.
        LOG.debug("***** Clearing focus from CE" + SystemUtils.getStackTraceString(5));

        super.clearFocus();
    }

    @Override
    protected int computeVerticalScrollExtent()
    {
        // Each compute override stores the superclass result, pushes it to the fake scrollbar when
        // one is set, and returns it unchanged, keeping that scrollbar in step with the real one.
        int result;
        verticalScrollExtent = result = super.computeVerticalScrollExtent();
        if (fakeScrollbar != null) {
            fakeScrollbar.setExtent(result);
        }
        return verticalScrollExtent;
    }

    @Override
    protected int computeVerticalScrollOffset()
    {
        int result;
        verticalScrollOffset = result = super.computeVerticalScrollOffset();
        if (fakeScrollbar != null) {
            fakeScrollbar.setOffset(result);
        }
        return verticalScrollOffset;
    }

    @Override
    public int computeVerticalScrollRange()
    {
        int result;
        verticalScrollRange = result = super.computeVerticalScrollRange();
        if (fakeScrollbar != null) {
            fakeScrollbar.setRange(result);
        }
        return verticalScrollRange;
    }

    /**
     * Returns 1 before any scale is known; with initialScale 2.0 and currentScale 3.0 it returns
     * 1.5.
     */
    public float getScaleRatio()
    {
        return initialScale == 0 ? 1 : currentScale / initialScale;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        // A listener set through setOnKeyListener sees every event first and can consume it by
        // returning true.
        if (keyListener != null && (event != null)) {
            if (keyListener.onKey(this, event.getKeyCode(), event)) {
                return true;
            }
        }

        // BACK does not count as evidence of a hardware keyboard; every other key does, including
        // those consumed below.
        if (event.getKeyCode() != KeyEvent.KEYCODE_BACK) {
            hardwareKeyPressed = true;
        }

        // Shortcuts fire only on key up while Ctrl is held.
        if (event.isCtrlPressed() && (event.getAction() == KeyEvent.ACTION_UP)) {
            if (event.isShiftPressed()) {
                // Ctrl + Shift modifier

                JavascriptCommand.JavascriptCommandBuilder command = null;
                // U, O and T build list and to-do commands; Z calls the undo state and is always
                // consumed. Any other key leaves command null and falls through.
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_U:  // CTRL+SHIFT+U
                        command = new JavascriptCommand.JavascriptCommandBuilder(JavascriptCommand.CeCommand.INSERT_UNORDERED_LIST);
                        break;
                    case KeyEvent.KEYCODE_O: // CTRL+SHIFT+O
                        command = new JavascriptCommand.JavascriptCommandBuilder(JavascriptCommand.CeCommand.INSERT_ORDERED_LIST);
                        break;
                    case KeyEvent.KEYCODE_T: // CTRL+SHIFT+T
                        command = new JavascriptCommand.JavascriptCommandBuilder(JavascriptCommand.CeCommand.INSERT_TODO);
                        break;
                    case KeyEvent.KEYCODE_Z: { // CTRL+SHIFT+Z
                        undoManager.isRedoable();
                        return true;
                    }
                }

                // Without a bridge the shortcut is not consumed and reaches the WebView's default
                // handling.
                if (bridge != null && command != null) {
                    bridge.execute(command);
                    return true;
                }
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_Z) {  // CTRL+Z
                undoManager.isGrouped();
                return true;
            }
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * True when the system reports a hardware keyboard or a non-BACK key was dispatched, except on
     * an emulator unless the emulator-keyboard feature is on.
     */
    public boolean isHardwareKeyboardUsed()
    {
        return (KeyboardUtils.hasHardwareKeyboard(getContext()) || hardwareKeyPressed)
            && (ServiceLocator.features().isEmulatorKeyboardEnabled() || !SystemUtils.isEmulator());
    }

    /**
     * Compares relative to initialScale with a 0.1% tolerance: initial 2.0 and current 2.001
     * differ by 0.0005, so it returns true. Returns false while no initial scale is known.
     */
    public boolean isAtInitialScale()
    {
        return initialScale != 0 && Math.abs((initialScale - currentScale) / initialScale) < 0.001f;
    }

    public void markTitleFocused()
    {
        titleFocused.setValue(true);
    }

    /**
     * Bypasses the bridge by running script that blurs the en-note element and removes every
     * selection range.
     */
    public void clearFocusDirectly()
    {
        LOG.debug("***** Removing cursor and focus from CE directly without bridge, this will hide the keyboard " + SystemUtils.getStackTraceString(5));

        loadUrl("javascript:document.getElementById('en-note').blur();window.getSelection().removeAllRanges();");
    }

    public void zoomToInitial(Runnable callback)
    {
        // Targets initialScale: with initial 1.5 and current 3.0 the zoom factor is 0.5.
        zoomByRatio(initialScale, callback);
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();

        // Version logging happens each time the view is attached to a window.
        logWebViewVersion();
    }

    @Override
    public boolean onCheckIsTextEditor()
    {
        // Always claims to be a text editor so the input method opens for it.
        return true;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs)
    {
        LOG.debug("onCreateInputConnection " + Log2.describeEditorInfo(outAttrs));

        InputConnection ic = super.onCreateInputConnection(outAttrs);
        // When the WebView offers no connection, no wrapper is made and the previous wrapper and
        // flag stay as they were.
        if (ic == null) {
            LOG.debug("Got a null inputConnection - skipping creation of wrapper");

            return null;
        }

        inputConnection = new EventQueueInputConnection(ic, this, inputHelper);
        hasInputConnection = true;

        return inputConnection;
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();

        // Keyboard type is logged on detach, after input has had its chance to reveal a hardware
        // keyboard.
        logKeyboardType();
    }

    @Override
    public void onFinishTemporaryDetach()
    {
        LOG.debug("onFinishTemporaryDetach");

        super.onFinishTemporaryDetach();
    }

    @Override
    public void onPause()
    {
        LOG.debug("onPause");

        super.onPause();
    }

    @Override
    public void onResume()
    {
        LOG.debug("onResume");

        super.onResume();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt)
    {
        // While the title was recently focused the scroll is swallowed: neither the superclass nor
        // the listener sees it, and each ignored event adds 500 to the flag's elapsed time.
        if (this.titleFocused.get()) {
            this.titleFocused.addElapsed(500);
            LOG.debug("onScrollChanged(): ignoring scroll changed because title was recently focused");
            return;
        }
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollChangedListener != null) {
            onScrollChangedListener.onScrolled(l, t, oldl, oldt);
        }
    }

    @Override
    public void onStartTemporaryDetach()
    {
        LOG.debug("onStartTemporaryDetach");

        super.onStartTemporaryDetach();
    }

    ///////////////////////
    // Setters and getters
    ///////////////////////

    public void setBridge(CeWebBridge bridge, boolean bridgeMode)
    {
        this.bridge = bridge;
        this.bridgeMode = bridgeMode;
    }

    /**
     * initialScale is taken only while still zero, so the first non-zero value sticks; the
     * listener gets current over initial. For example, calls (1.0, 1.0) then (1.2, 2.0) keep
     * initialScale 1.0 and report 2.0.
     */
    public void setCurrentScale(float initialScale, float currentScale)
    {
        if (this.initialScale == 0) {
            this.initialScale = initialScale;
        }
        this.currentScale = currentScale;
        if (null != onScaleChangedListener) {
            onScaleChangedListener.onScaleChanged(currentScale / this.initialScale);
        }
    }

    public void setFakeScrollbar(FakeScrollbar fakeScrollbar)
    {
        this.fakeScrollbar = fakeScrollbar;
    }

    /**
     * Kept here instead of being passed to View, so it only takes effect through dispatchKeyEvent.
     */
    private View.OnKeyListener keyListener;

    @Override
    public void setOnKeyListener(View.OnKeyListener event)
    {
        keyListener = event;
    }

    public void setOnScaleChangedListener(ScaleChangedListener onScaleChangedListener)
    {
        this.onScaleChangedListener = onScaleChangedListener;
    }

    public void setOnScrollChangedListener(StretchScrollView.OnScrollChangedListener listener)
    {
        this.onScrollChangedListener = listener;
    }

    public void setUndoManager(UndoRedoState undoManager)
    {
        this.undoManager = undoManager;
    }

    ////////////////////
    // Internal classes
    ////////////////////

    public interface ScaleChangedListener
    {
        void onScaleChanged(float newScale);
    }
}
