/*
 * Generated constants with the full names of two custom permissions under the app's package, for
 * use in code.
 */
package com.peldebex.tripple;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="com.peldebex.tripple.permission.MAPS_RECEIVE";
        public static final String C2D_MESSAGE="com.peldebex.tripple.permission.C2D_MESSAGE";
    }
}
