package app;

import android.content.Context;
import android.content.SharedPreferences;

import bolts.Task;

import com.parse.GetCallback;
import com.parse.ParseConfig;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.log.AppLog;
import app.model.AppInstallation;
import app.model.Attachment;
import app.model.Device;
import app.model.MapImage;
import app.model.Measurement;
import app.model.Report;
import app.benchmark.tests.BestTargetTest;
import app.benchmark.tests.CompositeTest;
import app.benchmark.tests.DownloadTest;
import app.benchmark.tests.LatencyTest;
import app.benchmark.tests.StreamingTest;
import app.benchmark.tests.UploadTest;
import app.benchmark.tests.VideoQuality;
import app.benchmark.tests.VkontakteTest;
import app.benchmark.tests.WarmUpTest;
import app.benchmark.tests.YoutubeTest;
import app.parse.Bootstrap;
import app.parse.ParseHelper;
import app.query.History;
import app.ranking.RankingFetcher;
import app.ranking.RankingFetcherImpl;
import app.query.impl.MeasurementHistoryDao;
import app.query.impl.MeasurementHistory;
import app.db.column.MeasurementColumn;
import app.traffic.TrafficMonitorProvider;

import org.json.JSONArray;
import org.json.JSONException;

import pl.rendator.rfcore.signal.SignalState;
import pl.rendator.rfcore.signal.SimDataProvider;
import pl.rendator.rfcore.signal.value.SignalValue;
import pl.rendator.rfcore.signal.value.TextValue;

/**
 * Application-level holder for app-wide state and configuration.
 *
 * Provides:
 * - Current user and device information
 * - Signal/network state tracking through SessionState
 * - Remote configuration from Parse
 * - Installation registration with Parse backend
 *
 */
public class ConfigManager {
    public static final String TAG = "h";

    /**
     * Both the YouTube and VKontakte quality lookups fall back to this list when remote config has
     * no usable entry for the signal.
     */
    private static final List<VideoQuality> defaultQualities = Arrays.asList(VideoQuality.P240, VideoQuality.P360, VideoQuality.P720, VideoQuality.P1080);

    private static final Map<String, String> defaultYoutubeHeaders;

    /**
     * Aliases the same list object as defaultQualities, so a change to one default changes the
     * other.
     */
    private static final List<VideoQuality> defaultVkontakteQualities = defaultQualities;

    private static final Map<String, String> defaultVkontakteHeaders;

    private static final MeasurementColumn<?>[] defaultLiveFields;

    /**
     * Encapsulated application state managed by ConfigManager.
     *
     * Contains:
     * - Current user/device information
     * - Signal monitoring state through SignalStore
     * - Traffic and ranking data providers
     * - Application lifecycle state (paused, background, etc.)
     */
    public static class SessionState {
        private volatile boolean initialized = false;
        private volatile boolean installationSaved = false;
        private boolean active = true;

        private Device device = null;

        private boolean signalReady;
        private int deviceResave = 0;

        /**
         * Holds every History source registered in the constructor plus the SignalStore;
         * initialize, pauseHandlers and resumeHandlers walk this list.
         */
        private final Registry handlers;

        private final MeasurementHistory measurementHistory;
        private final RankingFetcher storage;
        private final TrafficMonitorProvider notifier;
        private boolean paused;
        private boolean inBackground;
        private boolean autoUpdate;
        private int updateInterval;

        private int eula;
        private boolean mapSignalLayer;

        /**
         * Private, so the only SessionState is the one ConfigManager creates in its own
         * constructor.
         */
        private SessionState() {
            handlers = new ComponentRegistry();

            // Register core data APIs
            handlers.register(DownloadTest.downloadQuery());
            handlers.register(UploadTest.uploadQuery());
            handlers.register(Report.getQuery());
            handlers.register(LatencyTest.latencyQuery());
            handlers.register(CompositeTest.createCompositeQuery());
            handlers.register(BestTargetTest.bestTargetQuery());
            handlers.register(WarmUpTest.factory());
            handlers.register(StreamingTest.streamingQuery());
            handlers.register(YoutubeTest.factory());
            handlers.register(VkontakteTest.vkontakteQuery());
            handlers.register(Measurement.newQuery());
            handlers.register(Attachment.query());
            handlers.register(MapImage.query());

            measurementHistory = new MeasurementHistory();
            handlers.register(measurementHistory);

            storage = new RankingFetcherImpl();
            notifier = new TrafficMonitorProvider();

            paused = false;
            inBackground = false;

            autoUpdate = true;
            // Milliseconds; the same 1000 fallback that readUpdateInterval uses, kept until a
            // fetched config replaces it.
            updateInterval = 1000;
        }

        private String getSignalName() {
            SignalState signal = getCurrentSignal();
            if (signal == null)
                return "";

            SignalValue value = signal.getNetworkOperator();
            if (value == null)
                return "";

            // Assumes the raw value of the signal is a String; any other type throws
            // ClassCastException here.
            String text = (String) value.getRawValue();
            return text == null ? "" : text;
        }

        /**
         * Keys have the form "<packageName>:<signalName>", for example "com.app:LTE"; with no
         * current signal the key ends in a bare colon, as in "com.app:".
         */
        private String getSignalKey() {
            String packageName = Bootstrap.instance.getAppInfo().getPackageName();
            return packageName + ":" + getSignalName();
        }

        private TextValue getSignalConfig() {
            SignalState signal = getCurrentSignal();
            if (signal == null)
                return null;

            return signal.getSubscriberId();
        }

        private void applyUpdateInterval(ParseConfig config) {
            updateInterval = readUpdateInterval(config);
        }

        /**
         * A null config or a missing "minUpdateInterval" key both give 1000.
         */
        private int readUpdateInterval(ParseConfig config) {
            if (config == null)
                return 1000;

            return config.getInt("minUpdateInterval", 1000);
        }

        private SignalState getCurrentSignal() {
            pl.rendator.rfcore.signal.Measurement sample = Bootstrap.instance.getSignalMonitor().getSignalData();
            if (sample == null)
                return null;

            return sample.getNetwork();
        }

        /**
         * Checks if the current user is flagged as advanced
         *
         * @return true if the user's isAdvanced flag is set
         */
        public boolean isAdvanced() {
            // hasUser and the null check below both call getUser, so a user that logs out between
            // the two calls still returns false.
            if (!hasUser())
                return false;

            ParseUser user = getUser();
            if (user == null)
                return false;

            return user.getBoolean("isAdvanced");
        }

        public boolean hasUser() {
            return getUser() != null;
        }

        /**
         * Checks if the current signal is explicitly disabled for filtering
         *
         * @return true if the current signal is listed as disabled for filtering
         */
        public boolean isFilterDisabled() {
            return getInstance().matchesFilterDisabled(getSignalKey());
        }

        /**
         * Checks if this session is fully initialized and ready to use
         *
         * @return true if initialized
         */
        public boolean isInitialized() {
            return initialized;
        }

        public boolean isLoaded() {
            return installationSaved;
        }

        public boolean isActive() {
            return active;
        }

        public boolean matchesSubscriber() {
            return getInstance().matchesSubscriber(getSignalConfig());
        }

        public boolean isWaiting() {
            return signalReady;
        }

        public void setActive(boolean value) {
            active = value;
        }

        public boolean matchesPing() {
            return getInstance().matchesPing(getSignalKey());
        }

        public boolean isDirectNotificationEnabled() {
            ParseConfig config = ParseConfig.getCurrentConfig();
            return config != null && config.getBoolean("directNotification", false);
        }

        public boolean shouldAutoUpdate() {
            // Auto update also needs the installation time zone to match the "advInclude" pattern,
            // checked through isAdvReady.
            return autoUpdate && Bootstrap.instance.getConfigManager().isAdvReady();
        }

        public Device getDevice() {
            return device;
        }

        public TrafficMonitorProvider getNotifier() {
            return notifier;
        }

        public RankingFetcher getStorage() {
            return storage;
        }

        public Registry getHandlers() {
            return handlers;
        }

        public MeasurementHistory getMeasurementHistory() {
            return measurementHistory;
        }

        public ParseUser getUser() {
            return ParseHelper.getCurrentUser();
        }

        public AppInstallation getInstallation() {
            return ParseHelper.getCurrentInstallation();
        }

        public String getVkontakteFormatPattern() {
            return getInstance().getVkontakteFormatPattern();
        }

        public Map<String, String> getVkontakteHeaders() {
            return getInstance().getVkontakteHeaders();
        }

        public String getVkontakteUrl() {
            return getInstance().getVkontakteUrl(getSignalKey());
        }

        public List<VideoQuality> getVkontakteQualities() {
            return getInstance().getVkontakteQualities(getSignalKey());
        }

        public String getVkontakteStreamPattern() {
            return getInstance().getVkontakteStreamPattern();
        }

        public String getVkontakteUrlPattern() {
            return getInstance().getVkontakteUrlPattern();
        }

        public String getWarmUpUrl() {
            return getInstance().getWarmUpUrl();
        }

        public String getYoutubeFormatPattern() {
            return getInstance().getYoutubeFormatPattern();
        }

        public Map<String, String> getYoutubeHeaders() {
            return getInstance().getYoutubeHeaders();
        }

        public String getYoutubeUrl() {
            return getInstance().getYoutubeUrl(getSignalKey());
        }

        public List<VideoQuality> getYoutubeQualities() {
            return getInstance().getYoutubeQualities(getSignalKey());
        }

        public String getYoutubeStreamPattern() {
            return getInstance().getYoutubeStreamPattern();
        }

        public String getYoutubeUrlPattern() {
            return getInstance().getYoutubeUrlPattern();
        }

        public MeasurementColumn<?>[] getLiveFields() {
            return getInstance().getLiveFields(getSignalKey());
        }

        public boolean isMapSignalLayer() {
            return mapSignalLayer;
        }

        public int getUpdateInterval() {
            return updateInterval;
        }
    }

    static {
        defaultYoutubeHeaders = new HashMap<>();
        defaultYoutubeHeaders.put("User-Agent", "Mozilla/5.0 (Linux; Android 7.1.2; AFTMM) AppleWebKit/537.36 (KHTML, like Gecko) Silk/89.1.159 like Chrome/89.0.4389.105 Safari/537.36");

        defaultVkontakteHeaders = new HashMap<>();
        defaultVkontakteHeaders.put("User-Agent", "MobileSafari/602.1 CFNetwork/811.4.18 Darwin/16.5.0");
        defaultVkontakteHeaders.put("Cookie", "remixmdevice=1920/1080/1/!!-!!!!;");

        defaultLiveFields = new MeasurementColumn<?>[]{
                MeasurementColumn.POS_DATE,
                MeasurementColumn.POS_LATITUDE,
                MeasurementColumn.POS_LONGITUDE,
                MeasurementColumn.POS_ACCURACY,
                MeasurementColumn.NET_CON_TYPE,
                MeasurementColumn.NET_TYPE
        };
    }

    /**
     * The BenchmarkConfig whose testMode flag decides whether exitIfIdle ends the process.
     */
    private final BenchmarkConfig app;
    private final SessionState state;
    /**
     * Zero means "never fetched", so the next fetchConfigIfStale call goes ahead; onConfigFetched
     * resets it to zero after a failure so the fetch can be retried.
     */
    private long lastFetchTime;

    /**
     * Creates a new ConfigManager
     *
     * @param app the BenchmarkConfig to use
     */
    public ConfigManager(BenchmarkConfig app) {
        this.app = app;

        state = new SessionState();
        lastFetchTime = 0;
    }

    /**
     * Gives false until initialize has finished, whatever the config says.
     */
    private boolean isAdvReady() {
        if (!state.isInitialized())
            return false;

        AppInstallation user = state.getInstallation();
        ParseConfig config = ParseConfig.getCurrentConfig();

        return matchesAdvInclude(user, config);
    }

    private boolean matchesAdvInclude(AppInstallation user, ParseConfig config) {
        String advInclude = config == null ? null : config.getString("advInclude");

        String targetTimeZone = user == null ? null : user.getTimeZone();
        // Matching defaults to true: a missing time zone, a missing pattern or an invalid pattern
        // all count as a match.
        return matchesPattern(targetTimeZone, advInclude, true);
    }

    /**
     * Checks if EULA has been accepted from the given SharedPreferences
     *
     * @param prefs the SharedPreferences to check
     * @return true if EULA has been accepted
     */
    private static boolean isEulaAccepted(SharedPreferences prefs) {
        if (prefs == null)
            return false;

        return prefs.getInt("eula", 0) == 1;
    }

    private boolean matchesFilterDisabled(String signalType) {
        ParseConfig config = ParseConfig.getCurrentConfig();
        String filterDisabled = config == null ? null : config.getString("filterDisabledInclude");

        // Disabled signal types are defined in options as a regular expression
        boolean filterDx = false;
        return matchesPattern(signalType, filterDisabled, filterDx);
    }

    private boolean matchesSubscriber(TextValue textValue) {
        ParseConfig config = ParseConfig.getCurrentConfig();
        String subscriberInclude = config == null ? null : config.getString("subscriberInclude");

        String network = textValue == null ? null : textValue.getRawValue();
        // With no "subscriberInclude" entry the pattern falls back to "^2570"; String.matches must
        // match the whole value, so that pattern only matches the exact text "2570".
        return matchesPattern(network, subscriberInclude != null ? subscriberInclude : "^2570", false);
    }

    private void onConfigFetched(ParseConfig config, ParseException e) {
        if (e == null) {
            AppLog.debug(TAG, "Parse config fetched");
            state.applyUpdateInterval(config);
        } else {
            // Resetting the timestamp lets the next fetchConfigIfStale call try again right away
            // instead of waiting out the hour.
            lastFetchTime = 0;
            AppLog.errorWithThrowable(TAG, "Parse config fetch failed", e);
        }
    }

    static Task onDeviceSaved(Device device, Task task) {
        if (task.isFaulted()) {
            AppLog.debugWithThrowable(TAG, "Device not saved", task.getError());
            return null;
        }
        AppLog.debug(TAG, "Device saved");
        // Pinned only after a successful save, so the local pin holds the saved object; syncDevice
        // later reads it back through findPinnedByPinName("Device").
        ParseHelper.pinObject(device);
        return null;
    }

    private Object onInstallationSaved(Task task) {
        if (task.isFaulted()) {
            AppLog.debugWithThrowable(TAG, "Installation not saved", task.getError());
            return null;
        }
        AppLog.debug(TAG, "Installation saved");
        // isLoaded reads this flag, so it stays false until an installation save succeeds.
        state.installationSaved = true;
        return null;
    }

    /**
     * Enables or disables the map signal layer
     *
     * @param value new state of the signal layer (true = enabled)
     */
    public static void setMapSignalLayer(boolean value) {
        SharedPreferences prefs = Bootstrap.instance.getSharedPreferences();
        if (prefs == null)
            return;

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("mapSignalLayer", value);
        editor.commit();

        // Updates the in-memory flag as well, so isMapSignalLayer shows the change without
        // reloading preferences.
        getInstance().state.mapSignalLayer = value;
    }

    /**
     * String.matches needs the whole value to match, so a pattern like "^2570" matches "2570" but
     * not "25701". A null or empty value, a null pattern, or a bad regex all return
     * defaultIfNull; no match returns false.
     */
    private static boolean matchesPattern(String value, String pattern, boolean defaultIfNull) {
        if (value == null || value.isEmpty() || pattern == null)
            return defaultIfNull;

        try {
            return value.matches(pattern);
        } catch (Exception e) {
            AppLog.errorWithThrowable(TAG, "Error getting option " + value, e);
        }

        return defaultIfNull;
    }

    private boolean matchesPing(String signalType) {
        ParseConfig config = ParseConfig.getCurrentConfig();
        String pingInclude = config == null ? null : config.getString("pingInclude");

        boolean filterTower = false;
        return matchesPattern(signalType, pingInclude != null ? pingInclude : "^2570", filterTower);
    }

    private void pauseHandlers(SessionState session) {
        Iterable<History<?>> handlers = session.getHandlers().getAll();
        for (History reader : handlers) {
            if (reader != null)
                reader.updateCount();
        }
    }

    private void resumeHandlers(SessionState session) {
        Iterable<History<?>> handlers = session.getHandlers().getAll();
        for (History form : handlers) {
            if (form != null)
                form.clear();
        }
    }

    private void exitIfIdle() {
        // Only exits in test mode, and only when the app is neither paused nor in the background.
        if (app.testMode && !state.paused && !state.inBackground)
            exitApp();
    }

    private Device createDevice() {
        Context context = Bootstrap.instance.getContext();

        // Throws a NullPointerException if the SIM_DATA component holds no value.
        SimDataProvider.SimData data = Bootstrap.instance.getSignalStore().SIM_DATA.getValue().getValue();

        AppInstallation installation = state.getInstallation();
        SignalState signal = state.getCurrentSignal();
        boolean confirmed = state.matchesSubscriber();
        return ParseHelper.buildDeviceInfo(context, installation, data, signal, confirmed);
    }

    /**
     * Disables application start on system boot
     */
    public static void disableStartOnBoot() {
        SharedPreferences prefs = Bootstrap.instance.getSharedPreferences();
        if (prefs == null)
            return;

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("startOnBoot", false);
        editor.commit();
    }

    /**
     * Records user agreement to the End User License Agreement (EULA)
     */
    public static void acceptEula() {
        SharedPreferences prefs = Bootstrap.instance.getSharedPreferences();
        if (prefs == null)
            return;

        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("eula", 1);
        editor.commit();
    }

    /**
     * Checks if the EULA still has to be accepted by the user
     *
     * @return true if EULA acceptance is still required
     */
    public static boolean needsEula() {
        SharedPreferences prefs = Bootstrap.instance.getSharedPreferences();
        return !isEulaAccepted(prefs);
    }

    public static void doNothing() {
    }

    /**
     * Checks if application is set to start on system boot
     *
     * @return true if the app is registered to auto-start on device boot
     */
    public static boolean isStartOnBoot() {
        SharedPreferences prefs = Bootstrap.instance.getSharedPreferences();
        // Start on boot always counts as off until the EULA is accepted, whatever value is stored.
        if (!isEulaAccepted(prefs))
            return false;

        return prefs.getBoolean("startOnBoot", false);
    }

    /**
     * The array holds pattern and value pairs: [pattern0, value0, pattern1, value1, ...]. The loop
     * tests each element except the last and returns the index after the first match, so ["^a", X,
     * "^b", Y] with "b" returns 3. Value elements are tested as patterns too.
     */
    private static int findIndex(JSONArray array, String iccid) {
        if (array == null)
            return -1;

        try {
            for (int i = 0; i < array.length() - 1; i++) {
                String pattern = array.getString(i);
                if (matchesPattern(iccid, pattern, false))
                    return i + 1;
            }
        } catch (JSONException e) {
            AppLog.errorWithThrowable(TAG, "Error getting index", e);
        }
        return -1;
    }

    /**
     * Enables or disables automatic updates
     *
     * @param value true to enable auto-update
     */
    public void setAutoUpdate(boolean value) {
        state.autoUpdate = value;
    }

    private boolean fillDeviceSim(Device device) {
        if (device == null)
            return false;

        String operator = device.getSimOperator();
        // Never overwrites an operator that is already set; returns true only when it fills in a
        // new one.
        if (operator != null && !operator.isEmpty())
            return false;

        SimDataProvider.SimData data = Bootstrap.instance.getSignalStore().SIM_DATA.getValue().getValue();

        if (data == null)
            return false;

        String name = data.operatorName;
        if (name == null || name.isEmpty())
            return false;

        device.setSimOperator(data.operatorName);
        return true;
    }

    private void clearPending() {
    }

    private void loadPreferences() {
        SharedPreferences prefs = Bootstrap.instance.getSharedPreferences();
        state.eula = readEulaVersion(prefs);
        // The map signal layer is on when the preference has never been set.
        state.mapSignalLayer = prefs.getBoolean("mapSignalLayer", true);
        state.deviceResave = prefs.getInt("deviceResave", 0);

        SharedPreferences.Editor editor = prefs.edit();
        // Every load sets startOnBoot back to true, which cancels any earlier disableStartOnBoot
        // call.
        editor.putBoolean("startOnBoot", true);
        editor.commit();
    }

    private static int readEulaVersion(SharedPreferences prefs) {
        if (prefs == null)
            return 0;

        return prefs.getInt("eula", 0);
    }

    /**
     * Gets the singleton instance of ConfigManager
     * Provides access to the central application state and configuration
     *
     * @return the ConfigManager instance
     */
    public static ConfigManager getInstance() {
        // Goes through Bootstrap each time, so it needs Bootstrap.instance to be set up first.
        return Bootstrap.instance.getConfigManager();
    }

    private static Map<String, String> getMapConfig(String key, Map<String, String> defaultValue) {
        ParseConfig config = ParseConfig.getCurrentConfig();
        if (config == null)
            return defaultValue;

        // Falls back to the default map when there is no config at all or when the key is missing.
        return config.getMap(key, defaultValue);
    }

    private static JSONArray getJsonArrayConfig(String key) {
        ParseConfig config = ParseConfig.getCurrentConfig();
        if (config == null)
            return null;

        return config.getJSONArray(key, null);
    }

    private static String getStringConfig(String key, String defaultValue) {
        ParseConfig config = ParseConfig.getCurrentConfig();
        if (config == null)
            return defaultValue;

        return config.getString(key, defaultValue);
    }

    /**
     * Gets pattern to extract stream URL from VKontakte HTML
     *
     * @return regex pattern for parsing VK stream URL
     */
    public String getVkontakteStreamPattern() {
        return getStringConfig("vkontakteStreamPattern", "<source\\s+src=\"([^\"]+)\"");
    }

    /**
     * Gets pattern to extract video URL from VKontakte HTML
     *
     * @return regex pattern for parsing VK video URL
     */
    public String getVkontakteUrlPattern() {
        return getStringConfig("vkontakteUrlPattern", "(.*)");
    }

    public String getWarmUpUrl() {
        return getStringConfig("warmUpUrl", "https://speedtest.example/testfile/100kb.bin");
    }

    public String getYoutubeUrl(String signal) {
        JSONArray json = getJsonArrayConfig("youtube");
        String defaultValue = "https://m.youtube.com/watch?v=PkkV1vLHUvQ";

        if (json == null)
            return defaultValue;

        int index = findIndex(json, signal);
        if (index < 0)
            return defaultValue;

        // optString returns the default when the index is out of range, for example when the
        // matched pattern is the last element.
        return json.optString(index, defaultValue);
    }

    /**
     * Gets YouTube video qualities to test based on signal type
     *
     * @param signal the signal identifier
     * @return list of video qualities to test
     */
    public List<VideoQuality> getYoutubeQualities(String signal) {
        return getQualities(signal, "youtubeQuality", defaultQualities);
    }

    /**
     * Gets regex pattern for parsing YouTube video format information
     *
     * @return regex pattern for filtering YouTube video formats
     */
    public String getYoutubeFormatPattern() {
        return getStringConfig("youtubeFormatPattern", "\"qualityLabel\":\"(.*?)p\"");
    }

    /**
     * Gets custom HTTP headers for YouTube requests
     *
     * @return map of header name to header value
     */
    public Map<String, String> getYoutubeHeaders() {
        return getMapConfig("youtubeHeaders", defaultYoutubeHeaders);
    }

    /**
     * Gets regex pattern for extracting YouTube stream data
     *
     * @return regex pattern for parsing YouTube stream URL
     */
    public String getYoutubeStreamPattern() {
        return getStringConfig("youtubeStreamPattern", "\\{\"itag\":.*?(\"url\".*?\"qualityLabel\":\".*?\")");
    }

    /**
     * Gets regex pattern for extracting YouTube video URL
     *
     * @return regex pattern for parsing YouTube video URL
     */
    public String getYoutubeUrlPattern() {
        return getStringConfig("youtubeUrlPattern", "\"url\":\"(.*?)\"");
    }

    /**
     * Callback handler for Parse configuration fetch
     * Called when configuration is successfully fetched or when fetch fails
     *
     * @param config the fetched Parse configuration (null on failure)
     * @param e      the exception that occurred during fetch (null on success)
     */
    public void onConfigFetchResult(ParseConfig config, ParseException e) {
        onConfigFetched(config, e);
    }

    /**
     * Callback handler for Parse installation save operation
     * Called when installation is successfully saved or when save fails
     *
     * @param task the completed task containing the result or error information
     * @return null
     */
    public Object handleInstallationResult(Task task) {
        onInstallationSaved(task);
        return null;
    }

    /**
     * Initializes the application context and components
     *
     * @return the initialized SessionState object
     */
    public SessionState initialize() {
        // This step refreshes config, loads preferences and reads the EULA version that syncDevice
        // writes to the installation later on.
        fetchUser(null);

        state.measurementHistory.loadExportDate();

        // Attach history handlers to components that need them
        Registry registry = state.getHandlers();
        Iterable<History<?>> list = registry.getAll();
        for (History handler : list) {
            if (handler instanceof MeasurementHistoryDao)
                ((MeasurementHistoryDao) handler).attach(Bootstrap.instance.getMeasurementDao());
        }

        // Must come before initialized is set to true, because isAdvReady, and so
        // shouldAutoUpdate, stay false until then.
        updateDevice();

        // Each handler runs updateCount first and then clear.
        pauseHandlers(state);
        resumeHandlers(state);

        AppLog.debug(TAG, "Context initialized");
        state.initialized = true;

        return state;
    }

    /**
     * Fetches remote configuration if it's outdated
     * Only fetches once per hour
     */
    public void fetchConfigIfStale() {
        // Fetch configuration no more than once every hour
        long now = System.currentTimeMillis();
        // 3600000 ms is one hour. The timestamp is set before the background fetch starts, so
        // calls made while it runs do not start a second fetch.
        if (now - lastFetchTime < 3600000)
            return;

        lastFetchTime = now;
        ParseConfig.getInBackground(new ConfigLoadListener(this));
    }

    /**
     * Updates the current device information
     */
    public void updateDevice() {
        state.device = createDevice();
        syncDevice(state);
    }

    /**
     * Refreshes the remote configuration, loads the stored preferences
     * and fetches the current user in the background
     *
     * @param callback callback to be notified when user is retrieved
     */
    public void fetchUser(GetCallback<ParseUser> callback) {
        fetchConfigIfStale();
        loadPreferences();

        ParseObject user = ParseHelper.getCurrentUser();
        if (user != null) {
            AppLog.setTag(user.getObjectId());
            user.fetchInBackground(callback);
        }
    }

    /**
     * Marks the application as being in the background
     */
    public void pauseApp() {
        state.inBackground = true;
    }

    /**
     * Resumes the application from background state
     * Checks if application should exit (if idle and not needed)
     */
    public void resumeApp() {
        state.inBackground = false;
        exitIfIdle();
    }

    /**
     * Terminates the application immediately
     */
    public void exitApp() {
        System.exit(0);
    }

    /**
     * Sets the paused flag
     */
    public void setConfigLoaded() {
        // Despite its name, this only sets the paused flag that exitIfIdle checks.
        state.paused = true;
    }

    /**
     * Clears the paused flag
     * Checks if application should exit
     */
    public void clearConfigLoaded() {
        state.paused = false;
        exitIfIdle();
    }

    /**
     * Clears the waiting flag
     */
    public void clearWaiting() {
        state.signalReady = false;
    }

    /**
     * Saves the device resave threshold to persistent storage
     * Used by needsResave to determine when updates are needed
     */
    public void saveDeviceResave() {
        // Stores the threshold from the current config, so needsResave stays false until the
        // config value goes above the stored one.
        int deviceResave = getDeviceResave();
        state.deviceResave = deviceResave;

        SharedPreferences.Editor editor = Bootstrap.instance.getSharedPreferences().edit();
        editor.putInt("deviceResave", deviceResave);
        editor.commit();
    }

    /**
     * Sets the waiting flag
     */
    public void markWaiting() {
        state.signalReady = true;
    }

    /**
     * Checks if device updates need to be saved to the server
     * Compares current device version counter with saved threshold
     *
     * @return true if device data needs to be resaved
     */
    public boolean needsResave() {
        int deviceResave = getDeviceResave();
        // The first load stores 0, so with the default of 4 a resave is needed until
        // saveDeviceResave has run once.
        return deviceResave > state.deviceResave;
    }

    /**
     * Gets the current application state
     * Provides access to comprehensive application state information
     *
     * @return the current SessionState object
     */
    public SessionState getState() {
        return state;
    }

    /**
     * Synchronizes device information with Parse backend
     * Ensures user's installation record has correct device reference
     *
     * @param session session state containing user and device information
     */
    public void syncDevice(SessionState session) {
        AppInstallation installation = session.getInstallation();

        // Set the user
        ParseUser user = session.getUser();
        // Throws a NullPointerException if there is no current installation.
        installation.setUser(user);

        Device pinned = ParseHelper.findPinnedByPinName("Device", Device.class);

        // Update the device
        Device device = session.device != null ? session.device : createDevice();
        fillDeviceSim(device);

        // If the new device equals the pinned one, the pinned copy is kept so its object ID is
        // reused and it is not saved again.
        if (Device.equalsDevice(device, pinned)) {
            session.device = pinned;
        } else {
            session.device = device;
            installation.setDevice(device);

            ParseHelper.pinObject(device);
        }

        // Save new device ID in Parse Installation
        Device d = session.device;

        Boolean equal = ParseHelper.compareObjectIds(installation.getDevice(), d);
        if (equal == null || !equal)
            installation.setDevice(d);

        // Only a device with no object ID is queued for saving; InitTaskContinuation deals with
        // the result.
        if (d.getObjectId() == null) {
            Task<Void> task = d.saveEventually();
            task.continueWithTask(new InitTaskContinuation(d));
        }

        // Update the EULA version
        if (installation.getEulaVersion() != state.eula)
            installation.setEulaVersion(state.eula);

        // Update the language property
        String language = Locale.getDefault().getLanguage();
        if (!language.equals(installation.getLanguage()))
            installation.setLanguage(language);

        // Save the Installation
        if (installation.isDirty()) {

            Task<Void> task = installation.saveEventually();
            task.continueWith(new SyncTaskContinuation(this));
        }

        clearPending();
    }

    public int getDeviceResave() {
        ParseConfig config = ParseConfig.getCurrentConfig();
        // Throws a NullPointerException if there is no current config. A missing key reads as 0,
        // which gives the default of 4.
        int deviceResave = config.getInt("deviceResave");
        int DEFAULT_DEVICE_RESAVE = 4;
        return deviceResave == 0 ? DEFAULT_DEVICE_RESAVE : deviceResave;
    }

    public MeasurementColumn<?>[] getLiveFields(String signal) {
        JSONArray json = getJsonArrayConfig("liveFields");
        if (json == null)
            return defaultLiveFields;

        int index = findIndex(json, signal);
        // optJSONArray returns null when the element is not an array, and the code then uses the
        // defaults.
        JSONArray fields = index < 0 ? null : json.optJSONArray(index);
        if (fields == null)
            return defaultLiveFields;

        return MeasurementColumn.fromJsonArray(fields);
    }

    public List<VideoQuality> getQualities(String signal, String config, List<VideoQuality> defaultValue) {
        JSONArray json = getJsonArrayConfig(config);
        if (json == null)
            return defaultValue;

        int index = findIndex(json, signal);
        JSONArray values = index < 0 ? null : json.optJSONArray(index);
        if (values == null)
            return defaultValue;

        List<VideoQuality> result = VideoQuality.parseList(values);
        // A list that parses to nothing also falls back to the defaults.
        return result.isEmpty() ? defaultValue : result;
    }

    /**
     * Gets pattern for parsing VKontakte video format information
     *
     * @return regex pattern for filtering VK video formats
     */
    public String getVkontakteFormatPattern() {
        return getStringConfig("vkontakteFormatPattern", "\\.(\\d+)\\.mp4");
    }

    /**
     * Gets custom HTTP headers for VKontakte requests
     *
     * @return map of header name to header value
     */
    public Map<String, String> getVkontakteHeaders() {
        return getMapConfig("vkontakteHeaders", defaultVkontakteHeaders);
    }

    public String getVkontakteUrl(String signal) {
        JSONArray json = getJsonArrayConfig("vkontakte");
        String defaultValue = "https://m.vk.com/video570673537_456239017";

        if (json == null)
            return defaultValue;

        int index = findIndex(json, signal);
        if (index < 0)
            return defaultValue;

        return json.optString(index, defaultValue);
    }

    public List<VideoQuality> getVkontakteQualities(String signal) {
        return getQualities(signal, "vkontakteQuality", defaultVkontakteQualities);
    }

}
