/*
 * Serves a growable list of fragments to the pager. Each add or clear calls notifyDataSetChanged
 * so the pager picks up the new count. getItem and getPage both index straight into the same list.
 */
package pl.rendator.rendator.help_overlay;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class HelpPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> pages = new ArrayList<>();

    public HelpPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return pages.get(position);
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    public void addPage(Fragment fragment) {
        pages.add(fragment);
        this.notifyDataSetChanged();
    }

    public void clearPages() {
        pages.clear();
        this.notifyDataSetChanged();
    }

    public Fragment getPage(int index) {
        // ArrayList.get throws for an index outside the list, for example any index after
        // clearPages.
        return pages.get(index);
    }
}
