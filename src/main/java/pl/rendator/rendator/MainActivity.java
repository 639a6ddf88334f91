package pl.rendator.rendator;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;

import android.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.parse.ParseException;
import com.parse.ParseUser;

import java.util.Arrays;
import java.util.List;

import app.ConfigManager;
import app.benchmark.tests.NetworkTest;
import app.latency.NamedTask;
import app.parse.Bootstrap;
import app.permission.PermissionManager;
import app.task.core.TaskRunner;
import pl.rendator.rendator.NavigationDrawerFragment.NavigationItem;
import pl.rendator.rendator.fragments.AboutFragment;
import pl.rendator.rendator.fragments.AdvancedFragment;
import pl.rendator.rendator.fragments.AdvancedSettingsFragment;
import pl.rendator.rendator.fragments.AdvancedStatsFragment;
import pl.rendator.rendator.fragments.MainFragment;
import pl.rendator.rendator.fragments.PerformanceFragment;
import pl.rendator.rendator.fragments.ProfileFragment;
import pl.rendator.rendator.fragments.SignalFragment;
import pl.rendator.rendator.fragments.StreamingFragment;
import pl.rendator.rendator.help_overlay.HelpOverlayController;
import pl.rendator.rendator.help_overlay.HelpOverlayFragment;
import pl.rendator.rendator.util.FirstLaunchPrefs;
import pl.rendator.rendator.util.TouchOutsideDetector;

/**
 * The only activity: a navigation drawer over a content frame that holds one screen at a time.
 * It is also the host every screen casts its activity to.
 */
public class MainActivity extends AppCompatActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks,
        AdvancedSettingsFragment.SettingsListener, AdvancedStatsFragment.ExportListener,
        PerformanceFragment.OnDataListener, StreamingFragment.TestListener {

    /**
     * Built before the layout, because the drawer fragment selects its first item while it is
     * being inflated.
     */
    private final List<NavigationItem> items = Arrays.asList(
            new NavigationItem(R.string.menu_main, android.R.drawable.ic_menu_mapmode) {
                public Fragment createFragment() { return MainFragment.newInstance(); }
            },
            new NavigationItem(R.string.menu_performance, android.R.drawable.ic_menu_upload) {
                public Fragment createFragment() { return PerformanceFragment.newInstance(); }
            },
            new NavigationItem(R.string.menu_streaming, android.R.drawable.ic_media_play) {
                public Fragment createFragment() { return StreamingFragment.newInstance(); }
            },
            new NavigationItem(R.string.menu_signal, android.R.drawable.ic_menu_call) {
                public Fragment createFragment() { return SignalFragment.newInstance(); }
            },
            new NavigationItem(R.string.menu_advanced, android.R.drawable.ic_menu_manage) {
                public Fragment createFragment() { return AdvancedFragment.newInstance(); }
            },
            new NavigationItem(R.string.menu_profile, android.R.drawable.ic_menu_myplaces) {
                public Fragment createFragment() { return ProfileFragment.newInstance(); }
            },
            new NavigationItem(R.string.menu_about, android.R.drawable.ic_menu_info_details) {
                public Fragment createFragment() { return AboutFragment.newInstance(); }
            });

    private final PermissionManager.PermissionCallback permissionCallback = this::checkPermissions;

    /**
     * Not the activity itself: Activity already has an onStart of its own.
     */
    private final HelpOverlayController.OverlayCallback overlayCallback = new HelpOverlayController.OverlayCallback() {
        @Override
        public void onStart() {
        }

        @Override
        public void onFinish() {
            FirstLaunchPrefs.getInstance(MainActivity.this).setFirstLaunch(false);
            getSupportFragmentManager().beginTransaction().remove(helpOverlayFragment).commit();
        }
    };

    private NavigationDrawerFragment navigationDrawerFragment;
    private HelpOverlayFragment helpOverlayFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        navigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager()
                .findFragmentById(R.id.navigation_drawer);
        navigationDrawerFragment.setUp(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout), items);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (savedInstanceState == null && FirstLaunchPrefs.getInstance(this).isFirstLaunch()) {
            helpOverlayFragment = HelpOverlayFragment.newInstance(overlayCallback);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, helpOverlayFragment).commit();
        }
        if (savedInstanceState == null && ConfigManager.needsEula()) {
            new AlertDialog.Builder(this).setMessage(R.string.eula_prompt).setCancelable(false)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> ConfigManager.acceptEula()).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Bootstrap.instance.getConfigManager().resumeApp();
        Bootstrap.instance.getConfigManager().fetchUser(new ParseUserCallback(this));
        checkPermissions();
    }

    @Override
    protected void onPause() {
        Bootstrap.instance.getConfigManager().pauseApp();
        super.onPause();
    }

    /**
     * Asks for the missing permissions one group at a time; each answer comes back through the
     * callback, which asks for the next. The logging service starts once the needed ones are held.
     */
    private void checkPermissions() {
        if (Bootstrap.instance.getPermissionManager().checkPermissions(this, permissionCallback)) {
            Bootstrap.instance.getGsmServiceConnector().start();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Bootstrap.instance.getPermissionManager().onRequestPermissionsResult(this, requestCode, permissionCallback);
    }

    /**
     * Settings screens opened for a permission (overlay, battery, exact alarms) report back here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bootstrap.instance.getPermissionManager().handleRequestResult(this, requestCode, permissionCallback);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        TouchOutsideDetector.handleTouch(event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            navigationDrawerFragment.toggleDrawer();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {
        NavigationItem item = items.get(position);
        setTitle(item.titleRes);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, item.createFragment()).commit();
    }

    /**
     * The result of the user fetch that onResume starts; screens that depend on the user refresh
     * on this broadcast.
     */
    public void onLoginResult(ParseUser user, ParseException e) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("pl.rendator.rendator.login.CHANGED"));
    }

    @Override
    public ConfigManager.SessionState getStats() {
        return Bootstrap.instance.getConfigManager().getState();
    }

    @Override
    public NetworkTest<? extends NamedTask> getActiveTest() {
        android.util.Pair<?, NetworkTest<? extends NamedTask>> event = Bootstrap.instance.getTestManager().getTestEvents().getValue();
        return event == null ? null : event.second;
    }

    @Override
    public boolean startTest(NetworkTest<? extends NamedTask> test) {
        return Bootstrap.instance.getTestManager().start(test);
    }

    @Override
    public void onExportRequested() {
        Bootstrap.instance.getExportManager().exportSignals((event, request) -> {
            if (event == TaskRunner.TaskEvent.DONE) Bootstrap.instance.getExportManager().exportIfEnabled(null);
        }, true);
    }

    private SharedPreferences options() {
        return Bootstrap.instance.getSharedPreferences();
    }

    @Override
    public boolean isOptionA() { return options().getBoolean("optionA", false); }

    @Override
    public void setOptionA(boolean value) { options().edit().putBoolean("optionA", value).apply(); }

    @Override
    public boolean isOptionB() { return options().getBoolean("optionB", false); }

    @Override
    public void setOptionB(boolean value) { options().edit().putBoolean("optionB", value).apply(); }

    @Override
    public boolean isOptionC() { return options().getBoolean("optionC", false); }

    @Override
    public void setOptionC(boolean value) { options().edit().putBoolean("optionC", value).apply(); }

    @Override
    public boolean isOptionD() { return options().getBoolean("optionD", false); }

    @Override
    public void setOptionD(boolean value) { options().edit().putBoolean("optionD", value).apply(); }

    @Override
    public boolean isOptionE() { return options().getBoolean("optionE", false); }

    @Override
    public void setOptionE(boolean value) { options().edit().putBoolean("optionE", value).apply(); }
}
