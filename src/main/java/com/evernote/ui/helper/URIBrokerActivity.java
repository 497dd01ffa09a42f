/*
 * Receives an incoming link or action intent, sends it to the screen that handles it, and then
 * finishes. onCreate may show a loading layout, records the link, and calls handleIntent.
 * handleIntent tries, in order: the note picker action, then scheme and bootstrap handlers, then
 * email verification and business setup URLs, then app-scheme links (tier screens or comm links),
 * and, for VIEW intents, note and notebook links. Public, shard and redirect note links go through
 * startNoteActivity, which may pick the owning account on a background thread, syncing once if
 * needed. The activity finishes in onCreate when handleIntent returns true, and otherwise at the
 * end of that thread.
 */
package com.evernote.ui.helper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.R;
import com.evernote.billing.BillingUtil;
import com.evernote.client.Account2;
import com.evernote.client.AccountUtils;
import com.evernote.client.SyncService;
import com.evernote.client.tracker.Tracker;
import com.evernote.constants.ServiceUrls;
import com.evernote.messages.promo.ChurnReductionProducer;
import com.evernote.publicinterface.PublicNoteUrl;
import com.evernote.publicinterface.ScannableUris;
import com.evernote.ui.ContractNoUiActivity;
import com.evernote.ui.ENActivity;
import com.evernote.ui.EvernoteNotePickerActivity;
import com.evernote.ui.NewTierCarouselActivity;
import com.evernote.ui.WebActivity;
import com.evernote.ui.note.SharedTemplateData;
import com.evernote.ui.pinlock.PinLockHelper;
import com.evernote.util.Log2;
import com.evernote.util.PremiumFeatureGate;
import com.evernote.util.ServiceLocator;
import com.evernote.util.SystemUtils;
import com.evernote.util.ToastUtils;
import com.evernote.util.UsageSessionTracker;

import account2.ServiceLevel;
import app.deeplink.BootstrapDeeplinkHandler;
import config.ConfigManager;
import deeplink.DeepLinkHandler;
import discovery.DiscoveryFlags;
import notesource.IntentParser;
import logging2.TagLogger;
import app.notes.nav.CeNavigation;
import app.notes.NoteLinkUtils;
import app.notes.SpaceLinkConverter;
import app.scheme.SchemeHandler;
import uri.UriUtilsKt;

import java.util.Locale;

public class URIBrokerActivity extends ENActivity {

    static final TagLogger LOGGER = TagLogger.forClass(URIBrokerActivity.class);

    @Nullable
    private Intent buildDeepLinkIntent(Uri uri, boolean isLaunchedFromEvernote) {
        Intent rv = null;

        if ((uri != null) && !TextUtils.isEmpty(uri.getHost())) {
            // We got a valid URI
            final DeepLinkScreen targetScreen = DeepLinkScreen.fromUri(uri);
            if (targetScreen == null) {
                LOGGER.warn("handleDeepLinkUri - DeepLink.fromUri() returned null; returning null");
                return null;
            }

            // The offercode parameter is read case-insensitively from the original URI, not the
            // lowercased string that fromUri matches against.
            final String offerCode = UriUtilsKt.getQueryParameterIgnoreCase(uri, "offercode");

            // A missing offer code is reported but does not stop the link; the carousel opens with
            // an empty or null code.
            if (TextUtils.isEmpty(offerCode)) {
                LOGGER.warn("handleDeepLinkUri - offercode is null");
                SystemUtils.reportException(new Throwable("Offer code is null: " + uri.toString()));
            }

            // Accounts without premium get the premium screen instead of the pro screen
            final DeepLinkScreen deepLinkScreen;
            if (!getAccount().getAccountInfo().isPremium() && (targetScreen == DeepLinkScreen.PRO_SCREEN)) {
                deepLinkScreen = DeepLinkScreen.PREMIUM_SCREEN;
            } else {
                deepLinkScreen = targetScreen;
            }

            switch (deepLinkScreen) {
                case PRO_SCREEN:
                    // All three tiers open the carousel for ServiceLocator.defaultAccount(), while
                    // the premium check above uses the broker's own account.
                    rv = NewTierCarouselActivity.newIntent(ServiceLocator.defaultAccount(), this, true, ServiceLevel.PRO, offerCode);

                    break;
                case PREMIUM_SCREEN:
                    rv = NewTierCarouselActivity.newIntent(ServiceLocator.defaultAccount(), this, true, ServiceLevel.PREMIUM, offerCode);
                    break;
                case PLUS_SCREEN:
                    rv = NewTierCarouselActivity.newIntent(ServiceLocator.defaultAccount(), this, true, ServiceLevel.PLUS, offerCode);
                    break;
                default:
                    LOGGER.warn("handleDeepLinkUri - no valid case found; returning null");
                    break;
            }
        } else {
            // Probably shouldn't happen but just in case...
            LOGGER.warn("handleDeepLinkUri - uri is empty; returning null");
            return null;
        }

        Intent finalIntent;
        if (isLaunchedFromEvernote) {
            finalIntent = new Intent(rv);
        } else {
            // A link from outside the app opens the camera activity resolved by CeNavigation,
            // carrying the tier intent under EXTRA_PRESERVED_INTENT. This intent is returned even
            // when no tier screen matched.
            finalIntent = new Intent("com.obnevio.scannable.action.DUMMY_ACTION")
                    .setClass(this, CeNavigation.CameraActivityResolver.resolveActivityClass());
            if (rv != null) {
                finalIntent.putExtra("EXTRA_PRESERVED_INTENT", rv);
            }
        }

        return finalIntent;
    }

    /**
     * handleIntent may call finish, but onCreate keeps running afterwards, so the deep-link
     * callback and churn-reduction suppression still run for every intent.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        LOGGER.debug("URI broker invoked:" + Log2.describeIntent(intent));
        // The loading layout is shown unless the config value deeplink_loading is false; it
        // defaults to true.
        if (ConfigManager.getInstance().getValue("deeplink_loading", Boolean.TRUE).booleanValue()) {
            setContentView(R.layout.loading_deep_links);
        }

        // The link is tracked only on first creation, so a recreated activity with saved state
        // does not count the same link twice.
        if (savedInstanceState == null && intent != null) {
            final Uri intentUri = intent.getData();
            if (intentUri != null) {
                Tracker.trackDeepLink(intentUri.toString());
            }
        }

        // A false result means startNoteActivity finishes the activity itself from its background
        // thread.
        if (handleIntent(intent)) {
            this.finish();
        }
        Evernote.onDeepLink(getAccount());

        // Suppresses churn-reduction messaging for the rest of the session whenever any intent
        // reaches this broker.
        ChurnReductionProducer.dontShowChurnReductionForThisSession(true);
    }

    @Override
    protected void onResume() {
        super.onResume();

        UsageSessionTracker.getInstance().recordLoginActivity(getAccount());
    }

    /**
     * Returns true when the caller should finish now. A null intent, or a link that matches
     * nothing, also returns true, so the broker closes without opening anything. Only the
     * background path in startNoteActivity returns false.
     */
    public boolean handleIntent(@Nullable Intent intent) {
        if (intent == null) {
            return true;
        }

        String action = intent.getAction();
        // Copies the whole intent. FLAG_ACTIVITY_FORWARD_RESULT, which replaces any existing
        // flags, passes the picker's result back to whoever started this broker.
        if ("com.obnevio.scannable.action.NOTE_PICKER".equals(action)) {

            Intent notePickerActivity = new Intent(intent);
            notePickerActivity.setClass(this, EvernoteNotePickerActivity.class);
            notePickerActivity.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            notePickerActivity.putExtra("IS_PICKER_MODE", true);
            startActivity(notePickerActivity);
            return true;
        }

        Account2 account = getAccount();
        final Account2 primaryAccount = AccountUtils.getPrimaryAccount();
        // Uses the primary account when it has the workspaces feature, otherwise the broker's
        // account. This choice only affects space-link detection and conversion.
        if (primaryAccount != null && ServiceLocator.features().isFeatureAllowedForAccount(PremiumFeatureGate.PremiumFeature.WORKSPACES, primaryAccount)) {
            account = primaryAccount;
        }
        SpaceLinkConverter spaceLinkConverted = new SpaceLinkConverter(account);

        Uri intentUri = intent.getData();
        LOGGER.debug("handleIntent uri data: " + intentUri);

        if (intentUri != null) {
            String uri = intentUri.toString();

            // The scheme, bootstrap and XG-scheme checks run before any URL matching, so a link
            // they claim never reaches the deep-link or note-link branches.
            if (SchemeHandler.Companion.getInstance().isSupportScheme(intentUri.toString())) {

                SchemeHandler.Companion.getInstance().startScheme(intentUri.toString());
                return true;
            }
            else if(BootstrapDeeplinkHandler.INSTANCE.isBootstrapUrl(intentUri.toString())) {
                BootstrapDeeplinkHandler.INSTANCE.openBootstrapDeeplink(intentUri);
                return true;
            } else if(SchemeHandler.Companion.getInstance().isSupportXgScheme(intentUri.toString())) {
                SchemeHandler.Companion.getInstance().startXgScheme(intentUri);
                return true;
            }

            if (ServiceUrls.isEmailVerificationUrl(intentUri.toString())) {

                // Email verification opens in a plain web view fitted to the screen, under the
                // dummy action.
                Intent startActivityIntent = WebActivity.createPlainIntent(this, intentUri);
                startActivityIntent.setAction("com.obnevio.scannable.action.DUMMY_ACTION");
                startActivityIntent.putExtra("EXTRA_FIT_WEB_PAGE_TO_VIEW", true);
                startActivity(startActivityIntent);
                Evernote.onDeepLink(getAccount());
                return true;
            } else if (ServiceUrls.isTspSetupCompleteUrl(intentUri.toString())) {

                BillingUtil.startActivityOnBusinessSetupSuccess(this);
                Evernote.onDeepLink(getAccount());
                return true;
            } else if ((uri.startsWith(ScannableUris.scannableUri.toString())
                    || uri.startsWith(ScannableUris.scannableAltUri.toString()))
                    && !NoteLinkUtils.isEvernoteNoteLinkUri(intentUri)
                    && !spaceLinkConverted.isSpaceLink(intentUri)) {

                // This branch covers app-scheme links that are neither note links nor space links;
                // those two kinds fall through to the VIEW handling below.
                boolean isLaunchedFromEvernote = intent.getBooleanExtra("EXTRA_LAUNCHED_FROM_EVERNOTE", false);
                Intent targetIntent = buildDeepLinkIntent(intentUri, isLaunchedFromEvernote);
                // A comm link with no tier match (the target intent is null only for an empty host
                // or no tier match) takes one of two delayed paths, depending on whether the
                // current account is sync-ready. Before sync is ready, only studentDiscount links
                // take this first path; other comm links fall through to the camera fallback
                // below.
                if (targetIntent == null
                        && DeepLinkHandler.isCommLink(uri)
                        && !ServiceLocator.accountManager().getCurrentAccount().isSyncReady()
                        && uri.startsWith("scannable://studentDiscount")) {
                    // Relaunches the app's launch intent first, then after 500 ms passes the
                    // deep-link target to openDeferredIntent.
                    startActivity(getPackageManager().getLaunchIntentForPackage(Evernote.getAppContext().getPackageName()));
                    final Intent finalIntent = DeepLinkHandler.getIntentForDeepLink(ServiceLocator.accountManager().getCurrentAccount(), this, uri);
                    new Handler().postDelayed(() -> openDeferredIntent(finalIntent), 500);
                    return true;
                } else if (targetIntent == null
                        && DeepLinkHandler.isCommLink(uri)
                        && ServiceLocator.accountManager().getCurrentAccount().isSyncReady()) {
                    // Once sync is ready, every comm link sets the discovery flag and relaunches
                    // the app, except openDiscoveryNoteDetail. It then starts the target after 500
                    // ms and fires the deep-link callback even if the target is null.
                    DiscoveryFlags.discoveryOpened = true;
                    if(!uri.startsWith("scannable://openDiscoveryNoteDetail")) {
                        startActivity(this.getPackageManager().getLaunchIntentForPackage(Evernote.getAppContext().getPackageName()));
                    }
                    final Intent finalIntent = DeepLinkHandler.getIntentForDeepLink(ServiceLocator.accountManager().getCurrentAccount(), this, uri);
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            if (finalIntent != null) {
                                startActivity(finalIntent);
                            }
                            Evernote.onDeepLink(getAccount());
                        }
                    }, 500);
                    return true;
                }

                Intent startActivityIntent;
                // Any link still unmatched falls back to the camera activity, and this fallback
                // skips the login check.
                if (targetIntent == null) {
                    startActivityIntent = new Intent("com.obnevio.scannable.action.DUMMY_ACTION")
                            .setClass(this, CeNavigation.CameraActivityResolver.resolveActivityClass());
                } else {
                    if (!AppHelper.isLoggedInOrLaunchLogin(this, 0, false, targetIntent)) {
                        // we'll wait for login
                        Evernote.onDeepLink(getAccount());
                        return true;
                    }
                    startActivityIntent = targetIntent;
                }

                // EXTRA_LAUNCHED_FROM_DEEP_LINK marks links from outside the app, including the
                // camera fallback.
                if (!isLaunchedFromEvernote) {
                    startActivityIntent.putExtra("EXTRA_LAUNCHED_FROM_DEEP_LINK", true);
                }

                startActivity(startActivityIntent);
                Evernote.onDeepLink(getAccount());
                return true;
            }

            // Only VIEW intents get note-link handling; any other action with an unmatched URI
            // ends here and returns true.
            if ("android.intent.action.VIEW".equals(action)) {
                String str = intentUri.toString();

                // Rewrites a native note link into a public note URL, in both the local variable
                // and the intent, so the checks below and the started activity see the rewritten
                // form. A null conversion keeps the original link.
                if (NoteLinkUtils.isEvernoteNoteLinkUri(intentUri)) {
                    String publicUrl = NoteLinkUtils.convertEvernoteNoteLinkToPublicUrl(ServiceLocator.accountManager().getCurrentAccount(), str);
                    if (publicUrl != null) {
                        intentUri = Uri.parse(publicUrl);
                        intent.setData(intentUri);
                    }
                }

                if(spaceLinkConverted.isSpaceLink(intentUri)) {
                    // blockingGet waits on the calling thread for the converted link. The
                    // conversion input is str, the URI as it arrived.
                    intentUri = Uri.parse((String) spaceLinkConverted.convertNativeLink(str).blockingGet());
                    intent.setData(intentUri);
                }

                if (PublicNoteUrl.isValidUri(intentUri)) {
                    Intent publicNoteIntent = new Intent(intent);
                    // Template detection also reads str, the URI before any rewriting. Template
                    // intents carry the broker's account and the URIBrokerActivity_IS_TEMPLATES
                    // flag, which later stops startNoteActivity from switching to a linked
                    // account.
                    SharedTemplateData sharedTemplateData = SharedTemplateData.fromUri(Uri.parse(str));
                    if (sharedTemplateData.isSharedTemplate()) {
                        ServiceLocator.accountManager().putAccountIntentExtra(publicNoteIntent, getAccount());
                        publicNoteIntent.putExtra("URIBrokerActivity_IS_TEMPLATES", true);
                    }
                    publicNoteIntent.setClass(this, CeNavigation.NoteActivityResolver.resolveNoteViewer());
                    return startNoteActivity(publicNoteIntent);

                } else if (NoteLinkUtils.isShardNoteUri(intentUri) || NoteLinkUtils.isLinkRedirectUri(intentUri)) {
                    // Shard and redirect links are opened by ContractNoUiActivity under the
                    // OPEN_NOTE_LINK action, but still go through startNoteActivity for account
                    // selection.
                    Intent openIntent = new Intent(intent);
                    openIntent.setAction("com.obnevio.scannable.action.OPEN_NOTE_LINK");
                    openIntent.setClass(this, ContractNoUiActivity.class);
                    return startNoteActivity(openIntent);

                } else if (String.valueOf(intentUri.getPath()).matches("/([^\\/]+)\\/([^\\/]+)\\/([^\\/]+)\\/([^\\/]+)")) {
                    // Notebook link (its path names the shard second and the key fourth); hand it to the notebooks screen, which joins it
                    Intent linkIntent = new Intent("ACTION_LINK_NOTEBOOK");
                    linkIntent.setData(intent.getData());
                    linkIntent.setClass(this, com.obnevio.notebookstack.NotebookStackActivity.class);
                    startActivity(linkIntent);
                    return true;
                }
            }
        }

        return true;
    }

    /**
     * When the app is visible or the pin lock is on, starts the intent directly and returns true.
     * Otherwise it resolves the account on a background thread and returns false; that thread
     * posts the note launch to the main looper and finishes the activity itself.
     */
    public boolean startNoteActivity(final Intent intent) {
        LOGGER.debug("startNoteActivity entered: ");

        // When the app is in background and pin lock is disabled, we cannot start the activity directly...
        // We need to sync & switch to best account before starting main activity
        if (ServiceLocator.visibility().isActive() || PinLockHelper.isFeatureEnabled()) {
            LOGGER.debug("application is visible or pinlock is enabled. Just start note activity");
            startActivity(intent);
            return true;
        }

        LOGGER.debug("application is not visible, checking if sync and/or account change is needed ...");
        // The dialog cannot be cancelled by touch or back, so it stays until the background
        // thread's finally block dismisses it.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(this.getString(R.string.please_wait));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);
        progressDialog.show();

        new Thread() {
            @Override
            public void run() {
                try {
                    // The note key comes from the intent's note guid, or failing that from parsing
                    // a redirect link. Without a key, a toast is shown and nothing opens.
                    String shareKey = IntentParser.from(intent).getNoteGuid();

                    if (shareKey == null) {
                        Uri uri = intent.getData();

                        if (NoteLinkUtils.isLinkRedirectUri(uri)) {
                            NoteLinkUtils.ParsedNoteLink result = NoteLinkUtils.parseNoteLink(getAccount(), uri);
                            if (result != null) {
                                shareKey = result.guid;
                            }
                        }
                    }

                    if (shareKey != null) {
                        // Starts from the account attached to the intent, such as the one
                        // handleIntent attaches to template intents.
                        Account2 targetAccount = ServiceLocator.accountManager().getAccountFromIntent(intent);

                        int attempt = 0;
                        // Runs once, or twice when the first pass finds an UNKNOWN note type. That
                        // pass clears targetAccount and syncs, and the second pass looks the
                        // account up again. Example: attempt 0 is UNKNOWN, so the account becomes
                        // null and attempt becomes 1. If attempt 1 is also UNKNOWN, it falls into
                        // the default handling and the found account is kept.
                        while (true) {
                            if (targetAccount == null) {
                                // No account attached to the intent; look up the account holding the note
                                targetAccount = (Account2) PermissionsHelper.findAccountOrFallback(shareKey, getAccount())
                                        .onErrorReturnItem(getAccount()).blockingGet();
                            }

                            try {
                                // A failure to read the note type is logged and leaves
                                // targetAccount as it was.
                                NoteListCursor.AccountType noteType = targetAccount.getSearchHelper().getNoteType(shareKey);
                                LOGGER.debug("startNoteActivity()::noteType=" + noteType.name());
                                Account2 betterAccount;
                                switch (noteType) {
                                    case BUSINESS:
                                        // Business note should open in the right Business account
                                        betterAccount = AccountUtils.getBusinessAccount(targetAccount);
                                        if (betterAccount == null) {
                                            break;
                                        }
                                        targetAccount = betterAccount;
                                        break;
                                    case UNKNOWN:
                                        if (attempt == 0) {
                                            //We cannot determine note type; let's sync so we can hope next time
                                            targetAccount = null;

                                            LOGGER.warn("Best account not found... Let's try to sync");
                                            SyncService.requestSync(new SyncService.SyncOptions(false, SyncService.SyncReason.FOREGROUND),
                                                    "auto sync after failing to find note type for note " + this.getClass().getName());
                                            // Waits for the requested sync before the retry. This
                                            // runs on the background thread, behind the progress
                                            // dialog.
                                            SyncService.waitForSync();
                                            LOGGER.warn("Sync done!");
                                            break;
                                        }

                                        LOGGER.warn("Note type still unknown... Let's resign ourselves to fate");
                                        //fall through here and send user to personal note

                                    default:
                                        // If this is templates, we don't want to switch accounts
                                        if (intent.getBooleanExtra("URIBrokerActivity_IS_TEMPLATES", false)) {
                                            break;
                                        }

                                        // Personal note should open in the linked account; keep the current one if none is found
                                        betterAccount = AccountUtils.getLinkedAccount(targetAccount);
                                        if (betterAccount == null) {
                                            break;
                                        }

                                        targetAccount = betterAccount;
                                        break;
                                }

                            } catch (Exception e) {
                                LOGGER.error("Couldn't get note type", e);
                            }

                            if (targetAccount != null) {
                                break;
                            }
                            // At most one retry after syncing
                            int nextAttempt = attempt + 1;
                            if (attempt >= 1) {
                                break;
                            }
                            attempt = nextAttempt;
                        }

                        // Switches the active account only when the resolved account differs from
                        // the broker's own. The account is then written into both the original
                        // intent and the wrapped note intent.
                        if (!URIBrokerActivity.this.getAccount().equals(targetAccount)) {
                            LOGGER.debug("Best account for the note is different from current account. Switching...");
                            ServiceLocator.accountManager().setActiveAccount(targetAccount);
                        }

                        ServiceLocator.accountManager().putAccountIntentExtra(intent, targetAccount);

                        final Intent noteIntent = ServiceLocator.accountManager().putAccountIntentExtra(
                                CeNavigation.buildScannablePreservedIntent(URIBrokerActivity.this, intent), targetAccount);
                        new Handler(Looper.getMainLooper())
                                .post(new Runnable() {
                                    @Override
                                    public void run() {
                                        LOGGER.debug("...starting main and then opening the note");
                                        startActivity(noteIntent);
                                    }
                                });
                    } else {
                        ToastUtils.showLong(R.string.unable_to_show_shared_note);
                    }

                } finally {
                    // The dialog is dismissed only if the activity has not exited. The broker
                    // finishes whether resolution succeeded or threw.
                    if (!URIBrokerActivity.this.isExited()) {
                        progressDialog.dismiss();
                    }
                    URIBrokerActivity.this.finish();
                }
            }
        }.start();
        return false;
    }

    /**
     * A null target skips the login hand-off, but the deep-link callback still fires.
     */
    private void openDeferredIntent(Intent intent) {
        if (intent != null) {
            AppHelper.isLoggedInOrLaunchLogin(this, Activity.RESULT_OK, false, intent, false, "", Boolean.TRUE);
        }
        Evernote.onDeepLink(getAccount());
    }

    /**
     * Maps lowercase link prefixes to tier screens. fromUri checks the constants in declaration
     * order and returns the first whose prefix matches.
     */
    private enum DeepLinkScreen {
        PLUS_SCREEN("scannable://show-tiers/plus"),
        PREMIUM_SCREEN("scannable://show-tiers/premium"),
        PRO_SCREEN("scannable://show-tiers/professional");

        private final String mLink;
        private final String[] mLinks;
        private final boolean mHasMultiple;

        DeepLinkScreen(String singleLink) {
            mLink = singleLink;
            mLinks = null;
            mHasMultiple = false;
        }

        /**
         * Find a valid enum that matches the given Uri
         *
         * @param uri Uri to match
         * @return The valid DeepLinkScreen or null if no match can be found
         */
        public static DeepLinkScreen fromUri(Uri uri) {
            if (uri == null) {
                return null;
            }

            String uriStr = uri.toString().toLowerCase(Locale.US);
            for (DeepLinkScreen v : values()) {
                if (v.canHandle(uriStr)) {
                    return v;
                }
            }
            return null;
        }

        /**
         * Uses prefix matching, so extra path or query text after the link still matches.
         */
        public boolean canHandle(String uri) {
            if (mLink == null) {
                return false;
            }

            if (!mHasMultiple) {
                return uri.startsWith(mLink);
            }

            for (int i = 0; i < mLinks.length; i++) {
                if (uri.startsWith(mLinks[i])) {
                    return true;
                }
            }

            return false;
        }
    }
}
