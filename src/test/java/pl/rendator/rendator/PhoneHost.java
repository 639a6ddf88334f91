package pl.rendator.rendator;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.telephony.CellInfo;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowService;
import org.robolectric.shadows.ShadowTrafficStats;
import org.robolectric.shadows.SignalStrengthBuilder;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The test host's phone: what a device gives an app that Robolectric does not. It grants the
 * manifest's install-time permissions, creates and binds the services the app starts, answers the
 * app's permission prompts as a user would, and feeds a SIM, a cell, a network, a battery, a
 * location, media decoders and per-app traffic counts (this machine's loopback counters). Holds
 * nothing of the app's own code. The shadows are registered in robolectric.properties.
 */
public final class PhoneHost {

    /** The readings a run feeds; each run may change them before {@link #boot}. */
    public static String operator = "26001";
    public static String operatorName = "Example Mobile";
    public static boolean pluggedIn = true;
    public static int batteryLevel = 80;
    public static double latitude = 52.2297;
    public static double longitude = 21.0122;

    private static ShadowActivity.PermissionsRequest answered;
    private static boolean located;
    private static int ticks;
    private static long lastFix;
    private static final Map<String, Running> running = new LinkedHashMap<>();
    private static final Map<Activity, ActivityController<?>> activities = new java.util.HashMap<>();
    private static final java.util.Set<Activity> paused = new java.util.HashSet<>();

    private PhoneHost() {
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The phone as it is when the app is installed: called before the app's first start. */
    public static void boot() {
        Application app = app();
        // A new process: the Parse SDK, which outlives a run in the host, holds no save queue
        // that an earlier run's test left paused.
        com.parse.ParseExtras.pause(false);
        plug(pluggedIn);
        running.clear();
        answered = null;
        located = false;
        activities.clear();
        paused.clear();
        grantNormalPermissions(app);
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ALLOW_MOCK_LOCATION, "0");
        feedTelephony(app);
        feedNetwork(app);
        registerDecoders();
    }

    /** The charger plugged in or pulled out: the battery's sticky state and the power broadcast. */
    public static void plug(boolean plugged) {
        app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged ? BatteryManager.BATTERY_PLUGGED_AC : 0)
                .putExtra(BatteryManager.EXTRA_LEVEL, batteryLevel).putExtra(BatteryManager.EXTRA_SCALE, 100));
        BatteryManager battery = (BatteryManager) app().getSystemService(Context.BATTERY_SERVICE);
        shadowOf(battery).setIsCharging(plugged);
        app().sendBroadcast(new Intent(plugged ? Intent.ACTION_POWER_CONNECTED : Intent.ACTION_POWER_DISCONNECTED));
    }

    /** The manifest's normal permissions, which a phone grants at install. */
    private static void grantNormalPermissions(Application app) {
        shadowOf(app).grantPermissions(android.Manifest.permission.INTERNET, android.Manifest.permission.ACCESS_NETWORK_STATE,
                android.Manifest.permission.ACCESS_WIFI_STATE, android.Manifest.permission.WAKE_LOCK,
                android.Manifest.permission.FOREGROUND_SERVICE, android.Manifest.permission.FOREGROUND_SERVICE_LOCATION,
                android.Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
    }

    private static void feedTelephony(Application app) {
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(telephony).setSimOperator(operator);
        shadowOf(telephony).setSimOperatorName(operatorName);
        shadowOf(telephony).setNetworkOperator(operator);
        shadowOf(telephony).setNetworkOperatorName(operatorName);
        shadowOf(telephony).setNetworkCountryIso("pl");
        shadowOf(telephony).setSimCountryIso("pl");
        shadowOf(telephony).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        shadowOf(telephony).setDataNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        shadowOf(telephony).setVoiceNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        ServiceState service = new ServiceState();
        service.setState(ServiceState.STATE_IN_SERVICE);
        service.setOperatorName(operatorName, operatorName, operator);
        shadowOf(telephony).setServiceState(service);
        ticks = 0;
        feedCell(-95);
    }

    /** The LTE cell as the modem reports it, with this RSRP, to the readers and the callbacks. */
    private static void feedCell(int rsrp) {
        TelephonyManager telephony = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
        CellInfo cell = CellInfoLteBuilder.newBuilder().setRegistered(true)
                .setCellIdentity(CellIdentityLteBuilder.newBuilder().setCi(1234567).setTac(4321).setPci(101)
                        .setEarfcn(1300).setMcc(operator.substring(0, 3)).setMnc(operator.substring(3))
                        .setLongOperatorName(operatorName).setShortOperatorName(operatorName).build())
                .setCellSignalStrength(CellSignalStrengthLteBuilder.newBuilder().setRsrp(rsrp).setRsrq(-10)
                        .setRssnr(50).setRssi(-65).setCqi(10).setTimingAdvance(5).build())
                .build();
        shadowOf(telephony).setAllCellInfo(Arrays.asList(cell));
        shadowOf(telephony).setCallbackCellInfos(Arrays.asList(cell));
        shadowOf(telephony).setSignalStrength(SignalStrengthBuilder.newBuilder()
                .setCellSignalStrengths(Arrays.asList(((android.telephony.CellInfoLte) cell).getCellSignalStrength())).build());
    }

    private static void feedNetwork(Application app) {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED);
        shadowOf(mobile).setExtraInfo("internet");
        shadowOf(connectivity).setActiveNetworkInfo(mobile);
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, mobile).putExtra("extraInfo", "internet"));
    }

    private static void registerDecoders() {
        MediaFormat avc = new MediaFormat();
        avc.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_VIDEO_AVC);
        List<MediaCodecInfo.CodecProfileLevel> levels = new ArrayList<>();
        for (int profile : new int[]{MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline,
                MediaCodecInfo.CodecProfileLevel.AVCProfileConstrainedBaseline,
                MediaCodecInfo.CodecProfileLevel.AVCProfileMain, MediaCodecInfo.CodecProfileLevel.AVCProfileHigh}) {
            MediaCodecInfo.CodecProfileLevel level = new MediaCodecInfo.CodecProfileLevel();
            level.profile = profile;
            level.level = MediaCodecInfo.CodecProfileLevel.AVCLevel52;
            levels.add(level);
        }
        MediaFormat aac = new MediaFormat();
        aac.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_AUDIO_AAC);
        ShadowMediaCodecList.reset();
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("host.avc.decoder")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(avc)
                        .setProfileLevels(levels.toArray(new MediaCodecInfo.CodecProfileLevel[0]))
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible}).build())
                .build());
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("host.aac.decoder")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(aac).build())
                .build());
        ShadowMediaCodec.addDecoder("host.avc.decoder", new ShadowMediaCodec.CodecConfig(64_000, 64_000,
                (in, out) -> out.put(in)));
        ShadowMediaCodec.addDecoder("host.aac.decoder", new ShadowMediaCodec.CodecConfig(64_000, 64_000, new AacDecoder()));
    }

    /**
     * Decodes each AAC access unit to the 1024 samples per channel of 16-bit PCM (silence) it holds,
     * so the audio written matches the stream's time stamps.
     */
    private static final class AacDecoder implements ShadowMediaCodec.CodecConfig.Codec {
        private int channels = 2;

        @Override
        public void onConfigured(MediaFormat format, android.view.Surface surface, android.media.MediaCrypto crypto, int flags) {
            channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT, 2);
        }

        @Override
        public void process(java.nio.ByteBuffer in, java.nio.ByteBuffer out) {
            if (in.hasRemaining()) out.put(new byte[2048 * channels]);
        }
    }

    /** The app's launch: the launcher activity resumed, its prompts answered as a user would. */
    public static MainActivity launch() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        activities.put(controller.get(), controller);
        controller.setup();
        answerPrompts(controller.get());
        return controller.get();
    }

    /**
     * A user who agrees: each dialog's positive button, each permission the app asks for, each
     * settings screen it opens for a result (battery optimisation, exact alarms, overlay).
     */
    public static void answerPrompts(Activity activity) {
        ShadowActivity shadow = shadowOf(activity);
        for (int round = 0; round < 40; round++) {
            idle(100);
            ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
            ShadowActivity.IntentForResult opened = shadow.peekNextStartedActivityForResult();
            AlertDialog dialog = null;
            for (android.app.Dialog shown : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
                if (shown.isShowing() && shown instanceof AlertDialog) dialog = (AlertDialog) shown;
            }
            if (request != null && request != answered) {
                answered = request;
                shadowOf(app()).grantPermissions(request.requestedPermissions);
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                        new int[request.requestedPermissions.length]);
                backTo(activity);
            } else if (opened != null) {
                shadow.getNextStartedActivityForResult();
                if (agreeIn(opened.intent)) {
                    shadow.receiveResult(opened.intent, Activity.RESULT_OK, null);
                    backTo(activity);
                }
            } else if (dialog != null) {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            } else {
                return;
            }
        }
    }

    /** The user goes to the home screen: the app's activity is paused and stopped. */
    public static void home(Activity activity) {
        activities.get(activity).pause().stop();
    }

    /** The user comes back from the home screen: the app's activity is started and resumed. */
    public static void returnTo(Activity activity) {
        activities.get(activity).restart().start().resume();
    }

    /** The screen on top closes: the app's activity is resumed again. */
    private static void backTo(Activity activity) {
        if (paused.remove(activity)) activities.get(activity).resume();
    }

    /** Agrees in a settings screen the app opened; false for the permission prompt itself. */
    private static boolean agreeIn(Intent settings) {
        String action = String.valueOf(settings.getAction());
        if (action.contains("IGNORE_BATTERY_OPTIMIZATION")) {
            shadowOf((PowerManager) app().getSystemService(Context.POWER_SERVICE))
                    .setIgnoringBatteryOptimizations(app().getPackageName(), true);
        } else if (action.contains("REQUEST_SCHEDULE_EXACT_ALARM")) {
            ShadowAlarmManager.setCanScheduleExactAlarms(true);
        } else if (action.contains("MANAGE_OVERLAY_PERMISSION")) {
            shadowOf(app()).grantPermissions(android.Manifest.permission.SYSTEM_ALERT_WINDOW);
            org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
        }
        return !action.equals("android.content.pm.action.REQUEST_PERMISSIONS");
    }
    /** Moves the phone: its GPS gives fixes of this place from now on, about once a second. */
    public static void fix(double latitude, double longitude) {
        PhoneHost.latitude = latitude;
        PhoneHost.longitude = longitude;
        located = true;
        gps();
    }

    private static void gps() {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(8);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        lastFix = System.currentTimeMillis();
        // A phone's signal never stands still: it moves by 1 dB around -95 dBm on each tick.
        feedCell(-95 + new int[]{0, 1, 0, -1}[++ticks % 4]);
    }

    /** Lets the main thread run for the given time of the host's clock. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    /**
     * Waits for background work: real time passes while the main thread keeps running, and the
     * alarms that fall due go off (the app sets them on the wall clock).
     */
    public static boolean await(java.util.function.BooleanSupplier done, long millis) {
        long end = System.currentTimeMillis() + millis;
        long last = System.currentTimeMillis();
        while (!done.getAsBoolean()) {
            ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
            for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
                boolean wallClock = alarm.type == AlarmManager.RTC || alarm.type == AlarmManager.RTC_WAKEUP;
                long now = wallClock ? System.currentTimeMillis() : android.os.SystemClock.elapsedRealtime();
                if (alarm.triggerAtTime <= now) alarms.fireAlarm(alarm);
            }
            if (located && System.currentTimeMillis() - lastFix >= 1000) gps();
            if (System.currentTimeMillis() > end) return false;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
            long now = System.currentTimeMillis();
            idle(now - last);
            last = now;
        }
        return true;
    }

    /** The running instance of a service the app started, or null. */
    @SuppressWarnings("unchecked")
    public static <T extends Service> T service(Class<T> type) {
        Running service = running.get(type.getName());
        return service == null ? null : (T) service.controller.get();
    }

    private static final class Running {
        final ServiceController<? extends Service> controller;
        final List<ServiceConnection> connections = new ArrayList<>();
        IBinder binder;
        int startId;

        Running(ServiceController<? extends Service> controller) {
            this.controller = controller;
        }
    }

    private static void onMain(Runnable work) {
        new Handler(Looper.getMainLooper()).post(work);
    }

    private static boolean isAppService(Intent intent) {
        return intent.getComponent() != null && intent.getComponent().getClassName().startsWith("pl.rendator.");
    }

    @SuppressWarnings("unchecked")
    private static Running create(Intent intent) {
        String name = intent.getComponent().getClassName();
        Running service = running.get(name);
        if (service == null) {
            try {
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(name);
                service = new Running(Robolectric.buildService(type, intent));
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            // Known before onCreate runs, since the controller runs what onCreate posts.
            running.put(name, service);
            publishRunning();
            service.controller.create();
        }
        return service;
    }

    private static void connect(Running service, Intent intent, ServiceConnection connection) {
        if (service.binder == null) {
            service.binder = service.controller.get().onBind(intent);
        }
        connection.onServiceConnected(intent.getComponent(), service.binder);
    }

    static void destroy(Service instance) {
        Running service = running.remove(instance.getClass().getName());
        if (service == null) return;
        publishRunning();
        service.controller.destroy();
        for (ServiceConnection connection : service.connections) {
            connection.onServiceDisconnected(new ComponentName(instance, instance.getClass()));
        }
    }

    private static void publishRunning() {
        List<ActivityManager.RunningServiceInfo> infos = new ArrayList<>();
        for (String name : running.keySet()) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(app(), name);
            info.started = true;
            infos.add(info);
        }
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setServices(infos);
    }

    /** Context calls: the app's own services are created, started and bound, as the system does. */
    @Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
    public static class Services extends ShadowContextImpl {

        @Implementation
        @Override
        protected ComponentName startService(Intent intent) {
            ComponentName result = super.startService(intent);
            if (isAppService(intent)) {
                Intent copy = new Intent(intent);
                onMain(() -> {
                    Running service = create(copy);
                    service.controller.withIntent(copy).startCommand(0, ++service.startId);
                });
            }
            return result;
        }

        @Implementation
        @Override
        protected ComponentName startForegroundService(Intent intent) {
            return startService(intent);
        }

        @Implementation
        @Override
        protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
            boolean result = super.bindService(intent, connection, flags);
            if (isAppService(intent)) {
                Intent copy = new Intent(intent);
                onMain(() -> {
                    Running service = running.get(copy.getComponent().getClassName());
                    if (service == null && (flags & Context.BIND_AUTO_CREATE) != 0) {
                        service = create(copy);
                    }
                    if (service != null && !service.connections.contains(connection)) {
                        service.connections.add(connection);
                        connect(service, copy, connection);
                    }
                });
            }
            return result;
        }

        @Implementation
        @Override
        protected boolean stopService(Intent intent) {
            boolean result = super.stopService(intent);
            if (isAppService(intent)) {
                String name = intent.getComponent().getClassName();
                onMain(() -> {
                    Running service = running.get(name);
                    if (service != null) destroy(service.controller.get());
                });
            }
            return result;
        }
    }

    /** A screen the app opens for a result comes on top, and the app's activity is paused. */
    @Implements(android.app.Instrumentation.class)
    public static class Prompts extends org.robolectric.shadows.ShadowInstrumentation {

        private static void paused(Context who, int requestCode) {
            ActivityController<?> controller = activities.get(who);
            if (requestCode >= 0 && controller != null && paused.add((Activity) who)) {
                onMain(controller::pause);
            }
        }

        @Implementation
        @Override
        protected android.app.Instrumentation.ActivityResult execStartActivity(Context who, IBinder thread, IBinder token,
                Activity target, Intent intent, int requestCode, android.os.Bundle options) {
            paused(who, requestCode);
            return super.execStartActivity(who, thread, token, target, intent, requestCode, options);
        }

        @Implementation
        @Override
        protected android.app.Instrumentation.ActivityResult execStartActivity(Context who, IBinder thread, IBinder token,
                String target, Intent intent, int requestCode, android.os.Bundle options) {
            paused(who, requestCode);
            return super.execStartActivity(who, thread, token, target, intent, requestCode, options);
        }
    }

    /** A service that stops itself is destroyed, and its clients are told. */
    @Implements(Service.class)
    public static class StoppingService extends ShadowService {

        @Implementation
        @Override
        protected void stopSelf() {
            super.stopSelf();
            Service self = realServiceOf(this);
            onMain(() -> destroy(self));
        }
    }

    private static Service realServiceOf(ShadowService shadow) {
        return org.robolectric.util.ReflectionHelpers.getField(shadow, "realService");
    }

    /** The phone's speaker: the audio written to a track plays out in real time while it plays. */
    @Implements(android.media.AudioTrack.class)
    public static class Speaker extends org.robolectric.shadows.ShadowAudioTrack {
        @org.robolectric.annotation.RealObject
        private android.media.AudioTrack track;
        private long played;
        private long last;

        @Implementation
        @Override
        protected int getPlaybackHeadPosition() {
            long now = android.os.SystemClock.elapsedRealtime();
            if (last > 0 && track.getPlayState() == android.media.AudioTrack.PLAYSTATE_PLAYING) {
                played += (now - last) * track.getSampleRate() / 1000;
            }
            last = now;
            played = Math.min(played, super.getPlaybackHeadPosition());
            return (int) played;
        }
    }

    /** The phone's battery: its charge is there from the start, before the app is created. */
    @Implements(BatteryManager.class)
    public static class Battery extends org.robolectric.shadows.ShadowBatteryManager {
        @Implementation
        @Override
        protected int getIntProperty(int id) {
            return id == BatteryManager.BATTERY_PROPERTY_CAPACITY ? batteryLevel : super.getIntProperty(id);
        }
    }

    /** Per-app traffic: this machine's loopback byte counters stand in for the app's own. */
    @Implements(TrafficStats.class)
    public static class LoopbackTraffic extends ShadowTrafficStats {

        private static long loopback(int column) {
            try {
                for (String line : Files.readAllLines(Paths.get("/proc/net/dev"))) {
                    String[] parts = line.trim().split("[:\\s]+");
                    if (parts[0].equals("lo")) return Long.parseLong(parts[column]);
                }
            } catch (Exception e) {
                return TrafficStats.UNSUPPORTED;
            }
            return TrafficStats.UNSUPPORTED;
        }

        @Implementation
        protected static long getUidRxBytes(int uid) {
            return loopback(1);
        }

        @Implementation
        protected static long getUidTxBytes(int uid) {
            return loopback(9);
        }

        @Implementation
        protected static long getTotalRxBytes() {
            return loopback(1);
        }

        @Implementation
        protected static long getTotalTxBytes() {
            return loopback(9);
        }
    }
}
