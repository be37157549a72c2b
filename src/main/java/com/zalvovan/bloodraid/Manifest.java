package com.zalvovan.bloodraid;

/** Supporting class for the resource manifest */
public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="com.zalvovan.bloodraid.permission.C2D_MESSAGE";
    }
}
