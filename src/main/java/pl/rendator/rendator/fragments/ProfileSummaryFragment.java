package pl.rendator.rendator.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.parse.ParseUser;

import app.parse.ViewBinder;

import pl.rendator.rendator.R;
import pl.rendator.rendator.util.Converters;
import pl.rendator.rendator.util.FontHelper;

/**
 * First profile tab: the signed-in user's name and the date the account was created.
 */
public class ProfileSummaryFragment extends BaseFragment {
    public static final String TAG = ProfileSummaryFragment.class.getSimpleName();

    private TextView userNameView;
    private TextView userSinceView;

    private void refreshUser() {
        ParseUser user = getListener().getStats().getUser();
        ViewBinder.bindText(getActivity(), userNameView, user, Converters.userNameConverter);
        ViewBinder.bindTextMapped(userSinceView, user == null ? null : user.getCreatedAt(), Converters.mediumDateFormat);
    }

    @Override
    protected String getTitle() {
        return "Profile Summary Page";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_profile_summary, container, false);
        FontHelper.applyFonts(getActivity(), root);
        userNameView = (TextView) root.findViewById(R.id.profile_user_name);
        userSinceView = (TextView) root.findViewById(R.id.profile_user_since);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshUser();
    }
}
