package cz.syrerio.app;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "cz.syrerio.app";
  public static final String BUILD_TYPE = "release";
  public static final String MAPS_API_KEY = "YOUR_MAPS_API_KEY";
  public static final String TESTER_SECRET = "YOUR_TESTER_SECRET";
  public static final String ACCESS_TOKEN = "YOUR_ACCESS_TOKEN";
  public static final String GOOGLE_MAPS_SECRET = "YOUR_GOOGLE_MAPS_SECRET";
  public static final String USER_SECRET = "YOUR_USER_SECRET";
}
