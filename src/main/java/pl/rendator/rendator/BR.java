package pl.rendator.rendator;

/**
 * Data-binding ids of the layout variables, as the binding classes use them.
 */
public class BR {
  public static final int _all = 0;

  public static final int recordModel = 2;

  public static final int appInfo = 7;

  public static final int viewModel = 16;

  public static final int itemModel = 22;

  public static final int videoInfo = 29;

  public static final int signalSource = 34;

  public static final int appViewModel = 40;

  public static final int signalStore = 47;

  public static final int mainViewModel = 53;

  public static final int statusModel = 59;
}
