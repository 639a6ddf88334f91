/*
 * Tracks whether groups of Android permissions are granted, asks for missing ones with optional
 * rationale dialogs, and publishes each result to LiveData registered as signals in the
 * SignalStore. A PermissionRequest for each type comes lazily from the RequestHandler and is
 * cached in rationales. Checks walk a fixed dependency tree, so the groups a type relies on are
 * refreshed too. A finished request marks the type as requested, which checkPermissions uses to
 * choose between asking and showing a blocking dialog. A self-rescheduling task re-checks the
 * obligatory chain every 5000 ms, and requests are acted on only for the activity held in the
 * SYSTEM_ACTIVITY signal.
 */
package app.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import androidx.lifecycle.MutableLiveData;

import app.livedata.MainThreadDispatcher;
import app.log.AppLog;
import app.parse.Bootstrap;
import app.permission.handler.RequestHandler;
import app.permission.PermissionRequest.RequestResult;
import app.rating.ResultEvaluator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.rendator.rendator.R;
import pl.rendator.rfcore.scheduler.TaskScheduler;
import pl.rendator.rfcore.signal.SignalStore;

/**
 * Manages permissions required to run the application.
 */
public class PermissionManager
{
  private static final String LOG_TAG = "h";

  /**
   * Fallback for types the handler has nothing for: it reports granted, finishes at once, claims
   * no request code, and its label of 0 keeps shouldShowRationale false.
   */
  private static final PermissionRequest NO_OP_RATIONALE = new PermissionRequest()
  {
    @Override
    public RequestResult request(Activity activity)
    {
      return RequestResult.FINISHED;
    }

    @Override
    public int getLabelRes()
    {
      return 0;
    }

    @Override
    public boolean matchesRequestCode(int requestCode)
    {
      return false;
    }

    @Override
    public boolean isGranted()
    {
      return true;
    }

    @Override
    public RequestResult onActivityResult(Activity activity, int requestCode)
    {
      return RequestResult.FINISHED;
    }

    @Override
    public boolean shouldShowRationale(Activity activity)
    {
      return false;
    }
  };

  private final SignalStore signalStore;
  private final RequestHandler conditionFactory;
  private final ResultEvaluator rationaleDialogs;
  private final MainThreadDispatcher liveUpdater;
  private final TaskScheduler scheduler;

  /**
   * Filled only through getRationale, so result handling sees only the types that have been looked
   * up at least once.
   */
  private final Map<PermissionType, PermissionRequest> rationales;
  private final Map<PermissionType, MutableLiveData<Boolean>> permissionLiveData;
  /**
   * Label resource ids of rationales already shown; a code listed here suppresses that rationale,
   * and nothing in this class removes entries.
   */
  private final List<Integer> deniedRequestCodes;
  /**
   * Holds the types recorded as requested by requestPermission, each at most once; wasRequested
   * reads it.
   */
  public final List<PermissionType> grantedPermissions;
  /**
   * The rationale whose dialog is open: set before the dialog is shown and cleared on acceptance,
   * so the same dialog is not stacked twice.
   */
  private PermissionRequest activeRationale;
  private final Runnable recheckRunnable = () -> recheckPermissions();

  public PermissionManager(
      SignalStore signalStore,
      RequestHandler conditionFactory,
      ResultEvaluator rationaleDialogs,
      MainThreadDispatcher liveUpdater,
      TaskScheduler scheduler)
  {
    this.signalStore = signalStore;
    this.conditionFactory = conditionFactory;
    this.rationaleDialogs = rationaleDialogs;
    this.liveUpdater = liveUpdater;
    this.scheduler = scheduler;

    rationales = new HashMap<PermissionType, PermissionRequest>();
    permissionLiveData = new HashMap<PermissionType, MutableLiveData<Boolean>>();
    deniedRequestCodes = new ArrayList<Integer>();
    grantedPermissions = new ArrayList<PermissionType>();

    registerPermissionSignal(PermissionType.MINIMAL);
    registerPermissionSignal(PermissionType.OBLIGATORY);
    registerPermissionSignal(PermissionType.STORAGE);
    registerPermissionSignal(PermissionType.ALERT);
    registerPermissionSignal(PermissionType.LOCATION);

    liveUpdater.observeForever(signalStore.SYSTEM_ACTIVITY.getValue(), (obj) -> {
      AppLog.debug(LOG_TAG, "Current activity is: " + obj);
    });

    // Starts the recheck loop; each run schedules the next.
    scheduleRecheck();
  }

  private void registerPermissionSignal(PermissionType permissionType)
  {
    SignalStore.Signal<Boolean> signal = getSignal(permissionType);
    // Types without a signal (see getSignal) get no LiveData, so checkPermission publishes nothing
    // for them.
    if (signal == null)
    {
      return;
    }
    MutableLiveData<Boolean> data = new MutableLiveData<>();
    permissionLiveData.put(permissionType, data);
    signalStore.registerSignal(signal, data);
  }

  /**
   * Gets rationale for particular permission.
   */
  private PermissionRequest getRationale(PermissionType permissionType)
  {
    if (!rationales.containsKey(permissionType))
    {
      final PermissionRequest request = conditionFactory.handle(permissionType);
      // A null from the handler is cached as NO_OP_RATIONALE, so the handler is asked once per
      // type and later checks treat that type as granted.
      rationales.put(permissionType, request == null ? NO_OP_RATIONALE : request);
    }
    return rationales.get(permissionType);
  }

  private void handleResult(final PermissionType permissionType, RequestResult result, final PermissionCallback callback)
  {
    // Only a FINISHED result re-walks the dependency chain with marking on, which records the type
    // and refreshes LiveData; the callback is posted through the scheduler whatever the result.
    if (result == RequestResult.FINISHED)
    {
      requestPermission(permissionType, true);
    }
    if (callback != null)
    {
      scheduler.post(() -> callback.onComplete());
    }
  }

  /**
   * Periodically re-checks the obligatory permissions.
   */
  private void recheckPermissions()
  {
    // Checks without marking anything as requested: OBLIGATORY pulls in MINIMAL, LOCATION and
    // INTERNET, and each of those with LiveData is refreshed every cycle.
    requestPermission(PermissionType.OBLIGATORY, false);
    scheduleRecheck();
  }

  /**
   * Handle event when rationale is accepted.
   */
  private void onRationaleAccepted(PermissionType permissionType, PermissionRequest request, Activity activity, PermissionCallback callback, DialogInterface dialog, int which)
  {
    // Cleared before the request so requestPermissionWithRationale no longer treats this rationale
    // as open.
    activeRationale = null;
    handleResult(permissionType, request.request(activity), callback);
  }

  /**
   * Recursively checks the permission together with the permissions it depends on.
   * When doRequestAfterCheck is set, the permissions are also remembered as requested.
   */
  private boolean requestPermission(PermissionType permissionType, boolean doRequestAfterCheck)
  {
    // Recursively check dependent permissions.
    switch (permissionType)
    {
      // Example: RECOMMENDED checks OBLIGATORY, which checks MINIMAL, which checks LOCATION and
      // INTERNET, and only then is RECOMMENDED itself checked; results of dependencies are
      // discarded, and only the type's own state is returned.
      case RECOMMENDED:
        requestPermission(PermissionType.OBLIGATORY, doRequestAfterCheck);
        break;
      case LOCATION:
      case INTERNET:
      case STORAGE:
        break;
      case OBLIGATORY:
        requestPermission(PermissionType.MINIMAL, doRequestAfterCheck);
        break;
      case MINIMAL:
        requestPermission(PermissionType.LOCATION, doRequestAfterCheck);
        requestPermission(PermissionType.INTERNET, doRequestAfterCheck);
        break;
      default:
        break;
    }

    // Remember the permission as requested.
    if (doRequestAfterCheck && !grantedPermissions.contains(permissionType))
    {
      // The contains check keeps each type listed once across repeated walks of the chain.
      grantedPermissions.add(permissionType);
    }

    return checkPermission(permissionType);
  }

  private void scheduleRecheck()
  {
    // recheckRunnable is a single instance, so the same task is posted again each cycle.
    scheduler.postDelayed(5000L, recheckRunnable);
  }

  /**
   * Checks if rationale should be shown for the permission.
   */
  private boolean shouldShowRationale(Activity activity, PermissionRequest request)
  {
    // The label resource id also serves as the request code for rationale bookkeeping, and 0 means
    // no rationale.
    final int requestCode = request.getLabelRes();

    if (requestCode == 0 || deniedRequestCodes.contains(requestCode))
    {
      return false;
    }

    if (request.shouldShowRationale(activity))
    {
      return true;
    }

    return false;
  }

  private SignalStore.Signal<Boolean> getSignal(PermissionType permissionType)
  {
    switch (permissionType)
    {
      case MINIMAL:
        return signalStore.PERMISSION_MINIMAL;
      case OBLIGATORY:
        return signalStore.PERMISSION_OBLIGATORY;
      case STORAGE:
        return signalStore.PERMISSION_STORAGE;
      case ALERT:
        return signalStore.PERMISSION_ALERT;
      case LOCATION:
        return signalStore.PERMISSION_LOCATION;
      default:
        return null;
    }
  }

  private boolean checkPermission(PermissionType permissionType)
  {
    PermissionRequest request = getRationale(permissionType);
    boolean isGranted = request.isGranted();

    MutableLiveData<Boolean> liveData = permissionLiveData.get(permissionType);
    if (liveData != null)
    {
      liveUpdater.setValue(liveData, isGranted);
    }

    return isGranted;
  }

  public void onRequestPermissionsResult(
      Activity activity,
      int requestCode,
      PermissionCallback callback)
  {
    handleRequestResult(activity, requestCode, callback);
  }

  public interface PermissionCallback
  {
    void onComplete();
  }

  /**
   * Checks the required permissions and requests the missing ones.
   */
  public boolean checkPermissions(Activity activity, PermissionCallback callback)
  {
    // Calls from any activity other than the current one are ignored and report not ready.
    if (signalStore.SYSTEM_ACTIVITY.getValue().getValue() != activity)
    {
      return false;
    }

    // Check recommended permissions.
    if (!isGranted(PermissionType.RECOMMENDED) && !wasRequested(PermissionType.RECOMMENDED))
    {
      // RECOMMENDED is asked for until one of its requests finishes; after that it is skipped here
      // even if still denied.
      requestPermissionWithRationale(PermissionType.RECOMMENDED, activity, callback);
      return false;
    }

    // Check minimal permissions.
    if (!isGranted(PermissionType.MINIMAL))
    {
      if (wasRequested(PermissionType.MINIMAL))
      {
        // MINIMAL was asked for before and is still denied: a non-cancelable dialog whose only
        // button exits the app through the config manager.
        new AlertDialog.Builder(activity)
            .setTitle(android.R.string.dialog_alert_title)
            .setMessage(R.string.minimal_permission_not_granted)
            .setPositiveButton(
                android.R.string.ok,
                (dialog, which) -> Bootstrap.instance.getConfigManager().exitApp())
            .setCancelable(false)
            .show();
      }
      else
      {
        requestPermissionWithRationale(PermissionType.MINIMAL, activity, callback);
      }
      return false;
    }

    // Check obligatory permissions.
    if (!isGranted(PermissionType.OBLIGATORY))
    {
      // A missing OBLIGATORY group only warns; the button does nothing and the method still
      // returns true.
      new AlertDialog.Builder(activity)
          .setTitle(android.R.string.dialog_alert_title)
          .setMessage(R.string.obligatory_permission_not_granted)
          .setPositiveButton(
              android.R.string.ok,
              (dialog, which) -> {})
          .setCancelable(false)
          .show();
    }

    // Reached once MINIMAL is granted, whether or not OBLIGATORY is.
    return true;
  }

  /**
   * Handles result of permission request.
   */
  public void handleRequestResult(Activity activity, int requestCode, PermissionCallback callback)
  {
    if (!hasRationaleForCode(requestCode))
    {
      return;
    }

    // HashMap order decides which entry is handled when several match the code; only the first one
    // found is handled.
    for (Map.Entry<PermissionType, PermissionRequest> entry : rationales.entrySet())
    {
      PermissionRequest rationale = entry.getValue();

      if (rationale.matchesRequestCode(requestCode))
      {
        // Proceed with result handling.
        RequestResult result = rationale.onActivityResult(activity, requestCode);
        handleResult(entry.getKey(), result, callback);
        break;
      }
    }
  }

  public boolean isGranted(PermissionType permissionType)
  {
    // Runs the whole dependency chain without marking, which also refreshes the LiveData of the
    // dependencies.
    return requestPermission(permissionType, false);
  }

  public boolean hasRationaleForCode(int requestCode)
  {
    for (Map.Entry<PermissionType, PermissionRequest> entry : rationales.entrySet())
    {
      PermissionRequest rationale = entry.getValue();

      if (rationale.matchesRequestCode(requestCode))
      {
        return true;
      }
    }

    return false;
  }

  /**
   * Requests permission or shows rationale if needed.
   */
  public void requestPermissionWithRationale(
      final PermissionType permissionType,
      final Activity activity,
      final PermissionCallback callback)
  {
    if (signalStore.SYSTEM_ACTIVITY.getValue().getValue() != activity)
    {
      return;
    }

    final PermissionRequest request = getRationale(permissionType);
    // The same cached object means its dialog is already open.
    if (activeRationale == request)
    {
      return; // This rationale is already being shown.
    }

    if (shouldShowRationale(activity, request))
    {
      // Activity can be null here only when the current activity is null too; then no dialog is
      // shown and the permission is requested directly below.
      if (activity != null)
      {
        activeRationale = request;
        final int requestCode = request.getLabelRes();
        // Recorded before the dialog appears, so this rationale is shown at most once whether or
        // not the user accepts it.
        deniedRequestCodes.add(requestCode);
        rationaleDialogs.showDialog(
            activity,
            requestCode,
            (dialog, which) -> onRationaleAccepted(permissionType, request, activity, callback, dialog, which));
        return;
      }
      else
      {
        AppLog.verbose(LOG_TAG, "Cannot show rationale for permission because activity is null");
      }
    }

    // Direct request path, used when no rationale is due or none could be shown.
    handleResult(permissionType, request.request(activity), callback);
  }

  /**
   * Returns true if permission was requested before.
   */
  public boolean wasRequested(PermissionType permissionType)
  {
    return grantedPermissions.contains(permissionType);
  }
}
