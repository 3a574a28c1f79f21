/*
 * Holds the package's C2D_MESSAGE permission name as a constant string.
 */
package com.dornezo.theclub;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.dornezo.theclub.permission.C2D_MESSAGE";
    }
}
