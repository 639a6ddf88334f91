/*
 * Shows the about page with a feedback box: it inflates a data-bound layout, binds the app info
 * and the input view model taken from Bootstrap, and wires the send button. When the button is
 * clicked, the typed text goes to the event reporter, the view model is reset, and a thank-you
 * toast appears.
 */
package pl.rendator.rendator.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.databinding.DataBindingUtil;

import app.parse.Bootstrap;
import pl.rendator.rendator.R;
import pl.rendator.rendator.binding.FeedbackBindingBase;
import pl.rendator.rendator.util.FontHelper;
import pl.rendator.rendator.viewmodel.InputViewModel;

public class AboutFragment extends BaseFragment{

    public final static String TAG = AboutFragment.class.getSimpleName();

    private FeedbackBindingBase binding;
    private InputViewModel viewModel;

    /**
     * The text is read and reported before reset is called, so the report carries the value
     * present at the moment of the click.
     */
    private void onSendClicked(View view) {
        Bootstrap.instance.getEventReporter().report(viewModel.text.getValue());
        viewModel.reset();
        Toast.makeText(getContext(), R.string.feedback_thanks, Toast.LENGTH_SHORT).show();

    }

    public static AboutFragment newInstance() {
        AboutFragment fragment = new AboutFragment();
        return fragment;
    }

    @Override
    protected String getTitle() {
        return "About Page";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_about,
                container, false);
        // Without a lifecycle owner the binding would not observe LiveData such as the view
        // model's text, and the bound views would not follow its changes.
        binding.setLifecycleOwner(this);
        View view = binding.getRoot();

        FontHelper.applyFonts(getActivity(), view);

        binding.setAppInfo(Bootstrap.instance.getAppInfo());
        viewModel = Bootstrap.instance.getInputViewModel();
        binding.setViewModel(viewModel);

        binding.sendButton.setOnClickListener(v ->
                onSendClicked(v));

        return view;
    }
}
