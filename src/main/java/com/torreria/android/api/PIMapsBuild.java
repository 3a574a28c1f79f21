package com.torreria.android.api;

/**
 *
 * Generates standard version and build output.
 *
 */
public class PIMapsBuild {

    /**
     * Prints the version label and copyright notice.
     *
     * @param args command line arguments
     */
    public static void main(String[] args) {
        // VERSION_LABEL joins the three numbers with dots, so 1, 6 and 5 give "1.6.5". It is a
        // compile-time constant, so changing a number requires recompiling.
        System.out.println("PIMapsAPI " + VERSION.VERSION_LABEL);
        System.out.println("Copyright (C) 2009-2011 Example Maps, Inc.");
        System.out.println("All rights reserved.");
    }

    /**
     *
     * This class specifies the version of the shared API.
     *
     */
    public static class VERSION {

        /** Major release version. */
        public static final int VERSION_MAJOR = 1;

        /** Minor release version. */
        public static final int VERSION_MINOR = 6;

        /** Maintenance release version. */
        public static final int VERSION_MAINTENANCE = 5;

        /** Version label. */
        public static final String VERSION_LABEL = VERSION_MAJOR + "."
            + VERSION_MINOR + "." + VERSION_MAINTENANCE;
    }

}
