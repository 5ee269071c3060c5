package io.influx.app.watermelondiscount;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
