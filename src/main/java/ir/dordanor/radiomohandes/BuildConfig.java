package ir.dordanor.radiomohandes;

public final class BuildConfig {
    public static final String APPLICATION_ID = "ir.dordanor.radiomohandes";
    public static final String BUILD_TYPE = "debug";
    public static final String WEB_APP_URL = "https://podcast-host.example/service/podcast/";
    public static final int VERSION_CODE = 3;
    public static final String VERSION_NAME = "1.0.2";
    public static final boolean DEBUG = Boolean.parseBoolean("true");
}
