/*
 * Holds the app's custom permission name as a string constant.
 */
package cz.peldanor.otto_lenses_reminder;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="cz.peldanor.otto_lenses_reminder.permission.MAPS_RECEIVE";
    }
}
