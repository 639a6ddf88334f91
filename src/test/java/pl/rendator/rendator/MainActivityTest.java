package pl.rendator.rendator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import pl.rendator.rendator.fragments.AboutFragment;
import pl.rendator.rendator.fragments.AdvancedFragment;
import pl.rendator.rendator.fragments.MainFragment;
import pl.rendator.rendator.fragments.PerformanceFragment;
import pl.rendator.rendator.fragments.ProfileFragment;
import pl.rendator.rendator.fragments.SignalFragment;
import pl.rendator.rendator.fragments.StreamingFragment;

/**
 * Starts the app the way its host does (the manifest's Application, then the launcher activity)
 * and opens every drawer item. Prints what each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void drawerOpensEveryScreen() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof RendatorApplication);
        PhoneHost.boot();
        MainActivity activity = PhoneHost.launch();
        PhoneHost.fix(PhoneHost.latitude, PhoneHost.longitude);
        assertTrue(PhoneHost.await(() -> app.parse.Bootstrap.instance.getSignalStore().LOCATION.getValue().getValue() != null, 10_000));
        ListView drawer = activity.findViewById(R.id.navigation_drawer);

        Class<?>[] screens = {MainFragment.class, PerformanceFragment.class, StreamingFragment.class,
                SignalFragment.class, AdvancedFragment.class, ProfileFragment.class, AboutFragment.class};
        assertEquals(screens.length, drawer.getAdapter().getCount());
        for (int i = 0; i < screens.length; i++) {
            shadowOf(drawer).performItemClick(i);
            shadowOf(Looper.getMainLooper()).idle();
            Fragment screen = activity.getSupportFragmentManager().findFragmentById(R.id.container);
            assertEquals(screens[i], screen.getClass());
            List<String> texts = new ArrayList<>();
            collectTexts(screen.getView(), texts);
            System.out.println(activity.getTitle() + ": " + String.join(" | ", texts).replace('\n', ' '));
            assertTrue(screens[i].getSimpleName() + " shows nothing", screen.getView().isShown() && !texts.isEmpty());
        }
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
