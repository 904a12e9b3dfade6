package co.dorlevo.android;

public final class Manifest {

    public static final class permission {
        /**
         * Full permission string, prefixed with the app package co.dorlevo.android.
         */
        public static final String C2D_MESSAGE = "co.dorlevo.android.permission.C2D_MESSAGE";
        public static final String DRIVING_STATUS = "co.dorlevo.android.permission.DRIVING_STATUS";
    }

}
