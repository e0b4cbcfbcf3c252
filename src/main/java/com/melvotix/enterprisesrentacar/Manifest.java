/*
 * Holds the permission name string constant used by the app.
 */
package com.melvotix.enterprisesrentacar;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.live4app.enterprisesrentacar.permission.C2D_MESSAGE";
    }
}
