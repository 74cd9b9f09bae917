/*
 * Exposes the app's custom permission name as a constant string.
 */
package com.melbenor.kimbaktii;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE = "com.melbenor.kimbaktii.permission.C2D_MESSAGE";
    }
}
