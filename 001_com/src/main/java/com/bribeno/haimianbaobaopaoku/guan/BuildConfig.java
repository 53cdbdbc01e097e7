package com.bribeno.haimianbaobaopaoku.guan;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
