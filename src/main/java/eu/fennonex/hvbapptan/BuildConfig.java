package eu.fennonex.hvbapptan;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String APPLICATION_ID = "eu.fennonex.hvbapptan";

  public static final String BUILD_TYPE = "release";

  public static final int VERSION_CODE = 867;

  public static final String VERSION_NAME = "5.18.2";
}
