/*
 * Holds one constant, the app-scoped C2D_MESSAGE permission name.
 */
package com.ta.ihealthkonnect;

public final class Manifest {
    public final static class permission {
        public final static String C2D_MESSAGE = "com.ta.ihealthkonnect.permission.C2D_MESSAGE";
    }
}
