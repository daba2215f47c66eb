package com.quamelio.pengchat;

/**
 * Holds the permission names this package declares, as constants for code to refer to.
 */
public final class Manifest {
    public static final class permission {
        /**
         * The permission name is prefixed with the app package, so it does not clash with other
         * apps.
         */
        public static final String JPUSH_MESSAGE="com.quamelio.pengchat.permission.JPUSH_MESSAGE";
    }
}
