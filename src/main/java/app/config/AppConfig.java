/*
 * Loads layered property files from raw resources and resolves app-specific values, release values
 * and raw keys by checking sources in PropertySource order (RELEASE, PLAY, BASE, BUILD), where the
 * first non-empty value wins and PLAY is skipped when the Play Store is unavailable. When no
 * source has a value, the enum default is used. One process-wide instance is created through
 * initialize, initializeForApp or getInstance, which pick the app by matching the package name.
 * The constructor loads every set, takes the referral code from properties and starts a background
 * file read. getReferralCode blocks on referralLock until that read finishes.
 */
package app.config;

import android.content.Context;
import android.content.res.Resources;
import android.os.Environment;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.evernote.common.library.R;
import com.evernote.common.util.AppInstaller;

import logging2.TagLogger;

import channel.ChannelReader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Properties;

public class AppConfig {
    public final SupportedApp app;
    private String referralCode;
    private boolean hasFileReferral;
    private Context context;
    private boolean referralLoaded;
    private boolean referralLoading;
    private Object referralLock;
    private static AppConfig instance;
    /**
     * PropertySource.BUILD copies this value when the PropertySource enum is first initialized, so
     * setBuildPropResource only has an effect if it runs before that point.
     */
    private static int buildPropResource = R.raw.build_prop;
    private static final String lineSeparator = System.getProperty("line.separator");

    /**
     * Has one entry per source whose resource loaded; a source that failed to load has no entry,
     * and lookups on that source return null.
     */
    public HashMap<PropertySource, PropertySet> propertySets;

    /**
     * In the prop files these keys carry the app prefix, e.g. "daltetro.rateURI"; loadPropertySet
     * strips the prefix for each app.
     */
    public static enum PropertyKey {
        REFERRAL_CODE("referralCode", null),
        AUTO_UPDATE_URL("autoUpdateURL", "none"),
        RATE_URI("rateURI", null),
        PRODUCT_URI("productURI", null),
        DIRECT_DOWNLOAD_LOOKUP_URL("directDownloadLookupUrl", null),
        /**
         * The default is 86400000, the number of milliseconds in one day, stored as a string like
         * the other values.
         */
        AUTO_UPDATE_PERIOD("autoUpdatePeriod", Long.toString(86400000L)),
        LAUNCHER_URI("launcherUri", null);

        private final String propertyString, defaultValue;

        private PropertyKey(String propertyString, String defaultValue){
            this.propertyString = propertyString;
            this.defaultValue = defaultValue;
        }

        public String getDefaultValue(){ return defaultValue; }
        public String getPropString(){ return propertyString; }
    }

    /**
     * The package name is matched against Context.getPackageName() in initializeForApp. The prop
     * string is the prefix of this app's keys in the prop files.
     */
    public static enum SupportedApp {
        EVERNOTE("evernote", "com.obnevio.scannable"),
        EVERNOTE_WORLD("evernoteWorld", "com.evernote.world"),
        EVERNOTE_WIDGET("evernoteWidget", "com.evernote.widget"),
        FOOD("food", "com.evernote.food"),
        HELLO("hello", "com.evernote.hello"),
        DALTETRO("daltetro", "com.evernote.daltetro"),
        SKITCHDEV("skitchdev", "com.evernote.daltetro.dev"),
        SKITCHBETA("skitchbeta", "com.evernote.daltetro.beta"),
        SKITCHWORLD("skitchworld", "com.evernote.daltetro.world"),
        OFFICE_SUITE("office_suite", "com.mobisystems.editor.office_with_reg");

        private final String propertyString, packageName;

        private SupportedApp(String propertyString, String packageName) {
            this.propertyString = propertyString;
            this.packageName = packageName;
        }

        public String getPackageName(){ return packageName; }
        public String getPropString(){ return propertyString; }
    }

    public static enum ReleaseProperty {
        BUNDLE_NAME("bundleName", "none"),
        REVISION("revision", "unknown"),
        BUILD_TYPE("type", "public"),
        GIT_HASH("gitHash", "?"),
        BASE_SEARCH_URI("baseSearchUri", null);

        private final String propertyString, defaultValue;

        private ReleaseProperty(String propertyString, String defaultValue){
            this.propertyString = propertyString;
            this.defaultValue = defaultValue;
        }

        public String getDefaultValue(){ return defaultValue; }
        public String getPropString(){ return propertyString; }

        /**
         * Looks up the default by linear scan. A key that matches no constant returns null, and
         * getRawProperty relies on this for non-release keys.
         */
        public static String propertyToDefault(String property){
            for(ReleaseProperty prop : ReleaseProperty.values()){
                if(property.equals(prop.getPropString())){
                    return prop.getDefaultValue();
                }
            }
            return null;
        }
    }

    /**
     * The declaration order is also the lookup priority in every resolving getter: RELEASE is
     * checked first and BUILD last.
     */
    public static enum PropertySource {
        RELEASE(R.raw.release_prop, "release"),
        PLAY(R.raw.play_prop, "play"),
        BASE(R.raw.base_prop, "base"),
        BUILD(buildPropResource, "override");

        private final int resourceId;
        private final String fileName;

        private PropertySource(int resourceId, String fileName){
            this.resourceId = resourceId;
            this.fileName = fileName;
        }

        public String getFileName(){ return fileName; }
        public int getResourceId(){ return resourceId; }
    }

    /**
     * Holds only the keys the file defines for one app, stored without the app prefix, so a
     * missing key reads as null.
     */
    public static class AppProperties {
        public final Properties properties = new Properties();
        public final String appName;

        public AppProperties(String appName){
            this.appName = appName;
        }

        public String getProperty(PropertyKey key){
            return this.properties.getProperty(key.getPropString());
        }

        /**
         * Properties rejects null values, which is why loadPropertySet only calls this for values
         * it found.
         */
        protected void putProperty(String key, String value){
            this.properties.put(key, value);
        }

        @Override
        public String toString(){
            final StringBuilder sb = new StringBuilder();
            sb
                    .append("  AppProperties: ")
                    .append(appName)
                    .append(lineSeparator);
            for (PropertyKey propertyKey : PropertyKey.values()){
                sb
                        .append("    " + propertyKey.getPropString() + ": ")
                        .append(getProperty(propertyKey))
                        .append(lineSeparator);
            }
            return sb.toString();
        }
    }

    /**
     * Pairs a file's full Properties, read for release and raw keys, with per-app views built from
     * its prefixed keys.
     */
    protected static class PropertySet {
        public final String name;
        public final HashMap<SupportedApp, AppProperties> appProperties;
        public final Properties properties;

        public PropertySet(String name, HashMap<SupportedApp, AppProperties> map, Properties properties){
            this.name = name;
            this.appProperties = map;
            this.properties = properties;
        }

        public String getProperty(String key){
            return this.properties.getProperty(key);
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder();
            sb
                    .append("PropertiesSet: ")
                    .append(name)
                    .append(" {")
                    .append(lineSeparator);
            for (AppConfig.ReleaseProperty releaseProperty : AppConfig.ReleaseProperty.values()) {
                final String property = this.getProperty(releaseProperty.getPropString());
                // Release keys that are absent or empty are left out of the dump.
                if (!TextUtils.isEmpty(property)){
                    sb
                            .append("  ")
                            .append(releaseProperty.getPropString())
                            .append("=")
                            .append(property)
                            .append(lineSeparator);
                }
            }
            for(AppProperties currentAppProperties : this.appProperties.values()){
                sb.append(currentAppProperties.toString());
            }
            sb.append("}");
            return sb.toString();
        }
    }

    public static void setBuildPropResource(int buildPropResource) {
        AppConfig.buildPropResource = buildPropResource;
    }

    /**
     * Creates the instance on first use. This can throw IllegalStateException if the package
     * matches no SupportedApp.
     */
    public static synchronized AppConfig getInstance(Context context) {
        if (instance == null)
        {
            initialize(context);
        }

        return instance;
    }

    public static synchronized void initialize(Context context) throws IllegalStateException {
        AppConfig.initializeForApp(context, null);
    }

    /**
     * Only the first call creates the instance; later calls return without effect even if they
     * pass a different app. A non-null app skips the package lookup.
     */
    public static synchronized void initializeForApp(Context context, @Nullable SupportedApp app) throws IllegalStateException {
        if (instance == null){
            if (app == null) {
                final String currentPackage = context.getPackageName();
                for (SupportedApp supportedApp : SupportedApp.values()) {
                    if (supportedApp.getPackageName().equals(currentPackage)){
                        TagLogger.verbose("Current app is: " + supportedApp.getPropString());
                        app = supportedApp;
                        break;
                    }
                }
                if (app == null) throw new IllegalStateException("App package is not supported");
            }
            instance = new AppConfig(context, app);
        }
    }


    /**
     * The steps run in order: all property sets load first, because the referral-code lookup reads
     * them. The property-based referral code is then assigned before the background thread starts,
     * since that thread may write the code to a file.
     */
    protected AppConfig(Context context, SupportedApp app){
        this.propertySets = new HashMap<PropertySource, PropertySet>();
        this.hasFileReferral = false;
        this.referralLoaded = false;
        this.referralLoading = false;
        this.referralLock = new Object();
        this.context = context;
        this.app = app;

        // init prop files
        for (PropertySource propertySource : PropertySource.values()){
            loadPropertySet(propertySource);
        }

        // load referral code
        this.referralCode = getPropertyForApp(this.app, PropertyKey.REFERRAL_CODE);
        // Starts a thread that may replace referralCode with the content of a referral file.
        loadReferralCodeAsync();

        final StringBuilder sb = new StringBuilder();
        sb.append("ReleaseProperties: ").append(lineSeparator);
        for (ReleaseProperty releaseProperty : ReleaseProperty.values()){
            sb
                    .append("  ")
                    .append(releaseProperty.getPropString())
                    .append("=")
                    .append(getReleaseProperty(releaseProperty))
                    .append(lineSeparator);
        }
        // Logs each release value as resolved across the sources, defaults included.
        TagLogger.verbose(sb.toString());

    }

    /**
     * Each build-type check compares the resolved "type" value. Because the default is "public",
     * isPublicBuild is true when no source sets a type.
     */
    public boolean isAutomationBuild() {
        return "automation".equals(getReleaseProperty(ReleaseProperty.BUILD_TYPE));
    }
    public boolean isPrerelease() {
        return "prerelease".equals(getReleaseProperty(ReleaseProperty.BUILD_TYPE));
    }
    public boolean isPublicBuild() {
        return "public".equals(getReleaseProperty(ReleaseProperty.BUILD_TYPE));
    }

    public boolean isContinuousIntegrationBuild() {
        return "continuous_integration".equals(getReleaseProperty(ReleaseProperty.BUILD_TYPE));
    }

    public boolean isDevelopmentBuild() { return "development".equals(getReleaseProperty(ReleaseProperty.BUILD_TYPE)); }

    /**
     * Returns false and leaves propertySets unchanged if the resource is missing or unreadable.
     * Otherwise it stores the full Properties and, for every SupportedApp, an AppProperties built
     * from its prefixed keys. For example, "daltetro.rateURI=x" becomes rateURI=x in DALTETRO's
     * AppProperties.
     */
    protected boolean loadPropertySet(PropertySource propertySource) {
        final Properties properties = new Properties();

        try {
            final InputStream in = this.context.getResources().openRawResource(propertySource.getResourceId());
            try {
                properties.load(in);
            } finally {
                in.close();
            }
            TagLogger.verbose("propFile: " + propertySource.getFileName() + " is now loaded");
        } catch (Resources.NotFoundException e) {
            TagLogger.verbose("Failed to find prop file resource: " + propertySource.getFileName());
            return false;
        } catch (IOException e) {
            TagLogger.verbose(e, "Failed to open " + propertySource.getFileName() + " property file");
            return false;
        }

        final HashMap<SupportedApp, AppProperties> appProperties = new HashMap<SupportedApp, AppProperties>();
        for (SupportedApp app : SupportedApp.values()){
            final AppProperties currentAppProps = new AppProperties(app.getPropString());
            for (PropertyKey propKey : PropertyKey.values()){
                final String realPropKey = app.getPropString() + "." + propKey.getPropString();
                // only put a property if the value is not null
                final String line = properties.getProperty(realPropKey);
                // Keys absent from the file are left out, so the resolving getters fall through to
                // later sources.
                if (line != null) currentAppProps.putProperty(propKey.getPropString(), line);
            }
            appProperties.put(app, currentAppProps);
        }

        final PropertySet propertySet = new PropertySet(propertySource.getFileName(), appProperties, properties);
        this.propertySets.put(propertySource, propertySet);

        return true;
    }

    // Reads the first readable referral file; if there is none, the current code is written to the internal one.
    protected boolean loadReferralCodeFromFile() {
        // Checks the candidate paths 1 to 3 in order: the external code.txt, then the external
        // .enref, then the internal .enref. External paths are null when storage is not mounted,
        // and TextUtils.isEmpty skips them.
        String line;
        BufferedReader bufferedStream = null;
        try {
            File readFile = null;
            for (int i = 1; i <= 3; i++) {
                final String path = getReferralFilePath(i);
                if (TextUtils.isEmpty(path)) continue;

                final File referralFile = new File(path);
                if(!referralFile.exists() || !referralFile.isFile() || !referralFile.canRead()) continue;

                readFile = referralFile;
                break;
            }

            if (readFile == null)
            {
                // When no file is readable, the current code is written to the internal path. The
                // result of the write is not checked, and the method still returns true.
                writeTrackingFile2(getReferralFilePath(3), this.referralCode);
                return true;
            }

            bufferedStream = new BufferedReader(new FileReader(readFile));
            line = bufferedStream.readLine();
            // Only the first line is used, trimmed; an empty or missing line keeps the code taken
            // from properties.
            if (line != null) {
                line = line.trim();
                if (line.length() > 0) {
                    this.referralCode = line;
                    this.hasFileReferral = true;
                    TagLogger.verbose("From file referralCode=" + this.referralCode);
                }
            }
        } catch (Exception e) {
            return false;
        } finally {
            if (bufferedStream != null) {
                try {
                    bufferedStream.close();
                } catch (Exception e) {
                }
            }
        }
        return true;
    }

    /**
     * Creates the parent directories and the file if needed, then writes the bytes in the platform
     * default charset, replacing any earlier content. Any exception, including a null referral, is
     * logged and returns false.
     */
    protected boolean writeTrackingFile2(String path, String referral) {
        File file = new File(path);
        try {
            final byte[] bytes = referral.getBytes();
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(bytes);
            } finally {
                out.close();
            }
        } catch (Exception e) {
            TagLogger.verbose(e, "writeTrackingFile()" + e.toString());
            return false;
        }
        return true;
    }

    /**
     * Returns null when the source did not load or the app has no entry.
     */
    public AppProperties getAppProperties(PropertySource propertySource, SupportedApp app) {
        final PropertySet propertySet = this.propertySets.get(propertySource);
        if (propertySet != null && propertySet.appProperties != null){
            return propertySet.appProperties.get(app);
        }
        return null;
    }

    public SupportedApp getApp() {
        return this.app;
    }

    /**
     * Resolves a key for the given app by source priority, treating an empty string as missing.
     * Example: RATE_URI is empty in RELEASE, PLAY is skipped because there is no Play Store, and
     * BASE has "u", so the result is "u". If no source has a value, the key's default is returned.
     */
    public String getPropertyForApp(SupportedApp app, PropertyKey key){
        String property = null;
        for (PropertySource propertySource : PropertySource.values()){
            if (propertySource == PropertySource.PLAY && !AppInstaller.isPlayStoreAvailable(context)) {
                continue;
            }
            property = getPropertyFromSet(propertySource, app, key);
            if (!TextUtils.isEmpty(property)){
                break;
            }
        }
        return TextUtils.isEmpty(property) ? key.getDefaultValue() : property;
    }

    /**
     * Does the same as getPropertyForApp for the current app. A null app goes straight to the
     * key's default.
     */
    public String getProperty(PropertyKey key) {
        String property = null;
        if (this.app != null) {
            for (PropertySource propertySource : PropertySource.values()){
                if (propertySource == PropertySource.PLAY && !AppInstaller.isPlayStoreAvailable(context)) {
                    continue;
                }
                property = getPropertyFromSet(propertySource, this.app, key);
                if (!TextUtils.isEmpty(property)) {
                    break;
                }
            }
        }
        return TextUtils.isEmpty(property) ? key.getDefaultValue() : property;
    }

    /**
     * Reads a single source with no fallback and no default; the result may be null or empty.
     */
    public String getCurrentAppProperty(PropertySource propertySource, PropertyKey key){
        if (this.app != null) {
            final AppProperties appProperties = getAppProperties(propertySource, this.app);
            if (appProperties != null) return appProperties.getProperty(key);
        }
        return null;
    }

    public String getPropertyFromSet(PropertySource propertySet, SupportedApp app, PropertyKey key) {
        final AppProperties appProperties = getAppProperties(propertySet, app);
        if (appProperties != null){
            return appProperties.getProperty(key);
        }
        return null;
    }

    /**
     * Reads the unprefixed top-level key from each set by source priority. Empty values fall
     * through, and the enum default is returned at the end.
     */
    public String getReleaseProperty(ReleaseProperty releaseProperty){
        String property = null;
        for (PropertySource propertySource : PropertySource.values()){
            if (propertySource == PropertySource.PLAY && !AppInstaller.isPlayStoreAvailable(context)) {
                continue;
            }
            property = getReleasePropertyFromSet(propertySource, releaseProperty);
            if (!TextUtils.isEmpty(property)){
                break;
            }
        }
        return TextUtils.isEmpty(property) ? releaseProperty.getDefaultValue() : property;
    }

    public String getReleasePropertyFromSet(PropertySource propertySet, ReleaseProperty releaseProperty){
        PropertySet releaseSet = this.propertySets.get(propertySet);
        return releaseSet != null ? releaseSet.getProperty(releaseProperty.getPropString()) : null;
    }

    public String getRawPropertyFromSet(PropertySource propertySource, String key){
        final PropertySet propertySet = this.propertySets.get(propertySource);
        return propertySet != null ? propertySet.properties.getProperty(key) : null;
    }

    /**
     * Unlike the other resolvers, this stops at the first non-null value, so an empty string from
     * an earlier source wins. The fallback default only exists for release keys.
     */
    public String getRawProperty(String key) {
        String property = null;
        for (PropertySource propertySource : PropertySource.values()) {
            if (propertySource == PropertySource.PLAY && !AppInstaller.isPlayStoreAvailable(context)) {
                continue;
            }
            property = getRawPropertyFromSet(propertySource, key);
            if (property != null) {
                break;
            }
        }
        return property == null ? ReleaseProperty.propertyToDefault(key) : property;
    }

    /**
     * Waits on referralLock while the background load is marked running; the loader's notifyAll
     * under the same lock wakes it. An interrupt ends the wait early. If the file load did not
     * succeed, it runs again on the caller's thread before the channel value is returned.
     */
    public String getReferralCode() {
        synchronized (referralLock) {
            if (this.referralLoading) {
                try {
                    TagLogger.verbose("waiting for referral code init");
                    referralLock.wait();
                    TagLogger.verbose("done waiting for referral code init");
                } catch (InterruptedException e) {}
            }
        }

        if (!this.referralLoaded) loadReferralCodeFromFile();

        // The result comes from ChannelReader with "No_Channel" as its second argument, not from
        // the referralCode field.
        return ChannelReader.getChannel(context, "No_Channel");
    }

    /**
     * A num of 1 gives the external code file and 2 the external .enref; any other value gives
     * .enref in the internal files directory.
     */
    protected String getReferralFilePath(int num) {
        if (num != 1 && num != 2) return this.context.getFilesDir() + "/.enref";
        return getExternalPropertyPath(num == 1);
    }

    /**
     * Returns null unless the storage state equals "mounted" and a storage directory is available.
     */
    protected String getExternalPropertyPath(boolean withCodeFile) {
        String state = Environment.getExternalStorageState();

        if (state.equals("mounted")) {
            File dir = Environment.getExternalStorageDirectory();
            if (dir != null) {
                String path = dir.getPath();
                if (withCodeFile) {
                    return path + "/Evernote/code.txt";
                }
                return path + "/.enref";
            }
        } else {
            TagLogger.verbose("getPropertyPath()::state not mounted=" + state);
        }
        return null;
    }

    /**
     * referralLoading is set before the thread starts, so a getReferralCode call that comes right
     * after construction waits. The finally block clears the flag and wakes waiters even if the
     * load throws.
     */
    protected void loadReferralCodeAsync() {
        this.referralLoading = true;

        Thread referralCodeLoad = new Thread() {
            @Override
            public void run() {
                try {
                    referralLoaded = loadReferralCodeFromFile();
                } finally {
                    synchronized (referralLock) {
                        referralLoading = false;
                        referralLock.notifyAll();
                    }
                }
            }
        };
        referralCodeLoad.start();
    }
}
