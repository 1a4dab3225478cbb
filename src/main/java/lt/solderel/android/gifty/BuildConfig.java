package lt.solderel.android.gifty;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "lt.solderel.android.gifty";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 114;
  public static final String VERSION_NAME = "2.7.0";
  public static final Boolean CRASHLYTICS_ENABLED = true;
  public static final Boolean DEBUG_MODE = false;
}
