/*
 * Base type for a screen-level binding that exposes seventeen views (buttons, an ad banner,
 * images, a table, a layout and text views) plus one nested binding, all as public final fields
 * set once in the constructor. It also keeps three bound variables, a SignalItem, a SignalStore
 * and a BenchmarkViewModel, in protected fields. A subclass implements the abstract setters that
 * fill those fields.
 */
package pl.rendator.rendator.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.google.android.gms.ads.AdView;

import pl.rendator.rendator.viewmodel.BenchmarkViewModel;
import pl.rendator.rendator.viewmodel.SignalItem;
import pl.rendator.rfcore.signal.SignalStore;

public abstract class MainBinding extends ViewDataBinding {

  public final ImageButton backButton;
  /**
   * Only the reference is held here; nothing in this type loads or configures ads.
   */
  public final AdView adView;
  public final TextView titleText;
  public final ImageView logoImage;
  public final ImageView firstIcon;
  public final ImageView secondIcon;
  public final TableLayout gridTable;
  public final Button actionButton;
  public final ImageButton closeButton;
  /**
   * A binding object for an included layout, not a View. Its own views and variables are reached
   * through it.
   */
  public final PopupOperatorBinding headerView;
  public final TextView subtitleText;
  public final LinearLayout contentLayout;
  public final ImageButton menuButton;
  public final TextView valueText;
  public final TextView labelText;
  public final TextView statusText;
  public final TextView detailText;
  public final TextView summaryText;

  /**
   * Filled by the subclass through setMainState; kept protected so the subclass can read it when
   * it rebinds, as with the two fields below.
   */
  protected SignalItem mainState;

  protected SignalStore signalStore;

  protected BenchmarkViewModel mainViewModel;

  /**
   * The views arrive in the same order as the fields they fill. _localFieldCount is the number of
   * observer slots the subclass will use and is passed on unchanged to the base class.
   */
  protected MainBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageButton backButton, AdView adView, TextView titleText, ImageView logoImage,
      ImageView firstIcon, ImageView secondIcon, TableLayout gridTable, Button actionButton,
      ImageButton closeButton, PopupOperatorBinding headerView, TextView subtitleText,
      LinearLayout contentLayout, ImageButton menuButton, TextView valueText, TextView labelText,
      TextView statusText, TextView detailText, TextView summaryText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.backButton = backButton;
    this.adView = adView;
    this.titleText = titleText;
    this.logoImage = logoImage;
    this.firstIcon = firstIcon;
    this.secondIcon = secondIcon;
    this.gridTable = gridTable;
    this.actionButton = actionButton;
    this.closeButton = closeButton;
    this.headerView = headerView;
    this.subtitleText = subtitleText;
    this.contentLayout = contentLayout;
    this.menuButton = menuButton;
    this.valueText = valueText;
    this.labelText = labelText;
    this.statusText = statusText;
    this.detailText = detailText;
    this.summaryText = summaryText;
  }

  public abstract void setMainState(SignalItem mainState);

  public abstract void setSignalStore(SignalStore signalStore);

  public abstract void setMainViewModel(BenchmarkViewModel mainViewModel);
}
