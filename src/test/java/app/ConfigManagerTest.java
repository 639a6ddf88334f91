package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import bolts.Task;

import com.parse.ParseConfig;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import app.analytics.AnalyticsComponentFactory;
import app.logging.LoggerComponentFactory;
import app.parse.Bootstrap;
import app.parse.ParseHelper;

/**
 * Config arrays are [pattern, value, pattern, value...]: the value after the first pattern the
 * signal matches is used, the default when none matches.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigManagerTest {

    @Test
    public void videoUrlFollowsTheFirstMatchingPattern() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BenchmarkConfig config = new BenchmarkConfig.ConfigBuilder().fromContext(app).setDebug(true).build();
        AppModule module = new AppModule(app, config);
        Bootstrap.init(app, module, AnalyticsComponentFactory.builder().setModule(module).build(),
                LoggerComponentFactory.builder().setModule(module).build());
        assertTrue(ParseHelper.initializeParse(app));
        // The config the server would have sent, stored as the SDK's current config.
        Map<String, Object> params = Collections.singletonMap("youtube", Arrays.asList(
                "^26001.*", "http://127.0.0.1/first", "(", "http://127.0.0.1/broken", "^260.*", "http://127.0.0.1/second"));
        ParseConfig current = ReflectionHelpers.callConstructor(ParseConfig.class, ClassParameter.from(Map.class, params));
        Object plugins = ReflectionHelpers.callStaticMethod(Class.forName("com.parse.ParseCorePlugins"), "getInstance");
        Object controller = ReflectionHelpers.callInstanceMethod(
                ReflectionHelpers.callInstanceMethod(plugins, "getConfigController"), "getCurrentConfigController");
        ((Task<?>) ReflectionHelpers.callInstanceMethod(controller, "setCurrentConfigAsync",
                ClassParameter.from(ParseConfig.class, current))).waitForCompletion();

        ConfigManager manager = Bootstrap.instance.getConfigManager();
        assertEquals("http://127.0.0.1/first", manager.getYoutubeUrl("260011234"));
        // A pattern that is no regex is skipped.
        assertEquals("http://127.0.0.1/second", manager.getYoutubeUrl("260021234"));
        assertEquals("https://m.youtube.com/watch?v=PkkV1vLHUvQ", manager.getYoutubeUrl("310150"));
        assertEquals("https://m.youtube.com/watch?v=PkkV1vLHUvQ", manager.getYoutubeUrl(null));
    }
}
