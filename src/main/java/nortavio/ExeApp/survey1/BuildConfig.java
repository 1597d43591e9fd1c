package nortavio.ExeApp.survey1;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
