package school.cis.tcpa;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
