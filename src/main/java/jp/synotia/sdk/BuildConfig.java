package jp.synotia.sdk;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "jp.synotia.sdk";
  public static final String FLAVOR = "production";
  public static final int VERSION_CODE = 206000;
  public static final String VERSION_NAME = "2.6.0";
  public static final String BUILD_TYPE = "release";
  public static final String  HOST = "http://and.synotia.jp/api.php";
  public static final String  SSL_HOST = "https://and.synotia.jp/api.php";
}
