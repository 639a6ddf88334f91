package pl.rendator.rendator;

import android.app.Application;

import app.AppModule;
import app.BenchmarkConfig;
import app.analytics.AnalyticsComponentFactory;
import app.logging.LoggerComponentFactory;
import app.parse.Bootstrap;
import app.parse.ParseHelper;

/**
 * Builds the application graph once per process, before any activity, service or receiver runs.
 */
public class RendatorApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // The service shows its notification and opens MainActivity from it only in debug
        // configurations, so this app runs as one.
        BenchmarkConfig config = new BenchmarkConfig.ConfigBuilder()
                .fromContext(this)
                .setDebug(true)
                .setActivityClass(MainActivity.class)
                .build();
        AppModule module = new AppModule(this, config);
        Bootstrap.init(this, module,
                AnalyticsComponentFactory.builder().setModule(module).build(),
                LoggerComponentFactory.builder().setModule(module).build());
        // Needs the graph: the server link comes from its preferences.
        ParseHelper.initializeParse(this);
    }
}
