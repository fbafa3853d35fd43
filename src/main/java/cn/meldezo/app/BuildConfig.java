package cn.meldezo.app;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
