package com.calvotor.PuyoQuest;

public final class BuildConfig {
    public final static boolean DEBUG = false;
    public final static String APPLICATION_ID = "com.calvotor.PuyoQuest";
    public final static String BUILD_TYPE = "master";
    public final static String FLAVOR = "product";
    public final static int VERSION_CODE = 8220;
    public final static String VERSION_NAME = "8.2.2";
}
