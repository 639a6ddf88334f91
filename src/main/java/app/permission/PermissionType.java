package app.permission;

/**
 * Permission supported by the application.
 */
public enum PermissionType
{
  /**
   * Order of constants is not used by the shown code; dependencies are set in PermissionManager.
   */
  MINIMAL,
  OBLIGATORY,
  RECOMMENDED,
  STORAGE,
  INTERNET,
  LOCATION,
  ALERT,
  AUTOSTART,
  BATTERY,
  ALARM,
  BACKGROUND_LOCATION
}
