/*
 * Runs the app's navigation drawer: a ListView of NavigationItem rows inside a DrawerLayout, whose
 * selected index survives recreation and is reported to the host activity. Call order matters.
 * onAttach captures the activity as NavigationDrawerCallbacks, onCreate restores the position and
 * selects it before any view exists, and onCreateView inflates the list. Only then may the host
 * call setUp to attach the adapter and the drawer. The adapter reads currentSelectedPosition
 * directly to highlight the active row, and a preference remembers whether the user has ever
 * opened the drawer.
 */
package pl.rendator.rendator;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import pl.rendator.rendator.util.FontHelper;

/**
 * Fragment used for managing interactions for and presentation of a navigation drawer.
 */
public class NavigationDrawerFragment extends Fragment implements DrawerLayout.DrawerListener {

    /**
     * The host activity, set in onAttach and cleared in onDetach; while it is null, selections are
     * not reported.
     */
    private NavigationDrawerCallbacks callbacks;

    private DrawerLayout drawerLayout;
    private ListView drawerListView;
    private View drawerView;

    private NavigationDrawerAdapter adapter;

    /**
     * userLearnedDrawer mirrors the navigation_drawer_learned preference, and
     * fromSavedInstanceState is true after a restore. Either one stops setUp from opening the
     * drawer automatically.
     */
    private boolean userLearnedDrawer;
    private boolean fromSavedInstanceState;
    private int currentSelectedPosition = 0;

    @Override
    public void onDrawerOpened(View drawerView) {
        // The listener can fire after the fragment is detached, when getActivity would return
        // null.
        if (!isAdded()) {
            return;
        }

        if (!userLearnedDrawer) {
            userLearnedDrawer = true;
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
            // commit writes synchronously, so the flag is stored before onCreate reads it on a
            // later launch.
            sp.edit().putBoolean("navigation_drawer_learned", true).commit();
        }

        // Rebuilds the options menu so the action bar reflects the drawer's new state.
        getActivity().supportInvalidateOptionsMenu();
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        if (!isAdded()) {
            return;
        }
        getActivity().supportInvalidateOptionsMenu();
    }

    @Override
    public void onDrawerStateChanged(int newState) {}

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {}

    public void closeDrawer() {
        drawerLayout.closeDrawer(drawerView);
    }

    /**
     * The Handler binds to the calling thread's Looper, so call this from the UI thread; the
     * drawer closes 1000 ms later.
     */
    public void closeDrawerDelayed() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                closeDrawer();
            }
        }, 1000);
    }

    public boolean isDrawerOpen() {
        // Returns false until setUp has supplied the layout.
        return drawerLayout != null && drawerLayout.isDrawerOpen(drawerView);
    }

    public void openDrawer() {
        drawerLayout.openDrawer(drawerView);
    }

    /**
     * Works before the view exists: the list and the layout are null-checked, but the position is
     * always stored and the callback still fires. Because the list is in multiple-choice mode, the
     * old row is unchecked explicitly so only one stays checked; moving from 0 to 2 clears row 0
     * and then checks row 2.
     */
    public void selectItem(int position) {
        if (drawerListView != null) {
            drawerListView.setItemChecked(currentSelectedPosition, false);
            drawerListView.setItemChecked(position, true);
        }
        currentSelectedPosition = position;
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(drawerView);
        }
        if (callbacks != null) {
            callbacks.onNavigationDrawerItemSelected(position);
        }
    }

    /**
     * Must run after onCreateView, because drawerListView is used without a null check, and while
     * the fragment is attached, because getActivity is used. fragmentId is the id of the drawer's
     * own view within the activity layout.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout, List<NavigationItem> items) {
        drawerView = getActivity().findViewById(fragmentId);
        this.drawerLayout = drawerLayout;

        this.drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

        adapter = new NavigationDrawerAdapter(getActivity(), items);
        drawerListView.setAdapter(adapter);
        drawerListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        // First run only: the drawer opens by itself until the user has opened it once, unless the
        // fragment is being restored.
        if (!userLearnedDrawer && !fromSavedInstanceState) {
            this.drawerLayout.openDrawer(drawerView);
        }

        this.drawerLayout.setDrawerListener(this);
    }

    public void toggleDrawer() {
        if (isDrawerOpen()) {
            closeDrawer();
        } else {
            openDrawer();
        }
    }

    /**
     * Does nothing until setUp has created the adapter.
     */
    public void updateItems(List<NavigationItem> items) {
        if(adapter == null) {
            return;
        }

        adapter.replaceItems(items);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Indicate that this fragment would like to influence the set of actions in the action bar.
        setHasOptionsMenu(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails at attach time, with a clear message, rather than on the first selection.
            callbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Read before selectItem so that setUp later knows whether to open the drawer
        // automatically.
        userLearnedDrawer = sp.getBoolean("navigation_drawer_learned", false);

        if (savedInstanceState != null) {
            // Restores the position that onSaveInstanceState stored under the same key.
            currentSelectedPosition = savedInstanceState.getInt("selected_navigation_drawer_position");
            fromSavedInstanceState = true;
        }

        // Runs before the view exists, so only the stored position and the callback take effect
        // here; onCreateView checks the row later.
        selectItem(currentSelectedPosition);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        drawerListView = (ListView) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        drawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position);
            }
        });
        // Applies the position chosen in onCreate, which could not reach the list yet.
        drawerListView.setItemChecked(currentSelectedPosition, true);
        return drawerListView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callbacks = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handles only R.id.action_example; every other item goes to the default handling.
        if (item.getItemId() == R.id.action_example) {
            Toast.makeText(getActivity(), "Example action.", Toast.LENGTH_SHORT).show();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("selected_navigation_drawer_position", currentSelectedPosition);
    }

    public static interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(int position);
    }

    /**
     * A menu entry: title and icon resource ids plus a factory for the fragment the entry opens.
     */
    public abstract static class NavigationItem {
        public int titleRes;
        public int iconRes;


        public <T extends Fragment> NavigationItem(int titleRes, int iconRes) {
            this.titleRes = titleRes;
            this.iconRes = iconRes;
        }

        public abstract Fragment createFragment();

    }

    /**
     * Declared as an inner class so getView can read the fragment's currentSelectedPosition.
     */
    public class NavigationDrawerAdapter extends ArrayAdapter<NavigationItem> {

        private Activity activity;

        public NavigationDrawerAdapter(Activity activity, List<NavigationItem> items) {
            // Copies the list, so the clear and add calls in replaceItems change only this copy
            // and never the caller's list.
            super(activity, R.layout.cell_main_menu, new ArrayList(items));
            this.activity = activity;
        }

        public void replaceItems(List<NavigationItem> items) {
            // Replaces the whole contents and leaves currentSelectedPosition as it is, so after a
            // shorter list arrives the position can point past the end.
            clear();
            for(NavigationItem item : items) {
                add(item);
            }
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View reuse, ViewGroup parent) {
            View cell = reuse;
            // Fonts are applied only when a row is first inflated; recycled rows keep the fonts
            // they already have.
            if (cell == null) {
                cell = activity.getLayoutInflater().inflate(R.layout.cell_main_menu, null, true);
                FontHelper.applyFonts(activity, cell);
            }

            TextView text = (TextView) cell.findViewById(R.id.text);
            ImageView image = (ImageView) cell.findViewById(R.id.image);
            LinearLayout layout = (LinearLayout) cell.findViewById(R.id.cell);

            NavigationItem item = getItem(position);

            text.setText(item.titleRes);
            image.setImageResource(item.iconRes);

            // Selection is shown through the selected state of the row and its icon. Both are set
            // on every bind, because a recycled row may still carry the state of another position.
            if (position == currentSelectedPosition) {
                layout.setSelected(true);
                image.setSelected(true);
            } else {
                layout.setSelected(false);
                image.setSelected(false);
            }

            return cell;
        }
    }
}
