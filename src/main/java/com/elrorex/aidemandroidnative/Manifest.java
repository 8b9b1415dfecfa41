/*
 * Exposes one custom permission name as a string constant for other code.
 */
package com.elrorex.aidemandroidnative;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.example.BallTower.permission.C2D_MESSAGE";
    }
}
