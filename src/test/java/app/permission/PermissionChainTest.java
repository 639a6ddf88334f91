package app.permission;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Build;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import app.AppModule;
import app.BenchmarkConfig;
import app.analytics.AnalyticsComponentFactory;
import app.logging.LoggerComponentFactory;
import app.parse.Bootstrap;

/**
 * The request handler chain starts at the newest handler the API level allows, falls back to older
 * ones, and numbers each request in the starting handler's block (level * 11 + type).
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionChainTest {

    private final int realSdk = Build.VERSION.SDK_INT;

    @After
    public void restoreSdk() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", realSdk);
    }

    private PermissionManager managerOn(int sdk) {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        Application app = RuntimeEnvironment.getApplication();
        BenchmarkConfig config = new BenchmarkConfig.ConfigBuilder().fromContext(app).setDebug(true).build();
        AppModule module = new AppModule(app, config);
        Bootstrap.init(app, module, AnalyticsComponentFactory.builder().setModule(module).build(),
                LoggerComponentFactory.builder().setModule(module).build());
        PermissionManager manager = Bootstrap.instance.getPermissionManager();
        for (PermissionType type : PermissionType.values()) manager.isGranted(type);
        return manager;
    }

    private static int code(int level, PermissionType type) {
        return level * PermissionType.values().length + type.ordinal();
    }

    @Test
    public void requestsComeFromTheNewestHandlerTheLevelAllows() {
        PermissionManager api35 = managerOn(35);
        assertEquals(true, api35.hasRationaleForCode(code(33, PermissionType.ALARM)));
        assertEquals(true, api35.hasRationaleForCode(code(33, PermissionType.BATTERY)));

        PermissionManager api29 = managerOn(29);
        assertEquals(true, api29.hasRationaleForCode(code(29, PermissionType.BACKGROUND_LOCATION)));
        assertEquals(false, api29.hasRationaleForCode(code(29, PermissionType.ALARM)));

        PermissionManager api28 = managerOn(28);
        assertEquals(true, api28.hasRationaleForCode(code(28, PermissionType.BATTERY)));
        assertEquals(false, api28.hasRationaleForCode(code(28, PermissionType.BACKGROUND_LOCATION)));

        PermissionManager api26 = managerOn(26);
        assertEquals(true, api26.hasRationaleForCode(code(23, PermissionType.ALERT)));
        assertEquals(false, api26.hasRationaleForCode(code(23, PermissionType.BATTERY)));
    }
}
