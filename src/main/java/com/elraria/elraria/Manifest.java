/*
 * Holds the full name of the C2D_MESSAGE permission as a constant.
 */
package com.elraria.elraria;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.elraria.elraria.permission.C2D_MESSAGE";
    }
}
