/*
 * Keeps a process-wide cache of remote configuration strings. They are fetched per namespace over
 * HTTP and saved as one file per namespace under config_file/ in app storage. refresh and
 * forceRefresh fetch the "application" namespace; in the returned JSON, keys starting with
 * NameSpace_ trigger further namespace fetches, and all other keys go into the in-memory map. When
 * a fetch fails, the last saved file for that namespace is applied instead. loadSavedConfigs fills
 * the cache from every saved file without any network chaining. getValue converts cached strings
 * to the type of the default it is given.
 */
package config;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.config.AppConfig;

import com.evernote.Evernote;
import com.evernote.PreferenceStore;
import com.evernote.client.BootstrapHelper;
import com.evernote.util.FileUtils2;
import com.evernote.util.HttpHelper;
import com.evernote.util.ServiceLocator;
import com.evernote.util.TextHelper;
import com.google.gson.Gson;
import com.obnevio.scannable.indicator.ScannerSkuManager;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import logging2.TagLogger;

import okhttp3.FormBody;

import io.reactivex.Single;

import org.json.JSONException;
import org.json.JSONObject;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class ConfigManager {
    private static final TagLogger logger = TagLogger.forClass(ConfigManager.class);
    /**
     * Created lazily by getInstance with double-checked locking; volatile makes the published
     * reference visible to other threads.
     */
    private static volatile ConfigManager instance = null;
    private final Gson gson = new Gson();
    /**
     * Concurrent because network callbacks and file loading write from io-scheduler threads while
     * callers read through getValue.
     */
    private final ConcurrentHashMap<String, String> configCache = new ConcurrentHashMap<>();
    /**
     * File names, which are namespace names, already read from disk in this process; nothing is
     * ever removed, so each cache file is loaded at most once.
     */
    private final Set<String> namespaces = new HashSet<>();
    /**
     * Set by callers to request an SKU fetch after the next namespace load finishes; it is read
     * and cleared under the instance lock.
     */
    private boolean pendingUpdate = false;

    /**
     * Time in milliseconds of the last fetchIfExpired call; 0 means it has not run, which keeps
     * refreshIfStale from acting.
     */
    private static long lastFetchTime = 0;

    private interface ConfigCallback {
        void onSuccess(JSONObject jsonObject);

        void onError();
    }

    /**
     * Maps the default value's runtime class to a Gson target type. Only String, Integer, Boolean,
     * Double and Long are supported; any other class is logged and null is returned.
     */
    private <T> Type typeOf(T object) {
        Type type = null;
        if (object instanceof String) {
            type = String.class;
        } else if (object instanceof Integer) {
            type = Integer.class;
        } else if (object instanceof Boolean) {
            type = Boolean.class;
        } else if (object instanceof Double) {
            type = Double.class;
        } else if (object instanceof Long) {
            type = Long.class;
        } else {
            logger.error("unknown type:" + object.getClass());
        }

        return type;
    }

    /**
     * Runs the request on the io scheduler and reports through callback, with the namespace as the
     * last path segment. An empty namespace or a null callback only logs and returns, and the
     * callback is never called.
     */
    private void requestJson(String namespace, ConfigCallback callback) {
        if (TextHelper.isEmpty(namespace) || callback == null) {
            logger.error("Wrong parameters : Url might be invalid or callback is null.");
            return;
        }

        try {
            Single<JSONObject> responseObservable = requestConfig(String.format("/configfiles/json/YOUR_APP_ID/default/%s", namespace));
            // Subscription and callbacks both run on io threads. If requestConfig's callable
            // returns null, Single.fromCallable signals an error, so onError runs rather than
            // onSuccess.
            responseObservable.subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(new Consumer<JSONObject>() {
                @Override
                public void accept(JSONObject jsonObject) {
                    callback.onSuccess(jsonObject);
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    callback.onError();
                }
            });
        } catch (Exception e) {
            // A synchronous failure while building or subscribing also falls back to the saved
            // file through onError.
            callback.onError();
            logger.error("Response json object or callback is null.");
        }
    }

    /**
     * Records the call time for refreshIfStale before the interval check, so a call that skips the
     * fetch still counts as recent.
     */
    private void fetchIfExpired(boolean forceFetch) {
        lastFetchTime = System.currentTimeMillis();
        // the request interval is configured in hours
        if (forceFetch || System.currentTimeMillis() - PreferenceStore.getDefaultPreferences().getLong("last_request_time", 0)
                > getValue("config_request_interval", 24).intValue() * 3600000L) {
            // Reached when forced, or when the stored last_request_time is older than
            // config_request_interval hours. With the default of 24 the limit is 86,400,000 ms, so
            // a request from 25 hours ago (90,000,000 ms) triggers a fetch.
            fetchNamespace("application");
            // The timestamp is saved as soon as the request starts, not when it succeeds, so after
            // a failed fetch the next unforced one still waits a full interval.
            PreferenceStore.getDefaultPreferences().edit().putLong("last_request_time", System.currentTimeMillis()).apply();
        }
    }

    /**
     * Forces a refresh only if fetchIfExpired has run at least once and more than 15 minutes
     * (900,000 ms) have passed since; 16 minutes after the last call triggers it, 10 minutes does
     * not.
     */
    public static void refreshIfStale() {
        if (lastFetchTime > 0 && System.currentTimeMillis() - lastFetchTime > 15 * 60 * 1000) {
            ConfigManager.getInstance().forceRefresh();
        }
    }

    private String getServerUrl() {
        // The server is chosen by whether bootstrap data is missing, and the choice is logged on
        // every call.
        String serverUrl = BootstrapHelper.isBootstrapMissing() ? "https://config.app.example" : "https://config.stage.example";
        logger.info("apollo server url : " + serverUrl);
        return serverUrl;
    }

    /**
     * Defers the HTTP POST until subscription. Any exception inside the callable is printed and
     * the callable returns null.
     */
    private Single<JSONObject> requestConfig(@NonNull String urlPath) {
        Single<JSONObject> responseObservable = null;
        try {
            responseObservable = Single.fromCallable(new Callable<JSONObject>() {
                @Override
                public JSONObject call() {
                    JSONObject result = null;
                    try {
                        okhttp3.Request.Builder requestBuilder;
                        // The form carries version code, language, referral channel and country,
                        // the same on every request apart from the optional uid.
                        FormBody.Builder formBuilder = new FormBody.Builder()
                                .add("versionCode", String.valueOf(2026248))
                                .add("language", Locale.getDefault().getLanguage())
                                .add("channel", AppConfig.getInstance(Evernote.getAppContext()).getReferralCode())
                                .add("country", Locale.getDefault().getCountry());
                        // uid is added only when an account is active, so requests without an
                        // account omit it.
                        if (ServiceLocator.accountManager().hasActiveAccount()) {
                            formBuilder.add("uid", String.valueOf(ServiceLocator.accountManager().getActiveOrDefault().getId()));
                        }
                        // urlPath is appended directly to the base URL, so it must begin with a
                        // slash, as the path built in requestJson does.
                        String url = getServerUrl().concat(urlPath);
                        requestBuilder = HttpHelper.createLocalizedRequestBuilder(url);
                        requestBuilder.post(formBuilder.build());
                        logger.info("ConfigManager : start to fetch config info. " + url);
                        result = HttpHelper.requestJson(requestBuilder.build());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return result;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        return responseObservable;
    }

    @NonNull
    public static ConfigManager getInstance() {
        // The fast path skips locking once the instance exists; the second check inside the lock
        // stops two threads from both constructing it.
        if (instance == null) {
            synchronized (ConfigManager.class) {
                if (instance == null) {
                    instance = new ConfigManager();
                }
            }
        }
        return instance;
    }

    private ConfigManager() {

    }

    /**
     * Reads a namespace file as JSON. Returns null for a null file, a file name already handled, a
     * missing file, or content that cannot be read or parsed.
     */
    private JSONObject loadJsonFromFile(File configFile) {
        if (configFile == null) {
            return null;
        }

        //Lock the namespaces to avoid adding the same namespace list again
        //which would cause reading the same file more than once
        synchronized (this) {
            if (namespaces.contains(configFile.getName())) {
                //The namespace is already handled, so we skip this processing
                return null;
            }
            // The name is recorded before reading, so a file that fails to parse is never retried
            // in this process. A later fetch failure for that namespace then gets null from
            // loadCachedJson and applies nothing.
            namespaces.add(configFile.getName());
        }
        JSONObject configMap = null;
        if (configFile.exists()) {
            try {
                configMap = new JSONObject(FileUtils2.readFileAsText(configFile).toString());
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (configMap == null) {
            logger.debug("loadJsonFromFile : " + configFile.getName() + " is not existed.");
        } else {
            logger.debug("loadJsonFromFile : " + configFile.getName() + " loaded. " + configMap.toString());
        }

        return configMap;

    }

    /**
     * An empty or null namespace returns null without touching the disk.
     */
    private JSONObject loadCachedJson(String namespace) {
        if (TextUtils.isEmpty(namespace)) {
            return null;
        }
        // Reads from config_file/ under the storage path, with the namespace as file name.
        File cacheFile = new File(ServiceLocator.file().getStorageStatus().concat("config_file/"), namespace);
        return loadJsonFromFile(cacheFile);
    }

    /**
     * Applies fetched or cached JSON with namespace chaining turned on.
     */
    private void loadConfig(JSONObject configJson) {
        applyConfig(configJson, false);
    }

    /**
     * Copies each non-empty value into the cache, replacing any earlier value for the same key, so
     * the namespace loaded last wins. Keys starting with NameSpace_ are not cached; their value
     * names another namespace, which is fetched unless ignoreNamespace is set. A null JSON does
     * nothing.
     */
    private void applyConfig(JSONObject configJson, boolean ignoreNamespace) {
        if (configJson == null) {
            return;
        }
        Iterator<String> keys = configJson.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            String value = null;
            try {
                // optString turns numbers and booleans into their text form, which getValue later
                // parses back with Gson.
                value = configJson.optString(key);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (TextUtils.isEmpty(value)) {
                continue;
            }
            //there is a new namespace, we load it again
            if (key.startsWith("NameSpace_")) {
                if (!ignoreNamespace) {
                    fetchNamespace(value);
                }
            } else {
                configCache.put(key, value);
            }
        }
    }

    /**
     * Overwrites the file named after the namespace under config_file/ with the raw JSON text; a
     * write failure is only printed.
     */
    private void saveConfigToFile(String namespace, String config) {
        String configDir = "config_file/";
        File configDirFile = new File(ServiceLocator.file().getStorageStatus().concat(configDir));
        File configFile = new File(configDirFile, namespace);
        try {
            FileUtils2.writeTextFile(configFile.getAbsolutePath(), config);
            logger.debug("config file path : " + configFile.getAbsolutePath());
            logger.debug("save config data to file : " + config);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void setPendingUpdate(boolean updateState) {
        synchronized (this) {
            this.pendingUpdate = updateState;
        }
    }

    /**
     * Reads and clears the flag in one locked step, so only the first load to finish after a
     * request triggers the SKU fetch.
     */
    private boolean takePendingUpdate() {
        synchronized (this) {
            boolean pending = pendingUpdate;
            pendingUpdate = false;
            return pending;
        }
    }

    /**
     * Fetches the application namespace only if the configured interval has passed.
     */
    public void refresh() {
        fetchIfExpired(false);
    }

    /**
     * On success the JSON is applied, which may start fetches for chained namespaces, and its text
     * is saved as that namespace's file. On failure the saved file is applied instead. Either path
     * then runs a pending SKU fetch.
     */
    public void fetchNamespace(final String namespace) {
        requestJson(namespace, new ConfigCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // A null body takes the same file fallback as a failed request.
                if (jsonObject == null) {
                    onError();
                } else {
                    loadConfig(jsonObject);
                    saveConfigToFile(namespace, jsonObject.toString());
                    if (takePendingUpdate()) {
                        ScannerSkuManager.getInstance().fetchSku();
                    }
                }
            }

            @Override
            public void onError() {
                // Falls back to the file saved by an earlier success; nothing is applied if there
                // is no such file or it was already read in this process.
                JSONObject configMap = loadCachedJson(namespace);
                loadConfig(configMap);
                if (takePendingUpdate()) {
                    ScannerSkuManager.getInstance().fetchSku();
                }
            }
        });
    }

    /**
     * Fetches at once, ignoring the interval, and resets the stored request time.
     */
    public void forceRefresh() {
        fetchIfExpired(true);
    }

    /**
     * Loads every saved namespace file on an io thread without triggering network fetches for
     * NameSpace_ entries; an error while listing is only logged.
     */
    public void loadSavedConfigs() {
        Single<List<File>> obs = Single.fromCallable(new Callable<List<File>>() {
            @Override
            public List<File> call() throws Exception {
                String dirPath = ServiceLocator.file().getStorageStatus().concat("config_file/");
                return FileUtils2.listFiles2(dirPath, false);
            }
        });
        obs.subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Consumer<List<File>>() {
                    @Override
                    public void accept(List<File> files) throws Exception {
                        // A missing or empty directory listing leaves the cache unchanged.
                        if (files == null || files.size() == 0) {
                            return;
                        }
                        for (File file : files) {
                            logger.info("ConfigManager : generateMapFromSavedFile " + file.getName());
                            JSONObject configJson = loadJsonFromFile(file);
                            // ignoreNamespace is true, so this startup load makes no network
                            // requests.
                            applyConfig(configJson, true);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        logger.error(throwable.getMessage());
                    }
                });


    }

    /**
     * Returns the cached value converted to the default's type. def is returned when the key is
     * absent, the type is unsupported, or parsing fails or gives null. For example, a cached "6"
     * with default 24 gives Integer 6, while "abc" with the same default gives 24.
     */
    public <T> T getValue(String key, T def) {
        String s = configCache.get(key);
        if (s != null) {
            T t = def;
            Type type = typeOf(def);
            if (type != null) {
                if (type == String.class) {
                    // A String default takes the cached text unchanged, without Gson parsing.
                    t = (T) s;
                } else {
                    try {
                        t = (T) gson.fromJson(s, type);
                    } catch (Exception e) {
                        e.printStackTrace();
                        t = def;
                    }
                }
                if (t != null) {
                    return t;
                }
            }
        }
        return def;
    }


}
