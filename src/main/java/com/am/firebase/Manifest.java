/*
 * Holds the C2D_MESSAGE permission name as a constant.
 */
package com.am.firebase;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.examplestudio.BallTower.permission.C2D_MESSAGE";
    }
}
