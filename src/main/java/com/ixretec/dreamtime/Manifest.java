/*
 * Declares one constant: the app's custom permission name for push messages.
 */
package com.ixretec.dreamtime;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.ixretec.dreamtime.permission.JPUSH_MESSAGE";
    }
}
