package cz.peldanor.otto_lenses_reminder;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
