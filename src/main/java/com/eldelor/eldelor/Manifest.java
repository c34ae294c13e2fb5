/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package com.eldelor.eldelor;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.eldelor.eldelor.permission.C2D_MESSAGE";
    }
}
