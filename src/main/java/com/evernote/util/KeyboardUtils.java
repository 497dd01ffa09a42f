package com.evernote.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Pair;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.help.LazyValue;
import com.evernote.help.TimedRefreshValue;
import logging2.TagLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers for showing and hiding the soft keyboard and for IME specific workarounds.
 */
public class KeyboardUtils {
    /**
     * Hears when the soft keyboard shows or hides; see {@link SoftKeyboardDetector}.
     */
    public interface KeyboardListener extends SoftKeyboardDetector.SoftKeyboardListener {
    }

    /**
     * Last hide or show request made through InputMethodBridge. debouncedImeState's load()
     * resets it to NONE.
     */
    public static enum ImeState {
        NONE, SHOWN_KEYBOARD, HIDDEN_KEYBOARD
    }

    protected static final TagLogger log = TagLogger.forTag(KeyboardUtils.class.getSimpleName());

    /**
     * The setting holds an IME component name of the form "package/class". That is why the
     * prefixes in contingencyPairs can name a package or a full component.
     */
    public static String getCurrentInputMethod() {
        return Settings.Secure.getString(Evernote.getAppContext().getContentResolver(), "default_input_method");
    }

    public static boolean hasHardwareKeyboard(Context ctx) {
        Configuration config = ctx.getResources().getConfiguration();
        // Any keyboard type other than KEYBOARD_NOKEYS counts, including 12-key pads.
        return config.keyboard != Configuration.KEYBOARD_NOKEYS;
    }

    /**
     * True only means a hide was requested for the content view's window, not that the keyboard is
     * now hidden.
     */
    public static boolean hideKeyboardInContent(Activity activity) {
        if (activity == null) {
            return false;
        }
        View content = activity.findViewById(android.R.id.content);
        if (content == null) {
            return false;
        }
        hideKeyboard(activity, content);
        return true;
    }

    /**
     * Activate this version call if you just have an activity. This will
     * see if it can find a token and try to hide the keyboard.
     *
     * @return Whether or not it was called successfully
     */
    public static boolean hideKeyboard(@NonNull Activity activity) {
        return hideKeyboard(activity, true);
    }

    /**
     * With force, the window's decor view stands in when nothing has focus, so true is returned
     * even then.
     */
    public static boolean hideKeyboard(@NonNull Activity activity, boolean force) {
        View view = activity.getCurrentFocus();
        if ((view == null) && force) {
            // No focused view, so use the window's decor view to hide the keyboard with.
            view = activity.getWindow().getDecorView();
        }
        if (view == null) {
            return false;
        }
        hideKeyboard(activity, view);
        return true;
    }

    /**
     * Activate this version of the function call if you have the token
     * to hide the keyboard call on.
     *
     * @param context Context
     * @param windowToken IBinder
     */
    public static void hideKeyboard(@NonNull Context context, @NonNull IBinder windowToken) {
        hideKeyboardWithToken2(context, windowToken, 0);
    }

    /**
     * Hides the keyboard of the given window token with the given flags.
     *
     * @param context Context
     * @param windowToken IBinder
     * @param hideFlags int
     */
    public static void hideKeyboardWithToken2(@NonNull Context context, @NonNull IBinder windowToken, int hideFlags) {
        // Exceptions from the input method service are logged and swallowed. Callers never see a
        // failure.
        try {
            log.debug("hideKeyboardWithToken()");
            new InputMethodBridge(SystemServices.getInputMethodBridge(context)).hideSoftInput(windowToken, hideFlags);
        } catch (Exception e) {
            log.error("hideKeyboardWithToken(): Failed." + e);
        }
    }

    /**
     * Activate this version of the function call if you have the view
     * to hide the keyboard on. Uses flags=0.
     *
     * @param context Context
     * @param view View
     */
    public static void hideKeyboard(@NonNull Context context, @NonNull View view) {
        hideKeyboard(context, view.getWindowToken());
    }


    /**
     * Both checks reflect only the last request through InputMethodBridge, not the IME's real
     * visibility.
     */
    public static boolean isKeyboardHidden() {
        return debouncedImeState.get().equals(ImeState.HIDDEN_KEYBOARD);
    }

    public static boolean isKeyboardShown() {
        return debouncedImeState.get().equals(ImeState.SHOWN_KEYBOARD);
    }

    /**
     * Shows the keyboard for the view passed in, requesting focus for it first
     * if it doesn't have it.
     *
     * @param context Context
     * @param view View
     */
    public static void showKeyboard2(@NonNull Context context, View view) {
        try {
            // Focus is requested first so the input method has a focused view to attach to. A null
            // view is still passed on, and any exception is caught below.
            if (view != null && !view.hasFocus()) {
                view.requestFocus();
            }
            new InputMethodBridge(SystemServices.getInputMethodBridge(context)).showSoftInput(view, 0);
        } catch (Exception e) {
            log.error("showKeyboard(): Failed." + e);
        }
    }

    /**
     * Each constant is a bit mask and each query tests bits of it. Example:
     * GOOGLE_KEYBOARD_CONTINGENCY is 2|16|32 = 50, so the before-text query (2) and both bit-16
     * queries return true.
     */
    public static enum ImeContingency {
        NONE(0),
        IN_EXTRACTED_TEXT(1<<0),
        GOOGLE_KEYBOARD_CONTINGENCY((1<<1) | (1<<4) | (1<<5)),
        AFTER_TEXT(1<<2),
        CONSOLIDATE_DELETES(1<<3),
        SYNCHRONOUS_COMMIT(1<<6);

        private final int mMask;
        private ImeContingency(int mask) {
            this.mMask = mask;
        }

        /**
         * @return true if object replacement is executed on the extracted text
         */
        public boolean executeObjReplacementInExtractedText() {
            return BitFlags.hasAnyFlag(mMask, 1);
        }

        /**
         * @return true if object replacement is executed on the text before editing occurs
         */
        public boolean executeObjReplacementInBeforeText() {
            return BitFlags.hasAnyFlag(mMask, 2);
        }

        /**
         * @return true if object replacement is executed on the textAfter field.
         */
        public boolean executeObjReplacementInAfterText() {
            return BitFlags.hasAnyFlag(mMask, 4);
        }

        /**
         * @return true if we must execute the reset composing input on the UI thread.
         */
        public boolean executeResetComposingText() {
            // Bit 16 also backs executeFinishComposingTextOnEditorAction(), so the two always
            // agree.
            return BitFlags.hasAnyFlag(mMask, 16);
        }


        /**
         * Returns true if any change to the editor controller has to happen on the UI thread.
         *
         * @return true if commits must be executed synchronously on the UI thread.
         */
        public boolean executeSynchronousCommit() {
            return BitFlags.hasAnyFlag(mMask, 64);
        }

        /**
         * Returns true if the finish composing has to happen on an editor action.
         *
         * @return true if composing text is finished on an editor action.
         */
        public boolean executeFinishComposingTextOnEditorAction() {
            return BitFlags.hasAnyFlag(mMask, 16);
        }
    }

    /**
     * Matched with startsWith() in list order and the first match wins. A longer prefix must come
     * before any shorter prefix it extends.
     */
    private static List<Pair<String, ImeContingency>> contingencyPairs = new ArrayList<Pair<String, ImeContingency>>() {{
        add(Pair.create("com.touchtype.swiftkey", ImeContingency.IN_EXTRACTED_TEXT));
        add(Pair.create("com.nuance.swype", ImeContingency.IN_EXTRACTED_TEXT));
        add(Pair.create("com.android.inputmethod.latin", ImeContingency.GOOGLE_KEYBOARD_CONTINGENCY));
        add(Pair.create("com.google.android.inputmethod.latin", ImeContingency.GOOGLE_KEYBOARD_CONTINGENCY));
        add(Pair.create("com.cootek.smartinput", ImeContingency.CONSOLIDATE_DELETES));
        add(Pair.create("com.sec.android.inputmethod/.SamsungKeypad", ImeContingency.SYNCHRONOUS_COMMIT));
    }};

    private static final TimedRefreshValue.ValueChangeListener<ImeContingency> imeChangeListener = new TimedRefreshValue.ValueChangeListener<ImeContingency>() {
        @Override
        public void onValueChanged(ImeContingency old, ImeContingency newValue) {
            log.debug("Contingency changed!: " + old + " -> " + newValue + "///ime:" + getCurrentInputMethod());
        }
    };

    protected static final TimedRefreshValue<ImeState> debouncedImeState = new TimedRefreshValue<ImeState>(500L) {
        @Override
        protected synchronized void load() {
            setValue(ImeState.NONE);
        }
    };

    /**
     * Re-resolved on a 30 second period. NONE when no prefix matches, and the listener logs every
     * change.
     */
    private static LazyValue<ImeContingency> imeContingency = new TimedRefreshValue<ImeContingency>(DateUtil2.secondsToMillis(30), imeChangeListener) {
        @Override
        public synchronized void load() {
            String ime = getCurrentInputMethod();
            log.debug("ime " + ime);
            for (Pair<String, ImeContingency> contingency : contingencyPairs) {
                if (ime.startsWith(contingency.first)) {
                    setValue(contingency.second);
                    return;
                }
            }
            setValue(ImeContingency.NONE);
        }
    };

    public static class InputMethodBridge {
        protected static final TagLogger bridgeLog = TagLogger.forClass(InputMethodBridge.class);
        /**
         * Read once when the class is initialised. Later changes to the feature have no effect.
         */
        private static final boolean debugLogging = ServiceLocator.features().isDebugLoggingEnabled();

        InputMethodManager inputMethodManager;

        public InputMethodBridge(InputMethodManager inputMethodManager) {
            this.inputMethodManager = inputMethodManager;
        }

        public List<InputMethodInfo> getEnabledInputMethods() {
            return inputMethodManager.getEnabledInputMethodList();
        }

        public List<InputMethodSubtype> getEnabledInputMethodSubtypes(
                InputMethodInfo imi, boolean allowsImplicitlyEnabledSubtypes) {
            return inputMethodManager.getEnabledInputMethodSubtypeList(imi, allowsImplicitlyEnabledSubtypes);
        }

        public boolean hideSoftInput(IBinder windowToken, int flags) {
            if (debugLogging) {
                bridgeLog.debug("##### BRIDGE: hideSoftInputFromWindow(): "
                        + SystemUtils.getStackTraceString(5));
            }
            // The state is recorded before the call and regardless of the manager's return value.
            // The same holds for showSoftInput().
            debouncedImeState.setValue(ImeState.HIDDEN_KEYBOARD);
            return inputMethodManager.hideSoftInputFromWindow(windowToken, flags);
        }

        public void restartInputView(View editorRoot) {
            inputMethodManager.restartInput(editorRoot);
        }

        public boolean showSoftInput(View editorRoot, int flags) {
            if (debugLogging) {
                bridgeLog.debug("##### BRIDGE: showInput(): "
                        + SystemUtils.getStackTraceString(5));
            }
            debouncedImeState.setValue(ImeState.SHOWN_KEYBOARD);
            return inputMethodManager.showSoftInput(editorRoot, flags);
        }
    }
}
