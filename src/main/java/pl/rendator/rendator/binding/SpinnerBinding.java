/*
 * Abstract base for a layout with one spinner. It exposes that view and holds the
 * SettingsViewModel item; subclasses implement setItem to store and bind it.
 */
package pl.rendator.rendator.binding;

import android.view.View;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.databinding.ViewDataBinding;

import pl.rendator.rendator.fragments.AdvancedSettingsFragment.SettingsViewModel;

public abstract class SpinnerBinding extends ViewDataBinding {

    public final AppCompatSpinner spinner;

    protected SettingsViewModel item;

    protected SpinnerBinding(Object bindingComponent, View root, int localFieldCount, AppCompatSpinner spinner) {
        super(bindingComponent, root, localFieldCount);
        this.spinner = spinner;
    }

    public abstract void setItem(SettingsViewModel item);
}
