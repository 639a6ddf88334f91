/*
 * Abstract base for the feedback binding. It exposes the send button and the feedback layout,
 * holds the bound view model and app info for a subclass's binding code to read, and declares
 * their setters.
 */
package pl.rendator.rendator.binding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;

import app.info.AppInfo;
import pl.rendator.rendator.viewmodel.InputViewModel;

public abstract class FeedbackBindingBase extends ViewDataBinding {

    public final Button sendButton;

    public final LinearLayout feedbackLayout;

    /**
     * Written by the subclass setter and read when bindings run; may be null.
     */
    protected InputViewModel viewModel;

    protected AppInfo appInfo;

    /**
     * localFieldCount sizes the observable registration slots that the subclass uses.
     */
    protected FeedbackBindingBase(Object bindingComponent, View root, int localFieldCount, Button sendButton, LinearLayout feedbackLayout) {
        super(bindingComponent, root, localFieldCount);
        this.sendButton = sendButton;
        this.feedbackLayout = feedbackLayout;
    }

    public abstract void setViewModel(InputViewModel viewModel);

    public abstract void setAppInfo(AppInfo appInfo);
}
