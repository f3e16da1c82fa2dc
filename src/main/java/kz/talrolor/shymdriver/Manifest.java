/*
 * Holds the app's two custom permission names as string constants in a nested permission class.
 */
package kz.talrolor.shymdriver;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "kz.talrolor.shymdriver.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE = "kz.talrolor.shymdriver.permission.MAPS_RECEIVE";
    }
}
