package cn.synevik.nce2;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
}
