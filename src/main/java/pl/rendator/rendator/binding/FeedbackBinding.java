/*
 * Binds the feedback screen's views to an AppInfo and an InputViewModel by tracking pending work
 * in a bitmask. The setters and the observed message LiveData each set a dirty bit and request a
 * rebind. executeBindings then takes and clears the bits under the lock and updates only the views
 * whose masks match. Text typed into the message field flows back through an inverse listener into
 * the view model's LiveData, and that change returns as a dirty bit that enables or disables the
 * send button.
 */
package pl.rendator.rendator.binding;

import android.text.method.LinkMovementMethod;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.info.AppInfo;
import pl.rendator.rendator.R;
import pl.rendator.rendator.viewmodel.InputViewModel;
import pl.rendator.rendator.viewmodel.ViewBindings;

public class FeedbackBinding extends FeedbackBindingBase {

    private static final ViewDataBinding.IncludedLayouts sIncludes;

    /**
     * Maps view ids that are not found by tag to binding slots; feedbackLayout goes to slot 8.
     */
    private static final SparseIntArray sViewsWithIds;

    /**
     * Bit 1: message LiveData changed; 2: appInfo set; 4: viewModel set; 8: full rebind from
     * invalidateAll, which also runs the one-time link and text-watcher setup.
     */
    private long dirtyFlags;

    private final ScrollView scrollView;

    private final TextView titleText;

    private final ImageButton facebookButton;

    private final ImageButton twitterButton;

    private final ImageButton aboutButton;

    private final TextView linksText;

    private final EditText messageInput;

    private InverseBindingListener inputTextWatcher;

    public FeedbackBinding(DataBindingComponent bindingComponent, View root) {
        // Nine slots: the tagged views fill 0 to 7 and the id-mapped feedbackLayout fills 8;
        // sendButton is slot 7.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }

    private FeedbackBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One local observable slot, id 0, is reserved for the message LiveData.
        super(bindingComponent, root, 1, (Button) bindings[7], (LinearLayout) bindings[8]);
        // Writes the edited text back into the view model.
        this.inputTextWatcher = new InverseBindingListener() {
            @Override
            public void onChange() {
                String content = TextViewBindingAdapter.getTextString(messageInput);
                // The model and its LiveData are read into locals and null-checked, so an edit
                // made before either exists is dropped instead of failing.
                InputViewModel localViewModel = viewModel;
                boolean viewModelJavaLangObjectNull = (localViewModel) != null;
                if (viewModelJavaLangObjectNull) {
                    MutableLiveData<String> message = localViewModel.text;
                    boolean messageJavaLangObjectNull = message != null;
                    if (messageJavaLangObjectNull) {
                        message.setValue(content);
                    }
                }
            }
        };
        // All bits are set here until invalidateAll narrows the state to the full-rebind bit.
        this.dirtyFlags = -1L;
        // Clearing the tags removes the markers mapBindings used to find these views.
        this.sendButton.setTag((Object) null);
        this.scrollView = (ScrollView) bindings[0];
        this.scrollView.setTag((Object) null);
        this.titleText = (TextView) bindings[1];
        this.titleText.setTag((Object) null);
        this.facebookButton = (ImageButton) bindings[2];
        this.facebookButton.setTag((Object) null);
        this.twitterButton = (ImageButton) bindings[3];
        this.twitterButton.setTag((Object) null);
        this.aboutButton = (ImageButton) bindings[4];
        this.aboutButton.setTag((Object) null);
        this.linksText = (TextView) bindings[5];
        this.linksText.setTag((Object) null);
        this.messageInput = (EditText) bindings[6];
        this.messageInput.setTag((Object) null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigned rather than OR-ed: bit 8 alone is enough, because every mask tested in
            // executeBindings includes it.
            this.dirtyFlags = 8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {

        synchronized (this) {
            if (this.dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:

                // Slot 0 is the message LiveData registered in executeBindings; no other slot
                // exists.
                return onChangeViewModelMessage((MutableLiveData<String>) object, fieldId);
        }
        return false;
    }

    private boolean onChangeViewModelMessage(MutableLiveData<String> ViewModelMessage, int fieldId) {
        // Only field id 0 marks the message dirty; any other id is ignored and reported as
        // unhandled.
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Unknown ids return false so callers can tell that the variable does not belong to this
        // layout.
        if (7 == variableId) {
            setAppInfo((AppInfo) variable);
        } else {
            if (16 != variableId) {
                return false;
            }
            setViewModel((InputViewModel) variable);
        }
        return true;
    }

    @Override
    public void setViewModel(InputViewModel viewModel) {
        // The field is written before the bit is set, so the rebind that follows reads the new
        // model.
        this.viewModel = viewModel;
        synchronized (this) {
            this.dirtyFlags |= 4L;
        }
        notifyPropertyChanged(16);
        super.requestRebind();
    }

    @Override
    public void setAppInfo(AppInfo appInfo) {
        this.appInfo = appInfo;
        synchronized (this) {
            this.dirtyFlags |= 2L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // The bits are copied and cleared under the lock, so a change that arrives during
            // binding sets fresh bits for the next pass instead of being lost.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }

        AppInfo appInfo = this.appInfo;
        InputViewModel viewModel = this.viewModel;

        // 0xa is the appInfo bit 2 plus the full-rebind bit 8.
        long appInfoFlags = 0xaL & dirtyFlags;
        String titleTextValue;
        if (appInfoFlags != 0L) {
            String appName;
            String versionName;
            if (appInfo != null) {
                appName = appInfo.getAppName();
                versionName = appInfo.getVersionName();
            } else {
                versionName = null;
                appName = null;
            }
            // With a null appInfo both parts are null, and string concatenation turns each into
            // the text "null".
            titleTextValue = appName + " " + versionName;
        } else {
            titleTextValue = null;
        }
        // 0xd is the message bit 1, the viewModel bit 4 and the full-rebind bit 8, so swapping the
        // view model re-registers the LiveData observer.
        long messageFlags = 0xdL & dirtyFlags;
        boolean hasMessage = false;
        String viewModelMessage;
        if (messageFlags != 0L) {
            LiveData<String> messageData;
            if (viewModel != null) {
                messageData = viewModel.text;
            } else {
                messageData = null;
            }
            // Registering in slot 0 replaces any observer on the previous model's LiveData;
            // passing null only drops it.
            updateLiveDataRegistration(0, messageData);

            if (messageData != null) {
                viewModelMessage = messageData.getValue();
            } else {
                viewModelMessage = null;
            }

            // The send button is enabled only for non-empty text.
            if ((viewModelMessage != null ? viewModelMessage.length() : 0) > 0) {
                hasMessage = true;
            }
        } else {
            viewModelMessage = null;
        }
        if (messageFlags != 0L) {
            // Example: "hi" has length 2, so the button is enabled; null or "" counts as length 0
            // and disables it.
            this.sendButton.setEnabled(hasMessage);
            // This runs on every message change, including changes that came from typing.
            TextViewBindingAdapter.setText(this.messageInput, viewModelMessage);
        }
        if (appInfoFlags != 0L) {
            TextViewBindingAdapter.setText(this.titleText, titleTextValue);
        }
        // Only a full rebind runs this block, so the links and the watcher are attached once after
        // invalidateAll.
        if ((dirtyFlags & 0x8L) != 0) {
            ViewBindings.bindOpenUrl(this.facebookButton, this.facebookButton.getResources().getString(R.string.facebook_link));
            ViewBindings.bindOpenUrl(this.twitterButton, this.twitterButton.getResources().getString(R.string.twitter_link));
            ViewBindings.bindOpenUrl(this.aboutButton, this.aboutButton.getResources().getString(R.string.about_link));
            this.linksText.setMovementMethod(LinkMovementMethod.getInstance());
            // The inverse listener is the only callback passed; the before-change and on-change
            // slots stay null.
            TextViewBindingAdapter.setTextWatcher(this.messageInput, null
                    , null
                    , null
                    , inputTextWatcher);
        }
    }

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.feedbackLayout, 8);
    }
}
