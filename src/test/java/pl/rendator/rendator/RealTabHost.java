package pl.rendator.rendator;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets the host run the real TabHost and TabSpec. Robolectric's own shadows keep tabs in a list of
 * their own and look the TabWidget up in the activity, where a screen's tab host is not attached
 * yet while the screen builds its view.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
