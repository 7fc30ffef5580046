package net.renlano.apps.desktopsmslite;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "net.renlano.apps.desktopsmslite";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 20;
  public static final String VERSION_NAME = "1.9.0";
}
