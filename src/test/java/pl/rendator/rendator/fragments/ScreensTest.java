package pl.rendator.rendator.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import app.benchmark.tests.VideoQuality;
import app.parse.Bootstrap;
import pl.rendator.rendator.MainActivity;
import pl.rendator.rendator.PhoneHost;
import pl.rendator.rendator.R;
import pl.rendator.rendator.RendatorApplication;
import pl.rendator.rendator.binding.FeedbackBindingBase;
import pl.rendator.rfcore.scheduler.TestSchedule;
import pl.rendator.rfcore.signal.SignalStore;

/**
 * Each screen as the drawer opens it in MainActivity, over the graph the application builds.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RendatorApplication.class)
public class ScreensTest {
    private MainActivity activity;

    private static List<String> texts(View view, List<String> out) {
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    public static <T extends View> T first(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = first(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Before
    public void startApp() {
        PhoneHost.boot();
        activity = PhoneHost.launch();
    }

    private View open(int drawerItem) {
        activity.onNavigationDrawerItemSelected(drawerItem);
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.container).getView();
    }

    /** The tab hosts' children, shown in the content frame (the host's TabHost shadow has no tab widget). */
    private View show(Fragment fragment) {
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return fragment.getView();
    }

    @Test
    public void performanceScreenListsTheUseCasesItScores() {
        View root = open(1);
        assertEquals(activity.getString(R.string.performance_result_www), ((TextView) root.findViewById(R.id.www_label)).getText().toString());
        assertEquals(activity.getString(R.string.performance_result_voip), ((TextView) root.findViewById(R.id.voip_label)).getText().toString());
    }

    @Test
    public void streamingScreenHasARowPerConfiguredQuality() {
        List<String> shown = texts(open(2), new ArrayList<>());
        for (VideoQuality quality : Bootstrap.instance.getConfigManager().getState().getYoutubeQualities()) {
            assertTrue(quality.getLabel(), shown.contains(quality.getLabel()));
        }
    }

    @Test
    public void aboutScreenSendsOnlyWrittenFeedback() {
        View root = open(6);
        List<String> shown = texts(root, new ArrayList<>());
        assertTrue(shown.get(0).startsWith(Bootstrap.instance.getAppInfo().getAppName()));
        Button send = ((FeedbackBindingBase) DataBindingUtil.getBinding(root)).sendButton;
        assertFalse(send.isEnabled());
        first(root, EditText.class).setText("Map is slow");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(send.isEnabled());
    }

    @Test
    public void advancedTabsShowTheHostOptionsAndTheSchedule() {
        activity.setOptionB(true);
        View settings = show(new AdvancedSettingsFragment());
        CheckBox first = first(settings, CheckBox.class);
        CheckBox second = (CheckBox) ((ViewGroup) first.getParent()).getChildAt(1);
        assertFalse(first.isChecked());
        assertTrue(second.isChecked());

        View test = show(new TestFragment());
        long seconds = new TestSchedule.Builder(Bootstrap.instance.getTestScheduler().getCurrentSchedule()).getInterval() / 1000;
        assertEquals(String.valueOf(seconds), first(test, EditText.class).getText().toString());
    }

    @Test
    public void profileTabsShowTheUserAndTheStoredMeasurements() {
        View summary = show(new ProfileSummaryFragment());
        assertEquals(activity.getString(R.string.converter_unknown_user_name),
                ((TextView) summary.findViewById(R.id.profile_user_name)).getText().toString());
        View measurements = show(new ProfileMeasurementsFragment());
        assertEquals("0",
                ((TextView) measurements.findViewById(R.id.profile_measurements_count)).getText().toString());
    }
}
