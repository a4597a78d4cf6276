package com.melvanex.games.battle.royale.free.dorsavan;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.melvanex.games.battle.royale.free.dorsavan";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 19108;
  public static final String VERSION_NAME = "5.18.1";
}
